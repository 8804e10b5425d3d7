package blob.packs;

// A pack of a feature that is no gear type
public final class NamedPack implements Pack {

	private final String key;
	public final String name;

	public NamedPack(String key, String name) {
		this.key = key;
		this.name = name;
	}

	@Override
	public boolean matches(String productKey) {
		return this.key.equals(productKey);
	}

	@Override
	public boolean inCategory(String category) {
		return this.key.equals(category);
	}

	@Override
	public boolean supportsType(int type) {
		return false;
	}
}
