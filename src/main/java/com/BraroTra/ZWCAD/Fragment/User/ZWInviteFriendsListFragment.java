/*
 * Shows a list of social platforms and shares a randomly chosen invitation message to the one the
 * user taps, using the Umeng share SDK. onCreateView caches a local PNG, reads the region flag and
 * invite URL, and builds the remote share image. onActivityCreated installs the adapter and a
 * click handler that throttles taps for two seconds and records the position. The click then goes
 * through requestPermissionsAndShare, which may loop through onRequestPermissionsResult, before
 * shareSelectedPlatform dispatches on domesticPlatforms and selectedPosition and logs an analytics
 * event. The adapter and shareSelectedPlatform must agree on which platform sits at each index.
 */
package com.BraroTra.ZWCAD.Fragment.User;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ListFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import app.file.AnalyticsBase;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWInviteFriendsListFragment extends  ListFragment
{
	private PlatformAdapter adapter;
	/**
	 * Filled in onCreateView and reread in shareToTwitter; it is both the format argument of the
	 * content templates and the target URL of the link shares.
	 */
	private String inviteFriendsUrl=null;
	/**
	 * Chooses the platform set: true gives five rows, false four. Both the adapter and
	 * shareSelectedPlatform read it, so the row order and the dispatch order must stay in step.
	 */
	private boolean domesticPlatforms=true;
	/**
	 * Static path of the cached PNG, or null when saving failed. shareToPlatform attaches the
	 * image only when it is non-null, so it shares text alone otherwise.
	 */
	private static String sharePicturePath;
	/**
	 * Stays -1 until a row is tapped. It is kept in a field because sharing may resume later from
	 * onRequestPermissionsResult. A value of -1 falls to the default branches, so nothing is
	 * shared and a null platform is logged.
	 */
	private int selectedPosition=-1;
	/**
	 * Written by the throttle thread and read on the UI thread; volatile makes the thread's reset
	 * visible to later taps.
	 */
	private static volatile boolean clickEnabled=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the Up button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        // All callbacks are empty, so share results are ignored. This one instance is passed to
        // every share call.
        shareListener=new UMShareListener() {
            /**
             * @param platform 平台类型
             * @descrption 分享成功的回调
             */
            @Override
            public void onResult(SHARE_MEDIA platform) {

            }
            /**
             * @param platform 平台类型
             * @param t 错误原因
             * @descrption 分享失败的回调
             */
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }
            /**
             * @param platform 平台类型
             * @descrption 分享取消的回调
             */
            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState){
        // Runs before anything else so that the local image file exists by the time the
        // international platforms share it.
        saveShareImage();
		domesticPlatforms= DeviceUtils.isDomesticRegion();
        inviteFriendsUrl= ZWUser.shareInstance().getInviteFriendsUrl();
        // Used only by the QQ, QZone, Weixin and Tencent shares; shareToPlatform attaches the
        // local file instead.
        shareImage=new UMImage(getActivity(),getResources().getString(R.string.OfficialShareImage));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

	private  void saveShareImage(){
        // Any Throwable while building the path, creating the file or encoding the bitmap lands in
        // the catch below.
        try {
            sharePicturePath=getActivity().getExternalCacheDir().getPath()+"/Share_gwshare.png";
            File file = new File(sharePicturePath);
            // The file is written only once; an existing file at the path is reused as is.
            if (!file.exists()){
                file.createNewFile();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.share_weibo);
                FileOutputStream os = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG,100,os);
                os.flush();
                os.close();
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
            // Removes any partial file and clears the path, so later international shares go out
            // as text only.
            if (sharePicturePath!=null)
                new File(sharePicturePath).delete();
            sharePicturePath=null;
        }
	}

	private String[] getShareTitleAndContent(){
		String[] titleArray=getResources().getStringArray(R.array.ShareTitle);
		String[] contentFormatArray=getResources().getStringArray(R.array.ShareContent);
		// Math.random is in [0,1), so the index is in 0..n-1; for example n=3 and r=0.7 gives
		// floor(2.1)=2. The same index picks the content, so ShareContent needs at least as many
		// entries as ShareTitle.
		int index=(int)Math.floor(Math.random()*titleArray.length);
		String[] shareTitleAndContent=new String[2];
		shareTitleAndContent[0]=titleArray[index];
		// Puts the invite URL into the chosen template.
		shareTitleAndContent[1]=String.format(contentFormatArray[index],inviteFriendsUrl);
		return shareTitleAndContent;
	}

	private void shareToQZone(){
        // A missing QQ app shows a toast and returns without sharing, but shareSelectedPlatform
        // still logs the analytics event afterwards.
        if(!UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.QQ)) {
            ToastHelper.showToast(R.string.NotInstallQQ);
            return;
        }
		String[] shareTitleAndContent=getShareTitleAndContent();
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QZONE)
				.withTitle(shareTitleAndContent[0])
				.withText(shareTitleAndContent[1])
                .withMedia(shareImage)
				.withTargetUrl(inviteFriendsUrl)
                .setCallback(shareListener)
				.share();
	}

    UMImage shareImage;
    UMShareListener shareListener;

	private void shareToQQ(){
        if(!UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.QQ)) {
            ToastHelper.showToast(R.string.NotInstallQQ);
            return;
        }
		String[] shareTitleAndContent=getShareTitleAndContent();
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.QQ)
				.withTitle(shareTitleAndContent[0])
				.withText(shareTitleAndContent[1])
                .withMedia(shareImage)
				.withTargetUrl(inviteFriendsUrl)
                .setCallback(shareListener)
				.share();
	}

	/**
	 * Unlike the other link shares, no target URL is set; the URL only appears inside the text.
	 */
	private void shareToTencentWeibo(){
		String[] shareTitleAndContent=getShareTitleAndContent();
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.TENCENT)
				.withTitle(shareTitleAndContent[0])
				.withText(shareTitleAndContent[1])
                .withMedia(shareImage)
                .setCallback(shareListener)
				.share();
	}

    /**
     * No install check here, unlike the QQ and QZone paths.
     */
    private void shareToWeixin() {
		String[] shareTitleAndContent=getShareTitleAndContent();
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
				.withTitle(shareTitleAndContent[0])
				.withText(shareTitleAndContent[1])
                .withMedia(shareImage)
				.withTargetUrl(inviteFriendsUrl)
                .setCallback(shareListener)
				.share();
	}

	private void shareToWeixinCircle() {
		String[] shareTitleAndContent=getShareTitleAndContent();
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.withTitle(shareTitleAndContent[0])
                .withText(shareTitleAndContent[1])
                .withMedia(shareImage)
                .withTargetUrl(inviteFriendsUrl)
                .setCallback(shareListener)
                .share();
	}

	/**
	 * Each international platform goes through shareToPlatform: content text plus the cached local
	 * image, with no title.
	 */
	private void shareToFacebook(){
		shareToPlatform(SHARE_MEDIA.FACEBOOK);
	}

	private void shareToTumblr() {
		shareToPlatform(SHARE_MEDIA.TUMBLR);
	}

	private void shareToGooglePlus() {
		shareToPlatform(SHARE_MEDIA.GOOGLEPLUS);
		
	}

	private void shareToTwitter() {
		// Reads the invite URL again right before sharing. It uses the shorter ShareContentShort
		// templates and sends no title, image or target URL.
		inviteFriendsUrl= ZWUser.shareInstance().getInviteFriendsUrl();
		String[] contentFormatArray=getResources().getStringArray(R.array.ShareContentShort);
		int index=(int)Math.floor(Math.random()*contentFormatArray.length);
		String contentStr=String.format(contentFormatArray[index],inviteFriendsUrl);
		
		new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.TWITTER)
				.withText(contentStr)
                .setCallback(shareListener)
				.share();
	}	

	private void shareToPlatform(SHARE_MEDIA platform){
		String[] shareTitleAndContent=getShareTitleAndContent();
        // Only the content element of the pair is used; the title is dropped.
        ShareAction shareAction=new ShareAction(getActivity()).setPlatform(platform).withText(shareTitleAndContent[1]);
        if (sharePicturePath!=null)
            shareAction.withMedia(new UMImage(getActivity(),new File(sharePicturePath)));
        shareAction.setCallback(shareListener)
				.share();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar=getActivity().getActionBar();
		// getActionBar can return null, for example under a theme without an action bar.
		if (actionBar!=null)
			actionBar.setDisplayHomeAsUpEnabled(true);
		getActivity().setTitle(R.string.PlatformShare);
		
		adapter=new PlatformAdapter();
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // Taps during the two-second window are dropped silently, with no toast.
                if (clickEnabled) {
                    if (DeviceUtils.isNetworkAvailable()) {
                        // Ignore further clicks for two seconds
                        clickEnabled = false;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clickEnabled = false;
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Set in finally so that taps are re-enabled even if the sleep
                                    // is interrupted.
                                    clickEnabled = true;
                                }
                            }
                        });
                        thread.start();
                        // Stored before the permission request, because the share may only
                        // continue in onRequestPermissionsResult.
                        selectedPosition = position;
                        requestPermissionsAndShare();
                    } else {
                        ToastHelper.showToast(R.string.NoConnection);
                    }
                }
            }
        });
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
		case android.R.id.home:
			// Leaves this screen by popping the fragment back stack.
			getActivity().getFragmentManager().popBackStack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private class PlatformAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// These counts must match the cases in getItemId, getIconResId and
			// shareSelectedPlatform.
			if (domesticPlatforms)
				return 5;
			else
				return 4;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no data object; the label is encoded in getItemId instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is the string resource ID of the platform label; getView casts it back to
			// int for getString. The default 0 is never reached for positions below getCount.
			if (domesticPlatforms){
				switch (position) {
				case 0:
					return R.string.QZone;
				case 1:
					return R.string.Weibo;
				case 2:
					return R.string.WeixinCircle;
				case 3:
					return R.string.Weixin;
				case 4:
					return R.string.QQ;
				default:
					return 0;
				}
			}else{
				switch (position) {
				case 0:
					return R.string.Facebook;
				case 1:
					return R.string.Twitter;
				case 2:
					return R.string.Google;
				case 3:
					return R.string.Tumblr;
				default:
					return 0;
				}
			}
			
		}

		public int getIconResId(int position){
			if (domesticPlatforms){
				switch (position) {
				case 0:
					return R.drawable.share_qzone;
				case 1:
					return R.drawable.share_tencentwb;
				case 2:
					return R.drawable.share_weixincircle;
				case 3:
					return R.drawable.share_weixin;
				case 4:
					return R.drawable.share_qq;
				default:
					return 0;
				}
			}else{
				switch (position) {
				case 0:
					return R.drawable.share_facebook;
				case 1:
					return R.drawable.share_twitter;
				case 2:
					return R.drawable.share_google;
				case 3:
					return R.drawable.share_tumblr;
				default:
					return 0;
				}
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated for every row and convertView is not reused; the list is at
			// most five rows.
			View view=LayoutInflater.from(getActivity()).inflate(R.layout.invitefriendsitem, null);
			TextView platformName=(TextView)view.findViewById(R.id.platformName);
			platformName.setText(getActivity().getString((int)getItemId(position)));
			Drawable iconDrawable=getResources().getDrawable(getIconResId(position));
			// setCompoundDrawables draws only drawables whose bounds are set, so the icon gets a
			// 45dp square and is placed on the left.
			iconDrawable.setBounds(0, 0, DeviceUtils.dipToPixel(45), DeviceUtils.dipToPixel(45));
			platformName.setCompoundDrawables(iconDrawable, null, null, null);
			return view;
		}
	}

    @SuppressLint("NewApi")
    private void requestPermissionsAndShare(){
        // Runtime permissions exist only from Android M (API 23); older versions share at once.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            String PERMISSIONS[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
                                     Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                     Manifest.permission.GET_ACCOUNTS};
            // Requests only the first missing permission, using code 123, then returns. Each grant
            // re-enters this method through onRequestPermissionsResult. For example, with location
            // and accounts missing: request location, grant, request accounts, grant, and then
            // share.
            for (int i = 0; i < PERMISSIONS.length; i++) {
                if (getActivity().checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{PERMISSIONS[i]}, 123);
                    return;
                }
            }
            shareSelectedPlatform();
        }else{
            shareSelectedPlatform();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // A denial or an empty result (a cancelled dialog) ends the chain without sharing.
                // selectedPosition keeps its value until the next tap.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissionsAndShare();
                }
                break;
        }
    }

    /**
     * Dispatches on the same index order as the adapter. Each branch also records the label used
     * as the analytics value.
     */
    public void shareSelectedPlatform(){
        String platformName=null;
        if (domesticPlatforms){
            switch (selectedPosition) {
                case 0:
                    shareToQZone();
                    platformName="QZone";
                    break;
                case 1:
                    shareToTencentWeibo();
                    platformName="TencentWeibo";
                    break;
                case 2:
                    shareToWeixinCircle();
                    platformName="WeixinCircle";
                    break;
                case 3:
                    shareToWeixin();
                    platformName="Weixin";
                    break;
                case 4:
                    shareToQQ();
                    platformName="QQ";
                    break;
                default:
                    platformName=null;
                    break;
            }
        }else{
            switch (selectedPosition) {
                case 0:
                    shareToFacebook();
                    platformName="Facebook";
                    break;
                case 1:
                    shareToTwitter();
                    platformName="Twitter";
                    break;
                case 2:
                    shareToGooglePlus();
                    platformName="GoolePlus";
                    break;
                case 3:
                    shareToTumblr();
                    platformName="Tumblr";
                    break;
                default:
                    platformName=null;
                    break;
            }
        }
        // The event is logged after dispatch whether or not a share actually started. With
        // org.json, putting a null value removes the key, so the default branch logs an empty
        // object.
        JSONObject parameters = null;
        try {
            JSONObject platformParameters = new JSONObject();
            platformParameters.put("Shared platform",platformName);
            parameters = platformParameters;
        } catch (JSONException e) {

        }
        // parameters stays null only if building the JSON object threw.
        AnalyticsBase.logEventWithParams("Invite Friends", parameters);
    }
}
