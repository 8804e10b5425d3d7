/*
 * End-to-end tests of the relay. Each test links a PacketDispatcher to Main.serve over a loopback
 * socket, asks the relay to open TCP or UDP connections to local targets, and checks data and
 * status packets in both directions. Target ports come from sockets bound to port 0, and blocking
 * reads have five-second timeouts so a stuck relay fails the test rather than hanging it. Warnings
 * are checked by capturing standard error.
 */
package blob;

import blob.bytes.ByteChunk;
import blob.dispatch.PacketDispatcher;
import blob.protocol.ConnectionStatus;
import blob.protocol.DataPacket;
import blob.protocol.OpenRequest;
import blob.protocol.Packet;
import blob.protocol.PacketHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class RelayTest {

	private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

	private Socket peerSide;
	private PacketDispatcher peer;
	private Thread relay;
	private ServerSocket target;

	@BeforeEach
	void link() throws Exception {
		// The listener serves only this one connection and closes after accept, leaving both ends
		// of the accepted pair open.
		try (ServerSocket listener = new ServerSocket(0, 1, LOCAL)) {
			this.peerSide = new Socket(LOCAL, listener.getLocalPort());
			Socket relaySide = listener.accept();
			// The relay side runs on its own thread, as Main does for each peer, so this thread
			// can act as the peer.
			this.relay = new Thread(() -> Main.serve(relaySide));
			this.relay.start();
		}
		this.peerSide.setSoTimeout(5000);
		// A TCP target on an ephemeral loopback port that the tests' open requests connect to.
		this.target = new ServerSocket(0, 50, LOCAL);
		this.target.setSoTimeout(5000);
		// The peer speaks the relay's wire format by reusing PacketDispatcher on its own socket.
		this.peer = new PacketDispatcher(this.peerSide.getInputStream(), this.peerSide.getOutputStream());
	}

	@AfterEach
	void unlink() throws Exception {
		// Closing the peer socket ends the relay's receive loop, which closes that relay's
		// connections.
		this.peerSide.close();
		this.target.close();
	}

	/**
	 * Sends an open request for the loopback address and waits for the relay's status reply; these
	 * tests use protocol 0 for TCP and 1 for UDP.
	 */
	private ConnectionStatus open(int id, int protocol, int port) throws Exception {
		OpenRequest request = new OpenRequest(new PacketHeader());
		request.connectionId = id;
		request.protocol = (byte) protocol;
		// getAddress gives the four loopback bytes that PacketDispatcher writes.
		request.address = LOCAL.getAddress();
		request.port = port;
		this.peer.send(request);
		return (ConnectionStatus) this.peer.receive();
	}

	private void sendData(int id, int port, String text) {
		DataPacket packet = new DataPacket(new PacketHeader());
		packet.connectionId = id;
		packet.port = port;
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		packet.setPayload(new ByteChunk(bytes, bytes.length));
		this.peer.send(packet);
	}

	private void close(int id) {
		ConnectionStatus status = new ConnectionStatus(new PacketHeader());
		status.connectionId = id;
		// Status 2 asks the relay to close the connection, and the relay confirms with status 2.
		status.status = 2;
		this.peer.send(status);
	}

	private static String text(DataPacket packet) {
		return new String(packet.payload.data, 0, packet.payload.length, StandardCharsets.UTF_8);
	}

	private static void assertStatus(int id, int status, Packet packet) {
		assertEquals(id, ((ConnectionStatus) packet).connectionId);
		assertEquals(status, ((ConnectionStatus) packet).status);
	}

	@Test
	void tcpConnectionCarriesDataAndCloses() throws Exception {
		// Status 1 means opened. Its port is the relay's local port for the connection, which the
		// accepted socket sees as its remote port.
		ConnectionStatus opened = open(1, 0, this.target.getLocalPort());
		assertStatus(1, 1, opened);
		Socket first = this.target.accept();
		assertEquals(opened.port, first.getPort());
		// A second connection, so closing one can be shown to leave the other working.
		assertStatus(2, 1, open(2, 0, this.target.getLocalPort()));
		Socket second = this.target.accept();

		// Port 0 in a TCP data packet; the connection id alone picks the socket.
		sendData(1, 0, "hello");
		byte[] received = new byte[5];
		// readNBytes waits for all five bytes, since TCP may deliver them in pieces.
		first.getInputStream().readNBytes(received, 0, 5);
		assertEquals("hello", new String(received, StandardCharsets.UTF_8));
		first.getOutputStream().write("world".getBytes(StandardCharsets.UTF_8));
		// Bytes written by the target return as a data packet tagged with connection 1.
		DataPacket back = (DataPacket) this.peer.receive();
		assertEquals(1, back.connectionId);
		assertEquals("world", text(back));

		// Closing from the target side makes the relay report status 2 for id 2 without being
		// asked.
		second.close();
		assertStatus(2, 2, this.peer.receive());
		close(1);
		assertStatus(1, 2, this.peer.receive());
		first.setSoTimeout(5000);
		// After the peer closes id 1, the target sees end of stream.
		assertEquals(-1, first.getInputStream().read());
	}

	@Test
	void udpConnectionCarriesDatagrams() throws Exception {
		// A UDP socket on an ephemeral port plays the target and replies by hand.
		try (DatagramSocket echo = new DatagramSocket(0, LOCAL)) {
			echo.setSoTimeout(5000);
			ConnectionStatus opened = open(3, 1, echo.getLocalPort());
			assertStatus(3, 1, opened);

			// For UDP the data packet's port is the datagram's destination port.
			sendData(3, echo.getLocalPort(), "ping");
			DatagramPacket datagram = new DatagramPacket(new byte[16], 16);
			echo.receive(datagram);
			assertEquals("ping", new String(datagram.getData(), 0, datagram.getLength(), StandardCharsets.UTF_8));
			// The datagram comes from the port reported in the open status.
			assertEquals(opened.port, datagram.getPort());
			// Replying to the datagram's source makes the relay forward the reply as data for id
			// 3.
			echo.send(new DatagramPacket("pong".getBytes(StandardCharsets.UTF_8), 4, datagram.getSocketAddress()));

			DataPacket back = (DataPacket) this.peer.receive();
			assertEquals(3, back.connectionId);
			assertEquals("pong", text(back));
		}
	}

	@Test
	void badRequestsAreRefusedOrWarned() throws Exception {
		int unused;
		// Binding port 0 and closing at once yields a port with no listener, so opening to it
		// fails with status 2.
		try (ServerSocket free = new ServerSocket(0, 1, LOCAL)) {
			unused = free.getLocalPort();
		}
		assertStatus(4, 2, open(4, 0, unused));

		assertStatus(5, 1, open(5, 0, this.target.getLocalPort()));
		// Standard error is swapped so Log.warn output can be read, and restored in finally.
		PrintStream err = System.err;
		ByteArrayOutputStream warnings = new ByteArrayOutputStream();
		System.setErr(new PrintStream(warnings, true));
		try {
			// Id 99 was never opened.
			sendData(99, 0, "lost");
			// A second open for id 5 while id 5 is still open.
			OpenRequest duplicate = new OpenRequest(new PacketHeader());
			duplicate.connectionId = 5;
			duplicate.port = this.target.getLocalPort();
			this.peer.send(duplicate);
			close(5);
			// The relay handles packets one at a time in arrival order, so by this reply the two
			// earlier packets have been handled.
			assertStatus(5, 2, this.peer.receive());
		} finally {
			System.setErr(err);
		}
		// The warning text joins the word and the id without a space.
		assertTrue(warnings.toString().contains("Invalid con id99"));
		assertTrue(warnings.toString().contains("Duplicate con id5"));
	}

	@Test
	void endOfLinkClosesEveryConnection() throws Exception {
		open(6, 0, this.target.getLocalPort());
		Socket accepted = this.target.accept();
		// Port 9 is only a destination; the returned port is the relay's local UDP port.
		int udpPort = open(7, 1, 9).port;

		// Dropping the peer link must close both connections.
		this.peerSide.close();
		// A bounded wait, so the checks below still run if the relay thread is slow.
		this.relay.join(5000);

		accepted.setSoTimeout(5000);
		// End of stream on the target shows that the relay's TCP socket was closed.
		assertEquals(-1, accepted.getInputStream().read());
		// Binding the same UDP port proves the relay released it; it allows up to 51 attempts, 100
		// ms apart.
		for (int tries = 0; ; tries++) {
			try {
				new DatagramSocket(udpPort, LOCAL).close();
				break;
			} catch (BindException e) {
				// a closed UDP socket frees its port once its receiving thread has woken
				if (tries == 50) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
