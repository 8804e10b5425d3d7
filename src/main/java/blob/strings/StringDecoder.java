package blob.strings;

// Stand-in: the real decoder of the program's hidden strings is not part of this project and is
// not written here. This one returns its text as it is, so the hidden strings stay encoded.
public final class StringDecoder {

	public static String decode(String text, int key) {
		return text;
	}
}
