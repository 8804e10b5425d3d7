package blob.packs;

// The pack of one gear type; its key names its category too
public final class TypePack implements Pack {

	private final String key;
	private final int type;

	public TypePack(String key, int type) {
		this.key = key;
		this.type = type;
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
		return this.type == type;
	}
}
