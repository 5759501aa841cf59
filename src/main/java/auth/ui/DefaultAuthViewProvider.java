/*
 * Configures the one-click login page shown by a PhoneNumberAuthHelper. configureAuthUi installs a
 * click listener for the page's built-in controls, re-registers the custom views built by
 * AuthViewProvider, and then hands the helper a full AuthUIConfig with texts, colors, images and
 * sizes. The click listener keeps privacyChecked current and closes the activity when the page is
 * left, while the registered views forward their taps to the AuthViewListener.
 */
package auth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.ZWBaseLoginMethodFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import app.error.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAuthViewProvider extends AuthViewProvider {
    public DefaultAuthViewProvider(Activity pageActivity, PhoneNumberAuthHelper aliyunAuthHelper) {
        super(pageActivity, aliyunAuthHelper);
    }

    @Override
    public void configureAuthUi() {
        // Each event carries a code and an optional JSON payload; codes other than the three
        // handled here are ignored.
        this.authHelper.setUIClickListener(new AuthUIControlClickListener()
        {
            @Override
            public void onClick(String code, Context context, String jsonString)
            {
                JSONObject jsonObject = null;
                try
                {
                    if (!TextUtils.isEmpty(jsonString))
                    {
                        jsonObject = new JSONObject(jsonString);
                    }
                } catch (JSONException e)
                {
                    // A malformed payload falls back to an empty object, so optBoolean then reads
                    // false.
                    jsonObject = new JSONObject();
                }
                switch (code)
                {
                    case "700000":  //点击返回
                        // Quits the helper's page and then finishes the hosting activity as well.
                        authHelper.quitLoginPage();
                        activity.finish();
                        break;
                    case "700002":  //点击登录
                        // A toast is shown only when the payload reports the checkbox as
                        // unchecked; nothing else is done here when it is checked.
                        if (!jsonObject.optBoolean("isChecked"))
                        {
                            ToastHelper.showMessageById(R.string.aliyun_auth_privacy_uncheck_toast);
                        }
                        break;
                    case "700003":  //选中协议
                        // Stores the checkbox state so callers can read it through
                        // isPrivacyChecked.
                        privacyChecked = jsonObject.optBoolean("isChecked");
                        break;
                }
            }
        });

        // Earlier registrations are cleared first, so calling configureAuthUi again does not stack
        // duplicate views on the page.
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        // The other-login view sits 332 old-scale dip units from the top; its tap reaches
        // onOtherLoginClick only when a listener is set.
        authHelper.addAuthRegistViewConfig("other_login", new AuthRegisterViewConfig.Builder()
                .setView(buildOtherLoginView(332))
                .setCustomInterface(new CustomInterface()
                {
                    @Override
                    public void onClick(Context context)
                    {
                        AuthViewListener listener = DefaultAuthViewProvider.this.listener;
                        if (listener != null)
                            listener.onOtherLoginClick();
                    }
                })
                .setRootViewId(0)
                .build());
        // The number preview has no click handler. Its pixel width is the same span that
        // numberFieldOffsetX below expresses in scaled units.
        authHelper.addAuthRegistViewConfig("number_pre", new AuthRegisterViewConfig.Builder()
                .setView(buildNumberPreView())
                .setRootViewId(2)
                .build());

        // The switch bar is registered only when at least one of its two icons would be visible,
        // so a bar with both icons hidden is never added.
        if (ZWBaseLoginMethodFragment.hasFlag(2) || ZWBaseLoginMethodFragment.hasFlag(64))
            authHelper.addAuthRegistViewConfig("switch_other", new AuthRegisterViewConfig.Builder()
                    .setRootViewId(0)
                    .setView(buildSwitchView(125))
                    .build());

        // On API level 26 exactly, the page takes the orientation of the activity behind it; every
        // other level locks it to sensor portrait.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_BEHIND : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        // The two connector strings are passed in order: an empty one first, then the localized
        // detail text.
        String[] privacyConnectTexts = {"", activity.getString(R.string.detail)};
        // Expresses the number preview's width in old-scale units. With a device width of 1080 and
        // a scale of 3 it is 1080 / 3 / 2 + 15 = 195, which equals the preview's 585 pixels
        // divided by 3.
        int numberFieldOffsetX = (int) (ElreVan_Api_Utility.getDeviceWidth() / ElreVan_Api_Utility.sOldScale / 2) + 15;
        // The legal notice and privacy policy URLs are read from CadPocketsApiManager once, here.
        // The helper's own switch-account control and login-button toast are hidden, leaving the
        // custom switch bar and the unchecked-box toast above to cover those cases.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setPrivacyOperatorIndex(2)
                .setAppPrivacyOne(activity.getString(R.string.CadMainActivity_share_section_1), CadPocketsApiManager.getInstance().getLegalNoticesUrl())
                .setAppPrivacyTwo(activity.getString(R.string.aliyun_auth_privacy_operator_label), CadPocketsApiManager.getInstance().getPrivacyPolicyUrl())
                .setPrivacyConectTexts(privacyConnectTexts)
                .setSloganText(activity.getString(R.string.common_account))
                //隐私协议前的文字
                .setPrivacyBefore(activity.getString(R.string.aliyun_auth_privacy_before))
                //自定义登录按钮的文案
                .setLogBtnText(activity.getString(R.string.aliyun_auth_privacy_operator_default_label))
                .setSloganTextColor(Color.WHITE)
                .setNumberColor(Color.WHITE)
                .setAppPrivacyColor(activity.getResources().getColor(R.color.aliyun_auth_login_bg_blue), Color.WHITE)
                .setNavText("")
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)//隐藏检查框toast
                .setLogBtnTextColor(context.getResources().getColor(R.color.white))
                .setNavColor(context.getResources().getColor(R.color.white))
                .setStatusBarColor(context.getResources().getColor(R.color.white))
                .setBottomNavColor(context.getResources().getColor(R.color.white))
                .setWebNavColor(context.getResources().getColor(R.color.red_ff5700))
                .setWebViewStatusBarColor(context.getResources().getColor(R.color.gray_33))
                .setWebNavReturnImgPath("icon_web_back_gray")
                .setWebNavTextColor(Color.BLACK)
                .setLightColor(false)
                .setWebNavTextSizeDp(20)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("login_page_bg")
                .setLogBtnBackgroundPath("login_bt_bg_style")
                .setLogoImgPath("login_icon_logo")
                .setUncheckedImgPath("login_check_normal")
                .setCheckedImgPath("login_check_selected")
                .setNavReturnImgPath("icon_login_back")
                .setCheckBoxHeight(14)
                .setCheckBoxWidth(14)
                .setProtocolGravity(Gravity.TOP)
                .setLogoScaleType(ImageView.ScaleType.CENTER)
                .setLogBtnHeight(45)
                .setLogBtnWidth(278)
                .setPrivacyTextSizeDp(12)
                .setPrivacyOffsetY_B(53)
                .setProtocolGravity(Gravity.CENTER)
                .setProtocolLayoutGravity(Gravity.CENTER_VERTICAL)
                .setLogBtnTextSizeDp(16)
                .setNumberSizeDp(17)
                .setSloganTextSizeDp(12)
                .setSloganOffsetY(235)
                .setLogoWidth(93)
                .setLogoHeight(93)
                .setNumberFieldOffsetX(numberFieldOffsetX)
                .setNumberLayoutGravity(Gravity.LEFT)
                .setScreenOrientation(screenOrientation)
                .create());
    }
}
