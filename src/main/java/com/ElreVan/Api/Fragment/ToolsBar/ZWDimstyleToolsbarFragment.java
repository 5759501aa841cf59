/*
 * Runs a two-tab editing panel for a dimension style: a Measurements tab with text and height
 * fields, and a Style tab with arrow and color lists. Every edit goes straight to native editor
 * state through numbered ZWDwgJni setters, and the panel reads its values back from the matching
 * getters in refreshValues and in the adapter constructors. While the fragment is alive it hides
 * the sibling toolbars and, on phones, locks portrait; closeEditor and onDestroy undo both. A
 * keyboard listener registered in onResume resizes the panel to the keyboard height and switches
 * to the Style tab when the keyboard hides. A handler posts delayed keyboard and tab actions.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ElreVan.Api.Activity.ZWColorPickerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.ElreVan.Api.View.ZWColorButton;
import com.ElreVan.Api.View.ZWImageButton;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ZWDimstyleToolsbarFragment extends ZWToolsbarFragment {

    /**
     * Looked up in the parent of getContainer() so the outer container can be resized together
     * with the inner panel.
     */
    public static final int containerId = R.id.dimstyleToolsbarContainer;
    private RelativeLayout panel;

    private KeyboardUtils.KeyboardLayoutListener keyboardListener;

    /**
     * Passing true sets the four sibling toolbar containers to GONE, and false sets them to
     * VISIBLE. Each one is found in the parent view of this fragment's container. It is called
     * with true in onCreate and with false from closeEditor and onDestroy, so both paths may run.
     * Setting the same visibility twice has no further effect.
     */
    private void setOtherToolbarsVisible(boolean hide) {
        if (hide) {
            ((ViewGroup) getContainer().getParent()).findViewById(ZWModelToolsbarFragment.modelToolsbarContainerId).setVisibility(View.GONE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWLayerListToolsbarFragment.layerListContainerId).setVisibility(View.GONE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWViewmodeToolsbarFragment.containerId).setVisibility(View.GONE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWExportToolsbarFragment.exportToolsbarContainerId).setVisibility(View.GONE);
        } else {
            ((ViewGroup) getContainer().getParent()).findViewById(ZWModelToolsbarFragment.modelToolsbarContainerId).setVisibility(View.VISIBLE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWLayerListToolsbarFragment.layerListContainerId).setVisibility(View.VISIBLE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWViewmodeToolsbarFragment.containerId).setVisibility(View.VISIBLE);
            ((ViewGroup) getContainer().getParent()).findViewById(ZWExportToolsbarFragment.exportToolsbarContainerId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only when entering landscape. It hides the keyboard and shrinks the panel and its
     * container to the base height with no keyboard offset, unlike updateKeyboardHeight. It then
     * calls resetHeights on the listener. Portrait gets no handling here and is left to the
     * keyboard callbacks.
     */
    private void setLandscapeLayout(boolean landscape) {

        if (landscape) {
            KeyboardUtils.hideSoftInput(textEdit);

            ViewGroup.LayoutParams panelLp = panel.getLayoutParams();
            panelLp.height = getActivity().getResources().getDimensionPixelSize(R.dimen.zw_dimstyle_init_height);
            panel.setLayoutParams(panelLp);

            View container = ((ViewGroup) getContainer().getParent()).findViewById(containerId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
            // The outer container copies the panel height so that the two stay the same size.
            lp.height = panelLp.height;
            container.setLayoutParams(lp);

            if (keyboardListener != null) {
                keyboardListener.resetHeights();
            }
        }
    }

    /**
     * Shared by the OK and Cancel buttons, each of which calls the native done or cancel right
     * after. The orientation lock is released only on non-pad devices, which matches the portrait
     * lock set in onCreate.
     */
    private void closeEditor() {

        KeyboardUtils.hideSoftInput(textEdit);
        setOtherToolbarsVisible(false);

        if (!ElreVan_Api_Utility.isPad())
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // values
    private EditText textEdit;
    private EditText heightEdit;
    private ImageView resetButton;

    private Handler handler;

    /**
     * Text read under key -1 in refreshValues. The reset button restores it, and the text watcher
     * compares against it to choose the reset icon.
     */
    private String originalText;

    /**
     * Static, and holding only a weak reference, so a pending delayed message does not keep the
     * fragment reachable; once the fragment is collected, the message is dropped. What 0 shows the
     * keyboard for textEdit; what 1 switches to the Style tab without hiding input, because the
     * tab click has already hidden it.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<ZWDimstyleToolsbarFragment> fragmentRef;

        public FragmentHandler(ZWDimstyleToolsbarFragment fragment) {
            this.fragmentRef = new WeakReference<ZWDimstyleToolsbarFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ZWDimstyleToolsbarFragment fragment = fragmentRef.get();
            super.handleMessage(msg);
            if (fragment == null)
                return;

            switch (msg.what) {
                case 0:
                    KeyboardUtils.showSoftInput(fragment.textEdit);
                    break;
                case 1:
                    fragment.showStyleTab(false);
                    break;
            }
        }
    }

    private void setupTextWatchers() {
        // Message 0 asks for the keyboard 250 ms after setup instead of straight away.
        handler.sendEmptyMessageDelayed(0, 250);//showSoftInput
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text is never sent, so clearing the field leaves the
                // last non-empty value in native state. Trimmed text goes under key 1. The reset
                // icon turns to its disabled image when the text equals originalText; for example,
                // retyping "12.5" over an original "12.5" disables it.
                String text = textEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    ZWDwgJni.setEditorNewStringValue(1, text);
                    if (text.equals(originalText)) {
                        resetButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_dimstyle_text_unable_reset));
                    } else {
                        resetButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_dimstyle_text_reset));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only positive numbers that parse reach key 140. Input of "0", "-3" or "abc"
                // leaves the native value unchanged, and the NumberFormatException is swallowed.
                // Float.valueOf also accepts forms such as "1e2", which gives 100.0.
                String text = heightEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        float textHeight = Float.valueOf(text);
                        if (textHeight > 0) {
                            ZWDwgJni.setEditorNewFloatValue(140, textHeight);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    // style
    private LinearLayout styleLayout;
    private RecyclerView arrowRecycler;
    private RecyclerView colorRecycler;

    private ArrowListAdapter arrowAdapter;
    private ColorListAdapter colorAdapter;

    /**
     * Both lists scroll horizontally. Each adapter reads its initial selection from native state
     * in its constructor, so building it here, before refreshValues, captures whatever the native
     * editor holds at that moment.
     */
    private void setupRecyclerViews() {
        LinearLayoutManager arrowLayoutManager = new LinearLayoutManager(getActivity());
        arrowLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        arrowRecycler.setLayoutManager(arrowLayoutManager);
        arrowAdapter = new ArrowListAdapter();
        arrowRecycler.setAdapter(arrowAdapter);

        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getActivity());
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorListAdapter();
        colorRecycler.setAdapter(colorAdapter);
    }

    /**
     * A fixed list of six arrow choices, each pairing a white and a blue image with the string
     * stored under key 342.
     */
    public class ArrowListAdapter extends RecyclerView.Adapter<ArrowListAdapter.ArrowViewHolder> {

        List<ArrowItem> arrows;

        public ArrowListAdapter() {
            arrows = new ArrayList<ArrowItem>();
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_empty_white, R.drawable.icon_dimstyle_arrow_empty_blue, "", false));
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_closeblank_white, R.drawable.icon_dimstyle_arrow_closeblank_blue, "_ClosedBlank", false));
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_dot_white, R.drawable.icon_dimstyle_arrow_dot_blue, "_Dot", false));
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_archtick_white, R.drawable.icon_dimstyle_arrow_archtick_blue, "_ArchTick", false));
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_box_white, R.drawable.icon_dimstyle_arrow_box_blue, "_BoxBlank", false));
            arrows.add(new ArrowItem(R.drawable.icon_dimstyle_arrow_none_white, R.drawable.icon_dimstyle_arrow_none_blue, "_None", false));

            // An item is marked selected if its value equals the native value, or if a non-empty
            // native value is contained in it. For example, "Dot" matches "_Dot". An empty native
            // value matches only the "" entry. A value contained in several entries marks each of
            // them.
            String value = ZWDwgJni.getEditorNewStringValue(342);
            for (ArrowItem item : arrows) {
                if (item.getValue().equals(value) || !TextUtils.isEmpty(value) && item.getValue().contains(value)) {
                    item.setSelected(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            if (arrows == null) {
                return 0;
            }
            return arrows.size();
        }

        @Override
        public void onBindViewHolder(ArrowViewHolder holder, final int position) {
            // The highlight image also serves as the selected image, so a selected arrow looks the
            // same as a pressed one.
            holder.arrowButton.setNormalImage(getActivity().getResources().getDrawable(arrows.get(position).getNormalImageRes()));
            holder.arrowButton.setHighlightImage(getActivity().getResources().getDrawable(arrows.get(position).getHighlightImageRes()));
            holder.arrowButton.setSelectedImage(getActivity().getResources().getDrawable(arrows.get(position).getHighlightImageRes()));
            holder.arrowButton.setSelected(arrows.get(position).isSelected());
        }

        @Override
        public ArrowViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dwgarrow_bean, parent, false);
            final ArrowViewHolder holder = new ArrowViewHolder(view);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time because holders are
                    // recycled across positions. The click applies single selection, rebinds every
                    // row, and then stores the chosen value under key 342.
                    int position = holder.getAdapterPosition();
                    for (int i = 0; i < arrows.size(); i++) {
                        if (i == position) {
                            arrows.get(i).setSelected(true);
                        } else {
                            arrows.get(i).setSelected(false);
                        }
                    }
                    notifyDataSetChanged();

                    ZWDwgJni.setEditorNewStringValue(342, arrows.get(position).getValue());
                }
            });
            return holder;
        }

        class ArrowItem {
            private int normalImageRes;
            private int highlightImageRes;
            private String value;
            private boolean selected;

            public ArrowItem(int normalImageRes, int highlightImageRes, String value, boolean selected) {
                this.normalImageRes = normalImageRes;
                this.highlightImageRes = highlightImageRes;
                this.value = value;
                this.selected = selected;
            }

            public String getValue() {
                return value;
            }

            public int getHighlightImageRes() {
                return highlightImageRes;
            }

            public int getNormalImageRes() {
                return normalImageRes;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }

        class ArrowViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            ZWImageButton arrowButton;

            public ArrowViewHolder(View view) {
                super(view);
                rootView = view;
                arrowButton = (ZWImageButton) view.findViewById(R.id.arrowImageView);
            }
        }

    }

    /**
     * Position 0 is a picker cell that opens the full color picker, and positions 1 to 12 are
     * palette swatches. Position p shows colorItems[p - 1], which holds palette index p.
     */
    public class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int paletteSize = 12;
        private List<ColorItem> colorItems;

        public ColorListAdapter() {
            colorItems = new ArrayList<ColorItem>();
            ColorItem colorItem;
            for (int i = 0; i < paletteSize; i++) {
                colorItem = new ColorItem();
                // Palette indices 1 to 12 fill slots 0 to 11.
                colorItem.setColor(ZWDwgJni.getColorAtPaletteIndex(i + 1));
                colorItems.add(colorItem);
            }

            // The value under key 62 preselects a swatch only when it is between 1 and 12; for
            // example, 3 selects colorItems[2]. A value of 0, a negative value or one above 12
            // preselects nothing.
            long dimStyleColor = ZWDwgJni.getEditorNewIntValue(62);
            if (dimStyleColor > 0 && dimStyleColor <= 12) {
                colorItems.get((int) dimStyleColor - 1).setSelected(true);
            }
        }

        public List<ColorItem> getColorItems() {
            return colorItems;
        }

        @Override
        public int getItemCount() {
            // The extra item is the picker cell at position 0.
            return colorItems.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            if (position == 0) {
                ((PickerViewHolder) holder).pickButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value of -1 is passed as a non-index color. Request code 1051 is
                        // matched in onActivityResult.
                        long color = ZWDwgJni.getEditorNewIntValue(62);
                        boolean isIndexColor = color != -1;

                        Intent intent = new Intent(getActivity(), ZWColorPickerActivity.class);
                        intent.putExtra("PickForEntity", false);
                        intent.putExtra("Color", color);
                        intent.putExtra("IsIndexColor", isIndexColor);
                        startActivityForResult(intent, 1051);
                    }
                });
            } else {
                final int index = position - 1;
                ColorViewHolder viewHolder = (ColorViewHolder) holder;
                long color = colorItems.get(index).getColor();
                // The packed color is split into bytes: the lowest byte is passed first, then the
                // second, then the third. For example, 0x0000FF80 gives 128, 255, 0.
                viewHolder.colorButton.setFillColor((int) ((color & 255)), (int) ((color & 0xff00) >> 8), (int) ((color & 0xff0000) >> 16));
                viewHolder.colorButton.setSelected(colorItems.get(index).isSelected());
                viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Applies single selection across the palette, rebinds, and then stores
                        // position rather than index under key 62. Tapping position 3 therefore
                        // stores palette index 3, which matches the constructor's mapping.
                        for (int i = 0; i < paletteSize; i++) {
                            if (i == index) {
                                colorItems.get(index).setSelected(true);
                            } else {
                                colorItems.get(i).setSelected(false);
                            }
                        }
                        notifyDataSetChanged();

                        ZWDwgJni.setEditorNewIntValue(62, position);
                    }
                });
                // The tag holds the palette index shown by this swatch.
                viewHolder.colorButton.setTag(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dwgpick_color_bean, parent, false);
                return new PickerViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dwgcolor_bean, parent, false);
                return new ColorViewHolder(view);
            }
        }

        class PickerViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            ZWImageButton pickButton;

            public PickerViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                pickButton = (ZWImageButton) itemView.findViewById(R.id.pickColorImageView);
            }
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {

            View rootView;
            ZWColorButton colorButton;

            public ColorViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                colorButton = (ZWColorButton) itemView.findViewById(R.id.colorImageView);
                colorButton.setColorStyle(5);
            }
        }

        class ColorItem {
            private long color;
            private boolean selected;

            public long getColor() {
                return color;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setColor(long color) {
                this.color = color;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1051 matches the picker launch in the color adapter. The picked value is
        // stored under key 62 before the swatches are updated.
        if (requestCode == 1051 && resultCode == Activity.RESULT_OK) {
            int color = data.getExtras().getInt("PickedColor");
            ZWDwgJni.setEditorNewIntValue(62, color);

            // A picked value from 1 to 12 selects the matching swatch; for example, 5 selects
            // colorItems[4]. A value of 13 or more clears every swatch. A value of 0 or below also
            // leaves every swatch cleared, because no i equals color - 1.
            if (color < colorAdapter.getColorItems().size() + 1) {
                for (int i = 0; i < colorAdapter.getColorItems().size(); i++) {
                    if (i == color - 1) {
                        colorAdapter.getColorItems().get(i).setSelected(true);
                    } else {
                        colorAdapter.getColorItems().get(i).setSelected(false);
                    }
                }
            } else {
                for (int i = 0; i < colorAdapter.getColorItems().size(); i++) {
                    colorAdapter.getColorItems().get(i).setSelected(false);
                }
            }

            colorAdapter.notifyDataSetChanged();
        }
    }

    // update keyboard height
    private void updateKeyboardHeight(int bottomHeight) {
        // Nothing changes if the reported height equals KeyboardUtils.getKeyboardHeight. Otherwise
        // the raw height is cached, then raised to the minimum before sizing. For example, a
        // report of 100 with a minimum of 200 makes the panel 200 plus the base height.
        if (bottomHeight == KeyboardUtils.getKeyboardHeight(getActivity())) {
            return;
        }

        KeyboardUtils.updateCachedHeight(bottomHeight);
        if (bottomHeight < KeyboardUtils.getMinKeyboardHeight(getActivity())) {
            bottomHeight = KeyboardUtils.getMinKeyboardHeight(getActivity());
        }

        ViewGroup.LayoutParams panelLp = panel.getLayoutParams();
        panelLp.height = bottomHeight + getActivity().getResources().getDimensionPixelSize(R.dimen.zw_dimstyle_init_height);
        panel.setLayoutParams(panelLp);

        View container = ((ViewGroup) getContainer().getParent()).findViewById(containerId);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        lp.height = panelLp.height;
        container.setLayoutParams(lp);
    }

    private LinearLayout valueLayout;
    private TextView measurementsTitle;
    private TextView styleTitle;

    /**
     * The active tab gets white text on the round background, and the other gets textcolor1 on
     * background3. This tab also asks for the keyboard, unlike the Style tab.
     */
    private void showMeasurementsTab() {

        measurementsTitle.setTextColor(getResources().getColor(R.color.white));
        styleTitle.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
        measurementsTitle.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));
        styleTitle.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));

        valueLayout.setVisibility(View.VISIBLE);
        styleLayout.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(textEdit);
    }

    /**
     * hideInput is true when the keyboard listener reports the keyboard hidden, and false on the
     * handler path, where the Style click has already hidden the keyboard.
     */
    private void showStyleTab(boolean hideInput) {

        styleTitle.setTextColor(getResources().getColor(R.color.white));
        measurementsTitle.setTextColor(getResources().getColor(R.color.zw5_dwg_textcolor1));
        measurementsTitle.setBackgroundColor(getResources().getColor(R.color.zw5_dwg_background3));
        styleTitle.setBackground(getResources().getDrawable(R.drawable.dimstyle_round_bg));

        valueLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.VISIBLE);
        if (hideInput)
            KeyboardUtils.hideSoftInput(textEdit);
    }

    /*
     * refresh values
     */
    @Override
    public void refreshValues() {
        // Returns early if the views have not been created yet.
        if (textEdit == null) {
            return;
        }
        // The restore text comes from key -1, separately from the editable text under key 1.
        originalText = ZWDwgJni.getEditorNewStringValue(-1);
        //values
        textEdit.setText(ZWDwgJni.getEditorNewStringValue(1));
        if (!TextUtils.isEmpty(textEdit.getText().toString().trim())) {
            // The cursor goes to the length of the trimmed text, so any trailing spaces stay after
            // it.
            textEdit.setSelection(textEdit.getText().toString().trim().length());
        }
        float textHeight = ZWDwgJni.getEditorNewFloatValue(140);
        // For example, 2.5f becomes "2.5". Because the watchers are added before refreshValues
        // runs, this setText fires the height watcher, which writes a positive value back under
        // key 140; the same happens for the text field.
        heightEdit.setText(textHeight + "");

        // Clears the cached keyboard height and, below, the listener's previous height, so the
        // next keyboard report starts from zero.
        KeyboardUtils.updateCachedHeight(0);

        showMeasurementsTab();
        if (keyboardListener != null) {
            keyboardListener.clearPrevHeight();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.dimstyletoolslayout, container, false);

        // OK and Cancel both tear down the editor UI first, and only then finish or abandon the
        // native edit.
        v.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
                ZWDwgJni.done();
            }
        });
        v.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
                ZWDwgJni.cancel();
            }
        });

        panel = (RelativeLayout) v.findViewById(R.id.dimstylePanel);

        measurementsTitle = (TextView) v.findViewById(R.id.optionTitleOne);
        measurementsTitle.setText(R.string.Measurements);
        measurementsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeasurementsTab();
            }
        });

        styleTitle = (TextView) v.findViewById(R.id.optionTitleTwo);
        styleTitle.setText(R.string.Style);
        styleTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden at once, and the tab switch follows 150 ms later through
                // message 1.
                KeyboardUtils.hideSoftInput(textEdit);
                handler.sendEmptyMessageDelayed(1, 150);
            }
        });

        valueLayout = (LinearLayout) v.findViewById(R.id.dimstyleValueLayout);
        textEdit = (EditText) v.findViewById(R.id.dimStyleTextEdit);
        heightEdit = (EditText) v.findViewById(R.id.dimStyleHeightEdit);
        resetButton = (ImageView) v.findViewById(R.id.dimstyleReset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restoring originalText fires the text watcher, which stores it under key 1 if it
                // is non-empty and disables the reset icon.
                textEdit.setText(originalText);
                if (!TextUtils.isEmpty(textEdit.getText().toString().trim())) {
                    textEdit.setSelection(textEdit.getText().toString().trim().length());
                }
            }
        });

        styleLayout = (LinearLayout) v.findViewById(R.id.dimstyleStyleLayout);
        arrowRecycler = (RecyclerView) v.findViewById(R.id.arrowRecyclerView);
        colorRecycler = (RecyclerView) v.findViewById(R.id.colorRecyclerView);

        // Order matters here. The watchers and the handler-driven keyboard request come first,
        // then the adapters read native state, and then refreshValues fills the fields, which
        // fires the watchers.
        setupTextWatchers();
        setupRecyclerViews();
        refreshValues();
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch into landscape changes the layout.
        setLandscapeLayout(ElreVan_Api_Utility.isLandscape(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered on every resume, replacing any earlier one, and removed in onStop.
        if (keyboardListener != null) {
            KeyboardUtils.removeKeyboardListener(getActivity(), keyboardListener);
        }
        // isActive always returns true. A hidden keyboard moves the panel to the Style tab, and a
        // height change resizes the panel and container.
        keyboardListener = KeyboardUtils.addKeyboardListener(getActivity(), new KeyboardUtils.KeyboardListener() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public void onKeyboardHidden() {
                showStyleTab(true);
            }

            @Override
            public void onKeyboardHeightChanged(int keyboardHeight) {
                updateKeyboardHeight(keyboardHeight);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onResume, so the listener exists only between resume and
        // stop.
        KeyboardUtils.removeKeyboardListener(getActivity(), keyboardListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created here so that it exists before onCreateView calls
        // setupTextWatchers, which posts message 0.
        handler = new FragmentHandler(this);
        // Phones are locked to portrait while the editor is open, and pads are left free.
        if (!ElreVan_Api_Utility.isPad())
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setOtherToolbarsVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any exception while restoring toolbars or orientation is printed and ignored, so
        // onDestroy always completes.
        try {
            setOtherToolbarsVisible(false);
            if (!ElreVan_Api_Utility.isPad())
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
