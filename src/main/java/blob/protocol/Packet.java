/*
 * Base of all packets; its header holds the type byte sent first.
 */
package blob.protocol;

public abstract class Packet {

	public final PacketHeader header;

	protected Packet(PacketHeader header) {
		this.header = header;
	}
}
