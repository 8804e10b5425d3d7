/*
 * A file filter that accepts files whose name ends with the given suffix.
 */
package blob.files;

import java.io.File;
import java.io.FileFilter;

public final class ExtensionFilter implements FileFilter {

	private final String extension;

	public ExtensionFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File file) {
		// Plain case-sensitive suffix match: with ".lic", "a.lic" passes and "a.LIC" does not.
		return file.getName().endsWith(this.extension);
	}
}
