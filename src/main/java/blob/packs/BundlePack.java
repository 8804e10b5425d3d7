/*
 * A pack that matches one product key and claims every category and every gear type.
 */
package blob.packs;

// A bundle of all mixers: every type, every category
public final class BundlePack implements Pack {

	public final String name;
	public final String bundleKey;
	private final String productKey;
	public final String description;

	public BundlePack(String name, String bundleKey, String productKey, String description) {
		this.name = name;
		this.bundleKey = bundleKey;
		this.productKey = productKey;
		this.description = description;
	}

	@Override
	public boolean matches(String productKey) {
		// Compares against productKey, not bundleKey.
		return this.productKey.equals(productKey);
	}

	@Override
	public boolean inCategory(String category) {
		// Unconditional, so any category query is true.
		return true;
	}

	@Override
	public boolean supportsType(int type) {
		return true;
	}
}
