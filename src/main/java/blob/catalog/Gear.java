/*
 * A gear item, identified only by its integer type.
 */
package blob.catalog;

public interface Gear {

	public int getType();
}
