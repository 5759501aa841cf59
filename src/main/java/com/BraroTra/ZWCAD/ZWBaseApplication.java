/*
 * Holds app-wide state for the Android application: startup, activity tracking, cached remote
 * content and stored settings. It listens to activity lifecycle callbacks to count resumes and
 * pauses, remember the current activity and keep weak references to live activities.
 * initApplication runs the SDK, manager and crash-handler set-up, but only after the privacy
 * agreement is accepted. bootstrap then branches on the first-launch flag. A list of remote
 * activities is fetched, copied, sorted, saved to ZWActivity.json and loaded back on later
 * launches. Version, rating, language and crash-contact values are kept in shared preferences, and
 * at most one transfer session is held at a time.
 */
package com.BraroTra.ZWCAD;

import sdk.SdkConfig;
import sdk.SdkManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import app.error.ErrorInfo;
import app.error.PermissionHelper;
import app.file.AppStrings;
import app.file.FontAssetCopier;
import app.file.NewFeatureManager;
import app.fileops.FileOperation;
import app.fileops.TransferObservable;
import app.lifecycle.ActivityCallbackRegistrar;
import app.lifecycle2.TrackerManager;
import oauth.AppAuthFlow;
import privacy.PrivacyAgreement;
import stats.StatsAgent;
import tracking.TrackingReporter;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWSplashActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.ZWDrainageManager;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.facebook.FacebookSdk;
import com.hippo.a7zip.A7Zip;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

/**
 * Registers itself as its own lifecycle listener inside initApplication, so the counters,
 * currentActivity and activityRefs stay empty until privacy is accepted and that method runs.
 */
public class ZWBaseApplication extends MultiDexApplication implements ActivityLifecycleCallbacksCompat {

    /**
     * Set in initApplication to a file under the library's base directory and also handed to the
     * native layer; it is null before that.
     */
    public static String crashFilePath;
    /**
     * The handler that was in place before initApplication installed its own; the crash handler
     * puts it back and forwards the crash to it.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;


    /**
     * Set by startNumbershipSession and set back to null by that session's listener on success or
     * error, or by releaseSession.
     */
    private TransferObservable numbershipSession = null;
    protected String userIdentifier = null;


    /**
     * Two days: 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, compared against the stored RateDayLag
     * time in isRateDayElapsed.
     */
    private static final Long rateIntervalMillis = 2 * 24 * 60 * 60 * 1000L;

    /**
     * Becomes true only when the channel comes from the manifest meta-data and equals GooglePlay,
     * ignoring case; bootstrap then skips the Facebook SDK, and the value is passed to StatsAgent.
     */
    private static boolean isGooglePlayBuild = false;

    public static boolean launchFlag = false;

    /**
     * Read by the premium page: when set, the page opens at once instead of fetching its URL first.
     */
    public static boolean isBootstrapped = false;

    /**
     * True while ZWNewFeatureActivity shows, so the main screen holds back its country detection.
     */
    public static boolean isShowingNewFeature = false;

    /**
     * When set, the activity list starts refreshing as soon as its screen opens.
     */
    public static boolean autoRefreshActivities = false;

    /**
     * Assigned in onCreate before initHooks runs, so static helpers can reach a context during
     * set-up.
     */
    private static ZWBaseApplication appInstance = null;

