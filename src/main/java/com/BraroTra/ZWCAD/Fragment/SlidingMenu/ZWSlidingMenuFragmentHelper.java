/*
 * Maps sliding-menu row indexes to their titles, icons and fragments. getMenu returns a row's pair
 * of title string id and icon drawable id from a table built on first use. getMenuFragment builds
 * a new fragment for the same index and picks among variants using preferences, the login state
 * and the number of cloud clients. Choosing the cloud row can also show a notice that appears only
 * while a stored first-run flag is true.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.User.ZWLoginFragment;
import com.BraroTra.ZWCAD.Fragment.User.ZWUserInfoFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;

public final class ZWSlidingMenuFragmentHelper {
	public static final String TAG = "SlidingMenuTag";
	/**
	 * These values index the rows of sMenuArray. Row 0 is the header, 9 is Exit, and neither has a
	 * fragment.
	 */
	public static final int LATEST_MENU = 2;
	public static final int LOCAL_MENU = 3;
	public static final int USER_MENU = 1;
	public static final int CLOUD_MENU = 4;
	public static final int BOOKMARK_MENU = 5;
	public static final int HELP_MENU = 6;
	public static final int SETTING_MENU = 7;
	public static final int ACTIVITY_MENU = 8;
	/**
	 * FIRST_RUN is the boolean key, inside the preferences file named FIRST_TAG, that records
	 * whether the cloud notice is still due.
	 */
	public static final String FIRST_RUN = "first";
	public static final String FIRST_TAG = "first_run";
	/**
	 * While false, the cloud notice is skipped even if the stored flag is still true; nothing in
	 * this class writes it.
	 */
	public static boolean isRun=true;
	
	/**
	 * Returns null for any index without a case, including 0 and 9.
	 */
	public static Fragment getMenuFragment(int index, Context context) {
		Fragment fragment = null;
		switch (index) {
		case LATEST_MENU:
			fragment = new ZWLatestSlidingMenuFragment();
			break;
		case LOCAL_MENU:
			// The IsSdCard default preference, false when unset, picks the SD card browser over
			// the local file fragment.
			boolean isSdCard = PreferenceManager.getDefaultSharedPreferences(
					context).getBoolean("IsSdCard", false);
			fragment = isSdCard ? new ZWSdFileSlidingMenuFragment()
					: ZWLocalFileSlidingMenuFragment.newInstance();
			break;
		case USER_MENU:
			fragment = getUserSlidingMenuFragment();
			break;
		case CLOUD_MENU:
			SharedPreferences preferences = context.getSharedPreferences(
					FIRST_TAG, 0);
			boolean user_first = preferences.getBoolean(FIRST_RUN, true);
			SharedPreferences.Editor editor = preferences.edit();
			// The stored flag is written false right after the dialog is shown, so later calls
			// skip it, and a fragment is returned in both cases.
			if (user_first&&isRun) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.FirstRun);
				builder.setNegativeButton(R.string.OK, null);
				builder.show();
				editor.putBoolean(FIRST_RUN, false).commit();
			}
			fragment = getNetFileSldingMenuFragment();
			break;
		case BOOKMARK_MENU:
			fragment = new ZWBookmarkFileSlidingMenuFragment();
			break;
		case HELP_MENU:
			fragment = new ZWHelpSlidingMenuFragment();
			break;
		case SETTING_MENU:
			fragment = new ZWSettingSlidingMenuFragment();
			break;
		case ACTIVITY_MENU:
			fragment = new ZWActivitySlidingMenuFragment();
			break;
		default:
			break;
		}
		return fragment;
	}
	
	/**
	 * Each row is {title string id, icon drawable id}; the header row's icon is 0.
	 */
	private static int[][] sMenuArray = null;
	public static int[] getMenu(int section) {
		if(sMenuArray == null){
			sMenuArray = new int[][]{
					{R.string.app_name, 0},
					{R.string.Login, R.drawable.slidemenu_member},
					{R.string.LatestDrawings, R.drawable.slidemenu_recent},
					{R.string.LocalDrawings, R.drawable.slidemenu_local},
					{R.string.CloudDrawings, R.drawable.slidemenu_net},
					{R.string.StarDrawings, R.drawable.slidemenu_bookmark},
					{R.string.Help, R.drawable.slidemenu_help},
					{R.string.Setting, R.drawable.slidemenu_setting},
					{R.string.Activity, android.R.drawable.ic_menu_my_calendar},
					{R.string.Exit, R.drawable.slidemenu_exit}
			};
		}
		// section must be 0 to 9; any other value throws ArrayIndexOutOfBoundsException.
		return sMenuArray[section];
	}

	public static Fragment getNetFileSldingMenuFragment() {
		// One client opens straight into its "/" path, created with CLOUD_MENU and 0. A count of 0
		// gives the all-clients fragment, and any other count gives the two-client fragment.
		if(ClientManager.getInstance().getClientCount() == 1){
			return ZWNetFileSlidingMenuFragment.newInstance(
					CLOUD_MENU,
					0, "/");
		} else if(ClientManager.getInstance().getClientCount() == 0){
			return new ZWNetFileAllSlidingMenuFragment();
		} else {
			return new ZWNetFileTwoSlidingMenuFragment();
		}
	}

	public static Fragment getUserSlidingMenuFragment() {
		// Decided on each call, so the user row shows account info once logged in and the login
		// form otherwise.
		return ZWUser.shareInstance().isLogined() ? new ZWUserInfoFragment()
				: new ZWLoginFragment();
	}

}
