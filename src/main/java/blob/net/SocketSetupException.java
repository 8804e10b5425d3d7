/*
 * Wraps a failure to set a socket option before connecting.
 */
package blob.net;

public final class SocketSetupException extends Exception {

	public SocketSetupException(Throwable cause) {
		super(cause);
	}
}
