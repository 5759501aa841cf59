/*
 * Shows an image over a drawing surface with four corner handles, so the user can move it, resize
 * it at a fixed aspect ratio and stamp copies of it into a separate layer. Each drag passes
 * through one touch listener, which runs constrainCornerPoint, then resizeImageByCorner, then
 * updateCornerHandles. Every geometry change is sent to ZWDwgJni as left, bottom, width and
 * negative height. restoreImageInfo and updateCornerBackgrounds read that data back, matching the
 * last entry to the editable image and earlier entries to the copies. Touches on the group itself
 * go to a GestureController, whose callbacks forward pan and zoom to ZWDwgJni. initViews must run
 * before any other public method, and setFilePath must run before setup.
 */
package com.ElreVan.Api.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.GestureController;

import java.util.ArrayList;

public final class ZWInsertImageViewGroup extends RelativeLayout implements GestureController.GestureListener
{
	/**
	 * Smallest size in pixels (44 dip) that constrainCornerPoint allows for the image's shorter
	 * side.
	 */
	private static final int handleSize = ElreVan_Api_Utility.dip2px(44);

	private GestureController panZoomHelper;
	/**
	 * Natural pixel size of the handle icon, measured once in the constructor; used both to size
	 * the handles and to centre them on the corners.
	 */
	private int handleWidth;
	private int handleHeight;
	/**
	 * Filled by initViews in the order lt, lb, rt, rb; updateCornerHandles walks this list.
	 */
	private ArrayList<View> cornerHandles = new ArrayList<View>();
	private RelativeLayout imageLayer;
	private String filePath;
	private float aspectRatio;
	private ImageView insertImageView;

