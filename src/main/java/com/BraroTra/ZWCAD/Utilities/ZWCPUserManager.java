/*
 * Keeps the signed-in account as a singleton, loading a serialized user record from shared
 * preferences on first access and writing it back after each change. Login, logout, token refresh
 * and premium refresh update that record from CadPocketsApiManager responses and then persist it
 * through saveUser. getValidAccessToken merges concurrent refresh requests so one refresh answers
 * every waiting callback. setAppContext has to run before getInstance, because loading and saving
 * both read preferences through that context. Binding, purchase and re-login flows post work on
 * activity task queues and open ZWCPWebActivity with an IntentTag extra.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.Fragment.Dialog.ZWReOAuthFragment;
import com.ElreVan.Api.Utilities.ZcPaletteManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_FeatureManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWBindDialogFragment;
import com.BraroTra.ZWCAD.Payment.ZWPaymentInterface;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import app.error.ErrorInfo;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;
import app.error.ToastHelper;
import app.file.AnalyticsBase;
import app.file.DialogHelper;
import app.lifecycle2.TrackerManager;
import tracking.TrackingReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * userInstance is assigned only in getInstance; every other method changes that one record in
 * place.
 */
public class ZWCPUserManager extends ElreVan_Api_User {
	/**
	 * Stored as a whole by Java serialization, so class changes that break deserialization make
	 * getInstance fall back to a fresh record.
	 */
	private ZWCPUserInstance userInstance;
	
	/**
	 * Builds a subscribe tracking record with account id, premium flag, VIP type and time, then
	 * requests upload at once; a JSON failure is printed and the record is still added with
	 * whatever fields were set.
	 */
	private void reportSubscription() {
        JSONObject data = new JSONObject();
        try {
            data.put("accountId", getInstance().getLoginId());
            data.put("isProUser", getInstance().hasPremium());
            data.put("vipType", getVipType());
            // Epoch seconds by integer division, e.g. 1700000000123 ms becomes 1700000000.
            data.put("time", System.currentTimeMillis()/1000);
        }catch (JSONException ex) {
            ex.printStackTrace();
        }
        TrackingReporter.getInstance().addRecord("subscribe", data, false);
        TrackingReporter.getInstance().upload();
    }	
	
