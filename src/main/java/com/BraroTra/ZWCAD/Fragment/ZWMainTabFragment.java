/*
 * Runs the app's main screen as a retained fragment with three tabs: a list of local folders and
 * configured clients, a help index that opens bundled help pages, and a community web page. Tab
 * selection, the open help page and the community page's load state live in fields, and
 * `changeTab` turns them into visible views, the activity title and the action bar's up arrow.
 * `changeTab` ends by invalidating the options menu, so `onPrepareOptionsMenu` re-reads the same
 * fields to show, hide or disable items. `onCreateView` must build the indicator views before
 * `setupTabs`, and `setupTabs` creates both list adapters that `changeTab` later refreshes. Row
 * clicks, context-menu actions and popup-menu choices mostly replace `FragmentContainer` with
 * another fragment and push the change onto the back stack.
 */
package com.BraroTra.ZWCAD.Fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWFeedbackActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import app.fileops.FileOperation;
import app.fileops.OpenFileOperation;
import com.BraroTra.ZWCAD.Client.ZWClient;
import com.BraroTra.ZWCAD.Client.ZWClientFactory;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.R;
import app.error.ErrorInfo;
import com.BraroTra.ZWCAD.Utilities.ZWLocalizationString;
import com.BraroTra.ZWCAD.Utilities.ZWMessageToast;
import com.BraroTra.ZWCAD.Utilities.ZWNewFeatureManager;
import com.BraroTra.ZWCAD.Utilities.ZWUtility;
import com.BraroTra.ZWCAD.View.ZWPopupMenu;
import com.BraroTra.ZWCAD.Fragment.Drawing.ZWFileListWrapperFragement;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Because the instance is retained, its fields outlive a configuration change while its view
 * hierarchy is rebuilt, so every view reference is looked up again from the new `mView`.
 */
public class ZWMainTabFragment extends Fragment {
	/**
	 * Set in `setupTabs` and changed by the tab listener; it stays null until `setupTabs` runs,
	 * which is why most checks compare against it with a null guard or only after `onCreateView`.
	 */
	private TabHost mTabHost;
	private String mCurrentTab;

	public static final String sTag = "MainTabFragment";
	private static final String sCurrentTab = "CurrentTab";

	/**
	 * These tags name the `TabHost` specs, and `mCurrentTab`, `changeTab` and `changeTabIcon`
	 * compare against the same strings, so they must stay identical everywhere.
	 */
	private static final String sCommunityTag = "community";
	private static final String sHelpTag = "help";
	private static final String sDrawingTag = "drawings";

	/**
	 * Custom tab indicators; `changeTabIcon` swaps their icons between normal and pressed as the
	 * selection moves.
	 */
	private View mIndicatorDrawings;
	private View mIndicatorHelp;
	private View mIndicatorCommunity;
	
	/**
	 * Root of the inflated layout; every `findViewById` in this class, including those in the tab
	 * content factories, searches under it.
	 */
	private View mView;

	/**
	 * Fixed row positions in the client list: rows 0 and 3 are section headers, rows 1 and 2 are
	 * local entries, and client i sits at row i + `folder` + 1, e.g. client 0 at row 4.
	 */
	private static final int localText = 0;
	private static final int local = 1;
	private static final int font = 2;
	private static final int folder = 3;

	/**
	 * Its count and rows are read live from `ClientManager`, so a `notifyDataSetChanged` call is
	 * enough after clients are added, removed or swapped.
	 */
	private ClientListAdapter mListAdapter;

