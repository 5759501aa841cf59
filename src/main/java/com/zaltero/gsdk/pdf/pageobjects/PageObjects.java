package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * A page's collection of page objects. Each method passes the page handle and this collection's
 * handle together to native code.
 */
public class PageObjects {
	private long handle = 0;

	private PDFPage page = null;

	private PageObjects(PDFPage page, long handle) {
		this.page = page;
		this.handle = handle;
	}

	/**
	 * Wraps a native object handle in the subclass that matches its reported type. Only path,
	 * image and text are wrapped; any other type gives -16.
	 */
	private PageObject createPageObject(long oHandle) throws PDFException {
		if (oHandle == 0)
			throw new PDFException(-9);

		// The status starts at -1, so if the native call leaves it unchanged, the lookup counts as
		// a failure.
		Integer error = new Integer(-1);
		int type = Na_getType(page.getHandle(), oHandle, error);
		if (error != 0)
			throw new PDFException(error);

		if (type == PageObject.TYPE_PATH) {
			return new PathObject(page, oHandle);
		} else if (type == PageObject.TYPE_IMAGE) {
			return new ImageObject(page, oHandle);
		} else if (type == PageObject.TYPE_TEXT) {
			return new TextObject(page, oHandle);
		} else
			throw new PDFException(-16);
	}

	/**
	 * Count page objects.
	 * 
	 * <p>
	 * Supports TYPE_ALL, TYPE_TEXT, TYPE_PATH and TYPE_IMAGE.
	 * </p>
	 * 
	 * @param objType
	 *            [in] Type of the page object.
	 * @return count of page objects.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public int countObjects(int objType) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		// Types outside 0 to 5 are invalid arguments and give -9. Shading and form XObject are
		// valid types but unsupported here, so they give -16 instead. The range check must stay
		// first to keep the two codes apart.
		if (objType < PageObject.TYPE_ALL || objType > PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-9);

		if (objType == PageObject.TYPE_SHADING || objType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);

		Integer count = new Integer(0);
		int error = Na_countObjects(page.getHandle(), handle, objType, count);
		if (error != 0)
			throw new PDFException(error);

		return count;
	}

	/**
	 * Get a specified type of page object.
	 * 
	 * <p>
	 * Supports TYPE_ALL, TYPE_TEXT, TYPE_PATH and TYPE_IMAGE.
	 * </p>
	 * 
	 * @param objType
	 *            [in] Type of the page object.
	 * @param index
	 *            [in] Index of the page object.
	 * @return the corresponding PageObject, If the corresponding PageObject
	 *         doesn't exist, then return null.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public PageObject getObject(int objType, int index) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		if (objType < PageObject.TYPE_ALL || objType > PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-9);

		if (objType == PageObject.TYPE_SHADING || objType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);

		Long oHandle = new Long(0);
		int error = Na_getObject(page.getHandle(), handle, objType, index, oHandle);

		// -14 is reported as null instead of an exception, which matches the contract for an
		// object that does not exist. A returned handle of 0 still throws -9 in createPageObject.
		if (error != 0 && error != -14)
			throw new PDFException(error);
		if (error == -14)
			return null;
		return createPageObject(oHandle);
	}

	/**
	 * Insert specified type of object to page.
	 * 
	 * <p>
	 * Supports TYPE_ALL, TYPE_TEXT, TYPE_PATH and TYPE_IMAGE.
	 * </p>
	 * 
	 * @param objType
	 *            [in] Type of the page object.
	 * @param index
	 *            [in] Index of the page object.
	 * @param pageObj
	 *            [in] pageObj, which can be TextObject, ImageObject or
	 *            PathObject.
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void insertObject(int objType, int index, PageObject pageObj) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		// A null or released object is rejected with -9. objType is checked only for its range,
		// not against pageObj.getType().
		if ((objType < PageObject.TYPE_ALL || objType > PageObject.TYPE_FORMXOBJECT) || pageObj == null
				|| pageObj.getHandle() == 0)
			throw new PDFException(-9);

		if (objType == PageObject.TYPE_SHADING || objType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);

		int error = Na_insertObject(page.getHandle(), handle, objType, index, pageObj.getHandle());
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Regenerate page contents.
	 * 
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void generateContents() throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		int error = Na_generateContents(page.getHandle(), handle);
		if (error != 0)
			throw new PDFException(error);
	}

	/**
	 * Remove page object.
	 * 
	 * @param pageObj
	 *            [in] page object
	 * @throws PDFException
	 *             If the object has been released or is not recognized, a
	 *             PDFException will be thrown.
	 */
	public void removeObject(PageObject pageObj) throws PDFException {
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		// Only a null or released object is rejected before the native call.
		if (pageObj == null || pageObj.getHandle() == 0)
			throw new PDFException(-9);

		int error = Na_removeObject(page.getHandle(), handle, pageObj.getHandle());
		if (error != 0)
			throw new PDFException(error);
	}

	// jni interfaces
	protected native int Na_countObjects(long pageHandle, long pageObjectHandle, int objectType, Integer count);

	protected native int Na_getObject(long pageHandle, long pageObjectHandle, int objectType, int index,
			Long objectHandle);

	protected native int Na_insertObject(long pageHandle, long pageObjectHandle, int objectType, int index,
			long objectHandle);

	protected native int Na_getType(long pageHandle, long pageObjectHandle, Integer error);

	protected native int Na_generateContents(long pageHandle, long pageObjectHandle);

	private native int Na_removeObject(long pageHandle, long pageObjectHandle, long objectHandle);
}