	public ZWInsertImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the constructor stops here, so the gesture helper and handle sizes
		// stay unset.
		if (isInEditMode()) {
			return;
		}
		panZoomHelper = new GestureController(context, this);
		panZoomHelper.setInteractive(false);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource returns no bitmap and only fills outWidth
		// and outHeight.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.icon_common_location, opts);
		handleWidth = opts.outWidth;
		handleHeight = opts.outHeight;
	}

	@Override
	public void onGestureStart() {
	}

	@Override
	public void onGestureEnd() {
		// Tells the native side that the pan or zoom gesture has finished.
		ZWDwgJni.exitPanZoom();
	}

	@Override
	public boolean onTouchPoint(PointF point) {
		return false;
	}

	@Override
	public boolean canZoom() {
		return true;
	}

	@Override
	public void onDolly(int duration) {
		// Sends the pan offset collected so far, then zeroes it so the next dolly reports only new
		// movement.
		ZWDwgJni.dolly(panZoomHelper.getPanPoint().x,
				panZoomHelper.getPanPoint().y);
		panZoomHelper.setPanOffset(0.0f, 0.0f);
	}

	@Override
	public void onZoom(boolean doubleTap) {
		if (doubleTap) {
			ZWDwgJni.doubleTap(panZoomHelper.getCenterPoint().x,
					panZoomHelper.getCenterPoint().y);

		} else {
			ZWDwgJni.zoom(panZoomHelper.getCenterPoint().x,
					panZoomHelper.getCenterPoint().y,
					panZoomHelper.getZoomScale());

			// The scale is reset to 1 after each zoom call, so each call sends only the change
			// since the last one.
			panZoomHelper.setZoomScale(1.0);
		}
	}

	@Override
	public void onExitFullscreen() {
		// The context must be a ZWDwgViewerActivity; any other context throws ClassCastException
		// here.
		final ZWDwgViewerActivity dwgActivity = (ZWDwgViewerActivity) getContext();
		dwgActivity.exitFullscreenIfNeeded();
	}

	@Override
	public void onFling() {
	}

	@Override
	public void onScroll(boolean canScroll) {
	}

	/**
	 * Builds a filled rectangle used as the image background; with the 1-pixel padding set by
	 * callers it shows as a 1-pixel frame in the current colour.
	 */
	private ShapeDrawable createHandleDrawable() {
		ShapeDrawable handleDrawable = new ShapeDrawable();
		handleDrawable.setShape(new RectShape());
		handleDrawable.getPaint().setStrokeWidth(1f);

		long RGB = ZWDwgJni.getCeColorRGB();
		// The packed colour keeps red in the low byte, green in the next and blue in the third;
		// 0x0000FF gives pure red. Alpha is always 255.
		handleDrawable.getPaint().setARGB(255, (int) (RGB & 0xFF),
				(int) ((RGB & 0xFF00) >> 8), (int) ((RGB & 0xFF0000) >> 16));

		return handleDrawable;
	}

	/**
	 * Handles are given the icon size by editing their params in place, so the change applies on
	 * the next layout pass.
	 */
	private void addCornerHandle(int cornerHandleId) {
		ImageView cornerHandle = (ImageView) findViewById(cornerHandleId);
		cornerHandle.setOnTouchListener(cornerTouchListener);
		cornerHandles.add(cornerHandle);
		((LayoutParams) cornerHandle.getLayoutParams()).width = handleWidth;
		((LayoutParams) cornerHandle.getLayoutParams()).height = handleHeight;
	}

	// Keeps a dragged corner on the image's aspect ratio and at least
	// handleSize away from the opposite corner.
	private Point constrainCornerPoint(int cornerHandleId, Point point) {
		// aspectRatio is height / width. It is assigned in setup, from the image.
		LayoutParams insertViewParams = (LayoutParams) insertImageView
				.getLayoutParams();
		float insertHeight = insertViewParams.height;
		float insertWidth = insertViewParams.width;

		// A width of zero or less means setup has not placed the image yet. Points for the image
		// itself pass through unchanged, so dragging the image moves it without resizing.
		if (insertWidth <= 0 || cornerHandleId == R.id.insert_Image) {
			return point;
		}

		PointF newPoint = null;

		if (cornerHandleId == R.id.ltPoint) {

			// Works relative to the fixed opposite corner (bottom-right), so a valid drag gives
			// negative x and y. Of the two components, the one giving the smaller box wins: with
			// aspect 0.5 and offset (-200, -300), y/x is 1.5, which is more than 0.5, so y becomes
			// -100.
			newPoint = new PointF((point.x - insertViewParams.leftMargin
					- insertWidth), (point.y - insertViewParams.topMargin
					- insertHeight));
			// Dragging past the opposite corner collapses the offset; the minimum-size step below
			// then pushes it back out to handleSize.
			if (newPoint.x >= 0) {
				newPoint.y = 0;
			} else if (newPoint.y / newPoint.x > aspectRatio) {
				newPoint.y = newPoint.x * aspectRatio;
			} else {
				newPoint.x = newPoint.y / aspectRatio;
			}

			// The limit applies to the shorter side: width when aspect is 1 or more, height
			// otherwise. The other side is then derived from the ratio.
			if (aspectRatio >= 1 && newPoint.x > -handleSize) {
				newPoint.x = -handleSize;
				newPoint.y = newPoint.x * aspectRatio;
			} else if (aspectRatio < 1 && newPoint.y > -handleSize) {
				newPoint.y = -handleSize;
				newPoint.x = newPoint.y / aspectRatio;
			}

			// Turns the offset back into absolute margins.
			newPoint.x += insertViewParams.leftMargin + insertWidth;
			newPoint.y += insertViewParams.topMargin + insertHeight;

		} else if (cornerHandleId == R.id.rtPoint) {
			// The opposite corner is bottom-left, so x should be positive and y negative, which
			// makes y/x negative; comparing against -aspectRatio keeps the same smaller-box rule.
			float flippedAspect = -aspectRatio;
			newPoint = new PointF((point.x - insertViewParams.leftMargin),
					(point.y - insertViewParams.topMargin - insertHeight));
			if (newPoint.x <= 0) {
				newPoint.y = 0;
			} else if (newPoint.y / newPoint.x < flippedAspect) {
				newPoint.y = newPoint.x * flippedAspect;
			} else {
				newPoint.x = newPoint.y / flippedAspect;
			}

			// flippedAspect at or below -1 is the same case as aspectRatio at or above 1, so width
			// is the side held at handleSize.
			if (flippedAspect <= -1
					&& newPoint.x < handleSize) {
				newPoint.x = handleSize;
				newPoint.y = newPoint.x * flippedAspect;
			} else if (flippedAspect > -1
					&& newPoint.y > -handleSize) {
				newPoint.y = -handleSize;
				newPoint.x = newPoint.y / flippedAspect;
			}

			newPoint.x += insertViewParams.leftMargin;
			newPoint.y += insertViewParams.topMargin + insertHeight;
		} else if (cornerHandleId == R.id.lbPoint) {
			// The opposite corner is top-right: x should be negative and y positive.
			float flippedAspect = -aspectRatio;
			newPoint = new PointF((point.x - insertViewParams.leftMargin - insertWidth),
					(point.y - insertViewParams.topMargin));
			if (newPoint.x >= 0) {
				newPoint.y = 0;
			} else if (newPoint.y / newPoint.x < flippedAspect) {
				newPoint.y = newPoint.x * flippedAspect;
			} else {
				newPoint.x = newPoint.y / flippedAspect;
			}

			if (flippedAspect <= -1
					&& newPoint.x > -handleSize) {
				newPoint.x = -handleSize;
				newPoint.y = newPoint.x * flippedAspect;
			} else if (flippedAspect > -1
					&& newPoint.y < handleSize) {
				newPoint.y = handleSize;
				newPoint.x = newPoint.y / flippedAspect;
			}

			newPoint.x += insertViewParams.leftMargin + insertWidth;
			newPoint.y += insertViewParams.topMargin;
		} else if (cornerHandleId == R.id.rbPoint) {

			// The opposite corner is top-left, so both components should be positive and the plain
			// ratio applies.
			newPoint = new PointF((point.x - insertViewParams.leftMargin),
					(point.y - insertViewParams.topMargin));
			if (newPoint.x <= 0) {
				newPoint.y = 0;
			} else if (newPoint.y / newPoint.x > aspectRatio) {
				newPoint.y = newPoint.x * aspectRatio;
			} else {
				newPoint.x = newPoint.y / aspectRatio;
			}

			if (aspectRatio >= 1
					&& newPoint.x < handleSize) {
				newPoint.x = handleSize;
				newPoint.y = newPoint.x * aspectRatio;
			} else if (aspectRatio < 1
					&& newPoint.y < handleSize) {
				newPoint.y = handleSize;
				newPoint.x = newPoint.y / aspectRatio;
			}

			newPoint.x += insertViewParams.leftMargin;
			newPoint.y += insertViewParams.topMargin;
		}

		// Casting truncates toward zero, so the result can be up to a pixel short of the exact
		// ratio.
		return new Point((int) newPoint.x, (int) newPoint.y);
	}

	/**
	 * Sends the image box as left, bottom edge, width and negated height. For left 10, top 20,
	 * size 100x50 it sends (10, 70, 100, -50); restoreImageInfo undoes this, since 70 + (-50)
	 * gives top 20 again.
	 */
	private void storeImageInfo(boolean storeNewPos) {
		LayoutParams params = (LayoutParams) insertImageView.getLayoutParams();
		ZWDwgJni.storeCurrentImageInfo(params.leftMargin,
				params.topMargin + params.height, params.width, -params.height,
				storeNewPos);
	}

	/**
	 * Centres each handle on its corner by subtracting half the icon size. With image left 100 and
	 * handleWidth 40, the left handles get margin 80.
	 */
	private void updateCornerHandles() {
		LayoutParams viewParams = (LayoutParams) insertImageView
				.getLayoutParams();
		int width = viewParams.width;
		int height = viewParams.height;

		for (View cornerHandle : cornerHandles) {
			LayoutParams cornerParams = (LayoutParams) cornerHandle
					.getLayoutParams();
			int id = cornerHandle.getId();
			if (id == R.id.ltPoint) {
				cornerParams.leftMargin = viewParams.leftMargin - handleWidth
						/ 2;
				cornerParams.topMargin = viewParams.topMargin - handleHeight
						/ 2;
			} else if (id == R.id.rtPoint) {
				cornerParams.leftMargin = viewParams.leftMargin + width
						- handleWidth / 2;
				cornerParams.topMargin = viewParams.topMargin - handleHeight
						/ 2;
			} else if (id == R.id.lbPoint) {
				cornerParams.leftMargin = viewParams.leftMargin - handleWidth
						/ 2;
				cornerParams.topMargin = viewParams.topMargin + height
						- handleHeight / 2;
			} else if (id == R.id.rbPoint) {
				cornerParams.leftMargin = viewParams.leftMargin + width
						- handleWidth / 2;
				cornerParams.topMargin = viewParams.topMargin + height
						- handleHeight / 2;
			}

			// Sets right and bottom margins so margin plus handle size plus margin equals the
			// surface size on each axis.
			cornerParams.rightMargin = ElreVan_Api_Utility.getSurfaceWidth()
					- cornerParams.leftMargin - handleWidth;
			cornerParams.bottomMargin = ElreVan_Api_Utility.getSurfaceHeight()
					- cornerParams.topMargin - handleHeight;
		}
	}

	/**
	 * Moves the dragged corner to point and keeps the opposite corner fixed. For ltPoint with left
	 * 100, width 200 and point.x 150, width becomes 150 and left 150, so the right edge stays at
	 * 300.
	 */
	private void resizeImageByCorner(int cornerHandleId, Point point) {
		LayoutParams imageParams = (LayoutParams) insertImageView
				.getLayoutParams();
		if (cornerHandleId == R.id.ltPoint) {
			imageParams.width = imageParams.leftMargin + imageParams.width
					- point.x;
			imageParams.height = imageParams.topMargin + imageParams.height
					- point.y;
			imageParams.leftMargin = point.x;
			imageParams.topMargin = point.y;
		} else if (cornerHandleId == R.id.rtPoint) {
			imageParams.width = point.x - imageParams.leftMargin;
			imageParams.height = imageParams.topMargin + imageParams.height
					- point.y;
			imageParams.topMargin = point.y;
		} else if (cornerHandleId == R.id.lbPoint) {
			imageParams.width = imageParams.leftMargin + imageParams.width
					- point.x;
			imageParams.height = point.y - imageParams.topMargin;
			imageParams.leftMargin = point.x;
		} else if (cornerHandleId == R.id.rbPoint) {
			imageParams.width = point.x - imageParams.leftMargin;
			imageParams.height = point.y - imageParams.topMargin;
		}
		insertImageView.setLayoutParams(imageParams);
		// Every drag step updates the native record, passing false where new placements and copies
		// pass true.
		storeImageInfo(false);
	}

	/**
	 * Shared by the four handles and the image. activeView lets only one of them drag at a time,
	 * and a second finger stops the drag until the next ACTION_DOWN.
	 */
	OnTouchListener cornerTouchListener = new OnTouchListener() {
		private Point lastTouchPoint = new Point();
		private View activeView;
		private boolean dragging;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int rawX = (int) event.getRawX();
			int rawY = (int) event.getRawY();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				dragging = false;
				break;
			case MotionEvent.ACTION_DOWN:
				// While another view is being dragged, a new press is refused, so it can reach the
				// gesture handling instead.
				if (activeView != null && activeView != view) {
					return false;
				}
				activeView = view;
				dragging = true;
				LayoutParams viewParams;
				viewParams = (LayoutParams) view.getLayoutParams();

				// Stores the finger's offset from the view's top-left in raw screen coordinates,
				// so moves keep the same grab point.
				lastTouchPoint.x = rawX - viewParams.leftMargin;
				lastTouchPoint.y = rawY - viewParams.topMargin;
				break;

			case MotionEvent.ACTION_MOVE:

				if (dragging) {
					Point pointMove = new Point(rawX - lastTouchPoint.x, rawY
							- lastTouchPoint.y);
					// The view's new top-left is treated as the image corner and constrained.
					// updateCornerHandles then re-centres the handle on the resulting corner.
					Point newPoint = constrainCornerPoint(view.getId(),
							pointMove);

					LayoutParams layoutParams = (LayoutParams) view
							.getLayoutParams();
					layoutParams.leftMargin = newPoint.x;
					layoutParams.topMargin = newPoint.y;
					// A view crossing the surface edge gets a negative margin equal to the
					// overflow: surface 1080, left 1000 and width 200 give -120.
					if (layoutParams.leftMargin + layoutParams.width > ElreVan_Api_Utility
							.getSurfaceWidth()) {
						layoutParams.rightMargin = ElreVan_Api_Utility
								.getSurfaceWidth() - newPoint.x
								- layoutParams.width;
					} else {
						layoutParams.rightMargin = 0;
					}

					if (layoutParams.topMargin + layoutParams.height > ElreVan_Api_Utility
							.getSurfaceHeight()) {
						layoutParams.bottomMargin = ElreVan_Api_Utility
								.getSurfaceHeight() - newPoint.y
								- layoutParams.height;
					} else {
						layoutParams.bottomMargin = 0;
					}

					view.setLayoutParams(layoutParams);

					// use newPoint as the image corner
					resizeImageByCorner(view.getId(), newPoint);
					updateCornerHandles();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				activeView = null;
				break;
			}

			// Returning true consumes the event, so the group's pan-and-zoom handling does not see
			// touches taken by a handle or the image.
			return true;
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true on every event, so the group keeps getting the rest of a gesture and
		// GestureController sees all of it.
		panZoomHelper.handleTouch(event);
		return true;
	}

	/**
	 * Must run after the children exist and before any method that touches insertImageView or
	 * imageLayer, since those fields are null until here.
	 */
	public void initViews() {

		addCornerHandle(R.id.ltPoint);
		addCornerHandle(R.id.lbPoint);
		addCornerHandle(R.id.rtPoint);
		addCornerHandle(R.id.rbPoint);

		insertImageView = (ImageView) findViewById(R.id.insert_Image);
		insertImageView.setOnTouchListener(cornerTouchListener);
		imageLayer = (RelativeLayout) findViewById(R.id.insertedImageLayer);
	}

	/**
	 * The native array holds four floats per image. The last group belongs to the editable image
	 * and group i belongs to imageLayer child i. Floats left over after a whole number of groups
	 * are ignored, and an empty array only repositions the handles.
	 */
	public void restoreImageInfo() {
		float[] dwgInfo = ZWDwgJni.getImageInfo();
		final int imageSum = dwgInfo.length / 4;
		for (int i = 0, j = 0; i < imageSum; ++i) {
			float xPos = dwgInfo[j++];
			float yPos = dwgInfo[j++];
			float curIaWidth = dwgInfo[j++];
			float curIaHeight = dwgInfo[j++];

			LayoutParams insertImageParams = (LayoutParams) insertImageView
					.getLayoutParams();
			LayoutParams imageParams;

			if (i == imageSum - 1) {
				imageParams = (LayoutParams) insertImageView.getLayoutParams();
			} else {
				imageParams = (LayoutParams) imageLayer.getChildAt(i)
						.getLayoutParams();
			}

			imageParams.leftMargin = (int) xPos;
			// Converts the stored bottom edge and negative height back to a top margin and a
			// positive height.
			imageParams.topMargin = (int) (yPos + curIaHeight);
			imageParams.width = (int) curIaWidth;
			imageParams.height = (int) -curIaHeight;

			// Same overflow rule as the drag path: the margin is negative only when the image
			// crosses the surface edge.
			if (imageParams.leftMargin + imageParams.width > ElreVan_Api_Utility
					.getSurfaceWidth()) {
				imageParams.rightMargin = ElreVan_Api_Utility.getSurfaceWidth()
						- imageParams.leftMargin - imageParams.width;
			} else {
				imageParams.rightMargin = 0;
			}

			if (imageParams.topMargin + imageParams.height > ElreVan_Api_Utility
					.getSurfaceHeight()) {
				imageParams.bottomMargin = ElreVan_Api_Utility.getSurfaceHeight()
						- imageParams.topMargin - imageParams.height;
			} else {
				imageParams.bottomMargin = 0;
			}

			if (i == imageSum - 1) {
				insertImageView.setLayoutParams(imageParams);
			} else {
				imageLayer.getChildAt(i).setLayoutParams(imageParams);
			}
		}

		updateCornerHandles();
	}

	@SuppressLint("NewApi")
	public void insertImageCopy() {
		LayoutParams insertImageParams = (LayoutParams) insertImageView
				.getLayoutParams();

		ImageView copyView = new ImageView(getContext());
		copyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		copyView.setImageDrawable(insertImageView.getDrawable());
		copyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			copyView.setBackground(createHandleDrawable());
		} else {
			copyView.setBackgroundDrawable(createHandleDrawable());
		}
		copyView.setPadding(1, 1, 1, 1);
		imageLayer.addView(copyView);

		// addView gives the copy default params; they are replaced with a copy of the image's
		// margins and size.
		copyView.setLayoutParams(new LayoutParams((ViewGroup.MarginLayoutParams) insertImageParams));

		insertImageParams.leftMargin += insertImageParams.width / 4;
		insertImageParams.topMargin += insertImageParams.height / 4;

		insertImageView.setLayoutParams(insertImageParams);

		// Records the shifted image as a new entry on the native side.
		storeImageInfo(true);

		updateCornerHandles();
	}

	/**
	 * Leaves the image box and aspectRatio as they were; only the copies, the bitmap and the
	 * native records are cleared.
	 */
	public void clearImages() {
		imageLayer.removeAllViews();
		insertImageView.setImageDrawable(null);
		ZWDwgJni.cleanImageInfo();
	}

	/**
	 * Only the number of copies is parcelled. Their boxes are not stored here, and
	 * restoreImageInfo sets them from the native data.
	 */
	static class SavedState extends BaseSavedState {
		// number of image copies in the inserted image layer
		private int savedChildCount;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			savedChildCount = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(savedChildCount);
		}

		@SuppressWarnings("unused")
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	@Override
	@SuppressLint("NewApi")
	public void onRestoreInstanceState(Parcelable state) {
		// State that was not saved by this class is passed straight to the parent.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		int childCount = ss.savedChildCount;
		for (int i = 0; i < childCount; ++i) {
			ImageView copyView = new ImageView(getContext());
			copyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// Copies take the drawable insertImageView holds at restore time, and their layout
			// params are left as addView sets them.
			copyView.setImageDrawable(insertImageView.getDrawable());
			copyView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				copyView.setBackground(createHandleDrawable());
			} else {
				copyView.setBackgroundDrawable(createHandleDrawable());
			}
			copyView.setPadding(1, 1, 1, 1);
			imageLayer.addView(copyView);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.savedChildCount = imageLayer.getChildCount();
		return ss;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setup(boolean isDrawnFinish) {
		// A failed decode or an empty bitmap deletes the file only when it is in the cache
		// directory, then undoes the last native command.
		Bitmap tempBitmap = BitmapFactory.decodeFile(filePath);
		if (tempBitmap == null || tempBitmap.getWidth() == 0 || tempBitmap.getHeight() == 0) {
			if (filePath.startsWith(ElreVan_Api_FileManager.getCacheDirectory())) {
				ElreVan_Api_FileManager.deleteFileAtPath(filePath);
			}
			ZWDwgJni.cmdUndo();
		}

		else {
			insertImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			insertImageView.setImageBitmap(tempBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				insertImageView.setBackground(createHandleDrawable());
			} else {
				insertImageView.setBackgroundDrawable(createHandleDrawable());
			}
			// When isDrawnFinish is true only the bitmap, background and aspectRatio are set.
			// Position and size keep their current values.
			aspectRatio = tempBitmap.getHeight() / (float) tempBitmap.getWidth();
			// When isDrawnFinish is false, the image is sized and centred on the surface and a new
			// native record is stored.
			if (!isDrawnFinish) {
				int imageWidth = tempBitmap.getWidth();
				int imageHeight = tempBitmap.getHeight();
				int viewWidth = ElreVan_Api_Utility.getSurfaceWidth();
				int viewHeight = ElreVan_Api_Utility.getSurfaceHeight();

				// Files other than the temp image path (compared case-insensitively) are scaled to
				// fit half the surface on both axes. On a 1080x1920 surface, a 4000x3000 image
				// gives factors 0.135 and 0.32; the smaller wins, giving 540x405 at left 270, top
				// 758. The temp image keeps its pixel size.
				if (!filePath
						.equalsIgnoreCase(ElreVan_Api_FileManager
								.getTempImageFilePath())) {
					float wFactor = viewWidth / (float) imageWidth / 2f;
					float hFactor = viewHeight / (float) imageHeight / 2f;

					float factor = wFactor < hFactor ? wFactor : hFactor;

					imageWidth *= factor;
					imageHeight *= factor;
				}

				LayoutParams imageParams = (LayoutParams) insertImageView
						.getLayoutParams();
				imageParams.leftMargin = viewWidth / 2 - imageWidth / 2;
				imageParams.topMargin = viewHeight / 2 - imageHeight / 2;
				imageParams.width = imageWidth;
				imageParams.height = imageHeight;

				// Recomputed from the scaled integer size so the drag constraint matches the box
				// actually shown.
				aspectRatio = (imageHeight / (float) imageWidth);
				insertImageView.setLayoutParams(imageParams);

				updateCornerHandles();

				storeImageInfo(true);
			}
		}

	}

	/**
	 * Redraws each image background in the current native colour. The count comes from the native
	 * data rather than from the layer, and the same index mapping as restoreImageInfo is used.
	 */
	public void updateCornerBackgrounds() {
		float[] dwgInfo = ZWDwgJni.getImageInfo();
		final int imageSum = dwgInfo.length / 4;

		for (int i = 0; i < imageSum; ++i) {
			ShapeDrawable drawable = createHandleDrawable();
			View view;
			if (i == imageSum - 1) {
				view = insertImageView;
			} else {
				view = (ImageView) imageLayer.getChildAt(i);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(drawable);
			} else {
				view.setBackgroundDrawable(drawable);
			}
		}
	}
}
