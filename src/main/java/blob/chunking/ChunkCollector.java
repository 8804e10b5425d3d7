/*
 * Holds a chunk listener together with a reusable, growable byte buffer and a reusable ByteChunk.
 */
package blob.chunking;

import blob.bytes.ByteChunk;

import java.util.Arrays;

public final class ChunkCollector {

	public final ChunkCollector.Buffer buffer = new ChunkCollector.Buffer();
	public final ByteChunk chunk = new ByteChunk(null, 0);
	public final ChunkCollector.Listener listener;

	public ChunkCollector(ChunkCollector.Listener listener) {
		this.listener = listener;
	}

	public interface Listener {

		public void onChunk(ByteChunk chunk);
	}

	public static final class Buffer {

		private byte[] array = new byte[0];
		private int size;

		public int size() {
			return this.size;
		}

		public byte[] array() {
			return this.array;
		}

		/**
		 * The array grows only when size exceeds its length, keeping old bytes and zero-filling
		 * the rest. Shrinking just lowers size: setSize(10) then setSize(4) keeps a 10-byte array.
		 */
		public void setSize(int size) {
			if (size > this.array.length) {
				this.array = Arrays.copyOf(this.array, size);
			}
			this.size = size;
		}
	}
}
