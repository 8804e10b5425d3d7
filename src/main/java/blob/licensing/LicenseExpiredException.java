/*
 * Checked error thrown by activate for an expired license; its message holds the expiry time in
 * the shared date format.
 */
package blob.licensing;

import blob.errors.AppException;
import blob.format.DateFormats;
import blob.model.License;

import java.util.Date;

public final class LicenseExpiredException extends AppException {

	public LicenseExpiredException(License license) {
		super("License expired: " + DateFormats.get().format(new Date(license.expiresAt)));
	}
}
