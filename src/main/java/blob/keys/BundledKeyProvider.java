package blob.keys;

import blob.licensing.PublicKeyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

// The public key of the licence certificate bundled at RESOURCE; the program ships none of its own
public final class BundledKeyProvider implements PublicKeyProvider {

	static final String RESOURCE = "/blob/keys/license.crt";

	@Override
	public PublicKey getPublicKey() throws CertificateException {
		try (InputStream in = BundledKeyProvider.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new CertificateException("No bundled certificate at " + RESOURCE);
			}
			return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
		} catch (IOException e) {
			throw new CertificateException(e);
		}
	}
}
