package DormeTo;

/**
 *  This class extends the base class to allow implementing IDisposable pattern.
 */
public  class DisposableBase extends ConnectionBoundObject
{
    /** Initializes a new instance of the DisposableBase class. */
    protected DisposableBase(Object connection)
    {
        super(connection);
    }
    
    /** At GC time, disposes the object */
    @Override
    public void finalize() throws Throwable
    {
        // Runs through dispose(), so an object already disposed gets releaseResources(false).
        dispose();
        super.finalize();
    }
    
    
    /**
     *  Releases the resources used by this DisposableBase instance. Allows resource release optimizations
     *  if called explicitly
     */
    public void dispose()
    {
        try
        {
            // true only on the first call. disposed is set even if releaseResources throws.
            releaseResources(!disposed);
        }
        finally
        {
            disposed = true;
        }
    }

    /**
     * Does nothing by default; subclasses release their resources here.
     */
    public void releaseResources(boolean disposing) { }
    
}
