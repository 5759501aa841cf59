/*
 * Preference screen that turns the passcode lock on or off and changes the passcode. Clicking
 * either preference launches ZWPasscodeManagePasswordActivity with a "type" extra equal to the
 * request code. When that activity returns, onActivityResult shows a toast after a successful
 * enable or change. It then calls updateUI, which reads the lock state from the TrackerManager
 * tracker and refreshes both preferences.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.Toast;

import com.BraroTra.ZWCAD.R;

import app.lifecycle2.TrackerManager;
import org.wordpress.passcodelock.ZWPasscodeManagePasswordActivity;

public class ZWPasswrodProtectSettingFragment extends PreferenceFragment {
	private CheckBoxPreference turnPasscodeOnOff = null;
	private Preference changePasscode = null;

	/**
	 * These request codes are also sent as the "type" extra, so the launched activity and
	 * onActivityResult see the same action.
	 */
	public static final int ENABLE_PASSLOCK = 0;
	public static final int DISABLE_PASSLOCK = 1;
	public static final int CHANGE_PASSWORD = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
		addPreferencesFromResource(R.xml.passlock_preferences);
		
		turnPasscodeOnOff = (CheckBoxPreference) findPreference("turn_passcode_on_off");
		changePasscode = findPreference("change_passcode");
		
		// updateUI dereferences both fields, so it has to follow the two lookups.
		updateUI();
		
		turnPasscodeOnOff.setOnPreferenceClickListener(passcodeOnOffTouchListener);
		changePasscode.setOnPreferenceClickListener(changePasscodeTouchListener);
	}
		
	Preference.OnPreferenceClickListener passcodeOnOffTouchListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			boolean state = TrackerManager.getInstance().getTracker().isPasswordLocked();
			// The code picks the opposite of the current state: locked gives DISABLE_PASSLOCK (1),
			// and unlocked gives ENABLE_PASSLOCK (0).
			int requestCode = state ? DISABLE_PASSLOCK : ENABLE_PASSLOCK;
			Intent intent = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
			intent.putExtra("type", requestCode);
			startActivityForResult(intent, requestCode);
			return false;
		}
	};
	
	private Preference.OnPreferenceClickListener changePasscodeTouchListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
			intent.putExtra("type", CHANGE_PASSWORD);
			intent.putExtra("message", getString(R.string.passcode_enter_old_passcode));
			startActivityForResult(intent, CHANGE_PASSWORD);
			return false;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ENABLE_PASSLOCK:
			case CHANGE_PASSWORD:
				// DISABLE_PASSLOCK gets no toast, but every request code still reaches updateUI
				// below.
				if (resultCode == Activity.RESULT_OK) {
					Toast.makeText(getActivity(), getString(R.string.passcode_set),Toast.LENGTH_SHORT).show();
				}
				break;
		}
		// The screen refreshes for any result, including cancellation, so it follows whatever lock
		// state the tracker now reports.
		updateUI();
	}
	
	private void updateUI() {
		// When locked, the title offers turning the lock off, the box is checked and changing is
		// enabled. When unlocked it is the reverse, and changing is disabled.
		if (TrackerManager.getInstance().getTracker().isPasswordLocked()) {
			turnPasscodeOnOff.setTitle(R.string.passcode_turn_off);
			turnPasscodeOnOff.setChecked(true);
			changePasscode.setEnabled(true);
		} else {
			turnPasscodeOnOff.setTitle(R.string.passcode_turn_on);
			turnPasscodeOnOff.setChecked(false);
			changePasscode.setEnabled(false);
		}
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar closes the host activity rather than navigating within it.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar acb = getActivity().getActionBar();
		if(acb != null) {
			acb.setDisplayHomeAsUpEnabled(true);
		}
		getActivity().setTitle(R.string.PasswordProtect);		
	}
}
