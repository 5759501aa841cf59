package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * The profile shows the signed-in account; on a build that offers it, a new avatar is picked from
 * the gallery, cropped and sent to the vendor's server (absent here: the change fails with a
 * message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWUserInfoActivityTest {
    private ZWApplication app;

    @Before
    public void start() throws Exception {
        System.setProperty("cadpockets.host", "http://127.0.0.1:9");
        // A vendor channel's build (its channel set by the device), not the store's.
        ShadowSystemProperties.override("ro.channel.com.BraroTra.ZWCAD", "huawei");
        Field play = ZWBaseApplication.class.getDeclaredField("isGooglePlayBuild");
        play.setAccessible(true);
        play.setBoolean(null, false);
        app = AppStartSupport.agreeToPrivacy();
        JSONObject account = new JSONObject();
        account.put("access_token", "token-1");
        account.put("refresh_token", "refresh-1");
        account.put("expires_in", 3600);
        account.put("userID", "42");
        account.put("userName", "Amy");
        account.put("headImage", "http://127.0.0.1:9/avatar/42.jpg");
        assertTrue(ZWCPUserManager.getInstance().login(account));
    }

    @After
    public void clearHost() {
        System.clearProperty("cadpockets.host");
    }

    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void aNewAvatarIsPickedCroppedAndSent() throws Exception {
        ZWUserInfoActivity profile = Robolectric.buildActivity(ZWUserInfoActivity.class).setup().get();
        assertEquals("Amy", ((TextView) profile.findViewById(R.id.zw_user_info_name)).getText().toString());

        profile.findViewById(R.id.zw_user_info_portrait_line).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/avatar/42.jpg", show.getStringExtra("imageUrl"));
        ZWImageViewerActivity viewer = Robolectric.buildActivity(ZWImageViewerActivity.class, show).setup().get();

        // The gallery option, with storage allowed (the device has its shared storage).
        ShadowEnvironment.addExternalDir("emulated/0");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(com.ElreVan.Api.R.id.rightGroup).performClick();
        Intent options = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ZWFileOperationActivity menu = Robolectric.buildActivity(ZWFileOperationActivity.class, options).setup().get();
        ListView list = menu.findViewById(com.ElreVan.Api.R.id.listView);
        list.performItemClick(null, 1, 1);
        shadowOf(viewer).receiveResult(options, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

        // The gallery hands back a photo; the crop app writes the cut to the address it is given.
        Intent gallery = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, gallery.getAction());
        File picked = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/me.jpg"));
        shadowOf(viewer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, new Intent());

        assertTrue(AppStartSupport.idleUntil(() -> app.getString(R.string.modify_fail).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(new File(ElreVan_Api_FileManager.getPublicCacheDirectory(), "avatar.jpg").length() > 0);
        assertFalse(viewer.isFinishing());
    }
}
