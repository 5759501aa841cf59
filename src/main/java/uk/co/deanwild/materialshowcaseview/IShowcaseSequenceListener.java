/*
 * Adds a skip-click callback to the inherited showcase listener callbacks.
 */
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseSequenceListener extends IShowcaseListener {

    /**
     * Receives the showcase view that the skip event refers to.
     */
    void onShowcaseSkipClicked(MaterialShowcaseView showcase);

}
