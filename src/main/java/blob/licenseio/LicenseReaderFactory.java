/*
 * Keeps the device information it is given and offers nothing else.
 */
package blob.licenseio;

import blob.device.DeviceInfo;

public final class LicenseReaderFactory {

	private final DeviceInfo deviceInfo;

	public LicenseReaderFactory(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
