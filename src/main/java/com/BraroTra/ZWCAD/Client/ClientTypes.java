/*
 * Maps an integer client type to a display name, an icon and the client class that createClient
 * instantiates. The three tables share the positions 0 to 12, so one type number picks matching
 * entries from each, and each table is built the first time it is needed. Type 101 has its own
 * name and icon but no class. The two order arrays list type numbers in menu order: the China
 * order puts types 4 and 12 first, while the default order puts them after 8. Neither order lists
 * types 5 or 9.
 */
package com.BraroTra.ZWCAD.Client;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Client.Net.BaiduCloud.ZWBaiduCloudClient;
import com.BraroTra.ZWCAD.Client.Net.Box.ZWBoxClient;
import com.BraroTra.ZWCAD.Client.Net.Cloudike.ZWCloudikeClient;
import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient2;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient3;
import com.BraroTra.ZWCAD.Client.Net.HuaweiCloud.ZWHuaweiCloud;
import com.BraroTra.ZWCAD.Client.Net.Kenesto.ZWKenestoClient;
import com.BraroTra.ZWCAD.Client.Net.KuaiPan.ZWKuaiPanClient;
import com.BraroTra.ZWCAD.Client.Net.SkyDrive.ZWOneDriveBusinessClient;
import com.BraroTra.ZWCAD.Client.Net.SkyDrive.ZWSkyDriveClient2;
import com.BraroTra.ZWCAD.Client.Net.SugarSync.ZWSugarSyncClient2;
import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;
import com.BraroTra.ZWCAD.Client.Net.YandexDisk.ZWYandexDiskClient;

import app.error.ResourceStrings;

public final class ClientTypes
{
    private static Class<?>[] classes;
    
    private static String[] names;
    
    private static int[] icons;
    /**
     * 101 returns the local storage icon; any other value is used as an index into the 13-entry
     * table.
     */
    public static int getIcon(int a_Type)
    {
        if (icons == null)
        {
            icons = new int[] {
                    R.drawable.drive_dropbox,// Dropbox
                    R.drawable.drive_onedrive,// OneDrive
                    R.drawable.drive_googledrive,// Google Drive
                    R.drawable.drive_server,// WebDAV
                    R.drawable.drive_baidupan,// Baidu Pan
                    R.drawable.drive_server,// Kuaipan
                    R.drawable.drive_box,// Box
                    R.drawable.drive_sugarsync,// SugarSync
                    R.drawable.drive_server,// Yandex.Disk
                    R.drawable.drive_kenesto,// Kenesto
                    R.drawable.drive_onedrive,// OneDrive Business
                    R.drawable.drive_cloudike,// Cloudike
                    R.drawable.drive_huawei};
        }
        if (a_Type >= 101)
        {
            if (a_Type == 101)
            {
                return R.drawable.icon_local_storage;
            }
        }
        return icons[a_Type];
    }
    
    /**
     * 101 returns the local drawings text; any other value is used as an index into the name
     * table.
     */
    public static String getName(int a_Type)
    {
        if (names == null)
        {
            names = new String[] {
                    "Dropbox",
                    "OneDrive",
                    "Google Drive",
                    "Other WebDAV",
                    "Baidu Pan",
                    "Kuaipan",
                    "Box",
                    "SugarSync",
                    "Yandex.Disk",
                    "Kenesto",
                    "OneDrive Business",
                    "Cloudike",
                    "Huawei Drive"};
        }
        
        if (a_Type >= 101)
        {
            if (a_Type == 101)
            {
                return ResourceStrings.getLocalDrawingsText();
            }
        }
        return names[a_Type];
        
    }
    
    /**
     * Each entry is a type number, and its position in the array is its place in the menu.
     */
    private static int[] chinaOrder = new int[] { 4, 12, 0, 2, 1, 10, 6, 11, 7, 8, 3 };
    private static int[] defaultOrder = new int[] { 0, 2, 1, 10, 6, 11, 7, 8, 4, 12, 3 };
    
    /**
     * a_Type is used as a menu position, from 0 up to getCount minus one, and the result is the
     * type number shown there.
     */
    public static int getOrder(int a_Type, boolean a_IsChina)
    {
        if (!a_IsChina)
        {
            return defaultOrder[a_Type];
        }
        return chinaOrder[a_Type];
    }
    
    public static int getCount(boolean a_IsChina)
    {
        if (!a_IsChina)
        {
            return defaultOrder.length;
        }
        return chinaOrder.length;
    }
    
    /**
     * Creates the client by reflection, so each class needs a public no-argument constructor. Any
     * failure, including an index outside 0 to 12, is thrown to the caller.
     */
    public static ZWClient createClient(int a_Type) throws Exception
    {
        if (classes == null)
        {
            classes = new Class[] {
                    ZWDropBoxClient2.class,
                    ZWSkyDriveClient2.class,
                    ZWGoogleDriveClient3.class,
                    ZWWebDavClient.class,
                    ZWBaiduCloudClient.class,
                    ZWKuaiPanClient.class,
                    ZWBoxClient.class,
                    ZWSugarSyncClient2.class,
                    ZWYandexDiskClient.class,
                    ZWKenestoClient.class,
                    ZWOneDriveBusinessClient.class,
                    ZWCloudikeClient.class,
                    ZWHuaweiCloud.class };
        }
        return (ZWClient) classes[a_Type].newInstance();
    }
}
