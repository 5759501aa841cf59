/*
 * After the selected bar has been hidden, shows the main container (bar index 0) and passes the
 * done step on, so switchToolbar runs only after that show completes.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class QueuedBarClearCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final QueuedBarCallback outer;
    final ZWMainToolsbarFragment.ToolbarCallback done;
    
    QueuedBarClearCallback(final QueuedBarCallback outer, final ZWMainToolsbarFragment.ToolbarCallback done) {
        this.outer = outer;
        this.done = done;
    }
    
    @Override
    public void onComplete() {
        this.outer.fragment.showBar(0, this.done);
    }
}
