/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): a path
 * object of a page.
 */
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.pdf.PDFPage;

public class PathObject extends PageObject {
    protected PathObject(PDFPage page, long handle) {
        super(page, handle);
    }

    @Override
    public int getType() {
        return TYPE_PATH;
    }
}
