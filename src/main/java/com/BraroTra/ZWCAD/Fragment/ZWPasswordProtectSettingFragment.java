/*
 * Preference screen for turning the app's passcode lock on or off and for changing the passcode.
 * Both entries open ZWPasscodeManagePasswordActivity with a "type" extra that also serves as the
 * request code: 0 to set a passcode, 1 to remove it and 2 to change it. Whenever a result comes
 * back, updatePasscodeItems re-reads the lock state from the tracker. It then sets the switch
 * title, the check mark and whether the change entry is enabled.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Toast;

import com.BraroTra.ZWCAD.R;

import org.wordpress.passcodelock.ZWPasscodeManagePasswordActivity;
import app.lifecycle2.TrackerManager;

public class ZWPasswordProtectSettingFragment extends PreferenceFragment {

	private CheckBoxPreference passcodeSwitch = null;
	private Preference changePasscodePref = null;

	Preference.OnPreferenceClickListener turnPasscodeListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// Example: with the lock currently on, tag becomes 1 and the activity opens to turn it
			// off; with the lock off, tag stays 0.
			boolean turnOn = TrackerManager.getInstance().getTracker().isPasswordLocked();
			Intent i = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
			int tag = 0;
			if (turnOn) {
				tag = 1;
			}
			i.putExtra("type", tag);
			startActivityForResult(i, tag);
			// The switch's shown state is not the source of truth here; it is set from the tracker
			// once the result arrives.
			return false;
		}
	};

	private Preference.OnPreferenceClickListener changePasscodeListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent i = new Intent(getActivity(), ZWPasscodeManagePasswordActivity.class);
			int tag = 2;
			i.putExtra("type", tag);
			// Change mode first asks for the old passcode, so the prompt text is passed along.
			i.putExtra("message", getString(R.string.passcode_enter_old_passcode));
			startActivityForResult(i, tag);
			return false;
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getActivity().overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);
        this.addPreferencesFromResource(R.xml.passlock_setting);
        passcodeSwitch = (CheckBoxPreference) findPreference("turn_passcode_on_off");
        changePasscodePref = findPreference("change_passcode");
		this.updatePasscodeItems();
		passcodeSwitch.setOnPreferenceClickListener(turnPasscodeListener);
		changePasscodePref.setOnPreferenceClickListener(changePasscodeListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Setting (0) and changing (2) a passcode confirm success with a toast; removal (1) shows
        // none.
        case 0:
        case 2:
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this.getActivity(), getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
		// Runs for every result, including cancelled ones, so the switch is rebuilt from the
		// tracker's lock state each time.
		this.updatePasscodeItems();

    }

	private void updatePasscodeItems() {
        if (TrackerManager.getInstance().getTracker().isPasswordLocked()) {
            passcodeSwitch.setTitle(R.string.passcode_turn_off);
            passcodeSwitch.setChecked(true);
            // Changing the passcode is offered only while a passcode is set.
            changePasscodePref.setEnabled(true);
        } else {
            passcodeSwitch.setTitle(R.string.passcode_turn_on);
            passcodeSwitch.setChecked(false);
            changePasscodePref.setEnabled(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.getActivity().setTitle(R.string.PasswordProtect);
        ListView listView = (ListView) this.getView().findViewById(android.R.id.list);
        listView.setBackgroundResource(R.color.zw_background);
        // Horizontal padding is removed, while the list's top and bottom padding are kept.
        listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());     
    }


}
