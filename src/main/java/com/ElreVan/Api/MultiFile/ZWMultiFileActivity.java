/*
 * Shows a bottom popup with one thumbnail card per file held by the multi-file manager, and
 * returns the user's choice to the caller through setResult. Tapping the first card, or touching
 * outside the cards, cancels. Tapping any other card returns that file's FilePath and
 * MetaDataType. "Open other" starts file selection under request code 1 and passes its result on.
 * Close-all empties the manager. Cards are inflated in onCreate, but their widths, snapshots and
 * names are set in a global layout listener once the list height is known. A card's position in
 * snapshotList is also its index in the manager.
 */
package com.ElreVan.Api.MultiFile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWMultiFileActivity extends ZWBaseActivity 
{
	private LinearLayout snapshotList;
	private Space snapshotLeftSpace;
	private Space snapshotRightSpace;
	/**
	 * -1 means no layout pass has been handled yet. Comparing it with the measured list height
	 * redoes the sizing only when that height changes, and the negative value marks the first pass
	 * for the initial scroll.
	 */
	private int lastListHeight = -1;
	/**
	 * topOffset and bottomOffset are taken off the list height to give the snapshot height, and
	 * itemMargin is added to each card's width.
	 */
	private static final int topOffset = ElreVan_Api_Utility.dip2px(27);
	private static final int bottomOffset = ElreVan_Api_Utility.dip2px(48);
	private static final int itemMargin = ElreVan_Api_Utility.dip2px(60);

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Applied before setContentView so that the popup style is in the theme when the layout is
		// inflated.
		getTheme().applyStyle(R.style.ZWStylePopupBottom, true);
		setContentView(R.layout.multifilelayout);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ElreVan_Api_Utility.onAppStart(this);
		
		ActionBar actionBar = getActionBar();
        if (actionBar != null) 
        {
            actionBar.hide();
        }
        
        // Style 0 switches to a white rounded background with textcolor1 text; any other value,
        // including the default 1, keeps the layout's own colours.
        int ActivityStyle = getIntent().getIntExtra("ActivityStyle", 1);
		
		if (ActivityStyle == 0) 
		{
			findViewById(R.id.backgroundView).setBackground(getResources().getDrawable(R.drawable.bottom_round_bg_white));
			TextView closeAllBtn = (TextView) findViewById(R.id.closeAllBtn);
			closeAllBtn.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
			
			TextView titleView = (TextView) findViewById(R.id.titleView);
			titleView.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
		}
        
        View scrollContainer = findViewById(R.id.scrollContainer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollContainer.getLayoutParams();
        // The container is a third of the screen height plus 143 dp; for example, 1920 px gives
        // 640 px plus dip2px(143). The layout listener applies the same rule again.
        params.height = getResources().getDisplayMetrics().heightPixels / 3 + ElreVan_Api_Utility.dip2px(143);
        scrollContainer.setLayoutParams(params);
		
		findViewById(R.id.openOtherBtn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Request code 1 is the one onActivityResult checks before it forwards the chosen
				// file.
				ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().selectFile(ZWMultiFileActivity.this, ElreVan_Api_FileTypeManager.FileType.UNKNOWN, 1);
			}
		});
		
		findViewById(R.id.closeAllBtn).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ElreVan_Api_MultiFileManager.shareInstance().closeAllFile();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		snapshotList = (LinearLayout) findViewById(R.id.snapshotListView);
		snapshotLeftSpace = (Space) findViewById(R.id.snapshotListLeft);
		snapshotRightSpace = (Space) findViewById(R.id.snapshotListRight);
		// fileCount is read again on each pass, and card i is bound to manager index i.
		for (int i = 0; i < ElreVan_Api_MultiFileManager.shareInstance().fileCount(); i ++)
		{
			RelativeLayout v = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.multifileitem, null);
			// Weight 1 with zero width is only a starting size; the layout listener replaces it
			// with a fixed width.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
			param.weight = 1;
			if (ActivityStyle == 0) 
			{
				v.findViewById(R.id.fileSnapShotBg).setBackgroundColor(getResources().getColor(R.color.zw5_pdf_background));
				TextView fileName = (TextView) v.findViewById(R.id.fileName);
				fileName.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
			}
			snapshotList.addView(v, param);
			
			v.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The index is looked up at click time, not taken from the loop's i, so it
					// stays correct after earlier cards are deleted.
					int index = snapshotList.indexOfChild(v);
					if (index == 0) 
					{
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					else 
					{
						String filePath = ElreVan_Api_MultiFileManager.shareInstance().fileAtIndex(index);
						int type = ElreVan_Api_MultiFileManager.shareInstance().metaDataTypeAtIndex(index);
						Intent data = new Intent();
						data.putExtra("FilePath", filePath);
						data.putExtra("MetaDataType", type);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			});
			
			View deleteBtn = v.findViewById(R.id.multifile_delete);
			// The first card gets no delete button, so the file at index 0 cannot be removed from
			// this screen.
			if (i == 0) 
			{
				deleteBtn.setVisibility(View.GONE);
			}
			else 
			{
				deleteBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// This assumes the delete button is a direct child of the card's
						// RelativeLayout.
						RelativeLayout rl = (RelativeLayout) v.getParent();
						int index = snapshotList.indexOfChild(rl);
						// The manager entry and the card are removed at the same index, which
						// keeps later view positions matching manager indexes.
						ElreVan_Api_MultiFileManager.shareInstance().removeFileAtIndex(index);
						snapshotList.removeView(rl);
					}
				});
			}
		}
		
		// The listener is never removed and fires on every layout of the root view, so
		// lastListHeight filters out passes where nothing changed.
		snapshotList.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
            @Override
            public void onGlobalLayout()
            {
                int listHeight = snapshotList.getMeasuredHeight();
                if (lastListHeight != listHeight)
                {
                	
                	/*
                	 * 重新设置scrollContainer的高度
                	 */
					Display disp = getWindowManager().getDefaultDisplay();  
			        View scrollContainer = findViewById(R.id.scrollContainer);
			        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollContainer.getLayoutParams();
			        params.height = disp.getHeight() / 3 + ElreVan_Api_Utility.dip2px(143);
			        scrollContainer.setLayoutParams(params);
                	
                	int w = getWindow().getDecorView().getMeasuredWidth();
                	int h = getWindow().getDecorView().getMeasuredHeight();
                	
                	// Snapshots keep the window's aspect ratio. For example, a 1080x1920 decor
                	// view with a 480 px image height gives a scale of 0.25 and an imageWidth of
                	// 270.
                	int imageHeight = snapshotList.getMeasuredHeight() - topOffset - bottomOffset;
                	float scale = (float)imageHeight / (float)h;
                	int imageWidth = (int)((float)w * scale);
                	
                	LinearLayout.LayoutParams leftSpaceParams = (LinearLayout.LayoutParams) snapshotLeftSpace.getLayoutParams();
                	// Each side space is half of what is left after one card, so the first and
                	// last cards can scroll to the centre; with w 1080 and imageWidth 270, it is
                	// (810 - itemMargin) / 2.
                	leftSpaceParams.width = (w - imageWidth - itemMargin) / 2;
                	snapshotLeftSpace.setLayoutParams(leftSpaceParams);
                	
                	LinearLayout.LayoutParams rightSpaceParams = (LinearLayout.LayoutParams) snapshotRightSpace.getLayoutParams();
                	rightSpaceParams.width = (w - imageWidth - itemMargin) / 2;
                	snapshotRightSpace.setLayoutParams(rightSpaceParams);
                	
                	for (int i = 0; i < snapshotList.getChildCount(); i ++) 
                	{
                		RelativeLayout v = (RelativeLayout) snapshotList.getChildAt(i);
                		LinearLayout.LayoutParams vParams = (LinearLayout.LayoutParams) v.getLayoutParams();
                		vParams.width = imageWidth + itemMargin;
                		v.setLayoutParams(vParams);
                		
                		ImageView snapshotView = (ImageView) v.findViewById(R.id.fileSnapshot);
                		// Each snapshot is requested at the computed size for the manager index
                		// that matches the child's position.
                		snapshotView.setImageBitmap(ElreVan_Api_MultiFileManager.shareInstance().getSnapshot(i, imageWidth, imageHeight));
                		TextView fileName = (TextView) v.findViewById(R.id.fileName);
                		String fileNameString = ZWString.lastPathComponent(ElreVan_Api_MultiFileManager.shareInstance().fileAtIndex(i));
                		// Type 4 shows the fixed name "Drawing1.dwg" instead of the last path
                		// component.
                		if (ElreVan_Api_MultiFileManager.shareInstance().metaDataTypeAtIndex(i) == 4)
                		{
                			fileNameString = "Drawing1.dwg";
                		}
                		fileName.setText(fileNameString);
                	}
                	
                	// On the first pass only, and only when there are at least two files, the list
                	// scrolls one card width after 500 ms to bring the second card into view. The
                	// HorizontalScrollView is taken to be snapshotList's grandparent.
                	if (lastListHeight < 0 && ElreVan_Api_MultiFileManager.shareInstance().fileCount() > 1)
                	{
                		snapshotList.postDelayed(new Runnable() {
                			@Override
                			public void run()
                			{
                				HorizontalScrollView hsv = (HorizontalScrollView) snapshotList.getParent().getParent();
								hsv.smoothScrollTo(imageWidth + itemMargin, 0);
                			}
                		}, 500);
                	}
                	
                    // This is recorded after the updates, so a later pass at the same height does
                    // nothing.
                    lastListHeight = snapshotList.getMeasuredHeight();
                }
            }
        });
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A result other than OK from the selection leaves this popup open. On OK, data is assumed
		// to be non-null and its path and type are passed on as this activity's result.
		if (requestCode == 1) 
		{
			if (resultCode == RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				String filePath = bundle.getString("FilePath");
				int type = bundle.getInt("MetaDataType");
				Intent d = new Intent();
				d.putExtra("FilePath", filePath);
				d.putExtra("MetaDataType", type);
				setResult(RESULT_OK, d);
				finish();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The utility's pause and resume hooks pair with the onAppStart call in onCreate.
		ElreVan_Api_Utility.onPause(this);
	}

	@Override
	public void onResume() {
		ElreVan_Api_Utility.onResume(this);
		super.onResume();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Touches reach this method only when no view consumes them, such as outside the cards,
		// and the finger lifting there cancels the popup.
		if (event.getAction() == MotionEvent.ACTION_UP) 
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}
		return false;
	}
}
