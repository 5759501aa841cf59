/*
 * Shows a search result bar that slides a toolbar container in and out and steps through matches
 * found by native code. Creating the view takes the parent as the toolbar, wires the buttons to
 * ZWDwgJni.searchNext and to the activity, starts the slide-in and registers a receiver for the
 * "com.ZWDwgJni" broadcast; destroying the view unregisters it. Each broadcast carries a JSON
 * string that updateSearchResult parses into currentIndex and matchCount, which the receiver then
 * writes to the two counter views. The static callback carries a slide-in listener from a slideIn
 * call made before the view exists to the one made in onCreateView.
 */
package com.BraroTra.ZWCAD.Fragment.ToolsBar;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWDwgViewerActivity;
import com.BraroTra.ZWCAD.Jni.ZWDwgJni;
import com.BraroTra.ZWCAD.Meta.SearchPosition;
import com.BraroTra.ZWCAD.Meta.SearchResultEvent;
import com.BraroTra.ZWCAD.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWSearchOptionToolsbarFragment extends Fragment {
    /**
     * One-based number of the current match as shown to the user; it and matchCount keep their
     * last values when a broadcast cannot be parsed.
     */
    private int currentIndex;
    private int matchCount;
    private String resultJson;
    private RelativeLayout toolbarLayout;
    private int toolbarHeight;
    /**
     * Static, so every instance of this fragment shares it; slideIn stores its argument here and
     * clears it after firing onSlideInEnd once.
     */
    public static SearchOptionCallback callback;

    private String searchText;

    /**
     * Uses the height from the layout params, not a measured height, as the slide distance in both
     * directions, so the container must already carry layout params.
     */
    public void setToolbarLayout(RelativeLayout toolbarLayout) {
        this.toolbarLayout = toolbarLayout;
        toolbarHeight = toolbarLayout.getLayoutParams().height;
    }

    public interface SearchOptionCallback
    {
        void onSlideInEnd();
        void onSlideOutEnd();
    }

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The parent this fragment is inflated into is the toolbar that slideIn and slideOut move,
        // so it must be a RelativeLayout.
        setToolbarLayout((RelativeLayout)container);

        View v = inflater.inflate(R.layout.searchoptionbarlayout, container, false);
        rootView = v;

        final TextView searchTextView = (TextView) rootView.findViewById(R.id.SearchText);
        // Not focusable, so a tap never starts editing here; instead a press closes this panel and
        // reopens the search option seeded with the current text. The listener returns true for
        // every event, so the view gets no other touch handling.
        searchTextView.setFocusable(false);
        searchTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ZWDwgViewerActivity activity = (ZWDwgViewerActivity) getActivity();
                    activity.closeSearchOptionPanel();
                    activity.openSearchOption(searchTextView.getText().toString());
                }
                return true;
            }
        });

        rootView.findViewById(R.id.ButtonUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Up button passes true and the Next button false to the same native call; the
                // new counts arrive later through resultReceiver.
                ZWDwgJni.searchNext(true);
            }
        });
        rootView.findViewById(R.id.ButtonNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWDwgJni.searchNext(false);
            }
        });
        rootView.findViewById(R.id.ButtonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ZWDwgViewerActivity) getActivity()).closeSearchOptionPanel();
            }
        });
        rootView.findViewById(R.id.tv_amount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(R.id.tv_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(R.id.tv_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Only a fresh creation takes the text from setSearchText; on a restore the TextView keeps
        // its saved text.
        if (savedInstanceState == null)
        {
            searchTextView.setText(searchText);
        }

        // Replays the static callback: if slideIn was called before the view existed it returned
        // early but kept its listener, which now gets onSlideInEnd when this animation ends.
        slideIn(callback);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ZWDwgJni");
        // From Android 13 on, the receiver is registered as not exported, so other apps cannot
        // send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(resultReceiver, filter);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; each view creation registers once, so each
        // teardown unregisters once.
        getActivity().unregisterReceiver(resultReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The payload sits in the "String" extra; an intent without it leaves the counters
            // unchanged.
            String result = intent.getStringExtra("String");
            if (result == null) {
                return;
            }
            resultJson = result;

            // Parsing runs first so the two TextViews below show the new values, or the previous
            // ones if the JSON could not be read.
            updateSearchResult();

            // 更新显示
            TextView tvCurrentIndex = (TextView) rootView.findViewById(R.id.tv_current);
            tvCurrentIndex.setText(String.valueOf(currentIndex));

            TextView tvMatchCount = (TextView) rootView.findViewById(R.id.tv_amount);
            tvMatchCount.setText(String.valueOf(matchCount));

        }
    };

    public void updateSearchResult(){
        try {
            // Expects {"type": ..., "value": {"index": i, "count": c}}; a missing key or a
            // non-number makes getString or getInt throw JSONException, caught below.
            JSONObject resultJO = new JSONObject(resultJson);

            String type = resultJO.getString("type");

            JSONObject valueJO = resultJO.getJSONObject("value");
            int index = valueJO.getInt("index");
            int count = valueJO.getInt("count");

            SearchPosition sp = new SearchPosition(index,count);

            SearchResultEvent sampleEvent = new SearchResultEvent(type, sp);

            // The native index is zero-based and shown one-based: index 0 with count 5 displays as
            // 1 and 5.
            currentIndex = sp.getIndex() + 1;
            matchCount = sp.getCount();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void slideIn(SearchOptionCallback args) {
        // Stored before the null check so a call made before onCreateView still hands its listener
        // to the later slideIn there.
        callback = args;

        if (toolbarLayout == null)
            return;

        toolbarLayout.clearAnimation();

        // Moves the toolbar up by its height over 250 ms; a TranslateAnimation only shifts what is
        // drawn, so the listener below writes the end state into the layout params.
        TranslateAnimation animation =  new TranslateAnimation(0, 0, 0, -toolbarHeight);
        //动画时间，单位是毫秒
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarLayout.clearAnimation();

                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
                // With the animation cleared, zero margins undo the negative bottom margin that
                // slideOut sets, so the layout itself holds the new position.
                layout.setMargins(0,0,0,0);
                toolbarLayout.setLayoutParams(layout);

                // Fires the listener once and clears it, so a later animation end without a new
                // slideIn does not call it again.
                if (callback != null) {
                    callback.onSlideInEnd();
                    callback = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolbarLayout.startAnimation(animation);


    }

    public void slideOut(final SearchOptionCallback callback) {
        toolbarLayout.clearAnimation();

        // Mirror of slideIn: moves down by the toolbar height, then sets a bottom margin of minus
        // that height so the position stays after the animation is cleared. The listener comes
        // from the parameter, not the static field, and is called on every end.
        TranslateAnimation animation =  new TranslateAnimation(0, 0, 0, toolbarHeight);
        //动画时间，单位是毫秒
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toolbarLayout.clearAnimation();

                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) toolbarLayout.getLayoutParams();
                layout.setMargins(0,0,0,- toolbarHeight);
                toolbarLayout.setLayoutParams(layout);

                callback.onSlideOutEnd();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        toolbarLayout.startAnimation(animation);

    }

    /**
     * Takes effect only if called before the view is created, since the text is copied into the
     * TextView only in onCreateView.
     */
    public void setSearchText(String args)
    {
        searchText = args;
    }
}
