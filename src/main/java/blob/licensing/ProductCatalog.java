/*
 * Static catalog of license packs, rebuilt as a fresh list on every call, that maps license keys
 * to product types. getAllPacks lists one TypePack per type key (type 8 has two keys and type 7
 * none), one named pack and then the four bundle packs from getEverythingPacks. The other methods
 * filter this list by type or name, or match catalog models against a single pack.
 */
package blob.licensing;

import blob.annotations.Keep;
import blob.catalog.Gear;
import blob.catalog.GearGroup;
import blob.catalog.GearModel;
import blob.packs.BundlePack;
import blob.packs.NamedPack;
import blob.packs.Pack;
import blob.packs.TypePack;
import blob.strings.StringDecoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public final class ProductCatalog {
	/**
	 * A null pack gives an empty list. Otherwise every model in every group of GearModel.catalog()
	 * is included whose type the pack supports.
	 */
	public static List<Gear> getItemsFor(Pack product) {
		List<Gear> result = new ArrayList<>();
		if (product == null) {
			return result;
		}
		for (GearGroup group : GearModel.catalog().groups) {
			for (GearModel item : group.items) {
				if (product.supportsType(item.getType())) {
					result.add(item);
				}
			}
		}

		return result;
	}

	/**
	 * Includes any pack whose supportsType accepts the type, bundles included.
	 */
	public static List<Pack> getPacksForType(int i) {
		List<Pack> packList = new ArrayList();
		Iterator it = getAllPacks().iterator();

		while (it.hasNext()) {
			Pack pack = (Pack) it.next();
			if (pack.supportsType(i)) {
				packList.add(pack);
			}
		}

		return packList;
	}

	/**
	 * Returns the first match in getAllPacks order, so type packs win over the named and bundle
	 * packs. Returns null when nothing matches.
	 */
	public static Pack findPack(String packName) {
		Iterator it = getAllPacks().iterator();

		while (it.hasNext()) {
			Pack pack = (Pack) it.next();
			if (pack.matches(packName)) {
				return pack;
			}
		}

		return null;
	}

	/**
	 * Four bundles that share a name and bundleKey and differ only in the short suffix after
	 * bundleKeyPrefix. A license matching any one of them satisfies hasAllPacks.
	 */
	public static List<Pack> getEverythingPacks() {
		List<Pack> list = new ArrayList();
		list.add(new BundlePack("Everything Pack", StringTable.bundleKey(), StringTable.bundleKeyPrefix() + StringDecoder.decode(".7o", -16), "All mixers"));
		list.add(new BundlePack("Everything Pack", StringTable.bundleKey(), StringTable.bundleKeyPrefix() + StringDecoder.decode(".6g", -20), "All mixers"));
		list.add(new BundlePack("Everything Pack", StringTable.bundleKey(), StringTable.bundleKeyPrefix() + StringDecoder.decode(".8b", -15), "All mixers"));
		list.add(new BundlePack("Everything Pack", StringTable.bundleKey(), StringTable.bundleKeyPrefix() + StringDecoder.decode(".3i", -22), "All mixers"));
		return list;
	}

	/**
	 * The order matters to findPack, which returns the first match.
	 */
	static List<Pack> getAllPacks() {
		List<Pack> list = new ArrayList();
		list.add(new TypePack(StringTable.packType0(), 0));
		list.add(new TypePack(StringTable.packType2(), 2));
		list.add(new TypePack(StringTable.packType4(), 4));
		list.add(new TypePack(StringTable.packType1(), 1));
		list.add(new TypePack(StringTable.packType24(), 24));
		list.add(new TypePack(StringTable.packType5(), 5));
		list.add(new TypePack(StringTable.packType3(), 3));
		list.add(new TypePack(StringTable.packType8(), 8));
		// A second key for type 8, so either key can unlock that type.
		list.add(new TypePack(StringTable.secondPackType8(), 8));
		list.add(new TypePack(StringTable.packType12(), 12));
		list.add(new TypePack(StringTable.packType6(), 6));
		list.add(new TypePack(StringTable.packType9(), 9));
		list.add(new TypePack(StringTable.packType11(), 11));
		list.add(new TypePack(StringTable.packType10(), 10));
		list.add(new TypePack(StringTable.packType13(), 13));
		list.add(new TypePack(StringTable.packType14(), 14));
		list.add(new TypePack(StringTable.packType20(), 20));
		list.add(new TypePack(StringTable.packType15(), 15));
		list.add(new TypePack(StringTable.packType25(), 25));
		list.add(new TypePack(StringTable.packType26(), 26));
		list.add(new TypePack(StringTable.packType16(), 16));
		list.add(new TypePack(StringTable.packType17(), 17));
		list.add(new TypePack(StringTable.packType18(), 18));
		list.add(new TypePack(StringTable.packType19(), 19));
		list.add(new TypePack(StringTable.packType21(), 21));
		list.add(new TypePack(StringTable.packType22(), 22));
		list.add(new TypePack(StringTable.packType23(), 23));
		list.add(new NamedPack(StringTable.rfPack(), "RF Integration"));
		// The bundles come last, so every type they support also lists them in getPacksForType.
		list.addAll(getEverythingPacks());
		return list;
	}
}
