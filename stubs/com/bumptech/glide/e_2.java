// Glide's request calls under their short names (e_2.a = Glide.with; then load, placeholder b,
// error a, disk cache strategy a, into a), handing on to the served Glide.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class e_2 {
    /** Glide.with(activity). */
    public static Requests a(Activity activity) {
        return new Requests(Glide.with(activity));
    }

    public static class Requests {
        private final RequestManager manager;

        Requests(RequestManager manager) {
            this.manager = manager;
        }

        /** load(uri). */
        public Request a(Uri uri) {
            return new Request(manager.load(uri));
        }
    }

    public static class Request {
        private RequestBuilder<Drawable> builder;

        Request(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        /** placeholder(resId). */
        public Request b(int resId) {
            builder = builder.placeholder(resId);
            return this;
        }

        /** error(resId). */
        public Request a(int resId) {
            builder = builder.error(resId);
            return this;
        }

        /** diskCacheStrategy(strategy). */
        public Request a(DiskCacheStrategy strategy) {
            builder = builder.diskCacheStrategy(strategy);
            return this;
        }

        /** into(view). */
        public void a(ImageView view) {
            builder.into(view);
        }
    }
}
