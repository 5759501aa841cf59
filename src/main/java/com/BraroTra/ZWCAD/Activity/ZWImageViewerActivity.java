/*
 * Shows one image in a pinch-zoom view and runs the flow that turns a photo into the user's
 * avatar. The action bar's right button opens ZWFileOperationActivity with options 1 to 3: camera,
 * gallery, or save the image. onActivityResult is the hub for the whole flow. Request 1000 brings
 * the chosen option, and requests 10007 to 10010 return from permission screens and pass control
 * on to each other. Requests 1001 and 1002 return a photo, which saveBitmapAsAvatar writes as
 * avatar.jpg before cropImage starts the system crop. Request 1003 brings the cropped file, which
 * is saved again and uploaded through message 106 on WeakActivityHandler. The loading overlay
 * reports progress, and its state, the URL and operateType survive recreation through the saved
 * bundle.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Activity.ZWScreenMatchingActivity;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.boycy815.pinchimageview.PinchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.error.ActivityTaskQueue;
import app.error.BitmapSampler;
import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;
import app.file.FileUtils;
import app.file.FileUtils2;
import app.file.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZWImageViewerActivity extends ZWScreenMatchingActivity implements ActivityDispatch.Callbacks, TaskQueueProvider {
    /**
     * Shared by every instance through TaskQueueProvider. It holds this activity only between
     * onResume and onPause.
     */
    public static ActivityTaskQueue currentActivityHolder = new ActivityTaskQueue();
    @Override
    public ActivityTaskQueue getTaskQueue() {
        return currentActivityHolder;
    }

    /**
     * Created in loadImage whatever the operateType, so onActivityResult can always post upload
     * messages to it.
     */
    private WeakActivityHandler messageHandler;
    /**
     * Keeps the activity only through a WeakReference, so queued messages do not hold a finished
     * activity in memory.
     */
    private static class WeakActivityHandler extends Handler {
        private WeakReference<ZWImageViewerActivity> activityRef;

        public WeakActivityHandler(ZWImageViewerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 106 carries the avatar file path in obj. The handler is built in
                // loadImage during onCreate, so the upload starts on that thread's looper.
                case 106:
                    // 上传头像
                    String avatarPath = (String) msg.obj;
                    activityRef.get().uploadAvatar(avatarPath);
                    break;
            }
        }
    }

    @Override
    public void onMessage(String message) {
        // Replaces the overlay text with a progress message while the overlay is shown.
        this.loadingText.setText(message);
    }

    @Override
    public void onReset() {
        // Shows the overlay and clears any earlier message, so a new operation does not show stale
        // text.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText("");
    }

    @Override
    public void onRefresh() {
        this.loadingLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean isLightSystemBars() {
        return true;
    }

    private PinchImageView imageView;
    private RelativeLayout loadingLayout;
    private TextView loadingText;

    private ZWCommonActionbarCenter actionBar;

    private String imageUrl;
    /**
     * onCreate overwrites this from the intent or bundle with a default of 0, and only the value 1
     * loads the image. For example, an intent without "operateType" gives 0, and the view stays
     * empty.
     */
    private int operateType = 1;

    /**
     * Bundle keys under which onSaveInstanceState keeps the overlay's visibility and text for
     * onCreate to restore.
     */
    private final String visibilityKey = "PdVisibility";
    private final String textKey = "PdText";

    /**
     * The single avatar file. Each saveBitmapAsAvatar call overwrites it, and uploadAvatar sends
     * it.
     */
    private String getAvatarPath() {
        return ElreVan_Api_FileManager.getPublicCacheDirectory() + "/avatar.jpg";
    }

    /**
     * Target of the crop activity's output. cropImage wraps it in cropOutputUri for request 1003
     * to read back.
     */
    private String getTempAvatarPath() {
        return FileUtils.getPicturesPath() + "/tempAvatar.jpg";
    }

    /**
     * Shows the overlay while Glide loads the image and hides it on success or failure. Returning
     * false in both listener methods leaves Glide's normal handling in place, so a loaded resource
     * is still set into imageView.
     */
    private void loadImage() {
        if(operateType == 1) {
            onReset();
            Glide.with(this).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    onRefresh();
                    return false; // false 表示让 Glide 继续处理图片加载失败的事件
                }

                @Override
                public boolean onResourceReady(Drawable resources, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    onRefresh();
                    return false;
                }
            }).into(imageView);
        }

        // Built here rather than in initViews, so it exists before any activity result can arrive.
        messageHandler = new WeakActivityHandler(this);
    }

    private void initViews() {
        actionBar = findViewById(R.id.commonActionBar);

        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap in quick succession, so the options screen is not opened
                // twice.
                if (FileUtils2.isDoubleClick()) return;
                // Offers options 1 (camera), 2 (gallery) and 3 (save). The chosen index comes back
                // under "OptionIndex" with request 1000.
                Intent intent = new Intent(ZWImageViewerActivity.this, ZWFileOperationActivity.class);
                ArrayList<Integer> array = new ArrayList<>();
                array.add(1);
                array.add(2);
                array.add(3);

                intent.putIntegerArrayListExtra("OptionIndexArray", array);
                startActivityForResult(intent, 1000);
            }
        });

        imageView = findViewById(R.id.imageView);

        this.loadingLayout = findViewById(R.id.loading_overlay);
        this.loadingText = findViewById(R.id.loading_overlay_text);
    }

    /**
     * Deletes any previous temp photo and creates its folder. The path is then shared as a content
     * Uri in EXTRA_OUTPUT so the camera app writes there. Request 1001 reads the same path back
     * from getTempCameraImageFilePath.
     */
    private void captureFromCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String imgPath = ElreVan_Api_FileManager.getTempCameraImageFilePath();
            ElreVan_Api_FileManager.deleteFileAtPath(imgPath);

            File file = new File(imgPath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            Uri uri = ElreVan_Api_FileManager.getPublicUriForFile(this, imgPath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 1001);
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
        } catch (Exception e) {
            ElreVan_Api_Utility.showMessage(this, R.string.no_camera);
            e.printStackTrace();
        }
    }

    private void pickFromGallery() {
        // From Android 13 the system photo picker handles the request, and the method returns
        // before the activity query below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent pickIntent = new Intent(android.provider.MediaStore.ACTION_PICK_IMAGES);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 1002);
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // When more than one app can pick images, the first whose activity class name contains
            // "gallery" in any case gets an explicit intent. For example, with a file manager and
            // a gallery app listed, only the gallery app opens. With one match or none, the
            // generic intent lets the system choose.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() < 0) {
                throw new ActivityNotFoundException();
            } else {

                if (list.size() > 1) {
                    for (int i = 0; i < list.size(); i++) {

                        boolean isGalleryIncluded = list.get(i).activityInfo.name.toLowerCase().contains("gallery");

                        if (isGalleryIncluded) {
                            intent = new Intent(Intent.ACTION_PICK, null);
                            intent.setComponent(new ComponentName(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name));
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            break;
                        }
                    }
                }
                startActivityForResult(intent, 1002);
            }
            ElreVan_Api_ApplicationContext.getInstance().ignoreAppLockOnce(this);
        } catch (ActivityNotFoundException Ex) {
            ElreVan_Api_Utility.showMessage(this, R.string.no_camera);
        }
    }

    /**
     * Downloads imageUrl through ImageDownloader, using its resource host list, into
     * directoryPath. On success it shows the saved path and asks the media scanner to index the
     * file so gallery apps list it. A failed download shows nothing.
     */
    private void saveImageToAlbum(String directoryPath) {
        ImageDownloader.downloadImage(imageUrl, ImageDownloader.getResourceHosts(), directoryPath,
                new ImageDownloader.DownloadCallback() {
            @Override
            public void onSuccess(File localFile) {
                ToastHelper.showMessage2(getString(R.string.zwCommonSavePicture2) + localFile.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(localFile));
                sendBroadcast(intent);
            }

            @Override
            public void onFailure() { }
        });
    }

    /**
     * 将图片保存为本地头像
     * @return true是成功，false是失败
     */
    private boolean saveBitmapAsAvatar(ContentResolver resolver, Uri uri) {
        // Decodes the image sampled to the surface size and writes it as a JPEG over avatar.jpg.
        // Callers pass a null resolver for file Uris (camera and crop results) and the content
        // resolver for gallery Uris.
        if(uri == null) {
            return false;
        }

        Bitmap bitmap = BitmapSampler.decodeUri(resolver, uri, ElreVan_Api_Utility.getSurfaceWidth(), ElreVan_Api_Utility.getSurfaceHeight(),
                false);
        if(bitmap == null) {
            return false;
        }

        String imgpath = getAvatarPath();
        // The old avatar is deleted first, so a failed decode of a new image cannot be mixed up
        // with the earlier file.
        ElreVan_Api_FileManager.deleteFileAtPath(imgpath);

        File file = new File(imgpath);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            try (FileOutputStream outStream = new FileOutputStream(file)) {
                // Quality 100 keeps the sampled pixels without further JPEG loss before the crop
                // and upload steps.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
            }
        } catch (Exception e) {
            // Any file error gives false. Callers turn false into the modify_fail toast and do not
            // upload.
            return false;
        }

        // Recycled only after the write has finished, because compress still reads its pixels.
        bitmap.recycle();

        return true;
    }

    /**
     * Set by cropImage and read when request 1003 returns. A crop result arriving without a prior
     * cropImage call would find it null.
     */
    private Uri cropOutputUri;

    /**
     * Starts the system crop activity with a square output whose side is the shorter surface side.
     * For example, a 1080 by 2340 surface gives 1080 by 1080. Devices whose model or manufacturer
     * string contains HUAWEI get a different aspect pair from the 1:1 used elsewhere.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        if (Build.MODEL.contains("HUAWEI") || Build.MANUFACTURER.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }

        int width = ElreVan_Api_Utility.getSurfaceWidth();
        int height = ElreVan_Api_Utility.getSurfaceHeight();

        intent.putExtra("outputX", Math.min(width, height));
        intent.putExtra("outputY", Math.min(width, height));

        // The crop output file lives in the pictures path, so that folder is created before the
        // crop activity tries to write there.
        File dir = new File(FileUtils.getPicturesPath());
        if(!dir.exists()) {
            dir.mkdirs();
        }

        // A plain file Uri names where the cropped JPEG goes. The same Uri is kept in the field
        // for request 1003.
        cropOutputUri = Uri.fromFile(new File(getTempAvatarPath()));
        intent.putExtra("output", cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 1003);
    }

    /**
     * Shows the overlay and sends the file with its last path component as the name. An error with
     * code 1001 closes the screen without a toast, and any other error shows modify_fail. On
     * success the profile is fetched again: the screen reports success, closes, and stores the new
     * user info when it arrives without an error.
     */
    private void uploadAvatar(String imgpath) {
        onReset();

        CadPocketsApiManager.getInstance().updateProfileImage(
                ZWString.lastPathComponent(imgpath),
                imgpath,
                new CadPocketsApiManager.ResponseCallback() {
                    @Override
                    public void onResult(JSONObject data, ErrorInfo error) {
                        if (error != null) {
                            if (error.getCode() != 1001) {
                                ToastHelper.showMessage2(getString(R.string.modify_fail));
                            }else {
                                finish();
                            }
                            onRefresh();
                        } else {
                            ZWCPUserManager.getInstance().fetchUserInfo(new ZWCPUserManager.UserInfoCallback() {
                                @Override
                                public void onUserInfo(JSONObject userInfo, ErrorInfo error) {
                                    onRefresh();
                                    ToastHelper.showMessage2(getString(R.string.modifySuccessMsg));
                                    finish();

                                    // 更新用户信息
                                    if(error == null) {
                                        if(userInfo != null) {
                                            ZWCPUserManager.getInstance().updateUserInfo(userInfo);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Remembers the option from request 1000 so request 10010, which only reports that permission
     * was granted, knows whether to open the camera or the gallery. 10010 resets it to -1.
     */
    private int selectedOption = -1;

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        // Only the title bar takes the insets, so the image itself can still fill the whole
        // window.
        RelativeLayout layout = findViewById(R.id.titleLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        layout.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1000: {
                if (resultCode == RESULT_OK) {
                    // A result without "OptionIndex" yields -1, which matches no branch and does
                    // nothing.
                    int selectedIndex = data.getIntExtra("OptionIndex", -1);

                    selectedOption = selectedIndex;

                    if (selectedIndex == 1) { // 拍照
                        // The camera always passes through permission screen 10007 first, which
                        // then opens the camera or asks again with 10010.
                        PermissionHelper.startPermissionActivity(this, 10007, false);
                    }else if (selectedIndex == 2) { // 图库
                        // From Android 11, a granted WRITE_EXTERNAL_STORAGE opens the gallery at
                        // once, and otherwise screen 10010 resumes the pick through
                        // selectedOption. Older versions go through screen 10008.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Android 11 及以上版本
                            if (PermissionHelper.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                pickFromGallery();
                            }else {
                                PermissionHelper.startPermissionActivity(this, 10010, false);
                            }
                        } else {
                            // Android 10 及以下版本
                            PermissionHelper.startPermissionActivity(this, 10008, false);
                        }
                    }else if (selectedIndex == 3) {

                        // 保存图片
                        if(!ZWBaseApplication.hasStoragePermission()) {
                            // 检查读写权限
                            PermissionHelper.startPermissionActivity(this, 10009, false);
                        }else {
                            // With permission already held, the image goes to the file manager's
                            // picturesDirectory. After granting through 10009 it goes to
                            // FileUtils.getPicturesPath() instead.
                            saveImageToAlbum(ElreVan_Api_FileManager.shareInstance().picturesDirectory());
                        }
                    }
                }
            } break;
            case 1001: { // 拍照
                if (resultCode == RESULT_OK) {
                    // The camera wrote to the temp path given in captureFromCamera. It is read
                    // back as a file Uri, so no resolver is passed.
                    String imagePath = ElreVan_Api_FileManager.getTempCameraImageFilePath();
                    Uri uri = Uri.fromFile(new File(imagePath));

                    String avatarPath = getAvatarPath();

                    if (saveBitmapAsAvatar(null, uri)) {
                        try {
                            // If the crop activity cannot be started, the catch below uploads
                            // avatar.jpg uncropped through message 106.
                            cropImage(ElreVan_Api_FileManager.getPublicUriForFile(this, avatarPath));
                        } catch (Exception e) {
                            Message msg = Message.obtain(messageHandler, 106, avatarPath);
                            msg.sendToTarget();
                            e.printStackTrace();
                        }
                    } else {
                        ToastHelper.showMessageById(R.string.modify_fail);
                    }
                }
            } break;
            case 1002: { // 从图库中挑选
                if (resultCode == RESULT_OK) {
                    String avatarPath = getAvatarPath();
                    // Gallery results arrive as a content Uri in data, so the content resolver is
                    // needed to decode them. The steps after that match the camera case.
                    if (saveBitmapAsAvatar(getContentResolver(), data.getData())) {
                        try {
                            cropImage(ElreVan_Api_FileManager.getPublicUriForFile(this, avatarPath)); // 剪切图片
                        } catch (Exception e) {
                            Message msg = Message.obtain(messageHandler, 106, avatarPath);
                            msg.sendToTarget();
                            e.printStackTrace();
                        }
                    } else {
                        ToastHelper.showMessageById(R.string.modify_fail);
                    }
                }
            } break;
            case 1003: { // 裁剪图片
                if (resultCode == RESULT_OK) {
                    // The cropped file is decoded again and overwrites avatar.jpg, so the upload
                    // always sends the avatar path and never the temp file.
                    if (saveBitmapAsAvatar(null, cropOutputUri)) {
                        Message msg = Message.obtain(messageHandler, 106, getAvatarPath());
                        msg.sendToTarget();
                    } else {
                        ToastHelper.showMessageById(R.string.modify_fail);
                    }
                }
            } break;
            // The camera needs write permission as well. If it is missing, screen 10010 asks for
            // it and then calls captureFromCamera, because selectedOption is still 1.
            case 10007: {
                if (resultCode == RESULT_OK) {
                    // 拍照
                    if (PermissionHelper.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        //拍照
                        captureFromCamera();
                    }else {
                        PermissionHelper.startPermissionActivity(this, 10010, false);
                    }

                }
            } break;
            // Same check for the gallery on versions before Android 11. Screen 10010 then calls
            // pickFromGallery, because selectedOption is 2.
            case 10008: {
                if (resultCode == RESULT_OK) {
                    // 图库
                    if (PermissionHelper.isPermissionGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        // 图库
                        pickFromGallery();
                    }else {
                        PermissionHelper.startPermissionActivity(this, 10010, false);
                    }
                }
            } break;
            case 10009: {
                if (resultCode == RESULT_OK) {
                    // Runs only after screen 10009 reports success, and saves into
                    // FileUtils.getPicturesPath().
                    saveImageToAlbum(FileUtils.getPicturesPath());
                }
            } break;
            // Resumes the action stored by request 1000, ignoring any value other than 1 or 2.
            // Clearing selectedOption keeps a later 10010 result from repeating that action.
            case 10010: {
                if (resultCode == RESULT_OK) {
                    int tmpIndex = selectedOption;
                    if (tmpIndex == 1) { // 拍照
                        captureFromCamera();
                    } else if (tmpIndex == 2) { // 从图库中选择
                        pickFromGallery();
                    }
                    selectedOption = -1;
                }
            } break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_app_imageviewer_activity);

        ElreVan_Api_Utility.onAppStart(this);

        setupWindow();

        initViews();

        // A first launch reads the URL and operateType from the intent. A recreation reads them
        // and the overlay state from the bundle. A missing operateType becomes 0 in both cases.
        if (savedInstanceState == null) {
            imageUrl = getIntent().getStringExtra("imageUrl");
            operateType = getIntent().getIntExtra("operateType", 0);
        } else {
            imageUrl = savedInstanceState.getString("imageUrl");
            operateType = savedInstanceState.getInt("operateType", 0);
            // The bundle stores the View visibility constant itself, so it goes straight back to
            // setVisibility.
            this.loadingLayout.setVisibility(savedInstanceState.getInt(visibilityKey));
            this.loadingText.setText(savedInstanceState.getString(textKey));
        }

        // Runs after any restore. When operateType is 1, its onReset shows the overlay again and
        // replaces the restored text with an empty string.
        loadImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the overlay so it is not left showing on teardown.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause and set before super.onResume, so the shared holder only refers to this
        // activity while it is in the foreground.
        currentActivityHolder.setActivity(null);
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        currentActivityHolder.setActivity(this);
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
    }

    /**
     * Saves what onCreate reads back on recreation: the URL, the operation type, and the overlay's
     * visibility and text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageUrl", imageUrl);
        outState.putInt("operateType", operateType);
        outState.putInt(visibilityKey, this.loadingLayout.getVisibility());
        outState.putString(textKey, this.loadingText.getText().toString());
    }
}
