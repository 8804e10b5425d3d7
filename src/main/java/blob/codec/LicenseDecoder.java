/*
 * Parses licence text into a License, or an AppBoundLicense when it names an app, without checking
 * the signature. Every line must be name=value, and product, feature, device and signature must
 * all be present.
 */
package blob.codec;

import blob.model.AppBoundLicense;
import blob.model.License;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// Reads a licence file's name=value lines; the signature is not checked here
public final class LicenseDecoder {

	public static License decode(String text) throws IOException {
		Map<String, String> fields = new HashMap<>();
		// lines() splits on any line ending and yields no empty last line for text ending in a
		// newline, but a blank line inside has no '=' and is refused.
		for (String line : (Iterable<String>) text.lines()::iterator) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				throw new IOException("Malformed license line: " + line);
			}
			// Splits at the first '=', so values such as Base64 padding keep their '=' signs; a
			// repeated name keeps its last value.
			fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		String product = fields.get("product");
		String feature = fields.get("feature");
		String device = fields.get("device");
		if (product == null || feature == null || device == null || !fields.containsKey("signature")) {
			throw new IOException("License fields missing");
		}
		long expires;
		try {
			// A licence without an expires line gets expiry 0.
			expires = Long.parseLong(fields.getOrDefault("expires", "0"));
		} catch (NumberFormatException e) {
			throw new IOException("Malformed expiry: " + fields.get("expires"));
		}
		String app = fields.get("app");
		// Only an app line selects AppBoundLicense; otherwise appType stays null.
		return app == null ? new License(product, feature, null, expires, device) : new AppBoundLicense(product, feature, app, expires, device);
	}
}
