/*
 * Fans each posted notification out to every registered observer, in registration order.
 */
package blob.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NotificationCenter implements Notifier {

	/**
	 * Copy-on-write lets observers be added during a post, which keeps iterating the list as it
	 * was when the post began.
	 */
	private final List<Notifier> observers = new CopyOnWriteArrayList<>();

	public void addObserver(Notifier observer) {
		this.observers.add(observer);
	}

	@Override
	public void post(int what, Object data, Object sender) {
		for (Notifier observer : this.observers) {
			observer.post(what, data, sender);
		}
	}
}
