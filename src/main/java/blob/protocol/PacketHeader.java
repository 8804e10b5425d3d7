/*
 * Holds a packet's type, which each packet subclass constructor sets.
 */
package blob.protocol;

public final class PacketHeader {

	public int type;
}
