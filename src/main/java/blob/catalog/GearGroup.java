/*
 * A named group of gear models, kept as an array.
 */
package blob.catalog;

public final class GearGroup {

	public final String name;
	public final GearModel[] items;

	public GearGroup(String name, GearModel[] items) {
		this.name = name;
		this.items = items;
	}
}
