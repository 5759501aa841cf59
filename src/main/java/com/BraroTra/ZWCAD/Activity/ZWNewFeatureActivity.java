package com.BraroTra.ZWCAD.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWBaseApplication;

import app.file.NewFeatureManager;
import app.lifecycle2.TrackerManager;

import org.wordpress.passcodelock.ZWPasscodeUnlockActivity;

/**
 * Shown once after an install or an upgrade: the guide to viewing and editing drawings. A tap
 * moves the app's data to this version, after which the app goes on as the splash would: to the
 * passcode screen when a passcode is set, else to the main screen.
 */
public class ZWNewFeatureActivity extends ZWBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZWBaseApplication.isShowingNewFeature = true;
        setContentView(R.layout.guidemutilviewlayout);

        boolean chinese = ElreVan_Api_Utility.isZhCN();
        ImageView first = (ImageView) findViewById(R.id.guide_image_one);
        first.setImageResource(chinese ? R.drawable.guide_view_dwg_cn : R.drawable.guide_view_dwg_en);
        ImageView second = (ImageView) findViewById(R.id.guide_image_two);
        second.setImageResource(chinese ? R.drawable.guide_edit_dwg_cn : R.drawable.guide_edit_dwg_en);

        View.OnClickListener done = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishGuide();
            }
        };
        first.setOnClickListener(done);
        second.setOnClickListener(done);
    }

    @Override
    public void onBackPressed() {
        finishGuide();
    }

    public void finishGuide() {
        if (isFinishing()) {
            return;
        }
        ((ZWBaseApplication) getApplicationContext()).migrateData();
        ZWBaseApplication.isShowingNewFeature = false;
        NewFeatureManager.getInstance().loadFeatures(false);

        if (TrackerManager.getInstance().getTracker().isPasscodeLocked()) {
            startActivity(new Intent(this, ZWPasscodeUnlockActivity.class));
        } else {
            Intent mainIntent = new Intent(this, ZWMainActivity.class);
            mainIntent.putExtra("PushBundle", getIntent().getBundleExtra("PushBundle"));
            startActivity(mainIntent);
        }
        finish();
    }
}
