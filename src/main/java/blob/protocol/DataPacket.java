/*
 * Type 12 packet carrying one connection's payload bytes and a port number.
 */
package blob.protocol;

import blob.bytes.ByteChunk;

public final class DataPacket extends Packet {

	public int connectionId;
	public int port;
	public ByteChunk payload;

	public DataPacket(PacketHeader header) {
		super(header);
		header.type = 12;
	}

	public void setPayload(ByteChunk payload) {
		this.payload = payload;
	}
}
