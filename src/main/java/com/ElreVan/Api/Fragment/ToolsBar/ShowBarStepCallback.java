/*
 * Middle step of a bar switch: after the old view is hidden, shows the requested bar's panel and
 * chains ShowBarDoneCallback.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class ShowBarStepCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ShowBarCallback outer;
    
    ShowBarStepCallback(final ShowBarCallback outer) {
        this.outer = outer;
    }
    
    @Override
    public void onComplete() {
        this.outer.fragment.showBar(this.outer.barIndex, new ShowBarDoneCallback(this));
    }
}
