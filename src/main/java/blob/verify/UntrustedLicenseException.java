/*
 * A licence whose signature did not verify; it carries the decoded fields.
 */
package blob.verify;

import blob.model.License;

public final class UntrustedLicenseException extends Exception {

	public final License license;

	public UntrustedLicenseException(License license) {
		this.license = license;
	}
}
