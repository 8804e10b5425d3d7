/*
 * What a pack offers: the product key that buys it, plus the categories and gear types it covers.
 */
package blob.packs;

public interface Pack {

	public boolean matches(String productKey);

	public boolean inCategory(String category);

	public boolean supportsType(int type);
}
