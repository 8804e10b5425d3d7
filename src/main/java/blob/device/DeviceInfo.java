/*
 * Supplies a device identifier, or throws DeviceInfoException when it cannot be read.
 */
package blob.device;

public interface DeviceInfo {

	public String getDeviceId() throws DeviceInfoException;
}
