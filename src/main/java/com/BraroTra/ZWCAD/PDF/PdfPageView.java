/*
 * Shows a rendered PDF page in a pinch-zoom image view whose geometry comes from the host's
 * PageState, not from the bitmap alone. The host supplies that state and gets a chrome toggle on
 * each tap. It is held through a weak reference, so the view does not keep it alive. Page bounds
 * and the view-to-page matrix are both built from the view's own matrix, the state's base matrix,
 * and the content size plus a margin on each side.
 */
package com.BraroTra.ZWCAD.PDF;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.boycy815.pinchimageview.PinchImageView;

import java.lang.ref.WeakReference;

import app.render.PageState;

public class PdfPageView extends PinchImageView {
    public interface PdfPageHost {
        public void toggleChrome();

        public PageState getPageState();
    }

    public WeakReference<PdfPageHost> hostRef;

    public PdfPageView(Context context, PdfPageHost host) {
        super(context);
        hostRef = new WeakReference<>(host);

        // Returning false leaves the event unconsumed, so the base view's own touch handling still
        // sees every pinch, drag and click.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hostRef.get().toggleChrome();
            }
        });
    }

    /**
     * The forward chain is view matrix, then base matrix, then two scale steps into page units and
     * a shift by the margins. Inverting that chain turns view coordinates into page coordinates.
     */
    public Matrix getMatrixToPDF() {
        Matrix m = new Matrix();
        p(m);

        PdfPageHost host = hostRef.get();
        PageState state = host.getPageState();
        m.preConcat(state.baseMatrix);

        Matrix posMatrix = new Matrix();
        posMatrix.postScale(state.contentWidth/state.renderSize, state.contentWidth/state.renderSize);
        posMatrix.postScale(state.renderSize/1600, state.renderSize/1600);
        posMatrix.postTranslate(state.marginX, state.marginY);
        m.preConcat(posMatrix);

        m.invert(m);

        return m;
    }


    @Override
    protected float getMaxScale() {
        return 1000;
    }

    @Override
    protected float k(float sx, float sf) {
        if (sx * sf < getMaxScale()) {
            return sf * 2;
        } else {
            return sx;
        }
    }

    @Override
    public RectF q(RectF r) {
        if (r == null) {
            r = new RectF();
        } else {
            r.setEmpty();
        }

        Matrix m = e_2.f();
        p(m);

        PdfPageHost host = hostRef.get();
        PageState state = host.getPageState();
        m.preConcat(state.baseMatrix);

        // The rectangle spans the content plus both margins before mapping; for example, 800 wide
        // with marginX 20 gives 840.
        r.set(0,0,state.contentWidth + state.marginX*2,state.contentHeight + state.marginY*2);
        m.mapRect(r);

        e_2.e(m);

        return r;
    }

    @Override
    public void setImageBitmap(Bitmap b) {
        super.setImageBitmap(b);

        w();

        a = 1.f / e_2.c(hostRef.get().getPageState().baseMatrix)[0];
    }

    @Override
    protected RectF t(Matrix m, float sf, float dx, float dy) {
        Matrix gm = e_2.g(m);
        gm.postScale(sf, sf, dx, dy);

        PdfPageHost host = hostRef.get();
        PageState state = host.getPageState();
        gm.preConcat(state.baseMatrix);

        RectF r = e_2.j(0,0,state.contentWidth +state.marginX*2,state.contentHeight +state.marginY*2);
        gm.mapRect(r);

        e_2.e(gm);

        return r;
    }
}
