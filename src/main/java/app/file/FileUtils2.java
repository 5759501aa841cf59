/*
 * Static helpers for the file-browsing layer: they pass a client and meta path to fragments
 * through a Bundle and read them back, map names, types and paths to the matching ZWClient from
 * ClientManager, build or look up ZWMetaData trees under a client's root, and copy or move files
 * together with their thumbnails. Other helpers format relative times, extract extensions, sign
 * strings with HMAC-SHA256, guess UTF-8 encoding for ArchiveReader and throttle repeated clicks.
 * Path handling relies on metas holding paths relative to their client's rootLocalPath, with the
 * root prefix stripped when a full path is given. The only shared state is the last click time.
 */
package app.file;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebSettings;

import com.ElreVan.Api.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_FileManager;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ZWTempClient;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.R;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileUtils2 {
    /**
     * Time of the last click accepted by isDoubleClick, shared by all callers; it starts at 0, so
     * the first call returns false.
     */
    private static long lastClickTime;

    /**
     * Writes the three keys that getClientForFragment and getMetaForFragment read back; any
     * arguments the fragment already had are replaced.
     */
    public static void setFragmentArgs(Fragment fragment, int metaType, int clientIndex, String metaPath) {
        Bundle bundle = new Bundle();
        bundle.putInt("MetaType", metaType);
        bundle.putInt("ClientIndex", clientIndex);
        bundle.putString("MetaPath", metaPath);

        fragment.setArguments(bundle);
    }

    /**
     * Copies the file, stamps the copy with dstMeta's modify date, then copies the thumbnail;
     * unlike moveItem, the later steps do not depend on the result of the first copy.
     */
    public static void copyItem(ZWClient srcClient, ZWMetaData srcMeta, ZWClient dstClient, ZWMetaData dstMeta) {
        String srcFullPath = ZWString.stringByAppendPathComponent(srcClient.rootLocalPath(), srcMeta.getName());
        String dstFullPath = ZWString.stringByAppendPathComponent(dstClient.rootLocalPath(), dstMeta.getName());

        ElreVan_Api_FileManager.copyItemAtPath(srcFullPath, dstFullPath);
        ElreVan_Api_FileManager.setModifiedDateForPath(dstMeta.getModifyDate(), dstFullPath);
        ElreVan_Api_FileManager.copyItemAtPath(srcClient.metaThumbImagePath(srcMeta), dstClient.metaThumbImagePath(dstMeta));
    }

    /**
     * Expects arguments set by setFragmentArgs. Bundle.getInt returns 0 for a missing key, so a
     * fragment without "MetaType" resolves to the local client. Type 3 uses "ClientIndex" -1 for
     * the inner SD card client and any other value for the outer one; type 5 uses it as an index
     * into ClientManager. Any other type gives null.
     */
    public static ZWClient getClientForFragment(Fragment fragment) {
        Bundle bundle = fragment.getArguments();
        int metaType = bundle.getInt("MetaType");
        switch (metaType) {
            case 0:
                return ClientManager.getInstance().getLocalClient();
            case 3: {
                int index = bundle.getInt("ClientIndex");
                if (index == -1) {
                    return ClientManager.getInstance().getSdCardClient();
                } else {
                    return ClientManager.getInstance().getOuterSdCardClient();
                }
            }
            case 5:
                int index = bundle.getInt("ClientIndex");
                return ClientManager.getInstance().getClient(index);
            default:
                return null;
        }
    }

    /**
     * Tries matches in a fixed order and returns the first hit: special names for the content and
     * file clients, the local and SD card clients by name or description, every registered client
     * by description, then the received-files folder name in the current locale. Only after that
     * does it use rootPath, testing the local root prefix, then the folder name in the "zh" and
     * "cn" locales, then the SD card root prefix. Because the local root is tested first, a
     * rootPath under both roots resolves to local. Null when nothing matches.
     */
    public static ZWClient resolveClient(Context context, String path, String rootPath) {
        // Either literal, compared case-insensitively, maps to the content client.
        if (path.equalsIgnoreCase("content") || path.equalsIgnoreCase("cotent")) {
            return ClientManager.getInstance().getContentClient();
        }

        if (path.equalsIgnoreCase("file")) {
            return ClientManager.getInstance().getFileClient();
        }

        if (path.equals(context.getString(R.string.local_folder)) || path.equals(ClientManager.getInstance().getLocalClient().getDescription())) {
            return ClientManager.getInstance().getLocalClient();
        }

        if (path.equals("sdcard") || path.equals(ClientManager.getInstance().getSdCardClient().getDescription())) {
            return ClientManager.getInstance().getSdCardClient();
        }

        for (ZWClient zwClient : ClientManager.getInstance().getClients()) {
            if (path.equals(zwClient.getDescription())) {
                return zwClient;
            }
        }

        if (path.equalsIgnoreCase(context.getResources().getString(R.string.recv_files_folder))) {
            return ClientManager.getInstance().getCpClient();
        }

        if (rootPath.startsWith(ClientManager.getInstance().getLocalClient().rootLocalPath())) {
            return ClientManager.getInstance().getLocalClient();
        } else if (path.equalsIgnoreCase(getStringInLocale(context, R.string.recv_files_folder, "zh")) || path.equalsIgnoreCase(getStringInLocale(context, R.string.recv_files_folder, "cn"))) {
            return ClientManager.getInstance().getCpClient();
        } else if (rootPath.startsWith(ClientManager.getInstance().getSdCardClient().rootLocalPath())) {
            return ClientManager.getInstance().getSdCardClient();
        } else {
            return null;
        }
    }

    /**
     * Reads back the "MetaPath" stored by setFragmentArgs and resolves it in the given client.
     */
    public static ZWMetaData getMetaForFragment(Fragment fragment, ZWClient client) {
        Bundle bundle = fragment.getArguments();
        String path = bundle.getString("MetaPath");
        return client.getMeta(path);
    }

    /**
     * Strips the client root when present and guarantees a leading slash. Example: root "/r" with
     * "/r/a.dwg" gives "/a.dwg", and "a.dwg" outside the root also gives "/a.dwg".
     */
    public static String toRelativePath(ZWClient client, String fullPath) {
        String rootPath = client.rootLocalPath();
        String testPath = fullPath;
        if (testPath.startsWith(rootPath)) {
            testPath = testPath.substring(rootPath.length(), testPath.length());
        }

        if (!testPath.startsWith("/")) {
            testPath = "/" + testPath;
        }

        return testPath;
    }

    /**
     * Removes the braces from the GUID produced by the native call, leaving only the bare text
     * between them.
     */
    public static String generateGuid() {
        String guid = ZWDwgJni.createGuid();
        guid = guid.replace("{", "");
        guid = guid.replace("}", "");
        return guid;
    }

    /**
     * Types 2 and 4 return a new meta named by path as given, and type 1 a new meta named by path
     * with the client root stripped; both hang directly under the client's root meta and are never
     * looked up. Any other type looks up the root-relative path and, when createIfNotExist is set
     * and nothing is found, builds a meta under the existing parent. The parent lookup passes
     * false, so only the last path component is ever created; if the parent is missing the result
     * is null.
     */
    public static ZWMetaData getOrCreateMeta(ZWClient client, int metaType, String path, boolean createIfNotExist) {
        ZWMetaData meta = null;
        if (metaType == 2 || metaType == 4) {
            meta = new ZWMetaData();
            meta.setName(path);
            meta.setSortMode(metaType);
            meta.setParent(client.getRootMeta());
            return meta;
        } else if (metaType == 1) {
            meta = new ZWMetaData();
            String sharedRoot = path;
            if (sharedRoot.startsWith(client.rootLocalPath())) {
                sharedRoot = sharedRoot.substring(client.rootLocalPath().length(), sharedRoot.length());
            }
            meta.setName(sharedRoot);
            meta.setSortMode(metaType);
            meta.setParent(client.getRootMeta());
            return meta;
        }

        String newPath = path;
        if (newPath.startsWith(client.rootLocalPath())) {
            newPath = newPath.substring(client.rootLocalPath().length(), newPath.length());
        }
        meta = client.getMeta(newPath);
        if (!createIfNotExist) {
            return meta;
        }

        if (meta == null) {
            String parentPath = ZWString.deleteLastPathComponent(newPath);
            ZWMetaData parentMeta = getOrCreateMeta(client, metaType, parentPath, false);
            if (parentMeta == null) {
                return null;
            }

            meta = new ZWMetaData();
            // A content type taken from the extension and a null type are the same markers
            // ensurePath gives a file entry.
            meta.setContentType(ZWString.pathExtension(newPath));
            meta.setType(null);
            String lastComponent = ZWString.lastPathComponent(newPath);
            // The new name is the parent's name plus the last component, so it stays relative like
            // the parent's.
            meta.setName(ZWString.stringByAppendPathComponent(parentMeta.getName(), lastComponent));
            meta.setSortMode(metaType);
            meta.setParent(parentMeta);

            return meta;
        } else {
            return meta;
        }
    }

    /**
     * Walks path one segment at a time from startPoint, matching children by their accumulated
     * path, creating any that are missing and returning the meta for the last segment. Created
     * metas are added to their parent's child list and inherit startPoint's sort mode. Empty
     * segments from a leading or doubled slash are skipped. Example: "/a/b.dwg" splits into "",
     * "a" and "b.dwg"; "a" becomes a "Folder" child and "b.dwg" a file child whose content type is
     * "dwg".
     */
    public static ZWMetaData ensurePath(ZWMetaData startPoint, ZWClient client, String path) {
        String[] pathSegments = path.split("/");
        ZWMetaData currentMeta = startPoint;
        String currentPath = currentMeta.getName();
        for (int i = 0; i < pathSegments.length; ++i) {
            if (pathSegments[i].isEmpty()) {
                continue;
            }

            currentPath = ZWString.stringByAppendPathComponent(currentPath, pathSegments[i]);
            ZWMetaData subMeta = client.findSubMetaByPath(currentMeta.getChildren(), currentPath);
            if (subMeta == null) {
                subMeta = new ZWMetaData();
                subMeta.setName(currentPath);
                subMeta.setSortMode(startPoint.getSortMode());
                // String.split drops trailing empty strings, so a trailing slash does not change
                // which segment counts as the last one.
                if (i==pathSegments.length-1) {
                    subMeta.setType(null);
                    subMeta.setContentType(ZWString.pathExtension(path));
                    // Sort mode 5 entries start as not downloaded and the client is asked to
                    // re-evaluate their sync state.
                    if (subMeta.getSortMode() == 5) {
                        subMeta.setSyncState(ZWMetaData.ZWSyncType.SynUndownload);
                        client.checkFileSyncState(subMeta);
                    }
                } else {
                    subMeta.setType("Folder");
                }
                subMeta.setParent(currentMeta);
                currentMeta.getChildren().add(subMeta);
            }
            currentMeta = subMeta;
        }

        return currentMeta;
    }

    /**
     * Works on a copy of the current configuration so the caller's context keeps its own locale;
     * the derived context is used only to read this one string.
     */
    public static String getStringInLocale(Context context, int id, String lang) {
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        Locale locale = new Locale(lang);
        conf.setLocale(locale);
        Context ctx = context.createConfigurationContext(conf);
        return ctx.getResources().getString(id);
    }

    /**
     * For types 3 and 5, guid is compared as a path against each client's rootLocalPath and the
     * first prefix match wins. Type 4 creates a new temporary client on each call. An unlisted
     * type, or a guid under no known root, gives null.
     */
    public static ZWClient clientForType(String guid, int type) {
        ClientManager clientManager = ClientManager.getInstance();
        ZWClient client = null;
        switch (type) {
            case 0:
                client = clientManager.getLocalClient();
                break;
            case 3:
                if (guid.startsWith(clientManager.getSdCardClient().rootLocalPath())) {
                    client = clientManager.getSdCardClient();
                } else if (guid.startsWith(clientManager.getOuterSdCardClient().rootLocalPath())) {
                    client = clientManager.getOuterSdCardClient();
                }
                break;
            case 1:
                client = clientManager.getContentClient();
                break;
            case 4:
                client = new ZWTempClient();
                break;
            case 5:
                // The received-files client is checked before the registered clients, so it wins
                // if their roots overlap.
                if (guid.startsWith(clientManager.getCpClient().rootLocalPath())) {
                    client = clientManager.getCpClient();
                } else {
                    for (int i = 0; i < clientManager.getClientCount(); ++i) {
                        ZWClient thisClient = clientManager.getClient(i);
                        if (guid.startsWith(thisClient.rootLocalPath())) {
                            client = thisClient;
                            break;
                        }
                    }
                }
                break;
            case 2:
                client = clientManager.getFileClient();
                break;
        }

        return client;
    }

    /**
     * interval is in whole seconds; a time ahead of the clock gives a negative interval and lands
     * in the first branch. Example: 90 seconds ago gives interval 90, so minutes is 1 and the
     * minute format is used. From one day on, calendar fields are compared and an earlier calendar
     * year gets the short date.
     */
    public static String formatRelativeTime(Context context, long time) {
        long interval = (System.currentTimeMillis() - time) / 1000;
        if (interval < 60) {
            return context.getResources().getString(R.string.time_now);
        }

        if (interval < 60 * 60) {
            int minutes = (int)(interval / 60);
            return String.format(context.getResources().getString(R.string.time_minute_ago), minutes);
        }

        if (interval < 60 * 60 * 24) {
            int hours = (int)(interval / 60 / 60);
            return String.format(context.getResources().getString(R.string.time_hour_ago), hours);
        }

        Calendar today = Calendar.getInstance();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        if (today.before(target)) {
            return ZWString.ZWStringWithDateShort(time);
        }
        int year_diff = today.get(Calendar.YEAR) - target.get(Calendar.YEAR);
        if (year_diff > 0) {
            return ZWString.ZWStringWithDateShort(time);
        }

        // The month and day differences borrow like a subtraction. Example: today 2 March and
        // target 27 February of a non-leap year give month_diff 1 and day_diff -25; stepping today
        // back one month gives February's 28 days, so day_diff becomes 3 and month_diff 0, and the
        // result is the "days ago" text with 3.
        int month_diff = today.get(Calendar.MONTH) - target.get(Calendar.MONTH);
        if (month_diff < 0) {
            month_diff += 12;
        }
        int day_diff = today.get(Calendar.DAY_OF_MONTH) - target.get(Calendar.DAY_OF_MONTH);
        if (day_diff < 0) {
            today.add(Calendar.MONTH, -1);
            day_diff = day_diff + today.getActualMaximum(Calendar.DAY_OF_MONTH);
            month_diff -= 1;
            if (month_diff < 0) {
                month_diff += 12;
            }
        }

        // Only the same month after borrowing counts here: day_diff 1 gives "yesterday", 2 to 7
        // give the day count, and anything older falls through to the short date.
        if (month_diff == 0 && day_diff == 1) {
            return context.getResources().getString(R.string.time_yesterday);
        }

        if (month_diff == 0 && day_diff < 8) {
            return String.format(context.getResources().getString(R.string.time_day_ago), day_diff);
        }

        return ZWString.ZWStringWithDateShort(time);
    }

    /**
     * Returns the text after the last dot unless a slash comes after that dot. Examples:
     * "a.tar.gz" gives "gz", "v1.0/readme" gives an empty result, "name." gives an empty result,
     * and so does null.
     */
    public static String getFileExtension(String fileName) {
        String extension = "";

        if (fileName == null) {
            return extension;
        }

        int dotIndex = fileName.lastIndexOf('.');
        int separatorIndex = fileName.lastIndexOf('/');
        if (dotIndex != -1 && dotIndex >= separatorIndex) {
            extension = fileName.substring(dotIndex + 1);
        }

        return extension;
    }

    /**
     * Any exception from the platform call is swallowed, and a null result falls back to the JVM
     * "http.agent" property, which may itself be null.
     */
    public static String getUserAgent(Context context) {
        String userAgent = null;

        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {

        }

        if (userAgent == null) {
            userAgent = System.getProperty("http.agent");
        }

        return userAgent;
    }


    /**
     * Key and value are encoded with the platform default charset. The 32-byte MAC is written as
     * 64 lowercase hex digits, two per byte; if the algorithm or key is rejected, the exception is
     * printed and an empty string returned.
     */
    public static String hmacSha256Hex(String key, String value) {
        String hash = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            byte[] bytes = sha256_HMAC.doFinal(value.getBytes());

            StringBuilder build = new StringBuilder(bytes.length * 2);
            for (byte b : bytes)
                build.append(String.format("%02x", b));
            hash = build.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return hash;
    }

    /**
     * Asks the package manager for activities of that one package that accept a plain-text SEND
     * intent; true only if one of the results actually belongs to packageName.
     */
    public static boolean canHandleShare(Context context, String packageName) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.setPackage(packageName);

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveList == null || resolveList.size() == 0){
            return false;
        }
        for (int i = 0; i < resolveList.size(); ++i) {
            if (packageName.equals(resolveList.get(i).activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any call within 1000 ms of the last accepted click without updating the
     * time, so a burst is measured from its first click. Example: clicks at 0, 500, 1000 and 1500
     * ms return false, true, true, false, and the 1500 ms click becomes the new reference.
     */
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        if ((time - lastClickTime) <= 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Compares year, month and day of month, in the default time zone, between now and the given
     * time.
     */
    public static boolean isSameDay(long time) {
        Calendar date = Calendar.getInstance();
        Calendar target = Calendar.getInstance();

        target.setTimeInMillis(time);

        return (date.get(Calendar.YEAR) == target.get(Calendar.YEAR)) && (date.get(Calendar.MONTH) == target.get(Calendar.MONTH)) && (date.get(Calendar.DAY_OF_MONTH) == target.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 判断byte数组是否是utf-8编码
     */
    public static boolean isUtf8(byte[] data) {
        // ASCII bytes and bytes in valid 2- and 3-byte UTF-8 sequences are counted separately
        int asciiCount = 0;
        int utf8Count = 0;
        int len = data.length;
        for (int i=0; i<len; ++i) {
            // Masking gives a value from 0 to 255, so the range checks are not affected by Java's
            // signed bytes.
            int ch = data[i] & 0xFF;
            if ((ch & 0x80) == 0x0)
                ++asciiCount;
            else if (ch >= 0xC0 && ch <= 0xDF && i + 1 < len) {
                // A 2-byte lead counts only when followed by a continuation byte in 0x80 to 0xBF;
                // otherwise the lead byte counts toward neither tally.
                int next = data[i+1] & 0xFF;
                if (next >= 0x80 && next <= 0xBF) {
                    ++i;
                    utf8Count += 2;
                }
            }
            else if (ch >= 0xE0 && ch <= 0xEF && i + 2 < len) {
                int next = data[i+1] & 0xFF;
                int last = data[i+2] & 0xFF;
                if (next >= 0x80 && next <= 0xBF && last >= 0x80 && last <= 0xBF) {
                    // Skips the two continuation bytes already counted, so they are not examined
                    // again as leads.
                    ++i;
                    ++i;
                    utf8Count += 3;
                }
            }
        }

        // An all-ASCII input, including an empty array, returns false; this also keeps the
        // division below from dividing by zero.
        if (asciiCount == len)
            return false;

        // rate is the integer percentage of non-ASCII bytes that fell into valid sequences.
        // Example: "ab" followed by 0xC3 0xA9 gives len 4, asciiCount 2, utf8Count 2 and rate 100,
        // so true. Between 96 and 98 percent, more than 30 matched bytes are also needed.
        int rate = utf8Count * 100 / (len - asciiCount);
        if (rate > 98)
            return true;

        return (rate > 95 && utf8Count > 30);
    }

    /**
     * The date stamp and the thumbnail move run only if the main move succeeds; the thumbnail
     * move's own result does not affect the return value.
     */
    public static boolean moveItem(ZWClient srcClient, ZWMetaData srcMeta, ZWClient dstClient, ZWMetaData dstMeta) {
        String srcFullPath = ZWString.stringByAppendPathComponent(srcClient.rootLocalPath(), srcMeta.getName());
        String dstFullPath = ZWString.stringByAppendPathComponent(dstClient.rootLocalPath(), dstMeta.getName());

        boolean result = ElreVan_Api_FileManager.moveItemAtPath(srcFullPath, dstFullPath);
        if (result) {
            ElreVan_Api_FileManager.setModifiedDateForPath(dstMeta.getModifyDate(), dstFullPath);
            ElreVan_Api_FileManager.moveItemAtPath(srcClient.metaThumbImagePath(srcMeta), dstClient.metaThumbImagePath(dstMeta));
            result = true;
        }

        return result;
    }
}
