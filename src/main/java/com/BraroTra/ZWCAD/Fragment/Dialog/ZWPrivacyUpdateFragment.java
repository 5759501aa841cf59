/*
 * Shows a changed privacy policy and asks for consent again. newInstance passes a format string,
 * and createContentView fills it with the policy URL from CadPocketsApiManager and shows the
 * result as HTML, with https links turned into UpdateLinkSpan that open ZWWebActivity. Allow
 * stores today's date as the last check and finishes the activity. Disallow gives the formatted
 * text to ZWPrivacyRevokeFragment.newUpdateInstance, whose Cancel can lead back here.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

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
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ZWPrivacyUpdateFragment extends ZWBaseNormal1DialogFragment {

    private void linkifyText(TextView textView)
    {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (text instanceof Spannable)
        {
            int end = text.length();
            Spannable spannable = (Spannable) textView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            if (urlSpans.length == 0)
            {
                return;
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urlSpans)
            {
                String url = urlSpan.getURL();
                if (url.indexOf("https://") == 0)
                {
                    UpdateLinkSpan updateLinkSpan = new UpdateLinkSpan(url);
                    spannableStringBuilder.setSpan(updateLinkSpan, spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(spannableStringBuilder);
            // Auto-link replaces URLSpans on setText, so the other schemes are put back here.
            Spannable shown = (Spannable) textView.getText();
            for (URLSpan urlSpan : urlSpans)
            {
                if (urlSpan.getURL().indexOf("https://") != 0)
                {
                    shown.setSpan(urlSpan, spannable.getSpanStart(urlSpan),
                            spannable.getSpanEnd(urlSpan), spannable.getSpanFlags(urlSpan));
                }
            }
        }
    }


    /**
     * The text is used as a format string with the policy URL as its only argument, so a second
     * argument slot would find no value and String.format would throw.
     */
    public static ZWPrivacyUpdateFragment newInstance(String updateContent) {
        ZWPrivacyUpdateFragment fragment = new ZWPrivacyUpdateFragment();
        Bundle args = new Bundle();
        args.putString("UpdateContent", updateContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView() {
        View v = super.createView();
        // Same sizing as the consent dialog: in landscape, half the screen width capped at 375dp;
        // in portrait, 275dp.
        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        if (ElreVan_Api_Utility.isLandscape(getActivity())) {
            layoutParams.width = Math.min(getResources().getDisplayMetrics().widthPixels / 2, ElreVan_Api_Utility.dip2px(375f));
        } else {
            layoutParams.width = ElreVan_Api_Utility.dip2px(275f);
        }
        dialogLayout.setLayoutParams(layoutParams);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.privacy_update);
        // Final so that the Disallow handler can give the formatted text to the revoke dialog.
        final String content = String.format(getArguments().getString("UpdateContent"), CadPocketsApiManager.getInstance().getPrivacyPolicyUrl());
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(Html.fromHtml(content));
        // Set after the first setText, so the mask only acts when linkifyText sets the text again.
        messageView.setAutoLinkMask(Linkify.WEB_URLS);
        messageView.setGravity(Gravity.LEFT);
        if (!ElreVan_Api_Utility.isZhCN()) {
            messageView.setTextSize(14);
        }
        linkifyText(messageView);
        okButton.setText(R.string.privacy_allow);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                // Only the last check date is written, as yyyyMMdd in the default locale;
                // privacyRead is left unchanged.
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date date = new Date();
                String dateStr = dateFormat.format(date);
                sharedPreferencesEditor.putString(getString(R.string.key_lastCheckPrivacyDate), dateStr);
                sharedPreferencesEditor.commit();
                // Finishes the host activity directly; no result is set here.
                getActivity().finish();
            }
        });
        cancelButton.setText(R.string.privacy_unallow);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
                // Shown under the same tag as the other privacy dialogs.
                ZWPrivacyRevokeFragment.newUpdateInstance(content).show(getFragmentManager(), "PrivacyFragment");
            }
        });
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            // The window animation is applied only when the dialog has a window.
            dialog.getWindow().setWindowAnimations(R.style.ZWAnimation2);
        }
        return dialog;
    }

    /**
     * Opens its URL in ZWWebActivity through the webUrl extra, and draws the link in
     * selected_item_text_color without an underline.
     */
    private class UpdateLinkSpan extends ClickableSpan {
        private String url;

        UpdateLinkSpan(String targetUrl) {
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
