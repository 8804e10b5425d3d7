/*
 * Holds the latest Status, which starts at code 0, and posts each new one to the notifier with
 * event id 3 and this task as its source.
 */
package blob.licensing;

import blob.events.NotificationCenter;
import blob.events.Notifier;

public abstract class StatusTask implements StatusSource {

	private Status status = new Status(0);
	private final Notifier notifier;

	protected StatusTask(NotificationCenter notifier) {
		this.notifier = notifier;
	}

	@Override
	public final Status getStatus() {
		return this.status;
	}

	/**
	 * Every call posts, even when the new status equals the old one.
	 */
	protected final void setStatus(Status status) {
		this.status = status;
		this.notifier.post(3, status, this);
	}
}
