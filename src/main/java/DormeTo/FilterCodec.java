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
    * Once finished, returns pos unchanged without consuming data. Otherwise it delegates to
    * m_encoder and mirrors its finished flag.
    */
   @Override
   public int processBytes(byte data[], int pos)
         throws ProtocolException
   {
      if(finished)
      {
         return pos;
      } else
      {
         int next = m_encoder.processBytes(data, pos);
         finished = m_encoder.finished;
         return next;
      }
   }

}
