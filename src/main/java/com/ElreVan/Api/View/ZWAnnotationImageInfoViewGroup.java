/*
 * A tile in an annotation image overlay that shows one of three things depending on its info type:
 * a picture with its description (0), a not-found message carrying the path (1), or an add button
 * (2). setImageInfo resolves the path through ZWDwgJni and decodes the file, then picks type 0 or
 * 1. The caller sets type 2 directly. A click anywhere on the tile either opens the viewer
 * activity for type 0 or asks the native layer to add an info for type 2. Both use the public
 * imageIndex and currentInfoIndex, which the caller must assign before the click.
 */
package com.ElreVan.Api.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWAnnotationImageViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;

public class ZWAnnotationImageInfoViewGroup extends RelativeLayout implements View.OnClickListener {
	private ZWImageButton addButton;
	private ZWImageButton imageButton;
	private TextView descText;
	private TextView pathText;
	private String description;
	private String imagePath;
	private Context context;
	/**
	 * Index of the annotation image this tile belongs to. The owning overlay writes it before the
	 * tile is clicked.
	 */
	public int imageIndex;
	public int currentInfoIndex;
	private int infoType;
	private boolean fastViewMode;
	public ZWAnnotationImageInfoViewGroup(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		if(isInEditMode())
			return;
	}
	public void setImageInfo(String path, String desc){
		description = desc;
		imagePath = path;
		// The four child views are found in onFinishInflate, so this method must not be called
		// before inflation finishes.
		String fullPath = ZWDwgJni.findImageFile(path);
		Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
		// A null or zero-sized bitmap means the resolved file could not be decoded. The tile then
		// switches to type 1 and shows the path as passed in, not the resolved one.
		if(bitmap==null || bitmap.getWidth()==0 || bitmap.getHeight()==0){
			setInfoType(1);
			pathText.setText(String.format(getContext().getString(R.string.FileNotFounded), imagePath));
		}else{
			// On success imagePath keeps the resolved full path instead of the one passed in.
			imagePath = fullPath;
			setInfoType(0);
			imageButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			imageButton.setCustomScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			imageButton.setNormalImage(drawable);
			descText.setText(description);
		}
	}
	@Override
	public void onClick(View v) {
		// Type 1 has no case, so a not-found tile ignores clicks.
		switch(infoType){
		case 0:
			// The cast requires the view's context to be an Activity.
			Activity activity = (Activity)getContext();
			Intent intent = new Intent(activity, ZWAnnotationImageViewerActivity.class);
			intent.putExtra("imageIndex", imageIndex);
			intent.putExtra("currentInfoIndex", currentInfoIndex);
			intent.putExtra("FastViewMode", fastViewMode);
			activity.startActivity(intent);
			break;
		case 2:
			ZWDwgJni.addImageInfo(imageIndex);
			break;
		}
	}
	@Override
	protected void onFinishInflate() {
		addButton = (ZWImageButton) findViewById(R.id.addImageButton);
		imageButton = (ZWImageButton) findViewById(R.id.imageInfoButton);
		descText = (TextView) findViewById(R.id.imageInfoDesc);
		pathText = (TextView) findViewById(R.id.imageInfoPath);
		// The listener is set on the group itself, so a tap anywhere on the tile goes to onClick.
		setOnClickListener(this);
	}
	public void setFastView(boolean fastViewMode){
		this.fastViewMode = fastViewMode;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
		
		// Only type 0 makes the tile long-clickable. Any value other than 0, 1 or 2 is stored but
		// changes no visibility.
		switch(infoType){
		case 0:
			addButton.setVisibility(View.INVISIBLE);
			imageButton.setVisibility(View.VISIBLE);
			descText.setVisibility(View.VISIBLE);
			pathText.setVisibility(View.INVISIBLE);
			setLongClickable(true);
			break;
		case 1:
			addButton.setVisibility(View.INVISIBLE);
			imageButton.setVisibility(View.INVISIBLE);
			descText.setVisibility(View.INVISIBLE);
			pathText.setVisibility(View.VISIBLE);
			setLongClickable(false);
			break;
		case 2:
			addButton.setVisibility(View.VISIBLE);
			imageButton.setVisibility(View.INVISIBLE);
			descText.setVisibility(View.INVISIBLE);
			pathText.setVisibility(View.INVISIBLE);
			setLongClickable(false);
			break;
		}
	}
}
