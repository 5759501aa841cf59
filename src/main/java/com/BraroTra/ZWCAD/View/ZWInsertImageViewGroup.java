/*
 * Overlay for placing an inserted image on the drawing: one live ImageView with four animated
 * corner handles, plus a layer of earlier copies left behind by splitImage. Touches on the image
 * or a handle drag it through the shared touchListener; any other touch goes to the
 * GestureDetector, which pans and zooms the native drawing through ZWDwgJni. Each geometry change
 * is sent to native as bottom-left corner plus size with a negated height, and applyImageInfo
 * reads that same format back. initViews must run once the children exist and before setup,
 * applyImageInfo or splitImage, and setFilePath must come before setup.
 */
package com.BraroTra.ZWCAD.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.Utilities.FileUtils;
import com.BraroTra.ZWCAD.Utilities.GestureDetector;
import com.BraroTra.ZWCAD.Utilities.ScreenMetrics;

import java.util.ArrayList;

public final class ZWInsertImageViewGroup extends RelativeLayout implements GestureDetector.GestureListener {

	/**
	 * Smallest length, in pixels, that the image's shorter side may reach while a corner handle is
	 * dragged.
	 */
	private final static int HANDLE_SIZE = DeviceUtils.dpToPx(44.0F);

	/**
	 * Filled by addHandle during initViews; updateHandles repositions every entry.
	 */
	private ArrayList<View> handleViews = new ArrayList<View>();

	private GestureDetector gestureHandler;

	private ShapeDrawable borderDrawable;

	private RelativeLayout imageLayer;

	private ImageView imageView;

	/**
	 * Height over width of the live image, set in setup; computeHandlePosition keeps corner drags
	 * on this ratio.
	 */
	private float aspectRatio;

	/**
	 * Size of one handle, not of the inserted image; updateHandles has locals with the same names
	 * holding the image size.
	 */
	private int imageWidth;
	private int imageHeight;

	public ZWInsertImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing below runs, so the detector and border stay null.
		if (isInEditMode()) {
			return;
		}
		gestureHandler = new GestureDetector(context, this);
		gestureHandler.setLongPressEnabled(false);

