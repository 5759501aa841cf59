/*
 * Turns the raw MotionEvent stream of one view into gesture callbacks: one-finger pan, two-finger
 * zoom with optional rotation, long press, drag, delayed single tap and double tap. onTouchEvent
 * drives a small state machine held in mMode. Long-press and tap timers are Runnables posted to a
 * Handler, and they read the same state when they fire. Pan, zoom and rotation build up in
 * mTranslation, mScale and mRotation, which the listener reads through the getters from inside its
 * callbacks. The activity's screen orientation is locked from the first touch until the gesture
 * ends with ACTION_UP or ACTION_CANCEL.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;

import com.ElreVan.Api.Jni.ZWDwgJni;

public final class ZWTouchManager {
	/**
	 * Delay in milliseconds for the long-press timer and also for postponing a single tap, so a
	 * tap is reported 200 ms after the finger lifts.
	 */
	private static final int LONGPRESS_TIME = 200;
	/**
	 * Largest gap in milliseconds between two ACTION_DOWN events for them to count as a double
	 * click.
	 */
	private static final int DOUBLE_CLICK_TIME = 300;
	/**
	 * Movement threshold in pixels, computed once when the class loads. ZWUtility.setContext must
	 * already have run, or the density is still zero and the threshold becomes 0; with density 2.0
	 * it is 20.
	 */
	private static final float sMinDelta = ZWUtility.dip2px(10);

	private static final int NONE = 0;
	private static final int PAN = 1;
	private static final int ZOOM = 2;
	private static final int LONGPRESS = 3;
	private static final int DRAG = 4;
	private static final int DOUBLE_CLICK = 5;

	public interface ZWTouchListener {
		public boolean shouldBeginDrag(PointF point);

		public boolean shouldChangeToPanZoom();

		public void onPan(int delayRender);

		public void onRotation();

		public void onZoom(boolean animate);

		public void onEndPanZoom();

		public void onLongPress(boolean beginDrag);

		public void onEndLongPress();

		public void onTap();
	}

	private PointF mLastPt1 = new PointF();
	private PointF mLastPt2 = new PointF();
	private PointF mOldLocation = new PointF();
	private PointF mLocation = new PointF();
	private PointF mTranslation = new PointF();
	private double mScale = 1.0;
	private double mRotation = 0.0;

	private double oldDist = 0.0;
	private double oldRotation = 0.0;

	/**
	 * Current gesture state, one of the constants above; NONE makes move events do nothing until
	 * the next ACTION_DOWN.
	 */
	private int mMode = NONE;
	/**
	 * Set once a gesture commits: it moves past sMinDelta, starts a drag, fires a long press or
	 * begins zooming. On ACTION_UP it decides between sending an end callback and scheduling a
	 * tap.
	 */
	private boolean mStartDrag = false;

	private int mTouchCount = 0;

	private boolean mLongPressEnabled = true;
	private boolean mRotationEnabled = false;

	/**
	 * Double-click bookkeeping: mClickCount counts downs inside the current window, and
	 * mFirstClick and mLastClick hold System.currentTimeMillis times.
	 */
	private int mClickCount = 0;
	private long mFirstClick = 0;
	private long mLastClick = 0;

	private Runnable mLongPressRunnable = null;
	private Runnable mTapRunnable = null;
	private Handler mHandler = null;

	private ZWTouchListener mListener = null;

	private Activity mActivity;

	/**
	 * Instantiates a new zW touch manager.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 */
	public ZWTouchManager(Context context, ZWTouchListener listener) {
		mListener = listener;
		// The context must be an Activity because orientation locking calls into it; any other
		// Context fails this cast.
		mActivity = (Activity) context;

		// Created without a Looper, so it binds to the constructing thread's looper and both
		// timers run on that thread; the manager must be built on a looper thread such as the UI
		// thread.
		mHandler = new Handler();
	}

	/**
	 * On touch event.
	 * 
	 * @param event
	 *            the event
	 * @return always true
	 */

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			//锁定屏幕方向
			lockOrientation();
			
			mLastPt1.set(event.getX(), event.getY());
			mLocation.set(mLastPt1.x, mLastPt1.y);
			mTranslation.set(0, 0);
			mTouchCount = 1;
			// Example: a first down at 0 ms sets mFirstClick to 0. A second down at 250 ms passes
			// 250 < 300 and becomes DOUBLE_CLICK. A second down at 400 ms instead resets the count
			// and starts a new first click.
			if (mClickCount != 0 && System.currentTimeMillis() - mFirstClick > DOUBLE_CLICK_TIME) {
				mClickCount = 0;
			}
			++mClickCount;
			if (mClickCount == 1) {
				mFirstClick = System.currentTimeMillis();
			} else if (mClickCount == 2) {
				mLastClick = System.currentTimeMillis();
				if (mLastClick - mFirstClick < DOUBLE_CLICK_TIME) {
					mMode = DOUBLE_CLICK;
					mClickCount = 0;
					mFirstClick = 0;
					mLastClick = 0;
					// Leaving here skips both drag detection and the long-press timer, so the
					// second press of a double click only matters on ACTION_UP.
					break;
				}
			}
			// The listener decides from the touch point whether the press begins a drag. A drag
			// commits at once; anything else starts as a pan candidate with a pending long press.
			if (mListener.shouldBeginDrag(mLocation)) {
				mMode = DRAG;
				mStartDrag = true;
			} else {
				mMode = PAN;
				startLongPressDetector();
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (mTouchCount == 1) {
				if (mMode == PAN) {
					// A second finger during a pan becomes a zoom only if the listener allows it.
					// The long-press timer is cancelled, and the midpoint, spacing and angle
					// become the baselines for later moves.
					if (mListener.shouldChangeToPanZoom()) {
						stopLongPressDetector();
						int index = (event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
						mLastPt2.set(event.getX(index), event.getY(index));
						midPoint(mLocation, mLastPt1, mLastPt2);
						mTranslation.set(0, 0);
						oldDist = spacing(event);
						if (mRotationEnabled)
							oldRotation = rotation(event);
						mMode = ZOOM;
					}
				} else if (mMode == LONGPRESS || mMode == DRAG) {
					// A second finger during long press or drag ends it and parks the gesture in
					// NONE.
					mListener.onEndLongPress();
					mMode = NONE;
				}
			} else if (mTouchCount == 2) {
				// A third finger ends any pan or zoom in progress.
				mListener.onEndPanZoom();
				mMode = NONE;
			}
			++mTouchCount;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mMode == LONGPRESS || mMode == DRAG) {
				// Adds the pointer's offset from the anchor mLocation on every move event. Once
				// either component exceeds sMinDelta, the anchor jumps to the pointer, the sum
				// restarts and the listener gets another onLongPress, with true when dragging.
				mTranslation.offset(event.getX() - mLocation.x, event.getY() - mLocation.y);
				if ((Math.abs(mTranslation.x) > sMinDelta) || (Math.abs(mTranslation.y) > sMinDelta)) {
					mLocation.set(event.getX(), event.getY());
					mTranslation.set(0, 0);
					mListener.onLongPress(mMode == DRAG);
				}
			} else if (mMode == PAN) {
				// Sums the per-event deltas since mLastPt1. The pan is not reported until the
				// running sum exceeds sMinDelta on either axis, and crossing that threshold also
				// cancels the pending long press.
				mTranslation.offset(event.getX() - mLastPt1.x, event.getY() - mLastPt1.y);
				if (!mStartDrag) {
					if ((Math.abs(mTranslation.x) > sMinDelta) || (Math.abs(mTranslation.y) > sMinDelta)) {
						mStartDrag = true;
						stopLongPressDetector();
					}
				}

				// mTranslation is not reset here, so it keeps growing until setTranslation is
				// called or a new gesture starts.
				if (mStartDrag)
					mListener.onPan(PAN);

				mLastPt1.set(event.getX(), event.getY());
				mLocation.set(mLastPt1.x, mLastPt1.y);
			} else if (mMode == ZOOM) {
				stopLongPressDetector();
				if (!mStartDrag) {
					mStartDrag = true;
				}

				// Midpoint motion becomes translation, and the change in finger spacing multiplies
				// the scale: fingers moving from 100 to 150 pixels apart multiply mScale by 1.5.
				mOldLocation.set(mLocation.x, mLocation.y);
				midPoint(mLocation, event);
				mTranslation.offset(mLocation.x - mOldLocation.x, mLocation.y - mOldLocation.y);
				double newDist = spacing(event);
				mScale *= (newDist / oldDist);
				oldDist = newDist;
				if (mRotationEnabled) {
					double newRotation = rotation(event);
					mRotation += (newRotation - oldRotation);
					oldRotation = newRotation;
				}

				// Callbacks run in the order pan, rotation, zoom, and each one sees the values
				// just updated.
				mListener.onPan(ZOOM);
				if (mRotationEnabled) {
					mListener.onRotation();
				}
				mListener.onZoom(false);

				mLastPt1.set(event.getX(0), event.getY(0));
				mLastPt2.set(event.getX(1), event.getY(1));
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mMode == ZOOM) {
				// With two pointers, 1 - index is the finger that stays down; the gesture
				// continues as a pan from that point with a fresh translation.
				int index = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				mLastPt1.set(event.getX(1 - index), event.getY(1 - index));
				mLocation.set(mLastPt1.x, mLastPt1.y);
				mTranslation.set(0, 0);
				mMode = PAN;
			} else if (mMode == PAN) {
				int index = event.getAction() >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				// In a two-finger pan, lifting the first finger ends the gesture, while lifting
				// the second lets the pan go on.
				if (index == 0) {
					mListener.onEndPanZoom();
					mMode = NONE;
				}
			}
			--mTouchCount;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			//释放屏幕方向
			unlockOrientation();
			
			stopLongPressDetector();
			if (mStartDrag) {
				if (mMode == PAN || mMode == ZOOM) {
					mListener.onEndPanZoom();
				} else if (mMode == LONGPRESS || mMode == DRAG) {
					mListener.onEndLongPress();
				}
				mStartDrag = false;
			} else {
				if (mMode == DOUBLE_CLICK) {
					// Removes the tap queued by the first release if it has not run yet, so a fast
					// double click reports only the zoom.
					if (mTapRunnable != null) {
						mHandler.removeCallbacks(mTapRunnable);
						mTapRunnable = null;
					}
					mListener.onZoom(true);
				} else {
					mTapRunnable = new Runnable() {

						@Override
						public void run() {
							mListener.onTap();
							mTapRunnable = null;
						}
					};
					// Only the double-click branch above removes this pending tap.
					mHandler.postDelayed(mTapRunnable, LONGPRESS_TIME);
				}
			}
			mTouchCount = 0;
			mMode = NONE;
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Enable long press.
	 * 
	 * @param isEnable
	 *            whether long press is enabled
	 */
	public void enableLongPress(boolean isEnable) {
		mLongPressEnabled = isEnable;
	}

	/**
	 * Enable rotation.
	 * 
	 * @param isEnable
	 *            whether rotation is enabled
	 */
	public void enableRotation(boolean isEnable) {
		mRotationEnabled = isEnable;
	}

	/**
	 * Gets the translation.
	 * 
	 * @return the translation
	 */
	public PointF getTranslation() {
		// Returns the live internal point, not a copy, so changes made by the caller alter the
		// manager's state.
		return mTranslation;
	}

	public void setTranslation(float x, float y) {
		mTranslation.set(x, y);
	}

	/**
	 * Gets the location.
	 * 
	 * @return the location
	 */
	public PointF getLocation() {
		// Also the live point: during a zoom it holds the finger midpoint, otherwise the latest
		// single-pointer position.
		return mLocation;
	}

	/**
	 * Gets the scale.
	 * 
	 * @return the scale
	 */
	public double getScale() {
		return mScale;
	}
	
	public void setScale(double scale) {
		mScale = scale;
	}

	/**
	 * Gets the rotation.
	 * 
	 * @return the rotation
	 */
	public double getRotation() {
		return mRotation;
	}

	public void setRotation(double rotation) {
		mRotation = rotation;
	}

	public void lockOrientation() {
		int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
		// The value is loaded from preferences only while the shared field holds -1; if
		// preferences lack it too, the load repeats on the next call.
		if (ZWUtility.mNaturalOrientation == -1) {
			ZWUtility.mNaturalOrientation = ZWUtility.getNaturalOrientation();
		}
		// Adds the natural orientation to the display rotation, so natural 0 with rotation 1 gives
		// state 1, reverse portrait. A natural value of -1 with rotation 0 gives -1, which reaches
		// the default and locks nothing.
		int state = (ZWUtility.mNaturalOrientation + rotation) % 4;
		switch (state) {
		case 0:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 1:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		case 2:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case 3:
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
	}
	
	public void unlockOrientation() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Start long press detector.
	 */
	private void startLongPressDetector() {
		// With long press disabled no timer is posted, so a still finger stays a pan candidate
		// until it moves or lifts.
		if (mLongPressEnabled) {
			stopLongPressDetector();
			mLongPressRunnable = new Runnable() {

				public void run() {
					// The mode check skips the callback if the press already turned into a pan,
					// zoom or other state. ZWDwgJni.shouldBeginDrag at the current location then
					// picks drag or plain long press.
					if (mMode == PAN) {
						if (ZWDwgJni.shouldBeginDrag(mLocation.x, mLocation.y))
							mMode = DRAG;
						else
							mMode = LONGPRESS;

						if (!mStartDrag)
							mStartDrag = true;

						mListener.onLongPress(mMode == DRAG);
					}
					mLongPressRunnable = null;
				}
			};
			mHandler.postDelayed(mLongPressRunnable, LONGPRESS_TIME);
		}
	}

	/**
	 * Stop long press detector.
	 */
	private void stopLongPressDetector() {
		if (mLongPressRunnable != null) {
			mHandler.removeCallbacks(mLongPressRunnable);
			mLongPressRunnable = null;
		}
	}

	/**
	 * Distance between the first two pointers.
	 * 
	 * @param event
	 *            the event
	 * @return the distance
	 */
	private double spacing(MotionEvent event) {
		// Needs at least two pointers, since index 1 is read directly; midPoint and rotation below
		// share this rule.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Mid point.
	 * 
	 * @param point
	 *            the point
	 * @param event
	 *            the event
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private void midPoint(PointF midPoint, PointF point1, PointF point2) {
		midPoint.set((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
	}

	/**
	 * Angle of the line through the first two pointers.
	 * 
	 * @param event
	 *            the event
	 * @return the angle in radians
	 */
	private double rotation(MotionEvent event) {
		// Angle of the vector from pointer 1 to pointer 0, in radians between -pi and pi.
		double delta_x = event.getX(0) - event.getX(1);
		double delta_y = event.getY(0) - event.getY(1);
		double radians = Math.atan2(delta_y, delta_x);
		return radians;
	}
}
