/*
 * Accepts licence text only if it decodes, its SHA256withRSA signature verifies against the given
 * public key, and its device id equals the one DeviceInfo reports, checked in that order. Each
 * failing step throws its own exception; the untrusted and rejected exceptions carry the decoded
 * licence.
 */
package blob.verify;

import blob.codec.LicenseDecoder;
import blob.device.DeviceInfo;
import blob.device.DeviceInfoException;
import blob.model.License;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

public final class LicenseVerifier {

	private static final String SIGNATURE_FIELD = "signature=";

	private final PublicKey publicKey;
	private final DeviceInfo deviceInfo;

	public LicenseVerifier(PublicKey publicKey, DeviceInfo deviceInfo) {
		this.publicKey = publicKey;
		this.deviceInfo = deviceInfo;
	}

	public License verify(String text) throws MalformedLicenseException, UntrustedLicenseException, RejectedLicenseException, DeviceInfoException {
		License license;
		try {
			license = LicenseDecoder.decode(text);
		} catch (IOException e) {
			throw new MalformedLicenseException(e);
		}
		// The signature line is the last: it signs all the text before it
		int at = text.lastIndexOf(SIGNATURE_FIELD);
		boolean trusted;
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(this.publicKey);
			// Signs the text up to the last "signature=", e.g. for
			// "product=p\n...device=d\nsignature=...\n" the bytes through "device=d\n".
			signature.update(text.substring(0, at).getBytes(StandardCharsets.UTF_8));
			// trim drops the line end before Base64 decoding.
			trusted = signature.verify(Base64.getDecoder().decode(text.substring(at + SIGNATURE_FIELD.length()).trim()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			trusted = false;
		}
		if (!trusted) {
			throw new UntrustedLicenseException(license);
		}
		// Checked only after the signature is trusted; a failure reading the id propagates as
		// DeviceInfoException.
		if (!license.deviceId.equals(this.deviceInfo.getDeviceId())) {
			throw new RejectedLicenseException(license);
		}
		return license;
	}
}
