/*
 * Draws a colour swatch over the ZWImageButton it extends: a fill in the chosen colour, then an
 * outline whose paint depends on whether the button is selected. The shape is a plain rectangle or
 * a rounded one with a radius given in dp. setColorStyle picks the outline colour and width for
 * the normal and selected states. setFillColor, setIsRect and setRound each invalidate so the
 * swatch redraws.
 */
package com.ElreVan.Api.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ElreVan.Api.R;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;

public class ZWColorButton extends ZWImageButton {
	private RectF bounds = new RectF();
	private boolean isRect;
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint selectedPaint = new Paint();
	/**
	 * Corner radius in dp, converted to pixels at draw time.
	 */
	private int roundRadius = 8;
	
	public ZWColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Alpha is always 255, so the fill is opaque.
	 */
	public void setFillColor(int r, int g, int b) {
		fillPaint.setARGB(255, r, g, b);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The rect is inset by one dp on the left and top and by two on the right and bottom. At 2
		// px per dp and a 100 px width, it runs from x=2 to x=96.
		float blank = ElreVan_Api_Utility.dip2px(1);
		RectF rect = new RectF(blank, blank, canvas.getWidth() - blank * 2, canvas.getHeight() - blank * 2);
		if (isRect) {
			canvas.drawRect(rect, fillPaint);
		} else {
			canvas.drawRoundRect(rect, ElreVan_Api_Utility.dip2px(roundRadius), ElreVan_Api_Utility.dip2px(roundRadius), fillPaint);
		}
		
		Paint paint;
		// The outline paint follows the selection state, so toggling selection changes only the
		// border.
		if (isSelected()) {
			paint = selectedPaint;
		} else {
			paint = strokePaint;
		}
		
		if (paint != null) {
			if (isRect) {
				canvas.drawRect(rect, paint);
			} else {
				canvas.drawRoundRect(rect, ElreVan_Api_Utility.dip2px(roundRadius), ElreVan_Api_Utility.dip2px(roundRadius), paint);
			}
		}
		
	}

	public void setIsRect(boolean isRect) {
		this.isRect = isRect;
		invalidate();
	}

	public void setRound(int roundRadius) {
		this.roundRadius = roundRadius;
		invalidate();
	}

	/**
	 * Styles 1, 3 and 5 set both outline paints. Styles 2 and 4 set only the normal one and leave
	 * selectedPaint as it was. Any other value changes no colours. This method does not
	 * invalidate, so changes appear on the next redraw.
	 */
	public void setColorStyle(int style) {
		switch (style) {
		case 1:
			strokePaint.setColor(this.getContext().getResources().getColor(R.color.zw5_transparent));
			strokePaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			strokePaint.setStyle(Paint.Style.STROKE);
			
			selectedPaint.setColor(this.getContext().getResources().getColor(R.color.zw5_dwg_blue));
			selectedPaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			selectedPaint.setStyle(Paint.Style.STROKE);
			break;
		case 2:
			strokePaint.setColor(this.getContext().getResources().getColor(R.color.zw5_background2));
			strokePaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case 3:
			strokePaint.setColor(this.getContext().getResources().getColor(R.color.zw5_background2));
			strokePaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			strokePaint.setStyle(Paint.Style.STROKE);
			
			selectedPaint.setColor(this.getContext().getResources().getColor(R.color.zw5_dwg_blue));
			selectedPaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			selectedPaint.setStyle(Paint.Style.STROKE);
			break;
		case 4:
			strokePaint.setColor(this.getContext().getResources().getColor(R.color.zw5_dwg_blue));
			strokePaint.setStrokeWidth(ElreVan_Api_Utility.dip2px(2));
			strokePaint.setStyle(Paint.Style.STROKE);
			break;
		case 5:
			strokePaint.setColor(this.getContext().getResources().getColor(R.color.zw5_transparent));
			// Style 5 uses 8 raw pixels, not a dp value.
			strokePaint.setStrokeWidth(8);
			strokePaint.setStyle(Paint.Style.STROKE);
			
			selectedPaint.setColor(this.getContext().getResources().getColor(R.color.zw5_dwg_white));
			selectedPaint.setStrokeWidth(8);
			selectedPaint.setStyle(Paint.Style.STROKE);
			break;
		default:
			break;
		}
		
		// Anti-aliasing is turned on for both paints whatever the style.
		strokePaint.setAntiAlias(true);
		if (selectedPaint != null) {
			selectedPaint.setAntiAlias(true);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
	}

}
