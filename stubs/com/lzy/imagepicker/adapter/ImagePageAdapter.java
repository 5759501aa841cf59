// Stand-in for the lzy imagepicker library (no registry serves it): one zoomable page per image; a tap on a page goes to the a_2 listener.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.boycy815.pinchimageview.PinchImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

public class ImagePageAdapter extends PagerAdapter {
    /** Told of a tap on a page, with where it landed. */
    public interface a_2 {
        void a(View view, float x, float y);
    }

    private final Activity activity;
    private final ArrayList<ImageItem> images;
    private a_2 listener;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images == null ? new ArrayList<ImageItem>() : images;
    }

    /** Sets the tap listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final PinchImageView page = new PinchImageView(activity);
        final float[] touch = new float[2];
        page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch[0] = event.getX();
                touch[1] = event.getY();
                return false;
            }
        });
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the last touch point in view pixels, while the library's adapter
                    // passes PhotoView's tap point as a fraction of the image, from 0 to 1.
                    listener.a(v, touch[0], touch[1]);
                }
            }
        });
        ImageLoader loader = com.lzy.imagepicker.b.a().getImageLoader();
        if (loader != null) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            loader.displayImagePreview(activity, images.get(position).path, page, width, height);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
