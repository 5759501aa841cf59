/*
 * Base popup that lists the integer indexes passed as OptionIndexArray and returns the one the
 * user picks. Subclasses supply the row layout via getItemLayoutId and fill each row via
 * bindOption; the base versions return 0 and do nothing. layoutMode picks one of three layout
 * pairs, each with a portrait and a landscape form, and applyLayout inflates it again on every
 * configuration change. A tap returns OptionIndex with RESULT_OK, an enabled long press returns it
 * with RESULT_FIRST_USER, and a tap outside the panel cancels.
 */
package com.ElreVan.Api.Activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Fragment.ZWCommonActionbarCenter;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.util.ArrayList;

public class ZWOptionPopupActivity extends ZWBaseActivity
{
    /**
     * Created anew for each row; it is never attached to the row view.
     */
    public class OptionHolder
    {
        public ZWImageButton icon;
        public TextView titleView;
        public CheckBox checkBox;
        protected OptionHolder() {}
    }

    /**
     * One row per entry of optionIndexes. getView inflates a new row on every call without reusing
     * convertView, so bindOption always gets fresh views.
     */
    public class OptionAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return optionIndexes.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index value stored at that position, not the position.
            return optionIndexes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = LayoutInflater.from(ZWOptionPopupActivity.this).inflate(getItemLayoutId(), parent, false);
            OptionHolder holder = new OptionHolder();
            holder.icon = (ZWImageButton)rowView.findViewById(R.id.imageView);
            holder.titleView = (TextView)rowView.findViewById(R.id.titleView);
            holder.checkBox = (CheckBox)rowView.findViewById(R.id.switchButton);
            bindOption(holder, optionIndexes.get(position));
            return rowView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    protected ArrayList<Integer> optionIndexes;
    /**
     * 0 uses option_view, 2 uses the titled layout with an action bar, and any other value uses
     * option_view_dwg with an optional title.
     */
    protected int layoutMode = 0;
    /**
     * When true, the portrait branch is used whatever the screen shape.
     */
    protected boolean forceDialogLayout = false;
    /**
     * Extra height added when deciding whether to cap the list. It is set only by the dwg layout
     * when OptionTitle is given, and it keeps that value through later applyLayout calls.
     */
    private int titleHeight = 0;
    /**
     * List position of the current choice; tapping that row does nothing. -1 when the extra is
     * missing, which matches no row.
     */
    protected int selectedIndex = -1;
    protected ListView optionList;
    protected ZWCommonActionbarCenter actionBar;

    @Override
    protected boolean isLightSystemBars() {
        // Dark system-bar content only in layout mode 1.
        return layoutMode != 1;
    }

    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        Point point = new Point();
        point.x = getResources().getDisplayMetrics().widthPixels;
        point.y = getResources().getDisplayMetrics().heightPixels;
        boolean isPortrait = point.y > point.x || forceDialogLayout;
        if (layoutMode == 0) {
            ViewGroup bgView = (RelativeLayout)findViewById(R.id.bgView);
            if (isPortrait) {
                bgView.setPadding(left, 0, right, bottom);
            } else {
                bgView.setPadding(0, top, right, bottom);
            }
        } else {
            ViewGroup bgView = (LinearLayout)findViewById(R.id.bgView);
            if (isPortrait) {
                bgView.setPadding(left, 0, right, bottom);
            } else {
                bgView.setPadding(0, top, right, bottom);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are filled before any base-class
        // code runs.
        optionIndexes = getIntent().getIntegerArrayListExtra("OptionIndexArray");
        selectedIndex = getIntent().getIntExtra("SelectedIndex", -1);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.zw_color_transparent)));
        getTheme().applyStyle(R.style.ZWStylePopupBottom, true);
        applyLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumes arrive here; on finger lift the popup closes with
        // RESULT_CANCELED.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return false;
    }

    /**
     * Hook for subclasses to fill a row for the given option index.
     */
    protected void bindOption(OptionHolder holder, int index) {
    }

    /**
     * Row layout used by getView; subclasses must return a real layout id.
     */
    protected int getItemLayoutId() {
        return 0;
    }

    protected void applyLayout() {
        Point point = new Point();
        point.x = getResources().getDisplayMetrics().widthPixels;
        point.y = getResources().getDisplayMetrics().heightPixels;
        boolean isPortrait = point.y > point.x || forceDialogLayout;
        if (layoutMode == 0) {
            setContentView(isPortrait ? R.layout.option_view : R.layout.option_view_land);
        } else if (layoutMode == 2) {
            setContentView(isPortrait? R.layout.option_view_withtitle : R.layout.option_view_withtitle_land);
            actionBar = (ZWCommonActionbarCenter)findViewById(R.id.actionbar);
        } else {
            setContentView(isPortrait ? R.layout.option_view_dwg : R.layout.option_view_dwg_land);
            int titleId = getIntent().getIntExtra("OptionTitle", 0);
            if (titleId != 0) {
                TextView titleView = (TextView)findViewById(R.id.titleView);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleId);
                titleHeight = ElreVan_Api_Utility.dip2px(44.0f);
            }
        }
        setupWindow();
        // The empty listener consumes clicks on the panel itself, so they don't reach onTouchEvent
        // and close the popup.
        findViewById(R.id.bgView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        optionList = (ListView)findViewById(R.id.listView);
        optionList.setAdapter(new OptionAdapter());
        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                // Compared against the position, so SelectedIndex must be given as a list
                // position.
                if (position == selectedIndex) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("OptionIndex", optionIndexes.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        if (getIntent().getBooleanExtra("LongPressEnabled", false)) {
            optionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("OptionIndex", optionIndexes.get(position));
                    setResult(RESULT_FIRST_USER, intent);
                    finish();
                    return true;
                }
            });
        }
        // Caps the list at 60% of the screen height when the rows would be taller. E.g. on a 2000
        // px screen the limit is 1200; with dip2px(48) at 144 px, ten rows need 1440 px and the
        // list is set to 1200.
        if (isPortrait) {
            int margin = ElreVan_Api_Utility.dip2px(48.0f);
            if (point.y * 0.6 < optionIndexes.size() * margin + titleHeight) {
                ViewGroup.LayoutParams params = optionList.getLayoutParams();
                params.height = (int)(point.y * 0.6);
                optionList.setLayoutParams(params);
            }
        }
    }
}
