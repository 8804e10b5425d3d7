/*
 * Makes one outgoing TCP connection to a port fixed at construction. connect opens and stores the
 * socket, startReceiving pushes incoming bytes to the listener on a new thread, send writes to the
 * stored socket, and close shuts it. The listener must be set before receiving starts, and connect
 * must succeed before send or close, which both use the stored socket.
 */
package blob.net;

import blob.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public final class TcpChannel {

	private final int port;
	private ChannelListener listener;
	private Socket socket;
	private volatile boolean closed;

	public TcpChannel(int port) {
		this.port = port;
	}

	public void setListener(ChannelListener listener) {
		this.listener = listener;
	}

	public Socket connect(InetAddress address) throws SocketSetupException, ChannelException {
		Socket socket = new Socket();
		try {
			// Disables Nagle's algorithm, so small writes go out without waiting to be combined.
			socket.setTcpNoDelay(true);
		} catch (SocketException e) {
			throw new SocketSetupException(e);
		}
		try {
			socket.connect(new InetSocketAddress(address, this.port));
		} catch (IOException e) {
			throw new ChannelException(e);
		}
		this.socket = socket;
		return socket;
	}

	public void startReceiving(Socket socket) {
		new Thread(() -> {
			byte[] buffer = new byte[8192];
			try {
				InputStream in = socket.getInputStream();
				int length;
				while ((length = in.read(buffer)) != -1) {
					// The same buffer is reused on every read, so the listener must copy any bytes
					// it keeps.
					this.listener.onData(buffer, length, socket.getInetAddress(), socket.getPort());
				}
			} catch (IOException ignored) {
			}
			// Skipped after close(), so onClosed reports only ends the channel did not cause
			// itself.
			if (!this.closed) {
				this.listener.onClosed();
			}
		}).start();
	}

	public void send(byte[] data) {
		try {
			this.socket.getOutputStream().write(data);
		} catch (IOException e) {
			Log.warn("TcpChannel", "Send failed: " + e.getMessage());
		}
	}

	public void close() {
		this.closed = true;
		try {
			this.socket.close();
		} catch (IOException ignored) {
		}
	}
}
