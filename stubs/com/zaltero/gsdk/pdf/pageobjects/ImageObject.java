/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): a image
 * object of a page.
 */
package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.pdf.PDFPage;

public class ImageObject extends PageObject {
    protected ImageObject(PDFPage page, long handle) {
        super(page, handle);
    }

    @Override
    public int getType() {
        return TYPE_IMAGE;
    }
}
