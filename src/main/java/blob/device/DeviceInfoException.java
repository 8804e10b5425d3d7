/*
 * Wraps whatever failure stopped a device identifier from being read.
 */
package blob.device;

public final class DeviceInfoException extends Exception {

	public DeviceInfoException(Throwable cause) {
		super(cause);
	}
}
