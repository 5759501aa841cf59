/*
 * Covers the profile screen against a local server started by VendorServer in a temporary folder:
 * renaming, replacing the avatar through the gallery and crop chain, logging out, and deleting the
 * account through the server's web page. Before each test the build is made to look like a
 * vendor-channel build rather than a Play build, the main screen is started and a user is signed
 * in; the server is stopped after each test. Each result is checked on screen and again by asking
 * the server or the user manager. Every screen is built from the intent that the screen before it
 * started.
 */
package com.BraroTra.ZWCAD.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.VendorServer;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import app.error.ErrorInfo;

/**
 * The profile opened from the Me tab, with the vendor's server on loopback: the nickname is
 * changed on the server, a new avatar is picked from the gallery, cropped and kept by the server
 * (on a build that offers it), the user logs out, and the account is deleted on the server's page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWUserInfoActivityTest {
    /**
     * The server is started with this folder's root; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private VendorServer server;
    private ActivityController<ZWMainActivity> main;
    private ZWApplication app;

    @Before
    public void signIn() throws Exception {
        // The server comes up before the main screen and the sign-in, so the requests they make
        // have a server to reach.
        server = VendorServer.start(temp.getRoot());
        // A vendor channel's build (its channel set by the device), not the store's.
        ShadowSystemProperties.override("ro.channel.com.BraroTra.ZWCAD", "huawei");
        // setBoolean with a null target works here because the flag is a static field of the base
        // application class.
        Field play = ZWBaseApplication.class.getDeclaredField("isGooglePlayBuild");
        play.setAccessible(true);
        play.setBoolean(null, false);
        main = VendorServer.startMainScreen();
        app = AppStartSupport.app();
        // Every test begins signed in with this account, and openProfile relies on that.
        VendorServer.signIn(main, "amy@example.cn");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The profile, as the Me tab's head opens it. */
    private ZWUserInfoActivity openProfile() throws Exception {
        // Opens the Me tab and taps its head area, which must start the profile screen.
        main.get().findViewById(R.id.user).performClick();
        // settle lets the tab's fragment come up before its view is looked up by tag.
        AppStartSupport.settle();
        Fragment me = main.get().getFragmentManager().findFragmentByTag("UserFragment");
        me.getView().findViewById(R.id.headContainer).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ZWUserInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ZWUserInfoActivity.class, intent).setup().get();
    }

    private static String nameShown(Activity profile) {
        return ((TextView) profile.findViewById(R.id.zw_user_info_name)).getText().toString();
    }

    @Test
    public void aNewNicknameIsKeptByTheServer() throws Exception {
        ZWUserInfoActivity profile = openProfile();
        // The name shown first is the address the account signed in with.
        assertEquals("amy@example.cn", nameShown(profile));
        // the name's row, which the user taps, holds the name and can be tapped
        View row = profile.findViewById(R.id.zw_user_info_usrname_line);
        // The row must be laid out and must be the name view's direct parent, so the row that is
        // tapped is the one holding the name.
        assertTrue(row.getHeight() > 1 && row == profile.findViewById(R.id.zw_user_info_name).getParent());

        row.performClick();
        AppStartSupport.settle();
        // The edit page's children are addressed by position: index 1 is the text field and index
        // 2 the button that submits it.
        ViewGroup page = (ViewGroup) profile.getFragmentManager().findFragmentByTag("userInfoModifyFragment").getView();
        ((EditText) page.getChildAt(1)).setText("Amy B");
        page.getChildAt(2).performClick();
        // The shown name changes only after the server answers, so the test waits for it. By then
        // the edit fragment has been removed.
        assertTrue(AppStartSupport.idleUntil(() -> "Amy B".equals(nameShown(profile))));
        assertEquals(null, profile.getFragmentManager().findFragmentByTag("userInfoModifyFragment"));

        // the server's account info, which every start reads again, has it too
        AtomicReference<JSONObject> info = new AtomicReference<JSONObject>();
        // Asks the server for the account info directly, so the check does not rest on the
        // screen's copy.
        ZWCPUserManager.getInstance().fetchUserInfo((json, error) -> info.set(json));
        assertTrue(AppStartSupport.idleUntil(() -> info.get() != null));
        assertEquals("Amy B", info.get().optString("userName"));
    }

    /**
     * Writes a 40 by 30 JPEG to the given file, creating its parent folders first, and returns the
     * same file.
     */
    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void aNewAvatarIsPickedCroppedAndKeptByTheServer() throws Exception {
        ZWUserInfoActivity profile = openProfile();
        // the avatar is seen in the row the user taps
        assertTrue(profile.findViewById(R.id.zw_user_info_portrait).isShown() && profile.findViewById(R.id.zw_user_info_portrait).getHeight() > 0);
        // Tapping the avatar row opens an image viewer, whose start is read from the application's
        // queue.
        profile.findViewById(R.id.zw_user_info_portrait_line).performClick();
        Intent show = shadowOf(app).getNextStartedActivity();
        ZWImageViewerActivity viewer = Robolectric.buildActivity(ZWImageViewerActivity.class, show).setup().get();

        // The gallery option, with storage allowed.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The viewer's right-hand button opens an options menu for a result; the menu's answer is
        // then fed back as the system would.
        viewer.findViewById(com.ElreVan.Api.R.id.rightGroup).performClick();
        Intent options = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ZWFileOperationActivity menu = Robolectric.buildActivity(ZWFileOperationActivity.class, options).setup().get();
        ListView list = menu.findViewById(com.ElreVan.Api.R.id.listView);
        // Position 1 of the options menu is the gallery.
        list.performItemClick(null, 1, 1);
        shadowOf(viewer).receiveResult(options, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

        // The gallery hands back a photo; the crop app writes the cut to the address it is given.
        Intent gallery = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The gallery is asked for through the photo-picker action.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, gallery.getAction());
        // The picked photo is a real JPEG on shared storage, returned to the viewer as a file URI.
        File picked = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/me.jpg"));
        shadowOf(viewer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The pick leads on to a crop request. Its output extra names the file the cut must be
        // written to, and the test writes a JPEG there before answering OK.
        Intent crop = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        photo(new File(((Uri) crop.getParcelableExtra("output")).getPath()));
        shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Success is seen in the toast once the upload has been answered; the viewer then
        // finishes.
        assertTrue(AppStartSupport.idleUntil(() -> app.getString(R.string.modifySuccessMsg).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(viewer.isFinishing());
        String avatar = ZWCPUserManager.getInstance().getImageUrl();
        // The stored avatar URL must point at this server's avatars path. Downloading it must give
        // exactly the bytes of the file in the public cache.
        assertTrue(avatar.startsWith(server.url() + "/avatars/"));
        try (InputStream in = new URL(avatar).openStream()) {
            // the image the app made of the cut
            File sent = new File(ElreVan_Api_FileManager.getPublicCacheDirectory(), "avatar.jpg");
            assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void theUserLogsOutThenDeletesTheAccountOnTheServersPage() throws Exception {
        // The database id is kept, to tell later whether a sign-in reached the same account or a
        // new one.
        String userId = ZWCPUserManager.getInstance().getDatebaseId();
        ZWUserInfoActivity profile = openProfile();
        // The bottom button reads Logout.
        assertEquals(app.getString(R.string.Logout), ((TextView) profile.findViewById(R.id.zw_user_info_deaccount_btn)).getText().toString());
        profile.findViewById(R.id.zw_user_info_deaccount_btn).performClick();
        // a question, with no field to type in
        assertNull(MainScreen.answerDialog(profile, null).findViewById(R.id.inputField));
        // Answering the dialog signs the user out and closes the profile.
        assertFalse(ZWCPUserManager.getInstance().isLogined());
        assertTrue(profile.isFinishing());

        VendorServer.signIn(main, "amy@example.cn");
        // Signing in again with the same address reaches the same account id.
        assertEquals(userId, ZWCPUserManager.getInstance().getDatebaseId());
        // The token is kept to ask the server about the account once it has been deleted.
        String token = ZWCPUserManager.getInstance().getAccessToken();
        profile = openProfile();
        // The password row opens the server's account page for a result, and VendorServer.submit
        // acts on that page.
        profile.findViewById(R.id.zw_user_info_passwd_line).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
        ZWCPWebActivity page = Robolectric.buildActivity(ZWCPWebActivity.class, asked.intent).setup().get();
        AppStartSupport.settle();
        VendorServer.submit((WebView) page.findViewById(R.id.webView));
        assertTrue(page.isFinishing());
        // The page's result is passed back to the profile, which then signs out and closes.
        shadowOf(profile).receiveResult(asked.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertFalse(ZWCPUserManager.getInstance().isLogined());
        assertTrue(profile.isFinishing());

        // the server has no such account any more
        AtomicReference<ErrorInfo> refused = new AtomicReference<ErrorInfo>();
        // The old token is sent straight to the server; the answer must be an error, and the test
        // expects code -20008.
        CadPocketsApiManager.getInstance().getUserInfo(token, (json, error) -> refused.set(error));
        assertTrue(AppStartSupport.idleUntil(() -> refused.get() != null));
        assertEquals(-20008, refused.get().getCode());
        VendorServer.signIn(main, "amy@example.cn");
        // A new sign-in with the same address gets a different id, so the old account was removed
        // and not just signed out.
        assertNotEquals(userId, ZWCPUserManager.getInstance().getDatebaseId());
    }
}
