/*
 * Holds one process-wide tracker: getInstance lazily creates the manager, init builds and stops
 * the tracker, and getTracker returns null until init runs.
 */
package app.lifecycle2;

import android.app.Application;

public class TrackerManager {
	private BaseActivityTracker tracker;
	private static TrackerManager instance;
	
	public static TrackerManager getInstance() {
		if(instance == null) {
			instance = new TrackerManager();
		}
		
		return instance;
	}
	
	public void init(Application app) {
		tracker = new DefaultActivityTracker(app);
		tracker.stopTracking();
	}

	public BaseActivityTracker getTracker() {
		return tracker;
	}
	
	/**
	 * Before init there is no tracker, so this does nothing.
	 */
	public void resetLimit() {
		if(tracker == null) {
			return;
		}
		tracker.setLimit(20);
	}
}
