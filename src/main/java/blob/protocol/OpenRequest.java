/*
 * Type 11 packet asking to open a connection, by protocol, to a four-byte address and port.
 */
package blob.protocol;

public final class OpenRequest extends Packet {

	public int connectionId;
	public byte protocol;
	public byte[] address = new byte[4];
	public int port;

	public OpenRequest(PacketHeader header) {
		super(header);
		header.type = 11;
	}
}
