/*
 * Shows the team cooperation screen: a team picker, the selected team's project folders, an
 * empty-state panel when logged out or without teams, and a record button whose selected state
 * marks a new team message. Team state comes from the TeamManager singleton, and this fragment
 * observes it. When the current team code changes, it reloads the team metadata, force-syncs its
 * files, fetches the team's burn setting and refreshes the views. A Timer posts to a Handler so
 * record checks run on the Handler's thread. The timer is restarted in onResume and on team
 * changes, and cancelled in onPause.
 */
package com.BraroTra.ZWCAD.Fragment.Cooperation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BraroTra.ZWCAD.Activity.ActivityHelper;
import com.BraroTra.ZWCAD.Utilities.ExportLicense;
import com.BraroTra.ZWCAD.Utilities.StringUtils;
import app.file.DialogHelper;
import com.BraroTra.ZWCAD.Utilities.LocaleManager;
import com.BraroTra.ZWCAD.Utilities.ScreenUtils;
import com.BraroTra.ZWCAD.Utilities.ServerError;
import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.Activity.ZWCPWebActivity;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Client.Net.CP.ZWCPClient;
import com.BraroTra.ZWCAD.Client.Task.CooperateTask;
import com.BraroTra.ZWCAD.Client.Task.MetaTask;
import com.BraroTra.ZWCAD.Fragment.ZWNetFileListFragment;
import com.BraroTra.ZWCAD.Meta.ZWMetaData;
import com.BraroTra.ZWCAD.PDF.DataProcess.RecordParser;
import com.BraroTra.ZWCAD.PDF.ZWPDFRecordActivity;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.Utilities.ApiClient;
import app.file.AnalyticsBase;
import com.BraroTra.ZWCAD.Utilities.CacheUtils;
import com.BraroTra.ZWCAD.Utilities.FragmentNavigator;
import com.BraroTra.ZWCAD.Utilities.TeamManager;
import com.BraroTra.ZWCAD.Utilities.TextUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.angmarch.views.NiceSpinner;
import org.json.JSONObject;

/**
 * Observes TeamManager from onActivityCreated until onDestroyView; update is the only path that
 * reacts to team switches, logins and logouts while the fragment is shown.
 */
public class ZWCooperationFragment extends Fragment implements Observer
{
    private TextView titleView;
    private NiceSpinner teamSpinner;
    private View projectView;
    private ListView projectListView;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    private Button emptyButton;
    private ZWImageButton recordButton;

    private FileAdapter fileAdapter;
    /**
     * Account code read from TeamManager; together with teamCode it identifies the team metadata
     * fetched from cpClient.
     */
    private String accountCode;
    /**
     * Current team code; null means no team, which clears teamMeta, hides the record button and
     * keeps the record timer from being scheduled.
     */
    private String teamCode;
    /**
     * Root metadata of the current team; its children are the project folders that FileAdapter
     * lists. It is null when there is no team.
     */
    private ZWMetaData teamMeta;
    private ZWCPClient cpClient;
    /**
     * Latest record text from the server or the cache. updateRecordButton compares it with the
     * cached record under the user/team key to choose the button's selected state.
     */
    private String lastRecord = null;

