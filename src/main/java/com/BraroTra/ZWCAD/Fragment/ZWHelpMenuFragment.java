/*
 * Help menu whose four buttons map to help page indices 0 to 3. On a pad, a click asks
 * ZWHelpActivity to show that page. On a phone, it pushes a ZWHelpContentFragment with the index
 * as HelpIndex into listLayout and adds it to the back stack, so that fragment's back button can
 * pop it. Phone and pad inflate different layouts that hold the same button ids.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.Activity.ZWHelpActivity;
import com.umeng.R;

public class ZWHelpMenuFragment extends Fragment implements View.OnClickListener {
	@Override
	public void onClick(View view) {
		if (view == null)
			return;
		// Any other view id leaves index at -1, and the click is ignored.
		int index = -1;
		switch (view.getId()) {
		case R.id.introductionButton:
			index = 0;
			break;
		case R.id.startButton:
			index = 1;
			break;
		case R.id.operationButton:
			index = 2;
			break;
		case R.id.editButton:
			index = 3;
			break;
		}

		if (index >= 0) {
			if (ElreVan_Api_Utility.isPad()) {

				((ZWHelpActivity) getActivity()).setContentPage(index);
			} else {
				Fragment contentFragment = new ZWHelpContentFragment();
				Bundle args = new Bundle();
				args.putInt("HelpIndex", index);
				contentFragment.setArguments(args);

				FragmentTransaction fmTransaction = getActivity().getFragmentManager().beginTransaction();
				// Slides in on enter and on return from the back stack; exits are not animated.
				fmTransaction.setCustomAnimations(R.animator.fragment_slide_left_enter, 0, R.animator.fragment_slide_right_enter, 0);
				fmTransaction.replace(R.id.listLayout, contentFragment, "HelpContentFragment");
				fmTransaction.addToBackStack(null);
				fmTransaction.commit();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView;
		if (!ElreVan_Api_Utility.isPad()) {
			fragmentView = inflater.inflate(R.layout.zwhelp_phone_menufragment, container, false);
		} else {
			fragmentView = inflater.inflate(R.layout.zwhelp_pad_menufragment, container, false);
		}

		fragmentView.findViewById(R.id.introductionButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.startButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.operationButton).setOnClickListener(this);
		fragmentView.findViewById(R.id.editButton).setOnClickListener(this);

		ZWCommonActionbar actionBar = (ZWCommonActionbar) fragmentView.findViewById(R.id.helpActionbar);
		// The menu's back button closes the whole help activity.
		actionBar.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});

		return fragmentView;
	}
}
