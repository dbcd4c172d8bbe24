package DormeTo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 *  Base class for all server socket listeners
 */
abstract class ServerSocketListener extends ProtocolComponent
{
    /** The background thread that accepts incoming connections **/
    public Thread listenerThread = null;

    /** The actual socket */
    private ServerSocket serverSocket = null;

    /** Whether the server binds its port exclusively; address reuse is disabled while this is true. */
    protected boolean bindExclusively = true;

    /** Connection backlog */
    protected int backlog = 0;

    /** Whether the server is currently listening */
    protected boolean listening = false;

    /** If true and no local host is set, the default local host name is reported. */
    protected boolean useDefaultHost = false;

    /** If true, creating the server socket is retried when no local host is set. */
    protected boolean allowAnyLocalHost = false;

    /** The range of the ports the listener is listening on. */
    private String portRange = "";

    /**  Last bound port */
    private int boundPort = -1;

    /**
     * Passes both arguments unchanged to ProtocolComponent.
     */
    ServerSocketListener(Object httpServer, Object eventListener)
    {
        super(httpServer, eventListener);
    }
    
    /**
     * Constructs an object.
     * 
     * @param eventListener the event listener
     */
    ServerSocketListener(Object eventListener)
    {
        this(null, eventListener);
    }
    
    /**
     * Handles the "BindExclusively" option itself and forwards every other option to the base
     * class.
     */
    @Override
    protected String configure(ConfigOption option) {
        
        if(option.matches("BindExclusively"))
        {
            // A query returns "true" or "false" as text. A set returns an empty string.
            if(option.isQuery())
                return "" + isBindExclusively();
            else
                setBindExclusively(option.getBoolean());
            
            return "";
            
        } else
            return super.configure(option);
    }
    
    /**
     * Sets the local port. Throws an exception if the server is listening.
     * @param value                   The new local port.
     */
    @Override
    public void setLocalPort(int value) throws ProtocolException
    {
        synchronized (lock)
        {
            // The port is fixed once bound. Changing it while listening is rejected with error
            // 106.
            if (listening)
                throw new ProtocolException(106, "Cannot change LocalPort when Listening is true.");
            
            super.setLocalPort(value);
        }
    }

    /**
     * Sets the local host address. Throws an exception if the server is listening.
     * @param value                   the new local host address.
     */
    @Override
    public void setLocalHost(String value) throws ProtocolException
    {
        synchronized (lock)
        {
            // The host is fixed once bound. Changing it while listening is rejected with error
            // 107.
            if (listening)
                throw new ProtocolException(107, "Cannot change LocalHost when Listening is true.");

            localHost = value;

            localHostAddress.set(TextUtil.hostValue(value));
        }
    }

    /** Port on the local host which this server is listening on. */
    @Override
    public int getLocalPort()
    {
        synchronized (lock)
        {
            // While listening, this is the port actually bound, which can differ from the
            // configured one when a port range or port 0 is used.
            return listening ? NetworkUtil.localPort(serverSocket) : super.getLocalPort();
        }
    }

    /** Address of the local host this server is listening on. */
    @Override
    public String getLocalHost()
    {
        synchronized (lock)
        {
            if (listening)
                return NetworkUtil.localAddress(serverSocket);

            // Order when not listening: the configured host, then the default host name if
            // useDefaultHost is set, otherwise "".
            if (localHost != null && localHost.length() > 0)
                return localHost;

            if (useDefaultHost)
                return defaultLocalHost();

            return "";
        }

    }
    
    protected String defaultLocalHost() 
    {
        return NetworkUtil.localHostName();
    }
    
    public void setBacklog(int value) throws ProtocolException 
    { 
        // Zero and negative values are stored as 0, which makes bind use the library's default
        // backlog.
        backlog = value > 0 ? value : 0; 
    }

    public int getBacklog() 
    { 
        return backlog; 
    }
    
    /** Whether this server binds its port exclusively. */
    public void setBindExclusively(boolean value) throws ProtocolException { bindExclusively = value; }
    
    /** Whether this server binds its port exclusively. */
    public boolean isBindExclusively() { return bindExclusively; }

    /** The range of the ports the listener is listening on. */
    public String getPortRange() { return portRange; }
    public void setPortRange(String value) 
    { 
        // Clearing the last bound port makes the next activation start again from the first port
        // in the range.
        boundPort = -1;
        portRange = value == null ? "" : value; 
    }

    /** Whether this server is currently listening. */
    public boolean isListening() { return listening; }
    

