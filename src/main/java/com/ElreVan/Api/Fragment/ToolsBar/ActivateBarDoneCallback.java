package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * After the unit panel opens, the next queued request is taken.
 */
class ActivateBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ActivateBarCallback this$1;
    
    ActivateBarDoneCallback(final ActivateBarCallback this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onComplete() {
        this.this$1.this$0.processNextRequest(this.this$1.val$callback);
    }
}
