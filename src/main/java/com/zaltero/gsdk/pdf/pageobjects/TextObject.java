package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * Page object of TYPE_TEXT. Unlike PageObject's own methods, these methods report a released
 * object or page with -11 rather than 9999.
 */
public class TextObject extends PageObject {
	protected TextObject(PDFPage page, long handle) {
		super(page, handle);
	}

	@Override
	public int getType() {
		return PageObject.TYPE_TEXT;
	}

	/**
	 * Create a text object.
	 * 
	 * @param page
	 *            [in] page.
	 * @return a text object.
	 * @throws PDFException
	 *             If the page is invalid or the object cannot be created, a
	 *             PDFException will be thrown.
	 */
	public static TextObject create(PDFPage page) throws PDFException {
		// A null or released page is an invalid argument here (-9), not a released-object error,
		// because no text object exists yet.
		if (page == null || page.getHandle() == 0)
			throw new PDFException(-9);

		Long objHandle = new Long(0);
		int error = Na_create(page.getHandle(), objHandle);
		if (error != 0)
			throw new PDFException(error);

		// The new object is bound to this page, and every later call uses its handle together with
		// that page's handle.
		return new TextObject(page, objHandle);
	}

	/**
	 * Get text state.
	 * 
	 * @return text state.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public TextState getTextState() throws PDFException {
		if (page == null || page.getHandle() == 0 || handle == 0)
			throw new PDFException(-11);
        TextState state = new TextState();
		int error = Na_getTextState(page.getHandle(), handle, state);
		if (error != 0)
			throw new PDFException(error);

		return state;
	}

	/**
	 * Get text string of this text object.
	 * 
	 * @return text string.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public String getString() throws PDFException {
		if (page == null || page.getHandle() == 0 || handle == 0)
			throw new PDFException(-11);

		Integer error = new Integer(0);
		String ret = Na_getString(page.getHandle(), handle, error);
		// Every nonzero code throws here, -14 included, unlike Text's getters and getRect.
		if (error != 0)
			throw new PDFException(error);
		return ret;
	}

	/**
	 * Set text state.
	 * 
	 * @param state
	 *            [in] text state. Its <em><b>font</b></em> must not be null,
	 *            its <em><b>fontSize</b></em> must not be negative and its
	 *            <em><b>textMode</b></em> must be between 0 and 7.
	 * @param hasTm
	 *            [in] indicating if this parameter <em><b>tm</b></em> is set.
	 * @param tm
	 *            [in] text matrix, used when param <code>hasTm</code> is set.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, or the
	 *             text state is invalid, a PDFException will be thrown.
	 */
	public void setTextState(TextState state, boolean hasTm, int tm) throws PDFException {
		if (page == null || page.getHandle() == 0 || handle == 0)
			throw new PDFException(-11);

		if (state == null)
			throw new PDFException(-9);

		// A fontSize of 0 passes; only negative sizes are rejected. textMode must be 0 to 7
		// inclusive, so a value of 8 or -1 gives -9.
		if ((state.font == null) || (state.fontSize < 0))
			throw new PDFException(-9);

		if (state.textMode < 0 || state.textMode > 7)
			throw new PDFException(-9);

		// tm is passed to native code even when hasTm is false. Per the contract above, it is used
		// only when hasTm is set.
		int error = Na_setTextState(page.getHandle(), handle, state, hasTm, tm);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set text string.
	 * 
	 * @param text
	 *            [in] text, must not be null.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setString(String text) throws PDFException {
		if (page == null || page.getHandle() == 0 || handle == 0)
			throw new PDFException(-11);

		// Only null is rejected; an empty string is passed through.
		if (text == null)
			throw new PDFException(-9);

		int error = Na_setString(page.getHandle(), handle, text);
		if (error != 0)
			throw new PDFException(error);
	}

	// jni interfaces
	protected static native int Na_create(long pageHanlde, Long objectHandle);

	protected native int Na_getTextState(long pageHanlde, long pageObjectHandle, TextState textState);

	protected native String Na_getString(long pageHanlde, long pageObjectHandle, Integer error);

	protected native int Na_setTextState(long pageHanlde, long pageObjectHandle, TextState state, boolean hasTm, int tm);

	protected native int Na_setString(long pageHanlde, long pageObjectHandle, String text);
}
