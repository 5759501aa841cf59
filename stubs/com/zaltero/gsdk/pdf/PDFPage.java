/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): a page,
 * known to the wrappers by its native handle (0 once released).
 */
package com.zaltero.gsdk.pdf;

public class PDFPage {
    protected long handle;

    protected PDFPage(long handle) {
        this.handle = handle;
    }

    public long getHandle() {
        return handle;
    }
}
