/*
 * Supplies the custom views placed on a phone-number one-click login page driven by a
 * PhoneNumberAuthHelper. The static create method always returns a DefaultAuthViewProvider, whose
 * configureAuthUi registers the views built here with the helper. Taps on those views go to the
 * AuthViewListener set through setListener, and the subclass keeps privacyChecked current from the
 * helper's click events.
 */
package auth.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Fragment.ZWBaseLoginMethodFragment;
import com.BraroTra.ZWCAD.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

public abstract class AuthViewProvider {
    public Activity activity;
    public Context context;
    public PhoneNumberAuthHelper authHelper;
    protected boolean privacyChecked;
    public AuthViewListener listener;

    public static AuthViewProvider create(Activity activity, PhoneNumberAuthHelper authHelper) {
        return new DefaultAuthViewProvider(activity, authHelper);
    }

    /**
     * The activity is kept for subclasses to read strings and finish the page. Views are inflated
     * with the application context taken from it, so pageActivity must not be null.
     */
    public AuthViewProvider(Activity pageActivity, PhoneNumberAuthHelper aliyunAuthHelper) {
        this.activity = pageActivity;
        this.context = activity.getApplicationContext();
        this.authHelper = aliyunAuthHelper;
    }

    /**
     * Reports only the last checkbox state the subclass has recorded, and stays false until the
     * first such event.
     */
    public boolean isPrivacyChecked() {
        return this.privacyChecked;
    }

    public abstract void configureAuthUi();

    /**
     * The width is half the device width plus 15 scaled by sOldScale. For example, a width of 1080
     * and a scale of 3 give 540 + 45 = 585 pixels. The height wraps the content.
     */
    protected View buildNumberPreView() {
        int width = (int) ((ElreVan_Api_Utility.getDeviceWidth() / 2) + 15 * ElreVan_Api_Utility.sOldScale);
        // Inflating against a throwaway RelativeLayout without attaching gives the layout a parent
        // type for its root attributes; the params are replaced just below anyway.
        View view = LayoutInflater.from(context).inflate(R.layout.aliyun_auth_nimber_pre, new RelativeLayout(context), false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * positionY is in the utility's old-scale dip units and becomes a top margin, while the view
     * spans the full width.
     */
    protected View buildOtherLoginView(int positionY) {
        View view = LayoutInflater.from(context).inflate(R.layout.aliyun_auth_login_other, new RelativeLayout(context), false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, ElreVan_Api_Utility.dip2pxInOldScale(positionY), 0, 0);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Builds a bar centered at the bottom of its parent, lifted by positionY converted to pixels
     * as a bottom margin, holding two icons whose visibility depends on login method flags.
     */
    protected View buildSwitchView(int positionY) {
        View view = LayoutInflater.from(context).inflate(R.layout.aliyun_auth_custom_switch, new RelativeLayout(context), false);
        ImageView close = view.findViewById(R.id.aliyun_auth_iv_pre_close);
        // shown only when login method flag 2 is enabled
        close.setVisibility(ZWBaseLoginMethodFragment.hasFlag(2) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is read at click time, so setListener may be called after the view
                // is built or replaced later. A null listener makes the tap do nothing.
                AuthViewListener listener = AuthViewProvider.this.listener;
                if (listener != null)
                    listener.onCloseClick();
            }
        });
        ImageView other = view.findViewById(R.id.aliyun_auth_iv_pre_other);
        // shown only when login method flag 64 is enabled
        other.setVisibility(ZWBaseLoginMethodFragment.hasFlag(64) ? View.VISIBLE : View.GONE);
        other.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AuthViewListener listener = AuthViewProvider.this.listener;
                if (listener != null)
                    listener.onSwitchClick();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, ElreVan_Api_Utility.dip2pxInOldScale(positionY));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        view.setLayoutParams(params);
        return view;
    }

    public void setListener(AuthViewProvider.AuthViewListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicks on the page's own login buttons (QQ, account, WeChat).
     */
    public AuthClickCallback clickCallback;

    public void setClickCallback(AuthViewProvider.AuthClickCallback callback) {
        this.clickCallback = callback;
    }

    public interface AuthClickCallback {
        void onQqLoginClick();

        void onAccountLoginClick();

        void onWeChatLoginClick();
    }

    /**
     * onSwitchClick and onCloseClick come from the icons in buildSwitchView; onOtherLoginClick
     * comes from the view DefaultAuthViewProvider registers from buildOtherLoginView.
     */
    public interface AuthViewListener {
        void onSwitchClick();

        void onOtherLoginClick();

        void onCloseClick();
    }
}
