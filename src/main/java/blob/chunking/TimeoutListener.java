/*
 * Callback that Ticker invokes each time its period elapses.
 */
package blob.chunking;

public interface TimeoutListener {

	public void timeout();
}
