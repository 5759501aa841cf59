/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): the
 * marked content of a page object, by its native handle.
 */
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.pdf.PDFPage;

public class MarkedContent {
    protected PDFPage page;
    protected long handle;

    protected MarkedContent(PDFPage page, long handle) {
        this.page = page;
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }
}
