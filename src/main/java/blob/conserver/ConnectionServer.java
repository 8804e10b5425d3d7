/*
 * Relays traffic between the packet dispatcher and outgoing TCP or UDP sockets, keyed by
 * connection id. A packet of type 11 opens a connection, type 12 forwards its payload to an open
 * one, and type 10 with status 2 closes one. Each open or close is reported back through the
 * dispatcher as a ConnectionStatus: status 1 with the local port on success, status 2 with port 0
 * on failure or close. Bytes received on a socket go back the same way as DataPackets tagged with
 * the connection id. Every read and write of the connection list synchronizes on the list itself.
 */
package blob.conserver;

import blob.bytes.ByteChunk;
import blob.chunking.ChunkCollector;
import blob.chunking.TimeoutListener;
import blob.dispatch.PacketDispatcher;
import blob.log.Log;
import blob.net.ChannelException;
import blob.net.ChannelListener;
import blob.net.SocketSetupException;
import blob.net.TcpChannel;
import blob.net.UdpChannel;
import blob.protocol.ConnectionStatus;
import blob.protocol.DataPacket;
import blob.protocol.OpenRequest;
import blob.protocol.Packet;
import blob.protocol.PacketHeader;
import blob.timer.Ticker;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectionServer {

	private final PacketDispatcher dispatcher;
	/**
	 * Open connections. An open request whose id is already in this list is refused, so ids stay
	 * unique.
	 */
	private final List<Connection> connections = new ArrayList<>();

	public ConnectionServer(PacketDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Closes each connection without sending any status packet, unlike closeConnection, then
	 * empties the list.
	 */
	public final void closeAll() {
		synchronized(connections) {
			for (Connection entry : connections) {
				entry.close();
			}

			connections.clear();
		}
	}

	/**
	 * Routes on the header type. Types other than 10, 11 and 12, and type 10 with any status but
	 * 2, are ignored without a reply.
	 */
	public final void handle(Packet packet) {
		if (packet.header.type == 12) {
			DataPacket upload = (DataPacket)packet;
			Connection connection = findConnection(upload.connectionId);
			if (connection == null) {
				// An unknown id is only logged, and the payload is dropped.
				Log.warn("ConServer", "Invalid con id" + upload.connectionId);
			} else {
				connection.sendPacket(upload);
			}
		} else if (packet.header.type == 11) {
			OpenRequest openRequest = (OpenRequest)packet;
			if (findConnection(openRequest.connectionId) != null) {
				// A duplicate id is logged and gets no reply at all, not even a status 2.
				Log.warn("ConServer", "Duplicate con id" + openRequest.connectionId);
			} else {
				// Protocol 1 is UDP and 0 is TCP. Any other value opens nothing and sends no
				// reply.
				if (openRequest.protocol == 1) {
					try {
						synchronized(connections) {
							UdpConnection connection = new UdpConnection(openRequest.connectionId, openRequest.address, openRequest.port);
							// The channel is opened before it is added, so a failed open leaves
							// the list unchanged and only sends status 2 with port 0.
							connection.channel.open();
							connections.add(connection);
							sendResponse(openRequest.connectionId, (byte)1, connection.channel.getLocalPort());
						}
					} catch (IOException ex) {
						sendResponse(openRequest.connectionId, (byte)2, 0);
					} catch (ChannelException ex) {
						sendResponse(openRequest.connectionId, (byte)2, 0);
					}
				} else if (openRequest.protocol == 0) {
					try {
						synchronized(connections) {
							TcpConnection connection = new TcpConnection(openRequest.connectionId, openRequest.address, openRequest.port);
							connections.add(connection);
							// The reply with the local port goes out before receiving starts. The
							// peer therefore learns of the connection before any data packet for
							// this id can be dispatched.
							sendResponse(openRequest.connectionId, (byte)1, connection.socket.getLocalPort());
							connection.channel.startReceiving(connection.socket);
							connection.ticker.start();
						}
					} catch (IOException ex) {
						sendResponse(openRequest.connectionId, (byte)2, 0);
					} catch (SocketSetupException ex) {
						sendResponse(openRequest.connectionId, (byte)2, 0);
					} catch (ChannelException ex) {
						sendResponse(openRequest.connectionId, (byte)2, 0);
					}
				}
			}
		} else if (packet.header.type == 10) {
			ConnectionStatus serverStatus = (ConnectionStatus)packet;
			if (serverStatus.status == 2) {
				int conId = serverStatus.connectionId;
				synchronized(connections) {
					Iterator<Connection> it = connections.iterator();
					Connection connection;
					// Linear search for the id. When nothing matches, the method returns without a
					// reply.
					while(true) {
						if (!it.hasNext()) {
							return;
						}

						connection = it.next();
						if (connection.conId == conId) {
							break;
						}
					}

					closeConnection(connection);
				}
			}
		}

	}

	/**
	 * Returns the first connection whose id matches, or null if there is none.
	 */
	private Connection findConnection(int conId) {
		synchronized(this.connections) {
			Iterator<Connection> it = this.connections.iterator();

			Connection connection;
			do {
				if (!it.hasNext()) {
					return null;
				}

				connection = it.next();
			} while(connection.conId != conId);

			return connection;
		}
	}

	/**
	 * Sends status 2 first, then closes the connection and removes it from the list. Both a remote
	 * close request and a TCP channel closing end up here.
	 */
	private void closeConnection(Connection connection) {
		this.sendResponse(connection.conId, (byte)2, 0);
		connection.close();
		synchronized(this.connections) {
			this.connections.remove(connection);
		}
	}

	/**
	 * The port matters only for status 1. Failures and closes always pass 0.
	 */
	private void sendResponse(int conId, byte status, int port) {
		ConnectionStatus response = new ConnectionStatus(new PacketHeader());
		response.connectionId = conId;
		response.status = status;
		response.port = port;
		this.dispatch(response);
	}

	final void dispatch(Packet packet) {
		this.dispatcher.send(packet);
	}


	/**
	 * Common base that gives each connection its id and the two operations handle needs.
	 */
	abstract class Connection {

		protected final int conId;

		Connection(int conId) {
			this.conId = conId;
		}

		public abstract void sendPacket(DataPacket packet);

		public abstract void close();

	}

	/**
	 * Connects at construction time. Received bytes reach the dispatcher in two ways: onData
	 * forwards each read at once, while timeout() flushes whatever the collector has buffered as
	 * one chunk through onChunk.
	 */
	public final class TcpConnection extends Connection implements ChannelListener, TimeoutListener, ChunkCollector.Listener {

		final Socket socket;
		private final ChunkCollector collector;
		final TcpChannel channel;
		final Ticker ticker;

		/**
		 * Connection errors propagate to handle, which turns them into a status 2 reply. The
		 * ticker listener is set last, and ticking starts only when handle calls ticker.start().
		 */
		public TcpConnection(int conId, byte[] ip, int port) throws SocketSetupException, ChannelException, UnknownHostException {
			super(conId);
			this.collector = new ChunkCollector(this);
			this.ticker = new Ticker(20);
			this.channel = new TcpChannel(port);
			this.channel.setListener(this);
			this.socket = this.channel.connect(Inet4Address.getByAddress(ip));
			this.ticker.listener = this;
		}

		@Override
		public final void close() {
			// The ticker is stopped before the channel is closed, so no further timeouts run for a
			// connection that is closing.
			this.ticker.stop();
			this.channel.close();
		}

		@Override
		public final void sendPacket(DataPacket packet) {
			this.channel.send(packet.payload.data);
		}

		@Override
		public final void onData(byte[] data, int length, InetAddress address, int port) {
			DataPacket packet = new DataPacket(new PacketHeader());
			packet.connectionId = this.conId;
			packet.setPayload(new ByteChunk(data, length));
			ConnectionServer.this.dispatch(packet);
		}

		@Override
		public final void onClosed() {
			// A closed TCP channel is reported to the peer as status 2, and the connection is
			// removed from the list.
			ConnectionServer.this.closeConnection(this);
		}

		@Override
		public final void onChunk(ByteChunk chunk) {
			DataPacket dataPacket = new DataPacket(new PacketHeader());
			dataPacket.connectionId = this.conId;
			dataPacket.setPayload(chunk);
			ConnectionServer.this.dispatch(dataPacket);
		}

		@Override
		public final void timeout() {
			// Locks the connection so the buffer flush does not interleave with other code that
			// also synchronizes on it.
			synchronized(this) {
				// Hands any collected bytes on as one chunk and empties the buffer
				if (collector.buffer.size() != 0) {
					collector.chunk.data = collector.buffer.array();
					// The reused chunk points straight at the buffer's array. The listener must
					// therefore use the bytes before setSize(0) lets them be overwritten. Example:
					// 5 buffered bytes give a chunk of length 5, and the size then drops to 0.
					collector.chunk.length = collector.buffer.size();
					collector.listener.onChunk(collector.chunk);
					collector.buffer.setSize(0);
				}
			}
		}
	}

	/**
	 * Keeps its remote address from the open request. Each outgoing datagram takes its destination
	 * port from the DataPacket.
	 */
	final class UdpConnection extends Connection implements ChannelListener {

		final UdpChannel channel;

		UdpConnection(int conId, byte[] ip, int port) throws UnknownHostException {
			super(conId);
			this.channel = new UdpChannel(0, port);
			this.channel.setTimeout(2500);
			this.channel.setListener(this);
			this.channel.setRemoteAddress(Inet4Address.getByAddress(ip));
		}

		@Override
		public final void close() {
			this.channel.close();
		}

		@Override
		public final void sendPacket(DataPacket packet) {
			// The address is fixed at construction, but the port comes from each packet, so one
			// UDP connection can send to several ports on the same host.
			InetSocketAddress addr = new InetSocketAddress(this.channel.getRemoteAddress(), packet.port);
			this.channel.send(new DatagramPacket(packet.payload.data, packet.payload.length, addr));
		}

		@Override
		public final void onData(byte[] buffer, int length, InetAddress address, int port) {
			DataPacket dataPacket = new DataPacket(new PacketHeader());
			dataPacket.connectionId = this.conId;
			dataPacket.setPayload(new ByteChunk(buffer, length));
			ConnectionServer.this.dispatch(dataPacket);
		}

		/**
		 * Nothing happens here, so a UDP connection leaves the list only through a remote status 2
		 * or through closeAll.
		 */
		@Override
		public final void onClosed() {}
	}
}
