// Stand-in for the MaterialShowcaseView library (no registry serves it): told when a showcase is shown and dismissed.
package uk.co.deanwild.materialshowcaseview;

public interface IShowcaseListener {
    void onShowcaseDisplayed(MaterialShowcaseView showcase);

    void onShowcaseDismissed(MaterialShowcaseView showcase);
}
