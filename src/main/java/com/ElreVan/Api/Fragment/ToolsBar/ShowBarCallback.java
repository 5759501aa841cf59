package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * First step of showing a bar. It hides the selected bar, or the main container when no bar is
 * shown, and then continues with ShowBarStepCallback.
 */
class ShowBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment this$0;
    final int val$barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback val$callback;
    
    ShowBarCallback(final ZWMainToolsbarFragment this$0, final int val$barIndex, final ZWMainToolsbarFragment.ToolbarCallback val$callback) {
        this.this$0 = this$0;
        this.val$barIndex = val$barIndex;
        this.val$callback = val$callback;
    }
    
    @Override
    public void onComplete() {
        final ZWMainToolsbarFragment.ToolbarCallback next = new ShowBarStepCallback(this);
        if (this.this$0.selectedBar == 0) {
            this.this$0.runBarTransition(0, next);
        }
        else {
            this.this$0.runBarTransition(this.this$0.selectedBar, next);
        }
    }
}
