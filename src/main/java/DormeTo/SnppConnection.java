/*
 * Client for the SNPP paging protocol over a line-mode TCP connection. The public calls connect,
 * send, clear, disconnect and queueCommand go through executeAction, which runs one action at a
 * time and records it in state. The actions open a session, send a page, reset the page fields or
 * send a queued command, using sendCommand to write a line and read replies until a final code.
 * Reply text, status text and connection events are forwarded to an optional SnppListener.
 */
package DormeTo;

public class SnppConnection extends TcpClient
{
    /**
     * 0 means idle; otherwise holds the number of the action running now, set and cleared under
     * syncLock.
     */
    private int state = 0;
    private String pendingCommand = "";
    private String callId = "";
    private String loginId = "";
    private String message = "";
    private String pagerId = "";
    private boolean singleLine = false;

    /**
     * Set only when the listener implements SnppListener; any other listener still goes to the
     * base class but receives none of the callbacks forwarded here.
     */
    private SnppListener listener = null;

    public SnppConnection(Object aListener, Object param)
    {
        super(aListener, param);

        if (aListener instanceof SnppListener)
            this.listener = (SnppListener)aListener;
        this.configure(defaultConfig);
        this.setLineMode(true);
        try
        {
            // A failure to set the port is ignored, so construction does not fail at this step.
            this.setRemotePort(444);
        }
        catch (NetworkException e)
        {
        }
        this.resetFields();
    }
    
    @Override
    public void setListener(Object aListener)
    {
        if (aListener instanceof SnppListener)
            this.listener = (SnppListener)aListener;
        super.setListener(aListener);
    }

    @Override
    protected String processConfig(ConfigSetting param)
    {
        // A query returns the current value as text; a set stores it and returns an empty string.
        // Names not handled here fall through to the base class.
        if (param.nameIs("SingleLineMessage"))
        {
            if (param.isQuery())
                return singleLine + "";
            singleLine = param.getBooleanValue();
        }
        else if (param.nameIs("LoginId"))
        {
            if (param.isQuery())
                return loginId;
            loginId = param.getStringValue();
        }
        else
            return super.processConfig(param);
        return "";
    }

    public void connect() throws NetworkException
    {
        this.runAction(1);
    }

    @Override
    public void disconnect() throws NetworkException
    {
        this.runAction(2);
    }

    public void clear() throws NetworkException
    {
        this.runAction(4);
    }

    public void send() throws NetworkException
    {
        this.runAction(3);
    }

    /**
     * Logs and writes one command line, then loops over replies by their first digit: 1xx and 214
     * replies mean more is coming, so it reads the next one; other 2xx, 3xx, 8xx and 9xx replies
     * end the exchange; any other digit or an empty reply throws error 321 with the reply text.
     * Example: a 214 reply leads to readReply, and a following 250 returns.
     */
    void sendCommand(String cmd) throws NetworkException
    {
        // A null command is not logged; openSession passes null before logging in, and the reply
        // loop below still runs.
        if (cmd != null)
            this.onReply(0, cmd);
        this.sendText(cmd, "\r\n");
        boolean failed = false;
        for (;;)
        {
            this.onReply(1, this.lastReply);
            if (this.lastReply.length() > 0)
            {
                // keep reading after 1xx and 214 replies
                switch (this.lastReply.charAt(0))
                {
                    case '1':
                        {
                            break;
                        }
                    case '2':
                        {
                            if (this.lastReply.startsWith("214"))
                                break;
                            return;
                        }
                    case '3':
                    case '8':
                    case '9':
                        {
                            return;
                        }
                    default:
                        {
                            failed = true;
                            break;
                        }
                }
            }
            else
                failed = true;
            if (failed)
                throw new NetworkException(321, "SNPP protocol error. " + this.lastReply + ".");
            this.readReply();
        }
    }

    private void sendPage()	 throws NetworkException
    {
        if (this.pagerId.length() == 0)
            throw new NetworkException(324, "Please specify a pagerId.");
        this.sendCommand("PAGE " + this.pagerId);
        if (this.singleLine)
            this.sendCommand("MESS " + this.message);
        else
        {
            this.sendCommand("DATA");
            // sendText appends CRLF, so message "hi" goes out as "hi\r\n.\r\n": the lone dot line
            // ends the DATA block. A line that starts with a dot gets a second dot, so it cannot
            // end the block early.
            String text = this.message.startsWith(".") ? "." + this.message : this.message;
            this.sendCommand(text.replace("\n.", "\n..") + "\r\n.");
        }
        // Each step goes through sendCommand, so a rejecting reply to PAGE, MESS or DATA throws
        // before SEND is written.
        this.sendCommand("SEND");
    }

    /**
     * Clears only the page fields; loginId and singleLine are configuration and survive a clear.
     */
    private void resetFields()
    {
        this.pagerId = "";
        this.message = "";
        this.callId = "";
        this.pendingCommand = "";
    }

