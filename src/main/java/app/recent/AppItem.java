/*
 * Plain holder for one app entry's title, path, name, thumbnail and icon, each starting null until
 * a setter or the two-argument constructor fills it.
 */
package app.recent;

import android.graphics.drawable.Drawable;

public class AppItem {

    private String title;
    private Drawable thumbnail;
    private Drawable icon;
    private String path;
    private String name;

    public String getTitle() {
        return title;
    }

    public String getPath(){return path;}

    public Drawable getIcon(){return icon;}

    public Drawable getThumbnail(){return thumbnail;}

    public String getName(){return name;}

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnail(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AppItem() {}

    /**
     * Sets only title and thumbnail; path, name and icon stay null here.
     */
    public AppItem(String title, Drawable thumbnail) {
        this.title = title;
        this.thumbnail = thumbnail;
    }

}
