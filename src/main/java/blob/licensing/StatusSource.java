/*
 * Anything that can report its current Status.
 */
package blob.licensing;

public interface StatusSource {

	public Status getStatus();
}
