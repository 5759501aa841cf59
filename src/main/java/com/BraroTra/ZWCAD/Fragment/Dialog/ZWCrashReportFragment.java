/*
 * Builds a modal crash-report dialog that asks for consent through a checkbox and for a contact
 * string before reporting. onCreateDialog pauses the main activity's UI task queue and
 * onDestroyView resumes it, so queued UI work waits while the dialog is up. The submit button
 * stays disabled until the contact field holds non-blank text. Pressing it without the checkbox
 * shows a warning; otherwise it stores the contact on the application, sends the report with the
 * id given to newInstance, and dismisses. The privacy-policy text is rewritten so https links open
 * in the in-app web activity instead of through the default URLSpan handling.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseDialogFragment;
import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWWebActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.CadPocketsApiManager;
import com.BraroTra.ZWCAD.ZWApplication;
import tracking.TrackingReporter;

public final class ZWCrashReportFragment extends ZWBaseDialogFragment
{
    private CheckBox checkBox;
    private TextView linkText;
    private TextView warningView;
    private EditText contactInput;
    private Button submitButton;
    private ZWImageButton clearButton;
    
    /**
     * Read from and written to the instance-state bundle under "CheckBoxStatus" and "UserContact".
     */
    private boolean checkBoxChecked;
    private String userContact;

    private void hideKeyboard()
    {
        if (getActivity() != null)
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(contactInput.getWindowToken(), 0);
        }
    }

    /**
     * The id is kept in the arguments under "UmengId" so it survives recreation and is read back
     * when the report is submitted.
     */
    public static ZWCrashReportFragment newInstance(String pUmengId)
    {
        ZWCrashReportFragment fragment = new ZWCrashReportFragment();
        Bundle bundle = new Bundle();
        bundle.putString("UmengId", pUmengId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces a URLSpan's default action: a click starts ZWWebActivity with the URL in the
     * "webUrl" extra, and the link is drawn in the app's blue with no underline.
     */
    private class LinkClickableSpan extends ClickableSpan
    {
        private String url;
        
        LinkClickableSpan(String pUrl)
        {
            url = pUrl;
        }
        
        @Override
        public void onClick(View widget)
        {
            Intent intent = new Intent(getActivity(), ZWWebActivity.class);
            intent.putExtra("webUrl", url);
            getActivity().startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(getResources().getColor(R.color.zw5_blue));
            ds.setUnderlineText(false);
        }
    }

    // Opens https links of the text in the in-app web activity
    private void linkifyUrls(TextView textView)
    {
        // Set before the early returns, so links stay clickable even when nothing is rewritten.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = textView.getText();

        // Only Spannable text carries spans that can be read and moved; other text is left as it
        // is.
        if (!(text instanceof Spannable))
        {
            return;
        }

        int end = text.length();
        Spannable spannableText = (Spannable) textView.getText();
        // For example, with one https span and one http span, the https span is swapped for a
        // LinkClickableSpan in the builder, and the http span is re-attached after setText.
        URLSpan[] currentSpans = spannableText.getSpans(0, end, URLSpan.class);

        if (currentSpans.length == 0)
        {
            return;
        }

        // The builder copies the text and its spans, and each replaced https URLSpan is removed
        // from the copy.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        for (URLSpan urlSpan : currentSpans)
        {
            String url = urlSpan.getURL();

            // indexOf == 0 is a prefix test, so a URL with any other scheme keeps its URLSpan in
            // this pass.
            if (url.indexOf("https://") == 0)
            {
                LinkClickableSpan linkClickableSpan = new LinkClickableSpan(url);

                // Offsets are read from the original spannable; the builder copies the same
                // characters, so the positions line up.
                int spanStart = spannableText.getSpanStart(urlSpan);
                int spanEnd = spannableText.getSpanEnd(urlSpan);

                spannableStringBuilder.setSpan(linkClickableSpan, spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.removeSpan(urlSpan);
            }
        }

        textView.setText(spannableStringBuilder);
        // Auto-link replaces URLSpans on setText, so the other schemes are put back here.
        Spannable shown = (Spannable) textView.getText();
        for (URLSpan urlSpan : currentSpans)
        {
            if (urlSpan.getURL().indexOf("https://") != 0)
            {
                // The original spannable still holds these spans with their offsets and flags
                // after the copy has been set, so it is the source for restoring them.
                shown.setSpan(urlSpan, spannableText.getSpanStart(urlSpan),
                        spannableText.getSpanEnd(urlSpan), spannableText.getSpanFlags(urlSpan));
            }
        }
    }

    protected View createContentView()
    {
        // Inflated without a parent because the view is handed to AlertDialog.Builder.setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.crash_report_view, null, false);
        
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Only checking the box hides the warning; unchecking leaves it as it is, and
                // submit shows it again when needed.
                if (isChecked)
                {
                    warningView.setVisibility(View.GONE);
                }
            }
        });
        
        linkText = (TextView) view.findViewById(R.id.link_text);
        String policyUrl = CadPocketsApiManager.getInstance().getPrivacyPolicyUrl();
        // The format string receives the policy URL, and Html.fromHtml turns its markup into
        // URLSpans that linkifyUrls then rewrites.
        String linkString = String.format(getString(R.string.CrashReportPolicy), policyUrl);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        linkText.setText(Html.fromHtml(linkString));
        // The auto-link mask only acts on later setText calls, so it first applies at the setText
        // inside linkifyUrls.
        linkText.setAutoLinkMask(Linkify.WEB_URLS);
        linkifyUrls(linkText);
        
        warningView = (TextView) view.findViewById(R.id.warning_text);

        contactInput = (EditText) view.findViewById(R.id.input);
        submitButton = (Button) view.findViewById(R.id.confirm);
        // Stays disabled until the text watcher sees non-blank contact input.
        submitButton.setEnabled(false);
        
        submitButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With no activity, the application context cannot be reached, so the dialog just
                // closes without reporting.
                if(getActivity() == null)
                {
                    getDialog().dismiss();
                    return;
                }

                // Consent is required; the dialog stays open and shows the warning.
                if (!checkBox.isChecked())
                {
                    warningView.setVisibility(View.VISIBLE);
                    return;
                }
                
                String contact = contactInput.getText().toString();
                ZWApplication app = (ZWApplication)getActivity().getApplicationContext();
                app.setUserContact(contact);
                // The report carries the contact text exactly as typed, untrimmed, together with
                // the id from the arguments.
                TrackingReporter.getInstance().reportCrash(contact, getArguments().getString("UmengId"));
                // Runs before dismiss, while the input is still attached and its window token can
                // be read.
                hideKeyboard();
                getDialog().dismiss();
            }
        });
        
        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                hideKeyboard();
                getDialog().dismiss();
            }
        });
        
        clearButton = (ZWImageButton)view.findViewById(R.id.clear);
        clearButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View pView)
            {
                contactInput.setText("");
            }
        });
        
        contactInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence pSequence, int pStart, int pBefore, int pCount)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence pSequence, int pStart, int pCount, int pAfter)
            {
            }

            @Override
            public void afterTextChanged(Editable pEditable)
            {
                // Whitespace-only input counts as empty: "  " trims to "", so submit stays
                // disabled and the clear button stays hidden.
                if(TextUtils.isEmpty(pEditable.toString().trim()))
                {
                    submitButton.setEnabled(false);
                    clearButton.setVisibility(View.GONE);
                }
                else
                {
                    submitButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Paused before the view is built; onDestroyView resumes it.
        ZWBaseMainActivity.uiTaskQueue.setPaused(true);
        View content = createContentView();

        AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme).setView(content).create();

        // Restores the two fields from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null)
        {
            checkBoxChecked = savedInstanceState.getBoolean("CheckBoxStatus");
            userContact = savedInstanceState.getString("UserContact");
        }
        
        // With no cancel, no outside-touch dismiss and the back key consumed, only the submit and
        // cancel buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener()
        {
            // Consume the back key so the dialog stays open
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                return keyCode == KeyEvent.KEYCODE_BACK ? true : false;
            }
        });
        
        return dialog;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Resumes the queue paused in onCreateDialog.
        ZWBaseMainActivity.uiTaskQueue.setPaused(false);
    }

    @Override
    public void onSaveInstanceState(Bundle pBundle)
    {
        super.onSaveInstanceState(pBundle);
        pBundle.putBoolean("CheckBoxStatus", checkBoxChecked);
        pBundle.putString("UserContact", userContact);
    }
}
