/*
 * Frames packets over one peer's byte streams. send writes a type byte and then the packet's
 * fields big-endian, and flushes. receive reads a type byte and rebuilds the matching packet: 10
 * is ConnectionStatus (id, status byte, port), 11 is OpenRequest (id, protocol byte, four address
 * bytes, port), and 12 is DataPacket (id, port, length, bytes). send is synchronized so threads
 * can share it, but receive is not.
 */
package blob.dispatch;

import blob.bytes.ByteChunk;
import blob.log.Log;
import blob.protocol.ConnectionStatus;
import blob.protocol.DataPacket;
import blob.protocol.OpenRequest;
import blob.protocol.Packet;
import blob.protocol.PacketHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// The link to the peer: packets written to and read from its stream, big-endian, one type byte first
public final class PacketDispatcher {

	private final DataInputStream in;
	private final DataOutputStream out;

	public PacketDispatcher(InputStream in, OutputStream out) {
		this.in = new DataInputStream(new BufferedInputStream(in));
		// Buffered, so one packet's fields reach the stream together at the flush.
		this.out = new DataOutputStream(new BufferedOutputStream(out));
	}

	public synchronized void send(Packet packet) {
		try {
			this.out.writeByte(packet.header.type);
			if (packet instanceof ConnectionStatus) {
				ConnectionStatus status = (ConnectionStatus) packet;
				this.out.writeInt(status.connectionId);
				this.out.writeByte(status.status);
				this.out.writeInt(status.port);
			} else if (packet instanceof OpenRequest) {
				OpenRequest request = (OpenRequest) packet;
				this.out.writeInt(request.connectionId);
				this.out.writeByte(request.protocol);
				// Exactly four address bytes are written, matching the four that receive reads
				// back.
				this.out.write(request.address, 0, 4);
				this.out.writeInt(request.port);
			} else {
				// Any packet that is neither of the other two is written as a DataPacket; a 5-byte
				// payload makes 1+4+4+4+5 = 18 bytes on the wire.
				DataPacket data = (DataPacket) packet;
				this.out.writeInt(data.connectionId);
				this.out.writeInt(data.port);
				this.out.writeInt(data.payload.length);
				this.out.write(data.payload.data, 0, data.payload.length);
			}
			this.out.flush();
		} catch (IOException e) {
			// A failed send is only logged, and the caller is not told.
			Log.warn("Dispatcher", "Send failed: " + e.getMessage());
		}
	}

	// The peer's next packet, or null once its link has ended
	public Packet receive() throws IOException {
		// Returns -1 only at a clean end before a type byte. A stream ending inside a packet makes
		// readInt or readFully throw EOFException instead.
		int type = this.in.read();
		if (type == -1) {
			return null;
		} else if (type == 10) {
			ConnectionStatus status = new ConnectionStatus(new PacketHeader());
			status.connectionId = this.in.readInt();
			status.status = this.in.readByte();
			status.port = this.in.readInt();
			return status;
		} else if (type == 11) {
			OpenRequest request = new OpenRequest(new PacketHeader());
			request.connectionId = this.in.readInt();
			request.protocol = this.in.readByte();
			this.in.readFully(request.address);
			request.port = this.in.readInt();
			return request;
		} else if (type == 12) {
			DataPacket data = new DataPacket(new PacketHeader());
			data.connectionId = this.in.readInt();
			data.port = this.in.readInt();
			// The array is sized from the length the peer sent.
			byte[] bytes = new byte[this.in.readInt()];
			this.in.readFully(bytes);
			data.setPayload(new ByteChunk(bytes, bytes.length));
			return data;
		}
		// Thrown out of Main.serve's loop, which then logs the end of the link.
		throw new IOException("Unknown packet type " + type);
	}
}
