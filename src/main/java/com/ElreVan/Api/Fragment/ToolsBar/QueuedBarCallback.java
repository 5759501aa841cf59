package com.ElreVan.Api.Fragment.ToolsBar;

/**
 * Closes the selected bar: it hides the bar and then shows the main container. With no bar
 * selected, it goes straight to the completion step.
 */
class QueuedBarCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ZWMainToolsbarFragment fragment;
    final int barIndex;
    final ZWMainToolsbarFragment.ToolbarCallback callback;
    
    QueuedBarCallback(final ZWMainToolsbarFragment fragment, final int barIndex, final ZWMainToolsbarFragment.ToolbarCallback callback) {
        this.fragment = fragment;
        this.barIndex = barIndex;
        this.callback = callback;
    }
    
    @Override
    public void onComplete() {
        final QueuedBarDoneCallback done = new QueuedBarDoneCallback(this);
        if (this.fragment.selectedBar > 0) {
            this.fragment.runBarTransition(this.fragment.selectedBar, new QueuedBarClearCallback(this, done));
        } else {
            done.onComplete();
        }
    }
}
