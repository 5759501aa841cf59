/*
 * Shows a push message in a dialog whose View button opens the message's web page. newInstance
 * packs the message text and the target page's title, URL and id into the fragment arguments.
 * createContentView reads them back to fill the dialog, and the View button hands the target
 * values on to the web activity. The other button only gets its label here and no click handler.
 */
package com.BraroTra.ZWCAD.Fragment.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ElreVan.Api.Fragment.Dialog.ZWBaseNormal1DialogFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;

public final class ZWPushMessageFragment extends ZWBaseNormal1DialogFragment {
    /**
     * The values live in the arguments Bundle rather than in fields, so they survive the fragment
     * being re-created. The keys written here must match the ones read in createContentView and in
     * the click handler.
     */
    public static ZWPushMessageFragment newInstance(String messageTitle, String messageBody, String navigationTitle, String navigationUrl, int push_id) {
        ZWPushMessageFragment fragment = new ZWPushMessageFragment();

        Bundle args = new Bundle();
        args.putString("MessageTitle", messageTitle);
        args.putString("MessageBody", messageBody);
        args.putString("Title", navigationTitle);
        args.putString("Url", navigationUrl);
        args.putInt("Id", push_id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected View createContentView() {
        View view = super.createView();

        // Final so that the click listener below can read the same Bundle later, when the button
        // is actually pressed.
        final Bundle arguments = getArguments();
        titleView.setText(arguments.getString("MessageTitle"));
        titleView.setVisibility(View.VISIBLE);
        messageView.setText(arguments.getString("MessageBody"));

        cancelButton.setText(R.string.OK);
        okButton.setText(R.string.View);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

                // The title, URL and id are copied under the Activity-prefixed keys and nested as
                // one Bundle under "PushBundle".
                Bundle bundle = new Bundle();
                bundle.putString("ActivityTitle", arguments.getString("Title"));
                bundle.putString("ActivityUrl", arguments.getString("Url"));
                bundle.putInt("ActivityID", arguments.getInt("Id"));

                // FLAG_ACTIVITY_NEW_TASK makes the web activity start as the root of a new task,
                // or join an existing task with its affinity.
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // the web activity was opened from a push message
                intent.putExtra("IntentTag", 10);
                intent.putExtra("PushBundle", bundle);
                getActivity().startActivity(intent);
            }
        });

        return view;
    }
}
