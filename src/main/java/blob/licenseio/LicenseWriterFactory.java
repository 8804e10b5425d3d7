/*
 * Keeps the device information it is given and offers nothing else.
 */
package blob.licenseio;

import blob.device.DeviceInfo;

public final class LicenseWriterFactory {

	private final DeviceInfo deviceInfo;

	public LicenseWriterFactory(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
