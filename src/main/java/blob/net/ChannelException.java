/*
 * Wraps an I/O failure while opening or connecting a channel.
 */
package blob.net;

public final class ChannelException extends Exception {

	public ChannelException(Throwable cause) {
		super(cause);
	}
}
