/*
 * Receives a notification as a code, a data object and its sender.
 */
package blob.events;

public interface Notifier {

	public void post(int what, Object data, Object sender);
}
