/*
 * Builds the header of the main screens, showing the user's avatar, name, premium badge and
 * storage usage with a progress bar, plus a new-file button. Each click runs with the main
 * activity holder's current activity. A logged-in user's avatar tap opens user info on page 3 and
 * switches to tab 3 on other pages, while a logged-out user sees the premium details. The new-file
 * button creates a file only through the premium feature check. The user details and storage
 * change only when the owner calls updateUserInfo or updateStorage.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWUserInfoActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.bumptech.glide.Glide;

public class ZWMainTopView extends LinearLayout {
    private FrameLayout headContainer;
    private ZWCircleImageView headImage;
    private TextView nameText;
    private LinearLayout storageLayout;
    private TextView storageText;
    private ZWHorizontalProgressBarView storageProgress;
    private ZWImageButton newFileButton;
    private View vipView;
    /**
     * Defaults to 0. The value 3 changes what an avatar tap does and hides the new-file button.
     */
    private int pageIndex;

    public ZWMainTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zw_main_top_layout, this, true);
        bindViews();
    }

    public void bindViews() {
        headContainer = findViewById(R.id.headContainer);
        headContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                        // Page 3 opens user info, and every other page jumps to tab 3.
                        if (pageIndex == 3) {
                            if (ZWCPUserManager.getInstance().isLogined()) {
                                Intent intent = new Intent(activity, ZWUserInfoActivity.class);
                                activity.startActivity(intent);
                            } else {
                                ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(activity, "", null);
                            }
                        } else {
                            if (ZWCPUserManager.getInstance().isLogined()) {
                                activity.switchTab(3);
                            } else {
                                ZWCPUserManager.getInstance().showPremiumVersionDetailFromActivity(activity, "", null);
                            }
                        }
                    }
                });
            }
        });
        headImage = findViewById(R.id.headImage);
        nameText = findViewById(R.id.mainNameText);
        storageLayout = findViewById(R.id.mainStorageLayout);
        storageText = findViewById(R.id.mainStorageText);
        storageProgress = findViewById(R.id.mainStorageProgress);
        vipView = findViewById(R.id.mainVIPText);
        newFileButton = findViewById(R.id.topNewButton);
        newFileButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWBaseMainActivity.activityHolder.runWithActivity(new Runnable() {
                    @Override
                    public void run() {
                        ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                        // The inner runnable looks up the current activity again when it runs
                        // instead of reusing the outer one.
                        ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(activity, "More_NewFile", new Runnable() {
                            @Override
                            public void run() {
                                ZWBaseMainActivity activity = (ZWBaseMainActivity) ZWBaseMainActivity.activityHolder.getCurrentActivity();
                                ElreVan_Api_ApplicationContext.getInstance().createNewFile(activity);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The storage line is shown only to a logged-in user. Non-positive sizes are labelled "0 MB"
     * rather than being formatted.
     */
    public void updateStorage(long max, long used) {
        if (ZWCPUserManager.getInstance().isLogined()) {
            storageLayout.setVisibility(VISIBLE);

            String maxStr = "0 MB", usedStr = "0 MB";
            if (max > 0) {
                maxStr = ZWString.ZWStringWithFileSize(max);
            }
            if (used > 0) {
                usedStr = ZWString.ZWStringWithFileSize(used);
            }
            // Full or over-full storage marks the used amount in red through HTML. For example,
            // max 0 and used 0 also take this branch and show a red "0 MB".
            if (used >= max) {
                String format = "<font color='#808080'>%1$s</font><font color='#FF0000'>%2$s</font>/<font color='#808080'>%3$s</font>";
                String resultStr = String.format(format, getResources().getString(R.string.user_storage), usedStr, maxStr);
                storageText.setText(Html.fromHtml(resultStr));
            } else {
                String format = "%1$s  %2$s/%3$s";
                String resultStr = String.format(format, getResources().getString(R.string.user_storage), usedStr, maxStr);
                storageText.setText(resultStr);
            }

            storageProgress.setMaxCount((float) 100);
            // The percentage is computed in long arithmetic and then truncated. For example, used
            // 750 and max 1000 give 75000 / 1000 = 75. A max of 0 gives 0, which avoids a division
            // by zero. Usage above max gives more than 100, which the bar clamps to 100 and draws
            // in its empty color.
            storageProgress.setCurrentCount(max > 0 ? (int) (used * 100L / max) : 0);
            storageProgress.invalidate();
        } else {
            storageLayout.setVisibility(GONE);
        }
    }

    public void updateUserInfo() {
        // The avatar is reset to the default image first, so a logged-out user or a user with no
        // URL sees the default. Glide replaces it when a load finishes.
        headImage.setImageDrawable(getResources().getDrawable(R.drawable.client_user_default));
        if (ZWCPUserManager.getInstance().isLogined()) {
            String imageUrl = ZWCPUserManager.getInstance().getImageUrl();
            if (imageUrl != null && imageUrl.compareToIgnoreCase("") != 0) {
                Glide.with(this).load(imageUrl).into(headImage);
            }
            nameText.setText(ZWCPUserManager.getInstance().getUserName());
            int visibility = ZWCPUserManager.getInstance().hasPremium() ? VISIBLE : GONE;
            vipView.setVisibility(visibility);
        } else {
            nameText.setText(R.string.login_or_signup_text);
            // Logging out hides the storage line here, but after login it is shown again only
            // through updateStorage.
            storageLayout.setVisibility(GONE);
            vipView.setVisibility(GONE);
        }
    }

    /**
     * Replaces the image's layout params entirely with a square of the given pixel size, so any
     * margins from the layout are dropped.
     */
    public void setHeadImageSize(int size) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = 17;
        headImage.setLayoutParams(params);
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
        // Only hides the button. A later call with a different index does not show it again.
        if (index == 3) {
            newFileButton.setVisibility(GONE);
        }
    }
}
