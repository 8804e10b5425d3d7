package blob.licensing;

import blob.model.License;

import java.io.File;

/**
 * Immutable result of activate: the parsed license, whether it went into the active list rather
 * than the pending one, and the file it was written to.
 */
public final class ActivationResult {

	public final License license;
	public final boolean activated;
	public final File file;

	public ActivationResult(License license, boolean activated, File file) {
		this.license = license;
		this.activated = activated;
		this.file = file;
	}
}
