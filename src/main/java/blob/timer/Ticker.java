/*
 * Calls the listener's timeout on a daemon timer thread, first after one period and then once
 * every period, until stop cancels it.
 */
package blob.timer;

import blob.chunking.TimeoutListener;

import java.util.Timer;
import java.util.TimerTask;

public final class Ticker {

	public TimeoutListener listener;
	private final int periodMs;
	private Timer timer;

	public Ticker(int periodMs) {
		this.periodMs = periodMs;
	}

	public synchronized void start() {
		// A daemon timer does not keep the JVM running, and the listener must be set before the
		// first period ends.
		this.timer = new Timer(true);
		this.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Ticker.this.listener.timeout();
			}
		}, this.periodMs, this.periodMs);
	}

	public synchronized void stop() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}
}
