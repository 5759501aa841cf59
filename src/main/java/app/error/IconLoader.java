/*
 * Maps fixed icon file names to drawable resource ids through a lazily built, weakly held table,
 * and decodes a matched resource into a bitmap rescaled for the display and flipped top to bottom.
 * getIconBitmap chains the two steps: it looks up the id with getIconResourceId and, when one is
 * found, passes it to loadScaledBitmap. Everything is static and reads resources through the
 * context stored by setContext, so setContext must run before any bitmap is loaded.
 */
package app.error;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class IconLoader {
    /**
     * Context behind every resource read; it stays null until setContext is called.
     */
    private static Context appContext;
    /**
     * Held weakly so the garbage collector may drop the table; getIconResourceId rebuilds it
     * whenever get returns null.
     */
    private static WeakReference<HashMap<String, Integer>> iconIdCache = new WeakReference(null);

    /**
     * Decodes the raw resource and redraws it into a new ARGB_8888 bitmap sized for the screen and
     * mirrored vertically; the decoded source is recycled and the caller owns the returned bitmap.
     */
    public static Bitmap loadScaledBitmap(int resId) {
        TypedValue value = new TypedValue();
        // Passing a TypedValue makes openRawResource fill value.density with the density of the
        // resource's folder, which the scale below divides by.
        InputStream rawStream = appContext.getResources().openRawResource(resId, value);
        Bitmap converBmp;
        try {
            converBmp = BitmapFactory.decodeStream(rawStream);
        } finally {
            // The stream is closed even if decoding throws; a failed close is ignored.
            try {
                rawStream.close();
            } catch (IOException ignored) {
            }
        }
        // Scale is 160 times sScale over the resource density, e.g. sScale 2.0 with a 160 dpi
        // resource gives 2.0 and turns 100x50 into 200x100, while a 320 dpi resource gives 1.0.
        float scale = (160.0f * ElreVan_Api_Utility.sScale) / ((float) value.density);
        // The int cast truncates, so 33 pixels at scale 1.5 gives 49, not 50.
        int nBmpWidth = (int) (((float) converBmp.getWidth()) * scale);
        int nBmpHeight = (int) (((float) converBmp.getHeight()) * scale);
        Bitmap outBitmap = Bitmap.createBitmap(nBmpWidth, nBmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        canvas.save();
        // Scale to screen density and flip vertically
        canvas.scale(scale, -scale);
        // After scale(s, -s) a source y lands at device y = -s(y + ty); with ty = -h/s this is h -
        // s*y, e.g. h 100, s 2 maps source row 0 to 100 and row 50 to 0, filling the output upside
        // down.
        canvas.translate(0.0f, -nBmpHeight / scale);
        canvas.drawBitmap(converBmp, 0.0f, 0.0f, new Paint());
        // The source pixels are no longer needed once drawn into outBitmap.
        converBmp.recycle();
        return outBitmap;
    }

    public static int getIconResourceId(String iconName) {
        // Copying the weak referent into a local keeps the table alive for the rest of this call.
        HashMap<String, Integer> iconIds = iconIdCache.get();
        if (iconIds == null) {
            iconIds = new HashMap();
            // Keys include the .png extension and match exactly and case-sensitively, so
            // "osnap_cross.png" finds nothing.
            iconIds.put("icon_common_location.png", Integer.valueOf(R.drawable.icon_common_location));
            iconIds.put("icon_edit_point1.png", Integer.valueOf(R.drawable.icon_edit_point1));
            iconIds.put("icon_edit_point2.png", Integer.valueOf(R.drawable.icon_edit_point2));
            iconIds.put("icon_edit_point3.png", Integer.valueOf(R.drawable.icon_edit_point3));
            iconIds.put("icon_edit_start.png", Integer.valueOf(R.drawable.icon_edit_start));
            iconIds.put("icon_edit_end.png", Integer.valueOf(R.drawable.icon_edit_end));
            iconIds.put("icon_edit_move.png", Integer.valueOf(R.drawable.icon_edit_move));
            iconIds.put("icon_edit_copy.png", Integer.valueOf(R.drawable.icon_edit_copy));
            iconIds.put("icon_edit_rotate.png", Integer.valueOf(R.drawable.icon_edit_rotate));
            iconIds.put("icon_edit_scale.png", Integer.valueOf(R.drawable.icon_edit_scale));
            iconIds.put("icon_edit_mirror.png", Integer.valueOf(R.drawable.icon_edit_mirror));
            iconIds.put("icon_edit_align.png", Integer.valueOf(R.drawable.icon_edit_align));
            iconIds.put("Dimension_Point.png", Integer.valueOf(R.drawable.dimension_point));
            iconIds.put("MagnifierMask.png", Integer.valueOf(R.drawable.magnifiermask));
            iconIds.put("MagnifierGlass.png", Integer.valueOf(R.drawable.magnifierglass));
            iconIds.put("ScreenOSnap.png", Integer.valueOf(R.drawable.screenosnap));
            iconIds.put("OSnap_Cross.png", Integer.valueOf(R.drawable.osnap_cross));
            iconIds.put("OSnap_EndPoint.png", Integer.valueOf(R.drawable.osnap_endpoint));
            iconIds.put("OSnap_MidPoint.png", Integer.valueOf(R.drawable.osnap_midpoint));
            iconIds.put("OSnap_CenterPoint.png", Integer.valueOf(R.drawable.osnap_centerpoint));
            iconIds.put("OSnap_NodePoint.png", Integer.valueOf(R.drawable.osnap_nodepoint));
            iconIds.put("OSnap_QuadPoint.png", Integer.valueOf(R.drawable.osnap_quadpoint));
            iconIds.put("OSnap_IntersectPoint.png", Integer.valueOf(R.drawable.osnap_intersectpoint));
            iconIds.put("OSnap_InsPoint.png", Integer.valueOf(R.drawable.osnap_inspoint));
            iconIds.put("OSnap_PerpPoint.png", Integer.valueOf(R.drawable.osnap_perppoint));
            iconIds.put("OSnap_TanPoint.png", Integer.valueOf(R.drawable.osnap_tanpoint));
            iconIds.put("OSnap_NearPoint.png", Integer.valueOf(R.drawable.osnap_nearpoint));
            iconIds.put("OSnap_ParPoint.png", Integer.valueOf(R.drawable.osnap_parpoint));
            iconIds.put("MagnifierCross.png", Integer.valueOf(R.drawable.magnifiercross));
            iconIds.put("PopMenuBackground.png", Integer.valueOf(R.drawable.popmenubackground));
            iconIds.put("SelectionSetGrip.png", Integer.valueOf(R.drawable.selection_set_grip));
            iconIds.put("SelectionSetRotate.png", Integer.valueOf(R.drawable.selection_set_rotate));
            iconIds.put("SelectionSetCenter.png", Integer.valueOf(R.drawable.selection_set_center));
            iconIdCache = new WeakReference(iconIds);
        }

        // Unknown names, including null, give 0, which is never a valid Android resource id.
        return iconIds.containsKey(iconName) ? iconIds.get(iconName).intValue() : 0;
    }

    /**
     * Unknown names return null without touching resources.
     */
    public static Bitmap getIconBitmap(String iconName) {
        int resourceId = getIconResourceId(iconName);
        if (resourceId == 0) {
            return null;
        }
        return loadScaledBitmap(resourceId);
    }

    public static void setContext(Context ctx) {
        appContext = ctx;
    }
}
