/*
 * Draws its bitmap drawable cropped to a circle inside a square view. onMeasure squares the view
 * to its longer measured side and stores half of that side as the radius. onDraw then scales the
 * bitmap through a shader so its shorter side equals the diameter and paints a filled circle with
 * it. With no drawable it falls back to normal image drawing.
 */
package com.BraroTra.ZWCAD.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ZWCircleImageView extends AppCompatImageView {
    /**
     * Set only in onMeasure, so it stays 0 until the first measure pass.
     */
    private int radius;
    private Paint paint;
    private float scale;

    public ZWCircleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZWCircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        paint = new Paint();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            float minValue = Math.min(bitmap.getHeight(), bitmap.getWidth());
            // Example: radius 50 with a 200x400 bitmap gives minValue 200 and scale 0.5. The
            // bitmap is drawn as 100x200 from the origin, so the circle shows its top 100x100
            // part.
            scale = ((float) (radius * 2)) / minValue;
            //缩放图片，使其短边与圆的直径相等
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawCircle(radius, radius, radius, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //画圆只需要绘制正方形，所以取宽高中最大值
        //获得到最大值
        int max = Math.max(getMeasuredWidth(), getMeasuredHeight());
        radius = max / 2;
        // Example: a measured 120x80 becomes 120x120 with radius 60.
        setMeasuredDimension(max, max);
    }
}
