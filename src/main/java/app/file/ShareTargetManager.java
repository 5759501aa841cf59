/*
 * Builds the list of apps offered for sharing a file: queryTargets asks the package manager for
 * activities that accept a SEND intent with the file's MIME type, and filterTargets keeps a fixed
 * set of package names, adjusts their titles and icons, and appends a "more" entry.
 * loadTargetsForType runs both and stores the result, which getTarget then reads by index.
 * setContext must be called first, because the query and the string lookups use the stored
 * context. A single lazily created instance is shared through getInstance.
 */
package app.file;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import app.recent.AppItem;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileTypeManager;
import com.BraroTra.ZWCAD.R;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetManager {
    /**
     * Result of the latest load; null until loadTargetsForType has run.
     */
    private List<AppItem> targets;

    private Context context;

    private static ShareTargetManager instance = null;

    /**
     * The "LastLoc" flag in the "ZWLanuage" preferences, defaulting to true, chooses between two
     * fixed package sets. In the true branch the first and third loops insert at the front while
     * the email loop appends, so third-loop matches come first, then first-loop matches, then
     * email. In the other branch, matches keep the package manager's order. The "more" item is
     * added only when something matched, so an empty result stays empty.
     */
    private List<AppItem> filterTargets(Context context, List<AppItem> appList) {
        List<AppItem> filteredList = new ArrayList<AppItem>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZWLanuage", Context.MODE_PRIVATE);
        boolean bChina = sharedPreferences != null ? sharedPreferences.getBoolean("LastLoc", true) : true;

        if (bChina) {
            for (int i = 0; i < appList.size(); ++i) {
                if (appList.get(i).getName().equals("com.tencent.mobileqq") && appList.get(i).getPath().equals("com.tencent.mobileqq.activity.JumpActivity")) {
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_qq));
                    filteredList.add(0, appList.get(i));
                }
            }
            for (int i = 0; i < appList.size(); ++i) {
                if (appList.get(i).getName().equals("com.android.email")) {
                    appList.get(i).setTitle(this.context.getString(R.string.share_email));
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_email));
                    filteredList.add(appList.get(i));
                }
            }
            for (int i = 0; i < appList.size(); ++i) {
                if (appList.get(i).getName().equals("com.tencent.mm") && appList.get(i).getPath().equals("com.tencent.mm.ui.tools.ShareImgUI")) {
                    appList.get(i).setTitle(this.context.getString(R.string.share_wechat));
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_wechat));
                    filteredList.add(0, appList.get(i));
                }
            }
        } else {
            for (int i = 0; i < appList.size(); ++i) {
                if (appList.get(i).getName().equals("com.skype.raider")) {
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_skype));
                    filteredList.add(appList.get(i));
                }
                if (appList.get(i).getName().equals("com.whatsapp")) {
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_whatsapp));
                    filteredList.add(appList.get(i));
                }
                if (appList.get(i).getName().equals("com.android.email")) {
                    appList.get(i).setTitle(this.context.getString(R.string.share_email));
                    appList.get(i).setThumbnail(context.getResources().getDrawable(R.drawable.share_email));
                    filteredList.add(appList.get(i));
                }
            }
        }

        if (filteredList.size() > 0) {
            AppItem appItem = new AppItem(this.context.getString(R.string.more_share_icon), context.getResources().getDrawable(R.drawable.share_more));
            filteredList.add(appItem);
        }

        return filteredList;
    }

    /**
     * With useTitle the activity label is used, otherwise the resolve label with line breaks
     * removed. A null or empty filterTypes keeps every activity; otherwise only packages named in
     * it are kept, once per matching filter entry.
     */
    private List<AppItem> queryTargets(final Context context, final String mimetype, final String[] filterTypes, boolean useTitle) {
        List<AppItem> appList = new ArrayList<AppItem>();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimetype);
        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveList == null || resolveList.size() == 0) {
            return appList;
        }
        for (int i = 0; i < resolveList.size(); ++i) {
            ResolveInfo resolveInfo = resolveList.get(i);
            packageManager = context.getPackageManager();
            ActivityInfo activityInfo = resolveInfo.activityInfo;

            AppItem appItem = new AppItem();
            if (useTitle) {
                appItem.setTitle(activityInfo.loadLabel(packageManager).toString());
            } else {
                String title = resolveInfo.loadLabel(packageManager).toString();
                if (title.contains("\n")) {
                    title = title.replace("\n", "");
                }
                appItem.setTitle(title);
            }
            appItem.setName(activityInfo.packageName);
            appItem.setPath(activityInfo.name);
            appItem.setThumbnail(activityInfo.loadIcon(packageManager));

            if (filterTypes != null && filterTypes.length > 0) {
                for (int j = 0; j < filterTypes.length; ++j) {
                    if (appItem.getName().equals(filterTypes[j])) {
                        appList.add(appItem);
                    }
                }
            } else {
                appList.add(appItem);
            }
        }

        return appList;
    }

    /**
     * Created lazily on the first call.
     */
    public static ShareTargetManager getInstance() {
        if (instance == null) {
            instance = new ShareTargetManager();
        }

        return instance;
    }

    /**
     * Null before any load, or when i is at or past the end of the list.
     */
    public AppItem getTarget(int i) {
        if (targets != null && targets.size() > i) {
            return targets.get(i);
        } else {
            return null;
        }
    }

    /**
     * Replaces targets on every call and returns the new count.
     */
    public int loadTargetsForType(String fileName) {
        String type = ElreVan_Api_FileTypeManager.mimeType(fileName);
        List<AppItem> appAll = queryTargets(context, type, null, true);
        targets = filterTargets(context, appAll);
        return targets != null ? targets.size() : 0;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Loads the targets that can take this file and returns how many there are.
     */
    public int getTargetCount(String fileName) {
        return loadTargetsForType(fileName);
    }

}
