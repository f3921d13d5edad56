/*
 * Exercises TCP and UDP connections over loopback. A TCP server and client swap a label and a
 * reply, and the server drops back to listening when its client leaves and then accepts the next
 * one. UDP clients and servers exchange datagrams. Ports come from probe sockets closed before
 * use, and the class timeout ends any wait that never finishes.
 */
package welvatro.connection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import welvatro.printer.DocumentEZ;

@Timeout(20)
class ConnectionTest
{
    private static final String LOOPBACK = "127.0.0.1";

    private static int freePort() throws Exception
    {
        // Port 0 lets the system pick a free port, and closing the probe leaves that number for
        // the test to bind.
        try (ServerSocket probe = new ServerSocket(0)) { return probe.getLocalPort(); }
    }

    private static void waitFor(BooleanSupplier condition) throws Exception
    {
        while (!condition.getAsBoolean()) Thread.sleep(10);
    }

    private static byte[] readFully(ConnectionBase connection, int length) throws Exception
    {
        byte[] data = new byte[length];
        int count = 0;
        // A stream read may return fewer bytes than asked, so this loops, each time reading into a
        // buffer sized to what is still missing and copying it into place.
        while (count < length)
        {
            byte[] buffer = new byte[length - count];
            int read = connection.read(buffer);
            System.arraycopy(buffer, 0, data, count, read);
            count += read;
        }
        return data;
    }

    private static byte[] label()
    {
        DocumentEZ doc = new DocumentEZ("MF204");
        doc.writeText("Hello", 10, 10);
        doc.writeBarCode("BC128", "12345", 40, 10);
        return doc.getDocumentData();
    }

    @Test
    void tcpClientAndServerExchangeAndServerTakesTheNextClient() throws Exception
    {
        int port = freePort();
        Connection_TCP server = Connection_TCP.createServer(port);
        assertTrue(server.open());
        // The server is open but no client has connected yet, so it is not active.
        assertFalse(server.getIsActive());
        Connection_TCP client = Connection_TCP.createClient(LOOPBACK, port);
        assertTrue(client.open());
        waitFor(server::getIsActive);
        assertTrue(server.getRemoteEnd().startsWith("/127.0.0.1:"));

        byte[] label = label();
        client.write(label);
        assertArrayEquals(label, readFully(server, label.length));
        server.write("OK".getBytes());
        waitFor(client::getIsDataPending);
        assertArrayEquals("OK".getBytes(), readFully(client, 2));
        // The two reply bytes were everything that was sent, so nothing is left pending.
        assertFalse(client.getIsDataPending());

        assertEquals("TCP (Client)", client.getConfigSummary());
        assertEquals("/127.0.0.1:" + port + ": " + port, client.getConfigCompact());
        assertEquals("TCP Client Settings\r\nTarget IP: /127.0.0.1:" + port + "\r\nPort: " + port, client.getConfigDetail());
        assertEquals("TCP Server Settings\r\n   Port: " + port, server.getConfigDetail());

        client.close();
        assertFalse(client.getIsOpen());
        // The client's close shows up here as end of stream. This read is what makes the server
        // close internally and reopen on the same port.
        assertEquals(-1, server.read(new byte[8]));
        assertTrue(server.getIsOpen());
        assertFalse(server.getIsActive());

        Connection_TCP next = Connection_TCP.createClient(LOOPBACK, port);
        assertTrue(next.open());
        // The accept has started over, so a new client on the same port makes the server active
        // again.
        waitFor(server::getIsActive);
        next.write(new byte[] { 7 });
        assertArrayEquals(new byte[] { 7 }, readFully(server, 1));
        next.close();

        server.close();
        assertFalse(server.getIsOpen());
        // Binding the port again succeeds only if the server released it on close.
        new ServerSocket(port).close();
    }

    @Test
    void udpClientSendsDatagramsAndReadsTheReply() throws Exception
    {
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
        {
            Connection_UDP client = Connection_UDP.createClient(LOOPBACK, peer.getLocalPort());
            assertTrue(client.open());
            byte[] label = label();
            client.write(label);
            // The buffer is 16 bytes larger than the label, so a longer datagram would show up in
            // the received length.
            DatagramPacket packet = new DatagramPacket(new byte[label.length + 16], label.length + 16);
            peer.receive(packet);
            assertArrayEquals(label, Arrays.copyOf(packet.getData(), packet.getLength()));

            // Replying to the sender's address reaches the client's own socket, and the client's
            // read then returns the reply.
            peer.send(new DatagramPacket("OK".getBytes(), 2, packet.getSocketAddress()));
            assertArrayEquals("OK".getBytes(), readFully(client, 2));
            assertEquals("UDP (Client)", client.getConfigSummary());
            client.close();
            assertFalse(client.getIsOpen());
        }
    }

    @Test
    void udpServerServesTheSenderOfTheFirstDatagram() throws Exception
    {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) { port = probe.getLocalPort(); }
        Connection_UDP server = Connection_UDP.createServer(port);
        assertTrue(server.open());
        Connection_UDP client = Connection_UDP.createClient(LOOPBACK, port);
        assertTrue(client.open());
        client.write("ping".getBytes());
        // A UDP server becomes active only once a datagram arrives, and its remote end is that
        // datagram's sender.
        waitFor(server::getIsActive);
        assertTrue(server.getRemoteEnd().startsWith("/127.0.0.1:"));
        assertArrayEquals("ping".getBytes(), readFully(server, 4));
        server.write("pong".getBytes());
        waitFor(client::getIsDataPending);
        assertArrayEquals("pong".getBytes(), readFully(client, 4));
        client.close();
        server.close();
        assertFalse(server.getIsOpen());
        new DatagramSocket(port).close();
    }
}
