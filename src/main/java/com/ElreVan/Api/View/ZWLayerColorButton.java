package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

/**
 * Image button that paints the layer colour as a rounded rectangle over the whole button.
 */
public class ZWLayerColorButton extends ZWImageButton {
    // region 私有成员变量。
    private int red , green, blue;
    // endregion

    // region 构造函数。
	/**
	 * 构造一个层颜色按钮。
	 * @param context 环境。
	 * @param attrs 属性。
	 */
	public ZWLayerColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	// endregion

	// region 公共方法。
    /**
     * 设置层的颜色。
     * @param r 红色。
     * @param g 绿色。
     * @param b 蓝色。
     */
	public void setColor(int r ,int g, int b) {
        // Values are stored unclamped and are expected in 0..255, the range setARGB takes.
        red = r ;
        green = g ;
        blue = b ;
        this.invalidate();
    }
    // endregion

    // region 重写方法。
    /**
     * 绘画层颜色。
     * @param canvas 画布。
     */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Paint paint = new Paint();
        // Always fully opaque. Before setColor is called it draws black (0, 0, 0).
        paint.setARGB(255, red, green, blue);
        
        // Drawn after super, so it covers the image, with an 8dp corner radius.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, ElreVan_Api_Utility.dip2px(8), ElreVan_Api_Utility.dip2px(8), paint);
	}
	// endregion
}
