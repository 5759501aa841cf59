package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Closes the selected bar: it hides the bar and then shows the main container. With no bar
 * selected, it goes straight to the completion step.
 */
class QueuedBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment this$0;
    final int val$barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback val$callback;
    
    QueuedBarCallback(final ZWMainToolsbarFragment this$0, final int val$barIndex, final ZWMainToolsbarFragment.ToolbarCallback val$callback) {
        this.this$0 = this$0;
        this.val$barIndex = val$barIndex;
        this.val$callback = val$callback;
    }
    
    @Override
    public void onComplete() {
        final QueuedBarDoneCallback done = new QueuedBarDoneCallback(this);
        if (this.this$0.selectedBar > 0) {
            this.this$0.runBarTransition(this.this$0.selectedBar, new QueuedBarClearCallback(this, done));
        } else {
            done.onComplete();
        }
    }
}
