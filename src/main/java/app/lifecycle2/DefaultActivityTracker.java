/*
 * Keeps a passcode in private shared preferences and decides from activity callbacks when to put
 * the unlock screen in front. Tracking means being registered for the application's activity
 * callbacks: setting or verifying a passcode starts it, and clearing the passcode stops it.
 * lastActiveTime is refreshed on each pause of a non-excluded activity while unlocked, and on
 * resume isLocked compares the time since then with limit seconds. forcePasswordLock and a new
 * process leave it at -1, which locks at once.
 */
package app.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.Arrays;

import app.lifecycle.ActivityCallbackRegistrar;

import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

/**
 * The app lock that TrackerManager creates: it keeps the passcode and, while tracking, shows the
 * unlock screen when an activity comes back after more than {@code limit} seconds away.
 */
public class DefaultActivityTracker extends BaseActivityTracker {
	private static final String PREFS_NAME = "passcode_lock";
	private static final String KEY_PASSWORD = "password";

	private final Application app;
	private boolean tracking = false;
	/**
	 * Set by enableIgnoreOnce; the next checked resume clears it and counts as activity instead of
	 * being locked.
	 */
	private boolean ignoreOnce = false;
	/**
	 * Time of the last unlock or of the last pause of a tracked activity; -1 until the passcode is
	 * entered in this process.
	 */
	private long lastActiveTime = -1;

	public DefaultActivityTracker(Application app) {
		this.app = app;
	}

	private SharedPreferences getPrefs() {
		return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void startTracking() {
		// The flag keeps the callback from being registered twice, or unregistered when it never
		// was.
		if (!tracking) {
			ActivityCallbackRegistrar.registerCallback(app, this);
			tracking = true;
		}
	}

	@Override
	public void stopTracking() {
		if (tracking) {
			ActivityCallbackRegistrar.unregisterCallback(app, this);
			tracking = false;
		}
	}

	@Override
	public boolean isTracking() {
		return tracking;
	}

	@Override
	public void enable() {
		startTracking();
	}

	@Override
	public void disable() {
		stopTracking();
	}

	@Override
	public void flush() {
		forcePasswordLock();
	}

	@Override
	public void clearHistory() {
		clearPassword();
	}

	@Override
	public boolean isTrackable(String name) {
		return !isIgnored(name);
	}

	@Override
	public boolean isIgnored(String name) {
		// Names match exactly; a null excludedActivities means nothing is ignored.
		return excludedActivities != null && Arrays.asList(excludedActivities).contains(name);
	}

	@Override
	public String getPassword() {
		return getPrefs().getString(KEY_PASSWORD, null);
	}

	@Override
	public boolean isPasswordLocked() {
		return getPassword() != null;
	}

	@Override
	public boolean setPassword(String password) {
		// A null or empty passcode removes the lock and stops tracking instead of being stored,
		// and the call reports false.
		if (password == null || password.length() == 0) {
			clearPassword();
			return false;
		}
		getPrefs().edit().putString(KEY_PASSWORD, password).commit();
		// The moment the passcode is set counts as an unlock, so the next resume does not ask for
		// it at once.
		lastActiveTime = SystemClock.elapsedRealtime();
		startTracking();
		return true;
	}

	@Override
	public void clearPassword() {
		getPrefs().edit().remove(KEY_PASSWORD).commit();
		stopTracking();
	}

	@Override
	public boolean verifyPassword(String password) {
		String stored = getPassword();
		// A null argument never matches, because equals on the stored string returns false for
		// null.
		if (stored == null || !stored.equals(password)) {
			return false;
		}
		lastActiveTime = SystemClock.elapsedRealtime();
		startTracking();
		return true;
	}

	@Override
	public void forcePasswordLock() {
		lastActiveTime = -1;
	}

	@Override
	public void enableIgnoreOnce() {
		ignoreOnce = true;
	}

	@Override
	public boolean isLocked() {
		if (!isPasswordLocked()) {
			return false;
		}
		// Example: with limit 30 and the last pause at 100000 ms of elapsed realtime, a resume at
		// 131000 gives 31000 > 30000 and locks, but a resume at 130000 does not. elapsedRealtime
		// counts from boot and is not moved by wall-clock changes.
		return lastActiveTime < 0 || SystemClock.elapsedRealtime() - lastActiveTime > limit * 1000L;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The unlock screen itself is never locked over.
		if (isExcluded(activity) || activity instanceof ZWPasscodeUnlockActivity) {
			return;
		}
		// The flag is used only after the exclusion check, so an excluded activity or the unlock
		// screen does not use it up.
		if (ignoreOnce) {
			ignoreOnce = false;
			lastActiveTime = SystemClock.elapsedRealtime();
			return;
		}
		if (isLocked()) {
			// After verifyPassword succeeds and refreshes lastActiveTime, the activity underneath
			// is no longer locked when it resumes.
			activity.startActivity(new Intent(activity, ZWPasscodeUnlockActivity.class));
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The time is left alone while locked, so the pause that happens when the unlock screen
		// covers an activity cannot reset the timer and unlock it.
		if (!isExcluded(activity) && !isLocked()) {
			lastActiveTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Only resume and pause affect the lock; the other callbacks do nothing.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