		// Handle size is taken from the bounds of the handle drawable
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the dimensions are read; no pixels are decoded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.lastpoint1, opts);
		imageWidth = opts.outWidth;
		imageHeight = opts.outHeight;

		borderDrawable = new ShapeDrawable();
		borderDrawable.setShape(new RectShape());
		// One-pixel outline shown behind each copy in the image layer, visible because those
		// copies get one pixel of padding.
		borderDrawable.getPaint().setStrokeWidth(1);
	}

	/**
	 * The native colour keeps red in the low byte, then green, then blue, so 0x00FF8000 becomes
	 * red 0x00, green 0x80, blue 0xFF, always fully opaque.
	 */
	public void getColor() {
		int color = (int) ZWDwgJni.getCeColor();
		borderDrawable.getPaint().setARGB(255, color & 0xff, (color & 0xff00) >> 8, (color & 0xff0000) >> 16);
	}

	public void initViews() {
		addHandle(R.id.ltPoint);
		addHandle(R.id.lbPoint);
		addHandle(R.id.rtPoint);
		addHandle(R.id.rbPoint);

		// The live image takes the same touch listener as the handles, so dragging it moves it.
		imageView = (ImageView) findViewById(R.id.insert_Image);
		imageView.setOnTouchListener(touchListener);
		imageLayer = (RelativeLayout) findViewById(R.id.insertedImageLayer);
	}

	/**
	 * Native returns groups of four floats (x, bottom y, width, negated height) and any floats
	 * past the last full group are ignored. The last group belongs to the live image; group j
	 * before it goes to child j of the image layer, which onRestoreInstanceState recreates.
	 * Example: 10, 300, 200, -100 gives left 10, top 200, width 200, height 100.
	 */
	public void applyImageInfo() {
		float[] imageInfo = ZWDwgJni.getImageInfo();
		int imageNum = imageInfo.length / 4;
		for (int i = 0, j = 0; j < imageNum; j++, i += 4) {
			float x = imageInfo[i];
			float y = imageInfo[i + 1];
			float width = imageInfo[i + 2];
			float height = imageInfo[i + 3];
			LayoutParams params = (LayoutParams) imageView.getLayoutParams();
			if (j == imageNum - 1) {
				params = (LayoutParams) imageView.getLayoutParams();
			} else {
				params = (LayoutParams) imageLayer.getChildAt(j).getLayoutParams();
			}
			params.leftMargin = (int) x;
			params.topMargin = (int) (y + height);
			params.width = (int) width;
			params.height = (int) (-height);
			if (j == imageNum - 1) {
				imageView.setLayoutParams(params);
			} else {
				imageLayer.getChildAt(j).setLayoutParams(params);
			}
		}
		// Runs even for an empty array, so the handles always follow the live image.
		updateHandles();
	}

	private String filePath;

	public void setFilePath(String path) {
		filePath = path;
	}

	/**
	 * A file that fails to decode or has a zero side is deleted only if it sits under the temp
	 * path, and the native command is undone; the views are left unchanged.
	 */
	public void setup(boolean isRestored) {
		Bitmap bmImage = BitmapFactory.decodeFile(filePath);
		if (bmImage == null || bmImage.getWidth() == 0 || bmImage.getHeight() == 0) {
			if (filePath.startsWith(FileUtils.getTempPath())) {
				FileUtils.deleteFile(filePath);
			}
			ZWDwgJni.cmdUndo();
			return;
		}
		imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageView.setImageBitmap(bmImage);

		// On restore only the bitmap and the ratio are set; the size and position are left as they are.
		aspectRatio = (float) bmImage.getHeight() / (float) bmImage.getWidth();
		// Images other than the full-size one are scaled by the smaller of the two half-screen
		// ratios, so they fill at most half the screen each way, and a small image can grow.
		// Example: on a 1080x1920 screen a 2000x1000 bitmap gets ratio 0.27, becomes 540x270 and
		// is centred at left 270, top 825.
		if (!isRestored) {
			int width = bmImage.getWidth();
			int height = bmImage.getHeight();
			int screenWidth = ScreenMetrics.getInstance().getScreenWidth();
			int screenHeight = ScreenMetrics.getInstance().getScreenHeight();
			if (!filePath.equalsIgnoreCase(FileUtils.getFullSizeImagePath())) {
				float ratioWidth = (float) screenWidth / (float) width / 2.0F;
				float ratioHeight = (float) screenHeight / (float) height / 2.0F;
				float ratio = ratioWidth < ratioHeight ? ratioWidth : ratioHeight;
				width = (int) ((float) width * ratio);
				height = (int) ((float) height * ratio);
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			params.leftMargin = screenWidth / 2 - width / 2;
			params.topMargin = screenHeight / 2 - height / 2;
			params.width = width;
			params.height = height;
			// Right and bottom margins mirror left and top, so the image is centred on the screen.
			params.rightMargin = params.leftMargin;
			params.bottomMargin = params.topMargin;
			// Recomputed from the rounded sizes so corner drags keep the shown proportions.
			aspectRatio = (float) params.height / (float) params.width;
			imageView.setLayoutParams(params);
			updateHandles();
			storeImageInfo(true);
		}
	}

	/**
	 * Only the copies are removed; the live view stays in the layout with no picture, and native
	 * drops its image records.
	 */
	public void clearImage() {
		imageLayer.removeAllViews();
		imageView.setImageDrawable(null);
		ZWDwgJni.cleanImageInfo();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		// Only the copy count is saved; their positions come back from native through
		// applyImageInfo.
		ss.imageCount = imageLayer.getChildCount();
		return ss;
	}

	@SuppressLint("NewApi")
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		// Each copy is built as in splitImage, sharing the live image's drawable, and gets its
		// real position when applyImageInfo runs.
		for (int i = 0; i < ss.imageCount; i++) {
			ImageView imageView = new ImageView(getContext());
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			imageView.setImageDrawable(this.imageView.getDrawable());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// setBackground exists from API 16; older versions use the deprecated
			// setBackgroundDrawable.
			if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 16) {
				imageView.setBackground(borderDrawable);
			} else {
				imageView.setBackgroundDrawable(borderDrawable);
			}
			imageView.setPadding(1, 1, 1, 1);
			imageLayer.addView(imageView);
		}
	}

	static class SavedState extends BaseSavedState {

		private int imageCount;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Reads fields in the order writeToParcel writes them: superclass state, then the
			// count.
			imageCount = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(imageCount);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Handle animations start in a posted task, and each drawable must be an AnimationDrawable or
	 * the cast fails. The handle is sized to the drawable bounds read in the constructor.
	 */
	private void addHandle(final int id) {
		ImageView handle = (ImageView) findViewById(id);
		handle.setOnTouchListener(touchListener);
		final ImageView finalHandle = handle;
		handle.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) finalHandle.getDrawable()).start();

			}

		});
		handleViews.add(handle);
		((LayoutParams) handle.getLayoutParams()).width = imageWidth;
		((LayoutParams) handle.getLayoutParams()).height = imageHeight;
	}

	@SuppressLint("NewApi")
	public void splitImage() {
		// Copied into the new view's params before any margin changes below, so the copy keeps the
		// current place.
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		ImageView imageView = new ImageView(getContext());
		imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		imageView.setImageDrawable(this.imageView.getDrawable());
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= 16) {
			imageView.setBackground(borderDrawable);
		} else {
			imageView.setBackgroundDrawable(borderDrawable);
		}
		imageView.setPadding(1, 1, 1, 1);
		imageLayer.addView(imageView);
		imageView.setLayoutParams(new LayoutParams((MarginLayoutParams) params));
		// Width and height stay the same, so the live image moves right and down by a quarter of
		// its size; one 200x100 at (50, 80) moves to (100, 105), leaving the copy visible
		// underneath.
		params.leftMargin += params.width / 4;
		params.rightMargin -= params.width / 4;
		params.topMargin += params.height / 4;
		params.bottomMargin -= params.height / 4;
		this.imageView.setLayoutParams(params);
		// The moved live image is sent to native as a new record.
		storeImageInfo(true);
	}

	/**
	 * Shared by the live image and all four handles. Raw screen coordinates are used because the
	 * touched view moves while it is dragged.
	 */
	OnTouchListener touchListener = new OnTouchListener() {

		private Point dragOffset = new Point();

		private boolean dragging;

		private View downView;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int newX = (int) event.getRawX();
			int newY = (int) event.getRawY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// While one view is held, a press on another is refused, so only one view moves at
				// a time.
				if (downView != null && downView != v)
					return false;
				downView = v;
				// Pan and zoom are paused while a view is dragged and resume on up or cancel.
				gestureHandler.suspend();
				dragging = true;
				LayoutParams params = (LayoutParams) v.getLayoutParams();
				// Offset from the finger to the view's top-left, so the view does not jump to the
				// finger.
				dragOffset.x = newX - params.leftMargin;
				dragOffset.y = newY - params.topMargin;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger ends the drag until the next first-finger press.
				dragging = false;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				downView = null;
				gestureHandler.resume();
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging) {
					// The new top-left of the touched view; for a handle it is clamped to the
					// image's ratio and minimum size.
					Point dragPos = new Point(newX - dragOffset.x, newY - dragOffset.y);
					dragPos = computeHandlePosition(v.getId(), dragPos);

					LayoutParams params2 = (LayoutParams) v.getLayoutParams();

					params2.leftMargin = dragPos.x;
					params2.topMargin = dragPos.y;
					// Right and bottom margins are set so margins plus size add up to the screen
					// size.
					params2.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - dragPos.x - params2.width;
					params2.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - dragPos.y - params2.height;
					v.setLayoutParams(params2);
					// For the live image no case in resizeImage matches, so this only stores the
					// moved position.
					resizeImage(v.getId(), dragPos);
					updateHandles();
				}
				break;
			}
			return true;
		}

	};

	/**
	 * The point is taken relative to the image corner opposite the dragged one, which stays fixed,
	 * then pulled onto the diagonal of slope aspectRatio by cutting whichever axis overshoots.
	 * Example for the bottom-right handle with aspect 0.5: offset (200, 150) becomes (200, 100),
	 * and (200, 60) becomes (120, 60). The other corners mirror this with sign changes.
	 */
	private Point computeHandlePosition(int id, Point dragPos) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		float width = (float) params.width;
		float height = (float) params.height;
		if (width <= 0 || id == R.id.insert_Image)
			return dragPos;
		PointF vec = null;
		float aspect = aspectRatio;

		switch (id) {
		case R.id.lbPoint: /* lb arrow */
			aspect = -aspect;
			vec = new PointF(dragPos.x - params.leftMargin - width, dragPos.y - params.topMargin);
			if (vec.x >= 0) {
				vec.y = 0;
			} else {
				if (vec.y / vec.x < aspect)
					vec.y = aspect * vec.x;
				else
					vec.x = vec.y / aspect;
			}
			// If the image is at least as tall as it is wide, width is held at HANDLE_SIZE or
			// more, else height is; either way the shorter side keeps that minimum, even when
			// dragged past the fixed corner.
			if (aspect <= -1 && vec.x > -HANDLE_SIZE) {
				vec.x = -HANDLE_SIZE;
				vec.y = aspect * vec.x;
			} else if (aspect > -1 && vec.y < HANDLE_SIZE) {
				vec.y = HANDLE_SIZE;
				vec.x = vec.y / aspect;
			}
			vec.x += params.leftMargin + width;
			vec.y += params.topMargin;
			break;
		case R.id.ltPoint: /* lt arrow */
			// The fixed corner here is bottom-right, so both offsets are negative and the positive
			// ratio applies.
			vec = new PointF(dragPos.x - params.leftMargin - width, dragPos.y - params.topMargin - height);
			if (vec.x >= 0) {
				vec.y = 0;
			} else {
				if (vec.y / vec.x > aspect)
					vec.y = aspect * vec.x;
				else
					vec.x = vec.y / aspect;
			}
			if (aspect >= 1 && vec.x > -HANDLE_SIZE) {
				vec.x = -HANDLE_SIZE;
				vec.y = aspect * vec.x;
			} else if (aspect < 1 && vec.y > -HANDLE_SIZE) {
				vec.y = -HANDLE_SIZE;
				vec.x = vec.y / aspect;
			}
			vec.x += params.leftMargin + width;
			vec.y += params.topMargin + height;
			break;
		case R.id.rbPoint: /* rb arrow */

			vec = new PointF(dragPos.x - params.leftMargin, dragPos.y - params.topMargin);
			if (vec.x <= 0) {
				vec.y = 0;
			} else {
				if (vec.y / vec.x > aspect)
					vec.y = aspect * vec.x;
				else
					vec.x = vec.y / aspect;
			}
			if (aspect >= 1 && vec.x < HANDLE_SIZE) {
				vec.x = HANDLE_SIZE;
				vec.y = aspect * vec.x;
			} else if (aspect < 1 && vec.y < HANDLE_SIZE) {
				vec.y = HANDLE_SIZE;
				vec.x = vec.y / aspect;
			}
			vec.x += params.leftMargin;
			vec.y += params.topMargin;
			break;
		case R.id.rtPoint: /* rt arrow */

			aspect = -aspect;
			// The fixed corner here is bottom-left; the ratio is negated because the diagonal runs
			// up and to the right.
			vec = new PointF(dragPos.x - params.leftMargin, dragPos.y - params.topMargin - height);
			if (vec.x <= 0) {
				vec.y = 0;
			} else {
				if (vec.y / vec.x < aspect)
					vec.y = aspect * vec.x;
				else
					vec.x = vec.y / aspect;
			}
			if (aspect <= -1 && vec.x < HANDLE_SIZE) {
				vec.x = HANDLE_SIZE;
				vec.y = aspect * vec.x;
			} else if (aspect > -1 && vec.y > -HANDLE_SIZE) {
				vec.y = -HANDLE_SIZE;
				vec.x = vec.y / aspect;
			}
			vec.x += params.leftMargin;
			vec.y += params.topMargin + height;
			break;
		}
		// Adds back the fixed corner and truncates to whole pixels.
		return new Point((int) vec.x, (int) vec.y);
	}

	/**
	 * Moves only the dragged corner of the live image, keeping the opposite one. Example for
	 * bottom-right: image at left 100, top 200 with the point at (400, 350) becomes 300x150.
	 */
	private void resizeImage(int id, Point dragPos) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		switch (id) {
		case R.id.lbPoint: /* lb arrow */
			params.width = params.leftMargin + params.width - dragPos.x;
			params.height = dragPos.y - params.topMargin;
			params.leftMargin = dragPos.x;
			params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - dragPos.y;
			break;
		case R.id.ltPoint: /* lt arrow */
			params.width = params.leftMargin + params.width - dragPos.x;
			params.height = params.topMargin + params.height - dragPos.y;
			params.leftMargin = dragPos.x;
			params.topMargin = dragPos.y;
			break;
		case R.id.rbPoint: /* rb arrow */
			params.width = dragPos.x - params.leftMargin;
			params.height = dragPos.y - params.topMargin;
			params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - dragPos.x;
			params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - dragPos.y;
			break;
		case R.id.rtPoint: /* rt arrow */
			params.width = dragPos.x - params.leftMargin;
			params.height = params.topMargin + params.height - dragPos.y;
			params.topMargin = dragPos.y;
			params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - dragPos.x;
			break;
		}
		imageView.setLayoutParams(params);
		// Updates the current native record instead of adding one.
		storeImageInfo(false);
	}

	/**
	 * Each handle is centred on its image corner by subtracting half the handle size. The params
	 * are changed in place and take effect at the next layout of this group.
	 */
	private void updateHandles() {
		LayoutParams image_params = (LayoutParams) imageView.getLayoutParams();
		int imageWidth = image_params.width;
		int imageHeight = image_params.height;

		for (View handle : handleViews) {
			LayoutParams handle_params = (LayoutParams) handle.getLayoutParams();
			int id = handle.getId();
			switch (id) {
			case R.id.ltPoint:
				handle_params.leftMargin = image_params.leftMargin - this.imageWidth / 2;
				handle_params.topMargin = image_params.topMargin - this.imageHeight / 2;
				break;
			case R.id.rtPoint:
				handle_params.leftMargin = image_params.leftMargin + imageWidth - this.imageWidth / 2;
				handle_params.topMargin = image_params.topMargin - this.imageHeight / 2;
				break;
			case R.id.rbPoint:
				handle_params.leftMargin = image_params.leftMargin + imageWidth - this.imageWidth / 2;
				handle_params.topMargin = image_params.topMargin + imageHeight - this.imageHeight / 2;
				break;
			case R.id.lbPoint:
				handle_params.leftMargin = image_params.leftMargin - this.imageWidth / 2;
				handle_params.topMargin = image_params.topMargin + imageHeight - this.imageHeight / 2;
				break;
			}
			handle_params.rightMargin = ScreenMetrics.getInstance().getScreenWidth() - handle_params.leftMargin - this.imageWidth;
			handle_params.bottomMargin = ScreenMetrics.getInstance().getScreenHeight() - handle_params.topMargin - this.imageHeight;
		}
	}

	/* passes the image's bottom-left corner and its size with a negated height */
	private void storeImageInfo(boolean isNew) {
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		int x = params.leftMargin;
		// Example: left 50, top 80, 200x100 is passed as (50, 180, 200, -100).
		int y = params.topMargin + params.height;
		int width = params.width;
		int height = -params.height;
		ZWDwgJni.storeCurrentImageInfo(x, y, width, height, isNew);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not taken by the image or handles pan and zoom the drawing; returning true keeps
		// the rest of the gesture coming here.
		gestureHandler.onTouchEvent(event);
		return true;
	}

	@Override
	public void onDolly(int distance) {
		// The pan offset builds up in the detector, so it is reset after each call and the next
		// call passes only new movement.
		ZWDwgJni.dolly(gestureHandler.getPanOffset().x, gestureHandler.getPanOffset().y);
		gestureHandler.setPanOffset(0.0F, 0.0F);

	}

	@Override
	public void onZoom(boolean isScaleEnd) {
		if (isScaleEnd) {
			ZWDwgJni.doubleTap(gestureHandler.getZoomCenter().x, gestureHandler.getZoomCenter().y);
		} else {
			// Scale is reset to 1 after each call, so each zoom call passes only the change since
			// the last one.
			ZWDwgJni.zoom(gestureHandler.getZoomCenter().x, gestureHandler.getZoomCenter().y, gestureHandler.getZoomScale());
			gestureHandler.setZoomScale(1.0);
		}

	}

	@Override
	public void onExitPanZoom() {
		ZWDwgJni.exitPanZoom();
	}

	@Override
	public void onPanZoomStart() {
	}

	@Override
	public void openViewerMenu() {
		// The context must be the viewer activity, or the cast fails.
		ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getContext();
		activity.consumeFullScreenBack();
	};

	@Override
	public boolean allowsGesture() {
		return true;
	}

	@Override
	public boolean onFlingConsumed(PointF velocity) {
		// Always reports the fling as not consumed.
		return false;
	}

	@Override
	public void onGestureDone() {
	}

	@Override
	public void onGestureEnd(boolean stillDown) {
	}
}
