/*
 * Builds a new year-month-day formatter on every call, so callers never share one.
 */
package blob.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class DateFormats {

	public static DateFormat get() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}
}
