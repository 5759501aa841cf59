/*
 * Last step of a bar switch: after the new bar is shown, switchToolbar makes it current and the
 * queue moves on with the original callback.
 */
package com.ElreVan.Api.Fragment.ToolsBar;

class ShowBarDoneCallback implements ZWMainToolsbarFragment.ToolbarCallback
{
    final ShowBarStepCallback step;
    
    ShowBarDoneCallback(final ShowBarStepCallback step) {
        this.step = step;
    }
    
    @Override
    public void onComplete() {
        this.step.outer.fragment.switchToolbar(this.step.outer.barIndex);
        this.step.outer.fragment.processNextRequest(this.step.outer.callback);
    }
}
