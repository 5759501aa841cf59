/*
 * Shows a drop-down popup with a single-choice list of string-resource items, where each row pairs
 * a text with a check mark for the selected row. The constructor inflates the content and wires a
 * list view to an inner adapter that reads the shared items list and fills each row through
 * bindItem. Tapping a row records it as selected, refreshes the rows, reports the position to the
 * registered listener if there is one, then dismisses the popup. Callers set the items, the
 * selected index and the check visibility before showing it.
 */
package com.BraroTra.ZWCAD.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ElreVan.Api.View.ZWImageButton;
import com.BraroTra.ZWCAD.R;

import java.util.ArrayList;

public class ItemPopupWindow extends PopupWindow {
    private View contentView;
    private ListView listView;
    private ItemAdapter adapter;
    private Context context;
    private ArrayList<Item> items;
    /**
     * Starts at 0, so the first row is checked unless setSelectedIndex is called. The value is not
     * clamped, so an index outside the list checks no row.
     */
    private int selectedIndex;
    private boolean hideChecks = false;
    private OnItemSelectListener itemListener;

    public ItemPopupWindow(Context context) {
        super(context);
        initContent(context);
    }

    /**
     * GONE removes the check and its space when checks are hidden, while INVISIBLE keeps the space
     * on unchecked rows. For example, with selectedIndex 1 and three rows, row 1 shows its check
     * and rows 0 and 2 hide theirs.
     */
    private void bindItem(ItemViewHolder holder, int index) {
        Item item = items.get(index);
        holder.textView.setText(item.textRes);
        if (hideChecks) {
            holder.checkButton.setVisibility(View.GONE);
        } else if (selectedIndex == index) {
            holder.checkButton.setVisibility(View.VISIBLE);
        } else {
            holder.checkButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initContent(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.zw_item_popup_window, null);
        setContentView(contentView);
        setupPopup();
    }

    private void setupPopup() {
        this.setFocusable(true);//点击空白处时，隐藏掉pop窗口
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));  //设置背景，使点击外部区域后窗口消息，如果不设置很多属性都不能用
        listView = contentView.findViewById(R.id.itemListView);
        // The list is created once here and afterwards only cleared and refilled, so the adapter
        // always reads this same instance.
        items = new ArrayList<>();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The selection is stored and the rows are refreshed before the listener runs and
                // the popup closes, so the next time it opens the check is already on the tapped
                // row.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                if (itemListener != null) itemListener.onSelected(position);
                dismiss();
            }
        });
    }

    /**
     * Copies the entries into the internal list, so later changes to the caller's list reach the
     * popup only through another setItems call. The notify then rebinds the visible rows.
     */
    public void setItems(ArrayList<Item> newItems) {
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    public void setItemListener(OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * Does not notify the adapter, so the new index appears only when rows are next bound, for
     * example after setItems or when the popup is shown.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setHideChecks(boolean hide) {
        hideChecks = hide;
    }

    /**
     * Holds only a string resource id, which bindItem passes to TextView.setText.
     */
    static class Item {
        int textRes;

        public Item(int resId) {
            textRes = resId;
        }
    }

    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private static class ItemViewHolder {
        public ZWImageButton checkButton;
        public TextView textView;
    }

    /**
     * Serves the items list by position and uses the position itself as the row id.
     */
    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ItemViewHolder holder;
            // A null view means there is no recycled row, so a new row is inflated and its child
            // views are cached in its tag. A recycled row reuses the cached holder and skips
            // findViewById.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.zw_sort_menu_item_layout, null);
                holder = new ItemViewHolder();
                holder.checkButton = view.findViewById(R.id.menuItemCheck);
                holder.textView = view.findViewById(R.id.menuItemText);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder)view.getTag();
            }

            bindItem(holder, i);
            return view;
        }
    }
}
