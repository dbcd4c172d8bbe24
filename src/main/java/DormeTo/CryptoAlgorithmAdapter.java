/*
 * Adapts an object of a class named at run time to the crypto provider interface by forwarding
 * calls through reflection. The constructor loads and instantiates the class; the list getters
 * call the same-named no-argument method on it, and the single-algorithm getters pass the
 * requested name through createAlgorithm to invokeMethod. Results are cast to the expected type,
 * so the target's methods must return compatible objects.
 */
package DormeTo;

import java.lang.reflect.Method;
import java.util.List;

class CryptoAlgorithmAdapter extends CryptoProviderBase
{
    private String className = "";
    private Object target = null;

    /**
     * Upper-cases only the first character, so "hash" becomes "Hash"; an empty name throws from
     * charAt(0).
     */
    private static String capitalize(String name)
    {
        char firstChar = name.charAt(0);
        if (!Character.isUpperCase(firstChar))
            return Character.toUpperCase(firstChar) + name.substring(1);
        else
            return name;
    }

    private static Object invokeMethod(Object target, String methodName, Object[] methodParams) throws CryptoException2
    {
        try
        {
            // Parameter types come from the runtime classes of the arguments, so the lookup needs
            // an exact public signature: one String argument finds name(String) but not
            // name(Object). A null argument array searches for a no-argument method, and a null
            // element throws inside the loop and is caught below.
            Class[] paramTypes = new Class[0];

            if (methodParams != null)
            {
                paramTypes =  new Class[methodParams.length];
                for (int i = 0; i < methodParams.length; i++)
                {
                    paramTypes[i] = methodParams[i].getClass();
                }
            }

            Method method = target.getClass().getMethod(methodName, paramTypes);
            return method.invoke(target, methodParams);
        }
        catch (Exception ex)
        {
            // Every failure, including an exception thrown by the invoked method itself, is
            // reported with this same does-not-exist message.
            throw new CryptoException2("Could not call method \"" + methodName + "\": method does not exist.");
        }
    }

    private static Object createAlgorithm(Object target, String methodName, String algorithmName, String displayName) throws CryptoException2
    {
        try
        {
            return invokeMethod(target, methodName, new Object[] {algorithmName});
        }
        catch (Exception ex)
        {
            // Adds the kind of algorithm and the requested name, for example asymmetric algorithm
            // "RSA", to the described cause.
            throw new CryptoException2("Could not create instance of " + displayName + " \"" + algorithmName + "\": " + ExceptionUtil.describe(ex));
        }
    }

    public CryptoAlgorithmAdapter(String className) throws Exception
    {
        // className is set only after instantiation succeeds; any load or construction failure
        // propagates out of the constructor.
        this.target = instantiate(Class.forName(className));
        this.className = className;
    }

    @Override
    public String getName()
    {
        return this.className;
    }

    @Override
    public List getAsymmetricAlgorithms() throws CryptoException2
    {
        // The cast happens outside invokeMethod, so a non-List result throws ClassCastException
        // rather than CryptoException2.
        return (List)invokeMethod(this.target, "getAsymmetricAlgorithms", null);
    }

    @Override
    public List getHashAlgorithms() throws CryptoException2
    {
        return (List)invokeMethod(this.target, "getHashAlgorithms", null);
    }

    @Override
    public List getKeyedHashAlgorithms() throws CryptoException2
    {
        return  (List)invokeMethod(this.target, "getKeyedHashAlgorithms", null);
    }

    @Override
    public List getRandomNumberGenerators() throws CryptoException2
    {
        return  (List)invokeMethod(this.target, "getRandomNumberGenerators", null);
    }

    @Override
    public List getSymmetricAlgorithms() throws CryptoException2
    {
        return  (List)invokeMethod(this.target, "getSymmetricAlgorithms", null);
    }

    @Override
    public AsymmetricAlgorithm getAsymmetricAlgorithm(String name) throws CryptoException2
    {
        return (AsymmetricAlgorithm)createAlgorithm(this.target, "getAsymmetricAlgorithm", name, "asymmetric algorithm");
    }

    @Override
    public Digest2 getHashAlgorithm(String name) throws CryptoException2
    {
        return (Digest2)createAlgorithm(this.target, "getHashAlgorithm", name, "hash algorithm");
    }

    @Override
    public DigestBase getKeyedHashAlgorithm(String name) throws CryptoException2
    {
        return (DigestBase)createAlgorithm(this.target, "getKeyedHashAlgorithm", name, "keyed hash algorithm");
    }

    @Override
    public RandomNumberGenerator getRandomNumberGenerator(String name) throws CryptoException2
    {
        return (RandomNumberGenerator)createAlgorithm(this.target, "getRandomNumberGenerator", name, "random number generator");
    }

    @Override
    public SymmetricAlgorithm getSymmetricAlgorithm(String name) throws CryptoException2
    {
        return (SymmetricAlgorithm)createAlgorithm(this.target, "getSymmetricAlgorithm", name, "symmetric algorithm");
    }
}
