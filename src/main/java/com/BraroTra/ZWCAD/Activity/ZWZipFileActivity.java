/*
 * Shows ZWZipFileFragement for the file identified by the MetaType, ClientIndex and MetaPath
 * extras. The root container gets the zip background colour and system insets as margins.
 */
package com.BraroTra.ZWCAD.Activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWZipFileFragement;

public class ZWZipFileActivity extends ZWBaseActivity {


    private int metaType;
    private int clientIndex;
    private String metaPath;

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout contentLayout = (RelativeLayout)findViewById(R.id.root_container);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.topMargin = top;
        lp.leftMargin = left;
        lp.rightMargin = right;
        lp.bottomMargin = bottom;
        contentLayout.setLayoutParams(lp);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_root);

        setupWindow();

        // A missing MetaType gives 0, a missing ClientIndex gives -1, and a missing MetaPath gives
        // null.
        metaType = getIntent().getIntExtra("MetaType", 0);
        clientIndex = getIntent().getIntExtra("ClientIndex", -1);
        metaPath = getIntent().getStringExtra("MetaPath");
        View mainLayout = findViewById(R.id.root_container);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.zip_file_background_color));
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // replace, not add, is run on every onCreate, recreation included, so the restored
        // fragment is swapped for a fresh one and never duplicated.
        transaction.replace(R.id.root_container, ZWZipFileFragement.newInstance(metaType, clientIndex, metaPath), "ZipFileFragement");
        transaction.commit();
    }

}
