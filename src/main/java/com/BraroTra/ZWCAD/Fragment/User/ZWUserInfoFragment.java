/*
 * Shows the signed-in user's account details as a fixed 15-row list with divider rows, and sends
 * taps on the action rows to other fragments, a dialog, the premium-detail screen or logout. The
 * adapter reads every value from the ZWUser singleton each time a row is bound, so a refresh only
 * needs notifyDataSetChanged. The fragment registers itself as an observer of ZWUser when its
 * activity is created, and unregisters when its view is destroyed or on logout.
 */
package com.BraroTra.ZWCAD.Fragment.User;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Fragment.Dialog.ZWMagicCodeFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;

import java.util.Observable;
import java.util.Observer;

public class ZWUserInfoFragment extends ListFragment implements Observer
{
	private BaseAdapter	listAdapter;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fragment across configuration changes. Enabling the
		// options menu is required for onCreateOptionsMenu to be called.
		this.setRetainInstance(true);
		this.setHasOptionsMenu(true);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.UserInfo);

		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
		// This runs again after every recreation of the activity, so a new adapter is built and
		// the observer is added again. Observable ignores duplicate observers, and onDestroyView
		// removes the registration to keep it paired.
		this.listAdapter = new UserInfoAdapter();
		this.setListAdapter(listAdapter);
		ZWUser.shareInstance().addObserver(this);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		// Id 1 is the value that onOptionsItemSelected matches to finish the activity.
		MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.Close);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setIcon(R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1:
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		ZWUser.shareInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable observable, Object e)
	{
		// The list refreshes only when the notifying observable is the ZWCPUserManager instance;
		// notifications from any other observable are ignored.
		if (observable == ZWCPUserManager.getInstance())
		{
			this.listAdapter.notifyDataSetChanged();
		}
	}

	private class UserInfoAdapter extends BaseAdapter
	{
		public UserInfoAdapter()
		{
			super();
		}

		/**
		 * Only the info rows return content: 0 is the level, 1 is the login streak, and 3 to 6 are
		 * account fields. For example, a check-in time of 3 gives "3/10". Divider and action
		 * positions return null, which leaves their content text empty.
		 */
		public Object getItem(int position)
		{
			switch (position)
			{
			case 0:
				return ZWUser.shareInstance().isPremiumUser() ? getString(R.string.Premium) : getString(R.string.Normal);
			case 1:
				return String.format("%d/10", ZWUser.shareInstance().getCheckInTime());
			case 3:
				return ZWUser.shareInstance().getLoginId();
			case 4:
				return ZWUser.shareInstance().getUserValue();
			case 5:
				return ZWUser.shareInstance().registrationDateString();
			case 6:
				return ZWUser.shareInstance().expireDateString();
			default:
				return null;
			}
		}

		/**
		 * Returns the string resource for each row's title rather than a stable id. Position 4 is
		 * labelled License when the user type is 1 and MagicCode otherwise. Dividers fall through
		 * to 0 but are never looked up, because getView inflates the divider layout for them.
		 */
		public long getItemId(int position)
		{
			switch (position)
			{
			case 0:
				return R.string.Level;
			case 1:
				return R.string.ContinuousLoginDays;
			case 3:
				return R.string.Username;
			case 4:
				return (ZWUser.shareInstance().getUserType() == 1 ? R.string.License : R.string.MagicCode);
			case 5:
				return R.string.RegistrationDate;
			case 6:
				return R.string.ExpireDate;
			case 8:
				return R.string.InviteFriends;
			case 9:
				return R.string.Friends;
			case 11:
				return R.string.Upgrade;
			case 12:
				return R.string.ChangeMagicCode;
			case 14:
				return R.string.Logout;
			default:
				return 0;
			}
		}

		public int getCount()
		{
			// Covers positions 0 to 14. Four of them (2, 7, 10 and 13) are dividers.
			return 15;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			final View view;
			// convertView is never reused, so every row is inflated fresh, and its badge,
			// visibility and listeners are set from scratch.
			if (position == 2 || position == 7 || position == 10 || position == 13)
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.userinfodivideritem, null);
			}
			else
			{
				view = LayoutInflater.from(getActivity()).inflate(R.layout.userinfoitem, null);
				final TextView titleView = (TextView) view.findViewById(R.id.infoTitle);
				titleView.setText((int) getItemId(position));

				// When you’re readded to an Activity, dynamically add your
				// alerts and badges back.
				if (position == 11)
				{
					com.readystatesoftware.viewbadger.ZWBadgeView.addBadgeView(getActivity(), titleView, "User_Upgrade");
				}
				final TextView contentView = (TextView) view.findViewById(R.id.infoContent);
				contentView.setText((String) getItem(position));
				final View moreView = view.findViewById(R.id.infoMore);
				TextView upgradeBtn = (TextView) view.findViewById(R.id.upgradeBtn);

				// The Level row shows an underlined Upgrade link only for users who are not
				// premium.
				if (position == 0 && !ZWUser.shareInstance().isPremiumUser())
				{
					upgradeBtn.setVisibility(View.VISIBLE);
					upgradeBtn.setText(R.string.Upgrade);
					TextPaint tp = upgradeBtn.getPaint();
					// 下划线设置
					tp.setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
					upgradeBtn.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							showPremiumDetail();
						}
					});
				}
				else
				{
					upgradeBtn.setVisibility(View.GONE);
				}
				// Positions below 8 are read-only info rows with the more-indicator hidden.
				// Positions 8 and above are action rows, with the content text hidden and a click
				// handler attached.
				if (position < 8)
				{
					moreView.setVisibility(View.GONE);
					view.setClickable(false);
				}
				else
				{
					contentView.setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							FragmentTransaction transaction = getFragmentManager().beginTransaction();

							switch (position)
							{
							case 8: // 好友邀请
								transaction.replace(R.id.FragmentContainer, new ZWInviteFriendsListFragment(), "UserFragment");
								transaction.addToBackStack(null);
								transaction.commit();
								break;
							case 9: // 好友列表
								transaction.replace(R.id.FragmentContainer, new ZWFriendsListFragment(), "UserFragment");
								transaction.addToBackStack(null);
								transaction.commit();
								break;
							case 11:
								com.readystatesoftware.viewbadger.ZWBadgeView.tapBadgeView(titleView);
								showPremiumDetail();
								break;
							case 12:
								ZWMagicCodeFragment d = new ZWMagicCodeFragment();
								d.setCancelable(false);
								d.show(getFragmentManager(), null);
								break;
							case 14:
								// The fragment stops observing ZWUser before logOut runs and the
								// activity finishes.
								ZWUser.shareInstance().deleteObserver(ZWUserInfoFragment.this);
								ZWUser.shareInstance().logOut();
								getActivity().finish();
								break;
							default:
								return;
							}
						}
					});
				}
			}
			return view;
		}
	}

	private void showPremiumDetail()
	{
		ZWUser.shareInstance().showPremiumVersionDetailFromActivity(getActivity(), true);
	}
}
