/*
 * Wraps a subclass's transport hooks with open, close, read and write, and guards state changes
 * with the Monitor lock on m_LockGeneral. Opening in server mode starts a daemon thread that
 * blocks in innerListen and then marks the connection active. In server mode, a read that hits end
 * of stream closes internally and reopens, so the same object serves one client after another.
 */
package welvatro.connection;

import welvatro.Monitor;

import java.io.IOException;

/**
 * Base of the connections: opens, closes, reads and writes through the hooks of its subclasses.
 * In server mode a background accept makes the connection active when a client connects, and the
 * connection goes back to listening on the same port when that client goes away.
 */
public abstract class ConnectionBase
{
    protected final Object m_LockGeneral = new Object();
    protected volatile boolean m_IsOpen = false;
    protected volatile boolean m_IsActive = false;
    /**
     * True only while read does its internal close and reopen; it is cleared in finally even if
     * those steps throw.
     */
    protected volatile boolean m_Reconnecting = false;
    private final boolean m_IsServer;

    /**
     * Constructor for client or server
     * @param isServer whether connection should be server-mode
     */
    protected ConnectionBase(boolean isServer)
    {
        m_IsServer = isServer;
    }

    public boolean getIsServerMode()
    {
        return m_IsServer;
    }

    public boolean getIsClientMode()
    {
        return !m_IsServer;
    }

    public boolean getIsOpen()
    {
        return m_IsOpen;
    }

    /**
     * Whether a peer is connected: from open in client mode, from an accepted client in server mode.
     */
    public boolean getIsActive()
    {
        return m_IsActive;
    }

    /**
     * Opens the connection; in server mode it starts to wait for a client in the background.
     * @return success
     */
    public boolean open() throws IOException
    {
        // Integer.MAX_VALUE milliseconds is about 24.8 days, so in practice this waits for the
        // lock and fails only if the thread is interrupted.
        if (!Monitor.tryEnter(m_LockGeneral, Integer.MAX_VALUE)) return false;
        try
        {
            // The short-circuit order matters: innerOpen runs only when the connection is closed,
            // and a listener starts only after it succeeded in server mode. A second open
            // therefore neither reopens nor starts a second listener.
            if (!m_IsOpen && innerOpen() && getIsServerMode()) startListening();
            // Reports the open state rather than innerOpen's result, so open on an already open
            // connection returns true.
            return m_IsOpen;
        }
        finally { Monitor.exit(m_LockGeneral); }
    }

    /**
     * Closes the connection, waiting for the lock.
     */
    public void close()
    {
        close(false);
    }

    /**
     * Sends the data to the peer.
     * @param buffer data
     */
    public void write(byte[] buffer) throws IOException
    {
        innerWrite(buffer);
    }

    /**
     * Reads what the peer sent. In server mode, when the client has gone away (end of stream),
     * the connection reopens and waits for the next client on the same port.
     * @param buffer allocated memory
     * @return number of bytes read, -1 at end of stream
     */
    public int read(byte[] buffer) throws IOException
    {
        int count = innerRead(buffer);
        // The lock is tried only after the read, so a blocked read never holds it. Because of the
        // condition order, a client-mode end of stream is simply returned.
        if (count < 0 && getIsServerMode() && m_IsOpen && Monitor.tryEnter(m_LockGeneral, Integer.MAX_VALUE))
        {
            try
            {
                m_Reconnecting = true;
                // The old peer is dropped before innerOpen and a fresh listener run. The caller
                // still gets -1 and then finds the connection open but not active.
                close(true);
                if (innerOpen()) startListening();
            }
            finally
            {
                m_Reconnecting = false;
                Monitor.exit(m_LockGeneral);
            }
        }
        return count;
    }

    /**
     * Determines if data is waiting to be read
     */
    public boolean getIsDataPending()
    {
        return getHasData();
    }

    public String getConfigSummary()
    {
        return configSummary();
    }

    public String getConfigCompact()
    {
        return configCompact();
    }

    public String getConfigDetail()
    {
        return configDetail();
    }

    /**
     * The base's share of closing: no peer is connected any more.
     * @param isInternalCall whether the connection closes itself, as when reconnecting
     */
    protected void closeBase(boolean isInternalCall)
    {
        m_IsActive = false;
    }

    private void startListening()
    {
        Thread listener = new Thread(() ->
        {
            // innerListen blocks this thread until a peer arrives; taking the lock afterwards
            // keeps this update from racing open, close and the reconnect in read.
            if (innerListen() && Monitor.tryEnter(m_LockGeneral, Integer.MAX_VALUE))
            {
                // Copying m_IsOpen means a connection that was closed while the listener waited
                // stays inactive.
                try { m_IsActive = m_IsOpen; }
                finally { Monitor.exit(m_LockGeneral); }
            }
        }, "connection listener");
        // Daemon, so a listener still waiting for a client does not keep the JVM alive.
        listener.setDaemon(true);
        listener.start();
    }

    protected abstract boolean getHasData();

    protected abstract boolean innerOpen() throws IOException;

    protected abstract void close(boolean isInternalCall);

    protected abstract int innerRead(byte[] buffer) throws IOException;

    protected abstract void innerWrite(byte[] buffer) throws IOException;

    protected abstract boolean innerListen();

    protected abstract String configSummary();

    protected abstract String configCompact();

    protected abstract String configDetail();
}
