/*
 * Shows a titled, single-choice option list and returns the choice to the caller through the
 * activity result. All configuration comes from intent extras read in onCreate. bindOption draws
 * each row and marks the selected one, the row click listener set in applyLayout updates
 * selectedIndex2, and finishWithResult packs the result. The confirm button is enabled only while
 * the selection differs from the starting one, unless a tap closes the screen at once. A static
 * task queue points at the resumed instance so a deferred callback can reach the live activity.
 */
package com.ElreVan.Api.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_User;

import tips.ActionTipHelper;
import app.error.ActivityTaskQueue;
import app.error.TaskQueueProvider;

import java.util.ArrayList;

public class ZWDwgOperationWithTitleActivity extends ZWOptionPopupActivity implements TaskQueueProvider {
    /**
     * Static, so it outlives any single instance; onResume registers this activity, onPause clears
     * it, and the premium-check callback reads the activity back from here instead of capturing
     * this.
     */
    static private ActivityTaskQueue taskQueue = new ActivityTaskQueue();

    /**
     * Current selection as a list position; starts at initialIndex and survives recreation through
     * onSaveInstanceState.
     */
    private int selectedIndex2 = -1;
    /**
     * Selection passed in by the caller (SelectedIndex, default 0); compared with selectedIndex2
     * to decide whether anything changed.
     */
    private int initialIndex = -1;
    private String optionSuffix = "";
    private boolean optionCheck = true;
    private boolean dismissWhenSelect = false;
    private ArrayList<String> optionTexts = null;
    /**
     * List positions that end the activity immediately with RESULT_FIRST_USER when tapped.
     */
    protected ArrayList<Integer> dismissOptions = null;
    /**
     * Echoed back only when greater than zero and options are given as text; otherwise exportType
     * is echoed when it is zero or more.
     */
    private int exportParameterOption = -1;
    private int exportType = -1;

    @Override
    public ActivityTaskQueue getTaskQueue() {
        return taskQueue;
    }

