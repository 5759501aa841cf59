package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Final step: records the bar as current, then takes the next queued request.
 */
class ShowBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ShowBarStepCallback this$2;
    
    ShowBarDoneCallback(final ShowBarStepCallback this$2) {
        this.this$2 = this$2;
    }
    
    @Override
    public void onComplete() {
        this.this$2.this$1.this$0.switchToolbar(this.this$2.this$1.val$barIndex);
        this.this$2.this$1.this$0.processNextRequest(this.this$2.this$1.val$callback);
    }
}
