package welvatro.connection;

import welvatro.Monitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.DatagramChannel;

/**
 * Implementation of a UDP connection.
 *
 */
public class Connection_UDP extends ConnectionBase
{
    private DatagramChannel m_UdpListener = null; 
    private DatagramSocket m_UdpClient = null;
    private DataInputStream m_StreamRead = null;
    private DataOutputStream m_StreamWrite = null;
    private String m_Address = "127.0.0.1";
    private int m_Port = 515;
    
    /**
     * Gets other end of connection
     */
    public String getRemoteEnd()
    {
        // "-none-" is returned until a client socket exists. That is before open in client mode,
        // or before the first accepted connection in server mode.
        return (m_UdpClient==null?"-none-":m_UdpClient.getRemoteSocketAddress().toString());
    }
    
    /**
     * Constructor for client or server
     * @param isServer whether connection should be server-mode
     * @param targetDevice remote end
     * @param port port
     */
    protected Connection_UDP(boolean isServer, String targetDevice, int port)
    {
        super(isServer);
        m_Port = port;
        // createServer passes "" here. The address is only used when opening in client mode.
        m_Address = targetDevice;
    }
    
    /**
     * Creates a client connection
     * @param targetDevice remote end
     * @param port port
     */
    public static Connection_UDP createClient(String targetDevice, int port)
    {
        return new Connection_UDP(false, targetDevice,port);
    }
    
    /**
     * Creates a server connection
     * @param port port
     */
    public static Connection_UDP createServer(int port)
    {
        return new Connection_UDP(true,"",port);
    }
    
    @Override
    /**
     * Determines if data is pending to be read
     */
    protected boolean getHasData()
    {
        boolean hasData = false;
        // Any exception reports no data instead of failing, including a stream that is still null
        // before a connection exists.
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
            // While reconnecting, the existing listener is kept so the port stays bound. In server
            // mode the client socket and streams are set only by innerListen.
            if (m_Reconnecting==false) m_UdpListener = DatagramChannel.open().bind(new InetSocketAddress(m_Port));
            m_IsOpen = true;
        }
        else
        {
            // A datagram channel connected to the target, read and written through streams.
            DatagramChannel channel = DatagramChannel.open().connect(new InetSocketAddress(InetAddress.getByName(m_Address), m_Port));
            m_UdpClient = channel.socket();
            m_StreamRead = new DataInputStream(new DatagramInputStream(channel));
            m_StreamWrite = new DataOutputStream(Channels.newOutputStream(channel));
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
        // An internal call makes one attempt and returns without closing if the lock is held.
        // Otherwise the budget drops by 100 per 100 ms sleep, so Integer.MAX_VALUE allows about
        // 21.5 million retries, roughly 24.8 days.
        int timeout = (isInternalCall)?0:Integer.MAX_VALUE;
        do
        {
            if (Monitor.tryEnter(m_LockGeneral, 0))
            {
                try
                {
                    // Once the lock is held, the loop ends after this pass whether or not anything
                    // was open.
                    timeout = 0;
                    if (getIsOpen())
                    {
                        closeBase(isInternalCall);
                        // Each close has its own try, so one failure does not skip closing the
                        // later resources.
                        try { if (m_StreamRead!=null) m_StreamRead.close(); } catch (Exception oops) {}
                        try { if (m_StreamWrite!=null) m_StreamWrite.close(); } catch (Exception oops) {}
                        try { if (m_UdpClient!=null) m_UdpClient.close(); } catch (Exception oops) {}
                        // The listener is kept while reconnecting, as for TCP. Datagram reads never
                        // reach end of stream, so a UDP server does not reconnect.
                        try { if (m_Reconnecting==false) { if (m_UdpListener!=null) m_UdpListener.close(); } } catch (Exception oops) {}
                        m_StreamRead = null;
                        m_StreamWrite = null;
                        m_UdpClient = null;
                        if (m_Reconnecting==false) m_UdpListener = null;
                        m_IsOpen = false;
                        m_IsActive = false;
                    }
                }
                catch (Exception oops) { }
                finally { Monitor.exit(m_LockGeneral); }
            }
            else
            {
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
        // Blocks until data arrives and may fill less than the whole buffer. Datagrams have no end
        // of stream, so it never returns -1.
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
            // Blocks until a first datagram arrives, and its sender becomes the client. Any failure,
            // including the listener being closed, returns false.
            DatagramInputStream input = new DatagramInputStream(m_UdpListener);
            m_UdpListener.connect(input.receive());
            m_UdpClient = m_UdpListener.socket();
            m_StreamRead = new DataInputStream(input);
            m_StreamWrite = new DataOutputStream(Channels.newOutputStream(m_UdpListener));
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
        return "UDP " + ((getIsServerMode())?"(Server)":"(Client)");
    }
    
    @Override
    /**
     * Compact configuration summary
     * @return summary
     */
    protected String configCompact()
    {
        // Needs a client socket, which is null before open and after close.
        return m_UdpClient.getRemoteSocketAddress() + ": "+m_UdpClient.getPort();
    }
    
    @Override
    /**
     * Configuration details
     * @return detail
     */
    protected String configDetail()
    {
        String results = "";
        if (getIsServerMode())
        {
            results += "UDP Server Settings\r\n" +
                "   Port: " + m_Port;
        }
        else if (getIsClientMode())
        {
            // These details are read from the socket, so they need an open connection.
            results += "UDP Client Settings\r\n"+
                "Target IP: " + m_UdpClient.getRemoteSocketAddress()+"\r\n"+
                "Port: " + m_UdpClient.getPort();
        }
        return results;
    }

    /**
     * Reads a datagram channel as a stream: the bytes of each datagram are handed out in order, and
     * available() tells without blocking how many have arrived.
     */
    private static class DatagramInputStream extends InputStream
    {
        private final DatagramChannel m_Channel;
        private final ByteBuffer m_Datagram = ByteBuffer.allocate(65535);

        private DatagramInputStream(DatagramChannel channel)
        {
            m_Channel = channel;
            m_Datagram.limit(0);
        }

        /**
         * Receives the next datagram in place of the one that is used up
         * @return its sender, or null when none has arrived in non-blocking mode
         */
        private SocketAddress receive() throws IOException
        {
            m_Datagram.clear();
            SocketAddress sender = m_Channel.receive(m_Datagram);
            m_Datagram.flip();
            return sender;
        }

        @Override
        public int available() throws IOException
        {
            int count = 0;
            // A read that waits takes the next datagram itself, so only an idle stream looks for one.
            if (Monitor.tryEnter(this, 0))
            {
                try
                {
                    // Writers wait on the blocking lock, so they never meet the non-blocking mode.
                    if (!m_Datagram.hasRemaining()) synchronized (m_Channel.blockingLock())
                    {
                        m_Channel.configureBlocking(false);
                        try { receive(); } finally { m_Channel.configureBlocking(true); }
                    }
                    count = m_Datagram.remaining();
                }
                finally { Monitor.exit(this); }
            }
            return count;
        }

        @Override
        public int read() throws IOException
        {
            byte[] single = new byte[1];
            read(single, 0, 1);
            return single[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException
        {
            if (!Monitor.tryEnter(this, Integer.MAX_VALUE)) throw new InterruptedIOException();
            try
            {
                // Blocks until a datagram arrives. Empty datagrams are skipped.
                while (!m_Datagram.hasRemaining()) receive();
                int count = Math.min(length, m_Datagram.remaining());
                m_Datagram.get(buffer, offset, count);
                return count;
            }
            finally { Monitor.exit(this); }
        }
    }
}
