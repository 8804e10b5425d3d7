/*
 * Supplies the public key that licenses are verified against; a failure surfaces as
 * CertificateException.
 */
package blob.licensing;

import java.security.PublicKey;
import java.security.cert.CertificateException;

public interface PublicKeyProvider {

	public PublicKey getPublicKey() throws CertificateException;
}
