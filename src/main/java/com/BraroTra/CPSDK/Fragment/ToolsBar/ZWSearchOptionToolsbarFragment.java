/*
 * Shows a search bar for text found in the drawing and keeps its match counter in step with the
 * native search. The arrow buttons call ZWDwgJni to step between matches. Results come back as a
 * broadcast with action "com.ZWDwgJni" whose "String" extra holds JSON. The receiver parses it
 * through parseSearchResult into currentMatchIndex and totalMatchCount, then updates the counter
 * and enables the arrows only when there are matches. The receiver is registered in onCreateView
 * and unregistered in onDestroyView, so every view creation needs a matching destruction.
 * setSearchText may be called before or after the view exists.
 */
package com.BraroTra.CPSDK.Fragment.ToolsBar;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.BraroTra.CPSDK.Activity.ZWDwgViewerActivity;
import com.BraroTra.CPSDK.Jni.ZWDwgJni;
import com.BraroTra.CPSDK.R;
import com.BraroTra.CPSDK.Utilities.SearchPosition;
import com.BraroTra.CPSDK.Utilities.SearchResultEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWSearchOptionToolsbarFragment extends ZWToolsbarFragment {

    public static final int searchOptionContainerId = R.id.SearchOptionContainer;
    private TextView searchTextView;

    private TextView currentIndexView;
    private TextView totalCountView;


    private ImageView upButton;
    private ImageView nextButton;

    private View searchBarView;

    private String initialSearchText; // text set by setSearchText, shown when the view is created

    /**
     * Raw JSON from the latest broadcast, read by parseSearchResult.
     */
    private String searchResultJson;

    /**
     * Holds the position shown in the counter, or 0 when nothing matched.
     */
    private int currentMatchIndex;
    private int totalMatchCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchBarView = inflater.inflate(R.layout.searchoptionbarlayout, container, false);
        searchTextView = (TextView) searchBarView.findViewById(R.id.SearchText);
        // Not focusable, so tapping it does not start text entry here; the touch listener handles
        // the tap instead.
        searchTextView.setFocusable(false);
        searchTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press acts: it ends the native command, returns the toolbar to mode 0
                // and reopens the search options with the current text. Returning true consumes
                // every touch event, including the ones that are ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ZWDwgJni.done();

                    mainToolsbar.applyMode(0);

                    ((ZWDwgViewerActivity) getActivity()).openSearchOptions(searchTextView.getText().toString());
                }
                return true;
            }
        });


        currentIndexView = (TextView) searchBarView.findViewById(R.id.tv_current);

        totalCountView = (TextView) searchBarView.findViewById(R.id.tv_amount);

        upButton = (ImageView) searchBarView.findViewById(R.id.ButtonUp);
        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag passed to searchNext is true for the up button and false for the next
                // button.
                ZWDwgJni.searchNext(true);
            }
        });
        nextButton = (ImageView) searchBarView.findViewById(R.id.ButtonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWDwgJni.searchNext(false);
            }
        });

        searchBarView.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZWDwgJni.done();
                mainToolsbar.applyMode(0);
            }
        });

        // On a fresh creation the bar starts at 0 of 0 with both arrows disabled until a result
        // arrives.
        if (savedInstanceState == null) {
            searchTextView.setText(initialSearchText);
            currentIndexView.setText("0");
            totalCountView.setText("0");

            upButton.setEnabled(false);
            nextButton.setEnabled(false);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ZWDwgJni");
        // From API 33 on, the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(searchResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(searchResultReceiver, intentFilter);
        }

        return searchBarView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(searchResultReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver searchResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("String");
            // A broadcast without the "String" extra leaves the bar unchanged.
            if (result == null) {
                return;
            }
            searchResultJson = result;
            parseSearchResult();
            currentIndexView.setText(String.valueOf(currentMatchIndex));
            totalCountView.setText(String.valueOf(totalMatchCount));

            // Example: a result with count 0 disables both arrows, and any other count enables
            // both.
            if (totalMatchCount == 0) {
                upButton.setEnabled(false);
                nextButton.setEnabled(false);
            } else {
                upButton.setEnabled(true);
                nextButton.setEnabled(true);
            }
        }
    };

    /**
     * Expects JSON of the form {"type": ..., "value": {"index": i, "count": n}}. On a parse error
     * the stack trace is printed and the previous index and count stay as they were. Example:
     * index 2 with count 5 gives currentMatchIndex 3 and totalMatchCount 5, while count 0 leaves
     * the index as read.
     */
    public void parseSearchResult() {
        try {
            JSONObject jsonObject = new JSONObject(searchResultJson);
            String search = jsonObject.getString("type");
            jsonObject = jsonObject.getJSONObject("value");

            int index = jsonObject.getInt("index");
            int count = jsonObject.getInt("count");

            SearchPosition searchPosition = new SearchPosition(index, count);

            new SearchResultEvent(search, searchPosition);

            currentMatchIndex = searchPosition.getIndex();
            totalMatchCount = searchPosition.getTotal();

            // shown index is one-based when there are matches
            if (totalMatchCount != 0) {
                currentMatchIndex++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the view exists, only the text is stored and onCreateView shows it later. Once the
     * view exists, the text is shown at once, the counter is reset to 0 of 0 and both arrows are
     * disabled until the next result.
     */
    public void setSearchText(String text) {
        initialSearchText = text;
        if (searchTextView != null) {
            searchTextView.setText(initialSearchText);
            currentMatchIndex = 0;
            totalMatchCount = 0;
            currentIndexView.setText("0");
            totalCountView.setText("0");
            upButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }
}
