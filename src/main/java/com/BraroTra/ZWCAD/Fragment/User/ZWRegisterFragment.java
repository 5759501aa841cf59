/*
 * Registers a new user account through one of two paths. When DeviceUtils.isChineseVersion() is
 * true, a segmented control switches between a username/email form and a mobile form. Mobile
 * signup asks the server whether the number is taken, requests an SMS code through SMSSDK, submits
 * that code, and only after SMSSDK reports success posts the mobile number and password to the
 * register endpoint. Otherwise a country spinner is shown, pre-selected by an IP-based lookup, and
 * submit always uses the username/email form. Each HTTP call stores its Future in pendingRequest,
 * which every callback clears and onDestroy cancels; progress is shown and hidden by posting to
 * ZWUserActivity.progressManager, and a successful registration swaps in the login fragment.
 */
package com.BraroTra.ZWCAD.Fragment.User;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.BraroTra.ZWCAD.Activity.ProgressHelper;
import com.BraroTra.ZWCAD.Activity.ZWUserActivity;
import com.BraroTra.ZWCAD.Fragment.SlidingMenu.ZWKeyboardFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import app.file.AnalyticsBase;
import app.error.ToastHelper;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.ZWApplication;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ZWHttpClient;
import com.makeramen.segmented.SegmentedRadioGroup;

import cz.msebera.android.httpclient.Header;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the submit and reset buttons both route through the
 * single onClick switch below, keyed by view id.
 */
public class ZWRegisterFragment extends ZWKeyboardFragment implements View.OnClickListener
{
    private EditText userName = null;
    private EditText email = null;
    private EditText password = null;
    private EditText confirmPassword = null;
    private Spinner countrySpinner = null;
    /**
     * Index shared by the country_name and country_code arrays: the spinner listener writes it and
     * getCountryCode reads it at submit time. The starting value stays in use until the spinner
     * reports a selection, and in Chinese mode it is never read because register skips the country
     * step.
     */
    private int selectedCountryIndex = 31;

    /**
     * Holds only the most recent in-flight request. A new call overwrites it, each response
     * callback sets it back to null, and onDestroy cancels whatever is still stored.
     */
    Future<?> pendingRequest = null;

    // mobile registration
    private View mobileView = null;
    private View userView = null;
    private View methodSegmentView = null;
    private SegmentedRadioGroup methodSegmentGroup = null;
    private EditText mobilePhone = null;
    private EditText verifyCode = null;
    private EditText mobilePassword = null;
    /**
     * Only requests an SMS code. The text watcher enables it for 11-character numbers starting
     * with "1", and ResendTimer disables it during the countdown.
     */
    private Button obtainButton;
    private Button resetButton;

