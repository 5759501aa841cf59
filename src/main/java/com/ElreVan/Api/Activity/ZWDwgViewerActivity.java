/*
 * Runs the drawing viewer and editor screen by connecting the native engine (ZWDwgJni) to the
 * Android views, the main toolbar fragment, child activities and the host bridge taken from the
 * application context. Control arrives mostly as engine calls to the public callbacks here, and as
 * button taps and child-activity results that onActivityResult dispatches by request code. The
 * open file lives in static fields (currentFilePath, its meta-data type, pendingExportPath,
 * exportType), so static nested tasks and recreated instances read the same values. Work posted to
 * the static activityHolder queue looks up the current activity when it runs, and the exiting,
 * saving and exporting flags keep close, save and export from overlapping.
 */
package com.ElreVan.Api.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ElreVan.Api.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.ElreVan.Api.Fragment.Dialog.ZWSharePromtFragment;
import com.ElreVan.Api.Fragment.ToolsBar.ZWMainToolsbarFragment;
import com.ElreVan.Api.Fragment.ToolsBar.ZWToolsbarFragment;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.MultiFile.ZWMultiFileActivity;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.View.ZWAnnotationImageViewGroup;
import com.ElreVan.Api.View.ZWBrushTouchView;
import com.ElreVan.Api.View.ZWDwgActionView;
import com.ElreVan.Api.View.ZWDwgFloatView;
import com.ElreVan.Api.View.ZWDwgPromtView;
import com.ElreVan.Api.View.ZWDwgView;
import com.ElreVan.Api.View.ZWGuideView;
import com.ElreVan.Api.View.ZWInsertImageViewGroup;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_CollectInfo2;
import com.ElreVan.Api.publicApi.ElreVan_Api_ConfirmSavePathCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_DialogUtility;
import com.ElreVan.Api.publicApi.ElreVan_Api_DwgViewerBridge;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_PaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_UploadFileResultCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_UploadImageResultCallback;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.white.progressview.CircleProgressView;

import app.error.AutoSaveCache;
import app.error.BitmapSampler;
import app.error.EventTracker;
import app.error.PlotOptions;
import app.error.ResourceStrings;
import app.error.ToastHelper;
import app.error.PermissionHelper;
import app.error.TaskQueueProvider;
import app.error.ActivityTaskQueue;
import app.error.SearchTypeEntry;
import app.error.SearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActivityDispatch.Callbacks, whose onMessage, onReset and onRefresh drive the progress
 * overlay, and TaskQueueProvider, whose getTaskQueue hands out the shared static queue.
 */
public class ZWDwgViewerActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks, TaskQueueProvider {

	/**
	 * Continuation for an image chosen during insertion. handleImageSelected calls
	 * uploadImageFinish with either a path relative to the drawing's folder or the uploaded file
	 * name, or calls onCancel when the upload fails. Each implementation clears
	 * imageUploadCallback afterwards through a posted task.
	 */
	private interface ImageUploadCallback
	{
		public void onCancel();
		public void uploadImageFinish(String filePath);
	}
	
	/**
	 * Lays out the screen, restores UI state after recreation, then opens a file. A static
	 * currentFilePath still set from an earlier instance is reloaded with loadFile(false), and a
	 * file queued in the application context is opened with loadFile(true). With neither, the
	 * queued tasks are dropped and the activity finishes. Engine settings are then pushed from the
	 * default preferences, and the network receiver, search receiver and guides are built.
	 */
	@Override
	@TargetApi(23)
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        dwgViewerBridge = ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge();
        // Without a bridge nothing here can work, so the application context is asked to
        // re-initialise 100 ms later and this activity finishes at once. The application context
        // is captured rather than the activity, because the activity is finishing.
        if(dwgViewerBridge == null)
		{
			final Context appContext = getApplicationContext();
			new Handler().postDelayed(new Runnable(){
				public void run()
				{
					ElreVan_Api_ApplicationContext.getInstance().needReInit(appContext);
				}
			}, 100);
			finish();
			return;
		}
		setContentView(R.layout.dwgwindow);

        setupWindow();

		progressView = (RelativeLayout)findViewById(R.id.progressView);
		progressBar = (CircleProgressView)findViewById(R.id.progressBar);
		
		// initViews must run before any saved state is applied, because the restore below uses
		// insertImageViewGroup, promptView and the touch views that it looks up.
		initViews();
		
		ElreVan_Api_Utility.onAppStart(this);
		
		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The coordinate-system preference hides the prompt input here, and further down the same
		// preference sets the engine's position view.
		setPromptViewHidden(_preferences.getBoolean(getResources().getString(R.string.ZWCoordinatedSystemKey), false));
		
		// Reads back the flags and view states that onSaveInstanceState wrote. Each key's default
		// covers a bundle that was written without it.
		if(savedInstanceState != null)
		{
			exiting = savedInstanceState.getBoolean(exitKey, false);
			saving = savedInstanceState.getBoolean(savingKey, false);
			exporting = savedInstanceState.getBoolean(exportingKey, false);
			renderEnabled = savedInstanceState.getBoolean(menuBarEnabledKey, false);
			snapshotForSwitch = savedInstanceState.getBoolean(snapshotKey, false);
			promptStringId = savedInstanceState.getInt(promptIdKey, 0);
			cloudTouchVisibility = savedInstanceState.getInt(cloudTouchVisibilityKey, View.INVISIBLE);
			brushTouchVisibility = savedInstanceState.getInt(brushTouchVisibilityKey, View.INVISIBLE); 
			insertImageVisibility = savedInstanceState.getInt(insertImageVisibilityKey, View.INVISIBLE);
			// The insert path is saved only while the insert group is visible, so it is read only
			// in that case. setup(true) is used here, where showInsertImage uses setup(false).
			if(insertImageVisibility == View.VISIBLE)
			{
				insertImagePath = savedInstanceState.getString(insertImagePathKey);
				insertImageViewGroup.setFilePath(insertImagePath);
				insertImageViewGroup.setup(true);
			}
			showPromptText(promptStringId);
			lastPointState.restoreState(savedInstanceState);
			
			promptView.restoreState(savedInstanceState);
			
			// Animation and a numbered value are exclusive: a bar restored as animated ignores the
			// saved progress number.
			progressAnimation = savedInstanceState.getBoolean(pdAnimationKey);
			if(progressAnimation)
			{
				progressBar.setAnimation(true);
			}
			else
				progressBar.setProgress(savedInstanceState.getInt(pdProgressKey));
			progressBar.setVisibility(savedInstanceState.getInt(pdVisibilityKey));
			progressView.setVisibility(savedInstanceState.getInt(pdVisibilityKey));
			insertImageFromToolbar = savedInstanceState.getBoolean(pickImageKey);
		}
		// Runs for fresh and restored starts alike. renderEnabled defaults to true, so the action
		// bar starts enabled on a fresh start.
		setRenderEnabled(renderEnabled);
		cloudTouchView.setVisibility(cloudTouchVisibility);
		// The brush colour is read before the brush view is shown, as showBrushView also does.
		if(brushTouchVisibility == View.VISIBLE)
			brushTouchView.getColor();

		brushTouchView.setVisibility(brushTouchVisibility);
		insertImageViewGroup.setVisibility(insertImageVisibility);
		
		// Places the last-point marker again from the restored LastPointState. A fresh state is
		// hidden at (0, 0).
		if(lastPointState.showLastPoint == true)
		{
			showLastPoint(lastPointState.pos.x, lastPointState.pos.y);
		}
		else
		{
			hideLastPoint();
		}
		
		// currentFilePath is static, so a non-null value left by an earlier instance leads to
		// loadFile(false), which only rebuilds the UI around that file.
		if(currentFilePath != null) {
			loadFile(false);
		}
		else if(ElreVan_Api_ApplicationContext.getInstance().hasNewFile() == true) {
			loadFile(true);
		}
		else
		{
			// No file to show: pending tasks are drained and the screen closes before any engine
			// settings are applied.
			activityHolder.drainTasks(true);
			finish();
			return;
		}
		
		ZWDwgJni.setOSnap(_preferences.getBoolean(getResources().getString(R.string.ZWSnapKey), true));
		ZWDwgJni.setPolarTracker(_preferences.getBoolean(getResources().getString(R.string.ZWPolarTrackKey), true));
		// Snap modes are stored as a set of the strings "1" to "12". A missing set means all
		// twelve are on.
		Set<String>set = _preferences.getStringSet(getResources().getString(R.string.ZWSnapModeKey), null);
		if(set == null)
		{
			set = new HashSet<String>();
			for(int i = 1; i <= 12; ++i)
			{
				String s = String.format("%d", i);
				set.add(s);
			}
		}
		// Each string n sets bit n-1. The default set gives 0xFFF (4095), and {"1","3"} gives 5. A
		// non-numeric entry makes parseInt throw.
		BigInteger value = new BigInteger("0");
		for (String s : set)
		{ 
			value = value.setBit(Integer.parseInt(s) - 1);
		}
		ZWDwgJni.setSnapMode(value.intValue());
		ZWDwgJni.setOrthoMode(_preferences.getBoolean(getResources().getString(R.string.ZWOrthoModeKey), false));
		ZWDwgJni.setSimulateMouseEnabled(_preferences.getBoolean(getResources().getString(R.string.ZWSimulateMouseKey), true));
		ZWDwgJni.setPositionViewVisible(_preferences.getBoolean(getResources().getString(R.string.ZWCoordinatedSystemKey), false));
		ZWDwgJni.setSunlightMode(_preferences.getBoolean(getResources().getString(R.string.ZWSunlightModeKey), false));
		ZWString.setUnitPrecision(Integer.parseInt(_preferences.getString(getResources().getString(R.string.ZWPrecisionKey), "2")));

