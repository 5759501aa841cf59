// Stand-in for the nice-spinner library (no registry serves it): a text field showing the chosen
// entry; a tap opens a drop-down list of the entries, sized by the pop-up size callback.
package org.angmarch.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * No arrow is drawn beside the text, unlike the nice-spinner library, whose view shows an arrow
 * that turns as the drop-down opens and closes.
 */
public class NiceSpinner extends TextView {
    /** Size of the drop-down: a() its width, b() its height, in pixels. */
    public interface a_2 {
        int a();

        int b();
    }

    private final List<String> entries = new ArrayList<String>();
    private int selectedIndex = -1;
    private boolean selectedHighlight = true;
    private boolean itemSelectedHighlight = true;
    private boolean autoSetSelected = true;
    private a_2 popUpSizeCallback;
    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    private final List<AdapterView.OnItemClickListener> onItemClickListeners = new ArrayList<AdapterView.OnItemClickListener>();
    private ListPopupWindow popup;

    public NiceSpinner(Context context) {
        this(context, null);
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /** Sets the entries; same as attachDataSource. */
    public void a(List<String> dataset) {
        attachDataSource(dataset);
    }

    public void attachDataSource(List<String> dataset) {
        entries.clear();
        entries.addAll(dataset);
        setSelectedIndex(entries.isEmpty() ? -1 : 0);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        setText(index >= 0 && index < entries.size() ? entries.get(index) : "");
        setTypeface(null, selectedHighlight ? Typeface.BOLD : Typeface.NORMAL);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Whether the shown entry is drawn in bold. */
    public void setSelectedHighlight(boolean highlight) {
        selectedHighlight = highlight;
        setSelectedIndex(selectedIndex);
    }

    /** Whether the chosen entry is drawn in bold in the drop-down. */
    public void setItemSelectedHighlight(boolean highlight) {
        itemSelectedHighlight = highlight;
    }

    /** Whether picking an entry also makes it the shown one. */
    public void setAutoSetSelected(boolean autoSetSelected) {
        this.autoSetSelected = autoSetSelected;
    }

    public void setPopUpWidthCallback(a_2 callback) {
        popUpSizeCallback = callback;
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void addOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListeners.add(listener);
    }

    private void showDropDown() {
        if (entries.isEmpty()) {
            return;
        }
        popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        if (popUpSizeCallback != null) {
            popup.setWidth(popUpSizeCallback.a());
            popup.setHeight(popUpSizeCallback.b());
        }
        // Every entry is listed, the chosen one included, so a row's position is its entry index;
        // the nice-spinner library leaves the chosen entry out of its drop-down and shifts the
        // positions after it.
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(null, itemSelectedHighlight && position == selectedIndex ? Typeface.BOLD : Typeface.NORMAL);
                return row;
            }
        });
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (autoSetSelected) {
                    setSelectedIndex(position);
                }
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(parent, view, position, id);
                }
                for (AdapterView.OnItemClickListener listener : onItemClickListeners) {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
        popup.show();
    }
}