    /**
     * Counts down after a verification code is sent and shows the remaining seconds on
     * obtainButton, which blocks repeat requests until the timer finishes.
     */
    private class ResendTimer extends CountDownTimer
    {
        public ResendTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            obtainButton.setEnabled(false);
            // Integer division truncates the seconds; for example, 59500 ms left shows "59s".
            // Disabling on every tick keeps the button off even if the text watcher enabled it in
            // between.
            obtainButton.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish()
        {
            // Restores the label and re-enables the button whatever the phone field holds; the
            // text watcher only re-checks the number on the next edit.
            obtainButton.setText(R.string.Obtain);
            obtainButton.setEnabled(true);
        }
    }
    /**
     * Created only in Chinese mode and stays null otherwise; the phone text watcher checks for
     * null before enabling obtainButton.
     */
    private ResendTimer resendTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState)
    {
        // Both modes share this layout; the branches below only change which parts are visible and
        // which listeners are attached.
        View ret = inflater.inflate(R.layout.registerlayout, containers, false);

        ret.findViewById(R.id.submit).setOnClickListener(this);
        ret.findViewById(R.id.reset).setOnClickListener(this);

        userName = (EditText)ret.findViewById(R.id.userName);
        email = (EditText)ret.findViewById(R.id.email);
        password = (EditText)ret.findViewById(R.id.password);
        confirmPassword = (EditText)ret.findViewById(R.id.confirmPassword);
        countrySpinner = (Spinner)ret.findViewById(R.id.country);

        if (DeviceUtils.isChineseVersion())
        {
            // Sixty thousand milliseconds with one-second ticks gives a one-minute resend lock,
            // with the label going from about 59s down to 1s.
            resendTimer = new ResendTimer(1 * 60 * 1000, 1000);

            ret.findViewById(R.id.registerTip).setVisibility(View.VISIBLE);
            userView = ret.findViewById(R.id.userView);
            mobileView = ret.findViewById(R.id.mobileView);
            methodSegmentView = ret.findViewById(R.id.methodSegment);
            methodSegmentGroup = (SegmentedRadioGroup)ret.findViewById(R.id.methodSegmentgroup);
            obtainButton = (Button)ret.findViewById(R.id.obtainBtn);
            mobilePhone = (EditText)ret.findViewById(R.id.mobilePhone);
            verifyCode = (EditText)ret.findViewById(R.id.verifyCode);
            mobilePassword = (EditText)ret.findViewById(R.id.mobilePassword);
            resetButton = (Button)ret.findViewById(R.id.reset);

            // Mobile signup is the default. The reset button is hidden because clearInputs only
            // empties the username/email fields.
            methodSegmentGroup.check(R.id.mobileMethod);
            userView.setVisibility(View.INVISIBLE);
            mobileView.setVisibility(View.VISIBLE);
            methodSegmentView.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.INVISIBLE);

            // Keeps the visible form, and so the fields register() or registerByMobile() will
            // read, in step with the segment that onClick checks at submit.
            methodSegmentGroup.setOnCheckedChangeListener(new SegmentedRadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId)
                    {
                        case R.id.mobileMethod:
                        {
                            userView.setVisibility(View.INVISIBLE);
                            mobileView.setVisibility(View.VISIBLE);
                            resetButton.setVisibility(View.INVISIBLE);
                            break;
                        }

                        case R.id.userMethod:
                        {
                            userView.setVisibility(View.VISIBLE);
                            mobileView.setVisibility(View.INVISIBLE);
                            resetButton.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
            });

            mobilePhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A cheap shape check on every edit: exactly 11 characters beginning with "1".
                    // The stricter StringUtils.isValidMobile check runs when the button is tapped.
                    if (s.toString().startsWith("1") && s.toString().length() == 11 && resendTimer != null)
                        obtainButton.setEnabled(true);
                    else
                        obtainButton.setEnabled(false);
                }
            });

            obtainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the format fully before any network call; a valid number first goes
                    // to the server's "already registered" check, and the SMS request follows only
                    // if that check passes.
                    if (mobilePhone != null && StringUtils.isValidMobile(mobilePhone.getText().toString()))
                        checkMobileRegistered(mobilePhone.getText().toString());
                    else
                        ToastHelper.showToast(R.string.MobileFormatError);
                }
            });

            // Starts disabled because the phone field is empty until the watcher sees a plausible
            // number.
            obtainButton.setEnabled(false);
        }
        else
        {
            // Captured now so the spinner listener can paint the placeholder entry at position 0
            // in the same colour as an EditText hint.
            ColorStateList hintColors =  userName.getHintTextColors();

            // Starts an asynchronous location lookup. If it resolves a known country, its callback
            // moves the spinner to that index, which in turn updates selectedCountryIndex through
            // the listener.
            locateCountry();
            countrySpinner.setVisibility(View.VISIBLE);
            String[] countries = getResources().getStringArray(R.array.country_name);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.country_spinner_item, countries)
            {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent)
                {
                    View v;
                    // Position 0 is the placeholder prompt. A zero-height, GONE view keeps it from
                    // being chosen in the dropdown while it still shows in the closed spinner.
                    if (position == 0)
                    {
                        // Don't show 'Select Country' item in the drop down
                        TextView blankTextView = new TextView(getContext());
                        blankTextView.setHeight(0);
                        blankTextView.setVisibility(View.GONE);
                        v = blankTextView;
                    }
                    else
                        v = super.getDropDownView(position, null, parent);
                    parent.setVerticalScrollBarEnabled(false);
                    return v;
                }
            };

            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            countrySpinner.setAdapter(spinnerArrayAdapter);
            countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stored for getCountryCode, which looks up the matching entry in the parallel
                    // code array at submit.
                    selectedCountryIndex = i;
                    // The placeholder is drawn in hint colours so that it reads as a prompt rather
                    // than a chosen country.
                    if (i == 0)
                    {
                        TextView textView = (TextView)adapterView.getChildAt(0);
                        textView.setTextColor(hintColors);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.UserRegister);

        AnalyticsBase.logEvent("View Register Page");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the value passed to DeviceUtils.showUpdateDialog in the 605
        // handlers, so only that dialog's OK result reaches handleUpdateResult.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String param = bundle.getString("Context");
            ZWApplication.handleUpdateResult(getActivity(), param);
        }
    }

    @Override
    public void onDestroy() {
        // Drops SMS callbacks so none fire into this fragment after it is destroyed, then cancels
        // any pending HTTP call.
        SMSSDK.unregisterAllEventHandler();
        if (pendingRequest != null)
        {
            pendingRequest.cancel(true);
            pendingRequest = null;

            // Progress is hidden here only when a request was still pending, because completed
            // requests already hid it in their callbacks.
            hideProgress();
        }

        super.onDestroy();
    }

    // MenuItem Handling
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The Up arrow returns to login by replacing this fragment rather than popping the
            // back stack.
            case android.R.id.home:
                // go back to login view
                hideKeyboard();
                showLoginFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showLoginFragment()
    {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        ZWLoginFragment loginFragment = new ZWLoginFragment();
        // Swaps the login fragment into the same container under the "UserFragment" tag, so this
        // fragment leaves the container.
        transaction.replace(R.id.FragmentContainer, loginFragment, "UserFragment");
        transaction.commit();
    }

    // onClick events
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit:
            {
                // Outside Chinese mode the segment views are never looked up, so only the Chinese
                // branch may read methodSegmentGroup.
                if (DeviceUtils.isChineseVersion() == false)
                    register();
                else
                {
                    if (methodSegmentGroup.getCheckedRadioButtonId() == R.id.mobileMethod)
                        registerByMobile();
                    else
                        register();
                }

                break;
            }

            case R.id.reset:
            {
                clearInputs();
                break;
            }
        }
    }

    /**
     * Checks are made in a fixed order, and the first failure shows a toast and returns: username
     * present, 6–15 characters and valid; email present and valid; password present, 6–20
     * characters, matching the confirmation and valid; country chosen (non-Chinese mode only);
     * network up.
     */
    private void register()
    {
        Context context = getActivity().getApplicationContext();

        if (userName == null || userName.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.UserName)));
            return;
        }

        String strUserName = userName.getText().toString();
        // For example, "abcde" (5 characters) and a 16-character name are rejected, while 6 to 15
        // characters pass on to the character check.
        if (strUserName.length() < 6 || strUserName.length() > 15)
        {
            ToastHelper.showToast(R.string.UserNameLengthError);
            return;
        }

        // check whether username validate is correct
        if (!StringUtils.isValidUserName(strUserName))
        {
            ToastHelper.showToast(R.string.InvalidUserName);
            return;
        }

        String strEmail;
        if (email == null || email.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.Email)));
            return;
        }

        strEmail = email.getText().toString();
        if (!StringUtils.isValidEmail(strEmail))
        {
            ToastHelper.showToast(R.string.InvalidEmail);
            return;
        }

        String strPassword;
        if (password == null || password.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.Password)));
            return;
        }

        strPassword = password.getText().toString();
        if (strPassword.length() < 6 || strPassword.length() > 20)
        {
            ToastHelper.showToast(R.string.PasswordLengthError);
            return;
        }

        // confirm password check
        if (confirmPassword == null || !confirmPassword.getText().toString().equals(strPassword))
        {
            ToastHelper.showToast(R.string.EnterSamePassword);
            return;
        }

        // password check
        if (!StringUtils.isValidPassword(strPassword))
        {
            ToastHelper.showToast(R.string.InvalidPassword);
            return;
        }

        String userCountry = "";
        if (DeviceUtils.isChineseVersion() == false)
        {
            userCountry = getCountryCode(selectedCountryIndex);
            // A code of "0" in country_code marks an entry that is not a real country, so the user
            // must pick one.
            if (userCountry.equals("0"))
            {
                ToastHelper.showToast(R.string.PleaseSelectCountry);
                return;
            }
        }

        if (DeviceUtils.isNetworkAvailable() == false)
        {
            ToastHelper.showToast(R.string.CheckNetwork);
            return;
        }

        hideKeyboard();

        showProgress();
        // send register request
        RequestParams requestParams = new RequestParams();
        requestParams.put("uname", StringUtils.encode(strUserName));
        requestParams.put("email", StringUtils.encode(strEmail));
        requestParams.put("pwd", StringUtils.encodePassword(strPassword));
        // The two branches are exclusive: Chinese builds send lng=cn and no country, and other
        // builds send the selected country code.
        if (DeviceUtils.isChineseVersion() == true)
            requestParams.put("lng", "cn");
        if (DeviceUtils.isChineseVersion() == false)
            requestParams.put("country", userCountry);
        requestParams.put("system", "android");
        // add channel
        String channelID = ZWApplication.getChannel();
        if (channelID != null)
            requestParams.put("channel", channelID);
        requestParams.put("lan", DeviceUtils.getLanguage());

        // Sent as a GET with the parameters in the query string. The handler clears pendingRequest
        // and hides progress in each of its three callbacks before acting on the result.
        pendingRequest = ZWHttpClient.getInstance().get("https://www.drawingapp.example/api/register/", requestParams, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(ZWUser.translateError(throwable, errorResponse == null ? "null" : errorResponse.toString()).getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pendingRequest = null;
                hideProgress();

                // A missing StatusCode becomes 0 and falls to the default "unhandled" toast.
                int apiStatusCode = response.optInt("StatusCode", 0);
                switch (apiStatusCode)
                {
                    case 600:
                    {
                        JSONObject account = null;
                        try
                        {
                            account = new JSONObject();
                            account.put("Accout Type", "Email");
                        }
                        catch (JSONException e)
                        {
                            account = null;
                        }
                        AnalyticsBase.logEventWithParams("Register Success", account);

                        ToastHelper.showToast(R.string.RegisterSuccess);
                        // Posted to progressManager so the fragment swap is queued after the
                        // hideProgress runnable that was posted just before it.
                        ZWUserActivity.progressManager.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoginFragment();
                            }
                        });

                        break;
                    }

                    case 601:
                    {
                        ToastHelper.showToast(R.string.UsernameExist);
                        break;
                    }

                    case 602:
                    {
                        ToastHelper.showToast(R.string.EmailExist);
                        break;
                    }

                    // The server requires an update: the VersionInfo url may be null, and the
                    // server's own "mes" text is used when present, otherwise a local default.
                    case 605:
                    {
                        JSONObject versionInfo = (JSONObject)response.opt("VersionInfo");
                        String strURL = null;
                        if (versionInfo != null)
                            strURL = versionInfo.optString("url");

                        String strMes = response.optString("mes");
                        if (strMes == null || strMes.isEmpty())
                            strMes = getString(R.string.ZWUpdateApp);
                        DeviceUtils.showUpdateDialog(strMes, ZWRegisterFragment.this, 1, false, strURL);
                        break;
                    }

                    default:
                    {
                        ToastHelper.showToast(R.string.UnhandledException);
                        break;
                    }
                }
            }

            // This handles failures whose body was not JSON, so only a generic network toast is
            // possible.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(R.string.CheckNetwork);
            }
        });
    }

    /**
     * With no network the lookup is skipped silently, and the spinner keeps its current selection
     * for the user to change.
     */
    private void locateCountry()
    {
        if (!DeviceUtils.isNetworkAvailable())
            return;

        showProgress();

        // show locating prompt
        showProgressWithMessage(getResources().getString(R.string.Locating));

        // Queries a public IP geolocation service whose JSON reply carries a "country" name, which
        // is then matched against the localized country list.
        pendingRequest = ZWHttpClient.getInstance().get("http://ip-api.com/json", null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pendingRequest = null;
                hideProgress();

                String country = "";
                try
                {
                    country = response.getString("country");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // A missing field leaves country empty, so no selection is made. Otherwise the
                // name must match an entry ignoring case; "france", for example, would match
                // "France".
                if (!country.equals(""))
                {
                    int index = findCountryIndex(country);
                    if (index != -1)
                        countrySpinner.setSelection(index);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(R.string.CheckNetwork);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // JSON error replies end the lookup silently, since a failed pre-selection only
                // means the user picks the country by hand.
                pendingRequest = null;
                hideProgress();
            }
        });
    }

    /**
     * Clears only the username/email form; the mobile fields are left as they are.
     */
    private void clearInputs()
    {
        userName.setText("");
        email.setText("");
        password.setText("");
        confirmPassword.setText("");
    }

    /**
     * Posting rather than calling directly means show and hide requests run in the order they were
     * posted on progressManager, together with the navigation runnables posted after them.
     */
    private void showProgress()
    {
        ZWUserActivity.progressManager.post(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.showProgress(ZWUserActivity.progressManager.getActivity());
            }
        });
    }

    private void hideProgress()
    {
        ZWUserActivity.progressManager.post(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.hideProgress(ZWUserActivity.progressManager.getActivity());
            }
        });
    }

    private void showProgressWithMessage(final String message)
    {
        ZWUserActivity.progressManager.post(new Runnable()
        {
            @Override
            public void run()
            {
                ProgressHelper.showProgress(ZWUserActivity.progressManager.getActivity(), message);
            }
        });
    }

    /**
     * A linear search over the display names; -1 means no entry matched, and locateCountry then
     * leaves the spinner unchanged.
     */
    private int findCountryIndex(String country)
    {
        String[] countries = getResources().getStringArray(R.array.country_name);
        for (int i=0; i<countries.length; ++i)
        {
            if (countries[i].equalsIgnoreCase(country))
                return i;
        }

        return -1;
    }

    /**
     * An out-of-range index yields an empty string rather than throwing.
     */
    private String getCountryCode(int countryIndex)
    {
        String[] codes = getResources().getStringArray(R.array.country_code);
        if (countryIndex >= 0 && countryIndex < codes.length)
            return codes[countryIndex];
        else
            return "";
    }

    private void checkMobileRegistered(final String mobile)
    {
        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastHelper.showToast(R.string.CheckNetwork);
            return;
        }

        showProgress();

        String url = String.format("https://www.drawingapp.example/api/userinfo/checkmobile.php?mobile=%s", StringUtils.encode(mobile));
        pendingRequest = ZWHttpClient.getInstance().get(url, null, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pendingRequest = null;
                hideProgress();

                // 600 means the number is free and moves on to sending the SMS code; 602 means it
                // is already registered and stops there.
                int errorCode = response.optInt("StatusCode", 0);
                switch (errorCode)
                {
                    case 600:
                    {
                        sendVerifyCode(mobile);
                        break;
                    }

                    case 602:
                    {
                        ToastHelper.showToast(R.string.MobileRegistered);
                        break;
                    }

                    default:
                    {
                        ToastHelper.showToast(R.string.UnhandledException);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pendingRequest = null;
                hideProgress();

                ToastHelper.showToast(ZWUser.translateError(throwable, errorResponse == null ? "null" : errorResponse.toString()).getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(R.string.CheckNetwork);
            }
        });
    }

    /**
     * Registers a one-shot handler, which removes every SMSSDK handler on its first callback, and
     * then asks SMSSDK to send a code.
     */
    private void sendVerifyCode(String mobile)
    {
        showProgress();

        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                // SMSSDK calls back off the UI thread, so the toast, dialog and countdown are
                // moved onto the activity's UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        SMSSDK.unregisterAllEventHandler();

                        // -1: completed, 2: verification code requested
                        if (result == -1)
                        {
                            if (event == 2)
                            {
                                ToastHelper.showToast(R.string.VerifyCodeSent);
                                // Starts the one-minute lock, so obtainButton cannot be used again
                                // until onFinish.
                                resendTimer.start();
                            }
                            else
                                DeviceUtils.showAlert(R.string.UnhandledException);
                        }
                        else
                            DeviceUtils.showAlert(R.string.SendVerifyCodeFailed);
                    }
                });
            }
        });

        // The handler is registered above before this request so the result cannot arrive with no
        // listener; "86" is the country prefix the SMS is sent under.
        SMSSDK.getVerificationCode("86", mobile, "12300718", null);
    }

    /**
     * Validation order: phone present and valid, code present, password present, 6–20 characters
     * and valid, network up. The code is only checked for being non-empty here; SMSSDK decides
     * whether it is correct.
     */
    private void registerByMobile()
    {
        Context context = getActivity().getApplicationContext();

        if (mobilePhone == null || mobilePhone.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.MobilePhone)));
            return;
        }

        if (!StringUtils.isValidMobile(mobilePhone.getText().toString()))
        {
            ToastHelper.showToast(R.string.MobileFormatError);
            return;
        }

        if (verifyCode == null || verifyCode.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.VerifyCode)));
            return;
        }

        if (mobilePassword == null || mobilePassword.getText().toString().isEmpty())
        {
            ToastHelper.showToast(String.format(context.getString(R.string.EmptyPromt), context.getString(R.string.Password)));
            return;
        }

        String strPassword = mobilePassword.getText().toString();
        if (strPassword.length() < 6 || strPassword.length() > 20)
        {
            ToastHelper.showToast(R.string.PasswordLengthError);
            return;
        }

        // password check
        if (!StringUtils.isValidPassword(strPassword))
        {
            ToastHelper.showToast(R.string.InvalidPassword);
            return;
        }

        if (!DeviceUtils.isNetworkAvailable())
        {
            ToastHelper.showToast(R.string.CheckNetwork);
            return;
        }

        hideKeyboard();

        showProgress();

        // Same one-shot pattern as sendVerifyCode: the handler is registered before the submit
        // call and unregisters everything on its first event.
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        SMSSDK.unregisterAllEventHandler();

                        // -1: completed, 3: verification code submitted
                        if (result == -1)
                        {
                            // Only a completed "code submitted" event leads to server
                            // registration; any other completed event is treated as unexpected.
                            if (event == 3)
                                completeMobileRegistration();
                            else
                                DeviceUtils.showAlert(R.string.UnhandledException);
                        }
                        else
                            ToastHelper.showToast(R.string.VerifyCodeFailed);
                    }
                });
            }
        });

        SMSSDK.submitVerificationCode("86", mobilePhone.getText().toString(), verifyCode.getText().toString());
    }

    /**
     * Reads the phone and password fields again when SMS verification succeeds, so edits made
     * after tapping submit would be sent.
     */
    private void completeMobileRegistration()
    {
        showProgress();
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", StringUtils.encode(mobilePhone.getText().toString()));
        requestParams.put("pwd", StringUtils.encodePassword(mobilePassword.getText().toString()));
        requestParams.put("system", "android");
        // add channel
        String channelID = ZWApplication.getChannel();
        if (channelID != null)
            requestParams.put("channel", channelID);
        requestParams.put("lan", DeviceUtils.getLanguage());

        pendingRequest = ZWHttpClient.getInstance().get("https://www.drawingapp.example/api/register/", requestParams, null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(ZWUser.translateError(throwable, errorResponse == null ? "null" : errorResponse.toString()).getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                pendingRequest = null;
                hideProgress();

                // In this endpoint 603 reports a registered mobile, while the check endpoint uses
                // 602 for the same meaning.
                int apiStatusCode = response.optInt("StatusCode", 0);
                switch (apiStatusCode)
                {
                    case 600:
                    {
                        JSONObject account = null;
                        try
                        {
                            account = new JSONObject();
                            account.put("Accout Type", "Phone");
                        }
                        catch (JSONException e)
                        {
                        }
                        AnalyticsBase.logEventWithParams("Register Success", account);

                        ToastHelper.showToast(R.string.RegisterSuccessed);
                        ZWUserActivity.progressManager.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoginFragment();
                            }
                        });

                        break;
                    }

                    case 603:
                    {
                        ToastHelper.showToast(R.string.MobileRegistered);
                        break;
                    }

                    case 605:
                    {
                        JSONObject versionInfo = (JSONObject)response.opt("VersionInfo");
                        String strURL = null;
                        if (versionInfo != null)
                            strURL = versionInfo.optString("url");

                        String strMes = response.optString("mes");
                        if (strMes == null || strMes.isEmpty())
                            strMes = getString(R.string.ZWUpdateApp);
                        DeviceUtils.showUpdateDialog(strMes, ZWRegisterFragment.this, 1, false, strURL);
                        break;
                    }

                    default:
                    {
                        ToastHelper.showToast(R.string.UnhandledException);
                        break;
                    }
                }
            }

            // This handles non-JSON failures, so the user sees only a network toast after the SMS
            // code was already accepted.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                pendingRequest = null;
                hideProgress();

                // network error
                ToastHelper.showToast(R.string.CheckNetwork);
            }
        });
    }
}
