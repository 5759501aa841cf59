/*
 * Runs once activateBar has finished and passes the request's original callback back to
 * processNextRequest, so the next queued bar index is handled.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class ActivateBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ActivateBarCallback outer;
    
    ActivateBarDoneCallback(final ActivateBarCallback outer) {
        this.outer = outer;
    }
    
    @Override
    public void onComplete() {
        this.outer.fragment.processNextRequest(this.outer.callback);
    }
}