    /**
     * Applies only when options show a check and a tap does not close the screen. Example: with
     * initialIndex 2, tapping row 3 enables the button and tapping row 2 again disables it.
     */
    private void updateConfirmButton() {
        if (optionCheck && !dismissWhenSelect) {
            actionBar.setRightButtonEnabled(selectedIndex2 != initialIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every extra is read before super.onCreate, so options, layoutMode and the selection are
        // set before the base class's creation code runs.
        this.optionTexts = this.getIntent().getStringArrayListExtra("OptionTextArray");
        this.exportParameterOption = this.getIntent().getIntExtra("ExportParameterOption", -1);
        this.exportType = this.getIntent().getIntExtra("ExportType", -1);
        this.optionCheck = this.getIntent().getBooleanExtra("OptionCheck", true);
        this.dismissOptions = this.getIntent().getIntegerArrayListExtra("DissmissOptions");
        this.dismissWhenSelect = this.getIntent().getBooleanExtra("DissmissWhenSelect", false);
        this.layoutMode = 2;
        this.forceDialogLayout = false;
        this.optionSuffix = this.getIntent().getStringExtra("OptionSuffix");
        if (this.optionSuffix == null) this.optionSuffix = "";
        // On a fresh start the selection begins at the caller's index; after recreation the saved
        // value wins, and a Bundle without the key yields 0.
        this.initialIndex = this.getIntent().getIntExtra("SelectedIndex", 0);
        if (savedInstanceState == null) {
            this.selectedIndex2 = this.initialIndex;
        } else {
            this.selectedIndex2 = savedInstanceState.getInt("SelectedIndex");
        }

        super.onCreate(savedInstanceState);

        // Without an open drawing there is nothing to operate on, so the screen closes.
        if (ZWDwgViewerActivity.currentFilePath == null) {
            this.finish();
        }
    }

    @Override
    public void onPause() {
        // Unregisters this instance from the shared queue while it is not in the foreground.
        taskQueue.setActivity(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        taskQueue.setActivity(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Read back in onCreate, so a rotation keeps the user's pick.
        savedInstanceState.putInt("SelectedIndex", this.selectedIndex2);
    }

    @Override
    protected void bindOption(OptionHolder holder, int position) {
        // Text labels take precedence; otherwise the label is the bound position followed by
        // optionSuffix, e.g. position 5 with suffix "%" shows "5%".
        if (this.optionTexts != null)
            holder.titleView.setText(this.optionTexts.get(position));
        else
            holder.titleView.setText(String.format("%d", position) + this.optionSuffix);

        // selectedIndex2 is a list position, while the base adapter binds each row by its
        // optionIndexes entry. The row is marked when the selected entry equals the one bound.
        if (this.optionIndexes.get(this.selectedIndex2).intValue() == position) {
            // Both branches set color and icon visibility, because row views are reused and must
            // not keep a previous row's highlight.
            holder.titleView.setTextColor(getResources().getColor(R.color.zw5_blue));
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTextColor(getResources().getColor(R.color.zw5_textcolor1));
            holder.icon.setVisibility(View.GONE);
        }

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.simplecell_selectoption;
    }

    @Override
    protected void applyLayout() {
        super.applyLayout();

        // Gives the action bar's first child a transparent background.
        View titleBarView = this.actionBar.getChildAt(0);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.zw5_transparent));

        // OptionTitle is read as a string resource id; the left button cancels with no result
        // intent.
        this.actionBar.setTitle(this.getIntent().getIntExtra("OptionTitle", 0));
        actionBar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZWDwgOperationWithTitleActivity.this.setResult(RESULT_CANCELED);
                ZWDwgOperationWithTitleActivity.this.finish();
            }
        });
        // When a feature name is given, the confirm button carries a feature tip and hands its
        // action to the premium check as a Runnable.
        String featureName = this.getIntent().getStringExtra("featureName");
        ActionTipHelper.attachFeatureTip(this, actionBar.getRightBtn(), featureName);
        actionBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (featureName != null) {
                    // The Runnable looks the activity up in taskQueue, so it acts on whichever
                    // instance is registered when it runs.
                    ElreVan_Api_User.shareInstance().checkPremiumFeatureAndRun(ZWDwgOperationWithTitleActivity.this, featureName, new Runnable() {
                        @Override
                        public void run() {
                            ((ZWDwgOperationWithTitleActivity) taskQueue.getActivity()).finishWithResult();
                        }
                    });
                } else {
                    finishWithResult();
                }
            }
        });

        // With dismiss-on-select there is no confirm step, so the right button is hidden and the
        // bar laid out again.
        if (this.dismissWhenSelect) {
            this.actionBar.hideRightButton();
            this.actionBar.requestLayout();
        }

        this.updateConfirmButton();

        // Each tap redraws all rows so the old check clears and the new one appears.
        this.optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ZWDwgOperationWithTitleActivity.this.selectedIndex2 = position;
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();

                updateConfirmButton();

                // Choosing one of the dismiss options closes at once with RESULT_FIRST_USER.
                if (dismissOptions != null && dismissOptions.contains(selectedIndex2)){
                    // The chosen position goes back without finishWithResult's text or value
                    // handling; exportType is added only when it is zero or more.
                    Intent intent = new Intent();
                    if (exportType >= 0) {
                        intent.putExtra("ExportType", exportType);
                    }
                    intent.putExtra("SelectedIndex", selectedIndex2);
                    setResult(RESULT_FIRST_USER, intent);
                    ZWDwgOperationWithTitleActivity.this.finish();
                    return;
                }

                // Otherwise the tap only moves the check, and the user confirms with the right
                // button.
                if (ZWDwgOperationWithTitleActivity.this.dismissWhenSelect) {
                    ZWDwgOperationWithTitleActivity.this.finishWithResult();
                }
            }
        });
    }

    /**
     * With text options the result holds the list position as SelectedIndex plus at most one
     * export extra; with numeric options it holds the optionIndexes entry as a decimal string,
     * e.g. entry 12 gives SelectedValue "12".
     */
    private void finishWithResult() {
        // If the selection did not change and dismiss-on-select is set, nothing is returned.
        if (initialIndex==selectedIndex2 && dismissWhenSelect) {
            // Example: initialIndex 1 and a tap on row 1 with dismiss-on-select returns
            // RESULT_CANCELED and no intent.
            ZWDwgOperationWithTitleActivity.this.setResult(RESULT_CANCELED);
            ZWDwgOperationWithTitleActivity.this.finish();
            return;
        }

        Intent intent = new Intent();
        if (optionTexts != null) {
            // Options are given as text
            if (exportParameterOption > 0) {
                intent.putExtra("ExportParameterOption", exportParameterOption);
            } else if (exportType >= 0) {
                intent.putExtra("ExportType", exportType);
            }
            intent.putExtra("SelectedIndex", ZWDwgOperationWithTitleActivity.this.selectedIndex2);
        } else {
            intent.putExtra("SelectedValue", String.format("%d", optionIndexes.get(selectedIndex2)));
        }
        ZWDwgOperationWithTitleActivity.this.setResult(RESULT_OK, intent);
        ZWDwgOperationWithTitleActivity.this.finish();
    }
}
