/*
 * Runs the login screen: it checks the typed credentials, sends login and password-reset requests
 * over HTTP, and reacts to the numeric StatusCode in each JSON reply. In a Chinese locale a
 * segmented control switches between a phone-number form and a user-name form; in other locales
 * only the user-name form is used, and the phone fields stay null. Each HTTP request keeps its
 * Future in requestTask, which the callbacks clear and onDestroy cancels, and each one shows and
 * hides a progress indicator through ZWUserActivity.progressManager. Steps that span several
 * screens chain dialogs through target-fragment request codes, and onActivityResult picks the next
 * step from those codes.
 */
package com.BraroTra.ZWCAD.Fragment.User;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.BraroTra.ZWCAD.Activity.ProgressHelper;
import com.BraroTra.ZWCAD.Activity.ZWUserActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWEmailDeactiveFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWInputPasswordFragment;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWInputVerifyCodeFragment;
import com.BraroTra.ZWCAD.Fragment.SlidingMenu.ZWKeyboardFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import app.file.AnalyticsBase;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.CredentialStore;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.ZWApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ZWHttpClient;
import com.makeramen.segmented.SegmentedRadioGroup;

import cz.msebera.android.httpclient.Header;

import java.util.Date;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ZWKeyboardFragment, which supplies hideKeyboard; the keyboard is hidden before each
 * request or screen change.
 */
public class ZWLoginFragment extends ZWKeyboardFragment implements View.OnClickListener {
	private EditText userField = null;
	private EditText passwordField = null;
	
	private EditText mobileField = null;
	private EditText mobilePasswordField = null;
	
	/**
	 * These two containers overlap; exactly one is VISIBLE at a time, chosen by methodGroup.
	 */
	private View mobileView = null;
	private View userView = null;
	
	/**
	 * Only assigned in a Chinese locale; otherwise it stays null, so every use is guarded by
	 * DeviceUtils.isChineseLocale().
	 */
	private SegmentedRadioGroup methodGroup = null;
	
