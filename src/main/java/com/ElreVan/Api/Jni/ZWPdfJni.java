/*
 * Declares static native calls into a PDF library that work on opaque long handles. A handle from
 * newDocument is opened with a path and password, then gives page handles, and page handles give
 * display matrices used to render into an Android Bitmap. The handles are released through
 * closeDocument, closePage and deleteMatrix.
 */
package com.ElreVan.Api.Jni;

import android.graphics.Bitmap;

public class ZWPdfJni 
{
	/**
	 * Rotation codes numbered 0 to 3, one for each quarter turn, held as plain ints.
	 */
	public static final int e_Rotation0 = 0;
	public static final int e_Rotation90 = 1;
	public static final int e_Rotation180 = 2;
	public static final int e_Rotation270 = 3;
	
	public static native long     newDocument();
	public static native int      openDocument(long nDocPtr, String szPath, String szPassword);
	public static native void     closeDocument(long nDocPtr);
	public static native int      getPageCount(long nDocPtr);
	public static native long    getPage(long nDocPtr, int nPageIndex);
	public static native void    pauseRender(long nPagePtr);
	public static native void    closePage(long nPagePtr);
	public static native void    deleteMatrix(long nMatrix);
	public static native long    getDisplayMatrix(long nPagePtr,
										int nStartX, 
										int nStartY,
										int nSizeX,
										int nSizeY, 
										int nRotation);
	public static native void    renderPageBitmap(Bitmap bitmap,
			                     long nPagePtr, 
			                     long nMatrix, 
			                     int nStartX, 
			                     int nStartY,
			                     int nWidth,
			                     int nHeight);
	 
	public static native float   getMatrixValue(long nMatrix, int nIndex);
	
	public static native int   getPageWidth(long nPagePtr);
	public static native int   getPageHeight(long nPagePtr);
}
