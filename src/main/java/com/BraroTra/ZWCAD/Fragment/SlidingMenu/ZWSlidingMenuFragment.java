/*
 * Builds the app's left sliding menu: a ten-row list that swaps the main content fragment or opens
 * other screens, topped by a banner carousel filled from ZWMainActivity.bannerList. onCreateView
 * loads banners, prepares slide animations and starts a Timer that posts showNextRunnable to a
 * UI-thread Handler every five seconds. Touches on the carousel pause that timer, turn horizontal
 * swipes into next/previous moves and short taps into link launches, then schedule a resume three
 * seconds later. Selection state lives in selectedIndex, which survives recreation through the
 * saved Bundle and is shared by the adapter, highlightItem and selectMenu.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.BraroTra.ZWCAD.Activity.ZWActivityActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Activity.ZWUserActivity;
import com.BraroTra.ZWCAD.Fragment.Dialog.ZWExitAppFragment;
import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ZWUser;
import com.BraroTra.ZWCAD.Utilities.ZWCPUserManager;
import com.BraroTra.ZWCAD.Utilities.DeviceUtils;
import com.BraroTra.ZWCAD.ZWApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class ZWSlidingMenuFragment extends Fragment implements Observer
{
    private ViewFlipper bannerFlipper;

    /**
     * Created in onCreateView on the UI thread, so Runnables posted from Timer threads run where
     * views may be touched.
     */
    private Handler handler = null;

    /** Shows the next banner on the UI thread. */
    protected Runnable showNextRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Runs on the UI thread because it is only posted through handler.
            ZWSlidingMenuFragment.this.showNextBanner();
        }
    };

    /** The next in anim. */
    private Animation nextInAnim;

    /** The next out anim. */
    private Animation nextOutAnim;

    /** The prev in anim. */
    private Animation prevInAnim;

    /** The prev out anim. */
    private Animation prevOutAnim;

    /** The auto timer. */
    private Timer autoTimer;

    /** The auto task. */
    private TimerTask autoTask;

    /** The resume timer. */
    private Timer resumeTimer;

    /** The resume task. */
    private TimerTask resumeTask;

    /** The auto scrolling. */
    private boolean autoScrolling;

    private ListView menuList;

    private MenuAdapter adapter;
    private String selectIndexKey = "SelectIndex";
    /**
     * Index of the highlighted row; 3 is used on a fresh start, while a restored Bundle missing
     * the key yields 0.
     */
    private int selectedIndex = 3;
    /**
     * Number of real banners, set by reloadBanners; the flipper holds one extra child when the
     * list is not empty.
     */
    private static int pageCount = 0;
    private int currentPage = 0;
    /**
     * X coordinates of the last press and release, compared in handleTouch to tell swipes from
     * taps.
     */
    private float touchDownX = 0.0F;
    private float touchUpX = 0.0F;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
            selectedIndex = savedInstanceState.getInt(selectIndexKey, 0);
    }

    /**
     * Supplies ten rows, positions 0 to 9; each position's text and icon resource ids come from
     * ZWSlidingMenuFragmentHelper.getMenu as a two-element array, name first.
     */
    public class MenuAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return 10;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call, so all styling below starts from the layout
            // defaults.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.leftmenuitem, null);
            TextView menuName = (TextView) v.findViewById(R.id.menuName);
            int nameAndIcons[] = ZWSlidingMenuFragmentHelper.getMenu(position);
            menuName.setText(getActivity().getString(nameAndIcons[0]));
            // Row 1 shows the logged-in user's name in place of its label and carries a badge
            // keyed "User".
            if(position == 1)
            {
                if(ZWUser.shareInstance().isLogined())
                    menuName.setText(ZWUser.shareInstance().getUserName());
                com.readystatesoftware.viewbadger.ZWBadgeView.addBadgeView(getActivity(), menuName, "User");
            }
            // Row 0 is styled as a plain black 18sp heading with no icon; every other row gets a
            // 36dp square icon on its left.
            if(position != 0)
            {
                Drawable icon = getResources().getDrawable(nameAndIcons[1]);
                icon.setBounds(0, 0, DeviceUtils.dpToPx(36.0F), DeviceUtils.dpToPx(36.0F));
                menuName.setCompoundDrawables(icon, null, null, null);
            }
            else
            {
                menuName.setTextColor(Color.BLACK);
                menuName.setTextSize(18.0f);
            }
            // Applied last so the selected colours override the heading colour set for row 0.
            if(selectedIndex == position)
            {
                menuName.setTextColor(getResources().getColor(R.color.sliding_menu_select_text_color));
                v.setBackgroundColor(getResources().getColor(R.color.sliding_menu_select_bg));
            }
            return v;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.slidingmenulayout, null);

        menuList = (ListView) v.findViewById(R.id.listView);
        bannerFlipper = (ViewFlipper) v.findViewById(R.id.viewFlipper);

        reloadBanners();

        handler = new Handler();
        // The slide distance: next-in enters from +offset, next-out leaves to -offset, and the
        // previous pair mirrors them.
        int offset = (int) this.getResources()
                .getDimension(R.dimen.slidingmenu_offset);
        nextInAnim = new TranslateAnimation(offset, 0.0f, 0.0f, 0.0f);
        nextOutAnim = new TranslateAnimation(0.0f, -offset, 0.0f, 0.0f);
        prevInAnim = new TranslateAnimation(-offset, 0.0f, 0.0f, 0.0f);
        prevOutAnim = new TranslateAnimation(0.0f, offset, 0.0f, 0.0f);
        // The listener always consumes the event, so the flipper's own click handling is bypassed
        // and handleTouch decides everything.
        bannerFlipper.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return handleTouch(event);
            }
        });
        // set animation time
        nextInAnim.setDuration(300);
        nextOutAnim.setDuration(300);
        prevInAnim.setDuration(300);
        prevOutAnim.setDuration(300);
        startAutoScroll();

        // Registered here and removed in onDestroyView so update() only fires while the list
        // exists.
        ZWUser.shareInstance().addObserver(this);
        return v;
    }

    @Override
    public void onDestroyView()
    {
        // Cancelling both timers and pending posts stops showNextRunnable from touching the
        // flipper after its view is gone.
        ZWUser.shareInstance().deleteObserver(this);
        if(autoTimer != null)
        {
            autoTimer.cancel();
        }
        if(resumeTimer != null)
        {
            resumeTimer.cancel();
        }
        if(handler != null)
        {
            handler.removeCallbacks(showNextRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        adapter = new MenuAdapter();

        menuList.setAdapter(adapter);

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    long id)
            {
                // The click is handled later through the main activity's holder rather than inside
                // the list callback.
                ZWMainActivity.activityHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Rows 2 to 7 swap the content fragment; selectMenu must run before
                        // highlightItem, since it compares against the old selectedIndex that
                        // highlightItem then overwrites.
                        if(position >= 2 && position <= 7)
                        {
                            selectMenu(position, true);
                            highlightItem(view, position);
                        }
                        else if(position == 1)
                        {// User is clicked
                            Intent intent = new Intent(getActivity(), ZWUserActivity.class);
                            getActivity().startActivity(intent);
                        }
                        else if(position == 8)
                        {
                            // Row 8 opens a separate activity on tablets but behaves like rows 2
                            // to 7 on phones; row 0 has no branch and does nothing.
                            if(DeviceUtils.isTablet())
                            {
                                Activity mainActivity = ZWMainActivity.activityHolder.getActivity();
                                Intent intent = new Intent(mainActivity, ZWActivityActivity.class);
                                mainActivity.startActivity(intent);
                            }
                            else
                            {
                                selectMenu(position, true);
                                highlightItem(view, position);
                            }
                        }
                        else if(position == 9)
                        { // Show Exit dialog
                            new ZWExitAppFragment().show(getFragmentManager(), null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt(selectIndexKey, selectedIndex);
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    /**
     * Moves the highlight from the old row to the clicked one and records the new index; nothing
     * happens when the same row is clicked again.
     */
    private void highlightItem(final View view, final int position)
    {
        if(selectedIndex != position)
        {
            // unhighlight previous item
            View preView = menuList.getChildAt(selectedIndex - menuList.getFirstVisiblePosition());
            if(preView != null)
            {
                TextView tvName = (TextView) preView.findViewById(R.id.menuName);
                if(tvName != null)
                {
                    tvName.setTextColor(getResources().getColor(R.color.sliding_menu_text_color));
                    preView.setBackgroundColor(getResources().getColor(R.color.sliding_menu_bg));
                }
            }

            // highlight the current one.
            if(view != null)
            {
                ((TextView) view.findViewById(R.id.menuName)).setTextColor(getResources()
                        .getColor(R.color.sliding_menu_select_text_color));
                view.setBackgroundColor(getResources().getColor(
                        R.color.sliding_menu_select_bg));
            }
            selectedIndex = position;
        }
    }

    /**
     * Replaces the content fragment for a menu position and optionally closes the menu; it does
     * not change selectedIndex itself, so callers update it afterwards through highlightItem.
     */
    public void selectMenu(int position, boolean closMenu)
    {
        // Called from a posted Runnable, so the fragment may already be detached.
        if(getActivity() == null) return;

        if(getActivity() instanceof ZWMainActivity)
        {
            ZWMainActivity Activity = (ZWMainActivity) getActivity();
            // if current is not same as selected.
            if(selectedIndex != position)
            {
                // when leaving the net file list, cancel its loading.
                if(selectedIndex == 4)
                {
                    Fragment fg = getFragmentManager().findFragmentByTag("SlidingMenuTag");
                    if((fg != null) && (fg instanceof ZWNetFileListFragment))
                    {
                        ((ZWNetFileListFragment) fg).cancelProgress();
                    }
                }
                // A null fragment leaves the content unchanged, but the menu is still closed when
                // requested.
                Fragment f = ZWSlidingMenuFragmentHelper.getMenuFragment(position, getActivity());
                if(f != null)
                {
                    // The fixed tag lets the next call find the current content fragment, as the
                    // position-4 check does.
                    getFragmentManager().beginTransaction()
                        .replace(R.id.FragmentContainer, f, "SlidingMenuTag")
                        .commit();
                }
            }
            // Closing happens even when the same position is chosen again.
            if(closMenu)
            {
                Activity.closeSlidingMenu();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Redrawing the rows refreshes row 1's user name and badge.
        if(observable == ZWCPUserManager.getInstance())
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Start auto scroll.
     */
    public void startAutoScroll()
    {
        // Any earlier schedule is cancelled first, so repeated calls never leave two timers
        // advancing the carousel.
        if(autoTimer != null)
        {
            autoTimer.cancel();
        }
        if(autoTask != null)
        {
            autoTask.cancel();
        }
        autoTimer = new Timer();
        autoTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer tasks run on the Timer's own thread, so the view change is handed to the
                // UI-thread handler.
                handler.post(showNextRunnable);
            }
        };
        // First move after one second, then every five seconds.
        autoTimer.schedule(autoTask, 1000, 5000);
        autoScrolling = true;
    }

    /**
     * Pause auto scroll.
     */
    private void pauseAutoScroll()
    {
        if(autoScrolling)
        {
            autoTimer.cancel();
            autoTask.cancel();
            autoScrolling = false;
        } else
        {
            if((resumeTimer != null) && (resumeTask != null))
            {
                scheduleResume();
            }
        }
    }

    /**
     * Schedule resume.
     */
    private void scheduleResume()
    {
        // Does nothing while auto scrolling runs; otherwise any pending resume is cancelled and
        // replaced, so only the latest release counts.
        if(!autoScrolling)
        {
            if((resumeTask != null) && (resumeTimer != null))
            {
                resumeTimer.cancel();
                resumeTask.cancel();
            }
            resumeTimer = new Timer();
            resumeTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the resume Timer's thread; startAutoScroll only builds timers, and
                    // the view work still goes through handler.
                    startAutoScroll();
                }
            };
            resumeTimer.schedule(resumeTask, 3000);
        }
    }

    /**
     * Show next banner.
     */
    private void showNextBanner()
    {
        if(currentPage < pageCount - 1)
        {
            bannerFlipper.setInAnimation(nextInAnim);
            bannerFlipper.setOutAnimation(nextOutAnim);
            ++currentPage;
            bannerFlipper.showNext();
        } else
        {
            currentPage = 0;
            bannerFlipper.setInAnimation(nextInAnim);
            bannerFlipper.setOutAnimation(nextOutAnim);
            bannerFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Show previous banner.
     */
    private void showPreviousBanner()
    {
        // From page 0 it wraps to the last real page; otherwise it steps back one child and keeps
        // currentPage at zero or above.
        if(currentPage == 0)
        {
            currentPage = pageCount - 1;
            bannerFlipper.setInAnimation(prevInAnim);
            bannerFlipper.setOutAnimation(prevOutAnim);
            bannerFlipper.setDisplayedChild(currentPage);
        } else
        {
            bannerFlipper.setInAnimation(prevInAnim);
            bannerFlipper.setOutAnimation(prevOutAnim);
            --currentPage;
            bannerFlipper.showPrevious();

            if(currentPage < 0)
            {
                currentPage = 0;
            }
        }
    }

    private boolean handleTouch(MotionEvent event)
    {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // pause auto scroll
                pauseAutoScroll();

                // Only the press position is stored; moves are ignored and the outcome is decided
                // on release.
                touchDownX = event.getX();
            }
                break;
            case MotionEvent.ACTION_UP:
            {
                // resume auto scroll
                scheduleResume();

                touchUpX = event.getX();
                // A release more than 50 pixels right of the press shows the previous banner, e.g.
                // 200 to 260; more than 50 left shows the next; anything closer counts as a tap.
                if(touchUpX - touchDownX > 50.0F)
                {
                    // left to right, show previous.
                    showPreviousBanner();
                }
                else if(touchDownX - touchUpX > 50.0F)
                {
                    // right to left, show next.
                    showNextBanner();
                }
                else
                { // treated as a click on the current banner
                    // A tap with no banners does nothing.
                    if(ZWMainActivity.bannerList.size() == 0)
                    {
                        break;
                    }

                    // currentPage is kept inside the list bounds; an out-of-range page falls back
                    // to the first banner.
                    int selectIndex = currentPage < ZWMainActivity.bannerList.size() ? currentPage : 0;

                    String url = ZWMainActivity.bannerList.get(selectIndex).optString("url");
                    // Links with the zwcad scheme are handled in-app: buyFeature opens the premium
                    // details, ccBanner opens a web page; any other link goes to ACTION_VIEW.
                    if(url.startsWith("zwcad://buyFeature"))
                    {
                        ZWUser.shareInstance().showPremiumVersionDetailFromActivity(getActivity(), true);
                    }
                    else if(url.startsWith("zwcad://ccBanner"))
                    {
                        ZWApplication application = (ZWApplication) getActivity()
                            .getApplicationContext();
                        // Logged-in users send their own key and value as the query pair;
                        // otherwise the pair is userMail=anonymous, followed by the app version.
                        String webUrl = String.format(
                            "https://www.banner-host.example/redirect/toCC.php?%s=%s&version=%s",
                            ZWUser.shareInstance().isLogined() ? ZWUser.shareInstance().getUserKey() : "userMail",
                            ZWUser.shareInstance().isLogined() ? ZWUser.shareInstance().getUserValue() : "anonymous",
                            application.getAppVersion());
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    }
                    else
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            }
                break;
        }
        return true;
    }

    /**
     * Reload banners.
     */
    public void reloadBanners()
    {
        bannerFlipper.removeAllViews();
        // Restarting at page 0 keeps currentPage consistent with the freshly built children.
        currentPage = 0;
        // Add the Banner.
        pageCount = ZWMainActivity.bannerList.size();

        for(int i = 0; i < ZWMainActivity.bannerList.size(); ++i)
        {
            ImageView img = new ImageView(getActivity());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(90.0F));
            loadBanner(ZWMainActivity.bannerList.get(i).optString("html"), img);
            bannerFlipper.addView(img, rlp);
        }

        // After the loop the first banner is appended again, so three banners give four children
        // while pageCount stays 3.
        if(ZWMainActivity.bannerList.size() > 0)
        {
            // Duplicate the first banner at the end.
            ImageView img = new ImageView(getActivity());
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(90.0F));

            loadBanner(ZWMainActivity.bannerList.get(0).optString("html"), img);
            bannerFlipper.addView(img, rlp);
        }
    }

    // Downloads the banner image in the background and shows it in the view.
    private void loadBanner(String url, ImageView imageView)
    {
        // Each view gets its own task; the image appears whenever its download finishes, in any
        // order.
        new BannerLoader(url, imageView).execute();
    }

    private class BannerLoader extends AsyncTask<Void, Void, Bitmap>
    {
        private String url;
        private ImageView imageView;

        public BannerLoader(String bannerUrl, ImageView target)
        {
            this.url = bannerUrl;
            this.imageView = target;
        }

        /**
         * Runs off the UI thread; any failure while connecting or decoding is printed and yields
         * null.
         */
        protected Bitmap doInBackground(Void... params)
        {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            InputStream stream = null;
            try
            {
                URL asset = new URL(url);
                connection = (HttpURLConnection) asset.openConnection();
                connection.setDoInput(true);
                connection.connect();
                stream = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(stream);

            } catch(Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Stream and connection are released on success and failure alike.
                if(stream != null)
                {
                    try
                    {
                        stream.close();
                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                if(connection != null)
                {
                    connection.disconnect();
                }
            }

            return bitmap;
        }

        /**
         * Runs on the UI thread, so setting the image here is allowed.
         */
        protected void onPostExecute(Bitmap result)
        {
            setBitmap(result);
        }

        protected void setBitmap(Bitmap result)
        {
            super.onPostExecute(result);
            // A null result clears the view, leaving that banner blank.
            this.imageView.setImageBitmap(result);
        }
    }
}