        // The cached value lets the receiver react only to real changes: each broadcast flips
        // networkAvailable when checkNetWorkAvailable disagrees with it.
        networkAvailable = ElreVan_Api_Utility.checkNetWorkAvailable();
        networkReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                if(networkAvailable != ElreVan_Api_Utility.checkNetWorkAvailable())
                {
                    networkAvailable = !networkAvailable;

                    // Only files of meta-data type 5 react to connectivity. Online, the title is
                    // the bare file name; offline, it gets the read-only suffix and a
                    // lost-connection toast is shown.
                    if(currentFileMetaDataType == 5) {
                        if( networkAvailable ) {
                            setTitle(ZWString.lastPathComponent(currentFilePath));
                        }
                        else {
                            setTitle(String.format("%s(%s)", ZWString.lastPathComponent(currentFilePath), ResourceStrings.getReadOnlyText()));

                            if( !networkAvailable ) {
                                ToastHelper.showMessageById(R.string.LostConnection);
                            }
                        }

                    }
                }

            }

        };

		// Cached copy of the persisted "called" flag for function 3; refreshView sets both the
		// flag and this field.
		magnifierShown = ElreVan_Api_Utility.isFunctionCalled(this, 3);

		// mainHandler carries the autosave runs that scheduleAutosave posts.
		mainHandler = new Handler();
		autosaveEnabled = _preferences.getBoolean(getResources().getString(R.string.ZWAutosaveKey), true);
		String interval = _preferences.getString(getResources().getString(R.string.ZWAutosaveIntervalKey), "5");
		// The interval preference is stored as a string; the default "5" becomes 5000 here before
		// scheduleAutosave applies its multiplier.
		autosaveIntervalMs = Integer.parseInt(interval) * 1000;
		
		// Registered once per instance with LocalBroadcastManager for the action "com.ZWDwgJni".
		// onDestroy unregisters it and clears the field.
		if(searchReceiver == null)
		{
			searchReceiver = new SearchBroadcastReceiver();
			IntentFilter searchfilter = new IntentFilter();
			searchfilter.addAction("com.ZWDwgJni");
			LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, searchfilter);
		}

        // All four guides target the same mode button. showViewFileGuide and showEditFileGuide
        // chain each pair, and they skip their own guide once ZWGuideView.hasShown reports its
        // key.
        viewFileGuide = new ZWGuideView.Builder(this)
                .setGuideKey("view_file_guide")
                .setTargetView(findViewById(R.id.enterEditmodeButton))
                .build();

        viewFilePromptGuide = new ZWGuideView.Builder(this)
                .setGuideKey("view_file_promt")
                .setTargetView(findViewById(R.id.enterEditmodeButton))
                .build();

        editFileGuide = new ZWGuideView.Builder(this)
                .setGuideKey("edit_file_guide")
                .setTargetView(findViewById(R.id.enterEditmodeButton))
                .build();

        editFilePromptGuide = new ZWGuideView.Builder(this)
                .setGuideKey("edit_file_promt")
                .setTargetView(findViewById(R.id.enterEditmodeButton))
                .build();

        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, null, null);
    }

    /**
     * Shows the edit-mode guide on the mode button, then the edit prompt guide when it is
     * dismissed. If the guide's key was shown before, it goes straight to the prompt guide. The
     * custom view keeps only the first image, pinned bottom-right with a 45 dp right margin, and
     * the Chinese or English artwork is chosen by locale.
     */
    private void showEditFileGuide() {
        if(ZWGuideView.hasShown(this, "edit_file_guide")) {
            showEditFilePromptGuide();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.guidemutilviewlayout, null, false);
        ImageView img1 = (ImageView) view.findViewById(R.id.guide_image_one);
        ImageView img2 = (ImageView) view.findViewById(R.id.guide_image_two);
        img2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);//设置该layout_width和layout_height
        LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int marginRight = ElreVan_Api_Utility.dip2px(45);
        LP.setMargins(0,0,marginRight,0);
        img1.setLayoutParams(LP);

        if(ElreVan_Api_Utility.isZhCN()) {
            img1.setImageResource(R.drawable.guide_back_view_cn);
        }
        else {
            img1.setImageResource(R.drawable.guide_back_view_en);
        }

        editFileGuide.setCustomGuideView(view);
        editFileGuide.setResId(R.drawable.guide_switch_view_bt);
        editFileGuide.setNeedOffsetX(true);
        editFileGuide.setDirection(ZWGuideView.Direction.TOP_WRAP);
        editFileGuide.setShape(ZWGuideView.MyShape.CIRCULAR);
        // A tap only hides the guide. Moving on to the prompt guide is left to the dismiss
        // listener below.
        editFileGuide.setOnclickListener(new ZWGuideView.OnGuideClickListener() {
            @Override
            public void onGuideClick() {
                editFileGuide.hide();
            }
        });
        editFileGuide.setDismissListener(new ZWGuideView.OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                showEditFilePromptGuide();
            }
        });
        editFileGuide.prepareTarget();
        editFileGuide.show();


    }

    /**
     * Full-screen prompt for edit mode. A visible view-mode prompt is hidden first, so the two do
     * not stack. Only the second image is kept, centred at the bottom with a 145 dp margin (78 dp
     * in landscape), and the target button is hidden.
     */
    private void showEditFilePromptGuide() {
        if(viewFilePromptGuide.isShowing())
            viewFilePromptGuide.hide();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.guidemutilviewlayout, null, false);
        ImageView img2 = (ImageView) view.findViewById(R.id.guide_image_two);
        ImageView img1 = (ImageView) view.findViewById(R.id.guide_image_one);
        img1.setVisibility(View.GONE);
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//设置该layout_width和layout_height
        LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        LP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        int marginBottom = ElreVan_Api_Utility.dip2px(145);
        if (ElreVan_Api_Utility.isLandscape(this)) {
            marginBottom = ElreVan_Api_Utility.dip2px(78);
        }
        LP.setMargins(0, 0, 0, marginBottom);
        img2.setLayoutParams(LP);
        if(ElreVan_Api_Utility.isZhCN()) {
            img2.setImageResource(R.drawable.guide_edit_dwg_cn);
        }
        else {
            img2.setImageResource(R.drawable.guide_edit_dwg_en);
        }

        editFilePromptGuide.setCustomGuideView(view);
        editFilePromptGuide.setMatchParent(true);
        editFilePromptGuide.setDirection(ZWGuideView.Direction.TOP_WRAP);
        editFilePromptGuide.setHideTargetView(true);
        editFilePromptGuide.prepareFullScreen();
        editFilePromptGuide.showPrompt(true);

    }

    /**
     * Checks whether any installed activity answers the companion app's action and category. Case
     * 5 of the action bar uses this to choose between opening the store page and exporting.
     */
    private  boolean isTargetAppInstalled(Context context){
		  Intent intent = new Intent();
		  intent.setAction("com.huawei.realitystudio.modelData");
		  intent.addCategory("com.BraroTra.ZWCAD");
		  return intent.resolveActivity(context.getPackageManager()) != null;

	}

	/**
	 * Hands the close to the bridge together with the engine's modified flag. reOpenViewer is true
	 * only when called from onNewIntent.
	 */
	private void exitViewer(boolean reOpenViewer)
    {
        dwgViewerBridge.exitHandler(this, ZWDwgJni.isModified(), reOpenViewer);
    }

	/**
	 * Closes any child activities still open under the request codes this screen uses to start
	 * them (5, 6, 7, 9, 10, 11, 12), so none remains above a destroyed viewer.
	 */
	@Override
    public void onDestroy() {
        finishActivity(5);
        finishActivity(6);
        finishActivity(10);
        finishActivity(9);
        finishActivity(7);
        finishActivity(12);
        finishActivity(11);

        // Clears the engine's original-file path, which the OK branch of request 1002 sets to the
        // current file.
        ZWDwgJni.setOriginalFilePath("");
        // A search in progress is ended in the engine before the view goes away.
        if(dwgView != null && dwgView.isInSearch())
        {
            ZWDwgJni.done();
        }
        if(searchReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
            searchReceiver = null;
        }

        // A pending autosave is removed from mainHandler so it cannot fire after destruction. The
        // current palette is reset to the empty name.
        cancelAutosave();
        ZcPaletteManager.getInstance().setCurrentPalette("");

        super.onDestroy();
	 }

    @Override
    protected boolean isLightSystemBars() {
        return false;
    }

    /**
     * Starts an image pick for request code 1 (ResultCodePickImageFromGallery). When several apps
     * answer ACTION_PICK for images, the first one whose activity class name contains "gallery" is
     * targeted directly; otherwise the plain implicit intent is sent. If no picker exists, the
     * insert command is undone, the toolbar is reset unless the insert came from the toolbar, and
     * a not-found message is shown.
     */
    private void  pickImageFromGallery() {
	    try
	    {
            Intent picIntent = new Intent(Intent.ACTION_PICK, null);
            picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");

            List<ResolveInfo> infoList = getPackageManager().queryIntentActivities(picIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if(infoList.size() < 0)
            {
                throw new ActivityNotFoundException();
            }
            else if(infoList.size() > 1)
            {
                for(int i = 0; i < infoList.size(); ++i)
                {
                    ActivityInfo activityInfo = infoList.get(i).activityInfo;
                    String name = activityInfo.name.toLowerCase();
                    if(name.contains("gallery"))
                    {
                        picIntent = new Intent(Intent.ACTION_PICK, null);
                        picIntent.setComponent(new ComponentName(infoList.get(i).activityInfo.packageName, infoList.get(i).activityInfo.name));
                        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        break;
                    }
                }
            }
            startActivityForResult(picIntent, ResultCodePickImageFromGallery);
            // ignoreAppLockOnce accompanies the launches of outside apps in this class: gallery,
            // camera, photo picker and store page.
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
        }
        catch (ActivityNotFoundException e)
        {
            //点击了图片功能 但是没有相册软件
            ZWDwgJni.cmdUndo();
            if(!insertImageFromToolbar)
            {
                mainToolsbarFragment.handleToolbarAction(0);
            }
            ElreVan_Api_Utility.showMessage(ZWDwgViewerActivity.this, R.string.UnfoundApp);
        }

    }

    /**
     * Builds the option ids for the more menu and opens it for request code 6, whose result goes
     * to handleMenuOption. Nothing opens without a file, or while the engine is not ready for a
     * command. DWF files get a fixed list (2, 0, 3, 5). Other files get 0 in fast view or 2 in
     * edit mode, then 3, and each further id only when the bridge or application context allows
     * it.
     */
    private void showMoreMenu(View anchor) {
        if(currentFilePath == null || !ZWDwgJni.readyForCommand())
            return;

        // The search keyboard is hidden before the menu screen opens.
        if(dwgView.isInSearch() == true)
        {
            floatView.hideKeyboard();
        }
        Intent intent = new Intent(this, ZWDwgOperationActivity.class);
        ArrayList<Integer> array = new ArrayList<Integer>();
        if(ZWDwgJni.isDwfFile())
        {
            array.add(Integer.valueOf(2));
            array.add(Integer.valueOf(0));
            array.add(Integer.valueOf(3));
            array.add(Integer.valueOf(5));
        }
        else
        {
            SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean fastViewMode = _preferences.getBoolean(getResources().getString(R.string.ZWFastViewKey), true);
            if(fastViewMode == true) {
                array.add(Integer.valueOf(0));
            }
            else {
                array.add(Integer.valueOf(2));
            }
            array.add(Integer.valueOf(3));
            if(dwgViewerBridge.canSaveAsFile(currentFilePath))
            {
                array.add(Integer.valueOf(5));
            }
            if(dwgViewerBridge.showSearchBtnInMoreMenu() == true)
            {
                array.add(Integer.valueOf(6));
            }
            if(dwgViewerBridge.showExportBtnInMoreMenu())
                array.add(Integer.valueOf(22));

            if(dwgViewerBridge.canShowFileInfo(currentFilePath))
                array.add(Integer.valueOf(1));

            if(ElreVan_Api_ApplicationContext.getInstance().supportHelpMenu())
                array.add(Integer.valueOf(11));
        }
        intent.putIntegerArrayListExtra("OptionIndexArray", array);
        startActivityForResult(intent, 6);

    }
    
    /**
     * Runs the option id returned by the menu activities; the ids are the ones showMoreMenu puts
     * into OptionIndexArray. An unknown id, such as the -1 used when the extra is missing, matches
     * no case and does nothing.
     */
    private void handleMenuOption(int index)
    {
    	switch(index)
    	{
    		case 1:
                       ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "mine_drawing", null);
                       ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu_info");
    			       Intent intent = new Intent(this, ZWDwgFileInfoActivity.class);
    			       intent.putExtra("FilePath", currentFilePath);
    			       startActivity(intent);
    		         	break;
    	    case 6:
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu_search");
                // A search is already running, so the menu tap is ignored instead of restarting
                // it.
                if(dwgView.isInSearch() == true)
                {
                    return;
                }
                showSearch();
                break;
    		case 0:
                zoomToExtents();
    			break;
    		case 2:
                EventTracker.logEvent("App-Use Draft Settings");
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "assist_set", null);
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu_set");
    			startActivity(new Intent(this, ZWDraftSettingActivity.class));
    			break;
    		case 3:
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "recreate", null);
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu_regenerate");
    			ZWDwgJni.regen(0);
    			break;
    		case 4:
    			saveFile();
    			break;
    		case 5:
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "save_as", null);
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu_saveas");
			    saveAs();
			    break;
            case 22:
                // Export is started through the main toolbar's action 6, not through startExport.
                mainToolsbarFragment.handleToolbarAction(6);
                break;
            case 11:
                ElreVan_Api_ApplicationContext.getInstance().showHelpActivity(this);
                break;
            case 10:
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "share", null);
                ElreVan_Api_CollectInfo2.logClickEvent("dwg_share");
                openShareScreen();
                break;
    	}
    }

    /**
     * Offers ids 17 and 18, plus 19 when the bridge allows local images. Request code 10 subtracts
     * 17, so onInsertImageOption receives 0, 1 or 2.
     */
    private void showInsertImageOptions()
    {
        Intent intent = new Intent(this, ZWDwgOperationActivity.class);
        ArrayList<Integer> array = new ArrayList<Integer>();
        array.add(Integer.valueOf(17));
        array.add(Integer.valueOf(18));
        if(dwgViewerBridge.canInsertLocalImage())
        {
            array.add(Integer.valueOf(19));
        }
        intent.putIntegerArrayListExtra("OptionIndexArray", array);
        intent.putExtra("OptionStyle", 1);
        startActivityForResult(intent, 10);
    }

    public void onEmptyEvent(int eventId) {

    }

    /**
     * Creates and commits the toolbar fragment only when none is held, but resumes its bars and
     * rebinds its container on every call. It is used after a load, and when leaving the exiting
     * state.
     */
    private void addMainToolsbar() {
        if(mainToolsbarFragment == null) {
            mainToolsbarFragment = new ZWMainToolsbarFragment();
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(ZWMainToolsbarFragment.mainToolbarContainerId, mainToolsbarFragment, "MainToolsbar");
            transaction.commit();
        }
        mainToolsbarFragment.resumeBars();
        mainToolsbarFragment.setContainer((RelativeLayout) findViewById(ZWMainToolsbarFragment.mainToolbarContainerId));
    }

    /**
     * Looks for the toolbar by its "MainToolsbar" tag before creating one, so a fragment restored
     * by the FragmentManager after recreation is reused rather than duplicated. Unlike
     * addMainToolsbar, it sets the container only for a new fragment and does not resume the bars.
     */
    private void ensureMainToolsbar() {
        if(mainToolsbarFragment == null
                && (mainToolsbarFragment = (ZWMainToolsbarFragment)getFragmentManager().findFragmentByTag("MainToolsbar")) == null) {
            mainToolsbarFragment = new ZWMainToolsbarFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            int containerId = ZWMainToolsbarFragment.mainToolbarContainerId;
            transaction.add(containerId, mainToolsbarFragment, "MainToolsbar");
            transaction.commit();
            mainToolsbarFragment.setContainer((RelativeLayout) findViewById(containerId));
        }
    }

    /**
     * The engine-facing toolbar callbacks all go through here, so they work even before
     * onFileLoaded has added the toolbar.
     */
    public ZWMainToolsbarFragment getMainToolsbar() {
        ensureMainToolsbar();
        return mainToolsbarFragment;
    }

    /**
     * Takes the engine's search result as JSON from the "String" extra and updates the float
     * view's match display. It then logs whether anything matched (data1 is "0" for a null result
     * or a zero count) together with the full-match and match-case preferences.
     */
    private class SearchBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String result = intent.getExtras().getString("String").toString();
			SearchResult searchResult = parseSearchResult(result);
            floatView.updateSearchResult(searchResult);

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
            boolean fullmatch = preferences.getBoolean("SearchText_FullMatch", false);
            boolean matchCase = preferences.getBoolean("SearchText_MatchCase", false);
            HashMap<String,String> logParams = new HashMap<>();
            logParams.put("data1",searchResult != null && searchResult.getCount() != 0 ? "1" : "0");
            // data2 encodes the two flags: both give "all, case", full match alone gives "all",
            // match case alone gives "case", and neither gives "null".
            if(fullmatch) {
                if(matchCase)
                    logParams.put("data2","all, case");
                else
                    logParams.put("data2","all");
            }
            else {
                if(matchCase) {
                    logParams.put("data2","case");
                }
                else {
                    logParams.put("data2","null");
                }
            }
            ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, "search", logParams);
		}
	}
	
    /**
     * Visibility and position of the last-point marker, kept apart from the view so they survive
     * recreation through the bundle.
     */
    private static class LastPointState
	{
		public boolean showLastPoint;
		public PointF pos;
		
		private LastPointState()
		{
			showLastPoint = false;
			pos = new PointF(0, 0);
		}
        public void saveState(Bundle outState)
        {
            outState.putBoolean(showLastPointKey, showLastPoint);
            outState.putFloatArray(lastPointPosKey, new float[]{pos.x, pos.y});
        }
        
        /**
         * Relies on the float array that saveState always writes together with the flag.
         */
        public void restoreState(Bundle inState)
        {
        	showLastPoint = inState.getBoolean(showLastPointKey);
        	float[]p = inState.getFloatArray(lastPointPosKey);
        	pos.x = p[0];
        	pos.y = p[1];
        }
        
       private static final String showLastPointKey = "ShowLastPoint";
       private static final String lastPointPosKey  = "LastPointPos";
	};
	
	/**
	 * Static queue shared by all instances. onResume registers the current activity and onPause
	 * clears it, and posted tasks fetch the activity through getActivity when they run, rather
	 * than capturing the instance that posted them.
	 */
	public static ActivityTaskQueue activityHolder = new ActivityTaskQueue();
	/**
	 * Static, so it outlives a recreated activity and can be read by the static nested tasks. null
	 * means no file is open, which onCreate and requestClose test.
	 */
	public static String currentFilePath = null;
	/**
	 * Meta-data type of the open file, taken from the application context or replaced after a save
	 * upload. Type 5 drives the network checks and the read-only title; type 4 blocks image
	 * insertion and makes sharing go through save-as.
	 */
	static int currentFileMetaDataType;

	private ZWGuideView editFileGuide ;
	private ZWGuideView viewFileGuide ;

    private ZWGuideView editFilePromptGuide ;
    private ZWGuideView viewFilePromptGuide ;
	
	/**
	 * Target of the save or export in progress. It is set by SaveConfirmTask, setFileToCache or
	 * case 5 of the action bar, and uploadFileToServer treats null as a failed operation.
	 */
	static String pendingExportPath;
	/**
	 * Type that goes with pendingExportPath. 4 marks the print export from case 5 of the action
	 * bar, and after a save upload the value becomes the new meta-data type.
	 */
	static int exportType ;
	/**
	 * Share target from the share screen's SharePlateform extra; -1 when none was chosen.
	 */
	int shareFlags = -1;

	/**
	 * Volume-key zoom factors. 1.5625 is 1.25² and 0.64 is 0.8², and 1.5625 × 0.64 = 1.0, so one
	 * up press followed by one down press returns the drawing to its former scale.
	 */
	private static final double[] zoomSteps = {1.5625, 0.64};

	/**
	 * Message 106 carries the path of an image ready for insertion, sent from onActivityResult
	 * after a camera shot, a gallery pick or a file selection. An insert not started from the
	 * toolbar hands the path straight to the engine. A toolbar insert installs a callback that
	 * forwards the final path to the engine, then goes through handleImageSelected, which may
	 * upload first. The handler also runs the delayed prompt restores.
	 */
	Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 106)
            {
            	String filePath = (String)msg.obj;
            	
            	if(!insertImageFromToolbar)
            	{
            		ZWDwgJni.selectImageFilePath(filePath);
            	}
            	else
            	{
            		imageUploadCallback = new ImageUploadCallback(){
						public void onCancel()
						{
							activityHolder.post(new Runnable() {
								public void run()
								{
									ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
									activity.imageUploadCallback = null;
								}
							});
						}
						public void uploadImageFinish(String filePath)
						{
							ZWDwgJni.selectImageFilePath(filePath);
							
							activityHolder.post(new Runnable(){
								public void run()
								{
									ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
									activity.imageUploadCallback = null;
								}
							});
						}
            		};
                	handleImageSelected(filePath);
            	}
            	
            }
        }
	};
	
	/**
	 * Last connectivity state seen; networkReceiver compares it with the current state to detect a
	 * change.
	 */
	private boolean networkAvailable;

	ZWDwgActionView actionBar;

    
    /**
     * Routes action-bar buttons by the index that ZWDwgActionView assigns: 1 close, 2 save, 3 zoom
     * to extents, 4 full screen, 5 companion export, 6 more menu, 7 share.
     */
    private View.OnClickListener actionBarClickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	switch(actionBar.getButtonIndex(view))
        	{
	        	case 1:
                    requestClose();
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "return", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_back");
	        		break;
	        	case 2:
                    saveFile();
                    HashMap<String,String> saveParams = new HashMap<>();
                    saveParams.put("postion","save_button");
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "save", saveParams);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_save");
	        		break;
	        	case 3:
                    zoomToExtents();
	        		break;
	        	case 4:
	        		dwgView.pause();
	        		enterFullscreen();
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "full", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_fullscreen_clk");
	        		break;
	        	case 6:
                    showMoreMenu(view);
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "more", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_menu");
	        		break;
	        	case 7:
	        		openShareScreen();
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "share", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_share");
	        		break;
				// If the companion app is missing, its store page is opened and nothing is
				// exported. Otherwise the drawing is exported to temp.obj in the cache with export
				// type 4, so onExportSucceeded sends it down the print path.
				case 5:
					boolean isTargetInstalled = isTargetAppInstalled(ZWDwgViewerActivity.this);

					if(!isTargetInstalled) {
						//华为市场
						try {
							// Opens the companion app's store page through a fixed store activity.
							// If that activity is missing, a not-found message is shown and
							// nothing is exported.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setClassName("com.huawei.appmarket", "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity");
							Uri mUri = Uri.parse("market://details?id=" + "com.huawei.realitystudio");
							intent.setData(mUri);
							startActivity(intent);
							ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(ZWDwgViewerActivity.this);
						} catch (ActivityNotFoundException e) {
							ElreVan_Api_Utility.showMessage(ZWDwgViewerActivity.this, R.string.UnfoundApp);
						}
						return;
					}

					// Option slot 0 is set to 3 and persisted before exporting. uploadFileToServer
					// later reads slot 0 back as the plot type.
					PlotOptions plotOptions = new PlotOptions(ZWDwgViewerActivity.this);
					plotOptions.setValue(0, 3);
					plotOptions.saveExportParameters();

					pendingExportPath = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getCacheDirectory(), "/temp.obj");
					exportType = 4;
					setRenderEnabled(false);
					enableProgressAnimation();
					onReset();
					exportFile(3, false);
					break;
        	}
        }
    };
    
    /**
     * Guards for requestClose: while any of exiting, saving or exporting is true, a close request
     * is ignored. All three are saved and restored across recreation.
     */
    private boolean exiting = false;
    /**
     * Set by saveAndExit and saveAsAndExit, so a successful save exits the engine. Failures and
     * cancels clear it.
     */
    boolean savingBeforeClose = false;
    boolean saving = false;
    boolean exporting = false;
    private boolean renderEnabled = true;
    private boolean snapshotForSwitch = false;
    /**
     * Set when a type-4 file is shared through save-as. finishOperation clears it and starts the
     * engine's share once the upload ends.
     */
    boolean shareAfterSave = false;
    
    /**
     * String id of the prompt text, with 0 meaning no prompt; resetPromptView does nothing when it
     * is already 0.
     */
    int promptStringId = 0;
    
    /**
     * Visibilities restored from the bundle in onCreate and applied to their views there;
     * INVISIBLE on a fresh start.
     */
    private int cloudTouchVisibility = View.INVISIBLE;
    private int brushTouchVisibility = View.INVISIBLE;
    private int insertImageVisibility = View.INVISIBLE;
    
    private ZWAnnotationImageViewGroup annotationImageView;

	/**
	 * Set when loading starts. onFileLoaded logs the whole seconds since then, so 3500 ms logs 3.
	 */
	private Date startTime;

    /**
     * Host bridge from the application context. onCreate finishes at once when it is null, so the
     * rest of the class assumes it is set.
     */
    ElreVan_Api_DwgViewerBridge dwgViewerBridge = null;
    
    private static final String menuBarEnabledKey = "MenuBarEnabled";
    private static final String snapshotKey = "SnapshotForSwitchFile";
    private static final String promptIdKey = "PromtStringId";
    private static final String cloudTouchVisibilityKey = "CloudTouchViewVisibility";
    private static final String brushTouchVisibilityKey = "BrushTouchViewVisibility";
    private static final String insertImageVisibilityKey = "InsertImageViewGroupVisibility";
    private static final String insertImagePathKey = "InsertImageFilePath";
    private static final String pickImageKey = "PickImageAndUpload";
    
    private static String exitKey = "IsExit";
    private static String savingKey = "IsSaving";
    private static String exportingKey = "IsExporting";
    private final String pdVisibilityKey = "PdVisibility";
    private final String pdProgressKey = "PdProgress";
    private final String pdAnimationKey = "PdAnimation";
    
    private final String mainToolsSelectKey = "MaintoolsSelectIndex";
    private final String mainToolsFunctionKey = "MaintoolsFunctionIndex";
    
    /**
     * Serves as the request code for both the ACTION_PICK gallery intent and the Android 13 photo
     * picker.
     */
    private static final int ResultCodePickImageFromGallery = 1;
	
	private ZWMainToolsbarFragment mainToolsbarFragment;
	
    private ZWDwgView dwgView;
    private ImageView lastPointView;
    private View cloudTouchView;
    private ZWBrushTouchView brushTouchView;
    private ZWDwgPromtView promptView;
    private ZWInsertImageViewGroup insertImageViewGroup;
    private ZWDwgFloatView floatView;
    private RelativeLayout progressView;
    private CircleProgressView progressBar;
    private TextView fpsTextView;
    
    /**
     * Size of the last-point icon in pixels, computed in initViews and used by showLastPoint to
     * centre the marker.
     */
    private int iconWidth, iconHeight;
	private View exitFullscreenButton;
	/**
	 * Last orientation seen; the global-layout listener compares it with the current one to detect
	 * rotations.
	 */
	private int orientation;
	private ImageUploadCallback imageUploadCallback;
	private boolean insertImageFromToolbar;
	private String insertImagePath;
	
	private boolean magnifierShown;
	
	private Handler mainHandler;
	private boolean autosaveEnabled = false;
	/**
	 * Multiplier applied to autosaveIntervalMs in scheduleAutosave: 5000 × 60 gives 300000 ms,
	 * five minutes.
	 */
	private int autosaveIntervalMin = 60;
	private int autosaveIntervalMs = 5000;
	/**
	 * Prompt id that was showing when an autosave started; it is shown again 5 s after a
	 * successful autosave.
	 */
	private int savedPromptId;
	/**
	 * Marker for the pending autosave: non-null while a run is posted, cleared by the run itself
	 * and by cancelAutosave.
	 */
	private Runnable autosaveRunnable = null;
	
	/**
	 * Last progress value for the circular bar; it is saved in the bundle and drawn by onMessage.
	 */
	private int progress;
	/**
	 * Selects an indeterminate animation instead of a numbered bar on the next onReset; onRefresh
	 * clears it.
	 */
	private boolean progressAnimation;
	private SearchBroadcastReceiver searchReceiver = null;
	LastPointState lastPointState = new LastPointState();
    private BroadcastReceiver networkReceiver;
    /**
     * Player for recorded audio. While it plays, volume keys keep their system role instead of
     * zooming.
     */
    private MediaPlayer mediaPlayer = null;
	
    /**
     * Finds the views and attaches the click listeners, stores the screen size in
     * ElreVan_Api_Utility, rebinds a toolbar fragment restored by tag, and sizes the last-point
     * icon. onCreate calls it before restoring state, because the restore uses these fields.
     */
    @SuppressLint("NewApi")
    private void initViews()
    {
        dwgView = (ZWDwgView)findViewById(R.id.dwgView);
        
        actionBar = (ZWDwgActionView) findViewById(R.id.dwgview_actionbar);
        actionBar.setListeners(actionBarClickListener);

        floatView = (ZWDwgFloatView) findViewById(R.id.dwgFloatView);
        floatView.initViews(floatClickListener);

        // trial builds draw a watermark over the drawing
        if(ZWDwgJni.isTrialVersion())
		{
			// The overlay fills dwgContentView and is added as its last child, so it is drawn
			// above the drawing.
			ViewGroup dwgContentView = (RelativeLayout)findViewById(R.id.dwgContentView);
			
			TextView textView = new AppCompatTextView(ZWDwgViewerActivity.this)
			{
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    // 关键：返回 false，不处理触摸事件，事件继续传递
                    return false;
                }
            };
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(params);
			dwgContentView.addView(textView, params);
			textView.setText("For testing only!");
			textView.setTextSize(80);
			textView.setTextColor(getResources().getColor(R.color.lightgray));
			textView.setGravity(Gravity.CENTER);
		}
        
        lastPointView = (ImageView)findViewById(R.id.lastPoint);
        cloudTouchView = findViewById(R.id.cloudTouchView);
        brushTouchView = (ZWBrushTouchView)findViewById(R.id.brushTouchView);
        promptView = (ZWDwgPromtView)findViewById(R.id.dwgPromtView);
        insertImageViewGroup = (ZWInsertImageViewGroup)findViewById(R.id.insertImageViewGroup);
        insertImageViewGroup.initViews();
        
        // The screen size is kept in static fields, which the volume-key zoom reads; the layout
        // listener below refreshes it on rotation.
        orientation = getResources().getConfiguration().orientation;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ElreVan_Api_Utility.sScreenWidth = size.x;
        ElreVan_Api_Utility.sScreenHeight = size.y;
        // After recreation the FragmentManager has already restored the toolbar, so it is only
        // bound to its container and its bars restored, not added again.
        mainToolsbarFragment = (ZWMainToolsbarFragment)getFragmentManager().findFragmentByTag("MainToolsbar");
        if(mainToolsbarFragment != null)
        {
            mainToolsbarFragment.setContainer((RelativeLayout)findViewById(ZWMainToolsbarFragment.mainToolbarContainerId));
            mainToolsbarFragment.restoreToolbars(getFragmentManager());
        }
        // Global layout fires often, so the orientation comparison limits the size update and the
        // toolbar and search-bar relayout to real rotations.
        dwgView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(orientation != getResources().getConfiguration().orientation)
                {
                    orientation = getResources().getConfiguration().orientation;
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    ElreVan_Api_Utility.sScreenWidth = size.x;
                    ElreVan_Api_Utility.sScreenHeight = size.y;
                    if(mainToolsbarFragment != null)
                    {
                        mainToolsbarFragment.updateBarVisibility();
                    }
                	if(floatView != null)
                	{
                		floatView.adjustSearchBarWidth();
                	}
                }
            }
        });

        // Only the bounds are decoded (inJustDecodeBounds); no bitmap is allocated.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(dwgView.getResources(), R.drawable.icon_common_location, options);
        // scale is sScale × 160 / inDensity. With sScale 3 and inDensity 480 it is 1.0; with
        // inDensity 320 it is 1.5, so a bound 32 pixels wide becomes 48.
        float scale = ElreVan_Api_Utility.sScale * 160.0f / options.inDensity;
        iconWidth = (int)(options.outWidth * scale);
        iconHeight = (int)(options.outHeight * scale);
        ((RelativeLayout.LayoutParams)lastPointView.getLayoutParams()).width = iconWidth;
        ((RelativeLayout.LayoutParams)lastPointView.getLayoutParams()).height = iconHeight;
        
        exitFullscreenButton = findViewById(R.id.exitFullscreenBtn);
        exitFullscreenButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				exitFullscreen();
			}
        	
        });
    }
    
    /**
     * With newFile true, the next queued file is taken from the application context: the fast-view
     * preference is set to true, its path and type become current, the bridge is told before and
     * after the pop, and the plot options are reloaded. With newFile false, the UI is rebuilt for
     * the already current file from the stored fast-view preference. Both then set the title, let
     * the bridge refresh, and show download progress while the bridge is downloading.
     */
    private void loadFile(boolean newFile)
	{
    	if(newFile == true)
    	{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getResources().getString(R.string.ZWFastViewKey), true);
            editor.commit();
            ElreVan_Api_ApplicationContext application = ElreVan_Api_ApplicationContext.getInstance();
            currentFilePath = application.getCurrentFilePath();
            currentFileMetaDataType = application.getCurrentFileMetaDataType();
            dwgViewerBridge.dwgFileWillOpen(this, currentFilePath, currentFileMetaDataType);

    		// The queue entry is popped only after its values have been copied into the static
    		// fields.
    		application.popCurrentFile();
            dwgViewerBridge.didLoadFile(this);
            showLoadingHint();
    	}
    	else
    	{
    		setAnnotationGroupEnabled(true);
            floatView.show();

    		// The mask over the drawing is removed and the float view shown at once, as
    		// onFileLoaded does after a fresh load.
    		findViewById(R.id.maskDwgView).setVisibility(View.GONE);
    		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
    		boolean fastViewMode = _preferences.getBoolean(getResources().getString(R.string.ZWFastViewKey), true);
    		actionBar.setFastView(fastViewMode);
            floatView.setFastView(fastViewMode);
            if(annotationImageView != null)
                annotationImageView.setFastView(fastViewMode);
            setFastViewLayout(fastViewMode);
    		getMainToolsbar().setFastViewMode(fastViewMode);
    	}

    	String title = ZWString.lastPathComponent(currentFilePath);
        setTitle(title);
        
        dwgViewerBridge.refreshFile(this, newFile);

        // While a download runs, actions are disabled and a numbered bar starts at 0%, with the
        // text sent through ActivityDispatch.
        if(dwgViewerBridge.isDownloading())
        {
        	setRenderEnabled(false);
            onReset();
            progress = 0;
            ActivityDispatch.dispatchMessage(this, String.format("%s 0%%", ResourceStrings.getDownloadingText()));
        }
	}
    
    /**
     * Ignored while exiting, saving or exporting. With no file, or with a download in progress,
     * the file closes at once. Otherwise the close is posted: an engine exit when
     * isStandardVersion is false, or the bridge's exit handler with the modified flag.
     */
    private void requestClose()
    {
    	if(exiting || saving || exporting)
    		return;
    	
    	if(currentFilePath == null)
    	{
    		setExiting(true);
    		closeCurrentFile();
    	}
    	else if(dwgViewerBridge.isDownloading())
    	{
    		setExiting(true);
    		closeCurrentFile();
    	}
    	else if(!ZWDwgJni.isStandardVersion())
    	{
    		// Posted, so it runs on whichever instance holds the queue when it executes.
    		activityHolder.post(new Runnable() {
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                    activity.setExiting(true);
                    ZWDwgJni.exit();
                    activity.setRenderEnabled(false);
                }
            });
    	}
    	else
    	{
            activityHolder.post(new Runnable() {
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                    activity.exitViewer(false);

                }
            });
    	}
    }

	/**
	 * Sets exporting, which blocks requestClose until onExportSucceeded, onExportFinished or
	 * uploadFileToServer clears it.
	 */
	final void exportFile(int exportType,boolean bSave) {
        exporting = true;
        // The progress overlay is shown before the native export starts; bSave is passed through
        // to the engine.
        onReset();
        ZWDwgJni.cmdExportFile(bSave);
    }

    /**
     * Turns a chosen image into a path the drawing can reference. An image outside the cache
     * directory is referenced relative to the drawing's folder through makeRelativePath and
     * reported at once. An image inside the cache, such as the copy made in case 2 of
     * onActivityResult, is uploaded next to the drawing by the bridge. The result is posted back,
     * the overlay is hidden, and imageUploadCallback is given the file name or cancelled.
     */
    private void handleImageSelected(String filePath)
    {
        if(!filePath.startsWith(ElreVan_Api_FileManager.getCacheDirectory()))
        {
            // With no callback installed, an image outside the cache is dropped without notice.
            if(imageUploadCallback != null)
            {
                String selectedDir = ZWString.deleteLastPathComponent(filePath);
                String currentDir = ZWString.deleteLastPathComponent(currentFilePath);
                String fileName = ZWString.lastPathComponent(filePath);
                // For example, a drawing at /a/b/plan.dwg and an image at /a/img/p.jpg give
                // currentDir /a/b, selectedDir /a/img and fileName p.jpg.
                String relativePath = ZWDwgJni.makeRelativePath(currentDir, selectedDir, fileName);
                
                imageUploadCallback.uploadImageFinish(relativePath);
            }
        }
        else
        {
        	showPromptText(R.string.UploadingImage);
        	
            ElreVan_Api_UploadImageResultCallback resultCallback = new ElreVan_Api_UploadImageResultCallback(){
                public void uploadImageFail(final int messageId)
                {
                	activityHolder.post(new Runnable(){
						public void run()
						{
	                		ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
	                		activity.onRefresh();
	                		activity.showPromptText(0);
	                		if(activity.imageUploadCallback != null)
	                		{
	                			activity.imageUploadCallback.onCancel();

	                		}
	                		ToastHelper.showMessageById(messageId);
						}
                	});
                }
                public void uploadImageFinish(final String newFilePath)
                {
                	activityHolder.post(new Runnable(){
						public void run()
						{
	                		ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
	                		activity.onRefresh();
	                		activity.showPromptText(0);
	                		activity.dwgViewerBridge.sendFileChangeBrocast(activity, newFilePath);
	                		if(activity.imageUploadCallback != null)
	                		{
                                activity.imageUploadCallback.uploadImageFinish(ZWString.lastPathComponent(newFilePath));
	                		}
						}
                	});
                }
            };
            // progress is reset and the overlay shown before the bridge starts the upload.
            onReset();
            progress = 0;
            String parentDir = ZWString.deleteLastPathComponent(currentFilePath);
            dwgViewerBridge.uploadImage(parentDir, filePath, resultCallback);
        }

    }

	/**
	 * Reloads the plot options for this context; called when a new file opens and when the layout
	 * changes.
	 */
	private void showLoadingHint() {
		new PlotOptions().reloadOptions(this);
	}

	/**
	 * The tap is logged even while the engine is busy, but the zoom runs only when the engine is
	 * ready for a command.
	 */
	private void zoomToExtents()
	{
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "centered", null);
		ElreVan_Api_CollectInfo2.logClickEvent("dwg_zoomreset");
		if(!ZWDwgJni.readyForCommand())
			return;
        ZWDwgJni.zoomExtents();
	}

    /**
     * Runs only after the premium check passes. The current command is cancelled, the drawing
     * paused and the toolbars dismissed before the search bar is reset.
     */
    private void showSearch() {
        ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(this, "SearchTools", new Runnable() {
            @Override
            public void run() {
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "search", null);
                ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sPageShow, "search", null);
                cancelCurrentCommand();
                // The activity is read from the queue when the check completes, not captured from
                // this call.
                final ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                activity.dwgView.setInSearch(true);
                activity.dwgView.pause();
                activity.getMainToolsbar().dismissToolbars();
                activity.floatView.reset();
            }
        });
    }

    /**
     * Hides the system bars with sticky immersive flags and hides the four safe-area spacers that
     * applyWindowInsets sizes. It also cancels the command and hides the action bar, float view
     * and toolbars; exitFullscreen reverses these steps.
     */
    private void enterFullscreen()
    {
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    	findViewById(R.id.leftSafeView).setVisibility(View.INVISIBLE);
    	findViewById(R.id.rightSafeView).setVisibility(View.INVISIBLE);
    	findViewById(R.id.topSafeView).setVisibility(View.INVISIBLE);
    	findViewById(R.id.bottomSafeView).setVisibility(View.INVISIBLE);
    	
    	cancelCurrentCommand();
    	actionBar.setVisibility(View.GONE);
        floatView.updateButtonVisibility(true);
        floatView.setVisibility(View.GONE);
    	dwgView.setFullScreen(true);
    	getMainToolsbar().dismissToolbars();
    	if(dwgView.isInSearch() == true)
    	{
    		floatView.hideKeyboard();
    	}
    }
    
    /**
     * Requests a decode sized to half the surface in each direction (540×1170 for a 1080×2340
     * surface), deletes any old temp image and writes the result as a JPEG at quality 80. Returns
     * false for a null uri, a failed decode or a write error. The bitmap is recycled on both the
     * success and the error path.
     */
    private boolean saveImageToTemp(ContentResolver cr, Uri originUri)
    {
    	if(originUri == null)
    		return false;
    	
    	int decodeWidth = ElreVan_Api_Utility.getSurfaceWidth() / 2;
    	int decodeHeight = ElreVan_Api_Utility.getSurfaceHeight() / 2;
    	
    	Bitmap bitmap = BitmapSampler.decodeUri(cr, originUri, decodeWidth, decodeHeight, false);
    	
    	if(bitmap == null)
    		return false;
    	
    	ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempImageFilePath());
    	
    	File file = new File(ElreVan_Api_FileManager.getTempImageFilePath());
    	try
    	{
    		file.createNewFile();
    		FileOutputStream fos = new FileOutputStream(file);
    		try
    		{
    			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
    			fos.flush();
    		}
    		finally
    		{
    			fos.close();
    		}
    	}
    	catch(Exception e)
    	{
    		bitmap.recycle();
    		return false;
    	}
    	bitmap.recycle();
    	
    	return true;
    }
    
    /**
     * Schedules the next autosave if none is pending and autosave is enabled.
     */
    private void scheduleAutosave()
    {
        // This method keeps at most one run pending, so further modifications while a run is
        // waiting do not push it back.
        if(autosaveRunnable != null)
        {
            return;
        }
        if(!autosaveEnabled)
        {
            return;
        }

        autosaveRunnable = new Runnable()
        {
            public void run()
            {
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                if(activity == null)
                {
                    return;
                }

                // When the engine reports autosave off, this run is dropped and a new one is
                // scheduled, so the timer keeps checking at the same interval.
                if(!ZWDwgJni.isAutoSaveEnabled())
                {
                    activity.autosaveRunnable = null;
                    activity.scheduleAutosave();
                    return;
                }

                // The current prompt is remembered so onAutoSaveResult can restore it once the
                // "saved" message has been shown for 5 s.
                activity.savedPromptId = activity.promptStringId;
                activity.showPromptText(R.string.AutosaveTips);
                
                // The temp file starts as the last autosave of this drawing when one exists,
                // otherwise as the drawing itself.
                String autosavePath = AutoSaveCache.getInstance().getCachedPath(currentFilePath);
                if(autosavePath != null && ElreVan_Api_FileManager.fileExistAtPath(autosavePath))
                {
                	ElreVan_Api_FileManager.copyItemAtPath(autosavePath, ElreVan_Api_FileManager.getTempFilePath());
                }
                else
                {
                    ElreVan_Api_FileManager.copyItemAtPath(currentFilePath, ElreVan_Api_FileManager.getTempFilePath());
                }

                // Uses the same version value 254 as saveFile, with no target path and no preview
                // image.
                ZWDwgJni.save(null, 254, -1, null, 0, false, 0, 0, 0);
                // Clearing the marker lets the next onFileModified or settings change
                // schedule another run.
                activity.autosaveRunnable = null;
            }
        };
        // The delay is autosaveIntervalMs × autosaveIntervalMin.
        mainHandler.postDelayed(autosaveRunnable, autosaveIntervalMs * autosaveIntervalMin);
    }
    
    /**
     * Removes a pending run and clears the marker, so the next scheduleAutosave can post again.
     * Does nothing when no run is pending.
     */
    final void cancelAutosave()
    {
        if(autosaveRunnable != null)
        {
            mainHandler.removeCallbacks(autosaveRunnable);
            autosaveRunnable = null;
        }
    }
    
    /**
     * Returns the engine and UI to idle. A running command is cancelled and its last-point marker
     * hidden, the pick-first selection is cleared, and the toolbar receives action 21 and then
     * action 0.
     */
    final void cancelCurrentCommand()
    {
        if(ZWDwgJni.isInCommand())
        {
            ZWDwgJni.cancel();
            hideLastPoint();
        }
        if(!ZWDwgJni.isPickFistEmpty())
        {
            ZWDwgJni.clearPickFirst();
        }
        
        if(mainToolsbarFragment != null)
        {
        	mainToolsbarFragment.handleToolbarAction(21);
            mainToolsbarFragment.handleToolbarAction(0);
        }
    }

    /**
     * Leaves search first, restoring the drawing and the toolbars, then cancels any command and
     * opens the share screen for request code 11.
     */
    private void openShareScreen() 
    {
    	 if(dwgView.isInSearch() == true)
         {
         	floatView.hide();
         	dwgView.setInSearch(false);
         	dwgView.resume();
         	getMainToolsbar().resumeBars();
         }
    	 cancelCurrentCommand();
    	 Intent intent = new Intent(this, ZWDwgShareActivity.class);
    	 intent.putExtra("ShareFilePath", currentFilePath);
    	 startActivityForResult(intent, 11);
    }
    
    /**
     * Handles float-view buttons by index: 7 and 8 step the search forward and back, 6 opens the
     * search options (request code 7), 2 starts a search, 9 closes it, 3 and 4 undo and redo, 1
     * takes a snapshot for the file switcher, and 5 toggles between view and edit mode.
     */
    private View.OnClickListener floatClickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) 
		{
			switch(floatView.getButtonIndex(v))
			{
	        	case 7:
	        		ZWDwgJni.searchNext(true);
	        		break;
	        		
	        	case 8:
	        		ZWDwgJni.searchNext(false);
	        		break;
	        		
	        	case 6:
	        	{
	        		floatView.clearSearchFocus();
	        		// Focus is cleared before the options open, and request code 7 shows the
	        		// keyboard again afterwards.
	        		Intent intent = new Intent(ZWDwgViewerActivity.this, ZWDwgOperationActivity.class);
	                ArrayList<Integer> array = new ArrayList<Integer>();
	                array.add(Integer.valueOf(13));
	                array.add(Integer.valueOf(12));
	                intent.putIntegerArrayListExtra("OptionIndexArray", array);
	                intent.putExtra("OptionStyle", 3);
	                startActivityForResult(intent, 7);
	        	}
	        	break;
	        	
	        	case 2:
	        		showSearch();
	        		break;
	        	
	        	case 9:
	        		floatView.hide();
	        		dwgView.setInSearch(false);
	        		dwgView.resume();
		        	getMainToolsbar().resumeBars();
	        		break;
	        	case 3:
                    ZWDwgJni.cmdUndo();
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "previous_step", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_undo");
	        		break;
	        	case 4:
                    ZWDwgJni.cmdRedo();
                    ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "next_step", null);
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_forward");
	        		break;
	        	case 1:
	        		// Consumed by onExportSucceeded or onExportFinished, which open the multi-file list
	        		// after the screen capture.
	        		snapshotForSwitch = true;
	        		ZWDwgJni.cmdExportScreen();
	        		break;
	        	case 5:
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
                    SharedPreferences.Editor editor = preferences.edit();
	        	    // A true fast-view preference means view mode, so this branch enters edit
	        	    // mode. The preference, toolbar, action bar, exit-button margin, float view
	        	    // and annotation group are switched together, and the change is committed
	        	    // before the guide is shown.
	        	    if(preferences.getBoolean(getResources().getString(R.string.ZWFastViewKey), true))
                    {
                        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "edit", null);
                        ElreVan_Api_CollectInfo2.logClickEvent("dwg_edit");

                        editor.putBoolean(getResources().getString(R.string.ZWFastViewKey), false);
                        getMainToolsbar().setFastViewMode(false);
                        actionBar.setFastView(false);
                        setFastViewLayout(false);
                        floatView.setFastView(false);
                        if(annotationImageView != null)
                            annotationImageView.setFastView(false);
                        editor.commit();

                        showEditFileGuide();
                    }
                    else
                    {
                        ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sButtonClick, "entry", null);
                        ElreVan_Api_CollectInfo2.logClickEvent("dwg_done");
                        // Returning to view mode cancels any command first.
                        cancelCurrentCommand();
                        editor.putBoolean(getResources().getString(R.string.ZWFastViewKey), true);
                        getMainToolsbar().setFastViewMode(true);
                        actionBar.setFastView(true);
                        setFastViewLayout(true);
                        floatView.setFastView(true);
                        if(annotationImageView != null)
                            annotationImageView.setFastView(true);
                        if(dwgView.isInSearch() == true)
                        {
                            floatView.updateButtonVisibility(true);
                        }
                        editor.commit();

                        showViewFileGuide();
                    }
		        	break;
			}
		}
    	
    };

    /**
     * The exit-full-screen button sits 4 dp from the right edge in view mode and 48 dp in edit
     * mode.
     */
    private void setFastViewLayout(boolean fastViewMode) {
        RelativeLayout.LayoutParams LP2 = (RelativeLayout.LayoutParams) exitFullscreenButton.getLayoutParams();
        int rightMargin = fastViewMode ? ElreVan_Api_Utility.dip2px(4) : ElreVan_Api_Utility.dip2px(48);
        LP2.rightMargin = rightMargin;
        exitFullscreenButton.setLayoutParams(LP2);
    }

    /**
     * 更新历程
     */
	private void updateRoutineAsync(final String filePath)
	{
        // The start time is taken on the calling thread before the background load begins;
        // onFileLoaded subtracts it to log the open time.
        startTime = new Date();

		// The engine loads the file on a new thread, given the display density and its size in
		// pixels.
		new Thread(new Runnable()
        {
            public void run()
            {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ZWDwgJni.updateRoutine(filePath, dm.density, dm.widthPixels, dm.heightPixels);
            }
        }).start();
	}

	/**
	 * renderEnabled also gates the volume-key zoom and is saved across recreation.
	 */
	final void setRenderEnabled(boolean enabled)
	{
		renderEnabled = enabled;
		actionBar.setActionsEnabled(enabled);
	}

	/**
	 * Does nothing for DWF files. Otherwise shows the view-mode guide, chained to the view prompt
	 * guide on dismissal, or goes straight to the prompt when the guide's key was shown before.
	 */
	private void showViewFileGuide() {

        if(ZWDwgJni.isDwfFile()) {
	        	return;
        }

        if(ZWGuideView.hasShown(this, "view_file_guide")) {
            showViewFilePromptGuide();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.guidemutilviewlayout, null, false);
        ImageView img1 = (ImageView) view.findViewById(R.id.guide_image_one);
        ImageView img2 = (ImageView) view.findViewById(R.id.guide_image_two);
        img2.setVisibility(View.GONE);
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//设置该layout_width和layout_height
        LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        int marginRight = ElreVan_Api_Utility.dip2px(45);
        LP.setMargins(0,0,marginRight,0);
        img1.setLayoutParams(LP);

        if(ElreVan_Api_Utility.isZhCN()) {
            img1.setImageResource(R.drawable.guide_switch_edit_cn);
        }
        else {
            img1.setImageResource(R.drawable.guide_switch_edit_en);
        }

        viewFileGuide.setCustomGuideView(view);
        viewFileGuide.setResId(R.drawable.guide_switch_bt);
        viewFileGuide.setNeedOffsetX(true);
        viewFileGuide.setDirection(ZWGuideView.Direction.TOP_WRAP);
        viewFileGuide.setShape(ZWGuideView.MyShape.CIRCULAR);
        viewFileGuide.setOnclickListener(new ZWGuideView.OnGuideClickListener() {
            @Override
            public void onGuideClick() {
                viewFileGuide.hide();
            }
        });
        viewFileGuide.setDismissListener(new ZWGuideView.OnGuideDismissListener() {
            @Override
            public void onDismiss() {
                showViewFilePromptGuide();
            }
        });
        viewFileGuide.prepareTarget();
        viewFileGuide.show();


    }

    /**
     * Counterpart of showEditFilePromptGuide with the view-mode artwork; it hides a visible edit
     * prompt first.
     */
    private void showViewFilePromptGuide() {
        if(editFilePromptGuide.isShowing())
            editFilePromptGuide.hide();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.guidemutilviewlayout, null, false);
        ImageView img2 = (ImageView) view.findViewById(R.id.guide_image_two);
        ImageView img1 = (ImageView) view.findViewById(R.id.guide_image_one);
        img1.setVisibility(View.GONE);
        RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);//设置该layout_width和layout_height
        LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        LP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        int marginBottom = ElreVan_Api_Utility.dip2px(145);
        if (ElreVan_Api_Utility.isLandscape(this)) {
            marginBottom = ElreVan_Api_Utility.dip2px(78);
        }
        LP.setMargins(0, 0, 0, marginBottom);
        img2.setLayoutParams(LP);
        if(ElreVan_Api_Utility.isZhCN()) {
            img2.setImageResource(R.drawable.guide_view_dwg_cn);
        }
        else {
            img2.setImageResource(R.drawable.guide_view_dwg_en);
        }

        viewFilePromptGuide.setCustomGuideView(view);
        viewFilePromptGuide.setMatchParent(true);
        viewFilePromptGuide.setHideTargetView(true);
        viewFilePromptGuide.setDirection(ZWGuideView.Direction.TOP_WRAP);
        viewFilePromptGuide.prepareFullScreen();
        viewFilePromptGuide.showPrompt(true);

    }

	/**
	 * Entering the exiting state removes the toolbar fragment and all its child fragments and
	 * drops the reference. Leaving it adds the toolbar again when none is held and the engine is
	 * ready. The annotation group is told in both cases.
	 */
	final void setExiting(boolean exiting)
    {
    	this.exiting = exiting;
    	if(exiting)
    	{
    		if(mainToolsbarFragment != null)
        	{
    			mainToolsbarFragment.removeAllFragments();
        		FragmentManager manager = getFragmentManager();
	            FragmentTransaction transaction = manager.beginTransaction();
	            transaction.remove(mainToolsbarFragment);
	            mainToolsbarFragment = null;
	            transaction.commit();
        	}
    	}
    	else
    	{
    		if(mainToolsbarFragment == null && ZWDwgJni.readyForCommand())
    		{
                addMainToolsbar();
            }
    	}
        if(annotationImageView != null)
        {
    		annotationImageView.setExit(exiting);
        }
    }

    /**
     * Requires a network. A modified file that may be changed goes through ZWSharePromtFragment
     * first. A type-4 file is saved as a new file with shareAfterSave set, and the engine shares
     * it after the upload. Any other file is shared by the engine directly.
     */
    private void shareFile(boolean quickShare, int platform)
	{
		if(!ElreVan_Api_Utility.checkNetWorkAvailable())
    	{
    		ToastHelper.showMessageById(R.string.OffineExecuteError);
    		return;
    	}
		this.shareFlags = platform;
		if(ZWDwgJni.isModified() && dwgViewerBridge.fileCanModify())
		{
			ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_unsaved");
			ZWSharePromtFragment.newInstance(currentFilePath).show(getFragmentManager(), null);
		}
		else if(currentFileMetaDataType == 4)
		{
			shareAfterSave = true;
			saveAs();
		}
        else 
         ZWDwgJni.cmdShare();
	}

	/**
	 * Dispatches results by request code. After the switch, any result that is not a cancel is
	 * also passed to the dialog fragment whose tag matches the request code; cases that return
	 * early skip that step.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch(requestCode)
        {
	        // On OK the current file is shared. Otherwise a FilePath array in the result is zipped
	        // together with the drawing, and the zip is shared and then deleted, or a zip-failed
	        // message is shown.
	        case 1059:
	        	if(resultCode == RESULT_OK)
	        	{
	        		ElreVan_Api_ApplicationContext.getInstance().shareFile(this, currentFilePath, shareFlags);
	        	}
	        	else if(data != null)
	        	{
	        		String[] filePaths = data.getExtras().getStringArray("FilePath");
	        		ElreVan_Api_ApplicationContext.getInstance().compressFiles(currentFilePath, filePaths, new ElreVan_Api_ApplicationContext.CompressFileResultCallback() {
	        			@Override
	        			public void onResult(final String zipFilePath) {
	        				activityHolder.post(new Runnable() {
	        					@Override
	        					public void run() {
	        						ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
	        						if(zipFilePath != null)
	        						{
	        							ElreVan_Api_ApplicationContext.getInstance().shareFile(activity, zipFilePath, ZWDwgViewerActivity.this.shareFlags);
	        							ElreVan_Api_FileManager.deleteFileAtPath(zipFilePath);
	        						}
	        						else
	        						{
	        							ElreVan_Api_Utility.showMessage(activity, R.string.ZipFileFailed);
	        						}
	        					}
	        				});
	        			}
	        		});
	        	}
	        	break;

	        case 1303:
	        	if(resultCode == RESULT_OK)
	        	{
	        		String featureName = data.getStringExtra("FeatureName");
	        		ElreVan_Api_User.shareInstance().showPremiumVersionDetailFromActivity(this, featureName, null);
	        	}
	        	break;

	        // Camera result. The photo is shrunk into the temp image and sent as message 106, and
	        // the camera file is deleted whether or not that succeeds. A cancel undoes the insert
	        // command.
	        case 0:
	        	if(resultCode == RESULT_OK)
	        	{
	        		String path = ElreVan_Api_FileManager.getTempCameraImageFilePath();
	        		// saveImageToTemp receives a null ContentResolver and a file uri here.
	        		if(saveImageToTemp(null, Uri.fromFile(new File(path))))
	        		{
	        			Message message = Message.obtain(messageHandler, 106, ElreVan_Api_FileManager.getTempImageFilePath());
	        			message.sendToTarget();
	        		}
	        		ElreVan_Api_FileManager.deleteFileAtPath(path);
	        	}
	        	else
	        	{
	        		ZWDwgJni.cmdUndo();
            		if(!insertImageFromToolbar)
            		{
            			mainToolsbarFragment.handleToolbarAction(0);
            		}
	        	}
	        	break;

	        // Request code 1 is shared by the ACTION_PICK gallery intent and the Android 13 photo
	        // picker; both return the image uri in data.
	        case ResultCodePickImageFromGallery:
	        	if(resultCode == RESULT_OK)
	        	{
	        		ContentResolver cr = ZWDwgViewerActivity.this.getContentResolver();
	        		if(saveImageToTemp(cr, data.getData()))
	        		{
	        			Message message = Message.obtain(messageHandler, 106, ElreVan_Api_FileManager.getTempImageFilePath());
	        			message.sendToTarget();
	        		}
	        		else
	        		{
	        			ZWDwgJni.cmdUndo();
        				if(!insertImageFromToolbar)
        				{
        					mainToolsbarFragment.handleToolbarAction(0);
        				}
	        		}
	        	}
	        	else
	        	{
	        		ZWDwgJni.cmdUndo(); 
    				if(!insertImageFromToolbar)
    				{
    					mainToolsbarFragment.handleToolbarAction(0);
    				}
	        	}
	            break;

	        // Image picked through the bridge's file selector. A null path undoes the command and
	        // returns, which skips the fragment forwarding. Files that need uploading are copied
	        // into the cache so that handleImageSelected uploads them; others go straight to the
	        // engine, or through message 106 for toolbar inserts.
	        case 2:
	        	if(resultCode == RESULT_OK)
	        	{
	        		Bundle extras = data.getExtras();
	        		String selectedPath = extras.getString("FilePath");
	        		int selectedType = extras.getInt("MetaDataType");
	        		if(selectedPath == null)
	        		{
	        			ZWDwgJni.cmdUndo();
	        			return;
	        		}
	        		if(dwgViewerBridge.fileNeedUpload(selectedPath, selectedType, 2))
	        		{
	        			String cachePath = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getCacheDirectory(), ZWString.lastPathComponent(selectedPath));
	        			ElreVan_Api_FileManager.deleteFileAtPath(cachePath);
	        			ElreVan_Api_FileManager.copyItemAtPath(selectedPath, cachePath);
	        			Message.obtain(messageHandler, 106, cachePath).sendToTarget();
	        		}
	        		else if(!insertImageFromToolbar)
	        		{
	        			ZWDwgJni.selectImageFilePath(selectedPath);
	        		}
	        		else
	        		{
	        			Message.obtain(messageHandler, 106, selectedPath).sendToTarget();
	        		}
	        	}
	        	else
	        	{
	        		ZWDwgJni.cmdUndo();
	        		if(!insertImageFromToolbar)
	        		{
	        			mainToolsbarFragment.handleToolbarAction(0);
	        		}
	        	}
	        	break;

	        case 3:
	        {
	        	if(resultCode == RESULT_OK)
	        	{
	        		// ExportDevice 4 exports at once. Values 0 to 3 choose jpg, dwf, pdf or obj
	        		// and lead to a save-path choice; any other value stops here.
	        		int exportDevice = data.getIntExtra("ExportDevice", 0);
	        		if(exportDevice == 4) {
                        exportFile(4,false);
                        return;
                    }
	        		String path = ZWString.deleteLastPathComponent(currentFilePath);
	        		int docType = currentFileMetaDataType;
	        		String fileName = ZWString.deletePathExtension(ZWString.lastPathComponent(currentFilePath));
	        		String fileExt;
	        		String dwfEventParam = null;
	        		if(exportDevice == 0)
	        		{
	        			fileExt = "jpg";
	        			dwfEventParam = "Jpg";
	        		}
	        		else if(exportDevice == 1)
	        		{
	        			fileExt = "dwf";
	        			dwfEventParam = "Dwf";
	        		}
	        		else if(exportDevice == 2)
	        		{
	        			fileExt = "pdf";
	        			dwfEventParam = "Pdf";
	        		}
	        		else if(exportDevice == 3)
	        		{
	        			fileExt = "obj";
	        		}
	         		else 
	        			return;
	        		// Only types 0 and 5 keep the drawing's own folder and type; any other type
	        		// saves the export to the documents directory as type 0. For example, a type-0
	        		// drawing /x/plan.dwg exported with device 2 proposes /x/plan.pdf.
	        		if(currentFileMetaDataType == 0 || currentFileMetaDataType == 5)
	        		{
	        			docType = currentFileMetaDataType;
	        		}
	        		else
	        		{
	        			docType = 0;
	        			path = ElreVan_Api_FileManager.getDocumentDircetory();
	        		}
	        		String fileToBeExport = ZWString.stringByAppendPathExtension(fileName, fileExt);
	        		String fullPath = ZWString.stringByAppendPathComponent(path, fileToBeExport);
	        		// The final argument 4 is the request code that case 4 below handles.
	        		dwgViewerBridge.selectSavePath(this, fullPath, docType, true, exportDevice, 4);
	        		JSONObject jsonObject;
	        		try
					{
						jsonObject = new JSONObject();
						// For obj the Format value is null, and JSONObject.put with a null value
						// leaves the key out.
						jsonObject.put("Format", dwfEventParam);
					}
	        		catch(JSONException e)
					{
						jsonObject = null;
					}
	        		EventTracker.logEventWithParams("App-Output Drawings", jsonObject);
		        }
	        	break;
	        }

	        // A confirmed save path. Exports always use version 254, while plain saves use the
	        // stored default version, or 254 when none is stored. confirmSavePath then shows
	        // progress and asks the bridge to confirm. A cancel clears savingBeforeClose and
	        // leaves the exiting state.
	        case 4:
	        	if(resultCode == RESULT_OK)
	        	{
	        		Bundle extras = data.getExtras();
            		String confirmPath = extras.getString("FilePath");
            		boolean saveForExport = extras.getBoolean("IsExport");
            		int metPathNamedataType = extras.getInt("MetaDataType");
            		int outputType = extras.getInt("ExportType");
            		int defaultDwgVersion;
            		if(saveForExport)
            		{
            			defaultDwgVersion = 254;
            		}
            		else
            		{
            			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
            			defaultDwgVersion = preferences.getInt(getString(R.string.ZWDefaultSaveVersionKey), 254);
            		}
            		int saveObjectType = extras.getInt("SaveType", -1);
            		confirmSavePath(confirmPath, metPathNamedataType, true, saveForExport, defaultDwgVersion, saveObjectType, outputType);
	        	}
	        	else
	        	{
	        		savingBeforeClose = false;
                    setExiting(false);
	        	}
	        	break;
	        	
	        // File picked in the multi-file list. Choosing the open file only closes the list.
	        // Another file is queued in the multi-file manager and the current one closes, through
	        // requestClose when modified and exitAndSave otherwise. A cancel refreshes the file
	        // count.
	        case 5:
	        	if(resultCode == RESULT_OK)
	        	{
	        		if(data != null)
	        		{
                        Bundle bundle = data.getExtras();
		        		String filePath = bundle.getString("FilePath");
		        		if(filePath.equalsIgnoreCase(currentFilePath))//切换到当前打开的文件，仅仅关闭多文档窗口即可
                            return;
                        ElreVan_Api_MultiFileManager.shareInstance().setFileToOpen(filePath, bundle.getInt("MetaDataType"));
	        		}
	        		
	        		if(ZWDwgJni.isModified())
	        		{
	        			requestClose();
	        		}
	        		else
	        		{
	        			exitAndSave();
	        		}
	        	}
	        	else
	        	{
	        		floatView.updateFileCount();
	        	}
	        	break;

	        case 6:
	        	if(resultCode == RESULT_OK)
	        	{
	        		handleMenuOption(data.getIntExtra("OptionIndex", -1));
	        	}
	        	
	        	break;

	        case 7:
	        	floatView.showKeyboardDelayed();
	        	break;

	        case 8:
	        	if(resultCode == RESULT_OK)
	        	{
                    // The picked colour is applied only after the premium check passes and premium
                    // features are usable. Otherwise, and on a cancel, the engine's command is
                    // ended with done.
                    ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(this, "LayerTools_ChangeColor_Done", new Runnable() {
                        @Override
                        public void run() {
                            if(ElreVan_Api_User.shareInstance().canUsePremiumFeature())
                                ZWDwgJni.pickColor(data.getIntExtra("PickedColor", 0));
                            else
                                ZWDwgJni.done();
                        }
                    });

	        	}
	        	else {
                    ZWDwgJni.done();
                }
	        	break;

	        case 9:
	        	if(resultCode == RESULT_OK)
	        	{
	        		// The attach-type options are ids 14..16 (openAttachTypeMenu), so
	        		// subtracting 14 gives 0..2. A cancel sends -1.
	        		ZWDwgJni.fetchInputType(data.getIntExtra("OptionIndex", -1) - 14);
	        	}
	        	else
	        	{
	        		mainToolsbarFragment.handleToolbarAction(0);
	        		ZWDwgJni.fetchInputType(-1);
	        	}
	        	break;
	        	
	        // Insert-image menu: ids 17, 18 and 19 become 0, 1 and 2 for onInsertImageOption. A
	        // cancel undoes the insert command.
	        case 10:
	        	if(resultCode == RESULT_OK)
	        	{
	        		onInsertImageOption(data.getIntExtra("OptionIndex", -1) - 17);
	        	}
	        	else
	        	{
	        		ZWDwgJni.cmdUndo();
	        	}
	        	break;

	        // Share screen. A quick share goes to shareFile with the chosen platform. Otherwise
	        // ExportDevice -1 shares the drawing itself, and any other value opens the area
	        // chooser for that output type.
	        case 11:
            if(resultCode == RESULT_OK)
            {
            	boolean isQuickShare = data.getBooleanExtra("IsQuickShare", false);
            	if(isQuickShare)
                {
                    shareFile(true, data.getIntExtra("SharePlateform", -1));
                }
                else
                {
                    int markExportDevice = data.getIntExtra("ExportDevice", 0);
                    if(markExportDevice == -1)
                    {
                    	shareFile(false, -1);
                    }
                    else
                    {
                        startExport(true, markExportDevice, 0);
                    }
                }
            }
        	break;

	         case 12:
	        	 if(resultCode != RESULT_CANCELED)
	        	 {
	        		 	int selectedIndex = data.getIntExtra("SelectedIndex", 0);
	        		 	int outputType = data.getIntExtra("ExportType", -1);
	        		 	// resultCode 1 with index 2 (the Window option offered by
	        		 	// startExport) starts a native area pick instead of exporting at
	        		 	// once.
	        		 	if(resultCode == RESULT_FIRST_USER && selectedIndex == 2)
	        		 	{
	        		 		ZWDwgJni.selectPlotArea(true, outputType);
	        		 		break;
	        		 	}
	        		 	if(outputType == 0) {
                            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_pic_cfm");
                        } else if(outputType == 2) {
                            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_pdf_cfm");
                        }else if(outputType == 1) {
                            ElreVan_Api_CollectInfo2.logClickEvent("dwg_share_dwf_cfm");
                        }

		        		 	// Slots 0, 2, 4, 5 and 6 are filled before the export. Slot 4 is 4 for
		        		 	// output types 1 and 2 and 3 for type 0, and slot 5 keeps the chosen
		        		 	// area index.
		        		 	int[] nValueArray = new int[7];
		        		 	nValueArray[0] = outputType;
		        		 	nValueArray[2] = 0;
		        		 	nValueArray[4] = outputType != 0 ? 4 : 3;
		        		 	nValueArray[5] = selectedIndex;
		        		 	nValueArray[6] = 0;
						ZWDwgJni.saveExportParameterOption(nValueArray);
						// bSave is true here, while the save-path and print exports pass false.
						exportFile(outputType, true);
	        	 }
	        	 break;

	        case 1001:
	        	closeCurrentFile();
	        	break;

	    	// On OK the autosaved copy from FilePath is loaded, and the engine keeps the real
	    	// drawing as its original path. Otherwise the autosave is discarded and the drawing
	    	// itself is loaded.
	    	case 1002:
	    	    if(resultCode == RESULT_OK)
	    	    {
                    ElreVan_Api_CollectInfo2.logClickEvent("dwg_autosave_clk");
	    	        ZWDwgJni.setOriginalFilePath(currentFilePath);
	                Bundle bundle = data.getExtras();
	    	        String fromPath = bundle.getString("FilePath");
	    	        
	    	        updateRoutineAsync(fromPath);
	    	    }
	    	    else
	    	    {
	    	        AutoSaveCache.getInstance().remove(currentFilePath);
	                updateRoutineAsync(currentFilePath);
	            }
	    	    break;

	        case 1003:
	        	closeCurrentFile();
	        	break;

	        case 10001:
	        	if(resultCode == RESULT_OK)
	        	{
	        		ZWDwgJni.excuteCmd(900);
	        		showMarkBar();
	        	}
	        	break;

	        // Camera permission granted: the old temp photo is deleted, its folder is created if
	        // missing, and the camera writes to a content uri for that path, returning to request
	        // code 0. A failed launch only shows a message.
	        case 10002:
	        	if(resultCode == RESULT_OK)
	        	{
	        		try
	        		{
	        			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        			String filePath = ElreVan_Api_FileManager.getTempCameraImageFilePath();
	        			ElreVan_Api_FileManager.deleteFileAtPath(filePath);
	        			File file = new File(filePath);
	        			if(!file.getParentFile().exists())
	        				file.getParentFile().mkdirs();
	        			Uri uri = ElreVan_Api_FileManager.getPublicUriForFile(this, filePath);
	        			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	        			startActivityForResult(intent, 0);
	        			ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
	        		}
	        		catch(Exception e)
	        		{
	        			ElreVan_Api_Utility.showMessage(this, R.string.UnfoundApp);
	        			e.printStackTrace();
	        		}
	        		break;
	        	}
	        	ZWDwgJni.cmdUndo();
	        	if(!insertImageFromToolbar)
	        	{
	        		mainToolsbarFragment.handleToolbarAction(0);
	        	}
	        	break;

	        // Gallery permission granted: the picker starts. A refusal undoes the insert command.
	        case 10003:
	        	if(resultCode == RESULT_OK)
	        	{
	        		pickImageFromGallery();
	        		break;
	        	}
	        	ZWDwgJni.cmdUndo();
	        	if(!insertImageFromToolbar)
	        	{
	        		mainToolsbarFragment.handleToolbarAction(0);
	        	}
	        	break;

	        default:
	        	break;
        }
        
        // Forwards the result to the dialog fragment registered for this request code.
        if(resultCode != RESULT_CANCELED)
	    {
        	String tag = ElreVan_Api_DialogUtility.matchRequestCodeToFragmentTag(requestCode);
        	if(tag != null)
        	{
        		FragmentManager manager = getFragmentManager();
        		Fragment fragment = manager.findFragmentByTag(tag);
        		if(fragment != null)
        			fragment.onActivityResult(requestCode, resultCode, data);
        	}
	    }
    }
	
	/**
	 * Refuses, undoing the command, when the bridge forbids changes or the file is type 4. Option
	 * 0 asks for camera permission (request 10002). Option 1 uses the system photo picker on
	 * Android 13 and later, the gallery intent directly on Android 11 and 12, and a permission
	 * screen on older releases (10003). Option 2 opens the bridge's image file selector.
	 */
	public void onInsertImageOption(int optionIndex)
	{
		if(!dwgViewerBridge.fileCanModify() || currentFileMetaDataType == 4)
    	{
			ZWDwgJni.cmdUndo();
    		if(!insertImageFromToolbar)
    		{
    			mainToolsbarFragment.handleToolbarAction(0);
    		}
    		ElreVan_Api_Utility.showMessage(ZWDwgViewerActivity.this, R.string.NotAllowInsertImage);
    		return;
    	}
    	
    	switch(optionIndex)
        {
            case 0:
                PermissionHelper.startPermissionActivity(this, 10002, false);
                break;
                
            case 1:
            {
                int currentMajorVersion = android.os.Build.VERSION.SDK_INT;
                if(currentMajorVersion >= Build.VERSION_CODES.TIRAMISU)//Android13
                {
                    ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
                    Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                }
                else if(currentMajorVersion >= Build.VERSION_CODES.R) {
                    pickImageFromGallery();
                }
                else
                {
                    PermissionHelper.startPermissionActivity(this, 10003, false);
                }

                break;
            }
                
            case 2:
                dwgViewerBridge.selectFile(this, ElreVan_Api_FileTypeManager.FileType.IMAGE, optionIndex);
                break;
        }
	}

    /**
     * The order matters. A download is cancelled by closing, and the engine may consume Back
     * itself. Before the view is ready, Back closes the file; in full screen, it leaves full
     * screen. Otherwise it closes the active toolbar bar, and closes the file only when no bar was
     * open.
     */
    @Override
    public void onBackPressed() {
    	if(dwgViewerBridge.isDownloading()) {
        	requestClose();
        	return;
        }
    	
        if(ZWDwgJni.handleBackPressed())
        {
        	return;
        }
        else if (!dwgView.isReady())
        {
            requestClose();
        }
        else if (dwgView.isFullScreen())
        {
            exitFullscreen();
        }
        else if(!getMainToolsbar().closeActiveBar())
        {
            requestClose();
        }
    }
    
    /**
     * The prompt guides, placed with orientation-dependent margins of 145 dp or 78 dp, are hidden
     * rather than moved on a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

    	if(viewFilePromptGuide != null && viewFilePromptGuide.isShowing())
            viewFilePromptGuide.hide();

    	if(editFilePromptGuide != null && editFilePromptGuide.isShowing())
            editFilePromptGuide.hide();
    }
    
    /**
     * A new intent while a file is open closes it through the bridge with reOpenViewer set to
     * true.
     */
    @Override
    public void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);

        exitViewer(true);
    }

    /**
     * Unregisters the network receiver that onResume registers, detaches this instance from the
     * task queue and pauses engine updates before the superclass call.
     */
    @Override
    public void onPause()
    {
        unregisterReceiver(networkReceiver);
        activityHolder.setActivity(null);
        ZWDwgJni.pauseUpdate();
        
        super.onPause();
    	ElreVan_Api_Utility.onPause(this);
    }

    /**
     * The network receiver is registered with a broadcast permission, so only senders holding it
     * are received. A task that reopens the search keyboard is posted before this instance is
     * attached to the queue.
     */
    @Override
    public void onResume() {
    	ElreVan_Api_Utility.onResume(this);
        ZWDwgJni.resumeUpdate();
        IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, networkFilter, "com.ElreVan.Api.permission.BROADCAST", null);

        super.onResume();
        activityHolder.post(new Runnable() {
            public void run() {
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                if(activity.dwgView.isInSearch() == true)
                {
                	activity.floatView.showKeyboardDelayed();
                }
            }
        });
        activityHolder.setActivity(this);

    }

    /**
     * Writes each flag and visibility that onCreate reads back; the insert path is written only
     * while the insert group is visible.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	super.onSaveInstanceState(savedInstanceState);
    	savedInstanceState.putBoolean(exitKey, exiting);
    	savedInstanceState.putBoolean(savingKey, saving);
    	savedInstanceState.putBoolean(exportingKey, exporting);
    	savedInstanceState.putBoolean(menuBarEnabledKey, renderEnabled);
    	savedInstanceState.putBoolean(snapshotKey, snapshotForSwitch);
    	savedInstanceState.putInt(promptIdKey, promptStringId);
    	savedInstanceState.putInt(cloudTouchVisibilityKey, cloudTouchView.getVisibility());
    	savedInstanceState.putInt(brushTouchVisibilityKey, brushTouchView.getVisibility());
    	savedInstanceState.putInt(insertImageVisibilityKey, insertImageViewGroup.getVisibility());
    	if(insertImageViewGroup.getVisibility() == View.VISIBLE)
    	{
    		savedInstanceState.putString(insertImagePathKey, insertImagePath);
    	}
    	lastPointState.saveState(savedInstanceState);
    	
    	promptView.saveState(savedInstanceState);
    	savedInstanceState.putInt(pdVisibilityKey, progressView.getVisibility());
	    savedInstanceState.putBoolean(pdAnimationKey, progressAnimation);
	    savedInstanceState.putInt(pdProgressKey, progress);
	    savedInstanceState.putBoolean(pickImageKey, insertImageFromToolbar);
    }
    
    // keyboard handler
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	  boolean volumeZoom = preferences.getBoolean(getResources().getString(R.string.ZWVolumeZoomKey),
    	        true);
    	
    	// While recorded audio is playing, volume keys keep their normal role.
    	if(mediaPlayer != null && mediaPlayer.isPlaying())
    		return super.onKeyDown(keyCode, event);
        // Volume up zooms in by 1.5625 around the screen centre when the preference allows it and
        // rendering is enabled, then ends pan and zoom. On a 1080×2340 screen the centre is (540,
        // 1170).
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && volumeZoom && renderEnabled)
        {
            ZWDwgJni.zoom(ElreVan_Api_Utility.sScreenWidth / 2, ElreVan_Api_Utility.sScreenHeight / 2, zoomSteps[0]);
            ZWDwgJni.exitPanZoom();
            return true;
        }
        else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && volumeZoom && renderEnabled)
        {
            ZWDwgJni.zoom(ElreVan_Api_Utility.sScreenWidth / 2, ElreVan_Api_Utility.sScreenHeight / 2, zoomSteps[1]);
            ZWDwgJni.exitPanZoom();
            return true;
        }
        else
    	    return super.onKeyDown(keyCode, event);
    }


    /**
     * Both volume keys are consumed on release in every case, including when onKeyDown passed the
     * press on.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }
    
    /**
     * The engine numbers option bars from 0, and the toolbar's index is 10 higher, so engine bar 2
     * is toolbar bar 12. A missing bar ignores the update.
     */
    public void updateModifyOptionsI(final int toolbarIndex, final int valueIndex, final int totalLength, final int value)
    {
    	final ZWToolsbarFragment toolbar = getMainToolsbar().getToolbar(toolbarIndex + 10);
    	if(toolbar != null)
    	{
    		toolbar.setIntValue(valueIndex, totalLength, value);
    	}
    }
    
    /**
     * Float version of updateModifyOptionsI, with a display precision.
     */
    public void updateModifyOptionsF(final int toolbarIndex, final int valueIndex, final float value, final int precision)
    {
        final ZWToolsbarFragment toolbar = getMainToolsbar().getToolbar(toolbarIndex + 10);
        if(toolbar != null)
        {
            toolbar.setFloatValue(valueIndex, value, precision);
        }
    }

    /**
     * Double version of updateModifyOptionsI, with a display precision.
     */
    public void updateModifyOptionsD(final int toolbarIndex, final int valueIndex, final double value, final int precision)
    {
        final ZWToolsbarFragment toolbar = getMainToolsbar().getToolbar(toolbarIndex + 10);
        if(toolbar != null)
        {
            toolbar.setDoubleValue(valueIndex, value, precision);
        }
    }
    
    /**
     * Animated overlay with rendering disabled. enableProgressAnimation must come before onReset,
     * which reads the flag.
     */
    public void showProgress()
    {
    	enableProgressAnimation();
        onReset();
	    setRenderEnabled(false);
    }
    
    /**
     * Draws the stored progress value on the bar.
     */
    @Override
    public void onMessage(final String message)
    {
        progressBar.setProgress(progress);
        progressBar.invalidate();
    }
    
    public void updateProgress(int value)
    {
    	this.progress = value;
    	onMessage("");
    }
    
    /**
     * Shows the overlay and the bar. An animated bar hides its percentage text, and a numbered one
     * shows it.
     */
    @Override
    public void onReset()
    {
       progressBar.setAnimation(progressAnimation);
       progressView.setVisibility(View.VISIBLE);
       progressBar.setVisibility(View.VISIBLE);
       progressBar.setTextVisible(!progressAnimation);
    }
    
    /**
     * Hides the overlay and clears the animation flag, so the next onReset shows numbers unless
     * animation is enabled again.
     */
    @Override
    public void onRefresh() {
		progressView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		progressAnimation = false;
	}
    
    /**
     * Each modification shows the save button and starts the autosave timer if no run is pending.
     */
    public void onFileModified()
    {
    	actionBar.updateSaveVisibility(true);
    	scheduleAutosave();
    }
    public void setProgressValue(int value)
    {
    	progress = value;
    }
    
	private void enableProgressAnimation()
	{
		progressAnimation = true;
	}
    
    public void setToolsbarOpened(boolean isAnnotation)
    {
    	floatView.updateButtonVisibility(isAnnotation);
    }
    
    public void setGestureType(int mode)
    {
        dwgView.setGestureType(mode);
    }

    /**
     * Clears saving. When the save was part of a close, the engine exits with rendering off
     * instead of rendering being re-enabled.
     */
    public void onDidFinishSave(String filePath, String newFilePath)
    {
        dwgViewerBridge.didFinishSave(filePath, newFilePath);
        saving = false;
        if(savingBeforeClose)
        {
            savingBeforeClose = false;
            setExiting(true);
            ZWDwgJni.exit();
            setRenderEnabled(false);
            return;
        }
        setRenderEnabled(true);
    }

    /**
     * A failed save during a close keeps the file open: a queued file is dropped, the exiting
     * state is left and the pending path is cleared.
     */
    public void onSaveFailed() {
        if(savingBeforeClose) {
            ElreVan_Api_ApplicationContext application = ElreVan_Api_ApplicationContext.getInstance();
            if(application.hasNewFile())
                application.popCurrentFile();
        }
        ToastHelper.showMessageById(R.string.FailSaveFile);

        setRenderEnabled(true);
        saving = false;
        savingBeforeClose = false;
        setExiting(false);
        pendingExportPath = null;
    }

    public void onInputComplete()
	{
		onRefresh();
		setRenderEnabled(true);
	}
    
    public void onLoadFailed()
	{
        showOpenFailed();
	}
    
    public void updateMainToolsBar(boolean isInCommand)
	{
    	getMainToolsbar().setInCommand(isInCommand);
	}
    
    /**
     * Shows a 1-based count, so 0 gives "Regen: 1". fpsTextView is set only by updateFpsView.
     */
    public void showRegenProgress(int count)
    {
        fpsTextView.setText(String.format("Regen: %d", count + 1));
    }
    
    public void setCoordinateTextWatchers(TextWatcher[] watchers)
    {
    	promptView.setPosViewTextWatches(watchers);
    }
    
    public void setCoordinateValue(double value, int index)
	{
		promptView.setRealValue(value, index);
	}
    
    public void updateLatestPoint(double x, double y)
	{
		promptView.setOffset(x, y);
	}
    
    public void hideCurrentPointView()
	{
		promptView.setAvailable(false);
	}
    
    public void onCoordinateInputFinished()
    {
    	promptView.clearSelection();
    }
    
    public void showSelection(int index)
    {
    	getMainToolsbar().selectSelectionItem(index);
    }
    
    public void hideUnitBar()
    {
    	getMainToolsbar().clearBarSelection();
    }
    
    public void hideSelection()
    {
    	getMainToolsbar().clearSelectionBar();
    }
    
    public void requestToolbar(int index)
    {
    	getMainToolsbar().requestBar(index);
    }
    
    /**
     * When bar 5 is the current bar after a layout change, it is closed through action 0.
     */
    public void onLayoutChange()
    {
    	showLoadingHint();
    	getMainToolsbar().refreshModelBar();
    	if(getMainToolsbar().getCurrentBar() == 5)
    	{
    		getMainToolsbar().handleToolbarAction(0);
    	}
    }
    
    public void stopToolCommand(int index)
    {
    	getMainToolsbar().stopCommandAndLog(index);
    }
    
    public void stopToolCommandQuietly(int index)
    {
    	getMainToolsbar().cancelCommand(index);
    }
    public void setToolbarVisible(boolean visible)
    {
    	getMainToolsbar().updateDrawOption(visible);
    }
    
    public void hideLayerBar()
    {
    	getMainToolsbar().confirmLayerTool();
    }
    
    public void updateUnitView(double value, int index)
    {
    	getMainToolsbar().onUnitValueChanged(value, index);
    }
    
    public void forwardCommandInput(int inputType)
    {
    	getMainToolsbar().forwardCommandInput(inputType);
    	if(annotationImageView != null)
    	{
    		annotationImageView.closeOverlay();
    	}
    }
    
    public void showMarkBar()
    {
    	getMainToolsbar().showMarkToolbar();
    }

    public void showRecordAudio()
    {
    	getMainToolsbar().showMarkBottomBar();
    }
    
    public void hideRecordAudio()
    {
    	getMainToolsbar().closeMarkBar();
    }

    public void onLayerChanged(int datalength)
    {
    	getMainToolsbar().updateLayerItem(datalength);
    }
    
    public void setToolbarMode(int layerIndex)
    {
    	getMainToolsbar().updateLayerSize(layerIndex + 10);
    }
    
    public void hideModifyOptions()
    {
    	getMainToolsbar().removeBarFragment();
    }
    
    public void setupUnitBar()
    {
    	getMainToolsbar().removeUnitFragments(getFragmentManager());
    }
    
    public void onLayerWillChange(int layerIndex)
    {
    	getMainToolsbar().removeLayerItem(layerIndex);
    }
    
    /**
     * Uses the field directly, so the toolbar must already exist.
     */
    public void showToolsBar(boolean resumed)
    {
    	if(resumed)
    		mainToolsbarFragment.resumeBars();
    	else
    		mainToolsbarFragment.dismissToolbars();
    }
    
    public void updateUndoRedo()
    {
    	floatView.updateUndoRedo();
        getMainToolsbar().refreshActiveBar();
    }
    
    public void showAddButton()
    {
    	getMainToolsbar().refreshDrawToolbar();
    }
    
    public void updateBackgroundColor()
    {
    	floatView.refreshEditModeColor();
    }
    
    public void refreshEditColorOnShow()
    {
    	floatView.refreshEditModeColor();
    }
	
	/**
	 * Takes one of three paths. Type 4 (print) hands the temp file to the bridge. A pending
	 * snapshot for the file switcher captures the window for the multi-file manager and opens the
	 * switcher for request code 5. Otherwise a temporary export is renamed into the cache and
	 * reported, and a non-temporary one is uploaded to pendingExportPath.
	 */
	public void onExportSucceeded(int exportType, boolean isTemp)
	{
		onRefresh();
		if(exportType == 4) {
		    exporting = false;
		    dwgViewerBridge.printFileResult(this, ElreVan_Api_FileManager.getTempFilePath());

		    return;
        }
		if(snapshotForSwitch)
		{
			snapshotForSwitch = false;
			// The decor view's drawing cache is copied into a new bitmap between setSnapShot(true)
			// and setSnapShot(false), and the copy is recycled after it is handed to the manager.
			dwgView.setSnapShot(true);
			View v = getWindow().getDecorView();
			v.setDrawingCacheEnabled(true);
			v.buildDrawingCache();
			Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
			dwgView.setSnapShot(false);
			ElreVan_Api_MultiFileManager.shareInstance().setSnapshotForFile(currentFilePath, bitmap);
			bitmap.recycle();
			ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
			
			Intent intent = new Intent(this, ZWMultiFileActivity.class);
			intent.putExtra("ActivityStyle", 1);
            startActivityForResult(intent, 5);
		}
		else
		{
			if(isTemp) {
                String suffix = null;
                if(exportType == 0)
                    suffix = "jpg";
                else if(exportType == 1)
                    suffix = "dwf";
                else if(exportType == 2)
                    suffix = "pdf";

                // The name is the drawing's own with the export suffix: plan.dwg exported as type
                // 2 becomes plan.pdf in the cache directory.
                String fileNeedExport = ZWString.stringByAppendPathExtension(ZWString.deletePathExtension(ZWString.lastPathComponent(currentFilePath)), suffix);
                String exportFullPath = ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getCacheDirectory(), fileNeedExport);
                ElreVan_Api_FileManager.moveItemAtPath(ElreVan_Api_FileManager.getTempFilePath(), exportFullPath);
                dwgViewerBridge.exportResult(this, true, exportFullPath, true, ZWDwgViewerActivity.exportType, shareFlags);
                onRefresh();
                setRenderEnabled(true);
                pendingExportPath = null;
                exporting = false;
            }
            else {
                uploadFileToServer(null, null);
            }
		}
	}
	
	/**
	 * Stops with a dialog when the engine has expired. An autosave for this drawing brings up the
	 * restore prompt, whose answer decides which file loads; otherwise loading starts at once. In
	 * both cases palettes are synced and the multi-file manager records the file.
	 */
	public void loadDwgFile()
	{
        if(ZWDwgJni.isExpired())
        {
            ElreVan_Api_DialogUtility.showSoExpiredDialog(this);
            return;
        }

	    String autosavePath = AutoSaveCache.getInstance().getCachedPath(currentFilePath);
		if(autosavePath != null && ElreVan_Api_FileManager.fileExistAtPath(autosavePath))
	    {
            Bundle bundle = new Bundle();
            bundle.putString("FilePath", autosavePath);
            ElreVan_Api_DialogUtility.showAutosavePromt(this, bundle);
        }
        else
        {
            updateRoutineAsync(currentFilePath);
        }
        ZcPaletteManager.getInstance().syncPalettes(new ElreVan_Api_PaletteManager.SyncCompleteCallback() {
            @Override
            public void onCompelete() {
                
            }
        });
        ElreVan_Api_MultiFileManager.shareInstance().setCurrentFile(currentFilePath, currentFileMetaDataType);
	}
	
	/**
	 * The drawing's own path becomes the upload target, and its autosave is dropped.
	 */
	public void setFileToCache()
	{
		AutoSaveCache.getInstance().remove(currentFilePath);
		pendingExportPath = currentFilePath;
	}
	
	public void updateCurrentPoint(double x, double y)
	{
		promptView.setAvailable(true);
		promptView.syncPosition(x, y, getMainToolsbar());
	}
	
	public void showCloudTouchView()
	{
		cloudTouchView.setVisibility(View.VISIBLE);
	}
	
	public void endCloudMode()
	{
		cloudTouchView.setVisibility(View.INVISIBLE);
	}
	
	public void stopMeter()
	{
		onRefresh();
	}
	
	public void finishSetupMeter()
	{
		onRefresh();
		setRenderEnabled(true);
	}
	
	/**
	 * Numbered progress starting at 0%, with actions disabled until finishSetupMeter re-enables
	 * them.
	 */
	public void startSetupMeter()
	{

		onReset();
		progress = 0;
        onMessage("0%");
        
	    setRenderEnabled(false);
	}
	
	public void startFileHandlerMeter()
	{
		enableProgressAnimation();
        onReset();
	}
	
	public void showPromptText(int stringId)
	{
		this.promptStringId = stringId;
		promptView.setPromptText(stringId);
	}
	
	/**
	 * Does nothing when no prompt is set.
	 */
	public void resetPromptView()
	{
		if(promptStringId == 0)
		{
			return;
		}
		this.promptStringId = 0;
		promptView.setPromptText(0);
	}
	
	/**
	 * End of an export that produced no result file. The temp file is deleted, the UI restored and
	 * a result-0 event logged. A pending file-switch snapshot still opens the switcher, a print
	 * export shows the print-failed message, and otherwise imageResult is shown as a message id.
	 */
	public void onExportFinished(final int exportType, boolean isTemp, final int imageResult)
	{
		ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());

		setRenderEnabled(true);
		onRefresh();
		exporting = false;
		new PlotOptions(this);
		String eventName = null;
		if(exportType==0)
		{
			eventName = "2jpeg";
		}else if(exportType==1)
		{
			eventName ="2dwf";
		}else if(exportType==2)
		{
			eventName ="2pdf";
		}
		HashMap<String,String> param =new HashMap<>();
		param.put("data1",String.valueOf(0));
		ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, eventName, param);
		if(snapshotForSwitch)
		{
			snapshotForSwitch = false;
			Intent intent = new Intent(ZWDwgViewerActivity.this, ZWMultiFileActivity.class);
			intent.putExtra("ActivityStyle", 1);
            startActivityForResult(intent, 5);
		}
		else if(exportType == 4)
        {
        	ToastHelper.showMessageById(R.string.PrintFailed);
        }
		else
        {
        	pendingExportPath = null;
	    	ToastHelper.showMessageById(imageResult);    
		}
	}
	
	/**
	 * Completes an insert from the image group. Without a path the command is undone. Otherwise a
	 * callback is installed that finishes the engine's image edit and clears the group, and
	 * handleImageSelected resolves or uploads the file.
	 */
	public void insertImageFromPicker()
	{
		if(insertImagePath == null)
        {
            ZWDwgJni.cmdUndo();
            imageUploadCallback = null ;
            return;
        }
		
        imageUploadCallback = new ImageUploadCallback(){

        	public void onCancel()
			{
				ZWDwgJni.cmdUndo();
				activityHolder.post(new Runnable(){
					public void run()
					{
						ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
						activity.imageUploadCallback = null;
					}
					
				});
			}
        	public void uploadImageFinish(String filePath)
        	{
        		ZWDwgJni.imageEditFinish(filePath);
        		activityHolder.post(new Runnable() {
                    public void run() {
                        ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                        activity.clearInsertImage();
                        activity.imageUploadCallback = null;
                    }
                });
        	}
        };
        handleImageSelected(insertImagePath);
	}
    
	public void setUnitEditorShown(boolean isEditUnit)
	{
		promptView.setEditingUnit(isEditUnit);
	}

	public void showBlockPicker()
	{
		startActivity(new Intent(this, ZWBlockPickerActivity.class));
	}

	/**
	 * A negative colour means an index colour: -7 is sent as 7 with IsIndexColor true, while 0 and
	 * positive values are sent as plain colours. The result returns to request code 8.
	 */
	public void openColorPicker(int color)
	{
		Intent intent = new Intent(this, ZWColorPickerActivity.class);
		intent.putExtra("PickForEntity", false);
		intent.putExtra("Color", (long)(color >= 0 ? color : -color));
		intent.putExtra("IsIndexColor", color < 0);
		startActivityForResult(intent, 8);
	}

	/**
	 * The chosen id comes back through case 9 of onActivityResult.
	 */
	public void openAttachTypeMenu()
	{
		Intent intent = new Intent(this, ZWDwgOperationActivity.class);
		ArrayList<Integer> array = new ArrayList<Integer>();
		array.add(Integer.valueOf(14));
		array.add(Integer.valueOf(15));
		array.add(Integer.valueOf(16));
		intent.putIntegerArrayListExtra("OptionIndexArray", array);
		intent.putExtra("OptionTitle", R.string.ChooseAttachType);
		intent.putExtra("OptionStyle", 1);
		startActivityForResult(intent, 9);
	}

	// Delivers a chosen save path as if it came back from an activity; a null path reports cancellation.
	public void sendActivityResult(String filePath, int metaDataType, boolean isExport, int outputType, int requestCode)
	{
		Intent intent;
		int resultCode;
		if(filePath != null)
		{
			intent = new Intent();
			intent.putExtra("FilePath", filePath);
			intent.putExtra("MetaDataType", metaDataType);
			intent.putExtra("IsExport", isExport);
			intent.putExtra("ExportType", outputType);
			resultCode = RESULT_OK;
		}
		else
		{
			intent = null;
			resultCode = RESULT_CANCELED;
		}
		// Calls onActivityResult directly, so the same switch and fragment forwarding run as for a
		// real child activity.
		onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Ends a save or export by uploading the temp file to pendingExportPath. A null path means
	 * there is nothing to upload. In that case the temp file is deleted, a failed save marks the
	 * drawing modified again, a failed export is reported to the bridge, the flags and close state
	 * are reset, and a waiting runnable is notified. Otherwise the export is logged and the bridge
	 * uploads with an UploadResultCallback that finishes the operation.
	 */
	public void uploadFileToServer(Runnable runnable, String[] errorStrings)
	{
		if(pendingExportPath == null)
		{
			ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
            if(!exporting)
            {
            	ZWDwgJni.setModified();
        		ZWDwgJni.setFilePath(currentFilePath);
        		ToastHelper.showMessageById(R.string.FailSaveFile);
            }
            else
            {
            	dwgViewerBridge.exportResult(this, false, pendingExportPath, false, exportType, shareFlags);
            }
            onRefresh();
            setRenderEnabled(true);
            if(exporting)
            {
            	exporting = false;
            }
            else
            	saving = false;
            
            if(savingBeforeClose)
    		{
    			ElreVan_Api_ApplicationContext application = ElreVan_Api_ApplicationContext.getInstance();
    			if(application.hasNewFile())
    				application.popCurrentFile();
    		}
            
            savingBeforeClose = false;
            setExiting(false);
            if(runnable != null)
            {
            	synchronized(runnable)
            	{
            		runnable.notify();
            	}
            }
			return;
		}

		// Plot option slot 0 picks the event name (0, 1, 2 give 2jpeg, 2dwf, 2pdf). For non-zero
		// types, slots 2 and 4 are also logged, slot 5 maps to show, all or win, and slot 6 maps
		// to vertical or horizontal.
		if(exporting) {
            PlotOptions plotOptions = new PlotOptions(ZWDwgViewerActivity.this);
            int plotType = plotOptions.getValueAt(0);
            String plotString = null;
            String eventName = null;
            if(plotType==0)
            {
                eventName = "2jpeg";
            }else if(plotType==1)
            {
                eventName ="2dwf";
            }else if(plotType==2)
            {
                eventName ="2pdf";
            }
            HashMap<String,String> param =new HashMap<>();
            param.put("data1",String.valueOf(1));
            if(plotType != 0) {
                param.put("data2",plotOptions.getRawValueText(2));
                param.put("data3",plotOptions.getRawValueText(4));
                int plotAreaType = plotOptions.getValueAt(5);
                switch (plotAreaType)
                {
                    case 0:
                        plotString = "show";
                        break;
                    case 1:
                        plotString = "all";
                        break;
                    case 2:
                        plotString = "win";
                        break;
                }
                param.put("data4",plotString);

                int plotOrientation = plotOptions.getValueAt(6);
                switch (plotOrientation) {
                    case 0:
                        plotString = "vertical";
                        break;
                    case 1:
                        plotString = "horizontal";
                        break;
                }
                param.put("data5",plotString);
            }
            ElreVan_Api_CollectInfo2.logEvent(ElreVan_Api_CollectInfo2.sFuncResult, eventName, param);

        }
		else
			floatView.updateUndoRedo();
		
		onReset();
		progress = 0;
		onMessage(String.format(ResourceStrings.getUploadingProgressText(), 0));
		dwgViewerBridge.uploadFile(this, pendingExportPath, exportType, ElreVan_Api_FileManager.getTempFilePath(), errorStrings, new UploadResultCallback(this, runnable));
	}
	
	/**
	 * Disables rendering and shows the animated overlay, then asks the bridge to confirm the path.
	 * SavePathCallback receives outputType as fileType, dwgVersion as option1 and saveObjectType
	 * as option2.
	 */
	public void confirmSavePath(String srcfilePath, int fileType, boolean needConfirm, boolean saveForExport, int dwgVersion, int saveObjectType, int outputType)
	{
		setRenderEnabled(false);
		enableProgressAnimation();
        onReset();
		dwgViewerBridge.confirmSavePath(srcfilePath, fileType, needConfirm, new SavePathCallback(this, saveForExport, outputType, dwgVersion, saveObjectType));
	}
	
	/**
	 * Uses the same trailing request code 4 as the export path selection, with isExport false.
	 */
	public void showSavePathSelector()
	{
		dwgViewerBridge.selectSavePath(this, currentFilePath, currentFileMetaDataType, false, -1, 4);
	}
	
	/**
	 * Keeps the action-bar title in step; the cast requires the title to be a String.
	 */
	@Override
	public void setTitle(CharSequence title)
	{
		super.setTitle(title);
		actionBar.setTitle((String)title);
	}
	
	public void saveAs()
	{
		showSavePathSelector();
	}
	
	/**
	 * Files the bridge forbids changing, and DWF files, can only be saved elsewhere. Others are
	 * saved in place without confirmation, at version 254 and with no object type.
	 */
	public void saveFile()
	{
		if(!dwgViewerBridge.fileCanModify() || ZWDwgJni.isDwfFile())
    	{
			showSavePathSelector();
    	}
    	else
    	{
    		confirmSavePath(currentFilePath, currentFileMetaDataType, false, false, 254, -1, -1);
    	}
	}
	
	/**
	 * Accepts only the current file, compared without regard to case. For any other file the
	 * engine's path is set back to the current file and false is returned.
	 */
	public boolean onFileLoadedWithStream(String filePath)
	{
		if(currentFilePath.equalsIgnoreCase(filePath))
		{
			return true;
		}
		else
		{
			ZWDwgJni.setFilePath(currentFilePath);
			return false;
		}
	}
	
	/**
	 * Marks the save as part of closing, so onDidFinishSave exits the engine afterwards.
	 */
	public void saveAndExit()
	{
		savingBeforeClose = true;
		saveFile();
	}
	/**
	 * Closes without saving: drops the autosave, keeps savingBeforeClose false, enters the exiting
	 * state and exits the engine, then records the path with the application context.
	 */
	public void exitAndSave()
	{
        activityHolder.post(new Runnable() {
            public void run() {
                AutoSaveCache.getInstance().remove(currentFilePath);
                ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                activity.savingBeforeClose = false;

                activity.setExiting(true);
                AutoSaveCache.getInstance().remove(currentFilePath);
                ZWDwgJni.exit();
                activity.setRenderEnabled(false);
                if(currentFilePath != null)
                {
                    ElreVan_Api_ApplicationContext application = ElreVan_Api_ApplicationContext.getInstance();
                    application.addFilePahtToSP(activity, currentFilePath);
                }
            }
        });
	}
	public void saveAsAndExit()
	{
		savingBeforeClose = true;
		showSavePathSelector();
	}

	/**
	 * Releases the drawing and drains the queued tasks, then decides what comes next. A file
	 * queued in the application context opens in a new viewer. Otherwise the multi-file manager's
	 * next file opens unless all files were closed, and with nothing left the manager is cleared
	 * and the bridge ends viewing. currentFilePath becomes null before the drawing view is
	 * released.
	 */
	public void closeCurrentFile()
	{
		if(dwgView.isInSearch())
		{
			floatView.hideKeyboard();
		}
		dwgViewerBridge.dwgFileDidClose(this);
		currentFilePath = null;
		dwgView.release();
		activityHolder.drainTasks(true);
		if(ElreVan_Api_ApplicationContext.getInstance().hasNewFile())
		{
			finish();
			ElreVan_Api_ApplicationContext.getInstance().openCurrentFile(this, true);
		}
		else
		{
			ElreVan_Api_MultiFileManager manager = ElreVan_Api_MultiFileManager.shareInstance();
			// Without an explicit choice, and unless isCloseAllFile is set, the manager moves on
			// to its next file.
			if(!manager.hasFileToOpen() && !manager.isCloseAllFile())
			{
				manager.switchToNextFile();
			}
			if(manager.hasFileToOpen())
			{
				finish();
				ElreVan_Api_ApplicationContext.getInstance().openNextFile(this);
				return;
			}
			ElreVan_Api_MultiFileManager.shareInstance().removeAll();
			dwgViewerBridge.finishViewDwgFile(this, savingBeforeClose);
		}
	}
	
	/**
	 * Reports the name, a readable size and the engine's file-version text for the current file; a
	 * file that does not exist has length 0.
	 */
	public void recordUsage(String type)
	{
		String fileName = ZWString.lastPathComponent(currentFilePath);
		File file = new File(currentFilePath);
		long size = file.length();
		String fileSize = ZWString.ZWStringWithFileSize(size);
		String version = ZWDwgJni.getFileVersionString();
		ElreVan_Api_ApplicationContext.getInstance().recordEffiecialData(fileName, fileSize, version, type);
	}
	
	/**
	 * Runs when the engine has loaded the file: logs the open time in whole seconds, adds the
	 * toolbar, marks the view ready and applies the fast-view preference. DWF files always get the
	 * view-mode float view and toolbar, while the action bar follows the preference. Finally the
	 * view or edit guide chain starts.
	 */
	public void onFileLoaded()
	{
		long time = startTime != null ?(new Date().getTime() - startTime.getTime()) / 1000 : 0;
        dwgViewerBridge.logOpenEvent(true, time );
		addMainToolsbar();
		setAnnotationGroupEnabled(true);
		dwgView.markReady();
		
		floatView.show();
		findViewById(R.id.maskDwgView).setVisibility(View.GONE);
		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean fastViewMode = _preferences.getBoolean(getResources().getString(R.string.ZWFastViewKey), true);
		actionBar.setFastView(fastViewMode);
		floatView.setFastView(fastViewMode || ZWDwgJni.isDwfFile());
		if(annotationImageView != null)
        {
			annotationImageView.setFastView(fastViewMode);
        }
		setFastViewLayout(fastViewMode);
		getMainToolsbar().setFastViewMode(fastViewMode || ZWDwgJni.isDwfFile());
		if(fastViewMode==true)
        {
            showViewFileGuide();
        }
        else
            {
            showEditFileGuide();
        }


	}
	
	public void exportScreenShot()
	{
	}
	
	public void showOpenFailed()
	{
        dwgViewerBridge.logOpenEvent(false, 0 );
        ElreVan_Api_CollectInfo2.logClickEvent("dwg_fileopen_failed");
        ElreVan_Api_DialogUtility.showLoadFileFailedDialog(this);
	}
	
	public void openTextEditor(String defValue, boolean isMtext)
	{
		Intent intent = new Intent(this, ZWTextEditorActivity.class);
		intent.putExtra("defValue", defValue);
		intent.putExtra("isMtext", isMtext);
		startActivity(intent);
	}
	
	public void openAnnotationEditor(String filePath, String defValue)
	{
		Intent intent = new Intent(this, ZWAnnotationImageEditorActivity.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("defValue", defValue);
		startActivity(intent);
	}
	
	/**
	 * Builds a player that starts as soon as it is prepared and shows the playing prompt. On
	 * completion it releases itself, clears mediaPlayer and tells the engine. Only a server-died
	 * error is handled, with a release, an error prompt and the engine told 2 s later; other
	 * errors return false, so MediaPlayer then calls the completion listener.
	 */
	private MediaPlayer createMediaPlayer()
	{
		MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
        	public void onPrepared(MediaPlayer mp)
        	{
        		mp.start();
        		activityHolder.post(new Runnable(){

					@Override
					public void run() {
						showPromptText(R.string.Playing);
					}});
        	}});
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				mediaPlayer = null;
				ZWDwgJni.finishPlayAudio();
			}
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				if(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
				{
					mp.release();
					mediaPlayer = null;
					showPromptText(R.string.RecordPlayErrorPromt);
					ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
					if(activity != null)
					{
						
						activity.messageHandler.postDelayed(new Runnable() 
						{
				            public void run() 
				            {
				            	ZWDwgJni.finishPlayAudio();
				            }
				        }, 2000);
						
					}
					return true;
				}
			
				return false;
			}});
        return mp;
	}
	
	/**
	 * Confirms the layer tool, replaces any previous player and prepares the temp recording
	 * asynchronously. A preparation failure releases the new player and leaves mediaPlayer null.
	 */
	public void playRecordedAudio()
	{
		getMainToolsbar().confirmLayerTool();
		
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = createMediaPlayer();
		
		try {
            mediaPlayer.setDataSource(ElreVan_Api_FileManager.getTempAudioFilePath());
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
           mediaPlayer.release();
           mediaPlayer = null;
            e.printStackTrace();
        } catch (SecurityException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        } catch (IllegalStateException e) {
           mediaPlayer.release();
           mediaPlayer = null;
            e.printStackTrace();
        } catch (IOException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            e.printStackTrace();
        }
	}
	
	/**
	 * Stops and releases the player at once; the prompt reset is posted to the queue.
	 */
	public void stopAudioAndExit()
	{
		activityHolder.post(new Runnable(){
			public void run()
			{
				resetPromptView();
			}
		});
	
		if(mediaPlayer != null)
		{
			if(mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		
	}

	public void setPromptViewHidden(final boolean isHidden)
	{
        promptView.setInputEnabled(isHidden);
	}

	/**
	 * Centres the icon on (x, y) with margins on all four sides. A 48×48 icon at (200, 300) gets a
	 * left margin of 176 and a top margin of 276, and the right and bottom margins take whatever
	 * the surface size leaves.
	 */
	public void showLastPoint(float x, float y)
	{
		lastPointState.showLastPoint = true;
		if(lastPointView.getVisibility() != View.VISIBLE)
		{
			lastPointView.setVisibility(View.VISIBLE);
		}
		lastPointState.pos.x = x;
		lastPointState.pos.y = y;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lastPointView.getLayoutParams();
		layoutParams.leftMargin = (int)(x - iconWidth / 2);
		layoutParams.topMargin = (int)(y - iconHeight / 2);
		layoutParams.rightMargin = ElreVan_Api_Utility.getSurfaceWidth() - layoutParams.leftMargin - iconWidth;
		layoutParams.bottomMargin = ElreVan_Api_Utility.getSurfaceHeight() - layoutParams.topMargin - iconHeight;
		lastPointView.setLayoutParams(layoutParams);
	}
	
	public void hideLastPoint()
	{
		lastPointState.showLastPoint = false;
		if(lastPointView.getVisibility() != View.GONE)
			lastPointView.setVisibility(View.GONE);
	}
	
	public void hideBrushView()
	{
		brushTouchView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The colour is read before the view is shown.
	 */
	public void showBrushView(boolean isRemark)
	{
		brushTouchView.setIsRemark(isRemark);
		brushTouchView.getColor();
		brushTouchView.setVisibility(View.VISIBLE);
	}
	
	public void onCeColorChanged()
	{
		if(brushTouchView.getVisibility() == View.VISIBLE)
		{
			brushTouchView.refreshColor();
		}
		if(insertImageViewGroup.getVisibility() == View.VISIBLE)
		{
			insertImageViewGroup.updateCornerBackgrounds();
		}
	}
	
	/**
	 * Shows the insert group for filePath. clearInsertImage reverses this and leaves the path as
	 * an empty string.
	 */
	public void showInsertImage(String filePath)
	{
		insertImageViewGroup.setVisibility(View.VISIBLE);
		insertImagePath = filePath;
		insertImageViewGroup.setFilePath(insertImagePath);
		insertImageViewGroup.setup(false);
	}
	
	public void clearInsertImage()
	{
		insertImagePath = "";
		insertImageViewGroup.clearImages();
		insertImageViewGroup.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The annotation group is inflated into dwgContentView once and hidden until used, and its
	 * buttons are refreshed on each later call while the preference is on (default on). Disabling
	 * only clears its buttons and keeps the view.
	 */
	public void setAnnotationGroupEnabled(boolean needAnnotation)
	{
		if(needAnnotation)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
			if(preferences.getBoolean(getResources().getString(R.string.ZWAnnotationImageKey), true))
			{
				LayoutInflater inflater = getLayoutInflater();
				if(annotationImageView == null)
				{
					View view = inflater.inflate(R.layout.annotationimageview, (RelativeLayout)findViewById(R.id.dwgContentView), true);
					annotationImageView = (ZWAnnotationImageViewGroup)view.findViewById(R.id.annotationImageView);
					annotationImageView.setVisibility(View.INVISIBLE);
				}
				annotationImageView.refreshImageButtons();
			}
		}
		else
		{
			if(annotationImageView != null)
			{
				annotationImageView.clearImageButtons();
			}
		}
	}
	
	/**
	 * On success, the autosave is recorded for this drawing and a saved message is shown, which is
	 * replaced after 5 s by the prompt remembered when the autosave started. On failure, only the
	 * temp file is deleted.
	 */
	public void onAutoSaveResult(boolean editResult)
	{
		if(editResult)
		{
			AutoSaveCache.getInstance().put(currentFilePath);
			floatView.updateUndoRedo();
			showPromptText(R.string.SaveSuccess);
    		messageHandler.postDelayed(new Runnable() {
                public void run() {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity)activityHolder.getActivity();
                    if(activity != null)
                    {
                        activity.showPromptText(ZWDwgViewerActivity.this.savedPromptId);
                    }
                }
            }, 5000);
		}
		else
		{
			ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
		}
	}
	
	/**
	 * Without extra files, or when compressed sharing is not supported, the drawing is shared
	 * alone; otherwise the files are passed to the share-file prompt.
	 */
	public void shareFiles(String[] filePath)
	{
        if(filePath == null || filePath.length == 0 || !ElreVan_Api_ApplicationContext.getInstance().supportShareFileWithCompress())
        {
            ElreVan_Api_ApplicationContext.getInstance().shareFile(this, currentFilePath, shareFlags);
            return;
        }
		Bundle bundle = new Bundle();
		bundle.putStringArray("FilePath", filePath);
		ElreVan_Api_DialogUtility.showShareFilePromt(this, bundle);
	}
	
	/**
	 * True only for type-5 files while a network is available and Wi-Fi is not, unless the confirm
	 * dialog has been set to skip.
	 */
	public boolean shouldConfirmUpload()
	{
		return currentFileMetaDataType == 5
		&& ElreVan_Api_Utility.checkNetWorkAvailable()
		&& !ElreVan_Api_Utility.isWifiConnected()
		&& !ZWConfirmDoSomethingFragment.skipConfirm;
	}
	
	public void addImage()
	{
		insertImageViewGroup.insertImageCopy();
	}
	
	public void selectAnnotationImage(int index)
	{
		if(annotationImageView != null)
		{
			annotationImageView.selectImage(index);
		}
	}
	
	/**
	 * Type-5 files refuse image insertion while offline, and the command is undone.
	 */
	public void showImagePicker(boolean isFromToolbar)
	{
		if(currentFileMetaDataType == 5 
				&& !ElreVan_Api_Utility.checkNetWorkAvailable())
        {
            ElreVan_Api_Utility.showMessage(ZWDwgViewerActivity.this, R.string.NotAllowInsertImage);
            ZWDwgJni.cmdUndo();
            return;
        }
        
		insertImageFromToolbar = isFromToolbar;
		showInsertImageOptions();
	}

	/**
	 * The magnifier flag is set once, through the persisted function-called record, when the
	 * engine first reports that the magnifier can show. Visible insert and annotation images are
	 * then repositioned.
	 */
	public void refreshView()
	{
		if(!magnifierShown && !ElreVan_Api_Utility.isFunctionCalled(this, 3) && ZWDwgJni.canShowMagnifier())
		{
			magnifierShown = true;
			ElreVan_Api_Utility.setFuncitonCalled(this, 3);
		}
		if(insertImageViewGroup != null && insertImageViewGroup.getVisibility() == View.VISIBLE)
		{
			insertImageViewGroup.restoreImageInfo();
		}
		if(annotationImageView != null)
		{
			annotationImageView.updateImageLocations();
		}
	}
	
	/**
	 * Looks up the FPS view and shows it; updateFps and showRegenProgress rely on this having run
	 * first.
	 */
	public void updateFpsView()
	{
		fpsTextView = (TextView)findViewById(R.id.fpsTextView);
		fpsTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * For example, 16 ms at 60.0 fps shows "Draw:16ms FPS: 60.00".
	 */
	public void updateFps(long drawMillis, float fps)
	{
		fpsTextView.setText(String.format("Draw:%dms FPS: %.2f", drawMillis, fps));
	}
	
	@Override
	public ActivityTaskQueue getTaskQueue()
	{
		return activityHolder;
	}

	/**
	 * Expects {"type": t, "value": {"index": i, "count": n}}. A missing key or malformed JSON
	 * returns null.
	 */
	public SearchResult parseSearchResult(String json)
	{
		try
		{
			JSONObject object = new JSONObject(json);
			String type = object.getString("type");
			JSONObject value = object.getJSONObject("value");
			int index = value.getInt("index");
			int count = value.getInt("count");
			SearchResult searchResult = new SearchResult(index, count);
			new SearchTypeEntry(type, searchResult);
			return searchResult;
		}
		catch(JSONException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * With chooseArea true, opens the area chooser for request code 12 with Display (0) and
	 * Extents (1), plus Window (2) only in view mode 0, where Window is also listed as a dismiss
	 * option; the feature name follows the output type. With chooseArea false, opens the export
	 * screen for request code 3.
	 */
	public void startExport(boolean chooseArea, int outputType, int selectedIndex)
	{
		if(chooseArea)
		{
			Intent intent = new Intent(this, ZWDwgOperationWithTitleActivity.class);
			ArrayList<Integer> indexArray = new ArrayList<Integer>();
			ArrayList<String> textArray = new ArrayList<String>();
			textArray.add(getString(R.string.Display));
			indexArray.add(Integer.valueOf(0));
			textArray.add(getString(R.string.Extents));
			indexArray.add(Integer.valueOf(1));
			ArrayList<Integer> dismissOptions;
			if(ZWDwgJni.getCurrentViewMode() == 0)
			{
				textArray.add(getString(R.string.Window));
				indexArray.add(Integer.valueOf(2));
				dismissOptions = new ArrayList<Integer>();
				dismissOptions.add(Integer.valueOf(2));
			}
			else
			{
				dismissOptions = null;
			}
			if(outputType == 0)
			{
				intent.putExtra("featureName", "ShareTools_Image_Done");
			}
			else if(outputType == 1)
			{
				intent.putExtra("featureName", "ShareTools_DWF_Done");
			}
			else if(outputType == 2)
			{
				intent.putExtra("featureName", "ShareTools_PDF_Done");
			}
			intent.putIntegerArrayListExtra("OptionIndexArray", indexArray);
			intent.putStringArrayListExtra("OptionTextArray", textArray);
			intent.putExtra("SelectedIndex", selectedIndex);
			intent.putExtra("ExportType", outputType);
			if(dismissOptions != null)
			{
				intent.putExtra("DissmissOptions", dismissOptions);
			}
			intent.putExtra("OptionCheck", false);
			intent.putExtra("OptionTitle", R.string.ShareArea);
			startActivityForResult(intent, 12);
		}
		else
		{
			startActivityForResult(new Intent(this, ZWExportActivity.class), 3);
		}
	}

    /**
     * Insets last applied; null until the first applyWindowInsets call.
     */
    public WindowInsets getWindowInsetsValue()
    {
        return lastInsets;
    }

    /**
     * Ignores insets equal to the last ones. Android 11 and later combine system bars with the
     * display cutout, Android 10 uses getSystemWindowInsets, and older releases use the per-side
     * getters. The four safe-area spacers take those sizes, so a 24-pixel top inset makes
     * topSafeView 24 pixels high, and the action bar and toolbar receive the same values.
     */
    @Override
    protected void applyWindowInsets(WindowInsets ins) {
        if(lastInsets != null && lastInsets.equals(ins))
            return;

        lastInsets = ins;
        int leftInset, rightInset, topInset, bottomInset;
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.P) {
            if(sdk >= Build.VERSION_CODES.R) {
                android.graphics.Insets insets = ins.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                leftInset = insets.left;
                rightInset = insets.right;
                topInset = insets.top;
                bottomInset = insets.bottom;
            }
            else if(sdk >= Build.VERSION_CODES.Q) {
                android.graphics.Insets insets = ins.getSystemWindowInsets();
                leftInset = insets.left;
                rightInset = insets.right;
                topInset = insets.top;
                bottomInset = insets.bottom;
            }
            else {
                leftInset = ins.getSystemWindowInsetLeft();
                rightInset = ins.getSystemWindowInsetRight();
                topInset = ins.getSystemWindowInsetTop();
                bottomInset = ins.getSystemWindowInsetBottom();
            }
        }
        else {
            leftInset = ins.getSystemWindowInsetLeft();
            rightInset = ins.getSystemWindowInsetRight();
            topInset = ins.getSystemWindowInsetTop();
            bottomInset = ins.getSystemWindowInsetBottom();
        }

        RelativeLayout.LayoutParams lp;
        View view = findViewById(R.id.leftSafeView);
        lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.width = leftInset;
        view.setLayoutParams(lp);

        view = findViewById(R.id.rightSafeView);
        lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.width = rightInset;
        view.setLayoutParams(lp);

        view = findViewById(R.id.topSafeView);
        lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.height = topInset;
        view.setLayoutParams(lp);

        view = findViewById(R.id.bottomSafeView);
        lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        lp.height = bottomInset;
        view.setLayoutParams(lp);
        actionBar.applyMargins(leftInset, topInset, rightInset, bottomInset);

        if(mainToolsbarFragment != null)
            mainToolsbarFragment.applyWindowInsets(ins);
    }

    /**
     * Restores the system bars and spacers. The drawing, toolbars and button layout resume only
     * when no search is active, and an active search with text shows the keyboard again.
     */
    public void exitFullscreen()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		findViewById(R.id.leftSafeView).setVisibility(View.VISIBLE);
    	findViewById(R.id.rightSafeView).setVisibility(View.VISIBLE);
    	findViewById(R.id.topSafeView).setVisibility(View.VISIBLE);
    	findViewById(R.id.bottomSafeView).setVisibility(View.VISIBLE);
    	floatView.setVisibility(View.VISIBLE);
		
    	if(dwgView.isInSearch() == false)
        {
        	getMainToolsbar().resumeBars();
            floatView.updateButtonVisibility(false);
        	dwgView.resume();
        }
        actionBar.setVisibility(View.VISIBLE);
        dwgView.setFullScreen(false);
        if(dwgView.isInSearch() && floatView.hasSearchText())
        {
            floatView.showKeyboardDelayed();
        }
        ElreVan_Api_CollectInfo2.logClickEvent("dwg_fullscreen_cl");
	}
	
	/**
	 * Only resets the view's flag and reports whether it was set; the window flags and bars are
	 * left unchanged.
	 */
	public boolean exitFullscreenIfNeeded()
	{
		if(dwgView.isFullScreen())
		{
			dwgView.setFullScreen(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the toolbar's cancelBarPick result.
	 */
	public boolean isToolbarBusy()
	{
		return getMainToolsbar().cancelBarPick();
	}
	
	public void showAttributeEditor(boolean isAttEdit)
	{
		Intent intent = new Intent(this, ZWAttributeEditorActivity.class);
		intent.putExtra("isEditAttribute", isAttEdit);
		startActivity(intent);
	}
	
	/**
	 * Reloads the autosave preferences. A change of the on/off switch stores both values, then
	 * schedules a run (only for a modified drawing) or cancels one. A change of interval alone
	 * cancels the pending run and schedules a new one with the new delay, again only for a
	 * modified drawing.
	 */
	public void updateAutosave()
	{
		SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean newEnabled = _preferences.getBoolean(getResources().getString(R.string.ZWAutosaveKey), true);
		String interval = _preferences.getString(getResources().getString(R.string.ZWAutosaveIntervalKey), "5");
		int newInteval = Integer.parseInt(interval) * 1000;
		if(autosaveEnabled != newEnabled)
		{
			autosaveEnabled = newEnabled;
			autosaveIntervalMs = newInteval;
			if(autosaveEnabled)
			{
				if(ZWDwgJni.isModified())
					scheduleAutosave();
			}
			else
			{
				cancelAutosave();
			}
		}
		else
		{
			if(autosaveIntervalMs == newInteval);
			else
			{
				autosaveIntervalMs = newInteval;
				cancelAutosave();
				if(autosaveEnabled && ZWDwgJni.isModified())
					scheduleAutosave();
			}
		}
	}

	/**
	 * Deletes the palette at this position of the palette list, with its local file, then reloads
	 * the list (the palette list dialog's delete).
	 */
	public void deletePalette(int paletteIndex)
	{
		final String paletteName = ZcPaletteManager.getInstance().getPaletteName(paletteIndex);
		ElreVan_Api_PaletteManager.shareInstance().deletePalette(paletteName, new ElreVan_Api_PaletteManager.DeleteCompleteCallback() {
			@Override
			public void onCompelete(boolean result, String error) {
				// On success the local palette file is deleted and the list reloaded; a failure
				// only shows a message.
				if (result) {
					ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getPaletteFilePath(paletteName));
					ToastHelper.showMessage2(String.format(getString(R.string.PaletteDeleted), paletteName));
					ZcPaletteManager.getInstance().refreshPaletteList();
				} else {
					ToastHelper.showMessageById(R.string.DeletePaletteFailed);
				}
			}
		});
	}


	/**
	 * True while no bar of the main toolbar is open; the engine then keeps its own sub bar hidden.
	 */
	public boolean isSubBarHidden()
	{
		return mainToolsbarFragment == null || mainToolsbarFragment.getCurrentBar() == 0;
	}

	public void showPromptMessage(int stringId)
	{
		showPromptText(stringId);
	}

	/**
	 * A "Regen:" message from the engine is shown in the FPS line.
	 */
	public void onRegenMessage(String message)
	{
		updateFpsView();
		fpsTextView.setText(message);
	}

	/**
	 * The engine numbers its option bars from 0 for the selection bar; the main toolbar's bar
	 * index is 10 higher, as in updateModifyOptionsI.
	 */
	public void showModifyOptions(int toolbarIndex)
	{
		requestToolbar(toolbarIndex + 10);
	}

	public void updateLastPoint(float x, float y)
	{
		showLastPoint(x, y);
	}

	public void updateMeterProgress(int value)
	{
		updateProgress(value);
	}

	/**
	 * Clears the prompt, hides the overlay and re-enables actions.
	 */
	public void hideProgress()
	{
		resetPromptView();
		finishSetupMeter();
	}

	public void setProgressText(int stringId)
	{
		showPromptText(stringId);
	}

	public void hideWaitingView()
	{
		onRefresh();
	}

	public void showStatusMessage(int stringId)
	{
		showPromptText(stringId);
	}

	public void hideStatusMessage()
	{
		resetPromptView();
	}

	public void onAnnotationImageModified(int count)
	{
		setAnnotationGroupEnabled(true);
	}

	/**
	 * Another layout brings its own annotation images and background colour.
	 */
	public void onLayoutDidChange()
	{
		setAnnotationGroupEnabled(true);
		updateBackgroundColor();
	}

	/**
	 * The bar of the command's group marks the command's button.
	 */
	public void onCommandStart(int command)
	{
		forwardCommandInput(command);
	}

	public void onCommandEnd(int command)
	{
		stopToolCommand(command);
	}

	public void onCommandFailed(int command)
	{
		stopToolCommandQuietly(command);
	}

	/**
	 * A pending autosave is dropped when a save is about to start.
	 */
	public void onWillSave()
	{
		cancelAutosave();
	}

	public void onFinishViewFile()
	{
		closeCurrentFile();
	}

	public void showLoadFileFailedAlert()
	{
		showOpenFailed();
	}

	public void setAnnotationImageShown(boolean shown)
	{
		setAnnotationGroupEnabled(shown);
	}

	/**
	 * Sets both the prompt input and the engine's position view, as onCreate does from the same
	 * preference.
	 */
	public void setCoordinateSystemShown(boolean shown)
	{
		setPromptViewHidden(shown);
		ZWDwgJni.setPositionViewVisible(shown);
	}

	public void updateAutosaveInterval()
	{
		updateAutosave();
	}

	public void setUnitInputActive(boolean active)
	{
		setUnitEditorShown(active);
	}

	/**
	 * A tap on the drawing closes the open bar, or turns to the selection bar when objects are
	 * picked.
	 */
	public void onDrawingTap()
	{
		isToolbarBusy();
	}

	/**
	 * The non-Wi-Fi confirmation of "save and close" was accepted.
	 */
	public void onFileExitConfirmed()
	{
		saveAndExit();
	}

	/**
	 * The close is abandoned, so a file queued to open after it is dropped.
	 */
	public void onFileExitCanceled()
	{
		ElreVan_Api_ApplicationContext application = ElreVan_Api_ApplicationContext.getInstance();
		if(application.hasNewFile())
			application.popCurrentFile();
	}

	/**
	 * Opens filePath in place of the current drawing: it is queued, and the drawing is closed
	 * without saving, after which closeCurrentFile opens the queued file.
	 */
	public void openFile(String filePath, int metaDataType)
	{
		ElreVan_Api_ApplicationContext.getInstance().pushNewFile(filePath, metaDataType);
		exitAndSave();
	}

	/**
	 * Callback of the "Save As…" path dialog.
	 */
	static class SavePathCallback
	    implements ElreVan_Api_ConfirmSavePathCallback
	{

	    final ZWDwgViewerActivity activity;
	    final boolean isExport;
	    final int fileType;
	    /**
	     * option1 is the DWG version and option2 the save object type, as passed by
	     * confirmSavePath; both go straight to ZWDwgJni.save.
	     */
	    final int option1;
	    final int option2;

	    /**
	     * @param isExport true for "export to ..." dialog; false for save-as of current file.
	     */
	    SavePathCallback(ZWDwgViewerActivity activity, boolean isExport, int fileType, int option1, int option2) {
	        this.activity = activity;
	        this.isExport = isExport;
	        this.fileType = fileType;
	        this.option1 = option1;
	        this.option2 = option2;
	    }

	    /**
	     * Each outcome is posted to the queue, so it runs against the current activity.
	     */
	    @Override
	    public void onConfirm(String path, int type) {
	        ZWDwgViewerActivity.activityHolder.post(new SaveConfirmTask(this, path, type));
	    }

	    @Override
	    public void onCancel() {
	        ZWDwgViewerActivity.activityHolder.post(new CancelSaveTask());
	    }

	    @Override
	    public void onError(int errorCode) {
	        ZWDwgViewerActivity.activityHolder.post(new SaveErrorTask(errorCode));
	    }

		/**
		 * Cancel: leaves the exiting state, restores rendering and hides the overlay.
		 */
		static class CancelSaveTask implements Runnable {

		    @Override
		    public void run() {
		        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
		        a.setExiting(false);
		        a.setRenderEnabled(true);
		        a.hideWaitingView();
		    }
		}

		/**
		 * Runs after a copy-to-DWF upload succeeds. The current file is queued again and the
		 * drawing closed, so closeCurrentFile reopens it; the temp file is then deleted.
		 */
		static class ReloadAfterCopyTask implements Runnable {

		    private final ZWDwgViewerActivity a;

		    ReloadAfterCopyTask(ZWDwgViewerActivity a) {
		        this.a = a;
		    }

		    @Override
		    public void run() {
		        a.openFile(ZWDwgViewerActivity.currentFilePath, ZWDwgViewerActivity.currentFileMetaDataType);
		        ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
		    }

		}

		static class SaveConfirmTask implements Runnable {

		    private final SavePathCallback callback;
		    private final String path;
		    private final int type;

		    SaveConfirmTask(SavePathCallback callback, String path,
		            int type) {
		        this.callback = callback;
		        this.path = path;
		        this.type = type;
		    }

		    @Override
		    public void run() {
		        // The static fields carry the target to uploadFileToServer and the upload tasks.
		        ZWDwgViewerActivity.pendingExportPath = path;
		        ZWDwgViewerActivity.exportType = type;
		        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
		        // Exports go through exportFile. Saves to a DWF path copy the current file to temp
		        // and upload it. Other saves cancel the autosave and any command, then save
		        // natively, with a preview image when the bridge asks for one.
		        if (callback.isExport) {
		            a.exportFile(callback.fileType, false);
		        } else {
		            if (ElreVan_Api_FileTypeManager.fileType(ZWDwgViewerActivity.pendingExportPath) == ElreVan_Api_FileTypeManager.FileType.DWF) {
		                a.saving = true;
		                ElreVan_Api_FileManager.copyItemAtPath(ZWDwgViewerActivity.currentFilePath, ElreVan_Api_FileManager.getTempFilePath());
		                a.uploadFileToServer(new ReloadAfterCopyTask(a), null);

		            } else {
		                a.saving = true;

		                a.cancelAutosave();

		                a.cancelCurrentCommand();

		                if (a.dwgViewerBridge.shouldSaveWithImage()) {
		                    // The background colour's red, green and blue parts are passed
		                    // separately, so 0xFF336699 gives 51, 102 and 153.
		                    int bgColor = a.dwgViewerBridge.saveImageBgColor();
		                    ZWDwgJni.save(ZWDwgViewerActivity.pendingExportPath, callback.option1, callback.option2,
		                            a.dwgViewerBridge.saveImageFilePath(ZWDwgViewerActivity.pendingExportPath), a.dwgViewerBridge.saveImageWidth(),
		                            a.dwgViewerBridge.saveImageWithFullDrawing(),
		                            Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
		                } else {
		                    ZWDwgJni.save(ZWDwgViewerActivity.pendingExportPath, callback.option1, callback.option2, null, 0, false, 0, 0, 0);
		                }
		            }
		        }
		    }
		}

		/**
		 * Error: the same reset as a cancel, plus the error message.
		 */
		static class SaveErrorTask implements Runnable {

		    private final int errorCode;

		    SaveErrorTask(int errorCode) {
		        this.errorCode = errorCode;
		    }

		    @Override
		    public void run() {
		        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
		        a.setExiting(false);
		        a.setRenderEnabled(true);
		        a.hideWaitingView();

		        ToastHelper.showMessageById(errorCode);
		    }
		}
	}

	/**
	 * Receives the bridge's upload result and posts its handling to the queue. onFinished is an
	 * optional runnable that is notified when the operation ends, and also run when it is a
	 * ReloadAfterCopyTask.
	 */
	static class UploadResultCallback implements ElreVan_Api_UploadFileResultCallback {

	    final ZWDwgViewerActivity activity;
	    final Runnable onFinished;

	    UploadResultCallback(ZWDwgViewerActivity activity, Runnable onFinished) {
	        this.activity = activity;
	        this.onFinished = onFinished;
	    }

	    /**
	     * Common end of a save or an export: the overlay is hidden, rendering is on, the pending
	     * path is cleared, and whichever of exporting or saving was active is reset. A share
	     * waiting on this save starts afterwards.
	     */
	    final void finishOperation(ZWDwgViewerActivity a, Runnable onFinished) {
	        a.hideWaitingView();
	        a.setRenderEnabled(true);
	        ZWDwgViewerActivity.pendingExportPath = null;
	        if (a.exporting) {
	            a.exporting = false;
	        } else {
	            a.saving = false;
	        }
	        if (onFinished != null) {
	            // Wake the thread waiting for this operation to finish.
	            synchronized (onFinished) {
	                onFinished.notify();
	            }
	        }
	        if (a.shareAfterSave) {
	            a.shareAfterSave = false;
	            ZWDwgJni.cmdShare();
	        }
	    }

	    @Override
	    public void cancelUpload(int errorCode) {
	        ZWDwgViewerActivity.activityHolder.post(new CancelUploadTask(this, errorCode));
	    }

	    @Override
	    public void uploadFileFinish(String uploadedPath) {
	        ZWDwgViewerActivity.activityHolder.post(new UploadFinishTask(this, uploadedPath));
	    }

		/**
		 * Failed or cancelled upload. A save leaves the drawing marked modified under its old
		 * path, and an export reports failure to the bridge. A non-zero errorCode is shown, and a
		 * close in progress is abandoned.
		 */
		static class CancelUploadTask implements Runnable {

		    private final UploadResultCallback callback;
		    private final int errorCode;

		    CancelUploadTask(UploadResultCallback callback,
		            int errorCode) {
		        this.callback = callback;
		        this.errorCode = errorCode;
		    }

		    @Override
		    public void run() {
		        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
		        ElreVan_Api_FileManager.deleteFileAtPath(ElreVan_Api_FileManager.getTempFilePath());
		        if (!a.exporting) {
		            ZWDwgJni.setModified();
		            ZWDwgJni.setFilePath(ZWDwgViewerActivity.currentFilePath);
		        } else {
		            a.dwgViewerBridge.exportResult(a, false, ZWDwgViewerActivity.pendingExportPath, false,
		                    ZWDwgViewerActivity.exportType, callback.activity.shareFlags);
		        }
		        if (errorCode != 0) {
		            ToastHelper.showMessageById(errorCode);
		        }
		        a.savingBeforeClose = false;
		        callback.finishOperation(a, callback.onFinished);
		    }
		}

		/**
		 * Successful upload. A save makes the uploaded file the current drawing, with its type set
		 * to exportType, and shows the success prompt for 5 s. An export reports the uploaded path
		 * to the bridge.
		 */
		static class UploadFinishTask implements Runnable {
		    private final UploadResultCallback callback;
		    private final String uploadedPath;

		    UploadFinishTask(UploadResultCallback callback,
		            String uploadedPath) {
		        this.callback = callback;
		        this.uploadedPath = uploadedPath;
		    }

		    @Override
		    public void run() {
		        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
		        a.dwgViewerBridge.sendFileChangeBrocast(a, uploadedPath);
		        if (!a.exporting) {
		            // The autosave belongs to the old path, so it is dropped before the path
		            // changes.
		            AutoSaveCache.getInstance().remove(ZWDwgViewerActivity.currentFilePath);
		            ElreVan_Api_MultiFileManager.shareInstance().replaceCurrentFile(uploadedPath, ZWDwgViewerActivity.exportType);
		            ZWDwgViewerActivity.currentFilePath = uploadedPath;
		            ZWDwgViewerActivity.currentFileMetaDataType = ZWDwgViewerActivity.exportType;

		            a.setTitle(ZWString.lastPathComponent(ZWDwgViewerActivity.currentFilePath));

		            ZWDwgJni.setFilePath(ZWDwgViewerActivity.currentFilePath);
		            a.dwgViewerBridge.dwgFileWillOpen(a, ZWDwgViewerActivity.currentFilePath,
		                    ZWDwgViewerActivity.currentFileMetaDataType);
		            // Read before showPromptText replaces it, so the delayed task can show it again.
		            int oldPromptId = a.promptStringId;
		            a.showPromptText(R.string.SaveSuccess);
		            a.actionBar.updateSaveVisibility(false);
		            // Restore the previous prompt after the success message has been shown.
		            a.messageHandler.postDelayed(
		                    new ShowSaveSuccessTask(oldPromptId), 5000L);
		        } else {
		            a.dwgViewerBridge.exportResult(a, true, uploadedPath, false, ZWDwgViewerActivity.exportType,
		                    callback.activity.shareFlags);
		        }

		        // The reload runs only after finishOperation has reset the flags and cleared the
		        // pending path.
		        callback.finishOperation(a, callback.onFinished);
		        if (callback.onFinished instanceof SavePathCallback.ReloadAfterCopyTask) {
		            callback.onFinished.run();
		        }
		    }

			/**
			 * Shows again the prompt that was visible before the save message, if an activity is
			 * attached.
			 */
			static class ShowSaveSuccessTask implements Runnable {

			    private final int promptId;

			    ShowSaveSuccessTask(int promptId) {
			        this.promptId = promptId;
			    }

			    @Override
			    public void run() {
			        ZWDwgViewerActivity a = (ZWDwgViewerActivity) ZWDwgViewerActivity.activityHolder.getActivity();
			        if (a != null) {
			            a.showPromptText(promptId);
			        }
			    }
			}
		}
	}
}
