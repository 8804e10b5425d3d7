/*
 * A trusted licence bound to another device; it carries the decoded licence.
 */
package blob.verify;

import blob.model.License;

public final class RejectedLicenseException extends Exception {

	public final License license;

	public RejectedLicenseException(License license) {
		this.license = license;
	}
}
