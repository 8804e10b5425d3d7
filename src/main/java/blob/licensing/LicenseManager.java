/*
 * Contract for loading and verifying licenses, looking them up by feature, checking access to
 * products, categories or all packs, and activating, replacing or revoking licenses, with the load
 * outcome exposed through StatusSource.
 */
package blob.licensing;

import blob.catalog.Gear;
import blob.device.DeviceInfo;
import blob.licenseio.LicenseReaderFactory;
import blob.licenseio.LicenseWriterFactory;
import blob.model.License;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.List;

public interface LicenseManager extends StatusSource {

	public void reload();

	/**
	 * Returns a license with the given feature id from either the pending or the active list, or
	 * null.
	 */
	public License findLicense(String featureId);

	public DeviceInfo getStorage();

	public String getAppType();

	public boolean isAppTypeAllowed(String appType);

	public LicenseReaderFactory getReaderFactory();

	public LicenseWriterFactory getWriterFactory();

	public boolean isEntitledTo(Gear product);

	public boolean hasMixerCategory(String category);

	public boolean hasAllPacks();

	public List<License> getActiveLicenses();

	/**
	 * Licenses that were read but not accepted as active.
	 */
	public List<License> getPendingLicenses();

	public List<License> revokeLicenses(String featureId);

	/**
	 * Expired licenses raise LicenseExpiredException. A license stored as pending is reported
	 * through ActivationResult.activated.
	 */
	public ActivationResult activate(String licenseFileContent) throws LicenseExpiredException, IOException, CertificateException;

	public ActivationResult replaceLicense(String featureId, String licenseFileContent) throws LicenseExpiredException, IOException, CertificateException;
}
