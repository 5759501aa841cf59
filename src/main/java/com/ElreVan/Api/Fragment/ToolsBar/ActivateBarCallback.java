package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Opens unit panel 22 or 23 through activateBar. ActivateBarDoneCallback then moves the queue to
 * its next request.
 */
class ActivateBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment this$0;
    final int val$barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback val$callback;
    
    ActivateBarCallback(final ZWMainToolsbarFragment this$0, final int val$barIndex, final ZWMainToolsbarFragment.ToolbarCallback val$callback) {
        this.this$0 = this$0;
        this.val$barIndex = val$barIndex;
        this.val$callback = val$callback;
    }
    
    @Override
    public void onComplete() {
        this.this$0.activateBar(this.val$barIndex, new ActivateBarDoneCallback(this));
    }
}
