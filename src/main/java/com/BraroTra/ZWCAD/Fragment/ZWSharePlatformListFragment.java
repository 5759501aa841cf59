/*
 * Shows a list of social share targets and, when a row is tapped, posts a fixed promotional text,
 * link and image to the chosen platform. The locale flag set in onCreateView picks one of two
 * lists: six targets handled through a Umeng UMSocialService controller, or four handled through
 * ShareSDK. onCreateView must run before onActivityCreated, since it sets the locale flag, the
 * share strings and the controller that the adapter and share later read. A static flag, reset by
 * a background thread, drops taps that arrive within two seconds of the last share. initImagePath
 * copies a bundled drawable into the external cache so OnekeyShare can share it by file path.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.ListFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tumblr.Tumblr;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;
import com.BraroTra.ZWCAD.Utilities.ZWUtility;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.File;
import java.io.FileOutputStream;

public class ZWSharePlatformListFragment extends ListFragment
{
	/**
	 * Row positions for the zh-CN list, 0 to 5, matching getCount's 6; share, getItemId and
	 * getItemImageId all switch on them.
	 */
	private static final int sWeiXinCircle  = 3;
	private static final int sWeiXin        = 4;
	private static final int sQQ            = 5;

	private static final int sQZone         = 0;
	private static final int sSina          = 1;
    private static final int sTencentWB     = 2;	
	
	/**
	 * Row positions for the other list, 0 to 3, matching getCount's 4; they reuse the zh-CN
	 * numbers, so mIsZhCN decides which platform a position means.
	 */
	private static final int sFacebook		= 0;	
	private static final int sTwitter       = 1;
	private static final int sGooglePlus    = 2;		
	private static final int sTumblr        = 3;		
	
	/**
	 * Passed as the theme argument to supportAppPlatform for Facebook and Twitter.
	 */
	public static  final String sShareTheme = "1.3.0";
	/**
	 * Volatile because the UI thread clears it and a background thread sets it back; being static,
	 * the throttle is shared by every instance of this fragment.
	 */
	private static volatile boolean sCanClicked      = true;
	private static final long sTimeInterval = 2000;
	private static final String IMAGE_NAME = "Share_Image.png";
	/**
	 * Filled by initImagePath; stays null if the image could not be written, and showShare then
	 * passes null as the image path.
	 */
	private static String sShareLocalImagePath = null;
	

	/**
	 * Kept across view recreation; configPlatformSSO still re-registers its handlers on every
	 * onCreateView.
	 */
	private UMSocialService mController = null;
	private ShareListAdapter mAdapter;

	private UMImage mImage = null;
	private String mTitle = null;
	/**
	 * Filled by configPlatformSSO: mContent is the share text with the link appended,
	 * mContentWithoutUrl the same text without it, mTwitterContent a shorter text plus the link.
	 */
	private String mContent = null;
	private String mTargetUrl = null;
	private String mWXAppId = null;
	private String mTwitterContent = null;
	private String mContentWithoutUrl = null;	

	/**
	 * Read by the adapter and by share, so it must be set before the adapter is attached in
	 * onActivityCreated.
	 */
	private boolean mIsZhCN = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if (mController == null)
		{
			mController = new UMSocialService();

		}
		
		initImagePath();
		
		mIsZhCN = ZWUtility.isZhCN();
		
		configPlatformSSO();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	private void initImagePath()
	{
		try
		{
			// getExternalCacheDir returns null when external storage is unavailable; the resulting
			// exception is caught below and leaves the path null.
			String cachePath = getActivity().getExternalCacheDir().getPath();
			sShareLocalImagePath = cachePath  + "/" + IMAGE_NAME;
			File file = new File(sShareLocalImagePath);
			// An existing file is reused as it is, so the drawable is decoded and written only on
			// the first run.
			if ( !file.exists())
			{
				file.createNewFile();
				
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_image);
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				pic.compress( Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();				
			}	
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			// Deleting the partial file keeps the exists check above from accepting an empty or
			// truncated file on the next call.
			if (sShareLocalImagePath != null)
			{
				new File(sShareLocalImagePath).delete();
			}
			sShareLocalImagePath = null;
		}
	}

	/**
	 * 根据不同的平台配置不同的分享内容</br>
	 */
	private void configPlatformSSO()
	{
		mImage = new UMImage(getActivity(), getResources().getString(R.string.OfficialShareImage));
		
		mTargetUrl = getResources().getString(R.string.OfficialPage);
		
		// Chained assignment: both fields get the base text, then only mContent has the link
		// appended; base text "A" and link "U" give mContent "AU" and mContentWithoutUrl "A".
		mContentWithoutUrl = mContent = getResources().getString(R.string.OfficialShareContent);
		mContent += mTargetUrl;

		mTitle = getResources().getString(R.string.OfficialShareTitle);
		mWXAppId = getResources().getString(R.string.WeiXinAppId);
		
		mTwitterContent = getResources().getString(R.string.OfficialShareContentShort);
		mTwitterContent += mTargetUrl;

		/* qzone */
		mController.getConfig().setSsoHandler(new QZoneSsoHandler(getActivity()));
		// appid与appkey
		mController.getConfig().supportQQPlatform(getActivity(), "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY", mTargetUrl);
		
		/* Sina Tencent weixin */
		// 支持新浪
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 支持腾讯微博
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());	
		// 微信
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(getActivity(), mWXAppId, mTargetUrl);
		// The friend and moments handlers each take their title through a separate setter.
		wxHandler.setWXTitle(mTitle);
		// 朋友圈
		UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(getActivity(), mWXAppId , mTargetUrl);
		wxCircleHandler.setCircleTitle(mTitle);
	
		/* Facebook */
		mController.getConfig().supportAppPlatform(getActivity(), SHARE_MEDIA.FACEBOOK, sShareTheme, true);
		
		/* Twitter */
		mController.getConfig().supportAppPlatform(getActivity(),
				SHARE_MEDIA.TWITTER, sShareTheme, true);
	}

	/* qzone */
	/**
	 * 分享到QQ空间</br>
	 */
	private void shareToQQZone()
	{
		// The QZone link is given both to the controller and to the content object below.
		mController.setAppWebSite(SHARE_MEDIA.QZONE, mTargetUrl);

		QZoneShareContent qzone = new QZoneShareContent();
		// 设置分享文字
		qzone.setShareContent(mContent);
		qzone.setTitle(mTitle);
		qzone.setTargetUrl(mTargetUrl);
		
		// 设置分享图片
		qzone.setShareImage(mImage);
		// Each share method sets its own content on the shared controller just before posting.
		mController.setShareMedia(qzone);
		postShare(SHARE_MEDIA.QZONE);
	}

	/**
	 * 分享到QQ平台</br>
	 */
	private void shareToQQPlatform()
	{
		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mContent);
		qqShareContent.setTitle(mTitle);
		qqShareContent.setShareImage(mImage);
		qqShareContent.setTargetUrl(mTargetUrl);

		mController.setShareMedia(qqShareContent);

		postShare(SHARE_MEDIA.QQ);

	}	
	
	/* Sina */
	/**
	 * 分享到新浪微博</br>
	 */
	private void shareToSina()
	{
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(mContent);
		sinaShareContent.setShareImage(mImage);
		mController.setShareMedia(sinaShareContent);

		postShare(SHARE_MEDIA.SINA);
	}

    /* Tencent WB */
    /**
     * 分享到腾讯微博</br>
     */
	private void shareToTxWB()
	{
		// 添加腾讯微博
		TencentWbShareContent tencentWbShareContent = new TencentWbShareContent();
		tencentWbShareContent.setShareContent(mContent);
		tencentWbShareContent.setShareImage(mImage);
		mController.setShareMedia(tencentWbShareContent);

		postShare(SHARE_MEDIA.TENCENT);
	}

	/**
	 * 微信分享</br>
	 */
	private void shareToWeiXin()
	{
		// 设置微信好友分享内容
		mController.setShareContent(mContent);
		// 设置分享图片
		mController.setShareImage(mImage);

		postShare(SHARE_MEDIA.WEIXIN);
	}

	/**
	 * 微信朋友圈分享</br>
	 */
	private void shareToWeiXinCircle()
	{
		// 设置图文分享内容
		mController.setShareContent(mContent);
		// 设置图片分享内容
		mController.setShareImage(mImage);
		
		postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/**
	 * FaceBook</br>
	 */
	private void shareToFacebook()
	{
		// Facebook and Tumblr open the ShareSDK OnekeyShare UI instead of posting through the
		// Umeng controller.
		showShare(false, "Facebook");
	}

	/**
	 * Tumblr</br>
	 */
	private void shareToTumblr()
	{
		showShare(false, Tumblr.NAME);
	}	
	
	/**
	 * Google Plus</br>
	 */
	private void shareToGooglePlus()
	{
		// Google+ posts text only, straight through the platform object; if isValid fails, a toast
		// shows with "google+" formatted into the NotInstallAppEn string.
		ShareSDK.initSDK(getActivity());
		GooglePlus.ShareParams sp = new GooglePlus.ShareParams();
		sp.setText(mContent);
		
		Platform gp = ShareSDK.getPlatform(getActivity(), GooglePlus.NAME);
		
		if (gp.isValid())
		{
			gp.share(sp);		
		}
		else
		{
			ZWMessageToast.showMessage(String.format(getResources().getString(R.string.NotInstallAppEn), "google+"));
		}
	}	

	/**
	 * Twitter</br>
	 */
	private void shareToTwitter()
	{
		// Twitter gets the short text plus link, with no image set.
		mController.setShareContent(mTwitterContent);
		postShare(SHARE_MEDIA.TWITTER);
	}	
	
	private void showShare(boolean silent, String platform) {
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// Tumblr gets the text without the link; every other platform gets mContent, which already
		// ends in the same link that setUrl passes below.
		if (Tumblr.NAME.equalsIgnoreCase(platform))
		{
			oks.setText(mContentWithoutUrl);	
		}
		else
		{
			oks.setText(mContent);
		}
		
		
		// 本地图片路径
		oks.setImagePath(sShareLocalImagePath);
		
		// 分享链接
		oks.setUrl(mTargetUrl);
		oks.setSilent(silent);
		// Every caller in this class passes a non-null platform name.
		if (platform != null) {
			 oks.setPlatform(platform);
		 }
		// 启动分享GUI
		oks.show(getActivity());

	}

	/**
	 * 发送分享</br>
	 */
	private void postShare(SHARE_MEDIA media)
	{
		// QQ and QZone need the QQ app package; if it is missing, a toast shows and nothing is
		// posted. Other media post at once, and the empty listener means the result is never
		// reported to the user.
		if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE)
		{
			if (ZWUtility.wasAppInstalled("com.tencent.mobileqq", null) == false)
			{
				ZWMessageToast.showMessage(R.string.NotInstallQQ);
				return;
			}
		}
		mController.postShare(getActivity(), media, new SocializeListeners.SnsPostListener()
		{
			@Override
			public void onStart()
			{
					
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity)
			{
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ActionBar actionBar = getActivity().getActionBar();

		// getActionBar returns null when the activity's theme has no action bar.
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		getActivity().setTitle(R.string.PlatformShare);
		
		// Attached here, after onCreateView has set mIsZhCN, which getCount and getView read.
		mAdapter = new ShareListAdapter();
		setListAdapter(mAdapter);
		ListView listView = getListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{			
				// Taps during the interval are dropped silently; a tap with no network shows a
				// toast and does not start the interval.
				if (sCanClicked)
				{								
					if (ZWUtility.checkNetWorkAvailable())
		    		{		    			
						// The flag is cleared before share runs on the UI thread, and the thread
						// sets it back in finally even if sleep is interrupted. A tap at 0 s
						// shares, one at 1.5 s is ignored, and one at 2.1 s shares.
						sCanClicked = false;
						// 两次点击之间至少间隔 sTimeInterval 毫秒
						new Thread (new Runnable() 
						{	 			
				            public void run() 
				            {
				            	try
				            	{
				            		Thread.sleep(sTimeInterval);
				            	}
				            	catch (InterruptedException e)
			 					{
				            		e.printStackTrace();
			 					}
				            	finally
				            	{	
				            		sCanClicked = true;
				            	}
				            }	 			
				        }).start();
						share(position);
		    		}
					else
					{
			 			ZWMessageToast.showMessage(R.string.NoConnection);						
					}					
				}				
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean bRet;
		
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Up pops the fragment back stack instead of finishing the activity.
			getActivity().getFragmentManager().popBackStack();
			bRet = true;
			break;

		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
			
		return bRet;
	}
	
	/**
	 * Position 3 means WeiXinCircle when mIsZhCN is true and Tumblr otherwise; positions with no
	 * case do nothing.
	 */
	public void share(int position)
	{
		if (mIsZhCN)
		{
			switch (position)
			{
			case sQZone:
				shareToQQZone();
				break;
			case sQQ:
				shareToQQPlatform();
				break;				
			case sSina:
				shareToSina();
				break;
	        case sTencentWB:
	        	shareToTxWB();
				break;				
			case sWeiXin:
				shareToWeiXin();
				break;
			case sWeiXinCircle:
				shareToWeiXinCircle();
				break;
			default:
				break;
			}
		}		
		else
		{
			switch (position)
			{
			case sFacebook:
				shareToFacebook();
				break;
				
			case sTwitter:
				shareToTwitter();
				break;				
			case sGooglePlus:
				shareToGooglePlus();
				break;
			case sTumblr:
				shareToTumblr();
				break;
			default:
				break;
			}
		}			
	}	

	private class ShareListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return mIsZhCN ? 6 : 4;
		}

		/**
		 * Rows are described by getItemId and getItemImageId, not by an item object.
		 */
		public Object getItem(int position)
		{
			return null;
		}

		/**
		 * The returned id is the string resource id of the row label, which getView casts back to
		 * int for getString; positions with no case give 0.
		 */
		public long getItemId(int position)
		{
			if (mIsZhCN)
			{
				switch (position)
				{
				case sQZone:
					return R.string.QZone;
				case sSina:
					return R.string.SinaWeiBo;
				case sTencentWB:
					return R.string.TencentWeiBo;
				case sWeiXin:
					return R.string.WeiXin;
				case sWeiXinCircle:
					return R.string.WeiXinCircle;
				case sQQ:
					return R.string.QQ;
				default:
					break;
				}
			}
			else
			{
				switch (position)
				{
				case sFacebook:
					return R.string.Facebook;
				case sTwitter:
					return R.string.Twitter;
				case sGooglePlus:
					return R.string.GooglePlus;
				case sTumblr:
					return R.string.Tumblr;
				default:
					break;
				}				
			}
			
			return 0;
		}
		
		/**
		 * Drawable resource id for the row icon, following the same position mapping as getItemId;
		 * positions with no case give 0.
		 */
		public int getItemImageId(int position)
		{
			if (mIsZhCN)
			{
				switch (position)
				{
				case sQZone:
					return R.drawable.share_qzone;
				case sSina:
					return R.drawable.share_sina;
				case sTencentWB:
					return R.drawable.share_tencentwb;
				case sWeiXin:
					return R.drawable.share_weixin;
				case sWeiXinCircle:
					return R.drawable.share_weixincircle;
				case sQQ:
					return R.drawable.share_qq;
				default:
					break;
				}
			}
			else
			{
				switch (position)
				{
				case sFacebook:
					return R.drawable.share_facebook;
				case sTwitter:
					return R.drawable.share_twitter;
				case sGooglePlus:
					return R.drawable.share_google;
				case sTumblr:
					return R.drawable.share_tumblr;
				default:
					break;
				}					
			}
			
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is not used, so every call inflates a fresh row.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.sharelistrow, null);
			
			TextView textView = (TextView) view.findViewById(R.id.cloudfolder_text);
			textView.setText(getActivity().getString((int) getItemId(position)));
			
			ImageView img = (ImageView) view.findViewById(R.id.cloudfolder_icon);
			img.setBackgroundResource(getItemImageId(position));
			
			return view;
		}
	}
}
