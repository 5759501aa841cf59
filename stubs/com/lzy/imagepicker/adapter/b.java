// Stand-in for the lzy imagepicker library (no registry serves it): the grid of a folder's images (short name); a tap on a cell goes to the
// c listener.
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.ImageLoader;

import java.util.ArrayList;

/**
 * Every cell here is an image, with no camera cell and no selection check box, both of which the
 * library's grid adapter draws.
 */
public class b extends RecyclerView.Adapter<b.Holder> {
    /** Told of a tap on a cell. */
    public interface c {
        void a(View view, ImageItem item, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    /** An image as tall as it is wide. */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private final Activity activity;
    private ArrayList<ImageItem> images;
    private c listener;

    public b(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images == null ? new ArrayList<ImageItem>() : images;
    }

    /** Shows images instead; null shows none. */
    public void a(ArrayList<ImageItem> images) {
        this.images = images == null ? new ArrayList<ImageItem>() : images;
        notifyDataSetChanged();
    }

    /** Sets the tap listener. */
    public void a(c listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new SquareImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final ImageItem item = images.get(position);
        ImageView image = (ImageView) holder.itemView;
        ImageLoader loader = com.lzy.imagepicker.b.a().getImageLoader();
        if (loader != null) {
            // Cells here are a third of the screen width, where the library works out the cell
            // width from the screen's dpi with at least four columns.
            int size = activity.getResources().getDisplayMetrics().widthPixels / 3;
            loader.displayImage(activity, item.path, image, size, size);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int at = holder.getAdapterPosition();
                    listener.a(v, images.get(at), at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