	private HelpListAdapter mHelpListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment is not re-created on configuration change, so the bundle is read
		// only when the whole fragment was destroyed and restored.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			mCurrentTab = savedInstanceState.getString(sCurrentTab);
			// A missing key falls back to `sHelpMain`, so a restored fragment shows the help index
			// rather than a page.
			mHelpIndex = savedInstanceState.getInt(sHelpIndex, sHelpMain);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(sCurrentTab, mCurrentTab);
		outState.putInt(sHelpIndex, mHelpIndex);
	}

	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework.
		mView = infalter.inflate(R.layout.maintab, container, false);
		// Indicators must exist before `setupTabs` hands them to the tab specs, and `setupTabs`
		// also creates the adapters that `changeTab` notifies.
		createIndicatorViews();
		setupTabs();
		((TextView) mIndicatorDrawings.findViewById(R.id.text))
				.setText(R.string.Drawing);
		((TextView) mIndicatorHelp.findViewById(R.id.text))
				.setText(R.string.Help);
		((TextView) mIndicatorCommunity.findViewById(R.id.text))
				.setText(R.string.Community);
		// Set on every view creation so the next community-tab `changeTab` binds the `WebView`
		// from this new hierarchy and loads the page, instead of keeping one from a discarded
		// layout.
		mCommunityWebViewTag = true;
		changeTab();
		// Built last because the popup is anchored on `mView`, which only exists after inflation.
		initPopupMenu();
		return mView;
	}
	
	/**
	 * Popup positions 0 to 4 must match the order in `PopupMenuAdapter`: add service, feedback,
	 * share, settings and exit.
	 */
	private void initPopupMenu() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragmentTransaction ft;
				Fragment fragment;
				Intent intent;
				switch (position) {
				case 0:
					// Each navigation choice replaces `FragmentContainer` and adds the transaction
					// to the back stack, so Back returns to these tabs.
					ft = getFragmentManager().beginTransaction();
					fragment = new ZWSelectClientFragment();
					ft.replace(R.id.FragmentContainer, fragment);
					ft.addToBackStack(null);
					ft.commit();
					break;
				case 1:
					intent = new Intent(getActivity(), ZWFeedbackActivity.class);
					startActivity(intent);
					break;
				case 2:
					ft = getActivity().getFragmentManager().beginTransaction();
					fragment = new ZWSharePlatformListFragment();
					ft.replace(R.id.FragmentContainer, fragment);
					ft.addToBackStack(null);
					ft.commit();
					break;
				case 3:
					ft = getActivity().getFragmentManager().beginTransaction();
					fragment = new ZWSettingFragment();
					ft.replace(R.id.FragmentContainer, fragment);
					ft.addToBackStack(null);
					ft.commit();
					break;
				case 4:
					// Finishes the activity and then ends the whole process.
					getActivity().finish();
					System.exit(0);
					break;
				}
			}	
		};
		BaseAdapter adapter = new PopupMenuAdapter();
		mPopupMenu = new ZWPopupMenu(getActivity(), listener, adapter, mView);
	}
	
	/**
	 * Builds the popup on demand if it does not exist yet, then forwards the `isForce` flag to the
	 * popup's own dismiss.
	 */
	public void dismissPopupMenu(boolean isForce) {
		if (mPopupMenu == null) {
			initPopupMenu();
		}
		if (mPopupMenu != null) {
			mPopupMenu.dismissPopupMenu(isForce);
		}
	}
	
	/**
	 * Expects `mCurrentTab` to be set, which `setupTabs` guarantees once `onCreateView` has run.
	 */
	public boolean isDrawingTab() {
		return mCurrentTab.equals(sDrawingTag);
	}

	/**
	 * Context menu item ids, checked in `onContextItemSelected`; they must not collide with each
	 * other.
	 */
	private final int editId = 1;
	private final int deleteId = 2;
	private final int moveUpId = 3;
	private final int moveDownId = 4;
	private ZWPopupMenu mPopupMenu;
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rootview, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Settings and share appear only on the drawings tab; back, forward and refresh appear
		// only on the community tab.
		menu.findItem(R.id.menu_setting).setVisible(
				(mCurrentTab != null) && mCurrentTab.equals(sDrawingTag));
		menu.findItem(R.id.menu_share).setVisible(
				(mCurrentTab != null) && mCurrentTab.equals(sDrawingTag));
		MenuItem menuItem = menu.findItem(R.id.menu_backward);
		menuItem.setVisible((mCurrentTab != null)
				&& mCurrentTab.equals(sCommunityTag));
		// With no page history, or before the `WebView` is bound, the item is disabled through the
		// utility helper, which also takes the icon to show.
		if (mCommunityWebView == null || !mCommunityWebView.canGoBack()) {
			ZWUtility.enableMenuItem(menuItem,
					R.drawable.ic_menu_backward, false);
		}
		menuItem = menu.findItem(R.id.menu_forward);
		menuItem.setVisible((mCurrentTab != null)
				&& mCurrentTab.equals(sCommunityTag));
		if (mCommunityWebView == null || !mCommunityWebView.canGoForward()) {
			ZWUtility.enableMenuItem(menuItem,
					R.drawable.ic_menu_forward, false);
		}
		// Refresh is offered only once the community `WebView` exists, and while a page is loading
		// its icon becomes the cancel icon.
		menuItem = menu.findItem(R.id.menu_refresh);
		boolean isVisible = (mCurrentTab != null)
				&& mCurrentTab.equals(sCommunityTag)
				&& mCommunityWebView != null;
		menuItem.setVisible(isVisible);
		// This runs again on each page start, finish or error, because those callbacks call
		// `changeTab`, which invalidates the menu.
		if (isVisible && !mCommunityWebViewPageFinished) {
			ZWUtility.enableMenuItem(menuItem,
					R.drawable.ic_menu_close_clear_cancel, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as handled; only unrecognised items, and home with nothing to undo, fall through
		// to the superclass result.
		boolean bSelected = true;
		switch (item.getItemId()) {
		// The up arrow mirrors `onBackPressed`: it first leaves an open help page, then steps back
		// in community history.
		case android.R.id.home:
			if (mCurrentTab.equals(sHelpTag) && mHelpIndex != sHelpMain) {
				mHelpIndex = sHelpMain;
				changeTab();
			} else if (mCurrentTab.equals(sCommunityTag)
					&& mCommunityWebView != null
					&& mCommunityWebView.canGoBack()) {
				mCommunityWebView.goBack();
				changeTab();
			} else
				bSelected = super.onOptionsItemSelected(item);
			break;
		case R.id.menu_refresh:
			// The same item stops a running load or reloads a finished page, matching the icon
			// `onPrepareOptionsMenu` chose.
			if (!mCommunityWebViewPageFinished) {
				mCommunityWebView.stopLoading();
			} else {
				mCommunityWebView.reload();
			}
			break;
		case R.id.menu_setting:
			FragmentTransaction ft = getActivity().getFragmentManager()
					.beginTransaction();
			Fragment fragment = new ZWSettingFragment();
			ft.replace(R.id.FragmentContainer, fragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.menu_share:
			ft = getActivity().getFragmentManager().beginTransaction();
			fragment = new ZWSharePlatformListFragment();
			ft.replace(R.id.FragmentContainer, fragment);
			ft.addToBackStack(null);
			ft.commit();
			break;
		case R.id.menu_backward:
			// Back and forward act on the community `WebView`, and these items are visible only on
			// the community tab.
			mCommunityWebView.goBack();
			break;
		case R.id.menu_forward:
			mCommunityWebView.goForward();
			break;
		default:
			bSelected = super.onOptionsItemSelected(item);
			break;
		}
		return bSelected;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only client rows get a menu, meaning rows after the `folder` header and before the
		// trailing add-service row; the headers, local rows and add row get none.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (info.position > folder
				&& info.position != mListAdapter.getCount() - 1) {
			String sText = (String) mListAdapter.getItem(info.position);
			menu.setHeaderTitle(sText);
			menu.add(0, editId, 0, R.string.Edit);
			menu.add(0, deleteId, 1, R.string.Delete);
			// `getCount() - 1 - folder` equals the client count plus one, so move items appear
			// only with two or more clients. Example: with 2 clients the count is 7, row 4 gets
			// only "move down" and row 5, which is count minus 2, gets only "move up".
			if (mListAdapter.getCount() - 1 - folder > 2) {
				if (info.position == folder + 1) {
					menu.add(0, moveDownId, 3, R.string.MoveDown);
				} else if (info.position == mListAdapter.getCount() - 2) {
					menu.add(0, moveUpId, 3, R.string.MoveUp);
				} else {
					menu.add(0, moveUpId, 3, R.string.MoveUp);
					menu.add(0, moveDownId, 4, R.string.MoveDown);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bSelected = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int itemId = item.getItemId();
		// A list row maps to a client index by subtracting `folder + 1`, e.g. row 5 becomes client
		// 1.
		int index = info.position;
		if (index <= folder
				&& index == mListAdapter.getCount() - 1) {
		} else if (itemId == editId) {
			ZWClient client = ClientManager.getInstance().getClient(
					index - folder - 1);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			int clientIndex = index - folder - 1;
			Fragment fragment = ZWClientInfoFragment.newInstance(clientIndex,
					client.getClientType());
			ft.replace(R.id.FragmentContainer, fragment,
					"ZWClientInfoFragment");
			ft.addToBackStack(null);
			ft.commit();
			bSelected = true;
		} else if (itemId == deleteId) {
			ClientManager.getInstance().removeClient(index - folder - 1);
			mListAdapter.notifyDataSetChanged();
			bSelected = true;
		} else if (itemId == moveUpId) {
			// "Move up" swaps the client with the one before it in the list; "move down" swaps it
			// with the one after.
			ClientManager.getInstance().swapClients(index - folder - 1,
					index - folder - 2);
			mListAdapter.notifyDataSetChanged();
		} else if (itemId == moveDownId) {
			ClientManager.getInstance().swapClients(index - folder - 1,
					index - folder);
			mListAdapter.notifyDataSetChanged();
		}
		return bSelected;
	}

	/**
	 * `sHelpMain` (-1) means the help index list is showing; values 0 to 5 pick a page and equal
	 * the rows of `HelpListAdapter`.
	 */
	private int mHelpIndex = -1;
	private static final String sHelpIndex = "HelpIndex";
	private static final int sHelpMain = -1;
	private static final int sHelpIntroduction = 0;
	private static final int sHelpFileManager = 1;
	private static final int sHelpBrowser = 2;
	private static final int sHelpEdit = 3;
	private static final int sHelpSetting = 4;
	private static final int sHelpAppendix = 5;

	/**
	 * The community view stays null until the community tab is first shown after view creation.
	 * The tag flag asks for binding and loading, and the page-finished flag drives the
	 * refresh/stop item.
	 */
	private WebView mCommunityWebView = null;
	private boolean mCommunityWebViewTag = false;
	private boolean mCommunityWebViewPageFinished = false;

	/**
	 * Returns true when it consumed the press: it closes an open help page or goes back in
	 * community history. Otherwise it returns false and changes nothing.
	 */
	public boolean onBackPressed() {
		boolean bHandle = true;
		if (mCurrentTab.equals(sHelpTag) && mHelpIndex != sHelpMain) {
			mHelpIndex = sHelpMain;
			changeTab();
		} else if (mCurrentTab.equals(sCommunityTag)
				&& mCommunityWebView != null && mCommunityWebView.canGoBack()) {
			mCommunityWebView.goBack();
			changeTab();
		} else
			bHandle = false;
		return bHandle;
	}

	@SuppressWarnings("deprecation")
	private void changeTab() {
		// Page callbacks can still arrive after the fragment has left its activity.
		if (!isAdded()) {
			return;
		}
		int nTitleId = 0;
		// The up arrow is enabled only while a help page is open, because that is the only state
		// the home item can undo without the `WebView`.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			if (mCurrentTab.equals(sHelpTag)
					&& mHelpIndex != sHelpMain) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(false);
			}
		}
		if (mCurrentTab.equals(sDrawingTag)) {
			nTitleId = R.string.app_name;
			// Refreshes the client rows so they match `ClientManager`'s current contents whenever
			// the drawings tab is shown.
			mListAdapter.notifyDataSetChanged();
		} else if (mCurrentTab.equals(sHelpTag)) {
			WebView helpWebView = (WebView) mView.findViewById(R.id.helpWebView);
			ListView helpListView = (ListView) mView.findViewById(R.id.helpListView);
			// The help list and the help page are shown exclusively, chosen by whether
			// `mHelpIndex` is `sHelpMain`.
			helpListView
					.setVisibility(mHelpIndex == sHelpMain ? View.VISIBLE : View.GONE);
			helpWebView
					.setVisibility(mHelpIndex == sHelpMain ? View.GONE : View.VISIBLE);
			if (mHelpIndex == sHelpMain) {
				nTitleId = R.string.Help;
				mHelpListAdapter.notifyDataSetChanged();
			} else {
				// The help adapter's item id is a string resource used as the title, and its item
				// is a string resource naming the page to load.
				nTitleId = (int) mHelpListAdapter.getItemId(mHelpIndex);
				helpWebView.setWebViewClient(new WebViewClient());
				WebSettings webSettings = helpWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				AssetManager mgr = getActivity().getApplicationContext()
						.getAssets();
				try {
					// The page is read from assets and loaded with the help asset folder as its
					// base URL, so relative links and images inside it resolve against that
					// folder.
					InputStream in = mgr.open(
							getString((Integer) mHelpListAdapter.getItem(mHelpIndex)),
							AssetManager.ACCESS_BUFFER);
					String sHtml = ZWUtility.changeStreamToString(in);
					in.close();
					helpWebView.loadDataWithBaseURL("file:///android_asset/help/", sHtml,
							"text/html", "UTF-8", null);
				} catch (IOException e) {
					// If the asset cannot be opened, the same string is loaded directly as a URL.
					helpWebView.loadUrl(getString((Integer) mHelpListAdapter.getItem(mHelpIndex)));
				}
			}
		} else if (mCurrentTab.equals(sCommunityTag)) {
			nTitleId = R.string.Community;
			// The flag is cleared at once, so the `WebView` is configured and the start page
			// loaded only on the first community visit after each view creation; later visits keep
			// the current page.
			if (mCommunityWebViewTag) {
				mCommunityWebViewTag = false;
				mCommunityWebView = (WebView) mView.findViewById(R.id.webView);
				// Each callback updates the load-state flag and reruns `changeTab`, which
				// invalidates the menu so the refresh, back and forward items follow the page.
				mCommunityWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						mCommunityWebViewPageFinished = false;
						changeTab();
					}
					@Override
					public void onReceivedError(WebView view, int errorCode, String description,
							String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						mCommunityWebViewPageFinished = true;
						changeTab();
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						mCommunityWebViewPageFinished = true;
						changeTab();
					}
				});
				WebSettings webSettings = mCommunityWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				mCommunityWebView.loadUrl(getString(R.string.CommunityURL));
			}
		}
		// Invalidating here is what makes `onPrepareOptionsMenu` reflect the tab and page state
		// changed above.
		getActivity().setTitle(nTitleId);
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * All three indicators come from the same layout, start with their unselected icons, and are
	 * inflated without a parent because the `TabHost` attaches them.
	 */
	private void createIndicatorViews() {
		mIndicatorDrawings = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_indicator, null);
		((ImageView) mIndicatorDrawings.findViewById(R.id.icon))
				.setBackgroundResource(R.drawable.ic_tab_filemanager);
		((TextView) mIndicatorDrawings.findViewById(R.id.text))
				.setText(R.string.Drawing);
		mIndicatorHelp = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_indicator, null);
		((ImageView) mIndicatorHelp.findViewById(R.id.icon))
				.setBackgroundResource(R.drawable.ic_tab_help);
		((TextView) mIndicatorHelp.findViewById(R.id.text))
				.setText(R.string.Help);
		mIndicatorCommunity = LayoutInflater.from(getActivity()).inflate(
				R.layout.tab_indicator, null);
		((ImageView) mIndicatorCommunity.findViewById(R.id.icon))
				.setBackgroundResource(R.drawable.ic_tab_community);
		((TextView) mIndicatorCommunity.findViewById(R.id.text))
				.setText(R.string.Community);
	}

	/**
	 * A null tag is ignored, which covers the first tab change, before any tab has been recorded.
	 */
	private void changeTabIcon(String tag, boolean isSelected) {
		if (tag != null) {
			if (tag.equals(sDrawingTag)) {
				((ImageView) mIndicatorDrawings.findViewById(R.id.icon))
						.setBackgroundResource(isSelected ? R.drawable.ic_tab_filemanager_press
								: R.drawable.ic_tab_filemanager);
			} else if (tag.equals(sHelpTag)) {
				((ImageView) mIndicatorHelp.findViewById(R.id.icon))
						.setBackgroundResource(isSelected ? R.drawable.ic_tab_help_press
								: R.drawable.ic_tab_help);
			} else if (tag.equals(sCommunityTag)) {
				((ImageView) mIndicatorCommunity.findViewById(R.id.icon))
						.setBackgroundResource(isSelected ? R.drawable.ic_tab_community_press
								: R.drawable.ic_tab_community);
			}
		}
	}

	/**
	 * The adapters are created first so that `changeTab`, which Android's `TabHost` can trigger
	 * while tabs are being added, finds them ready.
	 */
	private void setupTabs() {
		createClientListAdapter();
		createHelpListAdapter();
		mTabHost = (TabHost) mView.findViewById(android.R.id.tabhost);
		// On each switch, the old tab's icon is reset, the new tag is stored, its icon is
		// highlighted and the view state is rebuilt.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				changeTabIcon(mCurrentTab, false);
				mCurrentTab = tabId;
				changeTabIcon(mCurrentTab, true);
				changeTab();
			}
		});
		mTabHost.setup();
		// Kept aside because adding the first tab selects it in Android's `TabHost` and fires the
		// listener, which overwrites `mCurrentTab` with the drawings tag.
		String sCurrTab = mCurrentTab;
		mTabHost.addTab(mTabHost
				.newTabSpec(sDrawingTag)
				.setIndicator(mIndicatorDrawings)
				.setContent(new TabHost.TabContentFactory() {
					// The content factories return views that already exist in `mView` rather than
					// creating new ones.
					public View createTabContent(String tag) {
						return mView.findViewById(R.id.clientListView);
					}
				}));
		mTabHost.addTab(mTabHost
				.newTabSpec(sHelpTag)
				.setIndicator(mIndicatorHelp)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return mView.findViewById(R.id.helpView);
					}
				}));
		mTabHost.addTab(mTabHost
				.newTabSpec(sCommunityTag)
				.setIndicator(mIndicatorCommunity)
				.setContent(new TabHost.TabContentFactory() {
					public View createTabContent(String tag) {
						return mView.findViewById(R.id.webView);
					}
				}));
		// Restoring a saved tag other than drawings fires the listener again, which updates the
		// icons and view state; with nothing saved, the drawings tab remains selected.
		if (sCurrTab != null) {
			mTabHost.setCurrentTabByTag(sCurrTab);
		} else {
			sCurrTab = sDrawingTag;
		}
		mCurrentTab = sCurrTab;
	}

	/**
	 * Layout with, for example, 3 clients: row 0 header, rows 1 and 2 local, row 3 header, rows 4
	 * to 6 clients, and row 7 the add-service row, giving a count of 8.
	 */
	private class ClientListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Four fixed rows before the clients, plus the trailing add-service row
			return ClientManager.getInstance().getClientCount() + 1 + 4;
		}

		public Object getItem(int position) {
			String sText = null;
			switch (position) {
			case localText:
				sText = ZWLocalizationString.localResources();
				break;
			case local:
				sText = ZWClientFactory.getClientName(10);
				break;
			case font:
				sText = ZWClientFactory.getClientName(11);
				break;
			case folder:
				sText = ZWLocalizationString.cloudFolders();
				break;
			default:
				// Any row past the fixed four is either the last row, which adds a service, or a
				// client, whose description becomes its text.
				if (position == getCount() - 1) {
					sText = ZWLocalizationString.addServices();
				} else {
					sText = ClientManager.getInstance()
							.getClient(position - folder - 1).getDescription();
				}
				break;
			}
			return sText;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			// The two header rows use the section layout with no icon. All other rows use the row
			// layout, whose icon comes from `getImageResId`.
			if (position == folder || position == localText) {
				LayoutInflater inflator = LayoutInflater.from(getActivity());
				rowView = inflator.inflate(R.layout.rootsectionitem, null);
			} else {
				LayoutInflater inflator = LayoutInflater.from(getActivity());
				rowView = inflator.inflate(R.layout.rootlistrow, null);
				ImageView imageView = (ImageView) rowView
						.findViewById(R.id.cloudfolder_icon);
				imageView.setBackgroundResource(getImageResId(position));
				String identifier = null;
				// Only the add-service row can carry a badge, and only while the feature manager
				// still reports that feature as new.
				if (position == getCount() - 1) {
					if (ZWNewFeatureManager.shareInstance()
							.isNewFeature("AddService")) {
						identifier = "AddService";
					}
				}
				if (identifier != null) {
					BadgeView badgeView = ZWNewFeatureManager.addBadgeView(getActivity(),
							rowView.findViewById(R.id.cloudfolder_text));
					badgeView.setTag(identifier);
					badgeView.show();
				}
			}
			String sText = (String) getItem(position);
			TextView textView = (TextView) rowView.findViewById(R.id.cloudfolder_text);
			textView.setText(sText);
			// Rows 1 and 2 also show their storage directory as a second line of text.
			if (position == 1) {
				TextView tipTextView = (TextView) rowView.findViewById(R.id.cloudfolder_tiptext);
				tipTextView.setText("/sdcard/ZWCAD/Drawings");
			} else if (position == 2) {
				TextView tipTextView = (TextView) rowView.findViewById(R.id.cloudfolder_tiptext);
				tipTextView.setText("/sdcard/ZWCAD/Fonts");
			}
			return rowView;
		}

		/**
		 * Called only for non-header rows, since `getView` never asks for an icon for rows 0 or 3.
		 */
		private int getImageResId(int position) {
			int nResId;
			switch (position) {
			case local:
				nResId = ZWClientFactory.getClientImage(10);
				break;
			case font:
				nResId = ZWClientFactory.getClientImage(11);
				break;
			default:
				if (position == getCount() - 1) {
					nResId = R.drawable.add_service;
				} else {
					nResId = ZWClientFactory.getClientImage(ClientManager.getInstance()
							.getClient(position - folder - 1).getClientType());
					break;
				}
			}
			return nResId;
		}
	}

	private void createClientListAdapter() {
		mListAdapter = new ClientListAdapter();
		ListView listView = (ListView) mView.findViewById(R.id.clientListView);
		listView.setAdapter(mListAdapter);
		// Registering the list lets long presses reach `onCreateContextMenu`.
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any row tap first removes that row's new-feature badge, if it has one.
				ZWNewFeatureManager.shareInstance().removeBadgeView(view);
				FragmentTransaction ft;
				Fragment fragment;
				// Only rows 1 and 2 fall in this range. Row 1 opens the file list with index 0,
				// and row 2 takes the `nIndex` chosen in the switch, which is 1.
				if (position < folder && position > localText) {
					int nIndex = 0;
					switch (position) {
					case local:
						nIndex = 0;
						break;
					case font:
						nIndex = 1;
						break;
					default:
						break;
					}
					
					if (position == 1) {
						ft = getFragmentManager().beginTransaction();
						fragment = ZWFileListWrapperFragement.newInstance(0, -1, "/");
						ft.replace(R.id.FragmentContainer, fragment,
								"FileListFragment");
						ft.addToBackStack(null);
						ft.commit();
					} else {
						ft = getFragmentManager().beginTransaction();
						fragment = ZWFileListWrapperFragement.newInstance(nIndex, -1, "/");
						ft.replace(R.id.FragmentContainer, fragment,
								"FileListFragment");
						ft.addToBackStack(null);
						ft.commit();
					}
				} else if (position > folder) {
					if (position == mListAdapter.getCount() - 1) {
						ft = getFragmentManager().beginTransaction();
						fragment = new ZWSelectClientFragment();
						ft.replace(R.id.FragmentContainer, fragment);
						ft.addToBackStack(null);
						ft.commit();
					} else {
						// Declared final so the success callback can use it when it runs later.
						final int clientIndex = position - folder - 1;
						ZWClient client = ClientManager.getInstance().getClient(clientIndex);
						// When online, the client is opened first. Its file list is pushed only on
						// success, posted through activityHolder and committed against that
						// processor's activity. A failure adds nothing further here.
						if (ZWUtility.checkNetWorkAvailable()) {
							OpenFileOperation operation = new OpenFileOperation();
							operation.setSourceClient(client);
							operation.setHost(ZWMainActivity.activityHolder);
							operation.setShowErrors(true);
							operation.start(new FileOperation.OperationListener() {
								@Override
								public void onSuccess() {
									ZWMainActivity.activityHolder.post(new Runnable() {
										public void run() {
											FragmentTransaction ft = ZWMainActivity.activityHolder.getActivity().getFragmentManager()
													.beginTransaction();
											Fragment fragment = ZWFileListWrapperFragement.newInstance(
													5,
													clientIndex, "/");
											ft.replace(R.id.FragmentContainer, fragment,
													"FileListFragment");
											ft.addToBackStack(null);
											ft.commit();
										}
									});
								}
								@Override
								public void onError(ErrorInfo error) {
								}
							});	
						} else {
							// Offline, the file list is pushed at once without opening the client,
							// and a no-connection message is shown.
							ft = getFragmentManager().beginTransaction();
							fragment = ZWFileListWrapperFragement.newInstance(
									5, clientIndex, "/");
							ft.replace(R.id.FragmentContainer, fragment, "FileListFragment");
							ft.addToBackStack(null);
							ft.commit();
							ZWMessageToast.showMessage(R.string.NoConnection);
						}	
					}
				}
			}
		});
	}

	/**
	 * Six fixed help entries keyed by the `sHelp` constants; any other position returns 0 from
	 * each lookup.
	 */
	private class HelpListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 6;
		}

		/**
		 * Returns the string resource for the entry's page path, which `changeTab` tries first as
		 * an asset and then as a URL.
		 */
		public Object getItem(int position) {
			Integer nResId = 0;
			switch (position) {
			case sHelpIntroduction:
				nResId = R.string.HelpIntroductionURL;
				break;
			case sHelpFileManager:
				nResId = R.string.HelpFileManageURL;
				break;
			case sHelpBrowser:
				nResId = R.string.HelpBrowsingURL;
				break;
			case sHelpEdit:
				nResId = R.string.HelpEditingURL;
				break;
			case sHelpSetting:
				nResId = R.string.HelpSettingURL;
				break;
			case sHelpAppendix:
				nResId = R.string.HelpAppendixURL;
				break;
			}
			return nResId;
		}

		/**
		 * Returns the title string resource, which both this list's rows and the activity title
		 * resolve.
		 */
		public long getItemId(int position) {
			long nId = 0;
			switch (position) {
			case sHelpIntroduction:
				nId = R.string.Introduction;
				break;
			case sHelpFileManager:
				nId = R.string.FileManager;
				break;
			case sHelpBrowser:
				nId = R.string.Browser;
				break;
			case sHelpEdit:
				nId = R.string.Edit;
				break;
			case sHelpSetting:
				nId = R.string.Setting;
				break;
			case sHelpAppendix:
				nId = R.string.Appendix;
				break;
			}
			return nId;
		}

		public int getItemImageId(int position) {
			int nId = 0;
			switch (position) {
			case sHelpIntroduction:
				nId = R.drawable.help_introduction;
				break;
			case sHelpFileManager:
				nId = R.drawable.help_filemanage;
				break;
			case sHelpBrowser:
				nId = R.drawable.help_browse;
				break;
			case sHelpEdit:
				nId = R.drawable.help_edit;
				break;
			case sHelpSetting:
				nId = R.drawable.help_settings;
				break;
			case sHelpAppendix:
				nId = R.drawable.help_appendix;
				break;
			}
			return nId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			LayoutInflater inflator = LayoutInflater.from(getActivity());
			rowView = inflator.inflate(R.layout.rootlistrow, null);
			TextView textView = (TextView) rowView.findViewById(R.id.cloudfolder_text);
			textView.setText(getActivity().getString(((int) getItemId(position))));
			ImageView imageView = (ImageView) rowView.findViewById(R.id.cloudfolder_icon);
			imageView.setBackgroundResource(getItemImageId(position));
			return rowView;
		}
	}

	/**
	 * Tapping a row stores its position as the help page index, and `changeTab` hides the list and
	 * loads that page.
	 */
	private void createHelpListAdapter() {
		mHelpListAdapter = new HelpListAdapter();
		ListView listView = (ListView) mView.findViewById(R.id.helpListView);
		listView.setAdapter(mHelpListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mHelpIndex = position;
				changeTab();
			}
		});
	}
	
	/**
	 * Five entries whose order must match the switch in `initPopupMenu`, because the popup reports
	 * its choice by position.
	 */
	private class PopupMenuAdapter extends BaseAdapter {
		public int getCount() {
			return 5;
		}

		public Object getItem(int position) {
			Integer nResId = 0;
			switch (position) {
			case 0:
				nResId = R.string.AddService;
				break;
			case 1:
				nResId = R.string.UserFeedback;
				break;
			case 2:
				nResId = R.string.PlatformShare;
				break;
			case 3:
				nResId = R.string.Setting;
				break;
			case 4:
				nResId = R.string.Exit;
				break;
			}
			return nResId;
		}

		/**
		 * The id is the item's string resource, which `getView` resolves into the row label.
		 */
		public long getItemId(int position) {
			return (int) getItem(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			LayoutInflater inflator = LayoutInflater.from(getActivity());
			rowView = inflator.inflate(R.layout.popupmenuitem, null);
			TextView textView = (TextView) rowView.findViewById(R.id.menuName);
			textView.setText(getResources().getString((int) getItemId(position)));
			return rowView;
		}
	}
}
