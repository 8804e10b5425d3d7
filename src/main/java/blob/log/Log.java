/*
 * Writes a warning to standard error as "tag: message".
 */
package blob.log;

public final class Log {

	public static void warn(String tag, String message) {
		System.err.println(tag + ": " + message);
	}
}
