/*
 * Each accessor decodes its string again on every call through StringDecoder with its own fixed
 * integer, and nothing is cached. The packTypeN methods supply the key for TypePack type N in
 * ProductCatalog.getAllPacks. rfPack supplies the named pack, while bundleKey and bundleKeyPrefix
 * feed the four bundles in getEverythingPacks. Because getAllPacks rebuilds its list, each lookup
 * decodes all of these strings anew.
 */
package blob.licensing;

import blob.strings.StringDecoder;

// Encoded keys used to build the pack list
public final class StringTable {

	public static String packType5() { return StringDecoder.decode("mk", -20); }
	public static String packType26() { return StringDecoder.decode("zbnrm", -1); }
	public static String packType22() { return StringDecoder.decode("ewhb", -10); }
	public static String extraKey() { return StringDecoder.decode("xtityr-deletzy-an", -11); }
	public static String packType1() { return StringDecoder.decode("lp", -21); }
	public static String packType20() { return StringDecoder.decode("hjvmv6", -9); }
	public static String packType14() { return StringDecoder.decode("acofo5", -2); }
	public static String packType12() { return StringDecoder.decode("bldr", -9); }
	public static String packType3() { return StringDecoder.decode("pf", -23); }
	public static String packType18() { return StringDecoder.decode("acpdw", -11); }
	public static String packType21() { return StringDecoder.decode("fkuf", -2); }
	/**
	 * The second key for type 8, listed right after packType8.
	 */
	public static String secondPackType8() { return StringDecoder.decode("tdwj", -1); }
	public static String packType19() { return StringDecoder.decode("moypi", -22); }
	/**
	 * Shared key argument of all four everything-pack bundles.
	 */
	public static String bundleKey() { return StringDecoder.decode("jlsrcc", -17); }
	/**
	 * Start of each bundle's key. ProductCatalog appends a short decoded suffix per bundle.
	 */
	public static String bundleKeyPrefix() { return StringDecoder.decode("kq.qszyjj", -24); }
	public static String packType6() { return StringDecoder.decode("iuzs", -12); }
	/**
	 * Key of the named pack that ProductCatalog adds after the type packs.
	 */
	public static String rfPack() { return StringDecoder.decode("sg", -1); }
	public static String packType10() { return StringDecoder.decode("cxcpvku", -2); }
	public static String packType13() { return StringDecoder.decode("hdyvncy", -21); }
	public static String packType4() { return StringDecoder.decode("sxp", -12); }
	public static String packType9() { return StringDecoder.decode("fwe", -19); }
	public static String packType17() { return StringDecoder.decode("wdehera", -22); }
	public static String packType16() { return StringDecoder.decode("bidr", -1); }
	public static String packType11() { return StringDecoder.decode("rzwjs", -14); }
	public static String packType8() { return StringDecoder.decode("zm", -4); }
	public static String packType23() { return StringDecoder.decode("oxnq", -21); }

	public static String packType25() { return StringDecoder.decode("wykaj", -24); }
	public static String packType24() { return StringDecoder.decode("ryhl2", -17); }
	public static String packType2() { return StringDecoder.decode("gjra", -9); }
	public static String packType15() { return StringDecoder.decode("ceqxj", -4); }
	public static String packType0() { return StringDecoder.decode("ds98", -6); }
}
