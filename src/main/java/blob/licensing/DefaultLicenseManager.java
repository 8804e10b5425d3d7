/*
 * Keeps in-memory lists of active and pending licenses, read from .lic files in a "licenses"
 * subdirectory, and answers entitlement questions against the packs in ProductCatalog. reload
 * rebuilds both lists by verifying every file with the provider's public key and the device info,
 * then publishes a Status through StatusTask. activate verifies new content, places the license in
 * one list and writes the file. replaceLicense and revokeLicenses change the same lists. The lists
 * are unsynchronized ArrayLists, and the getters hand them out directly.
 */
package blob.licensing;

import blob.catalog.Gear;
import blob.codec.LicenseDecoder;
import blob.device.DeviceInfo;
import blob.device.DeviceInfoException;
import blob.events.NotificationCenter;
import blob.files.ExtensionFilter;
import blob.files.FileUtil;
import blob.keys.BundledKeyProvider;
import blob.licenseio.LicenseReaderFactory;
import blob.licenseio.LicenseWriterFactory;
import blob.model.AppBoundLicense;
import blob.model.License;
import blob.packs.Pack;
import blob.platform.PlatformDeviceInfo;
import blob.strings.StringDecoder;
import blob.verify.LicenseVerifier;
import blob.verify.MalformedLicenseException;
import blob.verify.RejectedLicenseException;
import blob.verify.UntrustedLicenseException;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DefaultLicenseManager extends StatusTask implements LicenseManager {

	/**
	 * Licenses that passed verification. The field is public and is returned as is, so callers
	 * see, and can change, the live list.
	 */
	public final List<License> activeLicenses = new ArrayList();
	/**
	 * Licenses that decoded but were rejected or untrusted; getPendingLicenses returns this list.
	 */
	private final List<License> invalidLicenses = new ArrayList();
	private final File licensesDir;
	private final PublicKeyProvider keyProvider;
	public final DeviceInfo storage;
	private final String appType;

	public DefaultLicenseManager(String licensesDir, BundledKeyProvider keyProvider, PlatformDeviceInfo storage, String appType, NotificationCenter notifier) {
		super(notifier);
		this.licensesDir = new File(licensesDir, "licenses");
		this.keyProvider = keyProvider;
		this.storage = storage;
		this.appType = appType;
	}

	@Override
	public final DeviceInfo getStorage() {
		return this.storage;
	}

	@Override
	public final String getAppType() {
		return this.appType;
	}

	@Override
	public final LicenseReaderFactory getReaderFactory() {
		return new LicenseReaderFactory(this.storage);
	}

	@Override
	public final LicenseWriterFactory getWriterFactory() {
		return new LicenseWriterFactory(this.storage);
	}

	@Override
	public final List<License> getActiveLicenses() {
		return this.activeLicenses;
	}

	@Override
	public final List<License> getPendingLicenses() {
		return this.invalidLicenses;
	}

	@Override
	public final boolean isEntitledTo(Gear product) {
		// True when an active, unexpired license matches any pack that supports the product's
		// type.
		return this.isCoveredBy(ProductCatalog.getPacksForType(product.getType()));
	}

	@Override
	public final boolean hasMixerCategory(String category) {
		List<Pack> list = new ArrayList();
		Iterator it = ProductCatalog.getAllPacks().iterator();

		while (it.hasNext()) {
			Pack pack = (Pack) it.next();
			if (pack.inCategory(category)) {
				list.add(pack);
			}
		}

		return this.isCoveredBy(list);
	}

	@Override
	public final boolean hasAllPacks() {
		return this.isCoveredBy(ProductCatalog.getEverythingPacks());
	}

	/**
	 * An empty pack list counts as covered, so a type or category that no pack supports is
	 * allowed. Expiry is checked at query time, so a license loaded earlier can lapse later.
	 */
	private boolean isCoveredBy(List<Pack> list) {
		if (list.isEmpty()) {
			return true;
		}
		for (License license : this.activeLicenses) {
			for (Pack p : list) {
				if (p.matches(license.productKey) && isNotExpired(license)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void reload() {
		try {
			PublicKeyProvider keyProvider = this.keyProvider;
			PublicKey publicKey = keyProvider.getPublicKey();
			LicenseVerifier verifier = new LicenseVerifier(publicKey, this.storage);
			File[] flist = this.listLicenseFiles();
			// When the directory can neither be found nor created, or cannot be listed, the
			// failure turns into a status 2 and both lists keep their old contents.
			if (flist == null) {
				throw new CertificateException("Could not access licenses directory");
			} else {
				// The lists are cleared only after the key and the verifier have been obtained, so
				// an early failure leaves the previous lists in place.
				this.activeLicenses.clear();
				this.invalidLicenses.clear();

				for (File file : flist) {
					try {
						License license = verifier.verify(FileUtil.read(file));
						// App-bound licenses for another app type are dropped from both lists. No
						// expiry check is made here.
						if (!(license instanceof AppBoundLicense) || this.isAppTypeAllowed(license.appType)) {
							this.activeLicenses.add(license);
						}
					} catch (MalformedLicenseException e) {
						// Malformed or unreadable files are skipped, with only a stack trace.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (RejectedLicenseException e) {
						this.invalidLicenses.add(e.license);
					} catch (UntrustedLicenseException e) {
						this.invalidLicenses.add(e.license);
					}
				}

				// Status 1 marks a completed pass. Caught errors give status 2 through
				// Status(Exception).
				this.setStatus(new Status(1));
			}
		} catch (CertificateException e2) {
			this.setStatus(new Status(e2));
		} catch (DeviceInfoException e4) {
			this.setStatus(new Status(e4));
		}
	}

	@Override
	public final License findLicense(String featureId) {
		// The pending list is searched first, so a pending license beats an active one with the
		// same feature id. Returns null when neither list has a match.
		Iterator<License> it = this.invalidLicenses.iterator();

		License license;
		while (it.hasNext()) {
			license = it.next();
			if (license.featureId.equals(featureId)) {
				return license;
			}
		}

		it = this.activeLicenses.iterator();

		do {
			if (!it.hasNext()) {
				return null;
			}

			license = it.next();
		} while (!license.featureId.equals(featureId));

		return license;
	}

	@Override
	public final List<License> revokeLicenses(String featureId) {
		List<License> result = new ArrayList<>();
		File[] filesList = this.listLicenseFiles();
		if (filesList == null) {
			return result;
		} else {
			for (File file : filesList) {
				try {
					License stored = LicenseDecoder.decode(FileUtil.read(file));
					if (stored.featureId.equals(featureId)) {
						file.delete();
					}
				} catch (IOException ignored) {
				}
			}

			Iterator<License> it = this.activeLicenses.iterator();

			while (it.hasNext()) {
				License license = it.next();
				if (license.featureId.equals(featureId)) {
					result.add(license);
					it.remove();
				}
			}

			return result;
		}
	}

	private File[] listLicenseFiles() {
		if (!this.licensesDir.exists()) {
			if (!this.licensesDir.mkdir()) {
				return null;
			}
		}

		return this.licensesDir.listFiles(new ExtensionFilter(".lic"));
	}

	@Override
	public final ActivationResult activate(String licenseFileContent) throws LicenseExpiredException, IOException, CertificateException {
		if (!this.licensesDir.exists()) {
			if (!this.licensesDir.mkdir()) {
				throw new IOException("Could not create license dir: " + this.licensesDir.getAbsolutePath());
			}
		}

		PublicKeyProvider provider = this.keyProvider;
		PublicKey publicKey = provider.getPublicKey();
		boolean activated = true;

		License license;
		License pending;
		try {
			LicenseVerifier verifier = new LicenseVerifier(publicKey, this.storage);
			license = verifier.verify(licenseFileContent);
		} catch (MalformedLicenseException ex) {
			throw new IOException("License file invalid");
		} catch (DeviceInfoException ex) {
			throw new IOException("Could not get hardware id");
		} catch (RejectedLicenseException ex) {
			activated = false;
			license = ex.license;
		} catch (UntrustedLicenseException ex) {
			activated = false;
			license = ex.license;
		}

		// The app-type check applies to every license here, whereas reload applies it only to
		// app-bound ones.
		if (!this.isAppTypeAllowed(license.appType)) {
			throw new IOException("License file not for this app type");
		} else if (!isNotExpired(license)) {
			throw new LicenseExpiredException(license);
		} else {
			boolean exists = false;
			Iterator it = this.activeLicenses.iterator();

			while (it.hasNext()) {
				License active = (License) it.next();
				if (active.productKey.equals(license.productKey)) {
					exists = true;
					break;
				}
			}

			// Duplicates are matched by product key and block only an activated license. A pending
			// license with a product key that is already active is still stored and written.
			if (activated && exists) {
				throw new IOException("Feature already activated");
			} else {
				// The file path is built before any list changes, so a product key that escapes
				// the directory throws with the lists untouched.
				File file = this.licenseFile(license.productKey);
				if (activated) {
					it = this.invalidLicenses.iterator();

					while (it.hasNext()) {
						pending = (License) it.next();
						// Activating removes the first pending entry with the same feature id.
						if (pending.featureId.equals(license.featureId)) {
							this.invalidLicenses.remove(pending);
							break;
						}
					}

					this.activeLicenses.add(license);
				} else {
					this.invalidLicenses.add(license);
				}

				FileUtil.write(file, licenseFileContent);
				return new ActivationResult(license, activated, file);
			}
		}
	}

	@Override
	public final ActivationResult replaceLicense(String featureId, String licenseFileContent) throws LicenseExpiredException, IOException, CertificateException {
		Iterator<License> it = this.activeLicenses.iterator();
		List<License> removed = new ArrayList<>();

		License license;
		while (it.hasNext()) {
			license = it.next();
			if (license.featureId.equals(featureId)) {
				it.remove();
				removed.add(license);
			}
		}

		try {
			return this.activate(licenseFileContent);
		} catch (IOException ex) {
			this.activeLicenses.addAll(removed);
			throw ex;
		} catch (CertificateException ex) {
			this.activeLicenses.addAll(removed);
			throw ex;
		} catch (LicenseExpiredException ex) {
			this.activeLicenses.addAll(removed);
			throw ex;
		}
	}

	@Override
	public final boolean isAppTypeAllowed(String licenseAppType) {
		// True when the license's app type equals this manager's own or one fixed decoded value. A
		// null argument gives false.
		return !this.appType.equals(licenseAppType) && !StringDecoder.decode("kgvgle-qryrgml", -24).equals(licenseAppType) ? false : true;
	}

	private File licenseFile(String productKey) throws IOException {
		File file = new File(this.licensesDir, "license_" + productKey + ".lic");
		File parent = file.getCanonicalFile().getParentFile();
		// Canonical parent check: any product key containing a path separator moves the parent
		// away from licensesDir and is refused. Example: key "a/b" gives parent
		// licenses/license_a, which is rejected.
		if (parent == null || !parent.equals(this.licensesDir.getCanonicalFile())) {
			throw new IOException("License file invalid");
		}
		return file;
	}

	private static boolean isNotExpired(License license) {
		// An expiresAt of 0 means the license never expires. Otherwise it counts as expired once
		// expiresAt is strictly earlier than the current time in milliseconds.
		return license.expiresAt != 0L && license.expiresAt < System.currentTimeMillis() ? false : true;
	}
}
