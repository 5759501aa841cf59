/*
 * Shows one tile of an annotation image's detail panel: either an attached picture with its
 * description, a "file not found" message, or an add button. The owning group sets imageIndex and
 * infoIndex, then calls setImageInfo or setInfoType. setImageInfo resolves and decodes the file
 * and picks the tile type. onClick then branches on that same type to open the viewer activity or
 * ask the native layer to add an entry. Both setters use the child views, so they only work after
 * onFinishInflate has run.
 */
package com.BraroTra.CPSDK.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWAnnotationImageViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.ResourceIds.IdRes;
import com.BraroTra.CPSDK.ResourceIds.StringRes;

public class ZWAnnotationImageInfoViewGroup extends RelativeLayout implements View.OnClickListener {
    /**
     * Annotation image this tile belongs to. The owning group sets it, and it is sent with the
     * click as "imageIndex".
     */
    public int imageIndex;
    /**
     * Slot of this tile among the image's info entries. It is sent to the viewer as
     * "currentInfoIndex".
     */
    public int infoIndex;

    /**
     * Holds the path as given, and is replaced by the resolved full path only when decoding
     * succeeds.
     */
    private String imagePath;
    private String description;
    private ZWImageButton addButton;
    private ZWImageButton imageButton;
    private TextView descView;
    private TextView pathView;
    /**
     * 0 means image shown, 1 means file missing, 2 means add button. The value drives both
     * setInfoType and onClick.
     */
    private int infoType;
    private Context context = null;

    public ZWAnnotationImageInfoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (this.isInEditMode()) {
            return;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation, and setImageInfo and setInfoType dereference
        // these fields.
        addButton = (ZWImageButton)findViewById(IdRes.addImageButton);
        imageButton = (ZWImageButton)findViewById(IdRes.imageInfoButton);
        descView = (TextView)findViewById(IdRes.imageInfoDesc);
        pathView = (TextView)findViewById(IdRes.imageInfoPath);
        // The whole tile is the click target, so a tap anywhere on it goes to onClick.
        this.setOnClickListener(this);
    }

    public void setImageInfo(String path, String desc) {
        imagePath = path;
        description = desc;
        // The native lookup turns the stored path into a file path. decodeFile returns null when
        // that file cannot be decoded.
        String fullPath = ZWDwgJni.findImageFile(path);
        Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
        // A zero-sized bitmap is treated the same as a missing file.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            setInfoType(1);
            // The message shows the unresolved path, because imagePath is only overwritten in the
            // success branch.
            pathView.setText(String.format(getContext().getString(StringRes.FileNotFounded), imagePath));
        }
        else {
            imagePath = fullPath;
            setInfoType(0);
            imageButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            BitmapDrawable image = new BitmapDrawable(context.getResources(), bitmap);
            imageButton.setCustomScaleType(ImageView.ScaleType.FIT_CENTER);
            imageButton.setNormalImage(image);
            descView.setText(description);
        }
    }

    public void setInfoType(int type) {
        infoType = type;
        switch (infoType) {
            case 0: // image found
                addButton.setVisibility(INVISIBLE);
                imageButton.setVisibility(VISIBLE);
                descView.setVisibility(VISIBLE);
                pathView.setVisibility(INVISIBLE);
                // Only a found image is long-clickable, so only real images can start delete mode
                // in the owning group.
                setLongClickable(true);
                break;
            case 1: // image file not found
                addButton.setVisibility(INVISIBLE);
                imageButton.setVisibility(INVISIBLE);
                descView.setVisibility(INVISIBLE);
                pathView.setVisibility(VISIBLE);
                setLongClickable(false);
                break;
            case 2: // add button
                addButton.setVisibility(VISIBLE);
                imageButton.setVisibility(INVISIBLE);
                descView.setVisibility(INVISIBLE);
                pathView.setVisibility(INVISIBLE);
                setLongClickable(false);
                break;
            // Any other value is stored in infoType but leaves visibility unchanged, and onClick
            // then does nothing for it.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (infoType) {
            case 0:
                // This cast requires the view's context to be an Activity.
                Activity activity = (Activity)getContext();
                Intent intent = new Intent(activity, ZWAnnotationImageViewerActivity.class);
                intent.putExtra("imageIndex", imageIndex);
                intent.putExtra("currentInfoIndex", infoIndex);
                activity.startActivity(intent);
                break;
            case 1:
                break;
            case 2:
                // The add tile only asks the native layer for a new entry on this image. No view
                // is updated here.
                ZWDwgJni.addImageInfo(imageIndex);
                break;
            default:
                break;
        }
    }
}
