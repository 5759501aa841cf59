/*
 * Stand-in for the PDF SDK behind com.zaltero.gsdk (a closed native engine, not served): the base
 * of markup annotations, known by their native handle, with the engine calls the text annotation
 * uses. Each returns an error code (0 for success).
 */
package com.zaltero.gsdk.pdf.annots;

public class Markup {
    protected long mAnnotHandle;

    protected Markup(long handle) {
        mAnnotHandle = handle;
    }

    protected native String Na_GetIconName(long annotHandle, Integer error);

    protected native int Na_getOpenStatus(long annotHandle, Boolean open);

    protected native int Na_setIconName(long annotHandle, String name);

    protected native int Na_setOpenStatus(long annotHandle, boolean open);

    protected native int Na_resetAppearance(long annotHandle);
}
