package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Runs after the bar is hidden. It shows the main container again before the done step.
 */
class QueuedBarClearCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final QueuedBarCallback this$1;
    final ZWMainToolsbarFragment.ToolbarCallback val$callback;
    
    QueuedBarClearCallback(final QueuedBarCallback this$1, final ZWMainToolsbarFragment.ToolbarCallback val$callback) {
        this.this$1 = this$1;
        this.val$callback = val$callback;
    }
    
    @Override
    public void onComplete() {
        this.this$1.this$0.showBar(0, this.val$callback);
    }
}
