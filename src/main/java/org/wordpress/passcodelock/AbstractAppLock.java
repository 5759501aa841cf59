/*
 * Base for app lock implementations that act as activity lifecycle callbacks. It keeps a lock
 * timeout and a list of activity names exempt from locking, and leaves enabling, forcing, password
 * storage and checking to subclasses.
 */
package org.wordpress.passcodelock;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

public abstract class AbstractAppLock implements ActivityLifecycleCallbacksCompat {
    protected int lockTimeOut = DEFAULT_TIMEOUT;
    /**
     * Starts empty rather than null; the setter stores the given array as is.
     */
    protected String[] appLockDisabledActivities = new String[0];

    public static final int DEFAULT_TIMEOUT = 2;
    public static final int EXTENDED_TIMEOUT = 20;

    public void setOneTimeTimeout(int timeout){
        lockTimeOut = timeout;
    }

    public void setDisabledActivities(String[] disabledActs){
        appLockDisabledActivities = disabledActs;
    }

    /**
     * Checks the given password against the app lock
     * @return true if the password was correct
     */
    public abstract boolean verifyPassword(String password);

    public abstract void enable();

    public abstract void disable();

    public abstract void enableIgnoreOnce();

    public abstract void forcePasswordLock();

    public abstract boolean isPasswordLocked();

    public abstract boolean setPassword(String password);

    public abstract void clearPassword();

    public abstract String getPassword();
}
