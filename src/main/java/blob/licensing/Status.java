/*
 * Mutable status value: a code, plus the error when built from an exception, which always sets
 * code 2.
 */
package blob.licensing;

public final class Status {

	public int code;
	public Exception error;

	public Status(int code) {
		this.code = code;
	}

	public Status(Exception error) {
		this.code = 2;
		this.error = error;
	}
}
