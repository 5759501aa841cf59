/*
 * Writes a one-page PDF into the local client's root, taps it in the local list, and builds the
 * viewer from the intent that tap started. The test then waits for the page bitmap and layout,
 * double-taps, and polls the page matrix until its scale reaches 2. Finally it toggles fullscreen
 * both ways and checks which bars show.
 */
package com.BraroTra.ZWCAD.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.BraroTra.ZWCAD.Activity.ZWMainActivity;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.Fragment.MainScreen;
import com.BraroTra.ZWCAD.Fragment.ZWFileListFragmentTest;
import com.BraroTra.ZWCAD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A PDF tapped in the local tab opens in the PDF viewer: its page is rendered, a double tap zooms
 * in, and the fullscreen button trades the viewer's bars for the button that brings them back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZWPDFViewActivityTest {

    /**
     * Sends a down and an up at the view's centre, 50 ms apart with meta state 0; the view must
     * already be laid out or the centre is 0,0.
     */
    private static void tap(View view, long at) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aPdfOfTheLocalTabOpensZoomsAndGoesFullscreen() throws Exception {
        ZWMainActivity main = MainScreen.start();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        // The file goes in the local client's root so the local tab lists it as "/sheet.pdf".
        File pdf = new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), "sheet.pdf");
        FileOutputStream out = new FileOutputStream(pdf);
        // A minimal PDF with one page, MediaBox 600×300; ISO-8859-1 writes each character as one
        // byte.
        out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 600 300] >> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
        out.close();

        ZWFileListFragmentTest.tap(ZWFileListFragmentTest.localList(main), "/sheet.pdf");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ZWPDFViewActivity.class.getName(), open.getComponent().getClassName());
        ZWPDFViewActivity viewer = Robolectric.buildActivity(ZWPDFViewActivity.class, open).setup().get();

        assertEquals("sheet.pdf", ((TextView) viewer.findViewById(R.id.title_text_view)).getText().toString());
        // Waits until the page is rendered into pinchView and the view has a width, because tap
        // uses its size.
        assertTrue(AppStartSupport.idleUntil(() -> viewer.pinchView != null && viewer.pinchView.getDrawable() != null
                && viewer.pinchView.getWidth() > 0));
        assertTrue(viewer.findViewById(R.id.top_bar).isShown());
        assertFalse(viewer.findViewById(R.id.exit_fullscreen_button).isShown());

        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart are sent so the viewer reads them as a double tap.
        tap(viewer.pinchView, now);
        tap(viewer.pinchView, now + 100);
        float[] values = new float[9];
        assertTrue(AppStartSupport.idleUntil(() -> {
            // Index 0 of a Matrix's values is its X scale, so 2 means the page has zoomed to twice
            // its base scale.
            viewer.pdfDocument.getPageState().baseMatrix.getValues(values);
            return values[0] == 2f;
        }));

        viewer.findViewById(R.id.fullscreen_button).performClick();
        assertFalse(viewer.findViewById(R.id.top_bar).isShown());
        // Leaving fullscreen must bring back the top bar and hide its own button again.
        viewer.findViewById(R.id.exit_fullscreen_button).performClick();
        assertTrue(viewer.findViewById(R.id.top_bar).isShown());
        assertFalse(viewer.findViewById(R.id.exit_fullscreen_button).isShown());
    }
}
