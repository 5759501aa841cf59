/*
 * Floating toolbar over the drawing viewer that switches between a row of action buttons (file
 * switcher, search, undo, redo, edit/view mode) and an expanded search bar. The constructor only
 * inflates the layout and reads two flags; the buttons are bound when initViews is called with a
 * shared click listener, so initViews must run before reset, show, hide, setFastView or any update
 * method touches them. reset opens the search bar and asks for the keyboard, while hide goes back
 * to the button row and calls ZWDwgJni.done. The fastView flag stored by setFastView is read by
 * hide and updateButtonVisibility to decide whether undo and redo appear.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ElreVan.Api.Activity.ZWDwgViewerActivity;
import com.ElreVan.Api.Jni.ZWDwgJni;
import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.ElreVan.Api.publicApi.ElreVan_Api_MultiFileManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_TrackingManager;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import app.error.SearchResult;

import java.io.File;

import tips.ActionTipHelper;

import org.json.JSONObject;

public class ZWDwgFloatView extends RelativeLayout
{
    
    /**
     * Button fields stay null until initViews binds them.
     */
    ZWComplexButton switchFileButton;
    ZWComplexButton searchButton;
    ZWComplexButton undoButton;
    ZWComplexButton redoButton;
    ZWComplexButton editModeButton;
    ViewGroup searchBarGroup;
    ZWComplexButton searchSettingButton;
    ZWComplexButton preSearchButton;
    ZWComplexButton nextSearchButton;
    ZWComplexButton cancelSearchButton;
    EditText searchField;
    TextView searchResultText;
    /**
     * Stays false until setFastView, so undo and redo are shown by default.
     */
    private boolean fastView;
    private boolean supportMultiFile;
    private boolean searchInMoreMenu;

    /**
     * Records whether the search field was focused at the last clearSearchFocus call.
     */
    private boolean searchFieldHadFocus = false;

    public ZWDwgFloatView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.dwgfloatview, this, true);

        supportMultiFile = ElreVan_Api_ApplicationContext.getInstance().supportMultiFileSwitcher();
        // Inverted: the search button is shown in the row only when the bridge's
        // showSearchBtnInMoreMenu returns false.
        searchInMoreMenu = !ElreVan_Api_ApplicationContext.getInstance().getDwgViewerBridge().showSearchBtnInMoreMenu();
    }

    /**
     * Builds a JSON object with the current file path and its formatted size and logs it with code
     * 2; it does nothing when no path is set, and any exception is printed and swallowed so the
     * caller carries on.
     */
    private void logFileTracking(){

        try {
            if (!TextUtils.isEmpty(ZWDwgViewerActivity.currentFilePath)) {

                JSONObject obj = new JSONObject();
                obj.put("filePath", ZWDwgViewerActivity.currentFilePath);

                File file = new File(ZWDwgViewerActivity.currentFilePath);
                // File.length returns 0 for a file that does not exist, so a stale path still logs
                // a size.
                obj.put("fileSize", ZWString.ZWStringWithFileSize(file.length()));
                ElreVan_Api_TrackingManager.shareInstance().logTrackingInfo(2, obj.toString());
            }
        } catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Enters search mode: the button row is hidden, the search bar shown, earlier results cleared
     * and prev/next disabled until updateSearchResult reports at least two matches.
     */
    public void reset()
    {
        searchButton.setVisibility(View.GONE);
        switchFileButton.setVisibility(GONE);
        searchBarGroup.setVisibility(VISIBLE);
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        editModeButton.setVisibility(View.GONE);

        searchResultText.setText("");
        preSearchButton.setEnabled(false);
        nextSearchButton.setEnabled(false);
        searchField.setText("");
        showKeyboardDelayed();
    }
    
    /**
     * Chooses black label text on a light default background and white on a dark one, for model or
     * layout view as reported by ZWDwgJni; show repeats the same steps.
     */
    public void refreshEditModeColor(){
        int bgColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(ZWDwgJni.isInModelView());
        long bgColor = ZWDwgJni.getBgColorAtIndex(bgColorIndex);
        boolean isLightBackground = ZWDwgJni.isLightBackground(bgColor);
        int textColor = getResources().getColor(isLightBackground ? R.color.zw_black : R.color.zw5_dwg_white);
        editModeButton.getText().setTextColor(textColor);
    }

    /**
     * Makes this view visible and refreshes the file count, the undo/redo enabled state and the
     * edit label colour; it does not choose between the button row and the search bar.
     */
    public void show()
    {
        setVisibility(View.VISIBLE);

        updateFileCount();
        updateUndoRedo();

        int bgColorIndex = ZWDwgJni.getDefaultBackGroundColorIndex(ZWDwgJni.isInModelView());
        long bgColor = ZWDwgJni.getBgColorAtIndex(bgColorIndex);
        boolean isLightBackground = ZWDwgJni.isLightBackground(bgColor);
        int textColor = getResources().getColor(isLightBackground ? R.color.zw_black : R.color.zw5_dwg_white);
        editModeButton.getText().setTextColor(textColor);
    }

    /**
     * Returns to the button row without changing this view's own visibility; undo and redo appear
     * only outside fast view, and search only when searchInMoreMenu is true.
     */
    public void hide()
    {
        searchButton.setVisibility(searchInMoreMenu ? View.VISIBLE : View.GONE);
        switchFileButton.setVisibility(supportMultiFile ? View.VISIBLE : View.GONE);
        searchBarGroup.setVisibility(View.GONE);
        undoButton.setVisibility(fastView ? View.GONE : View.VISIBLE);
        redoButton.setVisibility(fastView ? View.GONE : View.VISIBLE);
        editModeButton.setVisibility(View.VISIBLE);

        searchResultText.setText("");
        preSearchButton.setEnabled(false);
        nextSearchButton.setEnabled(false);
        searchField.setText("");
        searchField.clearFocus();
        hideKeyboard();
        // Called after the search UI has been cleared.
        ZWDwgJni.done();
    }
    
    /**
     * Gives each bound button a fixed code from 1 to 9 so the shared click listener can branch on
     * it, e.g. preSearchButton gives 7; any other view gives 0.
     */
    public int getButtonIndex(View v)
    {
        if (v == switchFileButton)
            return 1;
        else if (v == searchButton)
            return 2;
        else if (v == undoButton)
            return 3;
        else if (v == redoButton)
            return 4;
        else if (v == editModeButton)
            return 5;
        else if (v == searchSettingButton)
            return 6;
        else if (v == preSearchButton)
            return 7;
        else if (v == nextSearchButton)
            return 8;
        else if (v == cancelSearchButton)
            return 9;
        else
            return 0;
    }

    /**
     * Reads the result label, not the input field; a null editable text counts as no text.
     */
    public boolean hasSearchText()
    {
        return searchResultText.getEditableText() != null && !searchResultText.getEditableText().toString().equalsIgnoreCase("");
    }

    /**
     * needHide or a DWF file hides undo, redo and edit mode; otherwise edit mode is shown and
     * undo/redo are shown only outside fast view, so in fast view their current visibility is left
     * as it is.
     */
    public void updateButtonVisibility(boolean needHide) {
        if (needHide || ZWDwgJni.isDwfFile()) {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            editModeButton.setVisibility(View.GONE);
        } else {
            editModeButton.setVisibility(View.VISIBLE);
            if (!this.fastView) {
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ElreVan_Api_Utility.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }
    
    /**
     * Only on tablets: when the screen width divided by sScale exceeds 600, the bar takes half the
     * pixel width, e.g. 1600 px at scale 2.0 gives 800 and a 800 px bar, while 1080 px at scale
     * 2.0 gives 540 and a full-width bar.
     */
    public void adjustSearchBarWidth() {
        if (searchBarGroup == null)
            return;

        if (!ElreVan_Api_Utility.isPad())
            return;

        int width = ElreVan_Api_Utility.getDiviceWidthPixel(getContext());
        ViewGroup.LayoutParams params = searchBarGroup.getLayoutParams();
        
        if (width / ElreVan_Api_Utility.sScale > 600) {
            params.width = width/2;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        
        searchBarGroup.setLayoutParams(params);
    }

    /**
     * Each button is bound from a group id, an image id and a label id, where 0 means no label;
     * all share one click listener.
     */
    public void initViews(OnClickListener clickListener) {
        switchFileButton = ZWComplexButton.bind(this, R.id.switchFileGroup, R.id.switchFileButton, R.id.switchFileText, clickListener);
        searchButton = ZWComplexButton.bind(this, R.id.searchButtonGroup, R.id.searchButton, 0, clickListener);
        undoButton = ZWComplexButton.bind(this, R.id.undoGroup, R.id.undoButton, 0, clickListener);
        // Undo and redo start disabled until updateUndoRedo reads the native undo stack.
        undoButton.setEnabled(false);
        redoButton = ZWComplexButton.bind(this, R.id.redoGroup, R.id.redoButton, 0, clickListener);
        redoButton.setEnabled(false);
        editModeButton = ZWComplexButton.bind(this, R.id.enterEditmodeGroup, R.id.enterEditmodeButton, R.id.switchModeText, clickListener);

        searchBarGroup = (ViewGroup) this.findViewById(R.id.searchBarGroup);
        // Must follow the lookup above, since adjustSearchBarWidth returns early while
        // searchBarGroup is null.
        adjustSearchBarWidth();
        
        searchSettingButton = ZWComplexButton.bind(this, R.id.searchSettingGroup, R.id.searchSettingBtn, 0, clickListener);
        preSearchButton = ZWComplexButton.bind(this, R.id.preSearchGroup, R.id.preSearchBtn, 0, clickListener);
        nextSearchButton = ZWComplexButton.bind(this, R.id.nextSearchGroup, R.id.nextSearchBtn, 0, clickListener);
        cancelSearchButton = ZWComplexButton.bind(this, R.id.cancelSearchGroup, R.id.cancelSearchBtn, 0, clickListener);
        
        ActionTipHelper.attachTip(getContext(), this, R.id.searchButtonGroup, "SearchTools");

        switchFileButton.setVisibility(supportMultiFile ? VISIBLE : GONE);
        
        searchResultText = (TextView) this.findViewById(R.id.searchResult);
        searchField = (EditText) this.findViewById(R.id.searchField);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
                // Only the search action runs a search; empty text returns false so the IME
                // handles the action itself, and every other action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchField.getEditableText().toString();
                    
                    if (text.isEmpty()) {
                        return false;
                    }
                    
                    hideKeyboard();
                    searchField.clearFocus();

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                    // Full-match and match-case come from default shared preferences and default
                    // to false when never set.
                    ZWDwgJni.search(text, 
                            prefs.getBoolean("SearchText_FullMatch", false),
                            prefs.getBoolean("SearchText_MatchCase", false));
                }
                
                return true;
            }
        });
        
        searchField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A first tap on the unfocused field clears the previous search; returning false
                // lets the EditText still take focus and place the cursor.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.isFocused()) {
                    ZWDwgJni.done();
                    searchResultText.setText("");
                    preSearchButton.setEnabled(false);
                    nextSearchButton.setEnabled(false);
                }
                return false;
            }
        });
    }

    public void clearSearchFocus() {
        // Focus is cleared and the keyboard hidden only when the field was actually focused.
        searchFieldHadFocus = searchField.isFocused();
        if (searchFieldHadFocus) {
            searchField.clearFocus();
            hideKeyboard();
        }
    }
    
    public void updateFileCount()
    {
        // Shows the open-file count from the multi-file manager as a plain decimal.
        switchFileButton.getText().setText(String.format("%d", ElreVan_Api_MultiFileManager.shareInstance().fileCount()));
    }

    /**
     * Shows a 1-based position, e.g. index 0 of 5 gives "1/5", and a blank label for no matches;
     * prev and next are enabled only for two or more matches.
     */
    public void updateSearchResult(SearchResult result) {
        if (result.getCount() > 0) {
            searchResultText.setText(String.format("%d/%d", result.getCurrentIndex() + 1, result.getCount()));
        } else {
            searchResultText.setText("");
        }
        if(result.getCount() <= 1){
            preSearchButton.setEnabled(false);
            nextSearchButton.setEnabled(false);
        } else {
            preSearchButton.setEnabled(true);
            nextSearchButton.setEnabled(true);
        }
    }
    
    public void updateUndoRedo()
    {
        undoButton.setEnabled(ZWDwgJni.hasUndo());
        redoButton.setEnabled(ZWDwgJni.hasRedo());
    }
    
    /**
     * Focus and the forced soft keyboard are requested 100 ms later on the field's own message
     * queue, and the request is skipped when the activity holder no longer has an activity.
     */
    public void showKeyboardDelayed() {
        searchField.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(ZWDwgViewerActivity.activityHolder.getActivity() == null){
                    return;
                }
                searchField.requestFocus();
                InputMethodManager mgr = (InputMethodManager) ElreVan_Api_Utility.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(searchField, InputMethodManager.SHOW_FORCED);
            }
        }, 100);
    }

    /**
     * Stores the flag and recomputes which buttons show: a DWF file hides search, undo, redo and
     * edit mode, and fast view also hides undo and redo.
     */
    public void setFastView(boolean supportFastView) {
        fastView = supportFastView;

        searchButton.setVisibility(searchInMoreMenu && !ZWDwgJni.isDwfFile() ? View.VISIBLE : View.GONE);
        undoButton.setVisibility(fastView || ZWDwgJni.isDwfFile()? View.GONE : View.VISIBLE);
        redoButton.setVisibility(fastView || ZWDwgJni.isDwfFile()? View.GONE : View.VISIBLE);
        editModeButton.setVisibility(ZWDwgJni.isDwfFile() ? View.GONE : View.VISIBLE);
        if(!ZWDwgJni.isDwfFile()) {
            try {
                // In fast view the button offers Edit with the edit-mode icon, otherwise Done with
                // the view-mode icon.
                if (supportFastView) {
                    editModeButton.getText().setText(
                            getResources().getString(R.string.Edit));
                    editModeButton
                            .getButton()
                            .setNormalImage(
                                    getResources().getDrawable(
                                            R.drawable.icon_dwg_editmode));
                } else {
                    editModeButton.getText().setText(
                            getResources().getString(R.string.Done));
                    editModeButton
                            .getButton()
                            .setNormalImage(
                                    getResources().getDrawable(
                                            R.drawable.icon_dwg_viewmode));
                }
            } catch (Exception e){
                // A resource failure is printed and the current file is logged to tracking; the
                // native view mode is still set below.
                e.printStackTrace();
                logFileTracking();
            }
        }
        // Passed to the native side for every file type, DWF included.
        ZWDwgJni.setViewMode(supportFastView);
    }
}
