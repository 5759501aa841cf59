/*
 * First step of switching to a bar below index 21: hides the currently selected bar's view, or the
 * main container when no bar is selected, and then ShowBarStepCallback shows the requested bar.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class ShowBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment fragment;
    final int barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback callback;
    
    ShowBarCallback(final ZWMainToolsbarFragment fragment, final int barIndex, final ZWMainToolsbarFragment.ToolbarCallback callback) {
        this.fragment = fragment;
        this.barIndex = barIndex;
        this.callback = callback;
    }
    
    @Override
    public void onComplete() {
        final ZWMainToolsbarFragment.ToolbarCallback next = new ShowBarStepCallback(this);
        // Both branches pass the index of the view to hide, and a selectedBar of 0 means the main
        // container.
        if (this.fragment.selectedBar == 0) {
            this.fragment.runBarTransition(0, next);
        }
        else {
            this.fragment.runBarTransition(this.fragment.selectedBar, next);
        }
    }
}
