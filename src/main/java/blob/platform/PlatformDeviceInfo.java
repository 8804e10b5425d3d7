/*
 * Reads the device id from /etc/machine-id.
 */
package blob.platform;

import blob.device.DeviceInfo;
import blob.device.DeviceInfoException;
import blob.files.FileUtil;

import java.io.File;
import java.io.IOException;

// This machine's id, as the system keeps it
public final class PlatformDeviceInfo implements DeviceInfo {

	@Override
	public String getDeviceId() throws DeviceInfoException {
		try {
			// trim drops the trailing newline, and a missing or unreadable file surfaces as
			// DeviceInfoException.
			return FileUtil.read(new File("/etc/machine-id")).trim();
		} catch (IOException e) {
			throw new DeviceInfoException(e);
		}
	}
}