    /**
     * Starts or stops the server. Throws an exception if the server socket
     * cannot be created or bound.
     */
    public void setActive(boolean active) throws ProtocolException
    {
        // Activating while already listening stops the old listener first, so every activation
        // rebinds.
        if (active)
        {
            if (listening)
                stop();
            
            prepare();
            
            if (useSsl) 
            {
                // In certificate mode 1, activation fails with 282 when no certificate is set.
                // This happens before any socket is created.
                if (getCertificateMode() == 1) 
                {
                    if (getCertificate() == null)
                        throw new ProtocolException(282, "A valid certificate is required before the server can be activated.");
                }
            }
                
            // Read after any stop, so these are the configured values rather than those of an old
            // socket.
            String local_host = getLocalHost();
            int local_port = getLocalPort();
            Exception thrown = null;
                              
            try { serverSocket = new ServerSocket(); } catch (Exception e) { serverSocket = null; thrown = e; }
            // This second attempt runs only if the first failed, no local host is set and
            // allowAnyLocalHost is true.
            try { if (serverSocket==null && (local_host==null || local_host.length()==0) && allowAnyLocalHost) serverSocket = new ServerSocket(); } catch (Exception e) { serverSocket = null; thrown = e; }
            
            // The message carries the cause when there is one, otherwise it ends with a period.
            if (serverSocket == null)
            {
                String msg = "Could not create server socket";
                if (thrown != null) msg += ": " + ProtocolException.messageOf(thrown);
                else msg += ".";
                throw new ProtocolException(0, msg);
            }
            
            try
            {
                // SO_REUSEADDR is the inverse of the field: bindExclusively true means the port is
                // bound exclusively. It must be set before bind to take effect.
                serverSocket.setReuseAddress(!bindExclusively);
                // A timeout of 0 makes accept block until a connection arrives or the socket is
                // closed.
                serverSocket.setSoTimeout(0);
            }
            catch (Exception e)
            {
                serverSocket = null;
                throw new ProtocolException(0, "Could not configure server socket: " + ProtocolException.messageOf(e));
            }           

            // Without a port range, the configured port is used and a bind failure is final.
            int curport = local_port;
            if (portRange!=null && portRange.length()>0) 
            {                   
                // A port that was already bound is tried again first, so reactivation keeps the
                // same port while it is free.
                if (boundPort == -1)
                    boundPort = findAvailablePort(portRange, boundPort);
                curport = boundPort;
            }
            
            while (true) 
            {
                try 
                {
                    InetSocketAddress addr = null;         
                        
                    // An empty host binds the wildcard address.
                    if (local_host==null || local_host.length()==0) 
                        addr = new InetSocketAddress(curport);
                    else 
                        addr = new InetSocketAddress(local_host, curport);               

                    if (backlog > 0)
                        serverSocket.bind(addr, backlog);
                    else
                        serverSocket.bind(addr);

                    // save the bound port
                    boundPort = curport;
                    break;
                }
                catch (Exception e) 
                {
                    int code = ProtocolException.codeOf(e);
                    
                    String msg = "Could not bind server socket: " + ProtocolException.messageOf(e);                   

                    // With a range, a failed bind moves to the next port in the range. The failure
                    // is reported through fireError and the bind is retried.
                    if (this.portRange!=null && this.portRange.length()!=0) 
                    {
                        boundPort = findAvailablePort(this.portRange, boundPort);
                        // When the range is exhausted, boundPort is left at -1, so the next
                        // activation starts from the beginning of the range.
                        if (boundPort != -1) 
                        {
                            curport = boundPort;
                            fireError(code, msg);
                            continue;
                        }
                    }
                    
                    // Either no range is set or every port in it failed. The error code of the
                    // last bind failure is kept.
                    try { serverSocket.close(); } catch (IOException closingException) { }
                    serverSocket = null;
                    throw new ProtocolException(code, msg);         
                }
            }
            
            try
            {               
                listenerThread = new Thread()
                {
                    public void run() 
                    {
                        acceptConnections();
                    }
                };
                
                listenerThread.start();

                // Waits until acceptConnections sets listening on the new thread, so callers see
                // isListening() true on return.
                while (!listening)
                    doEvents();
            }
            catch (ProtocolException e)
            {
                // the listener thread could not be started; stop and close the socket
                stop();                
                throw e;
            }
        }
        else
        {
            // Deactivating an idle server does nothing.
            if (listening)
                stop();
        }       
    }
    
