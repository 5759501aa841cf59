package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import java.lang.reflect.Constructor;

/**
 * Base for page objects, bound to both an object handle and the page that owns it. Native calls
 * always receive the page handle together with the object handle.
 */
public abstract class PageObject {
	protected long handle = 0;

	protected PDFPage page = null;

	/**
	 * Retrieve the type of the corresponding page object.
	 * 
	 * @return the type of the corresponding page object. Returned type can be
	 *         one of the follows: PageObject.TYPE_PATH, PageObject.TYPE_IMAGE
	 *         and PageObject.TYPE_TEXT.
	 */
	abstract public int getType();

	protected PageObject(PDFPage page, long handle) {
		this.page = page;
		this.handle = handle;
	}

	/**
	 * Retrieve handle.
	 * 
	 * @return handle.
	 */
	public long getHandle() {
		return handle;
	}

	/**
	 * Set matrix of this object.
	 * 
	 * <p>
	 * Only supports PageObject.TYPE_PATH, PageObject.TYPE_IMAGE and
	 * PageObject.TYPE_TEXT object.
	 * </p>
	 * 
	 * @param matrix
	 *            [in] a matrix, must not be null.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setMatrix(Matrix matrix) throws PDFException {
		// Every operation needs a live object and a live page. If either has been released, the
		// call fails with 9999 before reaching native code.
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		if (matrix == null)
			throw new PDFException(-9);

		int error = Na_setMatrix(page.getHandle(), handle, matrix);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Retrieve bounding box of this object.
	 * 
	 * <p>
	 * Only supports PageObject.TYPE_PATH, PageObject.TYPE_IMAGE and
	 * PageObject.TYPE_TEXT object.
	 * </p>
	 * 
	 * @return a rectangle.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public RectF getRect() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		RectF rect = new RectF(0, 0, 0, 0);

		int error = Na_getRect(page.getHandle(), handle, rect);

		// -14 is tolerated here. The caller may then receive the rect as it was initialised,
		// 0,0,0,0, if the native call left it unchanged.
		if (error != 0 && error != -14)
			throw new PDFException(error);

		return rect;
	}

	/**
	 * Set fill color of this object.
	 * 
	 * @param color
	 *            [in] the fill color.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setFillColor(long color) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		// The boolean picks which color is set: false for fill, true for stroke, as in
		// setStrokeColor below.
		int error = Na_setColor(page.getHandle(), handle, false, color);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Set stroke color of this object.
	 * 
	 * @param color
	 *            [in] the stroke color.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void setStrokeColor(long color) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		int error = Na_setColor(page.getHandle(), handle, true, color);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Retrieve fill color of this object.
	 * 
	 * @return fill color.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public long getFillColor() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		Long color = new Long(0);
		int error = Na_getColor(page.getHandle(), handle, false, color);
		// Unlike getRect, any nonzero code throws here, -14 included.
		if (error != 0)
			throw new PDFException(error);

		return color;
	}

	/**
	 * Retrieve stroke color of this object.
	 * 
	 * @return stroke color.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public long getStrokeColor() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		Long color = new Long(0);
		int error = Na_getColor(page.getHandle(), handle, true, color);
		if (error != 0)
			throw new PDFException(error);

		return color;
	}

	private MarkedContent createMarkedContent(PDFPage page, long handle) throws Exception {
		// The (PDFPage, long) constructor is found by reflection. It is made accessible only for
		// the single newInstance call and then locked again.
		Constructor<MarkedContent> mc = MarkedContent.class.getDeclaredConstructor(PDFPage.class, long.class);

		mc.setAccessible(true);
		MarkedContent ret = mc.newInstance(page, handle);
		mc.setAccessible(false);
		return ret;
	}

	/**
	 * Get marked content.
	 *
	 * @return corresponding MarkedContent, or null if it could not be
	 *         created.
	 * @exception PDFException
	 *                Reasons for exceptions may be that object has been
	 *                released or is not recognized. Please look for specific
	 *                exception types {@see PDFException} for details.
	 */
	public MarkedContent getMarkedContent() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		Long markedContent = new Long(0);
		int error = Na_getMarkedContent(page.getHandle(), handle, markedContent);
		if (error != 0)
			throw new PDFException(error);

		MarkedContent mc = null;
		try {
			// Reflection failures are printed and swallowed, so this method returns null rather
			// than throwing. Native errors above still throw.
			mc = createMarkedContent(page, markedContent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mc;
	}

	/**
	 * Release this object.
	 * 
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void release() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		int error = Na_release(page.getHandle(), handle);
		if (error != 0)
			throw new PDFException(error);

		// Clearing both fields makes any later call fail with 9999, including a second release.
		handle = 0;
		page = null;
	}

	// jni interfaces
	protected native int Na_setMatrix(long pageHandle, long pageObjectHandle, Matrix matrix);

	protected native int Na_getRect(long pageHandle, long pageObjectHandle, RectF rect);

	protected native int Na_setColor(long pageHandle, long pageObjectHandle, boolean strokeOrFill, long color);

	protected native int Na_getColor(long pageHandle, long pageObjectHandle, boolean strokeOrFill, Long color);

	protected native int Na_getMarkedContent(long pageHandle, long pageObjectHandle, Long markedContent);

	protected native int Na_release(long pageHandle, long pageObjectocuments);

	/**
	 * countObjects, getObject and insertObject range-check types as 0 through 5, so these values
	 * must stay contiguous and in this order.
	 */
	public static final int TYPE_ALL = 0;

	public static final int TYPE_TEXT = 1;

	public static final int TYPE_PATH = 2;

	public static final int TYPE_IMAGE = 3;

	public static final int TYPE_SHADING = 4;

	public static final int TYPE_FORMXOBJECT = 5;

}
