/*
 * Scans a code with the camera and returns its text to the caller as the "MagicCode" extra with
 * RESULT_OK. onCreate builds a ZXingScannerView in code and overrides its a method to return a
 * CustomViewFinderView. That view draws a hint line centred above the framing rectangle. onResume
 * registers this activity as the result handler before calling d, and onPause calls f, so
 * handleResult can fire only between the two.
 */
package com.BraroTra.ZWCAD.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.ElreVan.Api.Activity.ZWBaseActivity;
import com.ElreVan.Api.Fragment.ZWCommonActionbar;
import com.ElreVan.Api.publicApi.ElreVan_Api_Utility;
import com.BraroTra.ZWCAD.R;
import com.google.zxing.Result;

import app.scan.Viewfinder;

import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ZWScannerMagicCodeActivity extends ZWBaseActivity
        implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    /**
     * Applies only the top, left and right insets to the outer container; the bottom inset is not
     * used.
     */
    @Override
    protected void applyInsetMargins(int left, int right, int top, int bottom) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ZWCP_MagicCode_OuterContainer);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layout.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_magiccode);

        ElreVan_Api_Utility.onAppStart(this);

        setupWindow();

        ZWCommonActionbar mActionbar = (ZWCommonActionbar) findViewById(R.id.ZWCP_MagicCode_Actionbar);
        mActionbar.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The anonymous subclass swaps in CustomViewFinderView. Border colour and square shape are
        // then set on whatever getViewFinderView returns.
        scannerView = new ZXingScannerView(this) {
            @Override
            protected Viewfinder a(Context context) {
                return new CustomViewFinderView(context);
            }
        };
        scannerView.getViewFinderView().setBorderColor(getResources().getColor(R.color.zwcp_blue_color));
        scannerView.getViewFinderView().setIsSquare(true);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ZWCP_MagicCode_inner_container);
        layout.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.f();

        ElreVan_Api_Utility.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.d();

        ElreVan_Api_Utility.onResume(this);
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        intent.putExtra("MagicCode", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * View finder that also paints a localized hint string above the scanning frame, using a paint
     * set up once at construction.
     */
    private static class CustomViewFinderView extends ViewFinderView {
        private int textWidth = 0;
        private int textX = 0;
        public String hintText;

        public final Paint textPaint = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            this.initTextPaint();
        }

        /**
         * Constructor for inflation from XML; it sets up the same paint as the code path.
         */
        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.initTextPaint();
        }

        /**
         * Converts 18sp to pixels with the display metrics and measures the hint once. For
         * example, at density 3 the text size is 54 px, and textWidth is the hint's measured
         * bounds width.
         */
        private void initTextPaint() {
            int color = getContext().getResources().getColor(R.color.zwcp_gray_dark_color);
            textPaint.setColor(color);
            textPaint.setAntiAlias(true);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    18, getResources().getDisplayMetrics());
            textPaint.setTextSize(textSize);

            hintText = getResources().getString(R.string.magiccode_hint_resolution);

            Rect boundRect = new Rect();
            textPaint.getTextBounds(hintText, 0, hintText.length(), boundRect);
            textWidth = boundRect.width();
        }

        /**
         * The baseline sits textSize + 10 px above the frame top, and x centres the text over the
         * frame. With a 54 px size, a frame left of 60 and width 600, and a 400 px hint, y is top
         * − 64 and x is 60 + (600 − 400) / 2 = 160. With no frame, y stays at textSize + 10 and x
         * is canvas width − textSize − 10.
         */
        private void drawHint(Canvas canvas) {
            Rect rect = getFramingRect();

            float textY = textPaint.getTextSize() + 10;
            if (rect != null) {
                textY = rect.top - textY;
                textX = ((rect.width() - textWidth) / 2) + rect.left;
            } else {
                textX = (int) (canvas.getWidth() - textPaint.getTextSize() - 10);
            }

            canvas.drawText(hintText, textX, textY, textPaint);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The hint is drawn after the base view finder so it is not covered by the mask and
            // border.
            super.onDraw(canvas);
            this.drawHint(canvas);
        }
    }
}