    /** Finds the next port after curport in the port range, or -1 if there is none */
    private static int findAvailablePort(String range, int curport) 
    {
        // example "20,24-29, 38"
        String[] arr = TextUtil.split(range, ",", true);
        
        // Example for "20,24-29, 38": curport -1 gives 20, 20 gives 24, 24 gives 25, 29 gives 38,
        // and 38 gives -1.
        for (int i=0;i<arr.length;i++) 
        {
            // Empty entries, such as one left by a trailing comma, are skipped.
            if (arr[i].length() == 0) continue;
            
            String[] parts = TextUtil.split(arr[i],"-", true);
            try
            {
                int p1 = 0;
                
                if (parts.length > 0) 
                {
                    p1 = Integer.parseInt(parts[0]);
                    // Entries are scanned in order, and the first one starting above curport wins.
                    if (p1 > curport) return p1;
                }
                                
                // Inside a range "a-b", the next port is one above curport while curport is below
                // b.
                if (parts.length > 1)
                {
                    int p2 = Integer.parseInt(parts[1]);
                    
                    if (curport < p2)
                        return curport+1;                      
                }
            } 
            catch (Exception e) { continue; }
        }
        
        // no more ports
        return -1;
    }


    /** 
     * Stops the listener and waits for the listener thread to exit.
     */
    protected void stop() { shutdown(true); }


    /**
     * Called to shut down the server. Closes the server socket and waits for the listener thread to exit
     * if waitForThread is set to true.
     */
    protected void shutdown(boolean waitForThread)
    {
        synchronized (lock)
        {
            // Repeated stops are harmless once the socket is closed and the thread has exited.
            if (!listening && listenerThread == null) return;
            
            listening = false;

            // Closing the socket makes a blocked accept throw, which lets the listener thread
            // leave its loop.
            if (serverSocket != null)
            {
                try { serverSocket.close(); } catch (IOException e) { }
            }            
            
            // Wake up the listening thread
            NetworkUtil.wakeUp(lock);

            // Waits until acceptConnections clears listenerThread on its way out.
            if (waitForThread)
            {
                while (listenerThread != null)
                doEvents();
            }
        }
    }
    

    /**
    * Runs on the listener thread and accepts incoming connections until listening is turned off.
    */
    protected void acceptConnections()
    {
        Socket socket = null;
        // Setting this releases the wait in setActive.
        listening = true;
        while (listening)
        {
            // Checked again under the lock, so a shutdown that ran between two accepts ends the
            // loop before it blocks again.
            synchronized(lock) { if (!listening) break; }
            
            try
            {
                socket = serverSocket.accept();
                
                // Slot checks and handing over the socket happen under the lock, which serialises
                // them with shutdown.
                synchronized(lock)
                {
                    // reject the connection if no slot is free
                    if (!hasConnectionSlot())
                    {
                        fireError(0, "Out of connection slots.");
                        try { socket.close(); } catch (Exception closingException) { }
                    }                    
                    else
                    {
                        // A socket that processSocket declines, or that fails while being handed
                        // over, is closed here. An accepted socket belongs to the session.
                        try 
                        { 
                            // if the session processes the socket it becomes
                            // responsible to close and release resources
                            if (!processSocket(socket)) 
                                try { socket.close(); } catch (Exception releaseException) { }
                        }
                        catch (Exception processingException)
                        {
                            try { socket.close(); } catch (Exception closingException) { }
                            fireError(0, "Listening error: " + ProtocolException.messageOf(processingException));
                            handleError(processingException);
                        }
                    }                    
                }
            }
            catch (SocketTimeoutException tme) { } 
            catch (IOException ie) { synchronized(lock) { if (listening) fireError(0, ProtocolException.messageOf(ie)); } }
            catch (Exception e) 
            { 
                fireError(0, ProtocolException.messageOf(e));
            }
        }        

        synchronized(lock)
        {
            // Cleared only after the loop ends, so shutdown's close and accept never see a null
            // socket while listening.
            serverSocket = null;
            NetworkUtil.wakeUp(lock);
        }

        // This is the signal a waiting stop() polls for.
        listenerThread = null;
    }
    
    
    /**
     * Returns whether a new connection can be accepted.
     */
    protected abstract boolean hasConnectionSlot(); 

    
    /**
     * Called whenever a new socket is accepted. 
     * @returns false if the socket should be closed.
     */
    protected abstract boolean processSocket(Socket socket);
}
