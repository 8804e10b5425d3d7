/*
 * Type 10 packet reporting a connection's status byte and port.
 */
package blob.protocol;

public final class ConnectionStatus extends Packet {

	public int connectionId;
	public byte status;
	public int port;

	public ConnectionStatus(PacketHeader header) {
		super(header);
		header.type = 10;
	}
}
