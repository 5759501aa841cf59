/*
 * Shows one annotation-image slot in one of three states: a thumbnail with its description, a
 * message naming a file that could not be found, or an add button. showImageInfo resolves and
 * decodes the image, then picks the thumbnail or missing-file state through setInfoType, which
 * sets the child visibilities and whether the slot can be long-clicked. The owning group writes
 * imageIndex and infoIndex. onClick reads them together with the stored state, either to open the
 * image viewer activity or to ask the native layer to add an image.
 */
package com.BraroTra.ZWCAD.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWAnnotationImageViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.R;

public class ZWAnnotationImageInfoViewGroup extends RelativeLayout implements View.OnClickListener {
    public ZWAnnotationImageInfoViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(this.isInEditMode()) return;
    }

    /**
     * Child lookups happen here because the children exist only once inflation is done.
     * setInfoType and showImageInfo use these fields, so calling them before this point fails. The
     * view registers itself as its own click listener so onClick can act on the current state.
     */
    @Override
    protected void onFinishInflate() {
        addButton = (ZWImageButton)findViewById(R.id.addImageButton);
        infoButton = (ZWImageButton)findViewById(R.id.imageInfoButton);
        descView = (TextView)findViewById(R.id.imageInfoDesc);
        pathView = (TextView)findViewById(R.id.imageInfoPath);

        this.setOnClickListener(this);
    }

    /**
     * Set by the owning group before a click: the annotation image this slot belongs to, and the
     * slot's position among that image's entries.
     */
    public int imageIndex;
    public int infoIndex;

    private ZWImageButton addButton;
    private ZWImageButton infoButton;
    private TextView descView;
    private TextView pathView;

    private String filePath;
    private String description;

    private int infoType;

    public void showImageInfo(String filePath, String description){
        this.filePath = filePath;
        this.description = description;

        // The native lookup turns the stored path into a readable location. A null, undecodable or
        // zero-sized result counts as a missing file.
        String foundPath = ZWDwgJni.findImageFile(this.filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(foundPath);

        if(bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0){
            this.setInfoType(INFO_VIEW_MISSING_FILE);

            // Shows the path as stored in the drawing, not the looked-up one
            pathView.setText(String.format(getContext().getString(R.string.FileNotFounded), this.filePath));
        }else{
            // The stored path is replaced by the found one only when decoding succeeds.
            this.filePath = foundPath;
            this.setInfoType(INFO_VIEW_THUMBNAIL);

            infoButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            infoButton.setImageBitmap(bitmap);
            descView.setText(this.description);
        }
    }

    public static final int INFO_VIEW_THUMBNAIL = 0;
    public static final int INFO_VIEW_MISSING_FILE = 1;
    public static final int INFO_VIEW_NEW_FILE = 2;

    /**
     * Each known type shows exactly one main child and hides the others, and only the thumbnail
     * state is long-clickable. An unknown value is stored but changes no visibility.
     */
    public void setInfoType(int type){
        infoType = type;

        switch (infoType){
            case INFO_VIEW_THUMBNAIL:
                addButton.setVisibility(View.INVISIBLE);
                infoButton.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
                pathView.setVisibility(View.INVISIBLE);
                this.setLongClickable(true);
                break;
            case INFO_VIEW_MISSING_FILE:
                addButton.setVisibility(View.INVISIBLE);
                infoButton.setVisibility(View.INVISIBLE);
                descView.setVisibility(View.INVISIBLE);
                pathView.setVisibility(View.VISIBLE);
                this.setLongClickable(false);
                break;
            case INFO_VIEW_NEW_FILE:
                addButton.setVisibility(View.VISIBLE);
                infoButton.setVisibility(View.INVISIBLE);
                descView.setVisibility(View.INVISIBLE);
                pathView.setVisibility(View.INVISIBLE);
                this.setLongClickable(false);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The missing-file state has no action. The thumbnail case casts the context, so this view
        // must live inside an Activity.
        switch (infoType){
            case INFO_VIEW_THUMBNAIL:
                Activity activity = (Activity)getContext();
                Intent intent = new Intent(activity, ZWAnnotationImageViewerActivity.class);
                intent.putExtra("imageIndex", imageIndex);
                intent.putExtra("currentInfoIndex", infoIndex);
                activity.startActivity(intent);
                break;
            case INFO_VIEW_NEW_FILE:
                ZWDwgJni.addImageInfo(imageIndex);
                break;
            default:
                break;
        }
    }
}
