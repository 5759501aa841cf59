package app.lifecycle2;

import android.app.Activity;

import java.util.Arrays;

import org.wordpress.passcodelock.AbstractAppLock;

/**
 * Base class for Activity tracking.
 */
public abstract class BaseActivityTracker extends AbstractAppLock {
	/**
	 * Defaults to two. setLimit accepts any value, and TrackerManager.resetLimit sets 20.
	 */
	protected int limit = 2;
	protected String[] excludedActivities = new String[] {};

	/**
	 * Start tracking the activities
	 */
	public abstract void startTracking();
	
	/**
	 * Stop tracking the activities
	 */
	public abstract void stopTracking();
	
	/**
	 * Force flush all tracked activities
	 */
	public abstract void flush();

	/**
	 * Clear the activity history
	 */
	public abstract void clearHistory();
	
	/**
	 * @return true if still tracking the activities
	 */
	public abstract boolean isTracking();
	
	public abstract boolean isTrackable(String name);
	
	public abstract boolean isIgnored(String name);

	public boolean isExcluded(Activity activity) {
		// A null array excludes nothing. Matching checks only the exact class name and its direct
		// superclass, not further ancestors.
		return excludedActivities != null &&
		       	   (Arrays.asList(excludedActivities).contains(activity.getClass().getName()) ||
		          	Arrays.asList(excludedActivities).contains(activity.getClass().getSuperclass().getName()));
	}
	
	/**
	 * Exclude passed activities from tracking
	 * @param excluded list of activities
	 */
	public void setExcludedActivities(String[] excluded) { excludedActivities = excluded; }
	
	/**
	 * Set the limit.
	 * @param limit Amount of ignored activities. Defaults to two
	 */
	public void setLimit(int limit) { this.limit = limit; }

	/**
	 * @return true while the app is locked now: a passcode is set and the unlock screen is due
	 */
	public abstract boolean isLocked();

	/**
	 * @return true when a passcode is set
	 */
	public boolean isPasscodeLocked() { return isPasswordLocked(); }

	public boolean isPasscodeEnabled() { return isPasswordLocked(); }

	/**
	 * The next return to the app does not ask for the passcode (e.g. back from the camera).
	 */
	public void ignoreLockOnce() { enableIgnoreOnce(); }

	public void setIgnoredActivities(String[] names) { setExcludedActivities(names); }

	/**
	 * Removes the passcode.
	 */
	public void clear() { clearPassword(); }

	public void reset() { clearPassword(); }
}
