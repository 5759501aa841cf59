/*
 * Maps the integer client codes of ZWClientType to a display name, a drawable and a client class.
 * Each is held in a lazily built array whose order must match codes 0 to 10; LOCAL is answered
 * separately for name and image. fixDescriptionFromClientArray gives a client a description that
 * no existing client already uses, ignoring case.
 */
package com.BraroTra.ZWCAD.Client;

import com.BraroTra.ZWCAD.Client.Net.BaiduCloud.ZWBaiduCloudClient;
import com.BraroTra.ZWCAD.Client.Net.Box.ZWBoxClient;
import com.BraroTra.ZWCAD.Client.Net.DropBox.ZWDropBoxClient;
import com.BraroTra.ZWCAD.Client.Net.GoKuai.ZWGoKuaiClient;
import com.BraroTra.ZWCAD.Client.Net.GoogleDrive.ZWGoogleDriveClient;
import com.BraroTra.ZWCAD.Client.Net.Kenesto.ZWKenestoClient;
import com.BraroTra.ZWCAD.Client.Net.KuaiPan.ZWKuaiPanClient;
import com.BraroTra.ZWCAD.Client.Net.SkyDrive.ZWSkyDriveClient;
import com.BraroTra.ZWCAD.Client.Net.SugarSync.ZWSugarSyncClient2;
import com.BraroTra.ZWCAD.Client.Net.WebDav.ZWWebDavClient;
import com.BraroTra.ZWCAD.Client.Net.YandexDisk.ZWYandexDiskClient;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;

import java.util.ArrayList;
import java.util.Locale;

public final class ZWClientFactory {
	private static String[] clientNameArray = null;
	private static int[] clientImageArray = null;
	private static Class<?>[] clientClassArray = null;

	/**
	 * Besides LOCAL, only codes 0 to 10 are valid; a negative code or one above 11 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getClientName(int clientType) {
		if (clientNameArray == null) {
			clientNameArray = new String[] {
					"Dropbox",
					"OneDrive",
					"Google Drive",
					"Other WebDAV",
					"Baidu Pan",
					"Kuaipan",
					"GoKuai",
					"Box",
					"SugarSync",
					"Yandex.Disk",
					"Kenesto"
			};
		}
		switch (clientType) {
		case ZWClientType.LOCAL: return ZWLocalizationString.localDrawings();
		default: return clientNameArray[clientType];
		}
	}

	public static int getClientImage(final int clientType) {
		if (clientImageArray == null) {
			clientImageArray = new int[] {
					R.drawable.drive_dropbox,
					R.drawable.drive_skydrive,
					R.drawable.drive_googledrive,
					R.drawable.drive_webdav,
					R.drawable.drive_baidupan,
					R.drawable.drive_kuaipan,
					R.drawable.drive_gokuai,
					R.drawable.drive_box,
					R.drawable.drive_sugarsync,
					R.drawable.drive_yandexdisk,
					R.drawable.drive_kenesto
			};
		}
		switch (clientType) {
		case ZWClientType.LOCAL: return R.drawable.folder_local_item;
		default: return clientImageArray[clientType];
		}
	}

	/**
	 * Instantiates the class for codes 0 to 10 by reflection through its no-argument constructor.
	 * The array has no LOCAL entry, so LOCAL and any other code throw, as do reflection failures,
	 * through the declared Exception.
	 */
	public static ZWClient createClient(final int clientType) throws Exception {
		if (clientClassArray == null) {
			clientClassArray = new Class[] {
					ZWDropBoxClient.class,
					ZWSkyDriveClient.class,
					ZWGoogleDriveClient.class,
					ZWWebDavClient.class,
					ZWBaiduCloudClient.class,
					ZWKuaiPanClient.class,
					ZWGoKuaiClient.class,
					ZWBoxClient.class,
					ZWSugarSyncClient2.class,
					ZWYandexDiskClient.class,
					ZWKenestoClient.class
			};
		}
		return (ZWClient) clientClassArray[clientType].newInstance();
	}

	/**
	 * Returns true only when a new description was set, which happens when the current one is
	 * null, empty, or equal to an existing client's ignoring case. A distinct description is left
	 * as is and false is returned.
	 */
	public static boolean fixDescriptionFromClientArray(ZWClient client, ArrayList<ZWClient> clientArray) {
		boolean changed = false;
		boolean needFixDescription = false;
		if (client.getDescription() == null || client.getDescription().equalsIgnoreCase("")) {
			needFixDescription = true;
		} else {
			for (ZWClient exist : clientArray) {
				if (client.getDescription().equalsIgnoreCase(exist.getDescription())) {
					needFixDescription = true;
					break;
				}
			}
		}
		if (needFixDescription) {
			// The base text is the service name; for example, type 0 gives "Dropbox".
			String newDescription = getClientName(client.getClientType());
			// With no existing clients there is nothing to collide with, so the bare service name
			// is used.
			if (clientArray.size() == 0) {
				client.setDescription(newDescription);
				changed = true;
			} else {
				String resultDescription = newDescription;
				boolean descriptionFound = false;
				int index = 1;
				// Append an increasing number until the description no longer collides
				while (!descriptionFound) {
					boolean found = false;
					for (ZWClient exist : clientArray) {
						if (resultDescription.equalsIgnoreCase(exist.getDescription())) {
							found = true;
							break;
						}
					}
					if (found) {
						// Example: with "Dropbox" and "Dropbox1" taken, "Dropbox" collides, then
						// "Dropbox1" collides, then "Dropbox2" is free and is used.
						resultDescription = String.format(Locale.getDefault(), "%s%d", newDescription, index++);
					} else {
						descriptionFound = true;
					}
				}
				client.setDescription(resultDescription);
				changed = true;
			}
		}
		return changed;
	}

}
