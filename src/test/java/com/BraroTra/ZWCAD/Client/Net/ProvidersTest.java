/*
 * Runs each cloud provider's client against a local HTTP server started for each test. The
 * server's address goes into the providers.host system property, and its files live in a temporary
 * folder, so tests can seed or change server files directly under providers/<service>/<user>.
 * Accounts are added through ZWClientActivity as a user would: startAdding picks the type and
 * fills in the fields, then addAccount plays every screen the app starts until the account screen
 * closes. browse answers the server's sign-in form over HTTP. File work goes through the app's
 * operation tasks run by StorageTestSupport.run, whose null result the tests take as success.
 */
package com.BraroTra.ZWCAD.Client.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ElreVanAuthActivity;
import com.BraroTra.ZWCAD.Activity.ZWAuthWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWClientActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ClientTypes;
import com.BraroTra.ZWCAD.Client.StorageTestSupport;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Activity.ZWDialogActivity;
import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import androidx.test.platform.app.InstrumentationRegistry;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.error.ErrorInfo;
import app.fileops.CreateFolderTask;
import app.fileops.DeleteTask;
import app.fileops.DownloadTask;
import app.fileops.LocalCopyOperation;
import app.fileops.FileDownloadOperation;
import standin.StandInServer;

/**
 * With the providers' stand-in (stubs/standin) started and "providers.host" pointing at it:
 * each provider's account is added through the account screens (its sign-in answered as a user
 * does, in the web sign-in page or the browser), then a drawing is uploaded, listed, downloaded,
 * a folder made and both deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    /**
     * Holds the server's files and the drawings to upload; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StandInServer server;
    private File serverFiles;

    @Before
    public void startServer() throws Exception {
        MainScreen.startApp();
        serverFiles = temp.newFolder("standin");
        // url() gives the address the server actually listens on, which is what the clients are
        // pointed at.
        server = StandInServer.start(0, serverFiles);
        System.setProperty("providers.host", server.url());
        // A browser must be installed for AppAuth's sign-in to have an app to open.
        installBrowser();
    }

    @After
    public void stopServer() {
        // The property is cleared so that no later test reaches the stopped server.
        System.clearProperty("providers.host");
        server.stop();
    }

    @Test
    public void eachProviderSignsInAndWorksOnItsFiles() throws Exception {
        // Dropbox, OneDrive, OneDrive Business, Google Drive, Huawei Drive, Baidu, SugarSync,
        // Cloudike, Box, Yandex.Disk
        for (int type : new int[] {0, 1, 10, 2, 12, 4, 7, 11, 6, 8}) {
            ZWClient client = addAccount(type, null, "ann", "pw", true);
            assertNotNull(ClientTypes.getName(type), client);
            ZWMetaData root = client.getRootMeta();
            File drawing = temp.newFile();
            // The content contains the type number, so the downloaded text proves it came from
            // this provider's file and not an earlier one.
            Files.write(drawing.toPath(), ("drawing " + type).getBytes(StandardCharsets.UTF_8));

            ZWMetaData up = new ZWMetaData();
            up.setName("/up.dwg");
            up.setParent(root);
            // Uploads the local file as /up.dwg in the account's root.
            LocalCopyOperation upload = new LocalCopyOperation();
            upload.setSourceClient(client);
            upload.setSourceFile(up);
            upload.setLocalPath(drawing.getAbsolutePath());
            assertNull(ClientTypes.getName(type), StorageTestSupport.run(upload));

            ZWMetaData folder = new ZWMetaData();
            folder.setName("/new");
            folder.setType("Folder");
            folder.setParent(root);
            CreateFolderTask create = new CreateFolderTask();
            create.setSourceClient(client);
            create.setSourceFile(folder);
            assertNull(ClientTypes.getName(type), StorageTestSupport.run(create));

            // The root is listed again from the server, so the checks below see what the upload
            // and the folder creation actually stored.
            list(client);
            ZWMetaData listed = root.findChildByName("/up.dwg");
            assertNotNull(ClientTypes.getName(type), listed);
            assertTrue(ClientTypes.getName(type), root.findChildByName("/new").isFolder());
            File local = new File(client.rootLocalPath() + "/up.dwg");
            // Removes any local copy left by the upload, so that the content read below can only
            // have been written by the download.
            local.delete();
            FileDownloadOperation download = new FileDownloadOperation();
            download.setSourceClient(client);
            download.setSourceFile(listed);
            assertNull(ClientTypes.getName(type), StorageTestSupport.run(download));
            assertEquals("drawing " + type, new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

            ArrayList<ZWMetaData> chosen = new ArrayList<ZWMetaData>();
            chosen.add(listed);
            chosen.add(root.findChildByName("/new"));
            DeleteTask delete = new DeleteTask();
            delete.setSourceClient(client);
            delete.setSourceFile(root);
            delete.setItemsToDelete(chosen);
            assertNull(ClientTypes.getName(type), StorageTestSupport.run(delete));
            // The listing is refreshed again, so the null checks reflect the server rather than
            // only the local tree.
            list(client);
            assertNull(ClientTypes.getName(type), root.findChildByName("/up.dwg"));
            assertNull(ClientTypes.getName(type), root.findChildByName("/new"));
        }
    }

    @Test
    public void aFolderOfMoreThanOnePageIsListedWhole() throws Exception {
        ZWClient dropbox = addAccount(0, null, "ann", "pw", true);
        // Seeds the server's folder for ann's Dropbox directly, without going through the app.
        File folder = new File(serverFiles, "providers/dropbox/ann");
        folder.mkdirs();
        for (int i = 0; i < 12; i++) {
            Files.write(new File(folder, "d" + i + ".dwg").toPath(), new byte[] {1});
        }

        list(dropbox);

        // All 12 seeded drawings must arrive, although the test's name counts them as more than
        // one page.
        assertEquals(12, dropbox.getRootMeta().getChildren().size());
        assertNotNull(dropbox.getRootMeta().findChildByName("/d11.dwg"));
    }

    @Test
    public void aOneDriveFolderOfMoreThanOnePageIsListedWholeAndANewDrawingFoundInIt() throws Exception {
        ZWClient oneDrive = addAccount(1, null, "ann", "pw", true);
        File folder = new File(serverFiles, "providers/onedrive/ann");
        folder.mkdirs();
        // a page holds 200 items: new.dwg sorts after the 200 drawings, onto the second page
        for (int i = 0; i < 200; i++) {
            // %03d gives d000 to d199, so name order matches number order, and new.dwg ("n" after
            // "d") sorts after all 200.
            Files.write(new File(folder, String.format("d%03d.dwg", i)).toPath(), new byte[] {1});
        }
        Files.write(new File(folder, "new.dwg").toPath(), new byte[] {1});

        // a drawing not yet listed, looked up by its name in its folder
        ZWMetaData added = new ZWMetaData();
        added.setName("/new.dwg");
        added.setParent(oneDrive.getRootMeta());
        // The entry has no identifier yet; the task finding the file and setting one shows the
        // lookup by name in its folder worked.
        DownloadTask find = new DownloadTask();
        find.setSourceClient(oneDrive);
        find.setSourceFile(added);
        assertNull(StorageTestSupport.run(find));
        assertNotNull(added.getIdentifier());

        list(oneDrive);
        // 201 is the 200 padded drawings plus new.dwg.
        assertEquals(201, oneDrive.getRootMeta().getChildren().size());
        assertNotNull(oneDrive.getRootMeta().findChildByName("/new.dwg"));
    }

    @Test
    public void aBaiduDrawingChangedElsewhereIsReadAnew() throws Exception {
        ZWClient baidu = addAccount(4, null, "ann", "pw", true);
        File drawing = temp.newFile();
        Files.write(drawing.toPath(), new byte[] {1});
        ZWMetaData up = new ZWMetaData();
        up.setName("/up.dwg");
        up.setParent(baidu.getRootMeta());
        LocalCopyOperation upload = new LocalCopyOperation();
        upload.setSourceClient(baidu);
        upload.setSourceFile(up);
        upload.setLocalPath(drawing.getAbsolutePath());
        assertNull(StorageTestSupport.run(upload));
        list(baidu);
        ZWMetaData listed = baidu.getRootMeta().findChildByName("/up.dwg");
        // another device saves a bigger drawing over it
        File onServer = Files.walk(new File(serverFiles, "providers").toPath())
                .filter(p -> p.getFileName().toString().equals("up.dwg")).findFirst().get().toFile();
        // Three bytes replace the one uploaded, so a changed length shows the drawing was read
        // anew.
        Files.write(onServer.toPath(), new byte[] {1, 2, 3});

        DownloadTask read = new DownloadTask();
        read.setSourceClient(baidu);
        read.setSourceFile(listed);
        assertNull(StorageTestSupport.run(read));

        // The listed entry now reports the server's new size of 3, and its children are empty.
        assertEquals(3, listed.getContentLength());
        assertTrue(listed.getChildren().isEmpty());
    }

    @Test
    public void aWrongPasswordOrARefusedSignInAddsNoAccount() throws Exception {
        String dav = server.url() + "/dav";
        assertNotNull(addAccount(3, dav, "bob", "secret", true));
        int accounts = ClientManager.getInstance().getClientCount();

        // the same server under another name, with a wrong password: the sign-in failure
        ZWClientActivity picker = startAdding(3, dav.replace("127.0.0.1", "localhost"), "bob", "wrong");
        // The failed sign-in opens a prompt for a result; its intent is built into a
        // ZWDialogActivity so its title can be compared.
        MainScreen.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null);
        Intent prompt = shadowOf(picker).getNextStartedActivityForResult().intent;
        ZWDialogActivity dialog = Robolectric.buildActivity(ZWDialogActivity.class, prompt).setup().get();
        assertEquals(picker.getString(R.string.AuthenticateFailedAndLoginAgain),
                ((TextView) dialog.findViewById(com.ElreVan.Api.R.id.titleText)).getText().toString());

        // refused in the web sign-in page and in the browser: no account, the screen goes back
        assertNull(addAccount(0, null, "ann", "pw", false));
        assertNull(addAccount(2, null, "ann", "pw", false));
        assertEquals(accounts, ClientManager.getInstance().getClientCount());
    }

    private static void list(ZWClient client) throws Exception {
        // A download task on the root entry is what lists the root's children.
        DownloadTask list = new DownloadTask();
        list.setSourceClient(client);
        list.setSourceFile(client.getRootMeta());
        assertNull(StorageTestSupport.run(list));
    }

    /** The account screen of a new account of the type, its fields filled and saved. */
    private static ZWClientActivity startAdding(int type, String url, String user, String password) throws Exception {
        ZWClientActivity picker = Robolectric.buildActivity(ZWClientActivity.class,
                new Intent().putExtra("ClientOperateType", 0)).setup().get();
        Fragment types = picker.getFragmentManager().findFragmentByTag("SelectClientFragment");
        ListView rows = types.getView().findViewById(R.id.listview);
        // Row order comes from ClientTypes.getOrder and depends on isZhCN, so the loop clicks the
        // row whose order maps to the type; if none matches, the fragment lookup below fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (ClientTypes.getOrder(i, ElreVan_Api_Utility.isZhCN()) == type) {
                rows.performItemClick(null, i, i);
            }
        }
        MainScreen.idle();
        if (type == 2) {
            // Google Drive's hint first
            MainScreen.answerDialog(picker, null);
        }
        Fragment details = picker.getFragmentManager().findFragmentByTag("ZWClientInfoFragment");
        // shown once its animation ends, with the fields only a sign-in by password needs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1f, details.getView().getAlpha(), 0f);
        // The user name field must be visible exactly when a new client of this type signs in by
        // basic authentication.
        assertEquals(ClientTypes.getName(type), ClientTypes.createClient(type).isBasicAuthentication(),
                details.getView().findViewById(R.id.editText_UserName).isShown());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                ((EditText) details.getView().findViewById(R.id.editText_Password)).getInputType());
        if (url != null) {
            ((EditText) details.getView().findViewById(R.id.editText_ServerUrl)).setText(url);
        }
        ((EditText) details.getView().findViewById(R.id.editText_UserName)).setText(user);
        ((EditText) details.getView().findViewById(R.id.editText_Password)).setText(password);
        ((ZWCommonActionbarCenter) details.getView().findViewById(R.id.actionBar)).getRightBtn().performClick();
        return picker;
    }

    /**
     * Adds an account as a user does and returns it, or null when none was added. A sign-in in a
     * web page or the browser is answered with Allow or Deny.
     */
    private static ZWClient addAccount(int type, String url, String user, String password, boolean allow) throws Exception {
        // Returns the last account in the list, but only if the count grew; otherwise null means
        // no account was added.
        int before = ClientManager.getInstance().getClientCount();
        ZWClientActivity picker = startAdding(type, url, user, password);
        // The screen counts as closed when it is finishing or has dropped its details fragment.
        Callable<Boolean> closed = () -> picker.isFinishing() || picker.getFragmentManager().findFragmentByTag("ZWClientInfoFragment") == null;
        ActivityController<AuthorizationManagementActivity> appAuth = null;
        // Twenty seconds of wall-clock time bound the loop; if it runs out, the assertion after
        // the loop reports the screen that did not close.
        long end = System.currentTimeMillis() + 20000;
        while (!closed.call() && System.currentTimeMillis() < end) {
            MainScreen.waitFor(() -> closed.call() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off the queue; when nothing was started, the
            // loop goes round and waits again.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                continue;
            }
            // A browser's VIEW intent has no component, so an empty name sends it to the action
            // check below.
            String name = next.getComponent() != null ? next.getComponent().getClassName() : "";
            if (name.equals(ZWAuthWebActivity.class.getName())) {
                // the web sign-in page, played as the web view would
                Activity page = Robolectric.buildActivity(ZWAuthWebActivity.class, next).setup().get();
                WebView web = page.findViewById(R.id.web_view);
                // browse submits the page's form and returns the redirect; feeding it to the
                // page's WebViewClient stands in for the web view following it.
                String location = browse(shadowOf(web).getLastLoadedUrl(), user, password, allow);
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
            } else if (name.equals(AuthorizationManagementActivity.class.getName())) {
                // The AppAuth activity is kept, because the browser's VIEW intent is handled only
                // once it exists.
                appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, next).setup();
            } else if (Intent.ACTION_VIEW.equals(next.getAction()) && appAuth != null) {
                // the browser, ending at the redirect the app receives
                String location = browse(next.getDataString(), user, password, allow);
                // Pause, new intent and resume replay the app coming back from the browser with
                // the redirect as the response.
                appAuth.pause().newIntent(AuthorizationManagementActivity.createResponseHandlingIntent(appAuth.get(), Uri.parse(location))).resume();
            } else if (name.equals(ElreVanAuthActivity.class.getName())) {
                Robolectric.buildActivity(ElreVanAuthActivity.class, next).setup();
            }
        }
        assertTrue(ClientTypes.getName(type) + ": the account screen did not close", closed.call());
        int count = ClientManager.getInstance().getClientCount();
        // Added accounts go to the end of the list, so the newest one is at count - 1.
        return count > before ? ClientManager.getInstance().getClient(count - 1) : null;
    }

    /** What a browser does on a sign-in page: fills in the form, answers, and reads the redirect. */
    private static String browse(String url, String user, String password, boolean allow) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        String page;
        try (InputStream in = get.getInputStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The form's action attribute is required; on failure the whole page becomes the assertion
        // message.
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
        assertTrue(page, action.find());
        StringBuilder form = new StringBuilder("user=" + URLEncoder.encode(user, "UTF-8") + "&password="
                + URLEncoder.encode(password, "UTF-8") + "&answer=" + (allow ? "allow" : "deny"));
        // Copies every hidden input; the pattern only matches attributes written in the order
        // type, name, value.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
            String value = hidden.group(2).replace("&lt;", "<").replace("&quot;", "\"").replace("&amp;", "&");
            form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // The action is resolved against the page's URL, so a relative action works too.
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(url), action.group(1)).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** A browser app on the device, which AppAuth's sign-in opens. */
    private static void installBrowser() {
        // Registers a package with one signature and an activity whose filter takes VIEW with the
        // BROWSABLE and DEFAULT categories for http and https, so intent resolution finds a
        // browser.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        browser.applicationInfo = new android.content.pm.ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browse");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void aSignInPageLeftByBackAddsNoAccountAndTheScreenGoesBack() throws Exception {
        int accounts = ClientManager.getInstance().getClientCount();
        ZWClientActivity picker = startAdding(0, null, "ann", "pw");
        MainScreen.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZWAuthWebActivity.class.getName(), next.getComponent().getClassName());
        // the sign-in page comes to the front, the account screen pauses behind it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(picker);
        Activity page = Robolectric.buildActivity(ZWAuthWebActivity.class, next).setup().get();

        // back on the sign-in page before anything was signed in: it closes, the account screen
        // comes back
        page.onBackPressed();
        assertTrue(page.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(picker);

        MainScreen.waitFor(() -> picker.isFinishing() || picker.getFragmentManager().findFragmentByTag("ZWClientInfoFragment") == null);
        assertTrue(picker.isFinishing() || picker.getFragmentManager().findFragmentByTag("ZWClientInfoFragment") == null);
        // The account count is unchanged, so leaving the page by back added nothing.
        assertEquals(accounts, ClientManager.getInstance().getClientCount());
    }
}