    /**
     * Created with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the fragment. Timer ticks arrive on the Timer's own thread and are forwarded here with what
     * 1, the only value handled.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                checkRecords();
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Non-null only while a record check is scheduled; every path that replaces or stops it
     * cancels the old Timer first.
     */
    private Timer refreshTimer = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.cooperationview, container, false);

        titleView = (TextView)view.findViewById(R.id.titleText);
        teamSpinner = (NiceSpinner)view.findViewById(R.id.teamSpinner);
        teamSpinner.setSelectedHighlight(false);
        teamSpinner.setItemSelectedHighlight(false);
        // The listener below applies selection itself, so the spinner must not move its highlight
        // on its own.
        teamSpinner.setAutoSetSelected(false); // 手动设置选中因为有特殊项"团队创建"的存在
        teamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For N teams, positions 0..N-1 are teams, N is the blank row and N+1 opens the
                // create dialog. For example, with 2 teams, position 2 does nothing and position 3
                // opens the dialog with request code 1002, which onActivityResult handles.
                if (position >= TeamManager.getInstance().getTeamCount()) { // 团队列表之后为空白项和"团队创建"项 (位置索引从0开始)
                    if (position != TeamManager.getInstance().getTeamCount()) {
                        DialogHelper.showValueInputDialog(ZWCooperationFragment.this, getString(R.string.CreateTeam), "", 1002);
                    }
                } else {
                    selectTeam(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 修改pop-up宽度
        teamSpinner.setPopUpWidthCallback(new NiceSpinner.a_2() {
            @Override
            public int a() {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                return size.x;
            }

            @Override
            public int b() {
                Point size = new Point();
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                return size.y / 2 - teamSpinner.getHeight();
            }
        });
        projectView = view.findViewById(R.id.projectView);
        projectListView = (ListView)view.findViewById(R.id.projectListView);
        emptyView = view.findViewById(R.id.emptyView);
        emptyImage = (ImageView)view.findViewById(R.id.emptyImage);
        emptyTitle = (TextView)view.findViewById(R.id.emptyTitle);
        emptySubtitle = (TextView)view.findViewById(R.id.emptySubtitle);
        emptyButton = (Button)view.findViewById(R.id.emptyButton);
        emptyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ZWCPWebActivity.class);
                // The same button serves both empty states set up in refreshEmptyView, so the
                // extra depends only on whether the user is logged in.
                intent.putExtra("IntentTag", TeamManager.getInstance().isLogin() ? 4 : 6);
                getActivity().startActivity(intent);
            }
        });
        // Must run before the CacheUtils.contains/get calls in onResume, update and
        // updateRecordButton.
        CacheUtils.init(getActivity().getApplicationContext());
        recordButton = (ZWImageButton)view.findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), ZWPDFRecordActivity.class);
                // The record screen gets the current team code, which may be null when no team is
                // selected.
                intent.putExtra("TeamCode", teamCode);
                getActivity().startActivity(intent);
            }
        });

        // Reads the current team once at view creation. Later changes arrive through update, and
        // later resyncs happen in onResume.
        accountCode = TeamManager.getInstance().getAccountCode();
        teamCode = TeamManager.getInstance().getTeamCode();
        cpClient = (ZWCPClient)ClientManager.getInstance().getCooperationClient();
        if (teamCode != null)
        {
            teamMeta = cpClient.getTeamMeta(accountCode, teamCode);
            syncTeamFiles();
            applyBurnStrategy();
        }
        // Runs whether or not a team was found, with whatever teamMeta holds at that point.
        cpClient.loadLocalFile(teamMeta);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The adapter reads teamMeta on every call, so changing the field and calling
        // notifyDataSetChanged is enough to reload the list.
        fileAdapter = new FileAdapter();
        projectListView.setAdapter(fileAdapter);
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ids below zero don't correspond to a folder row and are ignored.
                if (id < 0)
                {
                    return;
                }

                // getItemId returns the position, so the id indexes teamMeta's children directly.
                ZWMetaData meta = (ZWMetaData)fileAdapter.getItem((int)id);
                ((ZWCPClient)ClientManager.getInstance().getCooperationClient()).getPrivateMeta();
                ZWNetFileListFragment childFragment = new ZWNetFileListFragment();
                // 加载文件列表
                FragmentNavigator.setFragmentArguments(childFragment, 5, -2, meta.getName());
                // 替换Fragment
                FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.FragmentContainer, childFragment, "FileListFragment");
                fragmentTransaction.addToBackStack(null); // 返回后恢复为之前的Fragment
                fragmentTransaction.commit();
            }
        });

        // The views are brought in line with the current login/team state before the observer is
        // registered, so the first screen is correct even without a notification.
        refreshTeamSpinner();
        refreshEmptyView();
        TeamManager.getInstance().addObserver(this);

        // 报点：Team界面观看时
        AnalyticsBase.logEvent("App-View Team Page");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Unregisters so TeamManager changes no longer reach this fragment's released views. It
        // mirrors the addObserver call in onActivityCreated.
        TeamManager.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (teamCode != null)
        {
            // The cache key joins the user id and the team code. update and updateRecordButton
            // build the same key, so every lookup reads the same entry.
            String str = ZWPDFRecordActivity.joinStrings(new String[] { TeamManager.getInstance().getUserId(), teamCode });
            if (CacheUtils.contains(str))
            {
                lastRecord = CacheUtils.get(str);
            }
            // The timer was cancelled in onPause, so each resume restarts it and resyncs files and
            // the burn setting for the current team.
            updateRecordButton();
            startRecordTimer();
            syncTeamFiles();
            applyBurnStrategy();
        }
        // The first visit for screen id 0 is recorded once, then the notice state is updated. The
        // cast requires the host activity to be ZWMainActivity.
        if (!ScreenUtils.hasVisited(getActivity(), 0))
        {
            ScreenUtils.setVisited(getActivity(), 0);
            TeamManager.getInstance().updateNotice(getActivity(), 4);
            ((ZWMainActivity)getActivity()).refreshNotice();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops record checks while paused; onResume schedules a new timer.
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Handles only the create-team dialog started with request code 1002, and only when it
        // returned OK.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK)
        {
            // 收到团队创建界面返回的团队名字
            Bundle extras = data.getExtras();
            String teamName = extras.getString("InputFieldData");
            // Spaces are removed only for checking. createTeam receives the name as typed, so "my
            // team" is sent with its space.
            String checkName = teamName.replace(" ", "");
            // A name made only of spaces, such as "   ", is dropped without any message.
            if (!checkName.equalsIgnoreCase(""))
            {
                // Names containing "/" or ".", such as "a.b", show a format error and create
                // nothing.
                if (!checkName.contains("/") && !checkName.contains("."))
                {
                    showProgress();

                    // Progress is hidden on every result; a toast appears only on success.
                    TeamManager.getInstance().createTeam(teamName, new ExportLicense.ResultCallback()
                    {
                        @Override
                        public void onResult(boolean success)
                        {
                            hideProgress();

                            if (success)
                            {
                                ScreenUtils.showToast(R.string.CreateTeamPromt);
                            }
                        }
                    });
                }
                else
                {
                    LocaleManager.showMessage(R.string.ErrorTeamNameFormat);
                }
            }
        }
    }

    /**
     * Does nothing without a team or without network. Otherwise it runs a forced CooperateTask on
     * teamMeta, and on success notifies the adapter so newly synced children appear. On failure it
     * only hides the progress indicator.
     */
    private void syncTeamFiles()
    {
        if (teamCode == null || teamCode.equalsIgnoreCase("")) // 没选团队
        {
            return;
        }
        if (!ScreenUtils.isNetworkConnected()) // 没网络
        {
            return;
        }

        showProgress();

        CooperateTask cooperateTask = new CooperateTask();
        cooperateTask.setClient(cpClient);
        cooperateTask.setMeta(teamMeta);
        cooperateTask.setForce(true);
        cooperateTask.start(new MetaTask.SyncListener()
        {
            @Override
            public void onSuccess()
            {
                hideProgress();

                fileAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(ServerError error)
            {
                hideProgress();
            }
        });
    }

    /**
     * Fetches the team's setting. On error nothing changes; otherwise the work is posted through
     * activityHolder so it runs with the current activity as context.
     */
    private void applyBurnStrategy()
    {
        if (teamCode == null || teamCode.equalsIgnoreCase("")) // 没选团队
        {
            return;
        }
        if (!ScreenUtils.isNetworkConnected()) // 没网络
        {
            return;
        }

        RequestParams params = new RequestParams();
        params.add("teamCode", teamCode);
        ApiClient.getInstance().getTeamSetting(params, new ApiClient.JsonResponseCallback()
        {
            @Override
            public void onResponse(final JSONObject json, ServerError error)
            {
                if (error != null)
                {
                    return;
                }

                ZWMainActivity.activityHolder.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Activity context = ZWMainActivity.activityHolder.getActivity();
                        // optInt yields 0 when "isBurn" is missing, so only an explicit 1 turns
                        // the strategy on.
                        cpClient.setMetaBurnStrategy(teamMeta, json.optInt("isBurn") == 1, context);
                        // The value read back from the client, not the raw server value, decides
                        // whether local copies are removed.
                        boolean isBurn = cpClient.getMetaBurnStrategy(teamMeta, context);
                        if (isBurn)
                        {
                            // When burning is on, each project's local copy is deleted and its
                            // sync state rechecked.
                            for (ZWMetaData meta : teamMeta.getChildren()) // 清除本地缓存
                            {
                                cpClient.deleteLocalFile(meta);
                                cpClient.checkFileSyncState(meta);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows one of three headers: the team spinner when logged in with teams, a "no team" title
     * when logged in without teams, or a communicate title when logged out.
     */
    private void refreshTeamSpinner()
    {
        if (TeamManager.getInstance().isLogin()) // 已登录？
        {
            if (TeamManager.getInstance().getTeamCount() > 0) // 有团队
            {
                titleView.setVisibility(View.INVISIBLE);
                teamSpinner.setVisibility(View.VISIBLE);
                // 生成团队列表
                List<String> dataset = new ArrayList<String>();
                for (int i = 0; i < TeamManager.getInstance().getTeamCount(); ++i)
                {
                    dataset.add(TeamManager.getInstance().getTeamName(i));
                }
                // The blank row and the create-team row must stay in this order after the team
                // names, because onItemSelected maps positions N and N+1 to them.
                dataset.add("");
                dataset.add(getString(R.string.CreateTeam));
                teamSpinner.a(dataset);
                // A negative current index means no team is active, so no spinner row is selected.
                if (TeamManager.getInstance().getCurrentTeamIndex() >= 0)
                {
                    teamSpinner.setSelectedIndex(TeamManager.getInstance().getCurrentTeamIndex());
                }
            }
            else // 无可用团队
            {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.NoTeam);
                teamSpinner.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(R.string.Communicate);
            teamSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The project list and record button are shown only when logged in with at least one team.
     * Otherwise the empty panel is filled for the logged-out or no-team case.
     */
    private void refreshEmptyView()
    {
        if (TeamManager.getInstance().isLogin() && TeamManager.getInstance().getTeamCount() > 0) // 有团队
        {
            projectView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
        }
        else // 未登录或无可用团队
        {
            projectView.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.INVISIBLE);

            if (!TeamManager.getInstance().isLogin()) // 未登录
            {
                emptyImage.setImageResource(R.drawable.pic_cooperation_default_login);
                emptyTitle.setText(R.string.Noproject);
                emptySubtitle.setText(R.string.LoginToCooperate);
                emptyButton.setText(R.string.LoginBtn);
            }
            else // 无可用团队
            {
                emptyImage.setImageResource(R.drawable.pic_cooperation_default_teamwork);
                emptyTitle.setText(R.string.NoTeam);
                emptySubtitle.setText(R.string.CreateTeamToCooperate);
                emptyButton.setText(R.string.CreateTeam);
            }
        }
    }

    /**
     * Caches a row's subviews in the row's tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder
    {
        ImageView icon;
        TextView nameText;
        TextView sizeText;
    }

    private class FileAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Returning 0 when teamMeta is null keeps the list from calling getItem, which
            // dereferences teamMeta.
            if (teamMeta == null || teamMeta.getChildren().size() == 0)
            {
                return 0;
            }
            return teamMeta.getChildren().size();
        }

        @Override
        public Object getItem(int position)
        {
            return teamMeta.getChildren().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.filelistrow, parent, false);

                View checkButton = convertView.findViewById(R.id.fileCheckBox);
                // Rows here only open folders, so the checkbox in the shared row layout is hidden.
                checkButton.setVisibility(View.GONE);

                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.formatimg);
                viewHolder.nameText = (TextView)convertView.findViewById(R.id.filename);
                viewHolder.sizeText = (TextView)convertView.findViewById(R.id.size);

                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            bindFileRow(viewHolder, (ZWMetaData)getItem(position));

            return convertView;
        }
    }

    /**
     * Every item gets the blue folder icon and a name shortened by StringUtils.getFileName; the
     * size text is hidden.
     */
    public void bindFileRow(ViewHolder viewHolder, ZWMetaData meta)
    {
        // 目前只支持显示项目文件夹
        meta.getType();
        viewHolder.icon.setImageResource(R.drawable.icon_filetype_folder_blue);

        String realName = StringUtils.getFileName(meta.getName());
        viewHolder.nameText.setText(realName);

        viewHolder.sizeText.setVisibility(View.GONE);
    }

    /**
     * Shows progress while TeamManager switches to the team at this spinner position, and hides it
     * on any result.
     */
    private void selectTeam(int position)
    {
        showProgress();

        TeamManager.getInstance().switchTeam(position, new ExportLicense.ResultCallback()
        {
            @Override
            public void onResult(boolean success)
            {
                hideProgress();
            }
        });
    }

    /**
     * Posts through activityHolder so the call is safe from network callbacks. The loading
     * indicator uses whichever activity the holder returns when the post runs.
     */
    private void showProgress()
    {
        ZWMainActivity.activityHolder.post(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityHelper.showLoading(ZWMainActivity.activityHolder.getActivity());
            }
        });
    }

    private void hideProgress()
    {
        ZWMainActivity.activityHolder.post(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityHelper.hideLoading(ZWMainActivity.activityHolder.getActivity());
            }
        });
    }

    /**
     * Reacts only to TeamManager. A notification whose team code matches the current one, compared
     * ignoring case, is ignored.
     */
    @Override
    public void update(Observable observable, Object object)
    {
        if (observable == TeamManager.getInstance())
        {
            String code = TeamManager.getInstance().getTeamCode();
            // A null new code never matches, so a logout always falls through and resets the
            // screen. That leaves teamMeta null, an empty list, the button hidden and no timer
            // scheduled.
            if (code != null && code.equalsIgnoreCase(teamCode))
            {
                return;
            }

            // Cleared so the previous team's record is not compared against the new team's cache
            // entry.
            lastRecord = null;
            accountCode = TeamManager.getInstance().getAccountCode();
            teamCode = TeamManager.getInstance().getTeamCode();
            if (teamCode != null)
            {
                teamMeta = cpClient.getTeamMeta(accountCode, teamCode);
                syncTeamFiles();
                applyBurnStrategy();
                String str = ZWPDFRecordActivity.joinStrings(new String[] { TeamManager.getInstance().getUserId(), teamCode });
                if (CacheUtils.contains(str))
                {
                    lastRecord = CacheUtils.get(str);
                }
            }
            else
            {
                teamMeta = null;
            }
            // The refresh steps run in this order so the list, header, empty panel, button and
            // timer all reflect the new teamCode and teamMeta.
            fileAdapter.notifyDataSetChanged();
            refreshTeamSpinner();
            refreshEmptyView();
            updateRecordButton();
            startRecordTimer();
        }
    }

    /**
     * Skips the check when offline. Otherwise it requests the team's message list limited to one
     * entry, with fixed values "0" for the user and project parameters.
     */
    private void checkRecords()
    {
        if (!ScreenUtils.isNetworkConnected()) // 无网络
        {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userID", TextUtils.encode("0"));
        params.put("projectCode", "0");
        params.put("teamCode", teamCode);
        params.put("limit", "1");

        ApiClient.getInstance().getMessageList(params, new ApiClient.ResponseCallback()
        {
            @Override
            public void onResponse(String responseBody, ServerError error)
            {
                if (error != null)
                {
                    return;
                }

                // A body starting with this list markup sets lastRecord to an empty string, which
                // never matches a cached record, so the button becomes selected.
                if (responseBody.startsWith("<ul class=\"mesList\">"))
                {
                    lastRecord = "";
                    updateRecordButton();
                }
                else
                {
                    RecordParser parser = new RecordParser(responseBody, null);
                    parser.parse();
                    // Otherwise the first parsed item's text becomes lastRecord. A null text
                    // leaves lastRecord and the button unchanged.
                    String record = parser.getText(parser.getItem(0), 0);
                    if (record == null)
                    {
                        return;
                    }

                    lastRecord = record;
                    updateRecordButton();
                }
            }

            // The JSON form of the callback ignores its content; only the string form updates the
            // record.
            @Override
            public void onResponse(JSONObject json, ServerError error)
            {
                if (error != null)
                {
                    return;
                }
            }
        });
    }

    /**
     * Hides the button when there is no team. Otherwise the button is unselected only when the
     * cached record equals lastRecord, ignoring case.
     */
    private void updateRecordButton()
    {
        if (teamCode == null)
        {
            recordButton.setVisibility(View.GONE);
            return;
        }

        recordButton.setVisibility(View.VISIBLE);
        String str = ZWPDFRecordActivity.joinStrings(new String[] { TeamManager.getInstance().getUserId(), teamCode });

        String record = null;
        if (CacheUtils.contains(str))
        {
            record = CacheUtils.get(str);
        }

        // For example, cached "A" with lastRecord "a" leaves the button unselected. A missing
        // cache entry or a null lastRecord selects it.
        if (record != null && record.equalsIgnoreCase(lastRecord))
        {
            recordButton.setSelected(false);
        }
        else
        {
            recordButton.setSelected(true);
        }
    }

    private void startRecordTimer()
    {
        // Cancelling first keeps only one timer alive across repeated calls from onResume and
        // update.
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (teamCode != null)
        {
            refreshTimer = new Timer();
            TimerTask task = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Forwards the tick to the Handler's thread with what 1, which handleMessage
                    // turns into checkRecords.
                    handler.sendMessage(handler.obtainMessage(1));
                }
            };
            // The first check runs after 500 ms. Later checks repeat every 50 * 60 * 1000 =
            // 3,000,000 ms, which is 50 minutes.
            refreshTimer.schedule(task, 500, 50 * 60 * 1000);
        }
    }
}
