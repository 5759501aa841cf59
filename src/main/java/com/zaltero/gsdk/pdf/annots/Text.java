package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * Wraps a text annotation by its native handle. Every call checks the handle first, so a zero
 * handle always gives error 9999 before any native call.
 */
public class Text extends Markup {
	protected Text(long handle) {
		super(handle);
	}

	public static final String ICONNAME_COMMENT = "Comment";
	public static final String ICONNAME_KEY = "Key";
	public static final String ICONNAME_NOTE = "Note";
	public static final String ICONNAME_HELP = "Help";
	public static final String ICONNAME_NEWPARAGRAPH = "NewParagraph";
	public static final String ICONNAME_PARAGRAPH = "Paragraph";
	public static final String ICONNAME_INSERT = "Insert";
	public static final String ICONNAME_RIGHARROW = "RightArrow";
	public static final String ICONNAME_CROSS = "Cross";
	public static final String ICONNAME_CIRCLE = "Circle";
	public static final String ICONNAME_UPARROW = "UpArrow";
	public static final String ICONNAME_UPLEFTARROW = "UpleftArrow";
	public static final String ICONNAME_CHECK = "Check";
	public static final String ICONNAME_RIGHPOINTER = "RightPointer";
	public static final String ICONNAME_STAR = "Star";
	public static final String ICONNAME_CHECKMARK = "Checkmark";

	/**
	 * Get the icon name of the text annotation.
	 *
	 * @return the string of icon name.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public String getIconName() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Integer error = new Integer(0);
		String ret = Na_GetIconName(mAnnotHandle, error);
		// Error -14 is not treated as a failure here. The name returned in that case is whatever
		// the native call produced.
		if ((error != 0) && error != -14)
			throw new PDFException(error);
		return ret;
	}

	/**
	 * Get the open status of the text annotation, returns true if open
	 * otherwise false.
	 *
	 * @return true for open, false for close.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public boolean getOpenStatus() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		Boolean open = new Boolean(false);
		int err = Na_getOpenStatus(mAnnotHandle, open);
		// As in getIconName, -14 is accepted, and only other nonzero codes throw.
		if (err != 0 && err != -14)
			throw new PDFException(err);

		return open;
	}

	/**
	 * Set the icon name for the text annotation, usually the names are defined
	 * as constants in this class.
	 *
	 * @param name
	 *            The name of the icon, should not be null and not empty string.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setIconName(String name) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// A blank name such as "   " is rejected with -9, the same as null, because trim leaves a
		// length of 0.
		if (name == null || name.trim().length() < 1)
			throw new PDFException(-9);

		int err = Na_setIconName(mAnnotHandle, name);
		// Unlike the getters, the setters treat every nonzero code, including -14, as a failure.
		if (err != 0) {
			throw new PDFException(err);
		}
	}

	/**
	 * Set the open/close status for text annotation.
	 *
	 * @param open
	 *            true for open, false for close.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setOpenStatus(boolean open) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int err = Na_setOpenStatus(mAnnotHandle, open);
		if (err != 0)
			throw new PDFException(err);
	}

	/**
	 * Regenerate the text annotation's appearance stream.
	 *
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		int ret = Na_resetAppearance(mAnnotHandle);
		if (ret != 0)
			throw new PDFException(ret);
	}
}
