// Stand-in for the PinchImageView library (no registry serves it): an ImageView that fits its image,
// zooms with two fingers or a double tap, pans while zoomed, and counts a single tap as a click.
// The user's zoom and pan form the outer matrix; the fit of the image into the view is the inner one.
package com.boycy815.pinchimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PinchImageView extends ImageView {
    /** Told whenever a gesture changes the outer matrix. */
    public interface f_2 {
        void a(PinchImageView view);
    }

    /** Matrix and rectangle helpers. */
    public static class e_2 {
        /** A new identity matrix. */
        public static Matrix f() {
            return new Matrix();
        }

        /** Gives back a matrix from f() or g(); nothing is pooled. */
        public static void e(Matrix matrix) {
        }

        /** A copy of matrix. */
        public static Matrix g(Matrix matrix) {
            return new Matrix(matrix);
        }

        /** Horizontal and vertical scale of matrix. */
        public static float[] c(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            float sx = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
            float sy = (float) Math.hypot(values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y]);
            return new float[]{sx, sy};
        }

        public static RectF j(float left, float top, float right, float bottom) {
            return new RectF(left, top, right, bottom);
        }
    }

    /** The outer scale a double tap zooms to in this base view; see k. */
    protected float a = 2f;

    private final Matrix outerMatrix = new Matrix();
    private f_2 matrixChangedListener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float outerScale = e_2.c(outerMatrix)[0];
                float target = k(e_2.c(getInnerMatrix())[0], outerScale);
                scaleBy(target / outerScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    outerMatrix.postTranslate(-distanceX, -distanceY);
                    keepInBounds();
                    applyMatrix(true);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setMatrixChangedListener(f_2 listener) {
        matrixChangedListener = listener;
    }

    protected float getMaxScale() {
        return 4f;
    }

    /**
     * The outer scale a double tap goes to, from the inner scale and the current outer scale: up to
     * a from below it, else back to 1.
     */
    protected float k(float innerScale, float outerScale) {
        return outerScale < a ? a : 1f;
    }

    /** Copies the outer matrix (the user's zoom and pan) into matrix and returns it. */
    public Matrix p(Matrix matrix) {
        matrix.set(outerMatrix);
        return matrix;
    }

    /** Copies the whole image matrix (inner fit, then outer) into matrix and returns it. */
    public Matrix s(Matrix matrix) {
        matrix.set(getInnerMatrix());
        matrix.postConcat(outerMatrix);
        return matrix;
    }

    /** Bounds of the image on screen now, in r if given. */
    public RectF q(RectF r) {
        if (r == null) {
            r = new RectF();
        }
        Drawable drawable = getDrawable();
        if (drawable == null) {
            r.setEmpty();
            return r;
        }
        r.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        s(new Matrix()).mapRect(r);
        return r;
    }

    /** Bounds the image would have with outer matrix m scaled by sf about (dx, dy). */
    protected RectF t(Matrix m, float sf, float dx, float dy) {
        Matrix gm = e_2.g(m);
        gm.postScale(sf, sf, dx, dy);
        gm.preConcat(getInnerMatrix());
        Drawable drawable = getDrawable();
        RectF r = drawable == null ? new RectF()
                : e_2.j(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        gm.mapRect(r);
        e_2.e(gm);
        return r;
    }

    /** Back to the fitted image: clears the outer matrix (the listener is not told). */
    public void w() {
        outerMatrix.reset();
        applyMatrix(false);
    }

    /** Same as w. */
    public void a() {
        w();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyMatrix(false);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // A zoomed image keeps the drag; at fit size a pager around it may take the swipe.
            boolean zoomed = e_2.c(outerMatrix)[0] > 1.01f || event.getPointerCount() > 1;
            getParent().requestDisallowInterceptTouchEvent(zoomed);
        }
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && e_2.c(outerMatrix)[0] < 1f) {
            w();
        }
        return true;
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float outerScale = e_2.c(outerMatrix)[0];
        float target = Math.min(outerScale * factor, getMaxScale());
        if (target <= 0 || outerScale <= 0) {
            return;
        }
        factor = target / outerScale;
        outerMatrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        applyMatrix(true);
    }

    /** Centres an image narrower or lower than the view, and leaves no gap at a larger one's edges. */
    private void keepInBounds() {
        RectF bound = t(outerMatrix, 1f, 0, 0);
        float dx = 0;
        float dy = 0;
        if (bound.width() <= getWidth()) {
            dx = getWidth() / 2f - bound.centerX();
        } else if (bound.left > 0) {
            dx = -bound.left;
        } else if (bound.right < getWidth()) {
            dx = getWidth() - bound.right;
        }
        if (bound.height() <= getHeight()) {
            dy = getHeight() / 2f - bound.centerY();
        } else if (bound.top > 0) {
            dy = -bound.top;
        } else if (bound.bottom < getHeight()) {
            dy = getHeight() - bound.bottom;
        }
        outerMatrix.postTranslate(dx, dy);
    }

    private Matrix getInnerMatrix() {
        Matrix inner = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            inner.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return inner;
    }

    private void applyMatrix(boolean byGesture) {
        setImageMatrix(s(new Matrix()));
        if (byGesture && matrixChangedListener != null) {
            matrixChangedListener.a(this);
        }
    }
}
