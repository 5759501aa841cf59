/*
 * Adds a view-mode bar above a file list that is shown from the sliding menu. While this screen is
 * attached, it turns on the action bar's up arrow and tells the main activity to show its sub menu
 * and lock sliding. onDestroyView turns both of those off again. The bar stays visible except
 * while multi-choice mode is active, and the up arrow returns to the menu.
 */
package com.BraroTra.ZWCAD.Fragment.SlidingMenu;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragment;
import com.BraroTra.ZWCAD.R;

public abstract class ZWFileListViewModeBaseFragment extends ZWFileListFragment implements SlidingMenuContent {
    protected View viewModeGroup;
    protected Button viewModeButton;
    
    public ZWFileListViewModeBaseFragment() {
        super();
    }
    
    //override methods
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The activity may have no action bar, so the up arrow is only enabled when one exists.
        ActionBar actionBar = getActivity().getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(true);
        ((ZWMainActivity)getActivity()).setSlidingLocked(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        // rootView is filled in by super.onCreateView, so that call has to come first; subclasses
        // likewise rely on viewModeButton being set by this method before they use it.
        viewModeGroup = rootView.findViewById(R.id.listviewModeGroup);
        viewModeButton = (Button)rootView.findViewById(R.id.listviewModeBtn);
        
        viewModeGroup.setVisibility(View.VISIBLE);
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        // These two calls reverse the pair made in onActivityCreated, so that leaving this screen
        // unlocks sliding and hides the sub menu.
        super.onDestroyView();
        
        ((ZWMainActivity)getActivity()).setSubMenuShown(false);
        ((ZWMainActivity)getActivity()).setSlidingLocked(false);
    }
        
    @Override
    protected void enterMultiChoice() {
        super.enterMultiChoice();
        
        // The bar is hidden while items are selected, and exitMultiChoice shows it again.
        viewModeGroup.setVisibility(View.GONE);
    }
    
    @Override
    public void exitMultiChoice() {
        super.exitMultiChoice();
        
        viewModeGroup.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the bar from the current multiChoiceMode flag, giving the same result as
     * enterMultiChoice or exitMultiChoice without switching the mode itself.
     */
    protected void updateListModeVisibility() {
        if(multiChoiceMode) {
            viewModeGroup.setVisibility(View.GONE);
        }
        else {
            viewModeGroup.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        // The home item is the up arrow enabled above; it returns to the menu and consumes the
        // event, and every other item goes to the superclass.
        case android.R.id.home:
            ((ZWMainActivity)getActivity()).backToMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
