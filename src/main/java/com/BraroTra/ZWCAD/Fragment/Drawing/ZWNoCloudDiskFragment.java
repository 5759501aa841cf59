/*
 * Shows a screen for when there is no cloud disk. Back pops the fragment stack, one button opens
 * ZWCPWebActivity with IntentTag 6, and another swaps in ZWSelectClientFragment on the back stack.
 * While its view exists, the fragment observes TeamManager. A notification from TeamManager makes
 * the CP client fetch private metadata and replaces this screen with a file list rooted at
 * "/Private". Registration happens in onActivityCreated and removal in onDestroyView, so
 * notifications are handled only between those two calls.
 */
package com.BraroTra.ZWCAD.Fragment.Drawing;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.R;
import app.file.FileUtils2;
import com.BraroTra.ZWCAD.Utilities.TeamManager;

import java.util.Observable;
import java.util.Observer;

public class ZWNoCloudDiskFragment extends Fragment implements Observer {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.noclouddiskview, container, false);

        ZWCommonActionbar actionBar = (ZWCommonActionbar)returnView.findViewById(R.id.actionBar);

        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the latest back-stack entry of the host activity, which undoes the
                // transaction that brought this screen in when that was the last one.
                getActivity().getFragmentManager().popBackStack();
            }
        });

        returnView.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the web activity from the activity held in
                // ZWMainActivity.activityHolder, not from this fragment's own activity.
                Activity activity = ZWMainActivity.activityHolder.getActivity();
                Intent intent = new Intent(activity, ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 6);
                activity.startActivity(intent);
            }
        });

        returnView.findViewById(R.id.loginOtherClientButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWSelectClientFragment fragment = new ZWSelectClientFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.FragmentContainer, fragment, "SelectClientFragment");
                // Added to the back stack so Back from the client chooser returns to this screen.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        return returnView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with deleteObserver in onDestroyView; without that removal, Observable would keep
        // calling update on a fragment whose view and activity are gone.
        TeamManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TeamManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Acts only on TeamManager notifications; the argument o is ignored.
        if (observable == TeamManager.getInstance()) {
            // The cast assumes ClientManager's CP client is a ZWCPClient; any other type throws
            // ClassCastException here.
            ZWCPClient client = (ZWCPClient) ClientManager.getInstance().getCpClient();
            client.getPrivateMeta();
            ZWNetFileListFragment fragment = new ZWNetFileListFragment();
            FileUtils2.setFragmentArgs(fragment, 5, -2, "/Private");
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // This replace is not added to the back stack, so Back from the file list does not
            // return to this screen.
            fragmentTransaction.replace(R.id.FragmentContainer, fragment, "FileListFragment");
            // commitAllowingStateLoss lets the swap go through even when the notification arrives
            // after the activity saved its state, where a plain commit would throw
            // IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }
}
