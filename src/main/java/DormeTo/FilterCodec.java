package DormeTo;

class FilterCodec extends Asn1Element {

   EncoderElement m_encoder;

   public FilterCodec()
   {
      m_encoder = new EncoderElement();
   }

   @Override
   public void initialize(ElementInput input)
         throws ProtocolException
   {
      m_encoder.initialize(input);
   }

   /**
    * Once finished, returns i unchanged without consuming data. Otherwise it delegates to
    * m_encoder and mirrors its finished flag.
    */
   @Override
   public int processBytes(byte data[], int i)
         throws ProtocolException
   {
      if(finished)
      {
         return i;
      } else
      {
         int j = m_encoder.processBytes(data, i);
         finished = m_encoder.finished;
         return j;
      }
   }

}
