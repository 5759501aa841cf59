package recent;

/**
 * One banner of the home screen, from the banner list: the page it opens ("to"), its picture
 * ("url"), the screen orientation it is drawn for ("horizontal" or "vertical"), and whether the
 * page opens in an outside browser.
 */
public class BannerItem {
    private final String target;
    private final String image;
    private final String orientation;
    private final boolean external;

    public BannerItem(String target, String image, String orientation, boolean external) {
        this.target = target;
        this.image = image;
        this.orientation = orientation;
        this.external = external;
    }

    /**
     * The banner's picture, which the banner pager shows.
     */
    public String getImage() {
        return image;
    }

    /**
     * The page the banner opens.
     */
    public String getUrl() {
        return target;
    }

    public String getOrientation() {
        return orientation;
    }

    public boolean isExternal() {
        return external;
    }
}
