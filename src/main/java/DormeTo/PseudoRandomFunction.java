package DormeTo;

/**
 * PseudoRandomFunction derives key material from a secret and a seed.
 */
public class PseudoRandomFunction
{
    /**
     * Zero-length, so sharing it cannot leak data between calls.
     */
    private static byte EMPTY_BYTES[] = new byte[0];
    private String algorithm="MD5";
    private String key="";
    private byte seed[]=new byte[0];
    
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    public void setKey(String key)
    {
        this.key = key;
    }
    
    public void setSeed(byte seed[])
    {
        this.seed = seed;
    }
   
    public void deriveInto(int iterations, byte output1[], byte output2[], boolean forServer)
        throws CryptoException
    {
        // Derives output1.length + output2.length bytes in one run. For example, 16 and 20 give 36
        // bytes: the first 16 go to output1 and the next 20 to output2. Null arrays are skipped.
        int requestedOutputLength=0;
               
        if(output1 != null)
            requestedOutputLength += output1.length;
        if(output2 != null)
            requestedOutputLength += output2.length;
        byte bytes[] = PseudoRandomFunction.deriveKey(iterations, algorithm, key, seed, requestedOutputLength, forServer);
        int offset = 0;
        if(output1 != null)
        {
            System.arraycopy(bytes, offset, output1, 0, output1.length);
            offset += output1.length;
        }
        if(output2 != null)
        {
            System.arraycopy(bytes, offset, output2, 0, output2.length);
            offset += output2.length;
        }
    }

   /**
    * deriveKey returns a key generated from a secret key and a seed. The length of the output is
    * determined by the requestedLength parameter, and the algorithm that is used to generate it must
    * also be specified as well as how many times it will be iterated.
    * 
    * @param iterations The number of times to apply the algorithm to generate the key
    * @param algorithm What type of algorithm should be used to generate it
    * @param strPassword The pass phrase which is used to seed the algorithm
    * @param seed The seed data to be used in uniquifying the generated key
    * @param requestedLength The length of the resulting key
    * @param forServer If true, the previous digest is hashed after the password instead of before it
    * @return The final key that is generated
    * @exception CryptoException
    */
   public static byte[] deriveKey(int iterations, String algorithm, String strPassword, byte seed[], int requestedLength, boolean forServer) throws CryptoException
   {
       String algName = algorithm.toLowerCase();
       // Any algorithm name containing "hmac", in any case, goes to MacKeyDeriver. requestedLength
       // is converted from bytes to bits.
       if (algName.indexOf("hmac") >= 0) {
           MacKeyDeriver mac = new MacKeyDeriver();
           mac.setAlgorithm(algorithm);
           mac.setOutputBits(requestedLength * 8);
           mac.setSecret(ByteUtil.toBytes(strPassword));
           mac.setIterations(iterations);
           mac.setSeed(seed);
           return mac.derive();
       }

       Digest digester = DigestFactory.create(algorithm);
       byte passwordBytes[] = EMPTY_BYTES;
       
       // A null or empty password and a null seed both become empty input.
       if(strPassword!=null && strPassword.length()>0)
           passwordBytes = ByteUtil.toBytes(strPassword);
       if(seed == null)
           seed = EMPTY_BYTES;
       
       byte key[] = new byte[requestedLength];
       byte digest[]= EMPTY_BYTES;
       int digestOffset = 0;
       int outKeyOffset = 0;
       // Each round hashes the previous digest (empty in the first round), the password and the
       // seed. With forServer, the password comes before the digest. A requestedLength of 0
       // returns an empty array without hashing.
       while(outKeyOffset < key.length)
       {
           digester.reset();
           if(!forServer)
               digester.process(digest, 0, digest.length, digest, 0);
           
           digester.process(passwordBytes, 0, passwordBytes.length, passwordBytes, 0);
           
           if(forServer) 
               digester.process(digest, 0, digest.length, digest, 0);
           digester.process(seed, 0, seed.length, seed, 0);
           digest = DigestFactory.finish(digester);
           
           // Rehashes iterations - 1 more times; an iterations value of 1 or less adds no rehash.
           for(int i = 1; i < iterations; i++)
           {
               digester.reset();
               digest = digester.digest(digest);
           }

           // Copies the digest until the key is full. With a 16-byte digest and requestedLength
           // 40, three rounds supply 16, 16 and 8 bytes.
           for(; outKeyOffset < key.length && digestOffset < digest.length; outKeyOffset++)
               key[outKeyOffset] = digest[digestOffset++];
           
           digestOffset=0;
       }

       return key;
   }    
    

}
