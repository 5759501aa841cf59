/*
 * Shows the privacy consent dialog or its browse-only alternative, stores the user's answer in the
 * default shared preferences, and ends ZWPrivacyActivity with a result. newInstance stores
 * BrowserMode in the arguments. createContentView reads it, builds the message from a format
 * string filled with the agreement and policy links, and wires the buttons for that mode. In
 * consent mode, Allow clears privacyRead, records today's date and finishes with true, while
 * Disallow reopens this dialog in browse mode unless SwitchAppMode is set. linkifyText turns https
 * links into PrivacyLinkSpan so that they open in ZWWebActivity.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWPrivacyActivity;
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZWPrivacyFragment extends ZWBaseNormal1DialogFragment {

    /**
     * The language is picked once, when the field is set: zh-CN if isZhCN, else en-US. The policy
     * URL below picks its path segment in the same way.
     */
    private String serviceAgreementUrl = String.format("https://accounts.vendor.example/Account/LegalNotices?type=ServiceAgreement&" +
            "lang=%s", ElreVan_Api_Utility.isZhCN() ? "zh-CN" : "en-US");
    private String privacyPolicyUrl = String.format("https://www.product.example/%s/privacy-policy", ElreVan_Api_Utility.isZhCN() ? "cn" : "en");
    /**
     * Used only when the content format has a third slot.
     */
    private String thirdPartySharingUrl = "https://www.product.example/privacy-policy/thirdPartySharings?lan=cn";
    /**
     * Read from the host activity's intent in createContentView; the button handlers use it to
     * decide whether to notify the application and how to finish.
     */
    private boolean switchAppMode = false;


    private void linkifyText(TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0) {
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                if (url.indexOf("https://") == 0) {
                    PrivacyLinkSpan privacyLinkSpan = new PrivacyLinkSpan(url);
                    // The copy also carries the old URLSpan, so it is removed before the clickable
                    // span takes the same range; otherwise two clickable spans would cover one
                    // range.
                    spannableStringBuilder.removeSpan(urlSpan);
                    spannableStringBuilder.setSpan(privacyLinkSpan, spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(spannableStringBuilder);
            // Auto-link replaces URLSpans on setText, so the other schemes are put back here.
            Spannable shown = (Spannable) textView.getText();
            for (URLSpan urlSpan : urlSpans) {
                if (urlSpan.getURL().indexOf("https://") != 0) {
                    shown.setSpan(urlSpan, spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), spannable.getSpanFlags(urlSpan));
                }
            }
        }
    }


    /**
     * BrowserMode true builds the browse-only dialog, and false builds the consent dialog.
     */
    public static ZWPrivacyFragment newInstance(boolean browseMode) {
        ZWPrivacyFragment fragment = new ZWPrivacyFragment();
        Bundle args = new Bundle();
        args.putBoolean("BrowserMode", browseMode);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected View createContentView() {
        View v = super.createView();
        Intent intent = getActivity().getIntent();
        // A missing extra reads as false, which is the normal consent flow.
        switchAppMode = intent.getBooleanExtra("SwitchAppMode", false);
        String content;
        titleView.setVisibility(View.VISIBLE);
        boolean browseMode = getArguments().getBoolean("BrowserMode");
        if (!browseMode)
        {
            // Consent mode only. In landscape the width is half the screen width, capped at 375dp;
            // in portrait it is a fixed 275dp. For example, with a 1920px-wide screen and
            // dip2px(375f) returning 1125, min(960, 1125) gives 960px.
            ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
            if (ElreVan_Api_Utility.isLandscape(getActivity()))
            {
                layoutParams.width = Math.min(getResources().getDisplayMetrics().widthPixels / 2, ElreVan_Api_Utility.dip2px(375f));
            } else
            {
                layoutParams.width = ElreVan_Api_Utility.dip2px(275f);
            }
            dialogLayout.setLayoutParams(layoutParams);
            titleView.setText(R.string.privacy_info1);

            if (switchAppMode) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // In switch mode a format stored under the locale's key takes priority, and a
                // missing entry falls back to the bundled privacy_content string.
                String contentFmt = sharedPreferences.getString(getString(ElreVan_Api_Utility.isZhCN() ? R.string.privacy_content1_cn : R.string.privacy_content1_en), null);
                if (contentFmt == null) {
                    contentFmt = getString(R.string.privacy_content);
                }
                // the third-party sharing link is only filled in when the text has a slot for it
                if (contentFmt.indexOf("%3$s") > 0) {
                    // Slot order: %1$s is the service agreement, %2$s is the privacy policy (from
                    // CadPocketsApiManager in switch mode), and %3$s is the third-party sharing link.
                    content = String.format(contentFmt, serviceAgreementUrl, CadPocketsApiManager.getInstance().getPrivacyPolicyUrl(), thirdPartySharingUrl);
                } else {
                    content = String.format(contentFmt, serviceAgreementUrl, CadPocketsApiManager.getInstance().getPrivacyPolicyUrl());
                }
            } else {
                String contentFmt = getString(R.string.privacy_content);
                if (contentFmt.indexOf("%3$s") > 0) {
                    content = String.format(contentFmt, serviceAgreementUrl, privacyPolicyUrl, thirdPartySharingUrl);
                } else {
                    content = String.format(contentFmt, serviceAgreementUrl, privacyPolicyUrl);
                }
            }

        } else
        {
            titleView.setText(R.string.browsefileonly_info);
            // Browse mode keeps the default dialog width and shows fixed text with no links filled
            // in.
            content = getString(R.string.browse_content);
        }

        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(Html.fromHtml(content));
        // The mask is set after the first setText, so it only acts when linkifyText sets the text
        // again; this ordering is why linkifyText restores the non-https spans afterwards.
        messageView.setAutoLinkMask(Linkify.WEB_URLS);
        messageView.setGravity(Gravity.LEFT);
        if (!ElreVan_Api_Utility.isZhCN())
        {
            // Non-Chinese locales use 14sp text.
            messageView.setTextSize(14);
        }
        linkifyText(messageView);
        if (browseMode)
        {
            // Choosing browse-only sets privacyRead to true, clears the last check date and
            // finishes with false.
            okButton.setText(R.string.privacy_browseonly);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putBoolean(getString(R.string.key_privacyRead), true);
                    sharedPreferencesEditor.putString(getString(R.string.key_lastCheckPrivacyDate), null); //clear last check
                    // commit writes synchronously, so the values are stored before the activity
                    // finishes.
                    sharedPreferencesEditor.commit();
                    if (switchAppMode) {
                        ZWBaseApplication app = (ZWBaseApplication) getActivity().getApplicationContext();
                        app.onPrivacyStateChanged();
                    }
                    ((ZWPrivacyActivity) getActivity()).finishWithResult(false);
                }
            });
            // Back returns to consent: in switch mode it finishes with true, otherwise it shows
            // the quit prompt (ZWPrivacyRevokeFragment with revokeAgree false).
            cancelButton.setText(R.string.btn_back);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    if (switchAppMode) {
                        ((ZWPrivacyActivity) getActivity()).finishWithResult(true);
                    } else {
                        ZWPrivacyRevokeFragment.newInstance(false).show(getFragmentManager(), "PrivacyFragment");
                    }
                }
            });
        } else
        {
            okButton.setText(R.string.privacy_allow);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    // Allow sets privacyRead to false and stores today's date as eight digits,
                    // year then month then day, using the default locale.
                    sharedPreferencesEditor.putBoolean(getString(R.string.key_privacyRead), false);
                    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    Date date = new Date();
                    String dateStr = dateFormat.format(date);
                    sharedPreferencesEditor.putString(getString(R.string.key_lastCheckPrivacyDate), dateStr);
                    sharedPreferencesEditor.commit();
                    Intent intent = getActivity().getIntent();
                    // Reads the same intent extra again, giving the same value as the field.
                    boolean switchAppMode = intent.getBooleanExtra("SwitchAppMode", false);
                    if (switchAppMode) {
                        ZWBaseApplication app = (ZWBaseApplication) getActivity().getApplicationContext();
                        app.onPrivacyStateChanged();
                    }
                    ((ZWPrivacyActivity) getActivity()).finishWithResult(true);
                }
            });
            cancelButton.setText(R.string.privacy_unallow);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                    Intent intent = getActivity().getIntent();
                    boolean switchAppMode = intent.getBooleanExtra("SwitchAppMode", false);
                    if (switchAppMode) {
                        ((ZWPrivacyActivity) getActivity()).finishWithResult(false);
                    } else {
                        // Outside switch mode, declining is not final: the browse-only dialog is
                        // shown under the same tag.
                        ZWPrivacyFragment.newInstance(true).show(getFragmentManager(), "PrivacyFragment");
                    }
                }
            });
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog gets the ZWAnimation2 window animation only when it has a window.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(R.style.ZWAnimation2);
        }
        return dialog;
    }

    /**
     * Opens its URL in ZWWebActivity through the webUrl extra, and draws the link in
     * selected_item_text_color without an underline.
     */
    private class PrivacyLinkSpan extends ClickableSpan {
        private String url;

        PrivacyLinkSpan(String targetUrl) {
            url = targetUrl;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(getActivity(), ZWWebActivity.class);
            intent.putExtra("webUrl", url);
            getActivity().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.selected_item_text_color));
            ds.setUnderlineText(false);
        }
    }
}