	/**
	 * Holds the pending HTTP call from login, password reset, activation-mail resend or mobile
	 * reset. Each callback sets it back to null so onDestroy only cancels a call still in flight.
	 */
	Future<?> requestTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loginlayout, container, false);
		view.findViewById(R.id.linkToRegister).setOnClickListener(this);
		view.findViewById(R.id.login).setOnClickListener(this);
		view.findViewById(R.id.forgetPassword).setOnClickListener(this);
		
		userField = (EditText)view.findViewById(R.id.userField);
		passwordField = (EditText)view.findViewById(R.id.password);
		
		
		// The phone form and its switch are wired up only here; outside this branch methodGroup,
		// mobileView, userView, mobileField and mobilePasswordField remain null.
		if(DeviceUtils.isChineseLocale()) {
			view.findViewById(R.id.methodSegment).setVisibility(View.VISIBLE);
			methodGroup = (SegmentedRadioGroup)view.findViewById(R.id.methodSegmentgroup);
			mobileView = view.findViewById(R.id.mobileView);
			userView = view.findViewById(R.id.userView);
			
			mobileField = (EditText)view.findViewById(R.id.mobileField);
			mobilePasswordField = (EditText)view.findViewById(R.id.mobilePassword);
			// The phone method starts selected, so the visibility set just below matches the
			// checked button before any listener fires.
			methodGroup.check(R.id.mobileMethod);
			mobileView.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the hidden form's space in the layout, so switching
			// forms does not move the views around them.
			userView.setVisibility(View.INVISIBLE);

			methodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId) {
						case R.id.mobileMethod:
						{
							mobileView.setVisibility(View.VISIBLE);
							userView.setVisibility(View.INVISIBLE);
							break;
						}
						case R.id.userMethod:
						{
							mobileView.setVisibility(View.INVISIBLE);
							userView.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			});
		}
		
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.UserLogin);
		ActionBar actionBar = getActivity().getActionBar();
		// getActionBar can return null, for example under a theme with no action bar, so the up
		// arrow is only turned off when one exists.
		if(actionBar != null)
		    actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	
	@Override
	public void onDestroy() {
		// A request still pending when the fragment is destroyed is cancelled, and the spinner it
		// started is hidden, because its callbacks will no longer clear it.
		if(requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
			hideLoading();
		}
		super.onDestroy();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
            // Menu.FIRST is the id given to the close item in onCreateOptionsMenu below.
            case Menu.FIRST:
            {
            	hideKeyboard();
            	getActivity().finish();
            	return true;
            }
            default:
            	return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// SHOW_AS_ACTION_ALWAYS keeps the close icon in the action bar instead of the overflow
		// menu.
		MenuItem closeItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.Close);
		closeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		closeItem.setIcon(R.drawable.ic_menu_close_clear_cancel);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linkToRegister:
		{
			hideKeyboard();
			// Switch to RegisterView
			FragmentManager manager = getFragmentManager();
			
			FragmentTransaction transaction = manager.beginTransaction();
			// The tag "UserFragment" is the one the login reply handler looks up when a code 603
			// reply arrives, so a register fragment put here under that tag makes that lookup fall
			// back to a toast.
			transaction.replace(R.id.FragmentContainer, new ZWRegisterFragment(), "UserFragment");
	    	transaction.commit();
			break;
		}
		case R.id.login:
		{
			if(DeviceUtils.isChineseLocale()) {
				// Passes the checked button id; login treats any id other than mobileMethod as a
				// user-name login.
				login(methodGroup.getCheckedRadioButtonId());
			}
			else {
				login(R.id.userMethod);
			}
			break;
		}
		case R.id.forgetPassword:
		{
			// The phone form resets through an SMS code, the user-name form through the server's
			// repsw endpoint; in a Chinese locale with no button checked, neither runs.
			if(DeviceUtils.isChineseLocale()) {
				int checkId = methodGroup.getCheckedRadioButtonId();
				switch(checkId) {
					case R.id.mobileMethod:
					{
						requestMobileResetCode();
						break;
					}
					case R.id.userMethod:
					{
						requestPasswordReset();
						break;
					}
				}
			}
			else {
				requestPasswordReset();
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1 to 6 match setTargetFragment calls in this class. 1 comes from the
		// inactive-account dialog, 2 from the verify-code dialog, 3 from the failed-verification
		// message, 4 from the new-password dialog, 5 from the password-length message, and 6 from
		// the update dialog.
		if(requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				//重发邮件
				resendActivationEmail();
			}
		}
		else if(requestCode == 2) {
			if(resultCode == Activity.RESULT_OK) {
				//验证控制发送是否成功
				String verifyCode = data.getExtras().getString("VerifyCode");
				verifySmsCode(verifyCode);
			}
		}
		else if(requestCode == 3) {
			if(resultCode == Activity.RESULT_OK) {
				// 显示输入验证码界面
				ZWInputVerifyCodeFragment inputverifycodeFragment = ZWInputVerifyCodeFragment.newInstance(mobileField.getText().toString(), true);
				inputverifycodeFragment.setTargetFragment(this, 2);
				inputverifycodeFragment.show(getFragmentManager(), null);
			}
		}
		else if(requestCode == 4) {
			if(resultCode == Activity.RESULT_OK) {
				String password = data.getExtras().getString("Password");
				// A password that fails StringUtils.isValidPassword is never sent. The message
				// dialog reports back with code 5, which reopens the password dialog with code 4,
				// so the user loops until the password passes.
				if(!StringUtils.isValidPassword(password)) {
					DeviceUtils.showMessageDialog(R.string.PasswordLengthError, this, 5, false);
				} else {
					resetMobilePassword(password);
				}
			}
		}
		else if (requestCode == 5) {
			// Ask for the new password again after a length error
			if(resultCode == Activity.RESULT_OK) {
				ZWInputPasswordFragment inputPasswordFragment = new ZWInputPasswordFragment();
				inputPasswordFragment.setTargetFragment(this, 4);
				inputPasswordFragment.show(getFragmentManager(), null);
			}
		}
		else if(requestCode == 6) {
			if(resultCode == Activity.RESULT_OK) {
				Bundle args = data.getExtras();
				// The update dialog hands back the link given to showUpdateDialog under the
				// "Context" extra; it may be null when the reply had no VersionInfo.
				String updateLink = args.getString("Context");
				ZWApplication.openUpdateLink(getActivity(), updateLink);
			}
		}
	}
	
	/**
	 * Validates the identifier and then the password for the chosen method, then checks the
	 * network; each failed check shows a toast and returns before showLoading, so no spinner is
	 * left showing. Only after all checks pass does it send the login request.
	 */
	private void login(int method) {
		Context context = getActivity().getApplicationContext();

		if(method == R.id.mobileMethod) {
			// The null check covers a non-Chinese locale, where mobileField was never assigned.
			if(mobileField == null || mobileField.getText().toString().isEmpty()) {
				String format = context.getString(R.string.EmptyPromt);
				String hint = context.getString(R.string.MobilePhone);
				ToastHelper.showMessage2(String.format(format, hint));
				return;
			}
			
			String mobile = mobileField.getText().toString();
			if(!StringUtils.isValidMobile(mobile)) {
				ToastHelper.showMessageById(R.string.MobileFormatError);
				return;
			}
		}
		else {
			if(userField == null || userField.getText().toString().isEmpty()) {
				String format = context.getString(R.string.EmptyPromt);
				String hint = context.getString(R.string.UserFieldHint);
				ToastHelper.showMessage2(String.format(format, hint));
				return;
			}
		}

		if(method == R.id.mobileMethod) {
			if(mobilePasswordField == null || mobilePasswordField.getText().toString().isEmpty()) {
				String format = context.getString(R.string.EmptyPromt);
				String hint = context.getString(R.string.Password);
				ToastHelper.showMessage2(String.format(format, hint));
				return;
			}
		}
		else {
			if(passwordField == null || passwordField.getText().toString().isEmpty()) {
				String format = context.getString(R.string.EmptyPromt);
				String hint = context.getString(R.string.Password);
				ToastHelper.showMessage2(String.format(format, hint));
				return;
			}
		}

		
		if(!DeviceUtils.isNetworkAvailable()) {
			ToastHelper.showMessageById(R.string.CheckNetwork);
 			return;
		}
			
		hideKeyboard();

		showLoading();
		
		RequestParams params = new RequestParams();
		
		if(method == R.id.mobileMethod) {
			params.put("mobile", StringUtils.encodeValue(mobileField.getText().toString()));
			params.put("pwd", StringUtils.encodePassword(mobilePasswordField.getText().toString()));
		}
		else {
			params.put("uname", StringUtils.encodeValue(userField.getText().toString()));
			params.put("pwd", StringUtils.encodePassword(passwordField.getText().toString()));
		}
		// Both values are whole seconds since the epoch: 12,345,678 ms divided by 1000 gives
		// "12345". They are read from two Date objects, so they can differ by one if a second
		// boundary falls between them.
		params.put("date", String.format("%d", new Date().getTime() / 1000));
		params.put("cache", String.format("%d", new Date().getTime() / 1000));
		params.put("system", "android");

		// The channel parameter is only sent when ZWApplication reports one.
		String channel = ZWApplication.getChannel();
		if(channel != null) {
			params.put("channel", channel);
		}

		params.put("lan",DeviceUtils.getLanguage());
		
		// The callbacks below run after this method returns. They read requestTask, method and the
		// input fields at that later time, not when the request was sent.
		requestTask = ZWHttpClient.getInstance().get("https://www.appserver.example/api/login/", params, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				requestTask = null;
				hideLoading();
				
				if(response != null) {
					// A reply without StatusCode reads as 0 and falls through to the default case.
					switch(response.optInt("StatusCode", 0)) {
					case 600:
					{
						JSONObject eventParam  = null;
						try {
							JSONObject accountType = new JSONObject();
							// The key is written exactly as "Accout Type"; any analytics report
							// that reads this event depends on that spelling. If put throws,
							// eventParam stays null and the event is logged without parameters.
							accountType.put("Accout Type", method == R.id.mobileMethod ?  "Phone" : "Email");
							eventParam = accountType;
						} catch (JSONException e) {

						}
						AnalyticsBase.logEventWithParams("Login Success", eventParam);
						
						// The user is logged in from the MemberInfo object before the credential
						// is saved, because saveCredential reads the key and value from the
						// logged-in ZWUser.
						ZWUser.shareInstance().login(response.optJSONObject("MemberInfo"));
						ZWUser user = ZWUser.shareInstance();
						// The password saved is the raw field text, not the encoded value sent in
						// the request.
						CredentialStore.getInstance().saveCredential(user.getUserKey(), user.getUserValue(), method == R.id.mobileMethod ? mobilePasswordField.getText().toString() : passwordField.getText().toString());
						
						// Finishing goes through progressManager's current activity, so the code
						// does not depend on this fragment still being attached.
						ZWUserActivity.progressManager.post(new Runnable() {

							@Override
							public void run() {
								ZWUserActivity.progressManager.getActivity().finish();
							}

						});
						break;
					}
					case 601:
					{
						ToastHelper.showMessageById(R.string.UserNotExist);
						break;
					}
					case 602:
					{
						ToastHelper.showMessageById(R.string.WrongPassword);
						break;
					}
					case 603:
					{
						ZWUserActivity.progressManager.post(new Runnable() {

							@Override
							public void run() {
								Activity activity = ZWUserActivity.progressManager.getActivity();
								
								// The lookup is by tag rather than this instance because the
								// callback may arrive after the fragment was replaced. The resend
								// dialog only appears if the fragment under "UserFragment" is
								// still a login fragment; otherwise a toast reports the inactive
								// email.
								Fragment fragment = activity.getFragmentManager().findFragmentByTag("UserFragment");
								if(fragment != null && fragment instanceof ZWLoginFragment) {
									ZWEmailDeactiveFragment emailDeactiveFragment = new ZWEmailDeactiveFragment();
									emailDeactiveFragment.setTargetFragment(fragment, 1);
									emailDeactiveFragment.show(activity.getFragmentManager(), null);
								}
								else {
									ToastHelper.showMessageById(R.string.EmailDeactive);
								}
							}
							
						});
						break;
					}
					case 604:
					{
						ToastHelper.showMessageById(R.string.UserForbidden);
						break;
					}
					case 605:
					{
						String updateLink = null;
						// VersionInfo, when present, is cast to JSONObject, and its "url" becomes
						// the link opened by request code 6.
						if(response.opt("VersionInfo") != null)
							updateLink = ((JSONObject)response.opt("VersionInfo")).optString("url");
						
						String message = response.optString("mes");
						
						// The server's "mes" text is preferred; an empty or missing value falls
						// back to the local ZWUpdateApp string.
						DeviceUtils.showUpdateDialog(!message.isEmpty() ? message : getString(R.string.ZWUpdateApp),
								ZWLoginFragment.this, 6, false, updateLink);
						break;
					}
					default:
					{
						ToastHelper.showMessageById(R.string.UnhandledException);
						break;
					}
					}
				}
				else {
					ToastHelper.showMessageById(R.string.CheckNetwork);
				}
			}

			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONObject data) {
				requestTask = null;
				hideLoading();
				// This overload receives a JSON error body. ZWUser.translateError turns the
				// throwable and the body text into the message shown, passing the string "null"
				// when there was no body.
				ToastHelper.showMessage2(ZWUser.translateError(throwable, data == null ? "null" : data.toString()).getMessage());
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorString, Throwable throwable) {
				requestTask = null;
				hideLoading();
				
				// This overload receives a non-JSON body and always reports a network problem.
				ToastHelper.showMessageById(R.string.CheckNetwork);
			}
			});
	}
	
	//忘记密码
	private void requestPasswordReset() {
		Context context = getActivity().getApplicationContext();
		// Only the user-name field is read, so in a Chinese locale this path is reached only when
		// the user-name method is checked.
		if(userField == null || userField.getText().toString().isEmpty()) {
			String format = context.getString(R.string.EmptyPromt);
			String hint = context.getString(R.string.UserFieldHint);
			ToastHelper.showMessage2(String.format(format, hint));
			return;
		}
		
		if(!DeviceUtils.isNetworkAvailable()) {
			ToastHelper.showMessageById(R.string.CheckNetwork);
 			return;
		}

		hideKeyboard();
		
		showLoading();
		
		RequestParams params = new RequestParams();
		params.put("uname", StringUtils.encodeValue(userField.getText().toString()));
		// "lng" is only added in a Chinese locale; other locales send just the user name.
		if(DeviceUtils.isChineseLocale()) {
			params.put("lng", "cn");
		}
		
		
		requestTask = ZWHttpClient.getInstance().get("https://www.appserver.example/api/repsw/", params, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				requestTask = null;
				hideLoading();
				
				if(response != null) {
					switch(response.optInt("StatusCode", 0)) {
					case 600:
					{
						String format = context.getString(R.string.ForgetPwEmailSent);
						
						// The reply's "email" is inserted into ForgetPwEmailSent; a missing value
						// inserts an empty string.
						ToastHelper.showMessage2(String.format(format, response.optString("email", "")));
						break;
					}
					case 601:
					{
						ToastHelper.showMessageById(R.string.UserNotExist);
						break;
					}
					default:
					{
						ToastHelper.showMessageById(R.string.UnhandledException);
						break;
					}
					}
				}
				else {
					ToastHelper.showMessageById(R.string.CheckNetwork);
				}
				
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorString, Throwable throwable) {
				requestTask = null;
				hideLoading();
				ToastHelper.showMessageById(R.string.CheckNetwork);
			}

			@Override
			public void onFailure(
					int statusCode,
					Header[] headers,
					Throwable throwable,
					JSONObject data) {
				requestTask = null;
				hideLoading();
				ToastHelper.showMessage2(ZWUser.translateError(throwable, data == null ? "null" : data.toString()).getMessage());
			}
		});
	}
	
	/**
	 * Sends no HTTP request itself: after the same empty, format and network checks as phone
	 * login, it opens the verify-code dialog, whose result returns as code 2 and continues in
	 * verifySmsCode.
	 */
	private void requestMobileResetCode() {
		Context context = getActivity().getApplicationContext();
		if(mobileField == null || mobileField.getText().toString().isEmpty()) {
			String format = context.getString(R.string.EmptyPromt);
			String hint = context.getString(R.string.MobilePhone);
			ToastHelper.showMessage2(String.format(format, hint));
			return;
		}
		
		String mobile = mobileField.getText().toString();
		if(!StringUtils.isValidMobile(mobile)) {
			ToastHelper.showMessageById(R.string.MobileFormatError);
			return;
		}
		
		if(!DeviceUtils.isNetworkAvailable()) {
			ToastHelper.showMessageById(R.string.CheckNetwork);
 			return;
		}
		hideKeyboard();
		
		ZWInputVerifyCodeFragment inputverifycodeFragment = ZWInputVerifyCodeFragment.newInstance(mobileField.getText().toString(), false);
		inputverifycodeFragment.setTargetFragment(this, 2);
		inputverifycodeFragment.show(getFragmentManager(), null);
	}
	
	/**
	 * Reached only from request code 1. It reuses the user-name field as typed at login and does
	 * not check it or the network again.
	 */
	private void resendActivationEmail() {
		Context context = getActivity().getApplicationContext();
		
		showLoading();

		RequestParams params = new RequestParams();
		params.put("uname", StringUtils.encodeValue(userField.getText().toString()));
		if(DeviceUtils.isChineseLocale()) {
			params.put("lng", "cn");
		}
		
		requestTask = ZWHttpClient.getInstance().get("https://www.appserver.example/api/remail/", params, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(
					int statusCode,
					Header[] headers,
					JSONObject response) {
				requestTask = null;
				hideLoading();
				
				if(response != null) {
					switch(response.optInt("StatusCode", 0)) {
					//邮件已发送
					case 600:
					{
						String format = context.getString(R.string.ActiveEmailSent);
						
						ToastHelper.showMessage2(String.format(format, response.optString("email", "")));
						break;
					}
					case 601:
					{
						// A reply of 601 here reports a failed send, not a missing user as in the
						// other handlers.
						ToastHelper.showMessageById(R.string.ActiveEmailSentFailure);
						break;
					}
					default:
					{
						ToastHelper.showMessageById(R.string.UnhandledException);
						break;
					}
					}
				}
				else {
					ToastHelper.showMessageById(R.string.CheckNetwork);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String errorString, Throwable throwable) {
				requestTask = null;
				hideLoading();
				ToastHelper.showMessageById(R.string.CheckNetwork);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				requestTask = null;
				hideLoading();
				ToastHelper.showMessage2(ZWUser.translateError(throwable, errorResponse == null ? "null" : errorResponse.toString()).getMessage());
			}

		});
	}
	
	/**
	 * The result comes through an SMSSDK event handler instead of an HTTP callback, so requestTask
	 * is not involved. The handler is registered before the code is submitted so the reply is not
	 * missed.
	 */
	private void verifySmsCode(String verifyCode) {
		showLoading();
		EventHandler handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result, final Object data) {
				// A null activity means the fragment is detached. The handler is removed and the
				// spinner hidden without touching any views.
				Activity activity = getActivity();
				if(activity == null) {
					SMSSDK.unregisterAllEventHandler();
					hideLoading();
					return;
				}
				// The UI work is moved onto the main thread with runOnUiThread because dialogs and
				// fragment transactions have to run there.
				activity.runOnUiThread(new Runnable() {
					 @Override
					 public void run() {
						 hideLoading();
						 SMSSDK.unregisterAllEventHandler();
						 
						 // Only result -1 together with event 3 opens the new-password dialog
						 // (code 4). Result -1 with any other event shows an alert. Any other
						 // result shows the VerifyCodeFailed message, whose code 3 reopens the
						 // code dialog.
						 if (result == -1) {
							 if(event == 3) {
							 	// 显示输入密码页面
								 ZWInputPasswordFragment passwordFragment = new ZWInputPasswordFragment();
								 passwordFragment.setTargetFragment(ZWLoginFragment.this, 4);
								 passwordFragment.show(getFragmentManager(), null);
							 }
							 else
								 DeviceUtils.showAlert(R.string.UnhandledException);	// 错误
						 }
						 else {	// 请求错误 显示错误页面
							DeviceUtils.showMessageDialog(R.string.VerifyCodeFailed, ZWLoginFragment.this, 3, false);
						 }
						 
					 }
				 });
			}
		};
		SMSSDK.registerEventHandler(handler);
		
		// The fixed "86" is passed as the first argument, alongside the current phone field and
		// the typed code.
		SMSSDK.submitVerificationCode("86", mobileField.getText().toString(), verifyCode);
	}
	
	private void resetMobilePassword(String newPassword) {
		showLoading();
		// The phone number and encoded password go in the query string built here, so the request
		// is sent with null params.
		String api = String.format("https://www.appserver.example/api/repsw/mobile.php?mobile=%s&&newpassword=%s", StringUtils.encodeValue(mobileField.getText().toString()), StringUtils.encodePassword(newPassword));
		
		requestTask = ZWHttpClient.getInstance().get(api, null, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				requestTask = null;
				hideLoading();

				// Success needs all three at once: HTTP 200, a non-null body, and StatusCode 600.
				// Any other reply counts as a failed reset.
				if(statusCode == 200 && response != null && response.optInt("StatusCode", 0) == 600) {
					ToastHelper.showMessageById(R.string.ResetPasswordSuccessful);
				}
				else {
					ToastHelper.showMessageById(R.string.ResetPasswordFailed);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorString, Throwable throwable) {
				requestTask = null;
				hideLoading();

				ToastHelper.showMessageById(R.string.CheckNetwork);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				requestTask = null;
				hideLoading();
				ToastHelper.showMessage2(ZWUser.translateError(throwable, errorResponse == null ? "null" : errorResponse.toString()).getMessage());
			}
		});
	}
	
	/**
	 * Posted through progressManager, so the spinner is shown on whatever activity it holds when
	 * the Runnable runs, not on this fragment's activity.
	 */
	private void showLoading() {
		ZWUserActivity.progressManager.post(new Runnable() {
	
			@Override
			public void run() {
				ProgressHelper.showProgress(ZWUserActivity.progressManager.getActivity());
			}
		
		});
	}
	
	/**
	 * Also posted, so a show and hide posted in order run in that same order.
	 */
	private void hideLoading() {
		ZWUserActivity.progressManager.post(new Runnable() {
	
			@Override
			public void run() {
				ProgressHelper.hideProgress(ZWUserActivity.progressManager.getActivity());
			}
		
		});
	}
}
