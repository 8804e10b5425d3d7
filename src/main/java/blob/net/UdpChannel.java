/*
 * Binds a datagram socket to a local port and hands each received datagram to the listener on a
 * background thread, with its sender's address and port. send transmits packets that carry their
 * own destination. Timeout and listener must be set before open, which applies the timeout when it
 * binds.
 */
package blob.net;

import blob.log.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public final class UdpChannel {

	private final int localPort;
	private final int remotePort;
	/**
	 * Zero by default, which makes receive block until a datagram arrives or the socket closes.
	 */
	private int timeout;
	private ChannelListener listener;
	private InetAddress remoteAddress;
	private DatagramSocket socket;

	public UdpChannel(int localPort, int remotePort) {
		this.localPort = localPort;
		this.remotePort = remotePort;
	}

	public void setTimeout(int ms) {
		this.timeout = ms;
	}

	public void setListener(ChannelListener listener) {
		this.listener = listener;
	}

	public void setRemoteAddress(InetAddress address) {
		this.remoteAddress = address;
	}

	public InetAddress getRemoteAddress() {
		return this.remoteAddress;
	}

	public void open() throws ChannelException {
		try {
			// Port 0 binds any free port, which getLocalPort then reports.
			this.socket = new DatagramSocket(this.localPort);
			this.socket.setSoTimeout(this.timeout);
		} catch (IOException e) {
			// Releases the socket when binding succeeded but setting the timeout failed.
			close();
			throw new ChannelException(e);
		}
		// The thread captures this socket rather than the field, so it stays with the socket it
		// started for.
		DatagramSocket socket = this.socket;
		new Thread(() -> {
			byte[] buffer = new byte[65535];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			while (!socket.isClosed()) {
				try {
					socket.receive(packet);
					this.listener.onData(buffer, packet.getLength(), packet.getAddress(), packet.getPort());
				} catch (SocketTimeoutException ignored) {
				} catch (IOException e) {
					// Any error other than a timeout, including the one close causes, ends the
					// thread; a timeout only loops back to check isClosed.
					break;
				}
			}
		}).start();
	}

	public int getLocalPort() {
		return this.socket.getLocalPort();
	}

	public void send(DatagramPacket packet) {
		try {
			this.socket.send(packet);
		} catch (IOException e) {
			Log.warn("UdpChannel", "Send failed: " + e.getMessage());
		}
	}

	public void close() {
		if (this.socket != null) {
			this.socket.close();
		}
	}
}
