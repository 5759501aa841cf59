package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Second step: shows the requested bar, then passes to ShowBarDoneCallback.
 */
class ShowBarStepCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ShowBarCallback this$1;
    
    ShowBarStepCallback(final ShowBarCallback this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onComplete() {
        this.this$1.this$0.showBar(this.this$1.val$barIndex, new ShowBarDoneCallback(this));
    }
}
