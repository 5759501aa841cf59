package com.BraroTra.ZWCAD.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ElreVan.Api.Jni.ShadowZWDwgJni;
import com.ElreVan.Api.publicApi.ElreVan_Api_ApplicationContext;
import com.BraroTra.ZWCAD.AppStartSupport;
import com.BraroTra.ZWCAD.Client.ClientManager;
import com.BraroTra.ZWCAD.R;
import com.BraroTra.ZWCAD.ZWApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.render.PageRenderer;

/**
 * A local PDF opens in the PDF viewer and its page is rendered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ZWApplication.class)
public class ZWPDFViewActivityTest {

    @Test
    public void aLocalPdfOpensAndRenders() throws Exception {
        ZWApplication app = AppStartSupport.agreeToPrivacy();
        // the test begins behind the engine's expiry check by its own call
        ShadowZWDwgJni.setExpiredForTest(false);
        File pdf = new File(ClientManager.getInstance().getLocalClient().rootLocalPath(), "sheet.pdf");
        pdf.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(pdf);
        out.write(("%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 600 300] >> endobj\n%%EOF\n").getBytes("ISO-8859-1"));
        out.close();

        ElreVan_Api_ApplicationContext context = ElreVan_Api_ApplicationContext.getInstance();
        assertEquals(ZWPDFViewActivity.class, context.activityForFile(pdf.getPath()));
        context.pushNewFile(pdf.getPath(), 2);
        ZWPDFViewActivity viewer = Robolectric.buildActivity(ZWPDFViewActivity.class).setup().get();

        assertEquals("sheet.pdf", ((TextView) viewer.findViewById(R.id.title_text_view)).getText().toString());
        assertTrue(AppStartSupport.idleUntil(() -> viewer.pinchView != null && viewer.pinchView.getDrawable() != null));
        assertNotNull(PageRenderer.outputBitmap);
    }
}
