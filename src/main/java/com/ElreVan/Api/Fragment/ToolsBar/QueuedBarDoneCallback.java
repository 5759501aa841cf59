package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Clears the current toolbar (index 0), then takes the next queued request.
 */
class QueuedBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final QueuedBarCallback this$1;
    
    QueuedBarDoneCallback(final QueuedBarCallback this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onComplete() {
        this.this$1.this$0.switchToolbar(this.this$1.val$barIndex);
        this.this$1.this$0.processNextRequest(this.this$1.val$callback);
    }
}
