/*
 * Opens a unit panel for a queued index of 22 or higher: onComplete calls activateBar with the
 * stored index, and ActivateBarDoneCallback then resumes the queue with the stored callback.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class ActivateBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment fragment;
    final int barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback callback;
    
    ActivateBarCallback(final ZWMainToolsbarFragment fragment, final int barIndex, final ZWMainToolsbarFragment.ToolbarCallback callback) {
        this.fragment = fragment;
        this.barIndex = barIndex;
        this.callback = callback;
    }
    
    @Override
    public void onComplete() {
        this.fragment.activateBar(this.barIndex, new ActivateBarDoneCallback(this));
    }
}
