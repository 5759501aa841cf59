/*
 * Overlay for placing an image into a drawing: one editable image with four corner handles, plus a
 * layer of earlier placed copies. Dragging the image moves it. Dragging a handle goes through
 * constrainHandle, which keeps the box at the image's aspect ratio and above a minimum size;
 * resizeByHandle then resizes the image and updateHandles recenters the handles on its corners.
 * Placements and drags are stored in ZWDwgJni as left, bottom, width and negative height, and
 * updateImageLayout reads those four-float records back to lay out every image. Touches the image
 * and handles don't take go to a GestureHandler, whose pan and zoom callbacks are forwarded to
 * ZWDwgJni.
 */
package com.BraroTra.CPSDK.View;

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

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.GestureHandler;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.ResourceIds;

import java.util.ArrayList;

public final class ZWInsertImageViewGroup extends RelativeLayout implements GestureHandler.GestureListener {
    /**
     * Minimum extent in pixels that constrainHandle allows for the image's shorter side.
     */
    private static final int handleSize = ScreenUtils.dpToPx(44.0F);
    private GestureHandler gestureHelper;
    private ImageView insertImage;//当前编辑的图片
    private RelativeLayout insertedImageLayer;//其余插入的图片
    private ArrayList<View> handles;//顶点控制点view
    private int handleWidth;//顶点控制点宽度
    private int handleHeight;//顶点控制点高度
    /**
     * Kept as height / width, so for example 0.5 means the image is twice as wide as tall;
     * constrainHandle uses it to hold the shape.
     */
    private float aspectRatio;// 高宽比
    private String filePath;
    /**
     * One drawable is shared as the background of every copied image; the 1px padding on the
     * copies leaves this 1px stroke visible around the picture.
     */
    private ShapeDrawable borderDrawable;//图片外边框

