/*
 * Shows the logged-in account's profile and routes edits to other screens. bindUserInfo fills
 * every field from ZWCPUserManager, or finishes the activity when nobody is logged in. The rows
 * start the avatar viewer (1201), web pages for email (1002), mobile (1003) and password (1001),
 * or swap in ZWUserInfoModifyFragment on the back stack, and results return through
 * onActivityResult. The observer on ZWCPUserManager is added in onActivityCreated, removed in
 * onDestroyView and in the logout branches, and rebinds the view on every update.
 */
package com.BraroTra.ZWCAD.Fragment.Me;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWBaseMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWImageViewerActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserInstance;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.View.ZWCircleImageView;
import com.BraroTra.ZWCAD.ZWBaseApplication;
import com.bumptech.glide.Glide;

import java.util.Observable;
import java.util.Observer;

import app.file.DialogHelper;

public class ZWUserInfoFragment extends Fragment implements Observer {
    /**
     * Assigned in onCreateView before bindUserInfo runs; bindUserInfo and the 1201 result load the
     * avatar into it.
     */
    private ZWCircleImageView avatarView;

    /**
     * Premium with VIP type sZW_SUPERPREMIUM gives pro, any other premium gives standard, and no
     * premium gives free membership.
     */
    private String getMembershipText() {
        if (ZWCPUserManager.getInstance().hasPremium()) {
            if (ZWCPUserInstance.sZW_SUPERPREMIUM.equals(ZWCPUserManager.getInstance().getVipType())) {
                return getString(R.string.zw_pro_plan);
            } else {
                return getString(R.string.zw_standard_plan);
            }
        } else {
            return getString(R.string.zw_free_membership);
        }
    }

    /**
     * Finishes the activity and returns before touching any view if nobody is logged in. The
     * avatar loads only for a non-null, non-empty URL, so otherwise the view keeps its current
     * image. Google Play builds hide the portrait arrow and set a 28 dp right margin, matching the
     * portrait tap that does nothing there.
     */
    private void bindUserInfo(View view) {
        if (!ZWCPUserManager.getInstance().isLogined()) {
            getActivity().finish();
            return;
        }

        String imageurl = ZWCPUserManager.getInstance().getImageUrl();
        if (imageurl != null && imageurl.compareToIgnoreCase("") != 0) {
            Glide.with(this).load(imageurl).into(avatarView);
        }

        ((TextView) view.findViewById(R.id.zw_user_info_name)).setText(ZWCPUserManager.getInstance().getUserName());
        ((TextView) view.findViewById(R.id.zw_user_info_usrid)).setText(ZWCPUserManager.getInstance().getLoginId());
        ((TextView) view.findViewById(R.id.zw_user_membership_text)).setText(getMembershipText());
        ((TextView) view.findViewById(R.id.zw_user_info_email)).setText(ZWCPUserManager.getInstance().getEmail());
        ((TextView) view.findViewById(R.id.zw_user_info_mobile)).setText(ZWCPUserManager.getInstance().getMobile());
        ((TextView) view.findViewById(R.id.zw_user_regtime_text)).setText(ZWCPUserManager.getInstance().getRegistrationDate());
        ((TextView) view.findViewById(R.id.zw_user_endtime_text)).setText(ZWCPUserManager.getInstance().getExpireDate());
        if (ZWBaseApplication.isGooglePlayBuild()) {
            view.findViewById(R.id.zw_user_info_portrait_arrow).setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) avatarView.getLayoutParams()).rightMargin = ElreVan_Api_Utility.dip2px(28);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZWCPUserManager.getInstance().addObserver(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1100 is handled the same way as in ZWUserFragment, skipping an empty code.
        if (requestCode == 1100) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                String CodeEditText = extras.getString("InputFieldData");
                if (CodeEditText.equalsIgnoreCase("")) {
                    return;
                }
                ZWCPUserManager.getInstance().bindWithCode(ZWBaseMainActivity.activityHolder, CodeEditText);
            }
        } else if (requestCode == 1104) {
            if (resultCode == Activity.RESULT_OK) {
                // The observer is removed before logout, so any notification logout sends does not
                // call bindUserInfo on this finishing screen.
                ZWCPUserManager.getInstance().deleteObserver(this);
                ZWCPUserManager.getInstance().logout();
                getActivity().finish();
            }
        } else if (requestCode == 1001) {
            // The password page signals success with result code 1, not RESULT_OK (-1), and is
            // then treated like the 1104 logout.
            if (resultCode == 1) {
                ZWCPUserManager.getInstance().deleteObserver(this);
                ZWCPUserManager.getInstance().logout();
                getActivity().finish();
            }
        } else if (requestCode == 1201)   //预览头像
        {
            // Reloads the avatar once the viewer returns OK, with the same non-empty URL check as
            // bindUserInfo.
            if (resultCode == Activity.RESULT_OK) {
                String imageurl = ZWCPUserManager.getInstance().getImageUrl();
                if (imageurl != null && imageurl.compareToIgnoreCase("") != 0) {
                    Glide.with(this).load(imageurl).into(avatarView);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, but onCreateView still runs for each new
        // view, so avatarView is reassigned each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.zw_profile_fragment, viewGroup, false);

        ZWCommonActionbarCenter contain_action_bar = (ZWCommonActionbarCenter) view.findViewById(R.id.zw_user_profile_info_actionbar);
        contain_action_bar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        contain_action_bar.getRightBtn().setVisibility(View.GONE);

        avatarView = view.findViewById(R.id.zw_user_info_portrait);
        bindUserInfo(view);

        view.findViewById(R.id.zw_user_info_portrait_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Google Play builds the tap does nothing, matching the arrow hidden in
                // bindUserInfo.
                if (!ZWBaseApplication.isGooglePlayBuild()) {
                    Intent intent = new Intent(getActivity(), ZWImageViewerActivity.class);
                    intent.putExtra("imageUrl", ZWCPUserManager.getInstance().getImageUrl());
                    intent.putExtra("operateType", 1);
                    startActivityForResult(intent, 1201);
                }
            }
        });

        view.findViewById(R.id.zw_user_info_usrname_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWUserInfoModifyFragment braroTraUserInfoModifyFragment = new ZWUserInfoModifyFragment();
                FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.zw_push_left_in, 0, R.anim.zw_push_right_out, 0);
                // Replaces the whole fragment group and adds the transaction to the back stack, so
                // Back pops the modify screen and restores this one with the pop-exit animation.
                fragmentTransaction.replace(R.id.zw_user_info_fragment_group, braroTraUserInfoModifyFragment, "userInfoModifyFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        view.findViewById(R.id.zw_user_info_email_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                // IntentTag 5, 6 and 7 choose the page; results for 1002 and 1003 have no branch
                // in onActivityResult and are ignored.
                intent.putExtra("IntentTag", 5);
                startActivityForResult(intent, 1002);
            }
        });
        view.findViewById(R.id.zw_user_info_mobile_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 6);
                startActivityForResult(intent, 1003);
            }
        });
        view.findViewById(R.id.zw_user_info_passwd_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                intent.putExtra("IntentTag", 7);
                startActivityForResult(intent, 1001);
            }
        });

        view.findViewById(R.id.zw_user_info_deaccount_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showNeutralDialog(ZWUserInfoFragment.this);
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZWCPUserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reacts only to ZWCPUserManager and rebinds on the current root view.
        if (observable == ZWCPUserManager.getInstance()) {
            bindUserInfo(getView());
        }
    }
}
