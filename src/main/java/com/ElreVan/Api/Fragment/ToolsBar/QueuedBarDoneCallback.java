/*
 * Last step of a close request: passes the stored index to switchToolbar (0 in the queue's use),
 * then takes the next queued request with the original callback.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class QueuedBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final QueuedBarCallback outer;
    
    QueuedBarDoneCallback(final QueuedBarCallback outer) {
        this.outer = outer;
    }
    
    @Override
    public void onComplete() {
        this.outer.fragment.switchToolbar(this.outer.barIndex);
        this.outer.fragment.processNextRequest(this.outer.callback);
    }
}
