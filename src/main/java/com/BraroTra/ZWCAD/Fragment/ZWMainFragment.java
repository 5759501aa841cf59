/*
 * Main screen with a three-tab bar: home (index 0), cooperation (1) and me (2). Tapping a tab
 * group calls selectSegment, which swaps the child fragment tagged "segmentFragment" for that
 * tab's fragment. refreshTabs then marks the matching button and label selected and sets the
 * cooperation badge. selectIndex is the shared state; it is saved in the instance state, and
 * setRetainInstance keeps it across configuration changes. markPendingRefresh asks for a switch to
 * the cooperation tab, which takes effect at the next onResume.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.Cooperation.ZWCooperationFragment;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWHomeFragement;
import com.BraroTra.ZWCAD.Fragment.Me.ZWUserFragment;
import com.BraroTra.ZWCAD.R;

public class ZWMainFragment extends Fragment {

    /**
     * Index of the shown tab. refreshTabs and selectSegment read it, and after creation only
     * selectSegment changes it.
     */
    private int selectIndex = 0;

	private ZWImageButton homeButton;
    private TextView homeText;

    private ZWImageButton cooperationButton;
    private TextView cooperationText;
	private View cooperationBadge;

    private ZWImageButton meButton;
    private TextView meText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment object survives configuration changes, so fields such as selectIndex and
        // pendingRefresh keep their values.
        this.setRetainInstance(true);

        // With no saved state the home tab is the start; otherwise the saved index is used.
        if (savedInstanceState == null) {
            this.selectIndex = 0;
        }
        else {
            this.selectIndex = savedInstanceState.getInt("SelectIndex");
        }
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.mainview, container, false);
		this.homeButton = (ZWImageButton)view.findViewById(R.id.homeButton);
		this.homeText = (TextView)view.findViewById(R.id.homeText);
		View homeGroup = view.findViewById(R.id.homeGroup);
		homeGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSegment(0);
				ZWMainFragment.this.refreshTabs();
			}
		});

		this.cooperationButton = (ZWImageButton)view.findViewById(R.id.cooperationButton);
		this.cooperationText = (TextView)view.findViewById(R.id.cooperationText);
		this.cooperationBadge = view.findViewById(R.id.cooperationBadge);
		View cooperationGroup = view.findViewById(R.id.cooperationGroup);
		cooperationGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSegment(1);
				ZWMainFragment.this.refreshTabs();
			}
		});
		
		this.meButton = (ZWImageButton)view.findViewById(R.id.meButton);
		this.meText = (TextView)view.findViewById(R.id.meText);
		View meGroup = view.findViewById(R.id.meGroup);
		meGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSegment(2);
				ZWMainFragment.this.refreshTabs();
			}
		});
		
        Fragment f = this.getChildFragmentManager().findFragmentByTag("segmentFragment");
        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        // The home fragment is added only when no child with the tag exists, so after recreation
        // the restored child is left in place.
        if (f == null) {
            Fragment subView = new ZWHomeFragement();
            t.add(R.id.segmentFragment, subView, "segmentFragment");
            t.commit();
        }
		// The buttons and labels are bound above, so the selection marks can be applied now.
		this.refreshTabs();
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("SelectIndex", this.selectIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Example: markPendingRefresh is called while another screen is in front; on return the
        // flag is cleared, the cooperation fragment is put in and its tab is highlighted. If
        // cooperation is already selected, selectSegment returns at once and only the tabs are
        // refreshed.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            selectSegment(1);
            refreshTabs();
        }
    }

	public void refreshTabs() {
		this.homeButton.setSelected(this.selectIndex == 0);
		this.homeText.setSelected(this.selectIndex == 0);

		this.cooperationButton.setSelected(this.selectIndex == 1);
		this.cooperationText.setSelected(this.selectIndex == 1);

		this.meButton.setSelected(this.selectIndex == 2);
		this.meText.setSelected(this.selectIndex == 2);

		// The cooperation badge shows until the cooperation page has been visited.
		if (!ScreenUtils.hasVisited(this.getActivity(), 0)) {
			this.cooperationBadge.setVisibility(View.VISIBLE);
		}
		else {
			this.cooperationBadge.setVisibility(View.GONE);
		}
	}

	private void selectSegment(int index) {
        // Re-tapping the current tab keeps the existing child fragment instead of building a new
        // one.
        if (index == this.selectIndex) {
            return;
        }
		// Before the content is replaced, the main activity's holder is asked to run
		// ActivityHelper.hideLoading on its activity when ready.
		ZWMainActivity.activityHolder.post(new Runnable() {
			@Override
			public void run() {
				ActivityHelper.hideLoading(ZWMainActivity.activityHolder.getActivity());
			}
		});
        this.selectIndex = index;
        Fragment subView = null;
        // Example: a tap on the me group with selectIndex 0 sets it to 2 and builds a
        // ZWUserFragment, which replaces the home fragment under the same tag.
        switch (this.selectIndex) {
            case 0:
            subView = new ZWHomeFragement();
            break;

            case 1:
            subView = new ZWCooperationFragment();
            break;

            case 2:
            subView = new ZWUserFragment();
            break;
        }

        FragmentTransaction t = this.getChildFragmentManager().beginTransaction();
        // Reusing the tag lets onCreateView find whichever tab fragment is current.
        t.replace(R.id.segmentFragment, subView, "segmentFragment");
        t.commit();
    }

    public void markPendingRefresh() {
        this.pendingRefresh = true;
    }

    /**
     * Set by markPendingRefresh and cleared the first time onResume acts on it.
     */
    private boolean pendingRefresh = false;    

}
