/*
 * Shows a team's activity records as a paged list grouped under date headers, with spinners that
 * filter by member and project. reload calls requestRecords, which stores the query in
 * lastQueryArgs, draws any cached copy of it, then sends it through ApiClient. Each reply passes
 * finishRequest, which drops replies to superseded requests, then handleResponse, which updates
 * the cache, parses with RecordParser and posts onRecordsLoaded through handler. Scrolling to the
 * bottom requests the next page, while loading, reachedEnd and requestSeq keep requests from
 * overlapping or landing late.
 */
package com.BraroTra.ZWCAD.PDF;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ZWScreenMatchingActivity;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.BraroTra.ZWCAD.PDF.DataProcess.RecordParser;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ApiClient;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.CacheUtils;
import com.BraroTra.ZWCAD.Utilities.TeamManager;
import com.BraroTra.ZWCAD.Utilities.TextUtils;
import com.loopj.android.http.RequestParams;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.angmarch.views.NiceSpinner;
import org.json.JSONObject;

public class ZWPDFRecordActivity extends ZWScreenMatchingActivity implements NiceSpinner.a_2 {
    private LinearLayout recordContainer;
    private String teamCode;

    private NestedScrollView sv;
    private ProgressBar mProgressBar;
    /**
     * Arguments of the latest request, in buildParams order. Joined, they form the cache key that
     * handleResponse and showError read.
     */
    private String[] lastQueryArgs = null;
    /**
     * Stays false after a reload until the first network reply. While false, cached pages are
     * shown first, and that reply, if it differs from cache, clears the views drawn from cache.
     */
    private boolean cacheShown = false;

    private Handler handler = new Handler();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Zero-based page of the current query. Scrolling raises it, and a failed request lowers it
     * again.
     */
    private int page = 0;
    /**
     * "0" means no filter, matching the first spinner entry that setupSpinners builds.
     */
    private String projectCode = "0";
    private String userCode = "0";
    /**
     * Date key of the last header added, so a date that spans two pages gets only one header. It
     * is reset on reload and when network data replaces cached views.
     */
    private  String lastDate = "";
    /**
     * Set once a reply arrives as the empty-list markup. It blocks further scroll paging until the
     * next clearing reload.
     */
    private  boolean reachedEnd = false;
    /**
     * The spinners are filled only on the first onRecordsLoaded call and keep that content
     * afterwards.
     */
    private  boolean spinnersReady = false;
    private boolean loading = false;
    /**
     * Incremented for each request. A reply whose number is not the latest is ignored; e.g. a
     * reply to request 2 that arrives after request 3 was sent.
     */
    private int requestSeq = 0;

