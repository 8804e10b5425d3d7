/*
 * Tests the licence manager with real signatures. Licences are built as name=value text, signed
 * with an RSA private key from the test resources and bound to this machine's id, then either
 * activated directly or stored under the temporary data directory's licenses folder before reload.
 * The checks cover which licences become active or pending, what activation refuses or throws, the
 * posted status, pack entitlement, lookup, replacement and revocation by feature, and how the
 * product catalog sorts shipped gear into packs. Each test gets a fresh manager on a fresh
 * directory.
 */
package blob.licensing;

import blob.catalog.Gear;
import blob.events.NotificationCenter;
import blob.files.FileUtil;
import blob.keys.BundledKeyProvider;
import blob.model.License;
import blob.packs.Pack;
import blob.platform.PlatformDeviceInfo;
import blob.strings.StringDecoder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DefaultLicenseManagerTest {

	/**
	 * The same app type Main passes to its manager.
	 */
	private static final String APP = "conserver";

	@TempDir
	Path dir;
	/**
	 * Observers added by a test receive the statuses the manager posts.
	 */
	private final NotificationCenter center = new NotificationCenter();
	private DefaultLicenseManager manager;

	@BeforeEach
	void setUp() {
		this.manager = new DefaultLicenseManager(this.dir.toString(), new BundledKeyProvider(), new PlatformDeviceInfo(), APP, this.center);
	}

	private static String sign(String text) throws Exception {
		byte[] key;
		// PKCS#8 bytes of a private key that these tests expect to pair with the bundled
		// certificate's public key.
		try (InputStream in = DefaultLicenseManagerTest.class.getResourceAsStream("/blob/keys/license-test.key")) {
			key = in.readAllBytes();
		}
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		signature.update(text.getBytes(StandardCharsets.UTF_8));
		// Appends the signature line after the signed text, the layout LicenseVerifier expects:
		// everything before the last "signature=" is signed.
		return text + "signature=" + Base64.getEncoder().encodeToString(signature.sign()) + "\n";
	}

	private static String license(String product, String feature, String extra) throws Exception {
		// A non-empty extra must end with a newline, e.g. "expires=1000\n", so that each field
		// stays on its own line.
		return sign("product=" + product + "\nfeature=" + feature + "\napp=" + APP + "\n" + extra + "device=" + new PlatformDeviceInfo().getDeviceId() + "\n");
	}

	private static Gear gearOfType(String packKey) {
		// First gear item of the named pack; an unknown pack gives an empty list, so get(0)
		// throws.
		return ProductCatalog.getItemsFor(ProductCatalog.findPack(packKey)).get(0);
	}

	private void store(String name, String text) throws IOException {
		File licenses = new File(this.dir.toFile(), "licenses");
		// mkdir only returns false when the folder already exists, so repeated stores work.
		licenses.mkdir();
		FileUtil.write(new File(licenses, name), text);
	}

	@Test
	void activateWritesAndListsLicense() throws Exception {
		// An empty extra leaves the licence without expiry.
		ActivationResult result = this.manager.activate(license(StringTable.packType5(), "f1", ""));

		assertTrue(result.activated);
		// The stored file name is built from the product key as license_<product>.lic under
		// licenses.
		assertEquals(new File(this.dir.toFile(), "licenses/license_" + StringTable.packType5() + ".lic"), result.file);
		assertTrue(result.file.isFile());
		assertEquals(List.of(result.license), this.manager.getActiveLicenses());
	}

	@Test
	void activateRefusesWhatItMayNotTrust() throws Exception {
		// Correctly signed but bound to device "other".
		String otherDevice = sign("product=" + StringTable.packType0() + "\nfeature=f2\napp=" + APP + "\ndevice=other\n");
		assertFalse(this.manager.activate(otherDevice).activated);
		// Changing a field after signing breaks the signature.
		String tampered = license(StringTable.packType1(), "f3", "").replace("feature=f3", "feature=f4");
		assertFalse(this.manager.activate(tampered).activated);
		// Both refusals are kept as pending rather than dropped.
		assertEquals(2, this.manager.getPendingLicenses().size());
		assertTrue(this.manager.getActiveLicenses().isEmpty());

		// An expiry of 1000 is expected to count as expired, so activation throws instead of
		// returning a result.
		assertThrows(LicenseExpiredException.class, () -> this.manager.activate(license(StringTable.packType2(), "f5", "expires=1000\n")));
		// A licence naming another app type must be refused with IOException.
		assertThrows(IOException.class, () -> this.manager.activate(sign("product=" + StringTable.packType2() + "\nfeature=f6\napp=other\ndevice=" + new PlatformDeviceInfo().getDeviceId() + "\n")));
		// Text with no '=' cannot be decoded.
		assertThrows(IOException.class, () -> this.manager.activate("not a license"));
		this.manager.activate(license(StringTable.packType3(), "f7", ""));
		// A second licence for a product that is already active is refused.
		assertThrows(IOException.class, () -> this.manager.activate(license(StringTable.packType3(), "f8", "")));
	}

	@Test
	void reloadSortsFilesAndPostsStatus() throws Exception {
		List<Object> posted = new ArrayList<>();
		this.center.addObserver((what, data, sender) -> posted.add(data));
		// license_b has no app line and is bound to another device, so it is expected among the
		// pending licences.
		store("license_a.lic", license(StringTable.packType5(), "f1", ""));
		store("license_b.lic", sign("product=" + StringTable.packType0() + "\nfeature=f2\ndevice=other\n"));
		// The test expects reload to skip this file.
		store("notes.txt", "not a license");

		this.manager.reload();

		// The first status posted has code 1, and the next test expects code 2 on error.
		assertEquals(1, ((Status) posted.get(0)).code);
		assertEquals("f1", this.manager.getActiveLicenses().get(0).featureId);
		assertEquals("f2", this.manager.getPendingLicenses().get(0).featureId);
	}

	@Test
	void reloadWithoutBundledCertificateIsError() throws Exception {
		// Location of the main classes; a loader with no parent sees only them, so the bundled
		// certificate resource is not found.
		URL mainClasses = DefaultLicenseManager.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] {mainClasses}, null)) {
			Class<?> managerClass = loader.loadClass(DefaultLicenseManager.class.getName());
			// Reflection is needed because classes from this loader are distinct from the test's
			// own copies and cannot be cast to them.
			Object manager = managerClass.getConstructors()[0].newInstance(this.dir.toString(),
					loader.loadClass(BundledKeyProvider.class.getName()).getConstructor().newInstance(),
					loader.loadClass(PlatformDeviceInfo.class.getName()).getConstructor().newInstance(), APP,
					loader.loadClass(NotificationCenter.class.getName()).getConstructor().newInstance());
			managerClass.getMethod("reload").invoke(manager);
			Object status = managerClass.getMethod("getStatus").invoke(manager);
			// Code 2 marks the error status.
			assertEquals(2, status.getClass().getField("code").getInt(status));
		}
	}

	@Test
	void entitlementNeedsActiveUnexpiredMatchingPack() throws Exception {
		store("license_a.lic", license(StringTable.packType5(), "f1", ""));
		// An expired licence: its pack must not grant entitlement.
		store("license_b.lic", license(StringTable.packType0(), "f2", "expires=1000\n"));
		// rfPack's category is granted even though the catalog test shows its pack holds no gear.
		store("license_c.lic", license(StringTable.rfPack(), "f3", ""));
		this.manager.reload();

		assertTrue(this.manager.isEntitledTo(gearOfType(StringTable.packType5())));
		assertFalse(this.manager.isEntitledTo(gearOfType(StringTable.packType0())));
		assertTrue(this.manager.hasMixerCategory(StringTable.packType5()));
		assertTrue(this.manager.hasMixerCategory(StringTable.rfPack()));
		assertFalse(this.manager.hasMixerCategory(StringTable.packType1()));
		assertFalse(this.manager.hasAllPacks());

		// A bundle licence is expected to unlock every pack, including packType0, whose own
		// licence has expired.
		this.manager.activate(license(StringTable.bundleKeyPrefix() + StringDecoder.decode(".6g", -20), "f4", ""));
		assertTrue(this.manager.hasAllPacks());
		assertTrue(this.manager.isEntitledTo(gearOfType(StringTable.packType0())));
	}

	@Test
	void findReplaceAndRevokeByFeature() throws Exception {
		License old = this.manager.activate(license(StringTable.packType5(), "f1", "")).license;
		assertSame(old, this.manager.findLicense("f1"));
		assertNull(this.manager.findLicense("f9"));

		// A failed replacement leaves the old licence active.
		assertThrows(IOException.class, () -> this.manager.replaceLicense("f1", "not a license"));
		assertEquals(List.of(old), this.manager.getActiveLicenses());

		// An expiry of Long.MAX_VALUE never lapses.
		License replacement = this.manager.replaceLicense("f1", license(StringTable.packType5(), "f1", "expires=" + Long.MAX_VALUE + "\n")).license;
		assertEquals(List.of(replacement), this.manager.getActiveLicenses());

		// Revocation returns the removed licences and deletes their files, leaving the licenses
		// folder empty.
		assertEquals(List.of(replacement), this.manager.revokeLicenses("f1"));
		assertTrue(this.manager.getActiveLicenses().isEmpty());
		assertEquals(0, new File(this.dir.toFile(), "licenses").list().length);
	}

	@Test
	void catalogSortsShippedGearIntoPacks() {
		Pack typePack = ProductCatalog.findPack(StringTable.packType8());
		List<Gear> items = ProductCatalog.getItemsFor(typePack);
		assertEquals(1, items.size());
		assertEquals(8, items.get(0).getType());
		// The first everything-pack covers all 27 shipped gear items.
		assertEquals(27, ProductCatalog.getItemsFor(ProductCatalog.getEverythingPacks().get(0)).size());
		assertTrue(ProductCatalog.getItemsFor(ProductCatalog.findPack(StringTable.rfPack())).isEmpty());
		// A null pack yields an empty list rather than an exception.
		assertTrue(ProductCatalog.getItemsFor(null).isEmpty());
		assertNull(ProductCatalog.findPack("no such pack"));

		// Type 8 belongs to six packs, including a second one keyed for it, and four of them also
		// support type 0.
		List<Pack> packs = ProductCatalog.getPacksForType(8);
		assertEquals(6, packs.size());
		assertTrue(packs.stream().anyMatch(p -> p.matches(StringTable.secondPackType8())));
		assertEquals(4, packs.stream().filter(p -> p.supportsType(0)).count());
	}
}
