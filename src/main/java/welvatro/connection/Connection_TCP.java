/*
 * Adapts a TCP socket to the ConnectionBase contract, as either a client that dials out or a
 * server that waits for one peer. In client mode innerOpen connects and wraps the socket in data
 * streams at once. In server mode innerOpen only binds a listener, and innerListen later accepts a
 * peer and builds the streams. Reads and writes go through those streams. close runs under
 * m_LockGeneral and keeps the listener bound while m_Reconnecting is set.
 */
package welvatro.connection;

import welvatro.Monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Implementation of a TCP connection.
 *
 */
public class Connection_TCP extends ConnectionBase
{
    /**
     * Only used in server mode; it stays bound across reconnects so the next innerListen accepts
     * on the same port.
     */
    private ServerSocket m_TcpListener = null; 
    private Socket m_TcpClient = null;
    private DataInputStream m_StreamRead = null;
    private DataOutputStream m_StreamWrite = null;
    /**
     * The constructor always overwrites both defaults; server mode passes an empty address because
     * only the port is used there.
     */
    private String m_Address = "127.0.0.1";
    private int m_Port = 515;
    
    /**
     * Gets other end of connection
     */
    public String getRemoteEnd()
    {
        // Gives "-none-" before a peer connects and after close has cleared the socket.
        return (m_TcpClient==null?"-none-":m_TcpClient.getRemoteSocketAddress().toString());
    }
    

    /**
     * Constructor for client or server
     * @param isServer whether connection should be server-mode
     * @param targetDevice remote end
     * @param port TCP port
     */
    protected Connection_TCP(boolean isServer, String targetDevice, int port)
    {
        super(isServer);
        m_Port = port;
        m_Address = targetDevice;
    }
    
    /**
     * Creates a client connection
     * @param targetDevice remote end
     * @param port TCP port
     */
    public static Connection_TCP createClient(String targetDevice, int port)
    {
        return new Connection_TCP(false, targetDevice,port);
    }
    
    /**
     * Creates a server connection
     * @param port TCP port
     */
    public static Connection_TCP createServer(int port)
    {
        return new Connection_TCP(true,"",port);
    }
    
    @Override
    /**
     * Determines if data is pending to be read
     */
    protected boolean getHasData()
    {
        boolean hasData = false;
        // Any failure counts as no data, including a null stream before open or listen;
        // available() does not block.
        try {hasData = (m_StreamRead.available()>0);} catch (Exception oops) {}
        return hasData;
    }
    
    @Override
    /**
     * Opens the connection
     * @return success
     */
    protected boolean innerOpen() throws IOException
    {
        if (getIsServerMode())
        {
            // When reconnecting, the listener kept by close is reused, because binding the same
            // port again could fail.
            if (m_Reconnecting==false) m_TcpListener = new ServerSocket(m_Port);
            m_IsOpen = true;
        }
        else
        {
            // Blocks until connected and throws IOException on failure, which propagates to the
            // caller.
            m_TcpClient = new Socket(m_Address, m_Port);
            m_StreamRead = new DataInputStream(m_TcpClient.getInputStream());
            m_StreamWrite = new DataOutputStream(m_TcpClient.getOutputStream());
            m_IsOpen = ((m_StreamRead!=null)&&(m_StreamWrite!=null));
            m_IsActive = m_IsOpen;
        }
        return m_IsOpen;
    }
    
    @Override
    /**
     * Closes the connection
     */
    protected void close(boolean isInternalCall)
    {
        // An internal call tries the lock once, so timeout is 0 and the loop runs a single pass.
        // An external call keeps retrying in 100 ms steps until it gets the lock.
        int timeout = (isInternalCall)?0:Integer.MAX_VALUE;
        do
        {
            if (Monitor.tryEnter(m_LockGeneral, 0))
            {
                try
                {
                    // Getting the lock ends the loop after this pass, whatever the starting
                    // timeout was.
                    timeout = 0;
                    if (getIsOpen())
                    {
                        closeBase(isInternalCall);
                        // Each resource is closed in its own try, so one failure does not leave
                        // the rest open.
                        try { if (m_StreamRead!=null) m_StreamRead.close(); } catch (Exception oops) {}
                        try { if (m_StreamWrite!=null) m_StreamWrite.close(); } catch (Exception oops) {}
                        try { if (m_TcpClient!=null) m_TcpClient.close(); } catch (Exception oops) {}
                        try { if (m_Reconnecting==false) { if (m_TcpListener!=null) m_TcpListener.close(); } } catch (Exception oops) {}
                        m_StreamRead = null;
                        m_StreamWrite = null;
                        m_TcpClient = null;
                        if (m_Reconnecting==false) m_TcpListener = null;
                        m_IsOpen = false;
                        m_IsActive = false;
                    }
                }
                catch (Exception oops) { }
                finally { Monitor.exit(m_LockGeneral); }
            }
            else
            {
                // Example: timeout 300 becomes 200 and sleeps, then 100 and sleeps, then 0, with
                // no sleep, and the loop ends.
                if (0<(timeout -= 100))
                {
                    try { Thread.sleep(100);  } catch (Exception oops) {}
                }
            } 
        } while (timeout>0);
    }
    
    @Override
    /**
     * Reading
     * @param buffer allocated memory
     * @return number of bytes read
     */
    protected int innerRead(byte[] buffer) throws IOException
    {
        return m_StreamRead.read(buffer);
    }

    @Override
    /**
     * Writing
     * @param buffer data
     */
    protected void innerWrite(byte[] buffer) throws IOException
    {
        m_StreamWrite.write(buffer);
        // Flushing sends each buffer at once instead of leaving it in the stream.
        m_StreamWrite.flush();
    }
    
    @Override
    /**
     * Server-mode wait for new connection
     * @return success
     */
    protected boolean innerListen()
    {
        boolean hasConnection = false;
        try
        {
            // Blocks until a peer connects. Closing the listener from another thread makes accept
            // throw, so this returns false.
            m_TcpClient = m_TcpListener.accept();
            m_StreamRead = new DataInputStream(m_TcpClient.getInputStream());
            m_StreamWrite = new DataOutputStream(m_TcpClient.getOutputStream());
            hasConnection = true;
        }
        catch (Exception oops) {}
        return hasConnection;
    }
    
    @Override
    /**
     * Configuration summary
     * @return summary
     */
    protected String configSummary()
    {
        return "TCP " + ((getIsServerMode())?"(Server)":"(Client)");
    }
    
    @Override
    /**
     * Compact configuration summary
     * @return summary
     */
    protected String configCompact()
    {
        // Needs a connected socket; before innerOpen or innerListen succeeds, m_TcpClient is null.
        return m_TcpClient.getRemoteSocketAddress() + ": "+m_TcpClient.getPort();
    }
    
    @Override
    /**
     * Configuration details
     * @return detail
     */
    protected String configDetail()
    {
        // Stays empty when the connection reports neither server nor client mode.
        String results = "";
        if (getIsServerMode())
        {
            results += "TCP Server Settings\r\n" +
                "   Port: " + m_Port;
        }
        else if (getIsClientMode())
        {
            results += "TCP Client Settings\r\n"+
                "Target IP: " + m_TcpClient.getRemoteSocketAddress()+"\r\n"+
                "Port: " + m_TcpClient.getPort();
        }
        return results;
    }

}