    private void openSession() throws NetworkException
    {
        // A connected session is reused, so send can call this before every page without
        // reconnecting.
        if (this.isConnected())
            return;
        this.onReply(2, "Connecting to SNPP server.");
        this.openConnection();
        try
        {
            this.sendCommand(null);
            if (this.loginId.length() > 0)
                this.sendCommand("LOGI " + this.loginId);
            if (this.callId.length() > 0)
                this.sendCommand("CALL " + this.callId);
        }
        catch (NetworkException ex)
        {
            // On any failure during the greeting, login or call, the session is closed with its
            // own error ignored, and the original error is rethrown.
            try
            {
                this.closeSession();
            }
            catch (NetworkException ex2)
            {
            }
            throw ex;
        }
    }

    private void closeSession() throws NetworkException
    {
        if (!this.isConnected())
            return;
        try
        {
            this.onReply(2, "Forcing disconnection from SNPP server.");
            this.sendCommand("QUIT");
        }
        finally
        {
            // Marked disconnected even when QUIT fails, so a later connect opens a fresh
            // connection.
            this.setConnected(false);
        }
    }

    public boolean isIdle()
    {
		return (this.state == 0);
    }

    public void runAction(int action) throws NetworkException
    {
        executeAction(action);
    }

    private void executeAction(int action) throws NetworkException
    {
        // Action 0 bypasses the busy check and state, so an abort is accepted while another action
        // runs.
        if (action == 0)
        {
            this.abort();
            return;
        }
        // Checking and setting state in one synchronized block means two threads cannot both start
        // actions; the second gets error 323.
        synchronized(this.syncLock)
        {
            if (this.state != 0)
                throw new NetworkException(323, "Busy performing current action.");
            this.beginOperation();
            this.state = action;
        }

        // 1 opens the session, 2 closes it, 3 opens it if needed and sends the page, 4 clears the
        // page fields, and 5 sends the queued command if one is set. Any other number does nothing
        // but still passes through the finally block.
        try
        {
            switch (action)
            {
                case 1:    
                    {
                        this.openSession();
                        break;
                    }
                case 2:    
                    {
                        this.closeSession();
                        break;
                    }
                case 3:  
                    {
                        this.openSession();
                        this.sendPage();
                        break;
                    }

                case 4: 
                    {
                        this.resetFields();
                        break;
                    }
                case 5: 
                    {
                        if (this.pendingCommand.length() > 0)
                            this.sendCommand(this.pendingCommand);
                        break;
                    }
            }
        }
        finally
        {
            synchronized(this.syncLock)
            {
                try
                {
                    // A recorded error with code 201 first closes the connection, with any close
                    // error ignored; handleLastError then runs for every recorded error.
                    if (this.lastError != null)
                    {
                        if (this.lastError.getCode() == 201)
                        {
                            try
                            {
                                this.closeConnection(false, false);
                            }
                            catch (NetworkException ex)
                            {
                            }
                        }
                        this.handleLastError();
                    }
                }
                finally
                {
                    // In an inner finally so state returns to idle and endOperation runs even if
                    // error handling throws; otherwise each later action would fail as busy.
                    this.state = 0;
                    this.endOperation();
                }
            }
        }
    }

    public String getResponse()
    {
        return this.getLastReply();
    }

    public void writeLine(String command) throws NetworkException
    {
        this.sendLine(command);
    }

    public int getTimeout()
    {
        return (int)this.timeout;
    }

    public void setTimeout(int value) throws NetworkException
    {
        super.setTimeout(value);
    }

    public String getPagerId()
    {
        return this.pagerId;
    }

    public void setPagerId(String value)
    {
        // Null is stored as an empty string here and in the other setters, so the length checks in
        // sendPage and openSession never meet null.
        this.pagerId = value != null ? value : "";
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setMessage(String value)
    {
        this.message = value != null ? value : "";
    }

    public String getCallId()
    {
        return this.callId;
    }

    public void setCallId(String value)
    {
        this.callId = value != null ? value : "";
    }

    public void queueCommand(String value) throws NetworkException
    {
        // Stores the command and runs it at once as action 5, under the same one-action-at-a-time
        // rule; an empty value sends nothing.
        this.pendingCommand = value != null ? value : "";
        executeAction(5);
    }

	@Override
	public void onConnectionStatus(String event, int code, String description, String extra)
    {
        if (listener != null)
            listener.onConnectionStatus(event, code, description);
	}

    @Override
    public void onConnectResult(int statusCode, String description)
    {
        // Status 0 is success and is logged as direction 2; any other status is reported as error
        // 322 and the given description is not used.
        if (statusCode == 0)
            this.onReply(2, "Connected.");
        else
            this.reportError(new NetworkException(322, "Error communicating with server."));
    }

    @Override
    public void onDisconnectResult(int statusCode, String description)
    {
        if (statusCode == 0)
            this.onReply(2, "Disconnected.");
        else
            this.reportError(new NetworkException(322, "Error communicating with server."));
    }

    @Override
    public void onReply(int direction, String data)
    {
        // In this class direction 0 carries commands sent, 1 replies read and 2 local status
        // messages.
        if (this.listener != null )
            this.listener.onReply(direction, data);
    }

    @Override
    public void onStatusLine(int direction, String data)
    {
        if (this.listener != null )
            this.listener.onStatusLine(direction, data);
    }
}