	/**
	 * Serializes userInstance, Base64-encodes the bytes and stores them under key User in the
	 * ZWCPUser preferences, the same file and key getInstance reads; observers are notified even
	 * when writing failed.
	 */
	private void saveUser() {
		SharedPreferences sp = appContext.getSharedPreferences("ZWCPUser", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream oo = new ObjectOutputStream(bo);
			oo.writeObject(userInstance);

			byte[] b = bo.toByteArray();

			oo.close();
			bo.close();
			
			ByteArrayOutputStream base64Out = new ByteArrayOutputStream();
			Base64OutputStream b64Out = new Base64OutputStream(base64Out, Base64.DEFAULT);
			
			b64Out.write(b);
			
			// Closing the Base64 stream writes its final partial group and padding, so base64Out
			// is read only after this close.
			b64Out.close();
			base64Out.close();

			// Base64 output is ASCII, so converting with the default charset here and back with
			// getBytes in getInstance gives the same bytes.
			editor.putString("User", new String(base64Out.toByteArray()));

			// commit writes synchronously, so the record is stored before observers are notified.
			editor.commit();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		setChanged();
		notifyObservers(null);
	}
	
	/**
	 * Needed before the first getInstance call; login and refreshPremiumState also cast this
	 * context to ZWApplication.
	 */
	public static void setAppContext(Context context) {
		appContext = context;
	}
	
	/**
	 * Creates the singleton on first call and restores its record from preferences; an empty,
	 * unreadable or undeserializable record yields a new ZWCPUserInstance, so userInstance is
	 * never null afterwards.
	 */
	public static ZWCPUserManager getInstance() {
		if (instance == null) {
            instance = new ZWCPUserManager();

			SharedPreferences sp = appContext.getSharedPreferences("ZWCPUser", Context.MODE_PRIVATE);
			ZWCPUserInstance read = null;

			if (sp != null) {
				String strUser = sp.getString("User", "");

				// With no stored record the default gives zero bytes and decoding is skipped.
				byte[] b = strUser.getBytes();
				if (b.length != 0) {
					ByteArrayInputStream base64In = new ByteArrayInputStream(b);
					Base64InputStream b64In = new Base64InputStream(base64In, Base64.DEFAULT);
					ObjectInputStream oi = null;

					// Reverses saveUser: Base64 decoding wrapped by Java deserialization.
					try {
						oi = new ObjectInputStream(b64In);
						read = (ZWCPUserInstance) oi.readObject();

						oi.close();
						b64In.close();
						base64In.close();
					}
					catch (ClassNotFoundException e) {
						
					}
					catch(IOException e) {
						
					}

				}

			}

		    // Any failed decode leaves read null and falls through to a new record.
		    if (read == null) {
		    	read = new ZWCPUserInstance();
		    }

            instance.userInstance = read;
        }

        return instance;	
	}

	public String getRegistrationDate() {
		return userInstance.registrationDateString();
	}
	
	/**
	 * Launches ZWCPWebActivity directly with the caller's IntentTag, without the task-queue
	 * deferral the other page launchers use.
	 */
	public void openWebPage(final Activity activity, final int intentTag) {
    	Intent intent = new Intent(activity, ZWCPWebActivity.class);
    	intent.putExtra("IntentTag", intentTag);
		activity.startActivity(intent);	    		
	}	
	
	/**
	 * Passes null info whenever error is set, so callers such as refreshPremiumState can branch on
	 * info alone.
	 */
	public void fetchUserInfo(final UserInfoCallback callback) {
		CadPocketsApiManager.getInstance().getUserInfo(null, new CadPocketsApiManager.ResponseCallback() {
			@Override
			public void onResult(JSONObject result, ErrorInfo error) {
				if (error != null) {
					callback.onUserInfo(null, error);
				}
				else {
					callback.onUserInfo(result, error);
				}
			}				
		});
	}
	
	/**
	 * Stores the activity and both runnables, then posts a launch of ZWCPWebActivity with
	 * IntentTag 4; an activity that is not a TaskQueueProvider gets nothing stored or launched,
	 * and neither runnable is run here.
	 */
	private void startBindFlow(final Activity mZWRunnableInterfaceActivity, Runnable runnable, Runnable failRunnable)
	{
        if (mZWRunnableInterfaceActivity instanceof TaskQueueProvider) {
            this.mZWRunnableInterfaceActivity = mZWRunnableInterfaceActivity;
            this.mBindSuccessRunnable = runnable;
            this.mBindFailRunnable = failRunnable;

            ActivityTaskQueue queue = ((TaskQueueProvider) mZWRunnableInterfaceActivity).getTaskQueue();
            // show the bind flow page
            queue.post(new Runnable() {
                @Override
                public void run() {
                    // The queued task re-reads the activity and skips the launch when the queue
                    // has none.
                    Activity activity = queue.getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, ZWCPWebActivity.class);
                        intent.putExtra("IntentTag", 4);
                        activity.startActivity(intent);
                    }
                }
            });
        }
	}	

	/**
	 * Posts the purchase page launch with IntentTag 2; a Google Play build with no loaded products
	 * gets a toast instead.
	 */
	public void openPurchasePage(final Activity activity) {
        if (activity instanceof TaskQueueProvider) {
            ActivityTaskQueue queue = ((TaskQueueProvider) activity).getTaskQueue();
            queue.post(new Runnable() {
                @Override
                public void run() {
                    Activity activityNow = queue.getActivity();
                    if (activityNow != null) {
                        // Check if purchase service is available
                        if (ZWBaseApplication.isGooglePlayBuild() && ZWPaymentInterface.products.size() == 0) {
                            ToastHelper.showMessage("Can't connect to buy service");
                            return;
                        }

                        Intent intent = new Intent(activityNow, ZWCPWebActivity.class);
                        intent.putExtra("IntentTag", 2);
                        activityNow.startActivity(intent);
                    }
                }
            });
        }
    }

	/**
	 * Merges server info into the record and persists it, which also notifies observers.
	 */
	public void updateUserInfo(JSONObject info) {
		userInstance.updateUserInfo(info);
		saveUser();
	}

	/**
	 * Gives code 1 for a SocketTimeoutException or a ConnectException caused by
	 * ConnectTimeoutException, and code 13 for everything else; e.g. a ConnectException with no
	 * cause gives 13, as does a null throwable. errorResponse does not affect the result.
	 */
	public static ErrorInfo toRequestError(Throwable throwable, String errorResponse) {
		if (throwable instanceof SocketTimeoutException)
		{
			return ErrorInfo.fromCode(1);
		}
		else if (throwable instanceof IOException)
		{
			if (throwable instanceof ConnectException) {
				Throwable cause = throwable.getCause();
				if (cause instanceof ConnectTimeoutException)
				{
					return ErrorInfo.fromCode(1);
				}

			}
		}

		return ErrorInfo.fromCode(13);
	}

	/**
	 * Creates the cookie sync manager from the activity held by activityHolder, then removes every
	 * WebView cookie.
	 */
	public static void clearWebCookies() {
		CookieSyncManager.createInstance(ZWBaseMainActivity.activityHolder.getActivity());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeAllCookie();
	}
	
	public boolean hasPremium() {
		return userInstance.isPremiumUser();
	}
	
	@Override
	public boolean isLogined() {
		return userInstance.isLogined();
	}

	/**
	 * Returns false for null info or when the record rejects it; on success it saves first, so
	 * observers and the following steps see the new account, then logs analytics, notifies the
	 * application, logs in the CP client and refreshes teams.
	 */
	public boolean login(JSONObject info) {
		if (info != null) {
			if (userInstance.login(info)) {
				saveUser();
				AnalyticsBase.logPageView(userInstance.getDatebaseId());
				((ZWApplication)appContext).onUserChanged(userInstance.getDatebaseId(), true);
				((ZWCPClient) ClientManager.getInstance().getCpClient()).login();
				TeamManager.getInstance().refresh(null);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Forgets the stored account without the logout's notifications: the browse-only mode keeps
	 * no account.
	 */
	public void clear() {
		userInstance.logOut();
		saveUser();
	}

	/**
	 * The application is told about the change with the database id read before logOut clears the
	 * record; cookie clearing and cloud refresh are posted to activityHolder instead of running
	 * inline.
	 */
	public void logout() {
		AnalyticsBase.logPageView(null);
		((ZWApplication)appContext).onUserChanged(userInstance.getDatebaseId(), false);

		ZWBaseMainActivity.activityHolder.post(new Runnable() {
			@Override
            public void run() {
				clearWebCookies();

				// Cloud refresh happens only when an activity is held, and the cast expects it to
				// be a ZWMainActivity.
				if (ZWBaseMainActivity.activityHolder.getActivity() != null) {
					((ZWMainActivity)ZWBaseMainActivity.activityHolder.getActivity()).refreshCloud();
				}
			}
		});
		
        userInstance.logOut();
		saveUser();

		// Palette file information, the CP client session and tracker state are dropped along with
		// the account.
		ZcPaletteManager.getInstance().clearFileInfos();
		
        ClientManager.getInstance().getCpClient().logOut();
        TrackerManager.getInstance().getTracker().reset();
	}
	
	/**
	 * Sets the refreshing flag while the request is pending and clears it first in the response. A
	 * null result reports the given error, a result lacking any of the three token fields reports
	 * code 13, and a complete result replaces the tokens, saves them and reports the new access
	 * token.
	 */
	private void refreshAccessToken(final AccessTokenCallback callback) {
		userInstance.setRefreshingToken(true);

		RequestParams requestParams = new RequestParams();
		requestParams.put("refresh_token", userInstance.getRefreshToken());

		CadPocketsApiManager.getInstance().refreshToken(requestParams, new CadPocketsApiManager.ResponseCallback() {
			@Override
			public void onResult(JSONObject result, ErrorInfo error) {
				userInstance.setRefreshingToken(false);

				// Checked before error, so a failure without a body skips the re-login check
				// below.
				if (result == null) {
					callback.onAccessToken(null, error);
					return;
				}

				if (error == null) {
					if (!result.has(ZWCPUserInstance.sZW_ACCESSTOKEN)
							|| !result.has(ZWCPUserInstance.sZW_REFRESHTOKEN)
							|| !result.has(ZWCPUserInstance.sZW_TOKENEXPIRED))
					{
						callback.onAccessToken(null, ErrorInfo.fromCode(13));
					}
					else
					{
						userInstance.refreshToken(result.optString(ZWCPUserInstance.sZW_ACCESSTOKEN),
								result.optString(ZWCPUserInstance.sZW_REFRESHTOKEN),
								result.optLong(ZWCPUserInstance.sZW_TOKENEXPIRED));

						saveUser();

						callback.onAccessToken(userInstance.getAccessToken(), null);
					}
				}
				else {
					// Only a body with state 0 and mes.statusCode 400 posts the re-login dialog;
					// other failures only pass the error on.
					if (result.optInt("state") == 0 && result.optJSONObject("mes") != null && result.optJSONObject("mes").optInt("statusCode") == 400) {
						// refresh token failed, need user reauth
						ZWBaseMainActivity.activityHolder.post(new Runnable() {
							@Override
							public void run() {
								// When the posted task finds no activity, no dialog is shown.
								if (ZWBaseMainActivity.activityHolder.getActivity() == null) {
									return;
								}

								android.app.DialogFragment dialog = new ZWReOAuthFragment();
								// titleId and pendingAction are static on ZWReOAuthFragment, so
								// they are set before show and read from the class rather than
								// this dialog instance.
								ZWReOAuthFragment.titleId = R.string.LoginExpired;
								ZWReOAuthFragment.pendingAction = new ZWReOAuthFragment.ActionCallback() {

									@Override
									public void onAction() {
										// Confirming logs out, then opens ZWCPWebActivity with
										// IntentTag 8.
										ZWCPUserManager.getInstance().logout();

										Activity activity = ZWBaseMainActivity.activityHolder.getActivity();

										Intent intent = new Intent(activity, ZWCPWebActivity.class);
										intent.putExtra("IntentTag", 8);
										activity.startActivity(intent);
									}
								};

								// Back presses and outside taps cannot dismiss the dialog.
								dialog.setCancelable(false);

								// DialogFragment.show throws IllegalStateException after the
								// activity has saved its state; the dialog is then dropped.
								try {
									dialog.show(ZWBaseMainActivity.activityHolder.getActivity().getFragmentManager(), null);
								} catch (IllegalStateException e) {

								}
							}
						});
					}


					// The caller gets the error whether or not a dialog was posted.
					callback.onAccessToken(null, error);
				}
			}            
		});
	}
		
	/**
	 * Does nothing when logged out. Online, error -20008 logs out with a toast, missing info falls
	 * back to the local expiry check, and fresh info is saved; with hasSync true a subscription
	 * record is also reported and the membership-expired flag cleared. Offline, only the local
	 * expiry check runs.
	 */
	public void refreshPremiumState(final boolean hasSync) {
		if (!userInstance.isLogined()) {
			return;
		}
		
		if (ElreVan_Api_Utility.checkNetWorkAvailable()) {
			fetchUserInfo(new UserInfoCallback() {
				
				@Override
				public void onUserInfo(JSONObject info, ErrorInfo error) {
					if (error != null && error.getCode() == -20008) {
						// Re-checked because the response arrives later, so a record already
						// logged out is not logged out again.
						if (userInstance.isLogined()) {
							logout();
							ToastHelper.showMessageById(error.getMessageResId());
						}
						
						return;
					}
					
					if (info == null) {
						// Expiry demotes only a premium user and saves only then; e.g. a premium
						// record past its expire time becomes non-premium and is written, while a
						// non-premium record causes no write.
						boolean isExpired = userInstance.checkExpireTime();

						if (userInstance.isPremiumUser()) {
							if (isExpired) {
								userInstance.setPremiumUser(false);

								saveUser();
							}
						}

					} else {
						updateUserInfo(info);
						
						if (hasSync) {
							reportSubscription();
							((ZWApplication)appContext).setNumbershipExpired(false);
						}
					}					
				}
			});
		} else {
			// Same local expiry fallback as when the fetch returns no info.
			boolean isExpired = userInstance.checkExpireTime();

			if (userInstance.isPremiumUser()) {
				if (isExpired) {
					userInstance.setPremiumUser(false);

					saveUser();
				}
			}
		}
	}

    public String getVipType() {
        return userInstance.getVipType();
    }

    public String getExpireDate() {
        return userInstance.expireDateString();
    }
    
    public String getAccessToken() {
        return userInstance.getAccessToken();
    }
    
    @Override
    public String getDatebaseId() {
    	return userInstance.getDatebaseId();
    }

    /**
     * Returns the cached token when no refresh is due and code 13 when no refresh token exists.
     * Otherwise the first caller creates pendingCallbacks and starts one refresh, later callers
     * only join the list, and all receive its single result; callbacks run outside the lock.
     */
    public void getValidAccessToken(final AccessTokenCallback callback) {
		if (!userInstance.needRefreshToken()) {
			callback.onAccessToken(userInstance.getAccessToken(), null);
			return;
		}

		if (userInstance.getRefreshToken() == null) {
			callback.onAccessToken(null, ErrorInfo.fromCode(13));
			return;
		}

		// A non-null pendingCallbacks means a refresh is already pending, so this caller only
		// waits for it.
		synchronized (lock) {
			if (pendingCallbacks != null) {
				pendingCallbacks.add(callback);
				return;
			}

			pendingCallbacks = new ArrayList<>();
			pendingCallbacks.add(callback);
		}

		refreshAccessToken(new AccessTokenCallback() {
			@Override
			public void onAccessToken(String token, ErrorInfo error) {
				ArrayList<AccessTokenCallback> callbacks;

				// Taking the list and nulling it under the lock lets a caller arriving afterwards
				// start a new refresh instead of joining a finished one.
				synchronized (lock) {
					callbacks = pendingCallbacks;
					pendingCallbacks = null;
				}

				// E.g. three callers during one refresh all receive the same token or error, in
				// the order they were added.
				for (int i = 0; i < callbacks.size(); i++) {
					callbacks.get(i).onAccessToken(token, error);
				}
			}
		});
	}

    @Override
    public boolean getSyncPaletteState() {
    	return userInstance.getSyncPaletteState();
    }
    
    /**
     * Requests the opposite state: isSynchro 2 when sync is on, 1 when off. Only success toggles
     * and saves the local flag and reports true with the new state; failure reports false twice
     * and leaves the flag unchanged. syncCallback may be null.
     */
    @Override
    public void changeSyncPalette(final ChangeSyncStateCallback syncCallback) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("isSynchro", userInstance.getSyncPaletteState() ? 2 : 1);

		CadPocketsApiManager.getInstance().syncFiles(requestParams, new CadPocketsApiManager.ResponseCallback() {
			@Override
			public void onResult(JSONObject state, ErrorInfo error) {
				if (error != null) {
					if (syncCallback != null) {
						syncCallback.onComplete(false, false);
					}
				}
				else {
					userInstance.changeSyncState();

					saveUser();

					if (syncCallback != null) {
						syncCallback.onComplete(true, userInstance.getSyncPaletteState());
					}
				}
			}
		});
    }
    
    @Override
    public boolean canUsePremiumFeature() {
    	return hasPremium();
    }    
    
    /**
     * Allowed when an email or mobile is present, and for bindType 3 also when palette sync is
     * off; getEmail and getMobile turn null and placeholders into empty, e.g. mobile ---, no email
     * and sync on gives false for type 3.
     */
    @Override
    public boolean canUseBindFeature(int bindType) {
    	if (bindType == 3) {
    		return ((!TextUtils.isEmpty(getEmail())) 
    				|| (!TextUtils.isEmpty(getMobile()))
    				|| (!ElreVan_Api_User.shareInstance().getSyncPaletteState()));
    	}
    	else {
    		return ((!TextUtils.isEmpty(getEmail())) || (!TextUtils.isEmpty(getMobile())));
    	}
    }    

    /**
     * The pro dialog appears only for a non-premium user and a feature the feature manager marks
     * as pro; every other case goes straight to postRunnable.
     */
    @Override
    public void checkPremiumFeatureAndRun(final Activity activity, final String featureName, final Runnable runnable) {
    	if (!canUsePremiumFeature() && ElreVan_Api_FeatureManager.shareInstance().isProFeature(featureName)) {
    		DialogHelper.showFeatureProDialog(activity, featureName, runnable);
    	}
    	else {
    		postRunnable(activity, featureName, runnable);
    	}
    }
    
    /**
     * bindType 2 shows the phone tip and any other type the email tip. The listener goes through a
     * static setter on ZWBindDialogFragment; confirm starts the bind flow with successRA and
     * failRA, and cancel posts cancelRA when one is given.
     */
    @Override
    public void showBindDetailFromActivity(final Activity activity, int bindType, final Runnable successRA, final Runnable cancelRA, final Runnable failRA)
    {
        final ZWBindDialogFragment dialog = new ZWBindDialogFragment();
        if (bindType == 2) {
        	dialog.setMessage(activity.getResources().getString(R.string.BindPhoneTip));
        }
        else {
        	dialog.setMessage(activity.getResources().getString(R.string.BindEmailTip));
        }
        
        ZWBindDialogFragment.setListener(new ZWBindDialogFragment.BindListener() {
			@Override
			public void onConfirm() {
				startBindFlow(activity, successRA, failRA);
			}

			@Override
			public void onCancel() {
				if(cancelRA != null)
				{
					postRunnable(activity, "", cancelRA);
				}
			}
		});
        
        dialog.show(activity.getFragmentManager(), null);        
    }
    
    /**
     * On first launch opens the privacy page flagged for login; otherwise a logged-in user gets
     * the purchase page, with the same product check as openPurchasePage, and a logged-out user
     * gets IntentTag 8 while ZWDrainageManager is given the activity.
     */
    @Override
    public void showPremiumVersionDetailFromActivity(final Activity activity, final String featureName, final Runnable successRA) {
    	if (activity instanceof TaskQueueProvider) {
            ActivityTaskQueue queue = ((TaskQueueProvider) activity).getTaskQueue();
            queue.post(new Runnable() {
				
				@Override
				public void run() {
					Activity activityNow = queue.getActivity();
					if (activityNow != null) {
						if (((ZWApplication) activityNow.getApplicationContext()).isFirstLaunch()) {
							// show privacy page
	                        Intent intent = new Intent(activityNow, ZWPrivacyActivity.class);
	                        intent.putExtra("SwitchAppMode", true);
	                        intent.putExtra("FunctionLogin", true);
	                        activityNow.startActivity(intent);
						} else {
							if (ZWCPUserManager.getInstance().isLogined()) {
								// Check if purchase service is available
		                        if (ZWBaseApplication.isGooglePlayBuild() && ZWPaymentInterface.products.size() == 0) {
		                            ToastHelper.showMessage("Can't connect to buy service");
		                            return;
		                        }

		                        Intent intent = new Intent(activityNow, ZWCPWebActivity.class);
		                        intent.putExtra("IntentTag", 2);
		                        activityNow.startActivity(intent);							
							}
							else {
		                        Intent intent = new Intent(activityNow, ZWCPWebActivity.class);
		                        intent.putExtra("IntentTag", 8);
		                        activityNow.startActivity(intent);
		                        
		                        ZWDrainageManager.getInstance().setActivity(activityNow);
							}
						}
					}
				}
            });            
    	}    	
    }
    
    /**
     * Needs a network connection, else it toasts and returns. It posts dispatchReset before the
     * request and dispatchRefresh on any response, then toasts by outcome; request errors with
     * code 1001 get no toast.
     */
    public void bindWithCode(ActivityTaskQueue activityQueue, String code)
    {
    	if (!ElreVan_Api_Utility.checkNetWorkAvailable()) {
            ToastHelper.showMessageById(2131558504);
            return;
    	}    		 

        RequestParams requestParams = new RequestParams();
        requestParams.put("fCode", code);
        // Raw UTC offset in whole hours, truncated toward zero without daylight saving: UTC+5:30
        // is 19800000 ms, giving 5, and UTC-3:30 gives -3.
        requestParams.put("ct", String.format("%d", TimeZone.getDefault().getRawOffset()/(1000*60*60)));

        final ActivityTaskQueue queue = activityQueue;
                
		queue.post(new Runnable() {
			public void run() {
                Activity activity = queue.getActivity();
                ActivityDispatch.dispatchReset(activity);
            }
		});

        CadPocketsApiManager.getInstance().convertFile(requestParams, new CadPocketsApiManager.ResponseCallback() {
            @Override
            public void onResult(JSONObject state, ErrorInfo error) {
            	queue.post(new Runnable() {
    				public void run() {
    	                Activity activity = queue.getActivity();
    	                ActivityDispatch.dispatchRefresh(activity);
    	            }
    			});

                if(error != null)
                {
                	if (error.getCode() != 1001) {
	                    ToastHelper.showMessageById(2131559168);
                	}
                }
                else {
                    // States -4 and -3 share one message, any unlisted state shows the same
                    // message as a request error, and state 1 also refreshes premium state without
                    // a subscription report.
                    int errorCode = state.optInt("state");
                    switch (errorCode) {
                        case 1:
                            ToastHelper.showMessageById(2131558637);
                            ZWCPUserManager.getInstance().refreshPremiumState(false);
                            break;
                        case -9:
                            ToastHelper.showMessageById(2131558659);
                            break;
                        case -5:
                        	ToastHelper.showMessageById(2131558658);
                        	break;
                        case -4:
                        case -3:
                            ToastHelper.showMessageById(2131558746);
                            break;
                        case -2:
                            ToastHelper.showMessageById(2131558660);
                            break;
                        default:
                            ToastHelper.showMessageById(2131559168);
                            break;
                    }
                }
            }
        });
    }
    
    /**
     * Prefers email, then mobile, then user name, testing stored values directly, so unlike
     * getEmail a stored --- email is returned as it is.
     */
    public String getDisplayName() {
        if(userInstance.getUserEmail() != null && !userInstance.getUserEmail().equalsIgnoreCase("")) {
            return userInstance.getUserEmail();
        }
        else if(userInstance.getUserMobile() != null && !userInstance.getUserMobile().equalsIgnoreCase("")) {
            return userInstance.getUserMobile();
        }
        else {
            return getUserName();
        }
    }

    /**
     * Uses the same precedence as getDisplayName so the label matches the shown value.
     */
    public int getDisplayNameLabelResId() {
        if(userInstance.getUserEmail() != null && !userInstance.getUserEmail().equalsIgnoreCase("")) {
            return R.string.Email;
        }
        else if(userInstance.getUserMobile() != null && !userInstance.getUserMobile().equalsIgnoreCase("")) {
            return R.string.MobilePhone;
        }
        else {
            return R.string.UserName;
        }
    }

    public String getLoginId() {
        return userInstance.getLoginId();
    }

    /**
     * Turns null or the placeholders --- and null, in any case, into empty; e.g. NULL gives an
     * empty string.
     */
    public String getEmail() {
    	String email = userInstance.getUserEmail();
        if (email != null && !email.equalsIgnoreCase("---") && !email.equalsIgnoreCase("null")) {
            return email;
        }
        else {
            return "";
        }
    }

    public String getUserName() {
        return userInstance.getUserName();
    }

    public String getImageUrl() {
        return userInstance.getUserImage();
    }

    /**
     * Same normalization as getEmail, applied to the mobile number.
     */
    public String getMobile() {
    	String phone = userInstance.getUserMobile();
        if (phone != null && !phone.equalsIgnoreCase("---") && !phone.equalsIgnoreCase("null")) {
            return phone;
        }
        else {
            return "";
        }
    }

    /**
     * Set by setAppContext and used for preferences and the ZWApplication casts.
     */
    private static Context appContext;

	private static ZWCPUserManager instance;
	
	/**
	 * Guards pendingCallbacks in getValidAccessToken.
	 */
	private Object lock = new Object();
	/**
	 * Non-null exactly while a refresh started by getValidAccessToken is pending, holding every
	 * callback waiting for it.
	 */
	private ArrayList<ZWCPUserManager.AccessTokenCallback> pendingCallbacks = null;

    public interface AccessTokenCallback {
		public void onAccessToken(String accessToken, ErrorInfo error);
	}

    public interface UserInfoCallback {
    	public void onUserInfo(JSONObject userInfo, ErrorInfo error);
    }

    /**
     * Lacks an end anchor, so Matcher.find accepts any string beginning with a letter or digit,
     * e.g. ab-c, while matches needs the whole string alphanumeric.
     */
    protected final static Pattern alphanumericPattern = Pattern.compile("^[A-Za-z0-9]+");
}
