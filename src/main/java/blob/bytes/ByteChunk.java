/*
 * Pairs a byte array with how many of its leading bytes are used.
 */
package blob.bytes;

public final class ByteChunk {

	public byte[] data;
	public int length;

	public ByteChunk(byte[] data, int length) {
		this.data = data;
		this.length = length;
	}
}
