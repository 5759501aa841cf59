// Stand-in for the lzy imagepicker library (no registry serves it): the picker's shared state (short name): its image loader and the
// folders found; the options, the chosen folder and the selection listeners it is given change nothing here.
package com.lzy.imagepicker;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** Told when an image is added to or removed from the selection. */
    public interface a_2 {
        void a(int position, ImageItem item, boolean isAdd);
    }

    private static final b INSTANCE = new b();

    private ImageLoader imageLoader;
    private List<ImageFolder> imageFolders = new ArrayList<ImageFolder>();

    /** The shared picker. */
    public static b a() {
        return INSTANCE;
    }

    /** Clears the folders. */
    public void s() {
        imageFolders = new ArrayList<ImageFolder>();
    }

    /** Sets the image loader. */
    public void a(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /** Adds a selection listener. */
    public void a(a_2 listener) {
    }

    /** Whether the grid offers the camera. */
    public void a(boolean showCamera) {
    }

    /** Whether a picked image is cropped. */
    public void b(boolean crop) {
    }

    /** Whether several images may be picked. */
    public void c(boolean multiMode) {
    }

    /** Chooses a folder. */
    public void a(int position) {
    }

    /** The folders found. */
    public List<ImageFolder> n() {
        return imageFolders;
    }

    /** Sets the folders found. */
    public void a(List<ImageFolder> folders) {
        imageFolders = folders;
    }
}
