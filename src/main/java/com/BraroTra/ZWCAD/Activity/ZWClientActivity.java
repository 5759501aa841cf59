/*
 * Hosts the client-management screens and picks one fragment from the "ClientOperateType" extra.
 * Type 0 shows client selection, type 1 the network client list, and type 2 one client's details
 * chosen by the "ClientIndex" and "ClientType" extras. Through the ActivityDispatch callbacks,
 * fragments drive a loading overlay with a status line. The static clientHandler, exposed through
 * getTaskQueue, holds this activity only while it is resumed.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Activity.ActivityDispatch;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWNetClientListFragment;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWSelectClientFragment;
import com.BraroTra.ZWCAD.Fragment.ZWClientInfoFragment;

import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;

public class ZWClientActivity extends ZWBaseActivity implements ActivityDispatch.Callbacks, TaskQueueProvider {
    /**
     * Static so work finishing after a recreation can reach the current instance; bound in
     * onResume and cleared in onPause.
     */
    public static ActivityTaskQueue clientHandler = new ActivityTaskQueue();
    private RelativeLayout loadingLayout;
    private TextView statusText;

    private int operateType;
    private int clientIndex;
    private int clientType;

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return clientHandler;
    }


    @Override
    public void onMessage(String message) {
        statusText.setText(message);
    }

    /**
     * Clears the previous status so a new operation starts with an empty message.
     */
    @Override
    public void onReset() {
        loadingLayout.setVisibility(View.VISIBLE);
        statusText.setText("");
    }

    @Override
    public void onRefresh() {
        loadingLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * With the extra missing the type defaults to 0, the selection screen; values other than 0, 1
     * and 2 add no fragment.
     */
    private void showClientFragment() {
        operateType = getIntent().getIntExtra("ClientOperateType", 0);

        if (operateType == 0) {
            ZWSelectClientFragment selectClientFragment = new ZWSelectClientFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.drawing_usual_content_layout, selectClientFragment, "SelectClientFragment");
            fragmentTransaction.commit();
        } else if (operateType == 1) {


            ZWNetClientListFragment clientListFragment = new ZWNetClientListFragment();

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.drawing_usual_content_layout, clientListFragment, "NetClientListFragment");
            fragmentTransaction.commit();
        } else if (operateType == 2) {
            // Missing extras reach newInstance as -1.
            clientIndex = getIntent().getIntExtra("ClientIndex", -1);
            clientType = getIntent().getIntExtra("ClientType", -1);
            ZWClientInfoFragment clientInfoFragment = ZWClientInfoFragment.newInstance(clientIndex, clientType);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.drawing_usual_content_layout, clientInfoFragment, "ZWClientInfoFragment");
            fragmentTransaction.commit();
        }

    }


    /**
     * Applies the given insets as margins of the fragment container.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout insetLayout = (RelativeLayout) findViewById(R.id.drawing_usual_content_layout);
        RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) insetLayout.getLayoutParams();
        marginLayoutParams.topMargin = top;
        marginLayoutParams.leftMargin = left;
        marginLayoutParams.rightMargin = right;
        marginLayoutParams.bottomMargin = bottom;
        insetLayout.setLayoutParams(marginLayoutParams);

    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        statusText = (TextView) findViewById(R.id.msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usual_activity_drawing_layout);
        setupWindow();

        //init app
        ElreVan_Api_Utility.onAppStart(this);

        initViews();

        // Tints the message layout with the loading background colour.
        findViewById(R.id.message_layout).setBackgroundColor(getResources().getColor(R.color.loading_progress_background_color));
        showClientFragment();
    }

    /**
     * Unbinds the queue before pausing so work does not touch a paused screen.
     */
    @Override
    public void onPause() {
        clientHandler.setActivity(null);

        super.onPause();
        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        ElreVan_Api_Utility.onResume(this);
        super.onResume();
        // Rebinds after resuming so queued work can reach this instance.
        clientHandler.setActivity(this);

    }
}
