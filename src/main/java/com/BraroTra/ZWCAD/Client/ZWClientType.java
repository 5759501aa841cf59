/*
 * Integer codes for storage sources. Codes 0 to 10 are cloud services, in the same order as
 * ZWClientFactory's name, image and class arrays. 11 is local drawings, and 12 to 14 classify file
 * paths.
 */
package com.BraroTra.ZWCAD.Client;

public final class ZWClientType {
	public final static int DROPBOX = 0;
	public final static int SKYDRIVE = 1;
	public final static int GOOGLEDRVIE = 2;
	public final static int WEBDAV = 3;
	public final static int BAIDUPAN = 4;
	public final static int KUAIPAN = 5;
	public final static int GOKUAI = 6;
	public final static int BOX = 7;
	public final static int SUGARSYNC = 8;
	public final static int YANDEXDISK = 9;
	public final static int KENESTO = 10;

	/**
	 * ZWClientFactory answers LOCAL outside its arrays for name and image, and createClient has no
	 * class for it.
	 */
	public final static int LOCAL = 11;

	//file path
	public final static int CONTENT = 12;		//content:// android.net.Uri type
	public final static int FILE = 13;			//file:// path
	public final static int SDCARD = 14;
}