    private RecordParser recordData = null;
    /**
     * Create an anonymous implementation of OnScrollChangeListener
     */
    private NestedScrollView.OnScrollChangeListener onScrollChangedListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                               int oldScrollX, int oldScrollY) {
            // We take the first child in the scrollview
            View view = v.getChildAt(0);

            // How far the content can scroll. It is 0 when the content fits the view, and the
            // check below uses that to avoid paging a list that cannot scroll.
            int diff = (view.getMeasuredHeight() - v.getMeasuredHeight());

            // scrolled to the bottom: load the next page
            if (scrollY >= diff && !reachedEnd && !loading && (diff != 0)) {
                // A scroll event at the bottom advances the page while no request is pending,
                // until reachedEnd is set.
                page++;
                // reload(false) keeps the views already shown, so the next page's cells are
                // appended below them.
                reload(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recordlistview);

        android.app.ActionBar mActionBar = getActionBar();
        mActionBar.hide();

        teamCode = getIntent().getStringExtra("TeamCode");

        recordContainer = (LinearLayout)findViewById(R.id.record_content);
        mProgressBar = (ProgressBar)findViewById(R.id.record_progressbar);

        ImageButton btnBack = (ImageButton) findViewById(R.id.record_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                executor.shutdownNow();
                CacheUtils.release();
                finish();
            }
        });

        sv = (NestedScrollView)findViewById(R.id.record_scrollview);
        // We take the scrollview
        sv.setOnScrollChangeListener(onScrollChangedListener);

        CacheUtils.init(getApplicationContext());

        reload(true);

        setFinishOnTouchOutside(true);
        AnalyticsBase.logEvent("App-View Feeds");
    }

    /**
     * With _clear, resets paging, parsed data, headers, views and the cache flag, so the query
     * restarts at page 0. Without it, only the next request is sent.
     */
    private void reload(boolean _clear) {

        if (_clear) {
            page = 0;
            reachedEnd = false;
            recordData = null;
            lastDate = "";
            recordContainer.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);
            cacheShown = false;
        }

        requestRecords();
    }

    /**
     * Handles one reply, cached or from the network. Returns false for null input or the
     * empty-list markup and true otherwise, and posts its UI updates through handler.
     */
    private boolean handleResponse(String _responseString, final boolean _fromCache) {
        if (_responseString == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showError(null);
                }
            });

            return false;
        }

        // Key of the query this reply answers, so the cached copy and the new copy share one
        // entry.
        String cacheKey = joinStrings(lastQueryArgs);

        if (!_fromCache) {
            // A network reply equal, ignoring case, to the stored copy returns true without
            // parsing, drawing or rewriting the cache, and marks the cache as handled.
            if (CacheUtils.contains(cacheKey) &&
                    CacheUtils.get(cacheKey).compareToIgnoreCase(_responseString) == 0) {
                cacheShown = true;
                return true;
            }
            // The first differing network reply after a reload clears the views drawn from cache
            // and resets lastDate, so headers are drawn again for the fresh data.
            if (!cacheShown) {
                cacheShown = true;
                recordContainer.removeAllViews();
                lastDate = "";
            }

            CacheUtils.put(cacheKey, _responseString);
        }

        // A reply starting with this list markup is treated as the end of the records. It is
        // cached if it came from the network, it is not parsed, and the footer is shown.
        if (_responseString.startsWith("<ul class=\"mesList\">")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onRecordsLoaded(false);
                }
            });
            return false;
        }

        recordData = new RecordParser(_responseString, getApplicationContext());

        recordData.parse();

        // Runs only for the unfiltered first page from the network. It stores the id of the first
        // record under the first date key, keyed by the TeamManager user id joined with the team
        // code.
        if (!_fromCache && userCode.compareToIgnoreCase("0") == 0 && projectCode.compareToIgnoreCase("0") == 0 && page == 0) {
            final String oldestRecord = recordData.getRecordId(recordData.getDateKey(0), 0);

            if (oldestRecord != null) {
                // These locals shadow the fields, so userCode here is the id from TeamManager and
                // not the filter.
                final String userCode = TeamManager.getInstance().getUserId();
                final String teamCode = this.teamCode;

                CacheUtils.put(joinStrings(new String[]{userCode, teamCode}), oldestRecord);
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                onRecordsLoaded(true);
            }
        });
        return true;
    }

    private void requestRecords() {
        final int seq = ++requestSeq;
        loading = true;
        lastQueryArgs = new String[] {
                TextUtils.toUserId(userCode),
                projectCode,
                teamCode,
                String.valueOf(page)
        };

        // Until a network reply sets cacheShown, a cached copy of this query is drawn before the
        // request is sent.
        if (!cacheShown) {
            String cacheKey = joinStrings(lastQueryArgs);
            if (CacheUtils.contains(cacheKey)) {
                String cachedData = CacheUtils.get(cacheKey);
                handleResponse(cachedData, true);
            }
        }

        RequestParams params = buildParams(lastQueryArgs);

        ApiClient.getInstance().fetchRecords(params, new ApiClient.ResponseCallback() {
            @Override
            public void onJsonResponse(JSONObject response, ServerError error) {
                // Only the error case is handled here. A current request is closed, rolling page
                // back, and then the error is shown.
                if (error != null) {
                    if (!finishRequest(seq, true)) {
                        return;
                    }
                    showError(error);
                    return;
                }

            }

            // Receive Data
            @Override
            public void onStringResponse(String _responseString, ServerError error) {
                // A null body counts as a failure for paging. With no error, it still reaches
                // handleResponse, which posts showError(null).
                if (!finishRequest(seq, error != null || _responseString == null)) {
                    return;
                }
                if (error != null) {
                    showError(error);
                    return;
                }
                 String html = _responseString;

                handleResponse(html, false);
            }
        });
    }

    /**
     * Returns false for a superseded request, so its reply is dropped. For the current request it
     * clears loading and, on a failure past page 0, steps page back so the next bottom scroll
     * retries it; e.g. a failure on page 3 returns page to 2.
     */
    private boolean finishRequest(int _seq, boolean _failed) {
        if (_seq != requestSeq) {
            return false;
        }
        if (loading && _failed && page > 0) {
            page--;
        }
        loading = false;
        return true;
    }

    /**
     * Concatenates with no separator, so {"0","0","T","1"} gives "00T1", which serves as the cache
     * key.
     */
    public static String joinStrings(String[] array) {
        String ret = "";

        for (int i = 0; i < array.length; i++) {
            ret += array[i];
        }

        return ret;
    }

    /**
     * Shows nothing when the current query has a cached copy, leaving that content on screen.
     * Codes from -20007 to -20001, e.g. -20003, show the error's own message id; any other code or
     * a null error shows the generic text.
     */
    private void showError(ServerError _error) {
        if (CacheUtils.contains(joinStrings(lastQueryArgs))) {
            return;
        }

        int msg = R.string.UnhandledException;

        if (_error != null) {
            if (_error.getCode() >= -20007 && _error.getCode() <= -20001) {
                msg = _error.getMessageId();
            }
        }

        mProgressBar.setVisibility(View.GONE);
        View _footerView = LayoutInflater.from(this).inflate(R.layout.recordlistview_footer, null);
        LinearLayout footerRoot = (LinearLayout)_footerView.findViewById(R.id.record_footer);
        TextView tv_msg = (TextView)footerRoot.findViewById(R.id.record_nomore_view);
        tv_msg.setText(msg);
        recordContainer.addView(footerRoot);
    }

    /**
     * Always reached through handler. Success adds the parsed cells and fills the spinners, while
     * the end markup adds the footer and sets reachedEnd.
     */
    private void onRecordsLoaded(boolean _success) {
        mProgressBar.setVisibility(View.GONE);

        if (_success) {
            addRecordCells();
            setupSpinners(recordData.getUsers(), recordData.getProjects());
        } else {
            addFooter();
            reachedEnd = true;
            setupSpinners(null, null);
        }
    }

    /**
     * Index 0 of each list holds the all-entries text paired with code "0". Each map entry then
     * appends its name and its code at the same index, so a spinner position maps directly to its
     * code.
     */
    private void setupSpinners(Map<String, String> _users, Map<String, String> _projects) {

        if (spinnersReady) {
            return;
        }

        spinnersReady = true;

        String allProjects = getString(R.string.AllProject);
        String allMembers = getString(R.string.AllMember);

        final List<String> members = new LinkedList<String>(Arrays.asList(allMembers));
        final List<String> projects = new LinkedList<String>(Arrays.asList(allProjects));

        final List<String> userCodes = new LinkedList<>(Arrays.asList("0"));
        final List<String> projectCodes = new LinkedList<>(Arrays.asList("0"));

        final NiceSpinner user_spinner = (NiceSpinner) findViewById(R.id.nice_spinner_user_id);
        final NiceSpinner project_spinner = (NiceSpinner) findViewById(R.id.nice_spinner_project_id);

        if (_users != null) {
            for (Map.Entry<String, String> entry : _users.entrySet()) {
                userCodes.add(entry.getKey());
                members.add(entry.getValue());
            }
        }

        if (_projects != null) {
            for (Map.Entry<String, String> entry : _projects.entrySet()) {
                projectCodes.add(entry.getKey());
                projects.add(entry.getValue());
            }
        }

        user_spinner.attachDataSource(members);
        project_spinner.attachDataSource(projects);

        user_spinner.setPopUpWidthCallback(this);
        project_spinner.setPopUpWidthCallback(this);
        user_spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userCode = userCodes.get(position);
                reload(true);
                user_spinner.setSelectedIndex(position);
            }
        });

        project_spinner.addOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                projectCode = projectCodes.get(position);
                reload(true);
                project_spinner.setSelectedIndex(position);
            }
        });
    }

    private void addDateHeader(String _date) {
        View _headerView = LayoutInflater.from(this).inflate(R.layout.recordlistview_header, null);
        LinearLayout headerRoot = (LinearLayout)_headerView.findViewById(R.id.record_header);
        TextView date = (TextView)headerRoot.findViewById(R.id.cell_date);
        date.setText(_date);
        ImageView _coperation = (ImageView) (headerRoot.findViewById(R.id.cooperation_date));
        android.graphics.drawable.Drawable mDrawable = _coperation.getDrawable();
        int color =  getResources().getColor(R.color.zw_blue);
        android.support.v4.graphics.drawable.DrawableCompat.setTint(mDrawable, color);

        recordContainer.addView(headerRoot);
    }

    /**
     * Appends cells for each record of the parsed page, date by date. A header is added only when
     * the date key differs from lastDate, so a date continued from the previous page gets no
     * second header.
     */
    private void addRecordCells() {
        int dateCount = recordData.getDateCount();
        for (int index = 0; index < dateCount; index++) {
            String dateKey = recordData.getDateKey(index);

            if (dateKey.compareTo(lastDate) != 0) {
                lastDate = dateKey;
                addDateHeader(recordData.getDateTitle(lastDate));
            }

            int userCount = recordData.getRecordCount(dateKey);
            for (int inner = 0; inner < userCount; inner++) {
                View _cellView = LayoutInflater.from(this).inflate(R.layout.recordlistview_cell, null);

                LinearLayout cellRoot = (LinearLayout)_cellView.findViewById(R.id.record_cell);

                TextView cell_time = (TextView)cellRoot.findViewById(R.id.record_cell_time);
                cell_time.setText(recordData.getTime(dateKey,inner));

                TextView cell_filename = (TextView)cellRoot.findViewById(R.id.record_cell_filename);
                cell_filename.setText(recordData.getFileName(dateKey,inner));//Filename

                TextView cell_username = (TextView)cellRoot.findViewById(R.id.record_cell_username);

                String _username = recordData.getUserName(dateKey,inner);//UserName
                cell_username.setText(_username);

                String _userPortraitUrl = recordData.getUserPortrait(dateKey,inner);//UserPortrait
                ImageView user_protrait = (ImageView)cellRoot.findViewById(R.id.record_user_portrait);

                CacheUtils.loadImage(_userPortraitUrl, user_protrait);

                String _comment = recordData.getContent(dateKey,inner);//Content
                // A record with null content is skipped and its cell is never added, though its
                // portrait load has already started.
                if(_comment == null) {
                    continue;
                }

                TextView cell_content = (TextView)cellRoot.findViewById(R.id.record_cell_content);
                CacheUtils.showContent(cell_content, _comment);

                recordContainer.addView(cellRoot);
            }
        }
    }

    private void addFooter() {
        View _footerView = LayoutInflater.from(this).inflate(R.layout.recordlistview_footer, null);
        LinearLayout footerRoot = (LinearLayout)_footerView.findViewById(R.id.record_footer);
        recordContainer.addView(footerRoot);
    }

    /**
     * Popup width for the spinners is the full content width.
     */
    @Override
    public int a() {
        return getContentWidth();
    }

    /**
     * Popup height is half the content height less the action bar's height.
     */
    @Override
    public int b() {
        return getContentHeight() / 2 - findViewById(R.id.record_actionbar).getHeight();
    }

    /**
     * Pairs each key with the argument at the same index, so args must follow the order built in
     * requestRecords. Any extra args are ignored.
     */
    private static RequestParams buildParams(String[] args) {
        RequestParams params = new RequestParams();

        final String keys[] = new String[] {
                "userID",
                "projectCode",
                "teamCode",
                "page"
        };

        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], args[i]);
        }

        return params;
    }
}
