/*
 * Wraps the parse error for licence text that could not be decoded.
 */
package blob.verify;

public final class MalformedLicenseException extends Exception {

	public MalformedLicenseException(Throwable cause) {
		super(cause);
	}
}