    public ZWInsertImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handles = new ArrayList<View>();
        if (!this.isInEditMode()) {

            // 捏合、双击、拖动等手势操作
            this.gestureHelper = new GestureHandler(context, this);
            this.gestureHelper.setLongPressEnabled(false);
            //获取控制点图片分辨率
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the icon's size is read and no bitmap is kept;
            // initHandle later gives each handle view this size.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), ResourceIds.DrawableRes.icon_common_location, opts);
            this.handleWidth = opts.outWidth;
            this.handleHeight = opts.outHeight;

            //定义ShapeDrawable，作为边框
            borderDrawable = new ShapeDrawable();
            borderDrawable.setShape(new RectShape());
            borderDrawable.getPaint().setStrokeWidth(1);
        }
    }

    /**
     * Returns nothing; it reads the current color from ZWDwgJni and sets it on the border paint.
     * The lowest byte becomes red, the next green and the third blue, with alpha forced to 255;
     * for example 0x0000FF00 gives pure green.
     */
    public void getColor() {
        int color = (int) ZWDwgJni.getCeColor();
        int a = 255;
        int r = (color & 0x000000ff);
        int g = (color & 0x0000ff00) >> 8;
        int b = (color & 0x00ff0000) >> 16;
        borderDrawable.getPaint().setARGB(a, r, g, b);
    }

    /**
     * Must run after the children are inflated and before setup, addImage or updateImageLayout,
     * since all of them use the views looked up here.
     */
    public void initViews() {
        this.initHandle(ResourceIds.IdRes.ltPoint);//顶点坐标，左上
        this.initHandle(ResourceIds.IdRes.lbPoint);//左下
        this.initHandle(ResourceIds.IdRes.rtPoint);//右上
        this.initHandle(ResourceIds.IdRes.rbPoint);//右下

        this.insertImage = (ImageView) this.findViewById(ResourceIds.IdRes.insert_Image);
        this.insertImage.setOnTouchListener(this.dragListener);

        this.insertedImageLayer = (RelativeLayout) this.findViewById(ResourceIds.IdRes.insertedImageLayer);
    }

    public void updateImageLayout() {
        // Records are four floats each (left, bottom, width, negative height). The last record
        // belongs to insertImage and each earlier one to the layer child with the same index, so
        // the layer needs at least count - 1 children. For example, 12 floats give count 3:
        // records 0 and 1 go to children 0 and 1, and record 2 goes to insertImage.
        float[] imageInfo = ZWDwgJni.getImageInfo();
        int count = imageInfo.length / 4;

        for (int i = 0, j = 0; i < count; ++i) {
            float leftMargin = imageInfo[j++];
            float topMargin = imageInfo[j++];
            float width = imageInfo[j++];
            float height = imageInfo[j++];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
            if (i == count - 1) {
                params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
            } else {
                params = (RelativeLayout.LayoutParams) this.insertedImageLayer.getChildAt(i).getLayoutParams();
            }

            params.leftMargin = (int) leftMargin;
            // Stored height is negative, so bottom + height gives the top; for example bottom 500
            // and height -200 give topMargin 300 and, on the next line, a height of 200.
            params.topMargin = (int) (topMargin + height);
            params.width = (int) width;
            params.height = (int) -height;
            if (i == count - 1) {
                this.insertImage.setLayoutParams(params);
            } else {
                this.insertedImageLayer.getChildAt(i).setLayoutParams(params);
            }
        }

        // Only the handles need a refresh, because they follow insertImage's corners.
        this.updateHandles();
    }

    public void setFilePath(String file) {
        this.filePath = file;
    }

    public void setup(boolean restored) {
        Bitmap bitmap = BitmapFactory.decodeFile(this.filePath);
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            // 1 is View.LAYER_TYPE_SOFTWARE.
            this.insertImage.setLayerType(1, null);

            this.insertImage.setImageBitmap(bitmap);
            // When restored, only the bitmap and the ratio are set. The position comes later from
            // updateImageLayout.
            this.aspectRatio = (float) bitmap.getHeight() / (float) bitmap.getWidth();
            if (!restored) {

                int image_width = bitmap.getWidth();
                int image_height = bitmap.getHeight();
                int screen_width = ScreenUtils.getScreenWidth();
                int screen_height = ScreenUtils.getScreenHeight();
                // Any file except the unscaled-image path is fitted into half the screen in its
                // tighter direction. For example, a 2000x1000 image on a 1080x1920 screen gives
                // min(0.27, 0.96) = 0.27, so it becomes 540x270.
                if (!this.filePath.equalsIgnoreCase(FileUtils.getUnscaledImagePath())) {
                    float scale = screen_width / (float) image_width / 2.0F;
                    float scaleH = screen_height / (float) image_height / 2.0F;
                    scale = scale < scaleH ? scale : scaleH;
                    image_width = (int) (image_width * scale);
                    image_height = (int) (image_height * scale);
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
                // Centers the image; the right and bottom margins mirror the left and top ones on
                // the next lines.
                params.leftMargin = screen_width / 2 - image_width / 2;
                params.topMargin = screen_height / 2 - image_height / 2;
                params.width = image_width;
                params.height = image_height;
                params.rightMargin = params.leftMargin;
                params.bottomMargin = params.topMargin;
                // Recomputed from the truncated integer size, so the ratio matches the box that is
                // actually laid out.
                this.aspectRatio = (float) params.height / (float) params.width;
                this.insertImage.setLayoutParams(params);
                this.updateHandles();
                // isNew true adds a record for this image in ZWDwgJni, instead of updating the
                // current one.
                this.storeImageInfo(true);
            }

        } else {
            // If the file can't be decoded into a non-empty bitmap, a file in the temp directory
            // is deleted and ZWDwgJni undoes its last command.
            if (this.filePath.startsWith(FileUtils.getTempDirectory())) {
                FileUtils.deleteFile(this.filePath);
            }

            ZWDwgJni.cmdUndo();
        }
    }

    public void clearImages() {
        this.insertedImageLayer.removeAllViews();
        this.insertImage.setImageDrawable(null);
        ZWDwgJni.cleanImageInfo();
    }


    /**
     * Only the number of copies is saved; their positions are set again later by updateImageLayout
     * from the records kept in ZWDwgJni.
     */
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.childCount = this.insertedImageLayer.getChildCount();
        return ss;
    }

    @SuppressLint("NewApi")
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            // Rebuilds each copy with the same drawable, scale type, border and padding that
            // addImage uses, but leaves its position to updateImageLayout.
            for (int i = 0; i < ss.childCount; ++i) {
                ImageView childView = new ImageView(this.getContext());
                childView.setLayerType(1, null);

                childView.setImageDrawable(this.insertImage.getDrawable());
                childView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
                    childView.setBackground(borderDrawable);
                } else {
                    childView.setBackgroundDrawable(borderDrawable);
                }

                childView.setPadding(1, 1, 1, 1);
                this.insertedImageLayer.addView(childView);
            }

        }
    }

    /**
     * Shared by insertImage and all four handles; only one view can be dragged at a time.
     */
    OnTouchListener dragListener = new OnTouchListener() {
        private boolean dragging;
        private View activeView;
        private Point touchOffset = new Point();

        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            // Masking with 255 (ACTION_MASK) removes the pointer index, so a second finger shows
            // up as ACTION_POINTER_DOWN.
            switch (event.getAction() & 255) {
                case MotionEvent.ACTION_DOWN:
                    // While another view is being dragged, a down on this view is refused by
                    // returning false.
                    if (this.activeView == null || this.activeView == view) {
                        this.activeView = view;
                        this.dragging = true;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // Keeps the finger's offset from the view's top-left corner so the view
                        // does not jump; for example, a touch at raw (300,400) on a view at
                        // margins (250,380) gives an offset of (50,20).
                        this.touchOffset.x = x - layoutParams.leftMargin;
                        this.touchOffset.y = y - layoutParams.topMargin;
                        break;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (this.dragging) {
                        x -= this.touchOffset.x;
                        y -= this.touchOffset.y;
                        Point location = new Point(x, y);
                        // constrainHandle returns the location of the image itself unchanged, so
                        // only handle positions are corrected.
                        location = ZWInsertImageViewGroup.this.constrainHandle(view.getId(), location);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.leftMargin = location.x;
                        layoutParams.topMargin = location.y;
                        layoutParams.rightMargin = ScreenUtils.getScreenWidth() - location.x - layoutParams.width;
                        layoutParams.bottomMargin = ScreenUtils.getScreenHeight() - location.y - layoutParams.height;
                        view.setLayoutParams(layoutParams);
                        // For the image itself no branch in resizeByHandle matches, so this call
                        // only stores the moved position.
                        ZWInsertImageViewGroup.this.resizeByHandle(view.getId(), location);
                        ZWInsertImageViewGroup.this.updateHandles();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.activeView = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger stops the drag; dragging stays false until the next
                    // ACTION_DOWN.
                    this.dragging = false;
            }

            return true;
        }
    };

    private void initHandle(int id) {//初始化控制点View4个顶点
        RelativeLayout.LayoutParams params = null;
        ImageView handle = (ImageView) this.findViewById(id);
        handle.setOnTouchListener(this.dragListener);
        this.handles.add(handle);
        params = (RelativeLayout.LayoutParams) handle.getLayoutParams();
        params.width = this.handleWidth;
        params.height = this.handleHeight;
    }

    @SuppressLint("NewApi")
    public void addImage() {//添加图片，已存在一张图片为基准
        RelativeLayout.LayoutParams params = null;
        params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
        ImageView childView = new ImageView(this.getContext());//新建Image
        childView.setLayerType(1, null);

        childView.setImageDrawable(this.insertImage.getDrawable());//复制原image，以此进行更改
        childView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN) {
            childView.setBackground(borderDrawable);
        } else {
            childView.setBackgroundDrawable(borderDrawable);
        }
        childView.setPadding(1, 1, 1, 1);
        this.insertedImageLayer.addView(childView);
        // The copy gets its own params object built from the current ones, so the margin changes
        // below move only insertImage.
        childView.setLayoutParams(new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) params));

        params.leftMargin += params.width / 4;
        params.rightMargin -= params.width / 4;
        params.topMargin += params.height / 4;
        params.bottomMargin -= params.height / 4;
        this.insertImage.setLayoutParams(params);
        this.storeImageInfo(true);
        this.updateHandles();
    }

    /**
     * Works relative to the corner opposite the dragged handle, which stays fixed. The offset is
     * pulled onto the line that has the image's ratio, then pushed out so the shorter side is at
     * least handleSize. Example for ltPoint with a 200x100 image at (100,300) (ratio 0.5, fixed
     * corner (300,400)): dragging to (50,250) gives the offset (-250,-150). Its slope 0.6 is above
     * 0.5, so y becomes -125, and the result is (50,275) as long as handleSize is below 125.
     */
    private Point constrainHandle(int handleId, Point location) {//校正控制点位置
        PointF pt = null;
        RelativeLayout.LayoutParams insertImageLayoutParams = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
        float scaleWidth = insertImageLayoutParams.width;
        float scaleHeight = insertImageLayoutParams.height;
        // The image itself, and any image without a positive width, pass through unchanged.
        if (scaleWidth > 0.0F && handleId != ResourceIds.IdRes.insert_Image) {
            float aspectRatio = this.aspectRatio;
            float r;
            if (handleId == ResourceIds.IdRes.ltPoint) {//处理左上顶点坐标，以全局(x,y)为基础，出去除图片右下顶点(scaleWidth,scaleHeight)
                pt = new PointF(location.x - insertImageLayoutParams.leftMargin - scaleWidth, location.y - insertImageLayoutParams.topMargin - scaleHeight);
                // If the handle is dragged past the fixed corner, the height offset is zeroed and
                // the minimum-size step below sets the final size.
                if (pt.x >= 0.0F) {
                    pt.y = 0.0F;
                } else if (pt.y / pt.x > aspectRatio) {
                    pt.y = pt.x * aspectRatio;
                } else {
                    pt.x = pt.y / aspectRatio;
                }

                // A tall image (ratio >= 1) has its width held at handleSize or more; a wide image
                // has its height held at handleSize or more. The other axis follows from the
                // ratio.
                if (aspectRatio >= 1.0F && pt.x > (float) (-handleSize)) {//处理新的左上顶点，使x/y满足w/h
                    pt.x = (float) (-handleSize);
                    pt.y = pt.x * aspectRatio;
                } else if (aspectRatio < 1.0F && pt.y > (float) (-handleSize)) {//同上
                    pt.y = (float) (-handleSize);
                    pt.x = pt.y / aspectRatio;
                }

                pt.x += insertImageLayoutParams.leftMargin + scaleWidth;
                pt.y += insertImageLayoutParams.topMargin + scaleHeight;
            } else if (handleId == ResourceIds.IdRes.rtPoint) {
                // The top-right and bottom-left offsets have opposite signs in x and y, so the
                // negated ratio is the slope of the line to hold.
                r = -this.aspectRatio;
                pt = new PointF(location.x - insertImageLayoutParams.leftMargin, location.y - insertImageLayoutParams.topMargin - scaleHeight);
                if (pt.x <= 0.0F) {
                    pt.y = 0.0F;
                } else if (pt.y / pt.x < r) {
                    pt.y = pt.x * r;
                } else {
                    pt.x = pt.y / r;
                }

                if (r <= -1.0F && pt.x < (float) handleSize) {
                    pt.x = (float) handleSize;
                    pt.y = pt.x * r;
                } else if (r > -1.0F && pt.y > (float) (-handleSize)) {
                    pt.y = (float) (-handleSize);
                    pt.x = pt.y / r;
                }

                pt.x += (float) insertImageLayoutParams.leftMargin;
                pt.y += insertImageLayoutParams.topMargin + scaleHeight;
            } else if (handleId == ResourceIds.IdRes.lbPoint) {
                r = -this.aspectRatio;
                pt = new PointF(location.x - insertImageLayoutParams.leftMargin - scaleWidth, location.y - insertImageLayoutParams.topMargin);
                if (pt.x >= 0.0F) {
                    pt.y = 0.0F;
                } else if (pt.y / pt.x < r) {
                    pt.y = pt.x * r;
                } else {
                    pt.x = pt.y / r;
                }

                if (r <= -1.0F && pt.x > (float) (-handleSize)) {
                    pt.x = (float) (-handleSize);
                    pt.y = pt.x * r;
                } else if (r > -1.0F && pt.y < (float) handleSize) {
                    pt.y = (float) handleSize;
                    pt.x = pt.y / r;
                }

                pt.x += insertImageLayoutParams.leftMargin + scaleWidth;
                pt.y += (float) insertImageLayoutParams.topMargin;
            } else if (handleId == ResourceIds.IdRes.rbPoint) {
                pt = new PointF(location.x - insertImageLayoutParams.leftMargin, location.y - insertImageLayoutParams.topMargin);
                if (pt.x <= 0.0F) {
                    pt.y = 0.0F;
                } else if (pt.y / pt.x > aspectRatio) {
                    pt.y = pt.x * aspectRatio;
                } else {
                    pt.x = pt.y / aspectRatio;
                }

                if (aspectRatio >= 1.0F && pt.x < (float) handleSize) {
                    pt.x = (float) handleSize;
                    pt.y = pt.x * aspectRatio;
                } else if (aspectRatio < 1.0F && pt.y < (float) handleSize) {
                    pt.y = (float) handleSize;
                    pt.x = pt.y / aspectRatio;
                }

                pt.x += (float) insertImageLayoutParams.leftMargin;
                pt.y += (float) insertImageLayoutParams.topMargin;
            }

            // Truncating to int can make the box one pixel off the exact ratio.
            return new Point((int) pt.x, (int) pt.y);
        } else {
            return location;
        }
    }

    /**
     * Keeps the corner opposite the handle fixed. Continuing the ltPoint example, the width
     * becomes 200 + (100 - 50) = 250 and the height 100 + (300 - 275) = 125.
     */
    private void resizeByHandle(int handleId, Point location) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
        if (handleId == ResourceIds.IdRes.ltPoint) {//左上顶点
            params.width += params.leftMargin - location.x;
            params.height += params.topMargin - location.y;
            params.leftMargin = location.x;
            params.topMargin = location.y;
        } else if (handleId == ResourceIds.IdRes.rtPoint) {
            params.width = location.x - params.leftMargin;
            params.height += params.topMargin - location.y;
            params.topMargin = location.y;
            params.rightMargin = ScreenUtils.getScreenWidth() - location.x;
        } else if (handleId == ResourceIds.IdRes.lbPoint) {
            params.width += params.leftMargin - location.x;
            params.height = location.y - params.topMargin;
            params.leftMargin = location.x;
            params.bottomMargin = ScreenUtils.getScreenHeight() - location.y;
        } else if (handleId == ResourceIds.IdRes.rbPoint) {//右下顶点
            params.width = location.x - params.leftMargin;
            params.height = location.y - params.topMargin;
            params.rightMargin = ScreenUtils.getScreenWidth() - location.x;
            params.bottomMargin = ScreenUtils.getScreenHeight() - location.y;
        }

        this.insertImage.setLayoutParams(params);
        // isNew false updates the current image's record instead of adding a new one.
        this.storeImageInfo(false);
    }

    /**
     * Centers each handle on its corner by subtracting half the handle size from the corner's
     * position; the right and bottom margins are then recomputed against the screen size.
     */
    private void updateHandles() {
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
        int width = imageParams.width;
        int height = imageParams.height;

        for (View handle : this.handles) {
            RelativeLayout.LayoutParams handleParams = (RelativeLayout.LayoutParams) handle.getLayoutParams();
            int handleId = handle.getId();

            if (handleId == ResourceIds.IdRes.ltPoint) {
                handleParams.leftMargin = imageParams.leftMargin - this.handleWidth / 2;
                handleParams.topMargin = imageParams.topMargin - this.handleHeight / 2;
            } else if (handleId == ResourceIds.IdRes.rtPoint) {
                handleParams.leftMargin = imageParams.leftMargin + width - this.handleWidth / 2;
                handleParams.topMargin = imageParams.topMargin - this.handleHeight / 2;
            } else if (handleId == ResourceIds.IdRes.lbPoint) {
                handleParams.leftMargin = imageParams.leftMargin - this.handleWidth / 2;
                handleParams.topMargin = imageParams.topMargin + height - this.handleHeight / 2;
            } else if (handleId == ResourceIds.IdRes.rbPoint) {
                handleParams.leftMargin = imageParams.leftMargin + width - this.handleWidth / 2;
                handleParams.topMargin = imageParams.topMargin + height - this.handleHeight / 2;
            }

            handleParams.rightMargin = ScreenUtils.getScreenWidth() - handleParams.leftMargin - this.handleWidth;
            handleParams.bottomMargin = ScreenUtils.getScreenHeight() - handleParams.topMargin - this.handleHeight;
        }
    }

    private void storeImageInfo(boolean isNew) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.insertImage.getLayoutParams();
        ZWDwgJni.storeCurrentImageInfo(params.leftMargin, params.topMargin + params.height, params.width, -params.height, isNew);//左边距，底边位置，宽度，高度（取负）
    }

    /**
     * Touches that reach the group itself feed the gesture handler; returning true keeps the rest
     * of the gesture coming here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureHelper.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onTap(PointF p) {
        // Taps are left unconsumed.
        return false;
    }

    @Override
    public boolean isZoomEnabled() {
        return true;
    }

    @Override
    public void onTouchBegin() {
    }

    @Override
    public void onPanZoomEnd() {
        ZWDwgJni.exitPanZoom();
    }

    @Override
    public void onLongPress(boolean finished) {
    }

    @Override
    public void onTouchEnd() {
    }

    @Override
    public void onPan(int duration) {
        // The handler adds up the pan offset, so it is reset after each call and ZWDwgJni receives
        // only the movement since the last call.
        ZWDwgJni.dolly(this.gestureHelper.getPanOffset().x, this.gestureHelper.getPanOffset().y);
        this.gestureHelper.setPanOffset(0.0F, 0.0F);
    }

    @Override
    public void onZoom(boolean isDoubleTap) {
        if (isDoubleTap) {
            ZWDwgJni.doubleTap(this.gestureHelper.getZoomCenter().x, this.gestureHelper.getZoomCenter().y);
        } else {
            ZWDwgJni.zoom(this.gestureHelper.getZoomCenter().x, this.gestureHelper.getZoomCenter().y, this.gestureHelper.getZoomScale());
            // Resetting to 1.0 makes the next zoom call pass only the scale change since this one.
            this.gestureHelper.setZoomScale(1.0);
        }

    }

    /**
     * The context must be a ZWDwgViewerActivity, otherwise the cast throws ClassCastException.
     */
    @Override
    public void onMagnifierHide() {
        ((ZWDwgViewerActivity) this.getContext()).closeMagnifier();
    }

    /**
     * Carries only the count of copied images, alongside the view's own saved state.
     */
    static class SavedState extends BaseSavedState {
        private int childCount;
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields must be read in the same order that writeToParcel writes them.
         */
        private SavedState(Parcel in) {
            super(in);
            this.childCount = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.childCount);
        }
    }
}
