/*
 * Holds the array of gear groups that make up a gear catalog.
 */
package blob.catalog;

public final class GearCatalog {

	public final GearGroup[] groups;

	public GearCatalog(GearGroup[] groups) {
		this.groups = groups;
	}
}
