/*
 * Shows one numbered note's detail screen: its state label, its executor and finish date, and its
 * comment list, all filled from server calls started in onCreateView. The arguments supply the
 * file code, the serialized note item and a map of project members. The note item is shared state:
 * the detail response, the assign screen's result and the state toggle all rewrite it. Reply and
 * assign swap in other fragments with this one as target, and their results come back through
 * onActivityResult by request code. Closing or a confirmed delete clears the comment views and
 * cache, then finishes the activity and passes the note back.
 */
package com.BraroTra.ZWCAD.PDF;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.PDF.DataProcess.CommentList;
import com.BraroTra.ZWCAD.PDF.DataProcess.ZWProjectMember;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ApiClient;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.CacheUtils;
import com.BraroTra.ZWCAD.Utilities.TextUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ZWNoteInfoFragment extends Fragment {

    private TextView executorView;
    private ImageButton closeButton;
    private ImageButton deleteButton;
    private Button replyButton;
    private TextView stateView;
    private LayoutInflater inflater;
    private View rootView;
    private LinearLayout commentContainer;
    private ProgressBar progressBar;

    private String fileCode;
    /**
     * Bound to the looper of the thread that constructs the fragment; network callbacks post their
     * view updates through it.
     */
    private Handler handler = new Handler();
    /**
     * Request codes that route results from the reply screen, the delete confirmation and the
     * assign screen back into onActivityResult.
     */
    private final int commentRequestCode = 100;
    private final int deleteRequestCode = 101;
    private final int assignRequestCode = 102;
    /**
     * Set when the state or executor changes; finishWithResult then reports result 3 so the caller
     * can pick up the updated note.
     */
    private boolean changed = false;
    private View changeStatusPanel;
    private Button changeStatusButton;

    ZWPDFNoteItem noteItem;
    /**
     * Stays null until the comment response arrives; renderComments does nothing while it is null
     * or invalid.
     */
    private CommentList commentList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a missing bundle fails here, and a missing PDFItem fails on the
        // first noteItem access in onCreateView.
        Bundle args = getArguments();
        fileCode = args.getString("fileCode");
        noteItem = (ZWPDFNoteItem) args.getSerializable("PDFItem");
        // Keeps this instance, and with it noteItem and the loaded comments, when the activity is
        // re-created, instead of rebuilding from the arguments.
        setRetainInstance(true);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        rootView = this.inflater.inflate(R.layout.noteinfofragment, container, false);
        commentContainer = (LinearLayout) rootView.findViewById(R.id.comment_container);
        stateView = (TextView) rootView.findViewById(R.id.comment_state);
        // The label stays unclickable until updateStateText shows a loaded state, so the
        // change-status panel cannot open before the note's state is known.
        stateView.setClickable(false);

        changeStatusPanel = rootView.findViewById(R.id.changeStatusView);
        changeStatusButton = (Button) rootView.findViewById(R.id.changeStatusButton);
        stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeStatusPanel.setVisibility(View.VISIBLE);
                String changeState = getString(R.string.Open);
                // The button offers the opposite of the current state, matching what
                // toggleNoteState sends: Open (1) and Expired (2) offer Close, and Closed (3)
                // offers Open. For example, state 2 shows Close, and pressing it sends state 3.
                switch (noteItem.getNoteState()) {
                    case 1: changeState = getString(R.string.Close); break;
                    case 2: changeState = getString(R.string.Close); break;
                    case 3: changeState = getString(R.string.Open); break;
                }
                changeStatusButton.setText(changeState);
            }
        });

        rootView.findViewById(R.id.changeStatusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatusPanel.setVisibility(View.INVISIBLE);
                toggleNoteState();

            }
        });

        rootView.findViewById(R.id.cancelChangeStatusButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatusPanel.setVisibility(View.INVISIBLE);
            }
        });
        progressBar = (ProgressBar) rootView.findViewById(R.id.comment_progressbar);

        bindViews();
        // Set up before the loads start, because renderComments loads portraits and sets content
        // through CacheUtils.
        CacheUtils.init(getActivity().getApplicationContext());

        // Both requests are started together. The detail response updates the state and executor,
        // and the comment response fills the list, in whichever order they arrive.
        loadNoteDetail();
        loadComments();

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply needs no refresh here. A confirmed delete closes the screen as deleted. A
        // successful assign replaces the note and refreshes the labels.
        if (requestCode == commentRequestCode) {
            // Nothing to update after a reply
        } else if (requestCode == deleteRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithResult(true);
            }
        } else if (requestCode == assignRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The assign screen returns its own copy of the note. That copy replaces this one,
                // so later toggles and the finish result carry the new executor; the result intent
                // must have extras.
                noteItem = (ZWPDFNoteItem) data.getExtras().getSerializable("PDFItem");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStateText(noteItem.getNoteState());
                        updateExecutorText();
                        changed = true;
                    }
                });

            }
        }
    }
    private void bindViews() {
        closeButton = (ImageButton) rootView.findViewById(R.id.button_close);
        executorView = (TextView) rootView.findViewById(R.id.button_executor);
        deleteButton = (ImageButton) rootView.findViewById(R.id.button_delete);
        replyButton = (Button) rootView.findViewById(R.id.button_reply);
        // The listeners reference the button fields, so the views must be found first.
        setupClickListeners();
    }
    private void setupClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });
        executorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If building the parameters throws, the event is still logged, with null
                // parameters.
                JSONObject eventValue;
                try {
                    eventValue = new JSONObject();
                    eventValue.put("Issue", "Assign");
                } catch (JSONException e) {
                    eventValue = null;
                }
                // Record event
                AnalyticsBase.logEventWithParams("App-Use Issue", eventValue);
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ZWIssueAssignFragment issueAssignFragment = new ZWIssueAssignFragment();
                Bundle args = new Bundle();
                args.putSerializable("PDFItem", noteItem);
                args.putSerializable("fileCode", fileCode);
                // The project-member map is passed on unchanged from this fragment's own
                // arguments; the assign screen uses it alongside the note.
                args.putSerializable("ProjectMembers", getArguments().getSerializable("ProjectMembers"));

                issueAssignFragment.setArguments(args);
                // Making this fragment the target with assignRequestCode routes the assign
                // screen's result into onActivityResult.
                issueAssignFragment.setTargetFragment(ZWNoteInfoFragment.this, assignRequestCode);
                ft.replace(R.id.FragmentContainer, issueAssignFragment, "IssueAssignFragment");
                // Pressing Back returns to this detail view instead of leaving the activity.
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A confirmed dialog returns RESULT_OK with deleteRequestCode, which
                // onActivityResult turns into finishWithResult(true).
                ScreenUtils.showConfirmDialog(R.string.Delete, ZWNoteInfoFragment.this, deleteRequestCode, true);
            }
        });

        replyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JSONObject eventValue;
                try {
                    eventValue = new JSONObject();
                    eventValue.put("Issue", "Chat");
                } catch (JSONException e) {
                    eventValue = null;
                }
                // Record event
                AnalyticsBase.logEventWithParams("App-Use Issue", eventValue);
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                ZWIssueCommentFragment issueCommentFragment = new ZWIssueCommentFragment();
                Bundle args = new Bundle();
                args.putString("fileCode", fileCode);
                args.putSerializable("PDFItem", noteItem);
                args.putInt("FragmentType", 1);

                issueCommentFragment.setArguments(args);
                // Registered with commentRequestCode; onActivityResult deliberately takes no
                // action for this code.
                issueCommentFragment.setTargetFragment(ZWNoteInfoFragment.this, commentRequestCode);
                ft.replace(R.id.FragmentContainer, issueCommentFragment, "IssueCommentFragment");
                ft.addToBackStack(null);
                ft.commit();
            }
        });
    }

    /**
     * Delete takes precedence over a change: it gives result 2, and otherwise result 3 is set only
     * if changed is true. With neither, no result is set, and the note-carrying intent is not
     * delivered.
     */
    private void finishWithResult(boolean deleted) {
        commentContainer.removeAllViews();
        // Clears the cache this screen filled through CacheUtils.init and loadImage before the
        // activity goes away.
        CacheUtils.clear();
        Intent intent = new Intent();
        intent.putExtra("PDFItem", noteItem);
        if (deleted) {
            getActivity().setResult(2, intent);
        } else if (changed) {
            getActivity().setResult(3, intent);
        }
        getActivity().finish();
    }

    /**
     * Replaces the spinner with a footer row showing the unhandled-exception message. It also
     * hides the state label and makes it unclickable, so the panel cannot open without a known
     * state.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        stateView.setVisibility(View.GONE);
        stateView.setClickable(false);
        View footer = inflater.inflate(R.layout.recordlistview_footer, null);
        LinearLayout record_footer = (LinearLayout) footer.findViewById(R.id.record_footer);
        TextView record_more_view = (TextView) record_footer.findViewById(R.id.record_nomore_view);
        record_more_view.setText(R.string.UnhandledException);
        commentContainer.addView(record_footer);
    }

    /**
     * Shows the executor text from the note as passed in, then asks the server for fresh details
     * keyed by uuid, note number and file code.
     */
    private void loadNoteDetail() {
        updateExecutorText();

        RequestParams paramName = new RequestParams();
        String[] keys = new String[] {"uuid", "noteNo", "fileCode"};
        // The uuid is passed through TextUtils.safeString, while the note number is stringified
        // and the file code is sent as given.
        String[] values = new String[] {TextUtils.safeString(noteItem.getIssueUUID()), String.valueOf(noteItem.getIssueNo()), fileCode};
        for (int idx = 0; idx < keys.length; idx++) {
            paramName.put(keys[idx], values[idx]);
        }
        ApiClient.getInstance().getNoteDetail(paramName, new ApiClient.JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                // On error nothing changes: the state label stays hidden and unclickable, and the
                // executor text keeps its initial value.
                if (error != null) return;
                int state = response.optInt("state");
                if (state == 1) {
                    // Only the first entry of the data array is used. refreshWithJSONObject
                    // overwrites the executor, state and finish time on the shared note.
                    noteItem.refreshWithJSONObject(response.optJSONArray("data").optJSONObject(0));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached before the response arrived
                            if (getActivity() == null) {
                                return;
                            }
                            updateStateText(noteItem.getNoteState());
                            updateExecutorText();
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches the comments keyed by file code and the note's uuid; errors turn into the load-error
     * footer.
     */
    private void loadComments() {
        RequestParams paramName = new RequestParams();
        String[] keys = new String[] {"fileCode", "issueCode"};
        String[] values = new String[] {fileCode, noteItem.getIssueUUID()};
        for (int idx = 0; idx < keys.length; idx++) {
            paramName.put(keys[idx], values[idx]);
        }
        ApiClient.getInstance().getComments(paramName, new ApiClient.ResponseCallback() {
            @Override
            public void onResponse(String response, ServerError error) {
                if (error != null) {
                    showLoadError();
                    return;
                }
                // The text is parsed inside the callback; only the view work is posted through
                // handler.
                commentList = new CommentList(response, rootView.getContext());
                commentList.load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        renderComments();
                    }
                });
            }

            // This JSON form of the callback only reports errors; comments are built solely from
            // the string form.
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                if (error != null) {
                    showLoadError();
                }
            }
        });
    }

    /**
     * Maps 1 to Open, 2 to Expired and 3 to Close, with any other value falling back to Open.
     * Showing a state also makes the label clickable, which is what enables the change-status
     * panel.
     */
    private void updateStateText(int state) {
        String stateText = getString(R.string.Open);
        switch (state) {
            case 1: {
                stateText = getString(R.string.Open);
            } break;
            case 2: {
                stateText = getString(R.string.Expired);
            } break;
            case 3: {
                stateText = getString(R.string.Close);
            } break;
        }
        stateView.setText(stateText);
        stateView.setVisibility(View.VISIBLE);
        stateView.setClickable(true);

    }

    /**
     * Computes the opposite state: 1 or 2 becomes 3, and 3 becomes 1. Any other state returns
     * without sending a request.
     */
    private void toggleNoteState() {
        int newState = -1;
        switch (noteItem.getNoteState()) {
            case 1:
            case 2: {
                newState = 3;
            } break;
            case 3: {
                newState = 1;
            } break;
        }
        if (newState == -1) { return; }

        // The call takes two parameter sets: paramName names the field being updated, while params
        // holds the uuid, the new state and the file code.
        RequestParams paramName = new RequestParams();
        paramName.put("paramName", "noteState");
        RequestParams params = new RequestParams();
        params.put("uuid", TextUtils.safeString(noteItem.getIssueUUID()));
        params.put("noteState", newState);
        params.put("fileCode", fileCode);
        // Copied into a final local so the anonymous callback can use it.
        final int state = newState;
        ApiClient.getInstance().updateNoteState(paramName, params, new ApiClient.JsonResponseCallback() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                // Only a response whose state is 1 counts as success; otherwise the local note and
                // label keep their old state.
                if (error != null || response.optInt("state") != 1) { return; }

                changed = true;
                // The shared note is updated in place and changed is set, so finishWithResult
                // returns it with result 3.
                noteItem.updateNoteState(state);
                updateStateText(state);
            }
        });
    }

    /**
     * Hides the spinner and appends one inflated cell per comment to the container. The first
     * comment is labeled as the note's creator.
     */
    private void renderComments() {
        if (commentList == null || !commentList.isValid()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        for (int idx = 0; idx < commentList.getCount(); idx++) {
            View cellView = inflater.inflate(R.layout.commentfragment_cell, null);
            LinearLayout layout = (LinearLayout) cellView.findViewById(R.id.comment_cell);

            ImageView portrait = (ImageView)layout.findViewById(R.id.comment_user_portrait);
            CacheUtils.loadImage(commentList.getPortraitUrl(idx), portrait);

            TextView usernameView = (TextView) layout.findViewById(R.id.comment_cell_username);
            String username = commentList.getUserName(idx);
            // For example, with username "abc" (nameLen 3) and a tip of a newline plus a
            // seven-letter word (tipLen 8), both spans cover indices 3 to 11. That colours the
            // newline and tip lighter and sets them at 12dp, leaving the name unstyled.
            if (idx == 0) {
                // Creator tip
                String creatorTip = "\n" + rootView.getResources().getString(R.string.Creator);
                int tipLen = creatorTip.length();
                int nameLen = username.length();
                Spannable colorful = new SpannableString(username + creatorTip);
                int colorLightBlack = rootView.getResources().getColor(R.color.zw_light_black2);
                ForegroundColorSpan fcs = new ForegroundColorSpan(colorLightBlack);
                colorful.setSpan(fcs, nameLen, nameLen + tipLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                colorful.setSpan(new AbsoluteSizeSpan(12, true), nameLen, nameLen + tipLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                usernameView.setText(colorful);
            } else {
                usernameView.setText(username);
            }

            TextView timeView = (TextView) layout.findViewById(R.id.comment_cell_time);
            String time = commentList.getTime(idx);
            // The extra line keeps the time cell as tall as the two-line name cell of the creator
            // row.
            if (idx == 0) {
                // make space for creator tip
                timeView.setText(time + "\n ");
            } else {
                timeView.setText(time);
            }

            TextView commentView = (TextView) layout.findViewById(R.id.comment_cell_content);
            CacheUtils.setContent(commentView, commentList.getContent(idx));
            commentContainer.addView(layout);
        }
    }

    /**
     * Joins the executor's name, found in the ProjectMembers argument, and the formatted finish
     * date with a space. If both are empty, the label reads Assign in dark text; otherwise it
     * shows the joined text in blue.
     */
    private void updateExecutorText() {
        String executorName = "";
        if (noteItem.getExecutorID() != null && !noteItem.getExecutorID().equalsIgnoreCase("")) {
            @SuppressWarnings("unchecked")
            HashMap<String, ZWProjectMember> pmHashMap =
                    (HashMap<String, ZWProjectMember>) getArguments().getSerializable("ProjectMembers");
            // Keys are scanned instead of looked up so that the match ignores case; the first
            // matching key wins.
            Iterator<String> iterator = pmHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String uuid = iterator.next();
                if (noteItem.getExecutorID().equalsIgnoreCase(uuid)) {
                    executorName = pmHashMap.get(uuid).getName();
                    break;
                }
            }
        }

        // formatFinishTime returns an empty string when the note has no finish time, which skips
        // the date and the separating space.
        String noteDate = noteItem.formatFinishTime();
        if (!noteDate.equalsIgnoreCase("")) {
            if (!executorName.equalsIgnoreCase("")) {
                executorName += " ";
            }
            executorName += noteDate;
        }

        if (executorName.equalsIgnoreCase("")) {
            executorView.setText(R.string.Assign);
            executorView.setTextColor(getResources().getColor(R.color.zw_dark_black1));
        } else {
            executorView.setText(executorName);
            executorView.setTextColor(getResources().getColor(R.color.zw_blue));
        }
    }
}