    /**
     * From Android 11 on, storage outside the app's own folders needs all-files access; without it
     * the shared storage is restricted.
     */
    public static boolean isStorageRestricted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
    }

    public static boolean hasStoragePermission() {
        // Returns false instead of checking with a null context when onCreate has not run yet.
        return appInstance != null && PermissionHelper.hasStoragePermission(appInstance);
    }

    /**
     * The user answered the privacy dialog. A first answer lets the set-up that the gate held back
     * run now; the session then starts again in the chosen mode.
     */
    public void onPrivacyStateChanged() {
        // initApplication sets this instance only after the agreement check passes, so null means
        // the earlier set-up returned early and has to run now.
        if (ElreVan_Api_ApplicationContext.getInstance() == null) {
            initHooks();
        }
        // resetSession only calls bootstrap, which clears or starts services depending on the
        // first-launch flag.
        resetSession();
    }

    protected static String sharedTag = null;


    /**
     * Closes the fragment only when the resumed screen is the web activity. It is called after
     * every fetch outcome, so that screen shows either the new list or the unchanged one.
     */
    private void refreshWebActivity() {

        if(ZWBaseApplication.getCurrentActivity()!=null && ZWBaseApplication.getCurrentActivity() instanceof ZWCPWebActivity)
            ((ZWCPWebActivity)ZWBaseApplication.getCurrentActivity()).closeActivityFragment();
    }

    /**
     * Overwrites ZWActivity.json in the base directory with activityList as a JSON array. Any
     * exception is caught and dropped, which leaves the in-memory list as it was.
     */
    private void saveActivityList(){
        File f=new File(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),"ZWActivity.json"));
        try {
            JSONArray temp=new JSONArray();
            for (int i=0; i<activityList.size(); i++){
                temp.put(activityList.get(i));
            }

            FileWriter fw=new FileWriter(f);
            String str=temp.toString();
            try {
                fw.write(str);
            } finally {
                // Closing in finally releases the file handle even when the write throws.
                fw.close();
            }
        }catch (Exception e){

        }
    }

    private boolean isPrivacyAccepted() {
        return PrivacyAgreement.instance.isAgreed(this);
    }

    /**
     * Filled in by initApplication; it stays null before then, or if neither the system property
     * nor the meta-data gives a value.
     */
    private static String channelName = null;

    public static String getChannel() {
        return channelName;
    }

    public static Activity getCurrentActivity() {
        // Returns null when no activity has resumed yet or when the referenced activity has been
        // garbage-collected.
        return currentActivity.get();
    }

    /**
     * Reads the hidden android.os.SystemProperties.get through reflection; the receiver passed to
     * invoke is ignored because the method is static. Any reflection failure leaves the empty
     * string.
     */
    public static String readChannelProperty() {
        String channel = "";
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            channel = (String) cls.getDeclaredMethod("get", String.class)
                    .invoke(cls, "ro.channel.com.BraroTra.ZWCAD");
        } catch (Exception e) {
        }
        return channel;
    }

    /**
     * Null until loadActivityList or a successful fetch assigns it. After a fetch, each entry
     * holds only the six copied keys, sorted by descending Index.
     */
    public static ArrayList<JSONObject> activityList=null;
    /**
     * True from the moment the request is sent until its callback starts, whatever the outcome.
     */
    public static boolean isFetchingActivities=false;
    /**
     * Skipped on first launch. Otherwise it makes sure the disk cache is loaded, then builds
     * request parameters from screen, user, language, device and version. On a good reply it
     * replaces, saves and displays the new list.
     */
    public void fetchActivityList(){

        if (this.isFirstLaunch()) {
            return;
        }

        // Loading the cache first means activityList is not null while the request is still in
        // flight.
        if(activityList==null)
            loadActivityList();

        RequestParams params = new RequestParams();
        // Card width is 500 on tablets and 320 elsewhere; scaling is the library's screen scale.
        params.put("cardWidth", ElreVan_Api_Utility.isPad() ? 500 : 320);
        params.put("scaling", ElreVan_Api_Utility.sScale);

        if (ZWCPUserManager.getInstance().isLogined()) {
            // The user ID is sent only while a user is logged in, so anonymous requests carry no
            // userID.
            params.put("userID", ZWCPUserManager.getInstance().getDatebaseId());
        }

        String lanuage = "";
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        // A language saved under LastLanuage in the ZWLanuage preferences takes precedence;
        // otherwise the device language is mapped. Example: a saved "us" gives topic "us,CP" and
        // lan "us".
        if (preferences != null && preferences.contains("LastLanuage")) {
            lanuage = preferences.getString("LastLanuage", "us");
        } else {
            lanuage = ElreVan_Api_Utility.mapLanuage();
        }
        params.put("topic", String.format("%s,CP", lanuage));
        // Sends the device model followed by "Android" and the OS release string.
        params.put("device", String.format("%s Android %s", Build.MODEL, Build.VERSION.RELEASE));
        // The cast holds because getApplicationContext returns the application object, which is
        // this class.
        params.put("version", ((ZWBaseApplication) this.getApplicationContext()).getVersionName());
        params.put("appName", "CP");
        params.put("lan", lanuage);

        isFetchingActivities=true;
        CadPocketsApiManager.getInstance().getActivityList(params, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject f, ErrorInfo error) {
                isFetchingActivities=false;
                // Errors and replies whose state is not 1 keep the old list and file, but still
                // refresh the web screen.
                if(error!=null){
                    refreshWebActivity();
                    return;
                }

                int state=f.optInt("state");
                if(state!=1){
                    refreshWebActivity();
                    return;
                }

                ArrayList<JSONObject> temp=new ArrayList<JSONObject>();
                // Each entry is copied down to six fields. JSONObject.put with a null value leaves
                // the key out, so fields missing on the server stay absent. Elements that are not
                // objects hit the ClassCastException catch and are skipped.
                JSONArray data=f.optJSONArray("data");
                for (int i=0; i<data.length(); i++){
                    try {
                        JSONObject entry=(JSONObject) data.get(i);
                        JSONObject copy=new JSONObject();

                        //activityID,url,htmlUrl,Index,activityName,urlTitle
                        copy.put("activityID", entry.opt("activityID"));
                        copy.put("url", entry.opt("url"));
                        copy.put("htmlUrl", entry.opt("htmlUrl"));
                        copy.put("Index", entry.opt("Index"));
                        copy.put("activityName", entry.opt("activityName"));
                        copy.put("urlTitle", entry.opt("urlTitle"));
                        temp.add(copy);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ClassCastException c){

                    }
                }

                // Descending by "Index"
                Collections.sort(temp, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject first, JSONObject second) {
                        // Reversing the arguments sorts from high to low, and a missing Index
                        // reads as 0. Example: Index values 3, 7, 5 end up ordered 7, 5, 3.
                        return Integer.compare(second.optInt("Index"), first.optInt("Index"));
                    }
                });

                // The whole list is replaced and saved before the refresh, so the file already
                // matches what the web screen shows next.
                activityList=temp;
                saveActivityList();
                refreshWebActivity();
            }
        });
    }

    public static boolean isInForeground=false;
    /**
     * These four are only ever incremented, by the lifecycle callbacks. Only resumed and paused
     * are compared in this class.
     */
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    private static int startedCount = 0;
    private static int stoppedCount = 0;

    public static boolean isInForeground() {
        // Foreground means there have been more resumes than pauses since the process started.
        // Example: 5 resumed and 4 paused gives true, 5 and 5 gives false.
        return resumedCount > pausedCount;
    }

    public static boolean isGooglePlayBuild() {
        return isGooglePlayBuild;
    }

    public boolean hasActiveSession() {
        return (numbershipSession != null);
    }

    public boolean isSessionForClient(ZWClient client) {

        if (numbershipSession == null) {
            return false;
        }

        // Compares by reference, so only the exact client object passed to startNumbershipSession
        // matches.
        return (numbershipSession.getSourceClient() == client);
    }


    public boolean isVersionUpgraded() {

        // A stored value of 0 means no version was ever recorded, such as a fresh install, and
        // that does not count as an upgrade. Example: stored 58 with current 60 gives true; stored
        // 0 gives false.
        int saved = PreferenceManager.getDefaultSharedPreferences(this).getInt("VersionKey", 0);

        if (saved < getVersionCode() && saved != 0) {
            return true;
        }

        return false;
    }

    public boolean isUpgradeNeeded() {
        // Unlike isVersionUpgraded, this also returns true when nothing is stored, because 0 is
        // below any real version code.
        return (PreferenceManager.getDefaultSharedPreferences(this).getInt("VersionKey", 0) < getVersionCode());
    }

    public boolean shouldShowRatePrompt() {

        // RateKey holds the version code saved by saveRateKey, so the prompt stays off until the
        // version code rises.
        int ratedVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt("RateKey", 0);

        if (ratedVersion < getVersionCode()) {
            // Not yet rated for this version: prompt after enough opens
            // or once the rate interval has elapsed.
            return isRateOpenThresholdReached() || isRateDayElapsed();
        }
        return false;
    }

    /**
     * Run on version change: copies font assets, deletes the cached API list file, adds sample
     * drawings to recent files for old installs, then records the new version and resets the rate
     * counters.
     */
    public void migrateData() {

        FontAssetCopier copier = new FontAssetCopier();
        copier.copyFiles();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        ElreVan_Api_FileManager.deleteFileAtPath(CadPocketsApiManager.getApiListFilePath());


        // Reads VersionKey before this method overwrites it further down. A value of 0, for a
        // fresh install, also counts as below 59, so the samples are added then too.
        if(this.getSavedVersionCode()<59){
            ZWClient client=ClientManager.getInstance().getLocalClient();
            // All four sample files are recorded under the Sample Drawings folder of the local
            // client's root path.
            String path= ZWString.stringByAppendPathComponent(ClientManager.getInstance().getLocalClient().rootLocalPath(),"/Sample Drawings");
            ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(this, client.getDescription(),
                    ZWString.stringByAppendPathComponent(path, "ar_house_2.dwg"), "ar_house_2.dwg");

            ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(this, client.getDescription(),
                    ZWString.stringByAppendPathComponent(path, "crane.dwg"), "crane.dwg");

            ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(this, client.getDescription(),
                    ZWString.stringByAppendPathComponent(path, "l_1a.dwg"), "l_1a.dwg");

            ElreVan_Api_ApplicationContext.getInstance().recordLatestFile(this, client.getDescription(),
                    ZWString.stringByAppendPathComponent(path, "manufacture.dwg"), "manufacture.dwg");


        }

        // Migrate the version code, if it exists
        SharedPreferences.Editor editor = preferences.edit();

        // oldVersion is read before commit, so it still holds the previous stored version.
        int currentVersion = getVersionCode();
        int oldVersion = preferences.getInt("VersionKey", 0);

        // A version code of 0 means the package lookup failed, so the stored value is left as it
        // is.
        if (currentVersion != 0) {
            editor.putInt("VersionKey", currentVersion);
        }


        // UpdateUser is set only when a previous version was stored, which means a real upgrade
        // rather than a first install.
        if (oldVersion != 0) {
            editor.putBoolean("UpdateUser", true);
        }

        // Resetting both counters makes the rating logic count opens and days again from this
        // version.
        editor.putInt("RateOpenCount", 0);
        editor.putLong("RateDayLag", 0l);

        editor.putBoolean("CheckUpdateKey", true);

        // The value under this resource-named key is written only when it still reads the default
        // 254, so a value already stored is kept.
        if (preferences.getInt(getString(R.string.FriDOnedas), 254) == 254) {
            editor.putInt(getString(R.string.FriDOnedas), 31);
        }
        // commit writes synchronously, so the new VersionKey is on disk before the features are
        // reloaded.
        editor.commit();

        NewFeatureManager.getInstance().loadFeatures(true);

    }

    /**
     * Records the current version under RateKey, which makes shouldShowRatePrompt return false
     * until the version code increases. Nothing is written when the version lookup gave 0.
     */
    public void saveRateKey() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = preferences.edit();

        if (getVersionCode() != 0) {
            editor.putInt("RateKey", getVersionCode());
        }

        editor.commit();
    }

    /**
     * Weak so that caching it does not keep a destroyed activity in memory; it is replaced on
     * every resume except on the passcode screen.
     */
    public static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

    /**
     * Added on create and removed on destroy; a referent can still have been garbage-collected in
     * between.
     */
    public static List<WeakReference<Activity>> activityRefs = new ArrayList<WeakReference<Activity>>();

    public static int launchCount = 0;

    public static int pendingCount = 0;
    public static String pendingPath = null;
    public static ArrayList<Object> pendingTasks = new ArrayList<Object>();


    /**
     * Replaces activityList with an empty list before reading, so a missing file or a read or
     * parse failure leaves it empty rather than null.
     */
    public void loadActivityList(){
        File f=new File(ZWString.stringByAppendPathComponent(ElreVan_Api_FileManager.getBaseDirectory(),"ZWActivity.json"));
        activityList=new ArrayList<JSONObject>();
        if(f.exists()==false)
            return;

        try {
            FileInputStream in=new FileInputStream(f);
            StringBuffer bufferString = new StringBuffer("");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String readLine = null;

            try {
                while ((readLine = reader.readLine()) != null) {
                    bufferString.append(readLine);
                }
            } finally {
                // Both streams are closed in finally, even when reading a line throws.
                reader.close();
                in.close();
            }

            // getJSONObject throws JSONException on a non-object element; the entries added before
            // it stay in the list.
            JSONArray data=new JSONArray(bufferString.toString());
            for (int i=0; i<data.length(); i++){
                activityList.add(data.getJSONObject(i));
            }
        } catch ( IOException  | JSONException e) {
        }

    }

    /**
     * Uses the same ZWLanuage preferences file as the language, crash contact and expiry flag.
     */
    public void saveUniqueIdentifier(String unique) {

        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("UniqueIdentifier", unique);
            editor.commit();
        }
    }

    protected void onIdentifierSet(String unique) {

    }


    /**
     * Stored in ZWLanuage preferences and read back by isNumbershipExpired, which defaults to
     * false.
     */
    public void setNumbershipExpired(boolean isExpired){
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if(preferences!=null){
            SharedPreferences.Editor editor=preferences.edit();
            editor.putBoolean("checkNumbershipExpired",isExpired);
            editor.commit();
        }
    }
    public void saveCrashContact(String crashContact) {
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // This key must stay exactly as getCrashContact reads it.
            editor.putString("CrachContact", crashContact);
            editor.commit();
        }
    }


    public void onLicenseStateChanged(boolean valid) {

    }

    /**
     * Builds a transfer for the given client and file with error display turned off. The listener
     * clears the field on either outcome. startTransfer is called before runTransfer.
     */
    public void startNumbershipSession(ZWClient client, ZWMetaData file) {

        numbershipSession = new TransferObservable();

        numbershipSession.setSourceClient(client);
        numbershipSession.setSourceFile(file);
        numbershipSession.setShowErrors(false);

        numbershipSession.setListener(new FileOperation.OperationListener() {

            @Override
            public void onSuccess() {
                // Clearing the field makes hasActiveSession return false once the transfer
                // finishes.
                numbershipSession = null;
            }

            @Override
            public void onError(ErrorInfo error) {
                numbershipSession = null;
            }
        });

        numbershipSession.startTransfer();
        numbershipSession.runTransfer();
    }


    /**
     * prepare always runs first. On first launch the user, clients, tracker and SDK are reset.
     * Otherwise the cached activity list is loaded, the SDK is started, and Facebook is
     * initialized except on Google Play builds.
     */
    public void bootstrap() {

        SdkManager sdkManager = SdkManager.instance;
        sdkManager.prepare();

        if (isFirstLaunch()) {
            ZWCPUserManager.getInstance().clear();
            ClientManager.getInstance().reset();
            TrackerManager.getInstance().getTracker().clear();
            sdkManager.reset();
        } else {
            loadActivityList();
            sdkManager.start();
            if (!isGooglePlayBuild()) {
                FacebookSdk.sdkInitialize(this);
            }
        }
    }

    public boolean isFirstLaunch() {
        // The flag key is a string resource; the default is false when it was never stored.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.FirsLa), false);
    }

    public boolean isNumbershipExpired() {
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (preferences != null) {

            return preferences.getBoolean("checkNumbershipExpired", false);
        }
        // True is returned only when the preferences object is null; otherwise the stored flag is
        // used.
        return true;
    }

    public String getCrashContact() {

        String ret = null;
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (preferences != null) {
            ret = preferences.getString("CrachContact", null);
        }
        return ret;
    }


    public int getSavedVersionCode() {
        // 0 means no version has been recorded yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("VersionKey", 0);
    }

    public TransferObservable getNumbershipSession() {
        return numbershipSession;
    }

    public String getUniqueIdentifier() {

        // Returns the empty string when no identifier has been saved.
        String ret = "";
        SharedPreferences preferences = this.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("UniqueIdentifier")) {
            ret = preferences.getString("UniqueIdentifier", "");
        }
        return ret;
    }

    /**
     * Returns 0 when the package lookup fails; migrateData and saveRateKey treat 0 as unknown and
     * skip their writes.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return 0;
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityRefs.add(new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing through the iterator avoids ConcurrentModificationException. The check compares
        // by identity and drops every reference to this activity.
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == activity) {
                iterator.remove();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedCount++;

        // Check if we're in passcode lock, otherwise cache the
        // activity
        if (!(activity instanceof ZWPasscodeUnlockActivity)) {
            currentActivity = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stoppedCount++;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        appInstance = this;

        this.initHooks();

    }

    @Override
    public void onTerminate() {

        // Clears the static context references handed out in initApplication.
        super.onTerminate();

        ClientManager.setContext(null);

        // User Manager
        ZWCPUserManager.setAppContext(null);

        AppAuthFlow.setAppContext(null);

        CadPocketsApiManager.init(null);

        // New Feature Manager
        NewFeatureManager.setAppContext(null);

        AppStrings.setContext(null);
    }

    public void initHooks() {

    }

    /**
     * Without the agreement, only StatsAgent pre-initialization runs: no lifecycle registration,
     * no managers and no crash handler. Otherwise the SDK is set up, the library context is
     * installed and initialized, managers receive this context, old data is cleaned up, the
     * channel is resolved and the crash handler is installed.
     */
    protected void initApplication(ElreVan_Api_ApplicationContext context) {
        if (!isPrivacyAccepted()) {
            StatsAgent.instance.preInit();
            return;
        }

        SdkConfig builder = new SdkConfig().setLogEnabled(false).setEnabled(true).setDebugMode(false);
        SdkManager.instance.init(this, builder);

        ActivityCallbackRegistrar.registerCallback(this, this);

        ElreVan_Api_ApplicationContext.setInstance(context);
        context.init(this, null, null);

        ClientManager.setContext(this);
        ZWCPUserManager.setAppContext(this);
        AppAuthFlow.setAppContext(this);
        CadPocketsApiManager.init(this);
        NewFeatureManager.setAppContext(this);
        AppStrings.setContext(this);
        TrackingReporter.setAppContext(this);
        ZWDrainageManager.init(this);

        TrackerManager.getInstance().init(this);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int oldVersion = preferences.getInt("VersionKey", 0);
        // Stored versions 1 to 32 log out the old user, clear palette file info and tracker data.
        // ZWUser gets a context only for this block; a stored 0 skips it.
        if (oldVersion > 0 && oldVersion < 33) {
            ZWUser.setContext(this);
            ZWUser.shareInstance().logOut();
            ZcPaletteManager.getInstance().clearFileInfos();
            TrackerManager.getInstance().getTracker().clear();
            ZWUser.setContext(null);
        }

        CadPocketsApiManager.init(this);
        ZWPaymentInterface.init(this);
        AppAuthFlow.setAppContext(this);

        // Screens are matched by class name strings, so renaming these classes means updating this
        // list.
        TrackerManager.getInstance().getTracker().setIgnoredActivities(new String[]{
                "com.BraroTra.ZWCAD.Activity.ZWSplashActivity",
                "org.wordpress.passcodelock.ZWPasscodeUnlockActivity",
                "com.BraroTra.ZWCAD.Activity.ZWNewFeatureActivity"
        });

        // Channel detection: system property first, then manifest meta-data
        try {
            channelName = readChannelProperty();
            // The system property wins. The manifest meta-data is read only when the property is
            // null or empty, so only that branch can mark a Google Play build.
            if (channelName == null || channelName.equalsIgnoreCase("")) {
                ApplicationInfo appInfo = this.getPackageManager()
                        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                channelName = appInfo.metaData.getString("UMENG_CHANNEL");
                if (channelName != null && channelName.equalsIgnoreCase("GooglePlay")) {
                    isGooglePlayBuild = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        A7Zip.initialize(this);
        StatsAgent.instance.setGooglePlay(ZWBaseApplication.isGooglePlayBuild());

        crashFilePath = ElreVan_Api_FileManager.shareInstance().baseDirectory() + File.separator + "ElreVanCrashFile.txt";
        ZWDwgJni.setCrashFilePath(crashFilePath);

        // The handler only makes sure the crash file exists and writes nothing into it, then hands
        // the crash to the previous handler when there was one.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(@NonNull Thread thread, @NonNull Throwable throwable) {
                File file = new File(crashFilePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (defaultExceptionHandler != null) {
                    // Restoring the previous handler before forwarding means a second crash goes
                    // straight to it.
                    Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
                    defaultExceptionHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public void releaseSession() {

        if (numbershipSession != null) {
            // Cancels the running transfer before dropping the reference.
            numbershipSession.cancel();
            numbershipSession = null;
        }
    }

    public void finishAllActivities() {

        // Finishes every tracked activity except the splash screen and any already finishing.
        for (WeakReference<Activity> reference : activityRefs) {
            Activity activity = reference.get();

            if (activity instanceof ZWSplashActivity) {
                continue;
            } else if (activity.isFinishing()) {
                continue;
            }
            activity.finish();
        }
    }

    public void resetSession() {

        this.bootstrap();
    }


    /**
     * Resets the same two counters that migrateData resets.
     */
    public void resetRateCounters() {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        editor.putInt("RateOpenCount", 0);
        editor.putLong("RateDayLag", 0l);

        editor.commit();
    }

    /**
     * The first call only stores the current time and returns false. Later calls return true once
     * more than two days have passed, and then restart the window. Example: stored T, now T +
     * 172,800,001 ms gives true and stores the new time.
     */
    public boolean isRateDayElapsed() {

        boolean ret = false;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        long ratePeriod = preferences.getLong("RateDayLag", 0);

        if (ratePeriod == 0) {
            editor.putLong("RateDayLag", System.currentTimeMillis());
            editor.commit();
            return false;
        }

        if (System.currentTimeMillis() - ratePeriod > rateIntervalMillis) {
            editor.putLong("RateDayLag", System.currentTimeMillis());
            editor.commit();
            ret = true;
        }
        return ret;
    }

    /**
     * Counts every call as an open and returns true from the third call on. Example: stored counts
     * 0, 1, 2 give false, false, true.
     */
    public boolean isRateOpenThresholdReached() {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        int rateOpenCount = preferences.getInt("RateOpenCount", 0);

        editor.putInt("RateOpenCount", rateOpenCount + 1);
        editor.commit();

        return rateOpenCount >= 2;
    }

}
