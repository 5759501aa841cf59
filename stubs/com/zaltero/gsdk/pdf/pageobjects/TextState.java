/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): the text
 * state that the engine fills in and reads for a text object.
 */
package com.zaltero.gsdk.pdf.pageobjects;

public class TextState {
    /** The font object of the engine; null when none is set. */
    public Object font;
    public float fontSize;
    public int textMode;
}
