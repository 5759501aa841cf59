/*
 * Runs the drawing viewer screen. It loads the document named by static fields, or the next file
 * queued in the application, and passes user input to the native layer in ZWDwgJni: volume-key
 * zoom, menu items, annotation buttons, bottom popups and the coordinate fields. The native layer
 * calls back in to show panels, prompts, progress and toolbar changes. Saving, exporting and image
 * upload run through the Config object and finish on the main thread, where the callbacks reach
 * the live instance through the static holder that onResume sets and onPause clears.
 * onSaveInstanceState writes view and drawing state to the Bundle and onCreate reapplies it, while
 * the open file's path and type stay in static fields.
 */
package com.BraroTra.CPSDK.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.ResourceIds;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWConfirmDoSomethingFragment;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWFileExitFragment;
import com.BraroTra.CPSDK.Fragment.Dialog.ZWSharePromtFragment;
import com.BraroTra.CPSDK.Fragment.ToolsBar.ZWMainToolsbarFragment;
import com.BraroTra.CPSDK.Fragment.ZWCommonBottomPopup;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.MultiFile.CPSDKMultiFileActivity;
import com.BraroTra.CPSDK.MultiFile.MultiFileManager;
import com.BraroTra.CPSDK.Utilities.ActivityHolder;
import com.BraroTra.CPSDK.Utilities.ActivityHolderProvider;
import com.BraroTra.CPSDK.Utilities.Analytics;
import com.BraroTra.CPSDK.Utilities.BitmapCache;
import com.BraroTra.CPSDK.Utilities.BitmapLoader;
import com.BraroTra.CPSDK.Utilities.Config;
import com.BraroTra.CPSDK.Utilities.ExportController;
import com.BraroTra.CPSDK.Utilities.ExportLicense;
import com.BraroTra.CPSDK.Utilities.FileNameHelper;
import com.BraroTra.CPSDK.Utilities.FileUtils;
import com.BraroTra.CPSDK.Utilities.FontManager;
import com.BraroTra.CPSDK.Utilities.FragmentLauncher;
import com.BraroTra.CPSDK.Utilities.LocaleManager;
import com.BraroTra.CPSDK.Utilities.PaletteHelper;
import com.BraroTra.CPSDK.Utilities.PermissionCallback;
import com.BraroTra.CPSDK.Utilities.PermissionHelper;
import com.BraroTra.CPSDK.Utilities.ResourceResolver;
import com.BraroTra.CPSDK.Utilities.SaveCallback;
import com.BraroTra.CPSDK.Utilities.SavePathCallback;
import com.BraroTra.CPSDK.Utilities.ScreenUtils;
import com.BraroTra.CPSDK.Utilities.UploadCallback;
import com.BraroTra.CPSDK.Utilities.ZWFileTypeManager;
import com.BraroTra.CPSDK.Utilities.ZcPaletteManager;
import com.BraroTra.CPSDK.View.ZWAnnotationImageViewGroup;
import com.BraroTra.CPSDK.View.ZWBrushTouchView;
import com.BraroTra.CPSDK.View.ZWDwgView;
import com.BraroTra.CPSDK.View.ZWImageButton;
import com.BraroTra.CPSDK.View.ZWInsertImageViewGroup;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.white.progressview.CircleProgressView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.jraf.android.util.activitylifecyclecallbackscompat.app.LifecycleDispatchActivity;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ZWDwgViewerActivity extends LifecycleDispatchActivity implements ActivityHelper.ActivityHost, ActivityHolderProvider {
	/**
	 * Static, so a save or upload callback that outlives one instance, for example across a
	 * rotation, can still reach whichever instance holder currently points at.
	 */
	public static ActivityHolder holder = new ActivityHolder();
	/**
	 * Path and type of the open document. Because they are static they survive recreation, and
	 * onCreate reloads this same file without popping the application's queue whenever the path is
	 * non-null.
	 */
	private static String currentFilePath = null;
	private static int currentFileType = 0;
	/**
	 * Target of the save in progress. saveAsFile or markDocumentPath sets it, saveDocument reads
	 * it, and finishSave or onSaveError clears it.
	 */
	private static String pendingFilePath = null;
	private static int pendingFileType = 0;
	/**
	 * Bundle keys shared by onSaveInstanceState and the restore block in onCreate; both sides must
	 * use the same constant for a value to come back.
	 */
	private static String KEY_IS_EXIT = "IsExit";
	private static String KEY_IS_SAVING = "IsSaving";
	private static String KEY_IS_EXPORTING = "IsExporting";
	private static String KEY_IS_EXPORT_TO_CC = "IsExportToCC";
	private static String KEY_IS_SWITCH_TO_COOPERATION = "IsSwitchToCooperation";
	private static String KEY_MENU_BAR_ENABLED = "MenuBarEnabled";
	private static String KEY_PROMPT_STRING_ID = "PromtStringId";
	private static String KEY_CLOUD_TOUCH_VISIBILITY = "CloudTouchViewVisibility";
	private static String KEY_BRUSH_TOUCH_VISIBILITY = "BrushTouchViewVisibility";
	private static String KEY_INSERT_IMAGE_VISIBILITY = "InsertImageViewGroupVisibility";
	private static String KEY_INSERT_IMAGE_FILE_PATH = "InsertImageFilePath";
	private static String KEY_DRAWING_PARAMETER = "DrawingParameter";
	private static String KEY_PICK_IMAGE_AND_UPLOAD = "PickImageAndUpload";
	/**
	 * Zoom factors for volume up and volume down. They are reciprocal: 1.5625 × 0.64 = 1.0.
	 */
	private static final double[] zoomFactors = new double[] { 1.5625, 0.64 };

	private View rsView2;
	private View rsText;
	private View maintoolsPromtTips;
	private View cloudTouchView;
	private ZWBrushTouchView brushTouchView;
	private ZWInsertImageViewGroup insertImageViewGroup;
	private View promtBgView;
	private TextView promtTextView;
	private int orientation;
	private ZWMainToolsbarFragment mainToolsbar;
	private ImageView lastPointView;
	private RelativeLayout relativePosView;
	private RelativeLayout relativePosViewWithoutDone;
	private ImageView relativePosBtn;
	private View doneBtn;
	private EditText xPosEdit;
	private EditText yPosEdit;
	/**
	 * In-memory copy of display flag 3, so onResumeDrawing shows the magnifier tip at most once
	 * per instance even before the persisted flag is read again.
	 */
	private boolean magnifierShown;
	/**
	 * Last connectivity state seen. The receiver compares it with the current state, so only a
	 * real change alters the title.
	 */
	private boolean online;
	private BroadcastReceiver connectivityReceiver;
	private int lastPointWidth;
	private int lastPointHeight;
	private ZWAnnotationImageViewGroup annotationImageViewGroup;
	private ImageEditCallback pendingImageCallback;
	private String insertImageFilePath;
	private FloatingActionsMenu marktoolsMenu;
	/**
	 * True when a picked image must go through uploadAndApplyImage before reaching the native
	 * layer. It also stops the cancel paths from resetting the function bar.
	 */
	private boolean insertingImage;
	ZWCommonBottomPopup imageSourcePopup;
	ZWCommonBottomPopup inputTypePopup;
	private Date startTime;
	private RelativeLayout progressView;
	private CircleProgressView progressBar;
	/**
	 * Percentage drawn by updateProgress. Callers set it first and then call updateProgress.
	 */
	private int progressValue;
	private boolean progressAnimation;
	private ZWDwgView dwgView;
	private View actionBarView;
	private TextView titleView;
	private View moreButton;
	private View fullscreenButton;
	private View rsButton;
	private View zoomButton;
	private ZWImageButton multiFileButton;
	private View exitFullscreenButton;
	private View promtTipsView;
	private View fullscreenView1;
	private View fullscreenView2;
	private View fullscreenGap;
	private View fullscreenText;
	private View rsView1;
	private Config fileOperator = null;
	/**
	 * While set, exitActivity returns at once and exitIfPending calls ZWDwgJni.exit. The cancel
	 * and error paths of saveAsFile, request code 7 and onSaveFailed clear it.
	 */
	private boolean exitPending = false;
	private boolean saveAndExit = false;
	private boolean isSaving = false;
	private boolean isExporting = false;
	private boolean exportToCC = false;
	private boolean switchToCooperation = false;
	/**
	 * Defaults to true on a fresh start, but the restore path in onCreate falls back to false when
	 * the key is missing.
	 */
	private boolean menuBarEnabled = true;
	private int promtStringId = 0;
	private int cloudTouchVisibility = View.INVISIBLE;
	private int brushTouchVisibility = View.INVISIBLE;
	private int insertImageVisibility = View.INVISIBLE;
	protected TextWatcher[] positionTextWatchers = null;
	/**
	 * Set when a popup button is pressed, so that the dismiss listener, which also runs when the
	 * button dismisses the popup, does not treat the dismissal as a cancel.
	 */
	boolean popupButtonClicked = false;
	/**
	 * Maps image-source buttons to pickImageSource codes: button3 to 0 (gallery pick), button2 to
	 * 1 (camera), button1 to 2 (file picker). Any other id undoes the command.
	 */
	private android.view.View.OnClickListener imageSourceClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			int source;
			if (id == ResourceIds.IdRes.bottom_button3) {
				source = 0;
			} else if (id == ResourceIds.IdRes.bottom_button2) {
				source = 1;
			} else if (id == ResourceIds.IdRes.bottom_button1) {
				source = 2;
			} else {
				source = -1;
			}
			// Set before dismiss() so that imageSourceDismissListener sees a button was used.
			popupButtonClicked = true;
			imageSourcePopup.dismiss();
			if (source != -1) {
				pickImageSource(source);
			} else {
				ZWDwgJni.cmdUndo();
				if (!insertingImage) {
					// Outside pick-and-upload mode, a cancel also asks the toolbar for function
					// bar 0.
					mainToolsbar.requestFunctionBar(0);
				}
			}
		}
	};
	/**
	 * A dismissal without a button (outside tap or back) is handled like a cancel: cmdUndo, plus a
	 * function-bar reset when not in pick-and-upload mode.
	 */
	private PopupWindow.OnDismissListener imageSourceDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (!popupButtonClicked) {
				ZWDwgJni.cmdUndo();
				if (!insertingImage) {
					mainToolsbar.requestFunctionBar(0);
				}
			}
		}
	};
	/**
	 * Maps button3 to 2, button2 to 1, button1 to 0 and any other id to -1, and passes the result
	 * to fetchInputType.
	 */
	private android.view.View.OnClickListener inputTypeClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			int inputType = id == ResourceIds.IdRes.bottom_button3 ? 2
					: id == ResourceIds.IdRes.bottom_button2 ? 1
					: id == ResourceIds.IdRes.bottom_button1 ? 0 : -1;
			popupButtonClicked = true;
			inputTypePopup.dismiss();
			ZWDwgJni.fetchInputType(inputType);
		}
	};
	/**
	 * Dismissing without a button reports -1 to the native side, the same value as an unknown
	 * button.
	 */
	private PopupWindow.OnDismissListener inputTypeDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (!popupButtonClicked) {
				ZWDwgJni.fetchInputType(-1);
			}
		}
	};
	/**
	 * Holds the last-point marker, coordinate panel and relative-origin state. It is parcelled
	 * whole into the Bundle so a recreated activity can redraw the same overlays.
	 */
	DrawingParameter drawingParameter = new DrawingParameter(null);
	private MediaPlayer mediaPlayer = null;
	private final String keyPdVisibility;
	private final String keyPdProgress;
	private final String keyPdAnimation;
	/**
	 * The Handler is created in the constructor, so it binds to the looper of the constructing
	 * thread, the main thread when the system creates the activity. Message code 106 carries an
	 * image path that is ready to use.
	 */
	private Handler uiHandler;

	public ZWDwgViewerActivity() {
		keyPdVisibility = "PdVisibility";
		keyPdProgress = "PdProgress";
		keyPdAnimation = "PdAnimation";
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				if (message.what == 106) {
					String filePath = (String) message.obj;
					// A plain insert goes straight to selectImageFilePath. In pick-and-upload
					// mode, the handler first installs a one-shot callback that passes the
					// resulting path to selectImageFilePath and clears itself, then starts the
					// upload.
					if (!insertingImage) {
						ZWDwgJni.selectImageFilePath(filePath);
					} else {
						pendingImageCallback = new ImageEditCallback() {
							@Override
							public void onImageReady(String imagePath) {
								ZWDwgJni.selectImageFilePath(imagePath);
								pendingImageCallback = null;
							}

							@Override
							public void onCancel() {
								pendingImageCallback = null;
							}
						};
						uploadAndApplyImage(filePath);
					}
				}
			}
		};
	}

	@Override
	@TargetApi(23)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();
		if (actionbar != null)
			actionbar.hide();
		setContentView(ResourceIds.LayoutRes.dwgwindow);
		// The Config from the application carries out loading, saving, exporting, picking and
		// uploading for this screen.
		fileOperator = ((CPSDKApplication) getApplicationContext()).getConfig();
		actionBarView = findViewById(ResourceIds.IdRes.dwgview_actionbar);
		initActionBar();
		progressView = (RelativeLayout) findViewById(ResourceIds.IdRes.progressView);
		progressBar = (CircleProgressView) findViewById(ResourceIds.IdRes.progressBar);
		initViews();
		ScreenUtils.onActivityCreated(this);
		if (savedInstanceState != null) {
			exitPending = savedInstanceState.getBoolean(KEY_IS_EXIT, false);
			isSaving = savedInstanceState.getBoolean(KEY_IS_SAVING, false);
			isExporting = savedInstanceState.getBoolean(KEY_IS_EXPORTING, false);
			exportToCC = savedInstanceState.getBoolean(KEY_IS_EXPORT_TO_CC, false);
			switchToCooperation = savedInstanceState.getBoolean(KEY_IS_SWITCH_TO_COOPERATION, false);
			// Restored flags put back whatever save, export or exit was under way when the
			// previous instance was destroyed.
			menuBarEnabled = savedInstanceState.getBoolean(KEY_MENU_BAR_ENABLED, false);
			promtStringId = savedInstanceState.getInt(KEY_PROMPT_STRING_ID, 0);
			cloudTouchVisibility = savedInstanceState.getInt(KEY_CLOUD_TOUCH_VISIBILITY, View.INVISIBLE);
			brushTouchVisibility = savedInstanceState.getInt(KEY_BRUSH_TOUCH_VISIBILITY, View.INVISIBLE);
			insertImageVisibility = savedInstanceState.getInt(KEY_INSERT_IMAGE_VISIBILITY, View.INVISIBLE);
			// The insert-image overlay needs its file path before setup(true) can rebuild it.
			if (insertImageVisibility == View.VISIBLE) {
				insertImageFilePath = savedInstanceState.getString(KEY_INSERT_IMAGE_FILE_PATH);
				insertImageViewGroup.setFilePath(insertImageFilePath);
				insertImageViewGroup.setup(true);
			}
			// promtStringId is zeroed before the call so that setPromptMessage takes its "nothing
			// shown" branch, showing the background and sliding the text in rather than replacing
			// a message.
			if (promtStringId != 0) {
				int i = promtStringId;
				promtStringId = 0;
				setPromptMessage(i);
			}
			drawingParameter = (DrawingParameter) savedInstanceState.getParcelable(KEY_DRAWING_PARAMETER);
			// An animating spinner is restored as animating; otherwise the saved percentage is put
			// back.
			progressAnimation = savedInstanceState.getBoolean(keyPdAnimation);
			if (progressAnimation)
				progressBar.setAnimation(true);
			else
				progressBar.setProgress(savedInstanceState.getInt(keyPdProgress));
			progressBar.setVisibility(savedInstanceState.getInt(keyPdVisibility));
			progressView.setVisibility(savedInstanceState.getInt(keyPdVisibility));
			insertingImage = savedInstanceState.getBoolean(KEY_PICK_IMAGE_AND_UPLOAD);
		}
		// Runs after the restore block, so a fresh start and a recreated start apply the same
		// fields to the views.
		setButtonsEnabled(menuBarEnabled);
		cloudTouchView.setVisibility(cloudTouchVisibility);
		if (brushTouchVisibility == View.VISIBLE)
			brushTouchView.getColor();
		brushTouchView.setVisibility(brushTouchVisibility);
		if (insertImageVisibility == View.VISIBLE)
			insertImageViewGroup.getColor();
		insertImageViewGroup.setVisibility(insertImageVisibility);
		// On a fresh start the DrawingParameter defaults hide the marker, and the coordinate panel
		// keeps its layout.
		if (drawingParameter.lastPointShown)
			showLastPoint(drawingParameter.lastPoint.x, drawingParameter.lastPoint.y);
		else
			hideLastPoint();
		updatePositionVisibility();
		// Repeats showPositionPanel's sizing from the saved values: 304dp wide without the done
		// button, 338dp with it, at the saved margins.
		if (drawingParameter.positionPanelShown) {
			android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) relativePosView
					.getLayoutParams();
			layoutparams.leftMargin = (int) drawingParameter.panelPosition.x;
			layoutparams.topMargin = (int) drawingParameter.panelPosition.y;
			layoutparams.width = ScreenUtils
					.dpToPx(!drawingParameter.doneVisible ? 304F : 338F);
			doneBtn
					.setVisibility(!drawingParameter.doneVisible ? View.GONE
							: View.VISIBLE);
			relativePosView.setLayoutParams(layoutparams);
			relativePosBtn.setSelected(drawingParameter.relativeMode);
			updatePositionFields();
		}
		// A non-null static path means the same document after recreation, so nothing is popped.
		// Otherwise the file queued in the application is opened. With neither, the screen closes
		// before any preference or receiver setup.
		if (currentFilePath != null)
			loadDocument(false);
		else if (((CPSDKApplication) getApplicationContext()).hasOpenFile())
			loadDocument(true);
		else {
			holder.clear();
			finish();
			return;
		}
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		ZWDwgJni.setOSnap(sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWSnapKey), true));
		ZWDwgJni.setPolarTracker(sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWPolarTrackKey), true));
		// Snap modes are stored as a set of 1-based index strings; a missing set means all twelve
		// are enabled.
		Set<String> set = sharedpreferences.getStringSet(getResources().getString(ResourceIds.StringRes.ZWSnapModeKey), null);
		if (set == null) {
			set = new HashSet<String>();
			for (int i = 1; i <= 12; i++)
				set.add(String.format("%d", Integer.valueOf(i)));

		}
		// Each index n sets bit n-1. For example, {"1","3"} gives binary 101, which is 5, and the
		// default 1..12 gives bits 0-11, which is 4095.
		BigInteger biginteger = new BigInteger("0");
		String s;
		// The update clause runs after the body, so each string read by next() sets its bit in the
		// same iteration.
		for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); biginteger = biginteger
				.setBit(Integer.parseInt(s) - 1))
			s = (String) iterator.next();

		ZWDwgJni.setSnapMode(biginteger.intValue());
		ZWDwgJni.setOrthoMode(sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWOrthoModeKey), false));
		ZWDwgJni.setSimulateMouseEnabled(sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWSimulateMouseKey), true));
		ZWDwgJni.setPositionViewVisible(sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWCoordinatedSystemKey), false));
		// The precision preference is stored as a string with default "2" and parsed to an int
		// here.
		FileNameHelper.setPrecision(Integer.parseInt(sharedpreferences.getString(getResources().getString(ResourceIds.StringRes.ZWPrecisionKey), "2")));
		online = ScreenUtils.isConnected();
		// Registered in onResume and unregistered in onPause. For file type 5 it switches the
		// title to "name(offline text)" and shows LostConnection when the link drops, and back to
		// the plain name when it returns.
		connectivityReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only a change from the stored state counts; repeated broadcasts with the same
				// state do nothing.
				if (online != ScreenUtils.isConnected()) {
					online = !online;
					if (currentFileType == 5)
						if (online)
							setTitle(FileNameHelper
									.getDisplayName(currentFilePath));
						else {
							setTitle(String
									.format("%s(%s)", new Object[] {
											FileNameHelper
													.getDisplayName(currentFilePath),
											FontManager.getOfflineText() }));
							if (!online)
								LocaleManager
										.showMessage(ResourceIds.StringRes.LostConnection);
						}
				}
			}

		};
		exitFullscreenButton = findViewById(ResourceIds.IdRes.exitFullscreenBtn);
		// Leaving fullscreen re-enables gestures, then brings back the action bar, toolbar and
		// coordinate panel.
		exitFullscreenButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				exitFullscreen();
				restoreLayout();
			}
		});
		magnifierShown = ScreenUtils.getFlag(this, 3);
		promtTipsView = findViewById(ResourceIds.IdRes.PromtTipsView);
		fullscreenView1 = findViewById(ResourceIds.IdRes.FullscreenView1);
		fullscreenView2 = findViewById(ResourceIds.IdRes.FullscreenView2);
		fullscreenGap = findViewById(ResourceIds.IdRes.FullscreenGap);
		fullscreenText = findViewById(ResourceIds.IdRes.FullscreenText);
		rsView1 = findViewById(ResourceIds.IdRes.RsView1);
		rsView2 = findViewById(ResourceIds.IdRes.RsView2);
		rsText = findViewById(ResourceIds.IdRes.RsText);
		// The hint views get fixed right margins of 12dp, 16dp and 0dp, converted to pixels for
		// the current density.
		android.widget.RelativeLayout.LayoutParams layoutparams1 = (android.widget.RelativeLayout.LayoutParams) fullscreenView1
				.getLayoutParams();
		layoutparams1.rightMargin = ScreenUtils.dpToPx(12F);
		fullscreenView1.setLayoutParams(layoutparams1);
		android.widget.RelativeLayout.LayoutParams layoutparams2 = (android.widget.RelativeLayout.LayoutParams) fullscreenView2
				.getLayoutParams();
		layoutparams2.rightMargin = ScreenUtils.dpToPx(16F);
		fullscreenView2.setLayoutParams(layoutparams2);
		android.widget.RelativeLayout.LayoutParams layoutparams3 = (android.widget.RelativeLayout.LayoutParams) fullscreenText
				.getLayoutParams();
		layoutparams3.rightMargin = ScreenUtils.dpToPx(0.0F);
		fullscreenText.setLayoutParams(layoutparams3);
		maintoolsPromtTips = findViewById(ResourceIds.IdRes.MaintoolsPromtTips);
		updateFullscreenViews();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Visibilities are read from the live views rather than the cached fields, so changes made
		// by native callbacks are kept.
		super.onSaveInstanceState(bundle);
		bundle.putBoolean(KEY_IS_EXIT, exitPending);
		bundle.putBoolean(KEY_IS_SAVING, isSaving);
		bundle.putBoolean(KEY_IS_EXPORTING, isExporting);
		bundle.putBoolean(KEY_IS_EXPORT_TO_CC, exportToCC);
		bundle.putBoolean(KEY_IS_SWITCH_TO_COOPERATION, switchToCooperation);
		bundle.putBoolean(KEY_MENU_BAR_ENABLED, menuBarEnabled);
		bundle.putInt(KEY_PROMPT_STRING_ID, promtStringId);
		bundle.putInt(KEY_CLOUD_TOUCH_VISIBILITY, cloudTouchView.getVisibility());
		bundle.putInt(KEY_BRUSH_TOUCH_VISIBILITY, brushTouchView.getVisibility());
		bundle.putInt(KEY_INSERT_IMAGE_VISIBILITY, insertImageViewGroup.getVisibility());
		// The insert path is saved only while its overlay is visible, matching the check on
		// restore.
		if (insertImageViewGroup.getVisibility() == View.VISIBLE)
			bundle.putString(KEY_INSERT_IMAGE_FILE_PATH, insertImageFilePath);
		bundle.putParcelable(KEY_DRAWING_PARAMETER, drawingParameter);
		bundle.putInt(keyPdVisibility, progressView.getVisibility());
		bundle.putBoolean(keyPdAnimation, progressAnimation);
		bundle.putInt(keyPdProgress, progressValue);
		bundle.putBoolean(KEY_PICK_IMAGE_AND_UPLOAD, insertingImage);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new launch intent while a document is open shows the exit dialog with its new-intent
		// flag instead of switching files directly.
		showExitDialog(true);
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume. Pointing the holder at null means main-thread
		// callbacks no longer reach this instance while it is paused.
		unregisterReceiver(connectivityReceiver);
		holder.setActivity(null);
		ZWDwgJni.pauseUpdate();
		super.onPause();
		ScreenUtils.unregister(this);
	}

	@Override
	public void onResume() {
		ScreenUtils.resumeTracking(this);
		ZWDwgJni.resumeUpdate();
		IntentFilter intentfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentfilter);
		// The holder is pointed back at this instance, so pending save and upload callbacks act on
		// the visible screen.
		holder.setActivity(this);
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyevent) {
		// Volume key releases are always consumed, whatever onKeyDown did with the press.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return true;
		else
			return super.onKeyUp(keyCode, keyevent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
		// The volume-zoom preference defaults to true.
		boolean volumeZoom = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(
						getResources().getString(ResourceIds.StringRes.ZWVolumeZoomKey), true);
		// While audio plays, the volume keys keep their default behaviour so the user can change
		// the volume.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
			return super.onKeyDown(keyCode, keyevent);
		// Zooms about the screen centre, then ends pan/zoom mode. Nothing happens while the menu
		// bar is disabled, for example during loading or saving.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && volumeZoom && menuBarEnabled) {
			ZWDwgJni.zoom(ScreenUtils.width / 2, ScreenUtils.height / 2, zoomFactors[0]);
			ZWDwgJni.exitPanZoom();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && volumeZoom && menuBarEnabled) {
			ZWDwgJni.zoom(ScreenUtils.width / 2, ScreenUtils.height / 2, zoomFactors[1]);
			ZWDwgJni.exitPanZoom();
			return true;
		} else {
			return super.onKeyDown(keyCode, keyevent);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes first to the native layer. Next it leaves fullscreen, which is what locked
		// gestures mark here, then goes to the toolbar, and only then starts the exit flow.
		if (!ZWDwgJni.handleBackPressed()) {
			// Called for its side effect: the toolbar fragment is created if missing before
			// handleBackPressed is called on it below.
			getMainToolsbar();
			getActionBar();
			if (dwgView.isGestureLocked()) {
				exitFullscreen();
				restoreLayout();
			} else if (!getMainToolsbar().handleBackPressed()) {
				exitActivity();
			}
		}
	}

	@Override
	public void setTitle(CharSequence charsequence) {
		super.setTitle(charsequence);
		// The system action bar is hidden in onCreate, so the title is copied into the custom
		// title view.
		titleView.setText(charsequence);
	}

	/**
	 * Gestures are locked only in fullscreen, so outside fullscreen this does nothing.
	 */
	public void exitFullscreen() {
		if (dwgView.isGestureLocked())
			dwgView.enableGestures();
	}

	private void initActionBar() {
		actionBarView.findViewById(ResourceIds.IdRes.button_home).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						exitActivity();
					}
				}
		);
		actionBarView.findViewById(ResourceIds.IdRes.button_config).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Analytics.logEvent("App-Use Draft Settings");
						Intent intent = new Intent(ZWDwgViewerActivity.this, ZWDraftSettingActivity.class);
						startActivity(intent);
					}
				}
		);
		titleView = (TextView) actionBarView.findViewById(ResourceIds.IdRes.title);
		// The title is capped at 400dp on tablets and 150dp on phones.
		if (ScreenUtils.isTablet()) {
			titleView.setMaxWidth(ScreenUtils.dpToPx(400F));
		} else {
			titleView.setMaxWidth(ScreenUtils.dpToPx(150F));
		}
		zoomButton = actionBarView.findViewById(ResourceIds.IdRes.button_zoom);
		zoomButton.setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						zoomToExtents();
					}
				}
		);
		fullscreenButton = actionBarView.findViewById(ResourceIds.IdRes.button_fullscreen);
		// Entering fullscreen hides the tips and records flag 2 so the fullscreen hints stop
		// appearing. It then locks gestures, drops any running command, hides the chrome and
		// collapses the annotation menu.
		fullscreenButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						promtTipsView.setVisibility(View.GONE);
						ScreenUtils.setFlag(ZWDwgViewerActivity.this, 2);
						updateFullscreenViews();
						dwgView.disableGestures();
						ZWDwgJni.clearAllCurrentCommand();
						enterFullscreen();
						collapseMarkMenu();
					}
				}
		);
		rsButton = actionBarView.findViewById(ResourceIds.IdRes.button_rs);
		moreButton = actionBarView.findViewById(ResourceIds.IdRes.button_more);
		moreButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showMoreMenu(view);
					}
				}
		);
		// The badge icon comes from MultiFileManager and is rebuilt wherever the file list may
		// have changed. The picker's result returns as request code 8.
		multiFileButton = (ZWImageButton) findViewById(ResourceIds.IdRes.button_multifile);
		multiFileButton.setNormalImage(MultiFileManager.getInstance().getIcon(
				getResources().getColor(ResourceIds.ColorRes.zw_background),
				getResources().getDisplayMetrics().densityDpi));
		multiFileButton.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ZWDwgViewerActivity.this,
								CPSDKMultiFileActivity.class);
						ZWDwgViewerActivity.this.startActivityForResult(intent, 8);
					}
				}
		);
	}

	@Override
	public void showProgress() {
		// The animation flag selects an indeterminate spinner; the percentage text shows only for
		// determinate progress.
		progressBar.setAnimation(progressAnimation);
		progressView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setTextVisible(!progressAnimation);
	}

	@Override
	public void hideProgress() {
		progressView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		// Reset so the next showProgress is determinate unless enableProgressAnimation runs again
		// first.
		progressAnimation = false;
	}

	@Override
	public void updateProgress(String s) {
		progressBar.setProgress(progressValue);
		progressBar.invalidate();
	}

	private void enableProgressAnimation() {
		progressAnimation = true;
	}

	public void setProgressValue(int i) {
		progressValue = i;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int grantResults[]) {
		// Handles codes 106 (camera) and 105 (record audio). When PermissionHelper reports
		// success, the original action is retried; other codes go to the superclass.
		switch (requestCode) {
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		case 106:
			if (PermissionHelper.handleResult(requestCode, permissions, grantResults, this))
				pickImageSource(1);
			return;

		case 105:
			if (PermissionHelper.handleResult(requestCode, permissions, grantResults, this))
				requestRecordAudio();
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		String imagePath = null;
		switch (requestCode) {
		// Gallery pick: the returned content URI is resolved to a file path through the "_data"
		// column. The image is then scaled down and posted to uiHandler as message 106.
		case 0:
			if (resultCode == -1) {
				if (intent.getData() != null) {
					String projection[] = { "_data" };
					Cursor cursor = getContentResolver().query(intent.getData(), projection, null, null,
							null);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						imagePath = cursor.getString(cursor
								.getColumnIndex(projection[0]));
					}
					if (cursor != null)
						cursor.close();
				}
				// A null path or a failed scale-down posts nothing.
				if (imagePath != null && saveScaledImage(imagePath))
					Message.obtain(uiHandler, 106, FileUtils.getScaledImagePath()).sendToTarget();
				break;
			}
			ZWDwgJni.cmdUndo();
			if (!insertingImage)
				mainToolsbar.requestFunctionBar(0);
			break;

		// The camera writes to the fixed camera path. A scaled copy is posted, and the full-size
		// capture is deleted whether or not scaling worked.
		case 1:
			if (resultCode == -1) {
				if (saveScaledImage(FileUtils.getCameraImagePath()))
					Message.obtain(uiHandler, 106, FileUtils.getScaledImagePath()).sendToTarget();
				FileUtils.deleteFile(FileUtils.getCameraImagePath());
				break;
			}
			ZWDwgJni.cmdUndo();
			if (!insertingImage)
				mainToolsbar.requestFunctionBar(0);
			break;

		// File picker: when Config says a path needs a local copy, the file is copied into the
		// cache directory under its display name, replacing any earlier copy. uploadAndApplyImage
		// uploads cache-directory paths.
		case 2:
			if (resultCode == -1) {
				Bundle extras = intent.getExtras();
				String filePath = extras.getString("FilePath");
				int metaDataType = extras.getInt("MetaDataType");
				// A result without a path only undoes the command, without resetting the function
				// bar.
				if (filePath == null) {
					ZWDwgJni.cmdUndo();
					return;
				}
				if (fileOperator.needsLocalCopy(filePath, metaDataType, 2)) {
					String localPath = FileNameHelper.joinPath(FileUtils.getCacheDirectory(),
							FileNameHelper.getDisplayName(filePath));
					FileUtils.deleteFile(localPath);
					FileUtils.copyFile(filePath, localPath);
					Message.obtain(uiHandler, 106, localPath).sendToTarget();
					break;
				}
				Message.obtain(uiHandler, 106, filePath).sendToTarget();
				break;
			}
			ZWDwgJni.cmdUndo();
			if (!insertingImage)
				mainToolsbar.requestFunctionBar(0);
			break;

		// Maps the export device to a format label and extension: 0 gives "Jpg" with png, 1 gives
		// Dwf, 2 gives Pdf, and 3 gives obj with no label. Any other device leaves the result
		// unhandled.
		case 3:
			if (resultCode == -1) {
				int exportDevice = intent.getIntExtra("ExportDevice", 0);
				String targetDir = FileNameHelper.getFileBaseName(currentFilePath);
				int targetType = currentFileType;
				String baseName = FileNameHelper.stripExtension(FileNameHelper.getDisplayName(currentFilePath));
				boolean toCC = intent.getExtras().getBoolean("ExportToCC", false);
				String format;
				String extension;
				if (exportDevice == 0) {
					format = "Jpg";
					extension = "png";
				} else if (exportDevice == 1) {
					format = "Dwf";
					extension = "dwf";
				} else if (exportDevice == 2) {
					format = "Pdf";
					extension = "pdf";
				} else {
					if (exportDevice != 3) {
						return;
					}
					extension = "obj";
					format = null;
				}
				// Documents whose type is neither 0 nor 5 are exported into the temp directory and
				// treated as type 0.
				if (currentFileType != 0 && currentFileType != 5) {
					targetDir = FileUtils.getTempDirectory();
					targetType = 0;
				}
				// A team export goes to startCloudExport with code 6 and skips the local file name
				// and analytics.
				if (toCC) {
					fileOperator.startCloudExport(this, baseName, 6);
					return;
				}
				// The name is base + "_" + uppercase extension, with the extension then applied.
				// For "plan.dwg" exported as PDF this gives plan_PDF with the pdf extension. The
				// chosen target returns as request code 7.
				String fileName = FileNameHelper.changeExtension(baseName + "_"
						+ extension.toUpperCase(Locale.getDefault()), extension);
				fileOperator.startExport(this, FileNameHelper.joinPath(targetDir, fileName), targetType, true,
						exportDevice, 7);
				JSONObject jsonobject;
				try {
					jsonobject = new JSONObject();
					jsonobject.put("Format", format);
				} catch (JSONException e) {
					jsonobject = null;
				}
				Analytics.logEvent("App-Output Drawings", jsonobject);
			}
			break;

		// Search options: an empty value does nothing. Otherwise the two match options are stored
		// in preferences for the next search, and the search runs.
		case 4:
			if (resultCode == -1) {
				String searchValue = intent.getStringExtra("defValue");
				if (searchValue != null && !searchValue.isEmpty()) {
					boolean fullMatch = intent.getBooleanExtra("SearchText_FullMatch", false);
					boolean matchCase = intent.getBooleanExtra("SearchText_MatchCase", false);
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(this).edit();
					editor.putBoolean("SearchText_FullMatch", fullMatch);
					editor.putBoolean("SearchText_MatchCase", matchCase);
					editor.apply();
					searchText(searchValue, fullMatch, matchCase);
					break;
				}
				return;
			}
			break;

		// Code 6 follows startCloudExport. The chosen path starts save-then-export to the cloud
		// with export mode -1.
		case 6:
			if (resultCode == -1) {
				saveAsFile(intent.getExtras().getString("FilePath"), intent.getExtras().getInt("MetaDataType"),
						true, true, -1, true);
			}
			break;

		// Code 7 means a save or export target was chosen. On cancel the pending exit is dropped
		// so that a later exit attempt is not blocked.
		case 7:
			if (resultCode == -1) {
				String filePath = intent.getExtras().getString("FilePath");
				boolean isExport = intent.getExtras().getBoolean("IsExport");
				saveAsFile(filePath, intent.getExtras().getInt("MetaDataType"),
						true, isExport, intent.getExtras()
								.getInt("ExportType"), false);
				break;
			}
			exitPending = false;
			break;

		// Multi-file picker. Choosing the open document does nothing. Another file is queued, then
		// the current one closes: through exitActivity, which may prompt, when modified, or
		// directly through saveAndExitAction. Cancel only refreshes the badge.
		case 8:
			if (resultCode == -1) {
				if (intent != null) {
					String filePath = intent.getExtras().getString("FilePath");
					if (filePath.equalsIgnoreCase(currentFilePath))
						return;
					MultiFileManager.getInstance().addFile(
							filePath,
							intent.getExtras().getInt("MetaDataType"));
				}
				if (ZWDwgJni.isModified()) {
					exitActivity();
					break;
				}
				saveAndExitAction();
				break;
			}
			multiFileButton.setNormalImage(MultiFileManager.getInstance()
					.getIcon(
							getResources().getColor(ResourceIds.ColorRes.zw_background),
							getResources().getDisplayMetrics().densityDpi));
			break;

		// The same codes as the permission requests; a result here retries the request.
		case 105:
			requestRecordAudio();
			break;

		case 106:
			pickImageSource(1);
			break;

		// Team name input: spaces are removed only for validation, and the original text is sent.
		// "My Team" passes as "MyTeam", while a blank name, "a/b" or "a.b" is rejected. On success
		// the team export dialog opens.
		case 1002:
			if (resultCode == -1) {
				String teamName = intent.getExtras().getString("InputFieldData");
				String trimmedName = teamName.replace(" ", "");
				if (trimmedName.equalsIgnoreCase("")) {
					return;
				}
				if (!trimmedName.contains("/") && !trimmedName.contains(".")) {
					enableProgressAnimation();
					showProgress();
					ExportLicense.getInstance().createTeam(teamName,
							new ExportLicense.ResultCallback() {

								@Override
								public void onResult(final boolean result) {
									holder.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											hideProgress();
											if (result) {
												exportDocument(true, false);
											}
										}
									});
								}
							});
					break;
				}
				LocaleManager
						.showMessage(ResourceIds.StringRes.ErrorTeamNameFormat);
				return;
			}
			break;

		case 1003:
			closeDocument();
			break;

		case 1007:
			if (resultCode == -1) {
				switchToCooperation = true;
				saveAndExitAction();
			}
			break;

		case 1008:
			closeDocument();
			break;

		default:
			break;
		}
	}

	/**
	 * Decodes the image to fit within half the screen size (a 1080×1920 screen gives a 540×960
	 * bound) and writes it as JPEG quality 80 over the scaled-image path. Returns false on an
	 * empty path, a failed decode or a write error.
	 */
	private boolean saveScaledImage(String s) {
		if (s == null || s.isEmpty())
			return false;
		int width = ScreenUtils.getWidth();
		int height = ScreenUtils.getHeight();
		Bitmap bitmap = BitmapLoader.decodeScaled(s, width / 2, height / 2, false);
		if (bitmap != null) {
			FileUtils.deleteFile(FileUtils.getScaledImagePath());
			File file = new File(FileUtils.getScaledImagePath());
			try {
				file.createNewFile();
				FileOutputStream fileoutputstream = new FileOutputStream(file);
				bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80,
						fileoutputstream);
				fileoutputstream.flush();
				fileoutputstream.close();
			} catch (Exception e) {
				return false;
			}
			bitmap.recycle();
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("NewApi")
	private void initViews() {
		dwgView = (ZWDwgView) findViewById(ResourceIds.IdRes.dwgView);
		// Trial builds lay large test text over the whole drawing area.
		if (ZWDwgJni.isTrialVersion()) {
			RelativeLayout relativelayout = (RelativeLayout) findViewById(ResourceIds.IdRes.dwgContentView);
			TextView textview = new TextView(this);
			android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1,
					-1);
			textview.setLayoutParams(layoutparams);
			relativelayout.addView(textview, layoutparams);
			textview.setText("For testing only!");
			textview.setTextSize(80F);
			textview.setTextColor(getResources().getColor(ResourceIds.ColorRes.lightgray));
			textview.setGravity(17);
		}
		lastPointView = (ImageView) findViewById(ResourceIds.IdRes.lastPoint);
		cloudTouchView = findViewById(ResourceIds.IdRes.cloudTouchView);
		brushTouchView = (ZWBrushTouchView) findViewById(ResourceIds.IdRes.brushTouchView);
		promtBgView = findViewById(ResourceIds.IdRes.promtBgView);
		promtTextView = (TextView) findViewById(ResourceIds.IdRes.promtTextView);
		insertImageViewGroup = (ZWInsertImageViewGroup) findViewById(ResourceIds.IdRes.insertImageViewGroup);
		insertImageViewGroup.initViews();
		orientation = getResources().getConfiguration().orientation;
		// ScreenUtils.width and height are static and used to centre zooms and clamp panels, so
		// they are set here and again on rotation.
		Display dis = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			dis.getSize(size);
			ScreenUtils.width = size.x;
			ScreenUtils.height = size.y;
		} else {
			ScreenUtils.width = dis.getWidth();
			ScreenUtils.height = dis.getHeight();
		}
		// After recreation the FragmentManager already holds the toolbar fragment, which is
		// reattached to its container instead of a second one being added.
		mainToolsbar = (ZWMainToolsbarFragment) getFragmentManager()
				.findFragmentByTag("MainToolsbar");
		if (mainToolsbar != null) {
			mainToolsbar
					.setContainer((RelativeLayout) findViewById(ZWMainToolsbarFragment.mainToolsbarContainer));
			mainToolsbar.restoreFragments(getFragmentManager());
		}
		// Global layout fires often; comparing orientations limits the recompute and relayout to
		// real rotations.
		dwgView.getRootView().getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (orientation != getResources()
								.getConfiguration().orientation) {
							orientation = getResources()
									.getConfiguration().orientation;
							Display display = getWindowManager()
									.getDefaultDisplay();
							if (Build.VERSION.SDK_INT >= 13) {
								Point point = new Point();
								display.getSize(point);
								ScreenUtils.width = point.x;
								ScreenUtils.height = point.y;
							} else {
								ScreenUtils.width = display
										.getWidth();
								ScreenUtils.height = display
										.getHeight();
							}
							if (mainToolsbar != null)
								mainToolsbar.relayout();
							if (marktoolsMenu != null)
								marktoolsMenu.setExpandDirection(ScreenUtils
										.isPortrait() ? 2 : 0);
						}

					}
				});
		// A bounds-only decode reads the icon's size without allocating pixels. The marker view is
		// sized to match, so showLastPoint can centre it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(dwgView.getResources(),
				ResourceIds.DrawableRes.icon_common_location, options);
		lastPointWidth = options.outWidth;
		lastPointHeight = options.outHeight;
		((android.widget.RelativeLayout.LayoutParams) lastPointView
				.getLayoutParams()).width = lastPointWidth;
		((android.widget.RelativeLayout.LayoutParams) lastPointView
				.getLayoutParams()).height = lastPointHeight;
		relativePosView = (RelativeLayout) findViewById(ResourceIds.IdRes.RelativePosView);
		relativePosViewWithoutDone = (RelativeLayout) findViewById(ResourceIds.IdRes.RelativePosViewWithoutDone);
		relativePosBtn = (ImageView) findViewById(ResourceIds.IdRes.RelativePosBtn);
		// Toggling relative mode changes only the displayed values; the stored coordinates stay
		// absolute.
		relativePosBtn
				.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						drawingParameter.relativeMode = !drawingParameter.relativeMode;
						relativePosBtn
								.setSelected(drawingParameter.relativeMode);
						updatePositionFields();
					}
				});
		doneBtn = findViewById(ResourceIds.IdRes.DoneBtn);
		doneBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ZWDwgJni.done();
			}
		});
		xPosEdit = (EditText) findViewById(ResourceIds.IdRes.XPos);
		// Axis -1 is X and -2 is Y; setPositionValue likewise treats -1 as X.
		xPosEdit.setOnTouchListener(new PositionTouchListener(-1));
		yPosEdit = (EditText) findViewById(ResourceIds.IdRes.YPos);
		yPosEdit.setOnTouchListener(new PositionTouchListener(-2));
	}

	/**
	 * Touch handler for a coordinate field. It hands input to the toolbar's own function bar
	 * instead of the normal EditText editing.
	 */
	protected class PositionTouchListener implements android.view.View.OnTouchListener {
		private int axis;

		public PositionTouchListener(int axis) {
			this.axis = axis;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				EditText edittext = (EditText) view;
				// The input type is set to 0 while the field takes focus, so requestFocus does not
				// open the soft keyboard, and is then restored. Returning true consumes every
				// event, so the EditText's own touch handling never runs.
				int inputType = edittext.getInputType();
				edittext.setInputType(0);
				edittext.requestFocus();
				getMainToolsbar().setFunctionBarArgs(null, null, this.axis);
				edittext.setInputType(inputType);
			}
			return true;
		}
	}

	/**
	 * Watchers are detached around setText so the programmatic update is not reported as user
	 * input, then reattached.
	 */
	private void updatePositionFields() {
		if (positionTextWatchers != null) {
			xPosEdit.removeTextChangedListener(positionTextWatchers[0]);
			yPosEdit.removeTextChangedListener(positionTextWatchers[1]);
			getMainToolsbar().unitBarsReset();
		}
		EditText edittext = xPosEdit;
		double d;
		double d1;
		if (drawingParameter.relativeMode)
			d1 = drawingParameter.relativeOrigin.x;
		else
			d1 = 0.0D;
		// Relative mode shows the coordinate minus the origin. For example, coordinate.x 150 with
		// origin.x 100 shows 50.
		d = (double) drawingParameter.coordinate.x - d1;
		edittext.setText(FileNameHelper.formatValue((float) d, false));
		EditText edittext1 = yPosEdit;
		if (drawingParameter.relativeMode)
			d1 = drawingParameter.relativeOrigin.y;
		else
			d1 = 0.0D;
		d = (double) drawingParameter.coordinate.y - d1;
		edittext1.setText(FileNameHelper.formatValue((float) d, false));
		if (positionTextWatchers != null) {
			xPosEdit.addTextChangedListener(positionTextWatchers[0]);
			yPosEdit.addTextChangedListener(positionTextWatchers[1]);
		}
	}

	/**
	 * When the watchers are cleared to null, the touch listeners are installed again on both
	 * fields.
	 */
	public void setPositionTextWatchers(TextWatcher textwatcher[]) {
		positionTextWatchers = textwatcher;
		if (xPosEdit != null && positionTextWatchers == null) {
			xPosEdit.setOnTouchListener(new PositionTouchListener(-1));
			yPosEdit.setOnTouchListener(new PositionTouchListener(-2));
		}
	}

	/**
	 * From the application it takes the queued path and type, records the file, and pops the
	 * queue. Either way loadState starts loading; while loading, the buttons are disabled and the
	 * progress reads "Loading 0%".
	 */
	private void loadDocument(boolean fromApplication) {
		if (fromApplication) {
			CPSDKApplication application = (CPSDKApplication) getApplicationContext();
			currentFilePath = application.getCurrentFilePath();
			currentFileType = application.getCurrentFileIndex();
			fileOperator.recordFile(this, currentFilePath, currentFileType);
			application.popFile();
		}
		setTitle(FileNameHelper.getDisplayName(currentFilePath));
		fileOperator.loadState(this, fromApplication);
		if (fileOperator.isLoading()) {
			setButtonsEnabled(false);
			showProgress();
			progressValue = 0;
			ActivityHelper.setProgressText(this,
					String.format("%s 0%%", FontManager.getLoadingText()));
		}
	}

	/**
	 * Records startTime for the elapsed time in onLoadFinished. It runs updateRoutine on a new
	 * thread with the screen density and pixel size, syncs palettes, records the file with
	 * MultiFileManager, and refreshes the badge.
	 */
	public void openTextEditorStart() {
		startTime = new Date();
		(new Thread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics displaymetrics = getResources()
						.getDisplayMetrics();
				ZWDwgJni.updateRoutine(currentFilePath,
						displaymetrics.density, displaymetrics.widthPixels,
						displaymetrics.heightPixels);
			}
		})).start();
		ZcPaletteManager.getInstance().sync(new PaletteHelper.PaletteCallback() {
			@Override
			public void onSynced() {
			}
		});
		MultiFileManager.getInstance().recordFile(currentFilePath, currentFileType);
		if (multiFileButton != null)
			multiFileButton.setNormalImage(MultiFileManager.getInstance()
					.getIcon(
							getResources().getColor(ResourceIds.ColorRes.zw_background),
							getResources().getDisplayMetrics().densityDpi));
	}

	private void exitActivity() {
		collapseMarkMenu();
		// Ignored while an exit, save or export is running. With no document, or while still
		// loading, the document closes at once. Non-standard versions exit without asking;
		// standard versions show the exit dialog.
		if (exitPending || isSaving || isExporting) {
			return;
		} else if (currentFilePath == null) {
			exitPending = true;
			closeDocument();
			return;
		} else if (fileOperator.isLoading()) {
			exitPending = true;
			closeDocument();
			return;
		} else if (!ZWDwgJni.isStandardVersion()) {
			holder.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
							.getActivity();
					activity.exitPending = true;
					ZWDwgJni.exit();
					activity.setButtonsEnabled(false);
				}
			});
			return;
		} else {
			holder.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					showExitDialog(false);
				}
			});
			return;
		}
	}

	private void zoomToExtents() {
		if (!ZWDwgJni.readyForCommand()) {
			return;
		} else {
			ZWDwgJni.zoomExtents();
			collapseMarkMenu();
			return;
		}
	}

	/**
	 * Opens only when a document is loaded and the native side is ready. The popup is 133dp wide,
	 * focusable, closes on an outside touch, and is offset -108dp and -9dp from the button.
	 */
	private void showMoreMenu(View view) {
		if (currentFilePath != null) {
			if (!ZWDwgJni.readyForCommand())
				return;
		} else
			return;
		final PopupWindow menu = new PopupWindow(getLayoutInflater()
							.inflate(ResourceIds.LayoutRes.actionbarpopupwindow, null)
							.findViewById(ResourceIds.IdRes.actionbar_popupwindow),
					ScreenUtils.dpToPx(133F), ViewGroup.LayoutParams.WRAP_CONTENT);
		setupMoreMenu(menu);
		menu.setOutsideTouchable(true);
		menu.setFocusable(true);
		menu.setBackgroundDrawable(getResources().getDrawable(
				ResourceIds.DrawableRes.bg_null));
		menu.showAsDropDown(view, -ScreenUtils.dpToPx(108F),
				-ScreenUtils.dpToPx(9F));
	}

	/**
	 * Each item is hidden when Config refuses it for the current path; otherwise it dismisses the
	 * menu and runs its action. Export and team are also hidden in debug builds.
	 */
	private void setupMoreMenu(final PopupWindow menu) {
		if (!fileOperator.canShowInfo(currentFilePath)) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_fileinfo)
					.setVisibility(View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_fileinfo)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									Intent intent = new Intent(
											ZWDwgViewerActivity.this,
											ZWDwgFileInfoActivity.class);
									intent.putExtra("FilePath",
											currentFilePath);
									startActivity(intent);
								}
							});
		}
		if (!fileOperator.canSave(currentFilePath)) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_save).setVisibility(
							View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_save)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									saveCurrent();
								}
							});
		}
		if (!fileOperator.canSaveAs(currentFilePath)) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_saveas)
					.setVisibility(View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_saveas)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									saveAsCurrent();
								}
							});
		}
		if (!fileOperator.canExport(currentFilePath) || CPSDKApplication.isDebugBuild()) {
			menu.getContentView().findViewById(ResourceIds.IdRes.menu_export)
					.setVisibility(View.GONE);
		} else {
			menu.getContentView().findViewById(ResourceIds.IdRes.menu_export)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									// Reset before exportDocument, because that method keeps an
									// earlier true value when called with false.
									exportToCC = false;
									exportDocument(false, true);
								}
							});
		}
		if (!fileOperator.canShare(currentFilePath)) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_share)
					.setVisibility(View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_share)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									shareDrawing();
								}
							});
		}
		if (!fileOperator.canTeam(currentFilePath) || CPSDKApplication.isDebugBuild()) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_team).setVisibility(
							View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_team).setOnClickListener(
							new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									// Team flow: log in first. Team role 0 opens the team page,
									// having no team shows the login, and otherwise the export
									// goes to the team.
									if (!ExportLicense.getInstance().isLoggedIn()) {
										ExportLicense.getInstance().showLogin(ZWDwgViewerActivity.this, false);
										return;
									} else {
										if (fileOperator.getTeamRole() == 0) {
											ExportLicense.getInstance().openTeamPage(ZWDwgViewerActivity.this, 4);
											return;
										}
										if (!ExportLicense.getInstance().hasTeam()) {
											ExportLicense.getInstance().showLogin(ZWDwgViewerActivity.this, false);
											return;
										} else {
											exportToCC = true;
											exportDocument(true, false);
											return;
										}
									}
								}
							});
		}
		if (!fileOperator.canHelp()) {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_help)
					.setVisibility(View.GONE);
		} else {
			menu.getContentView()
					.findViewById(ResourceIds.IdRes.menu_help)
					.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View view) {
									menu.dismiss();
									CPSDKApplication application = (CPSDKApplication) getApplicationContext();
									application.showHelp(ZWDwgViewerActivity.this);
								}
							});
		}
	}

	private void shareDrawing() {
		shareOrPrompt();
	}

	private void enterFullscreen() {
		actionBarView.setVisibility(View.GONE);
		dwgView.setFullScreen(true);
		hideToolsbar();
		hideMarkToolsMenu();
		updatePositionVisibility();
	}

	/**
	 * The state is stored so key handling and saved state follow it. The more menu also stays
	 * disabled for DWF files.
	 */
	private void setButtonsEnabled(boolean menuEnabled) {
		menuBarEnabled = menuEnabled;
		moreButton.setEnabled(!ZWDwgJni.isDwfFile() && menuEnabled);
		zoomButton.setEnabled(menuEnabled);
		fullscreenButton.setEnabled(menuEnabled);
		rsButton.setEnabled(menuEnabled);
	}

	public ZWMainToolsbarFragment getMainToolsbar() {
		ensureMainToolsbar();
		return mainToolsbar;
	}

	/**
	 * Looks up the tagged fragment before creating one, so no duplicate is added after recreation.
	 */
	private void ensureMainToolsbar() {
		if (mainToolsbar != null) {
			return;
		} else {
			mainToolsbar = (ZWMainToolsbarFragment) getFragmentManager()
					.findFragmentByTag("MainToolsbar");
			if (mainToolsbar == null) {
				mainToolsbar = new ZWMainToolsbarFragment();
				FragmentTransaction fragmenttransaction = getFragmentManager()
						.beginTransaction();
				fragmenttransaction
						.add(ZWMainToolsbarFragment.mainToolsbarContainer,
								mainToolsbar,
								"MainToolsbar");
				// commit() is asynchronous, so the new fragment attaches later while its container
				// is set right away.
				fragmenttransaction.commit();
				mainToolsbar
						.setContainer((RelativeLayout) findViewById(ZWMainToolsbarFragment.mainToolsbarContainer));
			}
			return;
		}
	}

	/**
	 * Used after loading finishes and when leaving fullscreen. It creates the fragment if needed,
	 * shows the tips, resumes the toolbar and shows the annotation menu.
	 */
	private void restoreToolsbar() {
		if (mainToolsbar == null) {
			mainToolsbar = new ZWMainToolsbarFragment();
			FragmentTransaction fragmenttransaction = getFragmentManager()
					.beginTransaction();
			fragmenttransaction
					.add(ZWMainToolsbarFragment.mainToolsbarContainer,
							mainToolsbar,
							"MainToolsbar");
			fragmenttransaction.commit();
		}
		promtTipsView.setVisibility(View.VISIBLE);
		mainToolsbar.resume();
		mainToolsbar
				.setContainer((RelativeLayout) findViewById(ZWMainToolsbarFragment.mainToolsbarContainer));
		updateMarkMenu();
	}

	private void hideToolsbar() {
		getMainToolsbar().suspend();
		hideMarkToolsMenu();
	}

	/**
	 * The first call finds the menu and wires its listeners. Later calls only show it again at
	 * half opacity, expanding in the direction that suits the current orientation.
	 */
	public void updateMarkMenu() {
		if (marktoolsMenu == null) {
			marktoolsMenu = (FloatingActionsMenu) findViewById(ResourceIds.IdRes.marktoolsMenu);
			android.view.View.OnClickListener onclicklistener = new android.view.View.OnClickListener() {
						@Override
						public void onClick(View view) {
							marktoolsMenu.b();
							if (!ZWDwgJni.readyForCommand())
								return;
							if (view != null && com.readystatesoftware.viewbadger.a_2.a(view))
								return;
							if (view == null)
								return;
							// Annotation tools work only in view mode 0; any other mode shows the
							// 3D-limit toast and starts nothing.
							int viewMode = ZWDwgJni.getCurrentViewMode();
							int toolIndex = 1;
							if (viewMode != 0) {
								Toast.makeText(getApplicationContext(),
										ResourceIds.StringRes.Tools3dLimitPromt, 1).show();
								return;
							}
							JSONObject jsonobject = null;
							String btnLabel;
							// Maps each button to a native command and toolbar index: Cloud
							// 1001/4, Text 1002/2, Brush 1003/3, Voice the audio permission
							// request/0, Multi-image 1004/1, the last only when its preference is
							// on. An unknown view gives -1 with no label.
							if (view.getId() == ResourceIds.IdRes.CloudBtn) {
								btnLabel = "Cloud";
								ZWDwgJni.excuteCmd(1001);
								toolIndex = 4;
							} else if (view.getId() == ResourceIds.IdRes.MTextBtn) {
								btnLabel = "Text";
								ZWDwgJni.excuteCmd(1002);
								toolIndex = 2;
							} else if (view.getId() == ResourceIds.IdRes.BrushBtn) {
								btnLabel = "Brush";
								ZWDwgJni.excuteCmd(1003);
								toolIndex = 3;
							} else if (view.getId() == ResourceIds.IdRes.VoiceBtn) {
								btnLabel = "SmartVoice";
								requestRecordAudio();
								toolIndex = 0;
							} else if (view.getId() == ResourceIds.IdRes.AnnotationImageBtn) {
								btnLabel = "Multi-image";
								SharedPreferences sharedpreferences = PreferenceManager
										.getDefaultSharedPreferences(ZWDwgViewerActivity.this);
								if (!sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWAnnotationImageKey), true)) {
									Toast.makeText(getApplicationContext(),
											ResourceIds.StringRes.EnableAnnotationImage, 1).show();
									return;
								}
								ZWDwgJni.excuteCmd(1004);
							} else {
								btnLabel = null;
								toolIndex = -1;
							}
							mainToolsbar.showMarkToolbar(toolIndex);
							if (btnLabel != null) {
								try {
									JSONObject label = new JSONObject();
									label.put("Annotating Tools", btnLabel);
									jsonobject = label;
								} catch (JSONException e) {

								}
							}
							// The analytics event is sent with a null payload when there is no
							// label or building the JSON failed.
							Analytics.logEvent("App-Use Annotating Tools", jsonobject);
						}
					};
			findViewById(ResourceIds.IdRes.CloudBtn).setOnClickListener(
					onclicklistener);
			findViewById(ResourceIds.IdRes.MTextBtn).setOnClickListener(
					onclicklistener);
			findViewById(ResourceIds.IdRes.BrushBtn).setOnClickListener(
					onclicklistener);
			findViewById(ResourceIds.IdRes.AnnotationImageBtn).setOnClickListener(
					onclicklistener);
			findViewById(ResourceIds.IdRes.VoiceBtn).setOnClickListener(onclicklistener);
			com.readystatesoftware.viewbadger.a_2.a(this, findViewById(ResourceIds.IdRes.AnnotationImageBtn),
					"AnnotationImage");
			// The update listener sets full opacity in one callback and half opacity in the other.
			marktoolsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.b() {
				@Override
				public void a() {
					marktoolsMenu.setAlpha(1F);
				}

				@Override
				public void b() {
					marktoolsMenu.setAlpha(0.5F);
				}
			});
		}
		marktoolsMenu.setVisibility(View.VISIBLE);
		marktoolsMenu.setAlpha(0.5F);
		marktoolsMenu.setExpandDirection(ScreenUtils.isPortrait() ? 2 : 0);
	}

	public void hideMarkToolsMenu() {
		if (marktoolsMenu != null)
			marktoolsMenu.setVisibility(View.INVISIBLE);
	}

	public void collapseMarkMenu() {
		if (marktoolsMenu != null && marktoolsMenu.e())
			marktoolsMenu.a();
	}

	/**
	 * Hiding clears the image buttons but keeps the view group. Showing inflates it once into the
	 * content view, starting invisible, then loads the buttons, but only when the preference is
	 * on.
	 */
	public void setAnnotationImageVisible(boolean visible) {
		if (!visible) {
			if (annotationImageViewGroup != null) {
				annotationImageViewGroup.clearImageButtons();
			}
		} else {
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getResources().getString(ResourceIds.StringRes.ZWAnnotationImageKey), true)) {
				LayoutInflater layoutinflater = getLayoutInflater();
				if (annotationImageViewGroup == null) {
					View view = layoutinflater.inflate(
							ResourceIds.LayoutRes.annotationimageview,
							(RelativeLayout) findViewById(ResourceIds.IdRes.dwgContentView), true);
					annotationImageViewGroup = (ZWAnnotationImageViewGroup) view
							.findViewById(ResourceIds.IdRes.annotationImageView);
					annotationImageViewGroup.setVisibility(View.INVISIBLE);
				}
				annotationImageViewGroup.loadImageButtons();
			}
		}
	}

	public void setAnnotationMode(int i) {
		if (annotationImageViewGroup != null)
			annotationImageViewGroup.selectImage(i);
	}

	public void updateToolsbar() {
		getMainToolsbar().refreshColorPanel();
	}

	public void setToolbarMode(boolean enabled) {
		getMainToolsbar().setDrawOption(enabled);
	}

	/**
	 * Slides the prompt in from a quarter-width offset over 200ms, then resets the margins to 0 so
	 * the layout matches where the animation ended.
	 */
	private void animatePromptText() {
		promtTextView.clearAnimation();
		android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) promtTextView
				.getLayoutParams();
		// For example, with a 400px background the text starts 100px to the left and the animation
		// moves it 100px right, ending at its normal place.
		layoutparams.setMargins(-promtBgView.getWidth() / 4, 0,
				promtBgView.getWidth() / 4, 0);
		promtTextView.setLayoutParams(layoutparams);
		promtTextView.setText(promtStringId);
		TranslateAnimation translateanimation = new TranslateAnimation(0.0F,
				promtBgView.getWidth() / 4, 0.0F, 0.0F);
		translateanimation.setDuration(200L);
		translateanimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				promtTextView.clearAnimation();
				android.widget.RelativeLayout.LayoutParams layoutparams1 = (android.widget.RelativeLayout.LayoutParams) promtTextView
						.getLayoutParams();
				layoutparams1.setMargins(0, 0, 0, 0);
				promtTextView.setLayoutParams(layoutparams1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
		promtTextView.startAnimation(translateanimation);
	}

	/**
	 * Not cancelable, so back and outside taps cannot close it without a choice.
	 */
	private void showExitDialog(boolean fromNewIntent) {
		ZWFileExitFragment fileexitdlg = ZWFileExitFragment
				.newInstance(fromNewIntent);
		fileexitdlg.setCancelable(false);
		fileexitdlg.show(getFragmentManager(), null);
	}

	/**
	 * Saves by exporting. Type 1 becomes a .dwg in the temp directory, and types 2 and 3 keep
	 * their extension in the temp directory, all as type 0. Other types export to their own path.
	 * The result returns as request code 7.
	 */
	private void exportToFile() {
		String s = currentFilePath;
		String extension = FileNameHelper.getExtension(currentFilePath);
		int i = currentFileType;
		if (currentFileType == 1) {
			String fileName = FileNameHelper.changeExtension(
					FileNameHelper.stripExtension(FileNameHelper
							.getDisplayName(currentFilePath)), "dwg");
			s = FileNameHelper.joinPath(FileUtils.getTempDirectory(), fileName);
			i = 0;
		} else if (currentFileType == 2 || currentFileType == 3) {
			String fileName = FileNameHelper.changeExtension(
					FileNameHelper.stripExtension(FileNameHelper
							.getDisplayName(currentFilePath)), extension);
			s = FileNameHelper.joinPath(FileUtils.getTempDirectory(), fileName);
			i = 0;
		}
		fileOperator.startExport(this, s, i, false, -1, 7);
	}

	public void closeAndRestart() {
		fileOperator.setSession(false, 0L);
		FragmentLauncher.launch(this);
	}

	public void onLoadFinished() {
		// Whole seconds since openTextEditorStart by integer division, so 2500 ms gives 2; 0 if
		// startTime was never set.
		long elapsedSeconds = startTime != null ? (new Date().getTime() - startTime.getTime()) / 1000L : 0L;
		fileOperator.setSession(true, elapsedSeconds);
		restoreToolsbar();
		setAnnotationImageVisible(true);
		dwgView.onLoadFinished();
	}

	public void cancelAndClose() {
		closeAndRestart();
	}

	public void beginUploadProgress() {
		showProgress();
		progressValue = 0;
		updateProgress("0%");
		setButtonsEnabled(false);
	}

	public void setProgressPercent(int i) {
		progressValue = i;
		updateProgress("");
	}

	public void finishProgressShown() {
		hideProgress();
		setButtonsEnabled(true);
	}

	public void beginLoading() {
		enableProgressAnimation();
		showProgress();
		setButtonsEnabled(false);
	}

	public void endLoading() {
		hideProgress();
		setButtonsEnabled(true);
	}

	/**
	 * The magnifier tip appears once, guarded by both the in-memory field and persisted flag 3,
	 * and only when the native side allows it.
	 */
	public void onResumeDrawing() {
		if (!magnifierShown && !ScreenUtils.getFlag(this, 3)
				&& ZWDwgJni.canShowMagnifier()) {
			magnifierShown = true;
			ScreenUtils.setFlag(this, 3);
			LocaleManager.showMessage(ResourceIds.StringRes.MagnifierTips);
		}
		if (insertImageViewGroup != null
				&& insertImageViewGroup.getVisibility() == View.VISIBLE) {
			insertImageViewGroup.clearImages();
		}
		if (annotationImageViewGroup != null) {
			annotationImageViewGroup.refreshImageButtons();
		}
	}

	public void setGestureType(int i) {
		dwgView.setGestureType(i);
	}

	/**
	 * Tears down in order: cleanup, clear the session, null the static path so a new instance will
	 * not reload it, release the view, clear the holder.
	 */
	public void closeDocument() {
		closeAndRestartDocument();
		fileOperator.clearSession(this);
		currentFilePath = null;
		dwgView.release();
		holder.clear();
		// Then picks the next document. The application queue comes first, then the multi-file
		// list, which is prepared when it has files in neither direction. With neither, the list
		// is cleared and the session finished.
		if (((CPSDKApplication) getApplicationContext()).hasOpenFile()) {
			finish();
			startActivity(new Intent(this, ZWDwgViewerActivity.class));
		}
		else {
			MultiFileManager multifilemanager = MultiFileManager.getInstance();
			if (!multifilemanager.hasNextFile() && !multifilemanager.hasPreviousFile())
				multifilemanager.prepareFiles();
			if (multifilemanager.hasNextFile()) {
				finish();
				String s = multifilemanager.getNextPath();
				((CPSDKApplication) getApplicationContext()).pushFile(s, multifilemanager.getNextType());
				multifilemanager.popNextFile();
				startActivity(new Intent(this, ((CPSDKApplication) getApplicationContext()).getViewerClass(s)));
				return;
			}
			else {
				MultiFileManager.getInstance().clear();
				fileOperator.finishSession(this, switchToCooperation, saveAndExit);
				return;
			}
		}
	}

	public void exitIfPending() {
		if (exitPending)
			ZWDwgJni.exit();
	}

	/**
	 * Saves to pendingFilePath through Config using the temp save path, with callbacks moved to
	 * the main thread through the holder. isExporting decides whether completion counts as a save
	 * or an export. When given, onDone is notified on its own monitor afterwards.
	 */
	public void saveDocument(final Runnable onDone) {
		showProgress();
		progressValue = 0;
		updateProgress(String.format(FontManager.getSavingFormat(), new Object[] { Integer.valueOf(0) }));
		fileOperator.saveDocument(this, pendingFilePath, pendingFileType,
				FileUtils.getTempSavePath(), new SaveCallback() {
					@Override
					public void onSaved(final String destFilePath) {
						holder.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder.getActivity();
								activity.fileOperator.onSaved(activity, destFilePath);
								// After a plain save the saved path becomes the current document.
								// The title and record are updated, and SaveSuccess shows for 5
								// seconds.
								if (!isExporting) {
									currentFilePath = destFilePath;
									currentFileType = pendingFileType;
									activity.setTitle(FileNameHelper.getDisplayName(currentFilePath));
									fileOperator.recordFile(
											activity,
											currentFilePath,
											currentFileType);
									setPromptMessage(ResourceIds.StringRes.SaveSuccess);
									uiHandler
											.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															setPromptMessage(0);
														}
													}, 5000);
								} else {
									// After an export the result goes to Config and the team flag
									// is reset.
									fileOperator.saveResult(activity, true,
											destFilePath, pendingFileType,
											exportToCC);
									exportToCC = false;
								}
								finishSave(activity, onDone);
							}

						});
					}

					@Override
					public void onSaveError(final int messageId) {
						ZWDwgViewerActivity.holder
								.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										ZWDwgViewerActivity activity = (ZWDwgViewerActivity) ZWDwgViewerActivity.holder
												.getActivity();
										FileUtils.deleteFile(FileUtils.getTempSavePath());
										// A failed plain save marks the document modified again
										// and restores the native file path to the current
										// document.
										if (!isExporting) {
											ZWDwgJni.setModified();
											ZWDwgJni.setFilePath(currentFilePath);
										} else {
											fileOperator.saveResult(activity, false,
													pendingFilePath,
													pendingFileType, exportToCC);
										}
										if (messageId != 0)
											LocaleManager
													.showMessage(messageId);
										finishSave(activity, onDone);
									}
								});
					}

					private void finishSave(ZWDwgViewerActivity activity,
							Runnable runnable) {
						activity.hideProgress();
						activity.setButtonsEnabled(true);
						pendingFilePath = null;
						if (isExporting) {
							activity.isExporting = false;
						} else {
							activity.isSaving = false;
						}
						if (runnable != null) {
							// notify() requires holding the monitor, so a thread waiting on the
							// same runnable wakes once the save has finished.
							synchronized (runnable) {
								runnable.notify();
							}
						}
					}

				});
	}

	public void exportByMode(int i) {
		getMainToolsbar().setToolbarItemMode(i);
	}

	public void setToolbarTab(int i) {
		getMainToolsbar().selectToolbarTab(i);
	}

	public void setToolbarItem(int i) {
		getMainToolsbar().selectToolbarItem(i);
	}

	public void setToolbarState(int i) {
		getMainToolsbar().endFunction(i);
	}

	public boolean isToolbarActive() {
		return getMainToolsbar().cancelCommand();
	}

	public void showToolbarFragments() {
		getMainToolsbar().removeUnitFragments(getFragmentManager());
	}

	public void updateUnitValue(double d, int i) {
		getMainToolsbar().updateUnitValue(d, i);
	}

	public void resetToolbar() {
		getMainToolsbar().resetFunctionBar();
	}

	public void startSelection(int i) {
		getMainToolsbar().startSelection(i);
	}

	public void clearFunctionBar() {
		getMainToolsbar().clearFunctionBar();
	}

	public void startMarkBar() {
		getMainToolsbar().startMarkBar();
	}

	public void requestRecordAudio() {
		PermissionHelper.request(this, new String[] { "android.permission.RECORD_AUDIO" }, 105,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						ZWDwgJni.excuteCmd(1005);
					}
				});
	}

	public void endMark() {
		getMainToolsbar().endMark();
	}

	public void openTextEditor(String defValue, boolean isMtext) {
		Intent intent = new Intent(this, ZWTextEditorActivity.class);
		intent.putExtra("defValue", defValue);
		intent.putExtra("isMtext", isMtext);
		startActivity(intent);
	}

	public void openAnnotationImageEditor(String filePath, String defValue) {
		Intent intent = new Intent(this, ZWAnnotationImageEditorActivity.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("defValue", defValue);
		startActivity(intent);
	}

	public void showBrushTouchView() {
		brushTouchView.getColor();
		brushTouchView.setVisibility(View.VISIBLE);
	}

	public void hideBrushTouchView() {
		brushTouchView.setVisibility(View.INVISIBLE);
	}

	public void showCloudTouchView() {
		cloudTouchView.setVisibility(View.VISIBLE);
	}

	public void hideCloudTouchView() {
		cloudTouchView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Type 5 documents need a connection to insert images; offline, the command is undone.
	 */
	public void startInsertImage(boolean pickAndUpload) {
		if (currentFileType == 5 && !ScreenUtils.isConnected()) {
			LocaleManager.showMessage(ResourceIds.StringRes.NotAllowInsertImage);
			ZWDwgJni.cmdUndo();
			return;
		}
		insertingImage = pickAndUpload;
		showImageSourcePopup();
	}

	/**
	 * The local-file button gets a label only when Config supports local files. The popup sits at
	 * the bottom (gravity 80), and the click flag is reset once it is shown.
	 */
	private void showImageSourcePopup() {
		imageSourcePopup = new ZWCommonBottomPopup(this);
		if (fileOperator.supportsLocalFiles()) {
			imageSourcePopup.setButton1Text(getResources().getString(ResourceIds.StringRes.FromLocal));
		}
		imageSourcePopup.setButton2Text(getResources().getString(ResourceIds.StringRes.FromCamera));
		imageSourcePopup.setButton3Text(getResources().getString(ResourceIds.StringRes.FromLibrary));
		imageSourcePopup.showAtLocation(findViewById(ResourceIds.IdRes.dwgContentView), 80, 0, 0);
		imageSourcePopup.setButtonClickListener(imageSourceClickListener);
		imageSourcePopup.setOnDismissListener(imageSourceDismissListener);
		popupButtonClicked = false;
	}

	/**
	 * options must hold at least three resource-name strings; each, and the title, is resolved to
	 * a string id through ResourceResolver.
	 */
	public void showInputTypePopup(String title, Object[] options) {
		inputTypePopup = new ZWCommonBottomPopup(this);
		inputTypePopup.setTitleText(getString(ResourceResolver.getStringId(title).intValue()));
		inputTypePopup.setButton1Text(getString(ResourceResolver.getStringId((String) options[0]).intValue()));
		inputTypePopup.setButton2Text(getString(ResourceResolver.getStringId((String) options[1]).intValue()));
		inputTypePopup.setButton3Text(getString(ResourceResolver.getStringId((String) options[2]).intValue()));
		inputTypePopup.showAtLocation(findViewById(ResourceIds.IdRes.dwgContentView), 80, 0, 0);
		inputTypePopup.setButtonClickListener(inputTypeClickListener);
		inputTypePopup.setOnDismissListener(inputTypeDismissListener);
		popupButtonClicked = false;
	}

	public void showInsertImage(String filePath) {
		insertImageViewGroup.getColor();
		insertImageViewGroup.setVisibility(View.VISIBLE);
		insertImageFilePath = filePath;
		insertImageViewGroup.setFilePath(filePath);
		insertImageViewGroup.setup(false);
	}

	public void clearInsertImage() {
		insertImageFilePath = "";
		insertImageViewGroup.reset();
		insertImageViewGroup.setVisibility(View.INVISIBLE);
	}

	public void openFileExternally() {
		ScreenUtils.openFile(this, currentFilePath);
	}

	public void updateToolbarState() {
		getMainToolsbar().updateUndoRedo();
	}

	public void refreshToolbar() {
		getMainToolsbar().refreshLayerPanel();
	}

	public void showToolbarMenu() {
		getMainToolsbar().reapplyColorTool();
	}

	public void hideToolbarMenu() {
		getMainToolsbar().reapplyLayerTool();
	}

	public void setPromptMessage2(boolean enabled) {
		getMainToolsbar().setToolsEnabled(enabled);
	}

	public void reloadAnnotationImages(int i) {
		if (annotationImageViewGroup != null) {
			annotationImageViewGroup.reloadImageButtons();
		}
	}

	public void setCurrentColor(int i) {
		getMainToolsbar().setCurrentColor(i);
	}

	public void setCurrentLayer(int i) {
		getMainToolsbar().setCurrentLayer(i);
	}

	/**
	 * Any earlier player is released first. Playback starts when the asynchronous prepare
	 * completes, and completion releases the player and tells the native side. A failure during
	 * setup releases it at once.
	 */
	public void startPlayAudio() {
		stopPlayAudio();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mediaplayer) {
				mediaplayer.start();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				mediaplayer.release();
				mediaPlayer = null;
				ZWDwgJni.finishPlayAudio();
			}
		});
		try {
			mediaPlayer.setDataSource(FileUtils.getAudioPath());
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			mediaPlayer.release();
			mediaPlayer = null;
			e.printStackTrace();
		} catch (SecurityException e1) {
			mediaPlayer.release();
			mediaPlayer = null;
			e1.printStackTrace();
		} catch (IllegalStateException e2) {
			mediaPlayer.release();
			mediaPlayer = null;
			e2.printStackTrace();
		} catch (IOException e3) {
			mediaPlayer.release();
			mediaPlayer = null;
			e3.printStackTrace();
		}
	}

	public void stopPlayAudio() {
		MediaPlayer mediaplayer = mediaPlayer;
		if (mediaplayer != null) {
			if (mediaplayer.isPlaying())
				mediaplayer.stop();
			mediaplayer.release();
			mediaPlayer = null;
		}
	}

	public void showToolbarPanel23() {
		getMainToolsbar().requestFunctionBar(23);
	}

	public boolean isToolbarShowing() {
		return getMainToolsbar().isBlockPickerShown();
	}

	public void showToolbarPanel20() {
		getMainToolsbar().requestFunctionBar(20);
	}

	public void setToolbarBitmap(Integer integer, Bitmap bitmap) {
		getMainToolsbar().setBlockPreview(integer, bitmap);
	}

	public Bitmap getCachedBitmap(int i, int j) {
		return BitmapCache.getInstance().getCachedBitmap(i, j);
	}

	public void clearImageCache() {
		BitmapCache.getInstance().clear();
	}

	public void openAttributeEditor(boolean isEditAttribute) {
		Intent intent = new Intent(this, ZWAttributeEditorActivity.class);
		intent.putExtra("isEditAttribute", isEditAttribute);
		startActivity(intent);
	}

	public void openSearchOptions(String s) {
		Intent intent = new Intent(this, ZWSearchOptionActivity.class);
		intent.putExtra("defValue", s);
		startActivityForResult(intent, 4);
	}

	public void searchText(String s, boolean fullMatch, boolean matchCase) {
		getMainToolsbar().startSearch(s);
		ZWDwgJni.search(s, fullMatch, matchCase);
	}

	/**
	 * 0 clears the prompt, and the first message slides in. A new message while one is shown first
	 * slides the old text out by a quarter of the width, then animatePromptText brings the new one
	 * in.
	 */
	public void setPromptMessage(int i) {
		if (i == 0) {
			promtStringId = i;
			promtTextView.setText("");
			promtTextView.setFocusable(true);
			promtTextView.setFocusableInTouchMode(true);
			promtBgView.setVisibility(View.INVISIBLE);
		} else if (promtStringId == 0) {
			promtStringId = i;
			promtBgView.setVisibility(View.VISIBLE);
			promtTextView.setWidth(promtBgView.getWidth());
			animatePromptText();
		} else {
			// The id is stored before the slide-out, so animatePromptText picks up the new text
			// when the first animation ends.
			promtStringId = i;
			promtTextView.clearAnimation();
			android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) promtTextView
					.getLayoutParams();
			layoutparams.setMargins(0, 0, 0, 0);
			promtTextView.setLayoutParams(layoutparams);
			TranslateAnimation translateanimation = new TranslateAnimation(0.0F,
					promtBgView.getWidth() / 4, 0.0F, 0.0F);
			translateanimation.setDuration(200L);
			translateanimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					promtTextView.clearAnimation();
					android.widget.RelativeLayout.LayoutParams layoutparams1 = (android.widget.RelativeLayout.LayoutParams) promtTextView
							.getLayoutParams();
					layoutparams1.setMargins(promtBgView.getWidth() / 4, 0,
							-promtBgView.getWidth() / 4, 0);
					promtTextView.setLayoutParams(layoutparams1);
					animatePromptText();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}

			});
			promtTextView.startAnimation(translateanimation);
		}
	}

	/**
	 * d is the screen x to centre on; d2 and d3 are the coordinate values to show. The panel is
	 * 304dp or 338dp wide, or 40dp when the coordinate display is off and only the done button
	 * shows.
	 */
	public void showPositionPanel(double d, double d1, double d2, double d3,
			boolean keepValue, boolean showDone) {
		drawingParameter.positionPanelShown = true;
		drawingParameter.doneVisible = showDone;
		updatePositionVisibility();
		android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) relativePosView
				.getLayoutParams();
		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean coordinateSystem = sharedpreferences.getBoolean(getResources().getString(ResourceIds.StringRes.ZWCoordinatedSystemKey), false);
		if (!coordinateSystem && drawingParameter.doneVisible) {
			layoutparams.width = ScreenUtils.dpToPx(40F);
			android.widget.RelativeLayout.LayoutParams layoutparams1 = (android.widget.RelativeLayout.LayoutParams) doneBtn
					.getLayoutParams();
			layoutparams1.rightMargin = ScreenUtils.dpToPx(10F);
			doneBtn.setLayoutParams(layoutparams1);
		} else {
			layoutparams.width = ScreenUtils.dpToPx(!drawingParameter.doneVisible ? 304F
					: 338F);
			android.widget.RelativeLayout.LayoutParams layoutparams2 = (android.widget.RelativeLayout.LayoutParams) doneBtn
					.getLayoutParams();
			layoutparams2.rightMargin = ScreenUtils.dpToPx(10F);
			doneBtn.setLayoutParams(layoutparams2);
		}
		doneBtn
				.setVisibility(!drawingParameter.doneVisible ? View.GONE
						: View.VISIBLE);
		PointF pointf = drawingParameter.panelPosition;
		// Centred on d, then clamped to the screen. For example, d=100 with a 600px panel gives
		// -200, clamped to 0; near the right edge it becomes the screen width minus the panel
		// width.
		int i = layoutparams.width / 2;
		pointf.x = (int) (d - i);
		if (drawingParameter.panelPosition.x < 0.0F)
			drawingParameter.panelPosition.x = 0.0F;
		else if (drawingParameter.panelPosition.x + layoutparams.width > ScreenUtils
				.getWidth())
			drawingParameter.panelPosition.x = ScreenUtils.getWidth() - layoutparams.width;
		// In done-only mode the panel's left edge is placed at d instead of centring, still
		// clamped on the right.
		if (!coordinateSystem && drawingParameter.doneVisible) {
			if (d <= ScreenUtils.getWidth() - layoutparams.width)
				drawingParameter.panelPosition.x = (int) d;
			else
				drawingParameter.panelPosition.x = ScreenUtils.getWidth()
						- layoutparams.width;
		}
		// The top is fixed at topOffset + 40 dp, whatever d is.
		drawingParameter.panelPosition.y = ScreenUtils.dpToPx((float) (ScreenUtils.topOffset + 40));
		layoutparams.leftMargin = (int) drawingParameter.panelPosition.x;
		layoutparams.topMargin = (int) drawingParameter.panelPosition.y;
		relativePosView.setLayoutParams(layoutparams);
		if (!keepValue) {
			drawingParameter.coordinate.x = (float) d2;
			drawingParameter.coordinate.y = (float) d3;
			updatePositionFields();
		}
	}

	public void hidePositionPanel() {
		drawingParameter.positionPanelShown = false;
		drawingParameter.doneVisible = false;
		updatePositionVisibility();
	}

	public void setPositionOrigin(double d, double d1) {
		drawingParameter.relativeOrigin.x = (float) d;
		drawingParameter.relativeOrigin.y = (float) d1;
	}

	/**
	 * Input is relative in relative mode, so the origin is added back. Typing 50 with origin 100
	 * stores 150 and sends 150 to newReal. Axis -1 is X; any other value is Y.
	 */
	public void setPositionValue(double d, int i) {
		if (drawingParameter.relativeMode)
			if (i == -1)
				d += drawingParameter.relativeOrigin.x;
			else
				d += drawingParameter.relativeOrigin.y;
		if (i == -1)
			drawingParameter.coordinate.x = (float) d;
		else
			drawingParameter.coordinate.y = (float) d;
		ZWDwgJni.newReal(d, i);
	}

	public void showLastPoint(float x, float y) {
		drawingParameter.lastPointShown = true;
		if (lastPointView.getVisibility() != View.VISIBLE)
			lastPointView.setVisibility(View.VISIBLE);
		drawingParameter.lastPoint.x = x;
		drawingParameter.lastPoint.y = y;
		android.widget.RelativeLayout.LayoutParams layoutparams = (android.widget.RelativeLayout.LayoutParams) lastPointView
				.getLayoutParams();
		// Centres the icon on (x, y). A 48×48 icon at (200, 300) gets left 176 and top 276; the
		// right and bottom margins take the rest of the screen so the view keeps its size.
		layoutparams.leftMargin = (int) ((float) x - lastPointWidth / 2);
		layoutparams.topMargin = (int) ((float) y - lastPointHeight / 2);
		layoutparams.rightMargin = ScreenUtils.getWidth()
				- layoutparams.leftMargin - lastPointWidth;
		layoutparams.bottomMargin = ScreenUtils.getHeight()
				- layoutparams.topMargin - lastPointHeight;
		lastPointView.setLayoutParams(layoutparams);
	}

	public void hideLastPoint() {
		drawingParameter.lastPointShown = false;
		if (lastPointView.getVisibility() != View.GONE)
			lastPointView.setVisibility(View.GONE);
	}

	/**
	 * Sets panelHidden, which updatePositionVisibility uses to hide the coordinate panel.
	 */
	public void setRelativeMode(boolean hidden) {
		drawingParameter.panelHidden = hidden;
		updatePositionVisibility();
	}

	/**
	 * With the coordinate display off, the panel shows only when the done button is wanted, and
	 * its coordinate fields stay hidden. With it on, the panel is hidden when not requested,
	 * hidden by panelHidden, or in fullscreen; otherwise the panel and fields show.
	 */
	private void updatePositionVisibility() {
		if (!PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(getResources()
						.getString(ResourceIds.StringRes.ZWCoordinatedSystemKey), false)) {
			if (!drawingParameter.doneVisible) {
				relativePosView.setVisibility(View.GONE);
			} else {
				relativePosView.setVisibility(View.VISIBLE);
				relativePosViewWithoutDone.setVisibility(View.GONE);
			}
		} else if (!drawingParameter.positionPanelShown || drawingParameter.panelHidden
				|| dwgView.isFullScreen()) {
			if (relativePosView.getVisibility() != View.GONE)
				relativePosView.setVisibility(View.GONE);
		} else {
			if (relativePosView.getVisibility() != View.VISIBLE)
				relativePosView.setVisibility(View.VISIBLE);
			relativePosViewWithoutDone.setVisibility(View.VISIBLE);
		}

	}

	public void focusPositionFields() {
		if (relativePosView != null)
			relativePosView.requestFocus();
		if (xPosEdit != null)
			xPosEdit.setSelection(0);
		if (yPosEdit != null)
			yPosEdit.setSelection(0);
	}

	public void refreshInsertImage() {
		insertImageViewGroup.addInsertedImage();
	}

	/**
	 * With no image path the command is undone. Otherwise a callback finishes the native image
	 * edit and clears the overlay once the path is ready, or undoes on cancel, and the upload
	 * starts.
	 */
	public void insertImageEdit() {
		if (insertImageFilePath == null) {
			ZWDwgJni.cmdUndo();
			pendingImageCallback = null;
		} else {
			pendingImageCallback = new ImageEditCallback() {
				@Override
				public void onImageReady(String fileBaseName) {
					ZWDwgJni.imageEditFinish(fileBaseName);
					clearInsertImage();
					pendingImageCallback = null;
				}

				@Override
				public void onCancel() {
					ZWDwgJni.cmdUndo();
					pendingImageCallback = null;
				}
			};
			uploadAndApplyImage(insertImageFilePath);
		}
	}

	/**
	 * Paths outside the cache directory are not uploaded: a path relative to the document is built
	 * and delivered at once. Cache paths are uploaded, and the uploaded display name is delivered
	 * on success, or onCancel plus a message on error.
	 */
	private void uploadAndApplyImage(String filePath) {
		if (!filePath.startsWith(FileUtils.getCacheDirectory())) {
			if (pendingImageCallback != null) {
				pendingImageCallback
						.onImageReady(ZWDwgJni
								.makeRelativePath(FileNameHelper
										.getFileBaseName(currentFilePath),
										FileNameHelper.getFileBaseName(filePath),
										FileNameHelper.getDisplayName(filePath)));
			}
		} else {
			setPromptMessage(ResourceIds.StringRes.UploadingImage);
			showProgress();
			progressValue = 0;
			fileOperator.uploadImage(
					FileNameHelper.getFileBaseName(currentFilePath),
					filePath, new UploadCallback() {
						@Override
						public void onUploaded(final String uploadedPath) {
							holder.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
											.getActivity();
									activity.hideProgress();
									activity.setPromptMessage(0);
									activity.fileOperator.onSaved(activity,
											uploadedPath);
									if (pendingImageCallback != null)
										pendingImageCallback.onImageReady(FileNameHelper
												.getDisplayName(uploadedPath));
								}
							});
						}

						@Override
						public void onUploadError(final int messageId) {
							holder.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
											.getActivity();
									activity.hideProgress();
									activity.setPromptMessage(0);
									if (pendingImageCallback != null) {
										pendingImageCallback.onCancel();
									}
									LocaleManager.showMessage(messageId);
								}
							});
						}
					});
		}
	}

	private interface ImageEditCallback {
		void onCancel();

		void onImageReady(String fileBaseName);
	}

	public void markDocumentPath() {
		pendingFilePath = currentFilePath;
	}

	/**
	 * exportToCC can only be raised here: true whenever toCC is true, while a false argument
	 * leaves an earlier true in place. The export dialog returns as request code 3.
	 */
	public void exportDocument(boolean toCC, boolean showExportType) {
		if (toCC || !exportToCC)
			exportToCC = toCC;
		Intent intent = new Intent(this, ZWExportActivity.class);
		intent.putExtra("ExportToCC", exportToCC);
		intent.putExtra("ShowExportType", showExportType);
		startActivityForResult(intent, 3);
	}

	/**
	 * Sharing needs a connection. A modified drawing first shows the share prompt dialog; an
	 * unmodified one is shared directly.
	 */
	private void shareOrPrompt() {
		if (!ScreenUtils.isConnected()) {
			LocaleManager.showMessage(ResourceIds.StringRes.OffineExecuteError);
			return;
		} else {
			if (ZWDwgJni.isModified()) {
				(new ZWSharePromtFragment()).show(getFragmentManager(), null);
			} else {
				ZWDwgJni.cmdShare();
			}
		}
	}

	/**
	 * Sets isExporting so the saveDocument callbacks treat completion as an export. Mode 0 exports
	 * the screen; any other mode exports the file.
	 */
	private void exportByCloud(int mode) {
		isExporting = true;
		if (mode == 0) {
			ZWDwgJni.cmdExportScreen();
		} else {
			ZWDwgJni.cmdExportFile();
		}
	}

	public void restoreLayout() {
		promtTipsView.setVisibility(View.VISIBLE);
		actionBarView.setVisibility(View.VISIBLE);
		restoreToolsbar();
		dwgView.setFullScreen(false);
		updatePositionVisibility();
	}

	public boolean closeMagnifier() {
		if (dwgView.isFullScreen()) {
			dwgView.onTap();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Acts on the holder's instance: clears saveAndExit, marks the exit pending, asks the native
	 * side to exit, disables the buttons, and reports the title to the application.
	 */
	public void saveAndExitAction() {
		holder.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder.getActivity();
				activity.saveAndExit = false;
				activity.exitPending = true;
				ZWDwgJni.exit();
				activity.setButtonsEnabled(false);
				if (currentFilePath != null)
					((CPSDKApplication) getApplicationContext()).onActivityTitle(activity, currentFilePath);
			}
		});
	}

	/**
	 * Save-then-exit: saveAndExit is later passed to finishSession when closeDocument ends the
	 * session.
	 */
	public void exitWithSave() {
		saveAndExit = true;
		exitPending = true;
		saveCurrent();
	}

	/**
	 * Offline mode saves by exporting a copy; online mode saves in place to the current path and
	 * type.
	 */
	public void saveCurrent() {
		if (!fileOperator.isOnlineMode()) {
			exportToFile();
		} else {
			saveAsFile(currentFilePath, currentFileType, false, false, -1, false);
		}
	}

	public void saveAsCurrent() {
		exportToFile();
	}

	/**
	 * Disables the UI and shows a spinner while Config picks a path. The chosen path becomes
	 * pending, then either the export or a native save starts. Cancel and error drop the pending
	 * exit and restore the UI.
	 */
	public void saveAsFile(String filePath, int fileType, boolean saveAs,
			final boolean exportAfterSave, final int exportMode,
			final boolean toCloud) {
		setButtonsEnabled(false);
		enableProgressAnimation();
		showProgress();
		fileOperator.requestSavePath(filePath, fileType, saveAs,
				new SavePathCallback() {
					@Override
					public void onSelected(final String selectedPath,
							final int selectedType) {
						holder.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								pendingFilePath = selectedPath;
								pendingFileType = selectedType;
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
										.getActivity();
								if (exportAfterSave) {
									activity.exportToCC = toCloud;
									activity.exportByCloud(exportMode);
								} else {
									activity.isSaving = true;
									ZWDwgJni.setFilePath(selectedPath);
									ZWDwgJni.save();
								}
							}
						});
					}

					@Override
					public void onCancel() {
						holder.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
										.getActivity();
								activity.exitPending = false;
								activity.setButtonsEnabled(true);
								activity.hideProgress();
							}

						});
					}

					@Override
					public void onError(final int messageId) {
						holder.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								ZWDwgViewerActivity activity = (ZWDwgViewerActivity) holder
										.getActivity();
								activity.exitPending = false;
								activity.setButtonsEnabled(true);
								activity.hideProgress();
								LocaleManager.showMessage(messageId);
							}
						});
					}
				});
	}

	/**
	 * 0 opens the gallery pick, 1 the camera after the permission check, and 2 the Config file
	 * picker. Any other code does nothing. Results come back under the same code.
	 */
	public void pickImageSource(final int requestCode) {
		switch (requestCode) {
		default:
			break;
		case 2:
			fileOperator.pickFile(this, ZWFileTypeManager.FileType.IMAGE, requestCode);
			return;
		case 0:
			try {
				Intent intent = new Intent("android.intent.action.PICK",
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, requestCode);
				((CPSDKApplication) getApplicationContext()).onSdkReady();
			} catch (ActivityNotFoundException activitynotfoundexception) {
				ScreenUtils.showToast(ResourceIds.StringRes.UnfoundApp);
			}
			return;
		case 1:
			PermissionHelper
					.request(this, new String[] { "android.permission.CAMERA" },
							106, new PermissionCallback() {
								@Override
								public void onGranted() {
									Intent intent = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									if (intent.resolveActivity(getPackageManager()) == null) {
										ScreenUtils
												.showToast(ResourceIds.StringRes.UnfoundApp);
									} else {
										if (Build.VERSION.SDK_INT >= 24) {
											FileUtils
													.deleteFile(FileUtils.getCameraImagePath());
											File file = new File(
													FileUtils.getCameraImagePath());
											if (!file.getParentFile().exists())
												file.getParentFile().mkdirs();
											Uri uri = FileProvider
													.getUriForFile(ZWDwgViewerActivity.this, ((CPSDKApplication) getApplicationContext())
															.getSignatureHash(), file);
											intent.addFlags(1);
											intent.putExtra("output", uri);
										} else {
											FileUtils.deleteFile(FileUtils.getCameraImagePath());
											intent.putExtra("output", Uri
													.fromFile(new File(FileUtils.getCameraImagePath())));
										}
										startActivityForResult(intent, requestCode);
										((CPSDKApplication) getApplicationContext()).onSdkReady();
									}
								}
							});
			break;
		}
	}

	/**
	 * True only for type 5 documents while connected, not restricted, and with the confirm
	 * dialog's remind setting off.
	 */
	public boolean isInsertAllowed() {
		return currentFileType == 5
				&& ScreenUtils.isConnected()
				&& !ScreenUtils.isRestricted()
				&& !ZWConfirmDoSomethingFragment.remindAgainSetting;
	}

	public void showMarkPanel() {
		if (getMainToolsbar().isBlockPickerShown()) {
			mainToolsbar.showBlockPicker();
		} else {
			enableProgressAnimation();
			showProgress();
		}
	}

	public void showToolbarMessage(int i) {
		if (getMainToolsbar().isBlockPickerShown())
			mainToolsbar.setBlockFilter(getResources().getString(i));
	}

	public void hideToolbarPanel() {
		if (getMainToolsbar().isBlockPickerShown())
			mainToolsbar.finishBlockPicker();
		else
			hideProgress();
	}

	@Override
	public ActivityHolder getHolder() {
		return holder;
	}

	public void reopenDocument() {
		closeAndRestartDocument();
	}

	private void closeAndRestartDocument() {
		(new ExportController()).cleanUp(this);
	}

	/**
	 * Flag 2 controls the fullscreen hints: they stay visible until it is set, after which the
	 * icons become INVISIBLE while the gap and text collapse (GONE). The rs views are always
	 * hidden. The main-tools tip shows only on phones until flag 1 is set.
	 */
	private void updateFullscreenViews() {
		boolean fullscreenTipShown = ScreenUtils.getFlag(this,
				2);
		int i = !fullscreenTipShown ? View.VISIBLE
				: View.INVISIBLE;
		int j = !fullscreenTipShown ? View.VISIBLE
				: View.GONE;
		fullscreenView1.setVisibility(i);
		fullscreenView2.setVisibility(i);
		fullscreenGap.setVisibility(j);
		fullscreenText.setVisibility(j);
		ScreenUtils.getFlag(this, 5);
		rsView1.setVisibility(View.INVISIBLE);
		rsView2.setVisibility(View.INVISIBLE);
		rsText.setVisibility(View.INVISIBLE);
		if (ScreenUtils.isTablet() == false) {
			boolean toolsTipShown = ScreenUtils.getFlag(this, 1);
			maintoolsPromtTips.setVisibility(!toolsTipShown ? View.VISIBLE : View.INVISIBLE);
		} else {
			maintoolsPromtTips.setVisibility(View.INVISIBLE);
		}
	}

	public void hideMagnifierTip() {
		ScreenUtils.setFlag(this, 1);
		updateFullscreenViews();
	}

	// Feeds a picked file back through onActivityResult; a null path is delivered as a cancel.
	public void onFileSelected(String filePath, int fileType, boolean isExport, int exportType, int requestCode) {
		Intent intent;
		int resultCode;
		if (filePath != null) {
			intent = new Intent();
			intent.putExtra("FilePath", filePath);
			intent.putExtra("MetaDataType", fileType);
			intent.putExtra("IsExport", isExport);
			intent.putExtra("ExportType", exportType);
			resultCode = -1;
		} else {
			intent = null;
			resultCode = 0;
		}
		onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Restores the UI after a failed save and drops both the save and any pending exit.
	 */
	public void onSaveFailed() {
		LocaleManager.showMessage(ResourceIds.StringRes.FailSaveFile);
		setButtonsEnabled(true);
		isSaving = false;
		exitPending = false;
	}

	public void reloadDocument() {
		hideProgress();
		saveDocument(null);
	}

	/**
	 * Clears the export state and the partial temp file so a later save or export can start.
	 */
	public void onSaveError(int messageId) {
		FileUtils.deleteFile(FileUtils.getTempSavePath());
		setButtonsEnabled(true);
		isExporting = false;
		pendingFilePath = null;
		hideProgress();
		LocaleManager.showMessage(messageId);
	}

	public void onSaveStart() {
	}

	public void onSaveEnd() {
	}

	/**
	 * Parcel layout is five booleans, then eight floats. The writer and the constructor must keep
	 * the same order and counts, or restored fields swap values.
	 */
	private static class DrawingParameter implements Parcelable {
		public static final Parcelable.Creator<DrawingParameter> CREATOR = new Parcelable.Creator<DrawingParameter>() {

			@Override
			public DrawingParameter createFromParcel(Parcel parcel) {
				return new DrawingParameter(parcel);
			}

			@Override
			public DrawingParameter[] newArray(int size) {
				return new DrawingParameter[size];
			}
		};
		public boolean lastPointShown = false;
		public PointF lastPoint = new PointF(0.0F, 0.0F);
		public boolean positionPanelShown = false;
		public PointF panelPosition = new PointF(0.0F, 0.0F);
		public PointF coordinate = new PointF(0.0F, 0.0F);
		public boolean doneVisible = false;
		public PointF relativeOrigin = new PointF(0.0F, 0.0F);
		public boolean relativeMode = false;
		public boolean panelHidden = false;

		private DrawingParameter(Parcel parcel) {
			if (parcel != null) {
				// A null parcel leaves the defaults; the activity's field initializer relies on
				// this.
				boolean flags[] = new boolean[5];
				parcel.readBooleanArray(flags);
				lastPointShown = flags[0];
				positionPanelShown = flags[1];
				doneVisible = flags[2];
				relativeMode = flags[3];
				panelHidden = flags[4];
				float values[] = new float[8];
				parcel.readFloatArray(values);
				lastPoint.x = values[0];
				lastPoint.y = values[1];
				panelPosition.x = values[2];
				panelPosition.y = values[3];
				coordinate.x = values[4];
				coordinate.y = values[5];
				relativeOrigin.x = values[6];
				relativeOrigin.y = values[7];
			}
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			parcel.writeBooleanArray(new boolean[] { lastPointShown, positionPanelShown, doneVisible, relativeMode, panelHidden });
			parcel.writeFloatArray(new float[] { lastPoint.x, lastPoint.y, panelPosition.x, panelPosition.y,
					coordinate.x, coordinate.y, relativeOrigin.x, relativeOrigin.y });
		}

		@Override
		public int describeContents() {
			return 0;
		}

	}
}
