/*
 * STAND-IN for the native PDF engine (not part of this project): Robolectric shadow of the
 * natives of ZWPdfJni. See the class comment for what it answers.
 */
package com.ElreVan.Api.Jni;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the native PDF engine behind ZWPdfJni: a Robolectric shadow of its natives. A
 * document opens when the file starts with "%PDF-"; its pages are the "/Type /Page" objects and
 * each page takes the size of the first /MediaBox. Pages render as blank white bitmaps; the
 * display matrix maps the page onto the requested rectangle.
 */
@Implements(ZWPdfJni.class)
public class ShadowZWPdfJni {

	private static long nextHandle = 1;
	private static final Map<Long, float[]> documents = new HashMap<Long, float[]>();
	private static final Map<Long, float[]> pages = new HashMap<Long, float[]>();
	private static final Map<Long, float[]> matrices = new HashMap<Long, float[]>();

	@Implementation
	protected static synchronized long newDocument() {
		long handle = nextHandle++;
		documents.put(handle, null);
		return handle;
	}

	/**
	 * 0 on success, 1 for a file that cannot be read, 2 for a file that is no PDF document.
	 */
	@Implementation
	protected static synchronized int openDocument(long nDocPtr, String szPath, String szPassword) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(szPath).toPath()), StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return 1;
		}
		if (!text.startsWith("%PDF-")) {
			return 2;
		}
		int count = 0;
		Matcher page = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(text);
		while (page.find()) {
			count++;
		}
		float width = 0, height = 0;
		Matcher box = Pattern.compile("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(text);
		if (box.find()) {
			width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
			height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
		}
		documents.put(nDocPtr, new float[] {count, width, height});
		return 0;
	}

	@Implementation
	protected static synchronized void closeDocument(long nDocPtr) {
		documents.remove(nDocPtr);
	}

	@Implementation
	protected static synchronized int getPageCount(long nDocPtr) {
		float[] doc = documents.get(nDocPtr);
		return doc == null ? 0 : (int) doc[0];
	}

	@Implementation
	protected static synchronized long getPage(long nDocPtr, int nPageIndex) {
		float[] doc = documents.get(nDocPtr);
		if (doc == null || nPageIndex < 0 || nPageIndex >= doc[0]) {
			return 0;
		}
		long handle = nextHandle++;
		pages.put(handle, new float[] {doc[1], doc[2]});
		return handle;
	}

	@Implementation
	protected static void pauseRender(long nPagePtr) {
	}

	@Implementation
	protected static synchronized void closePage(long nPagePtr) {
		pages.remove(nPagePtr);
	}

	@Implementation
	protected static synchronized void deleteMatrix(long nMatrix) {
		matrices.remove(nMatrix);
	}

	/**
	 * The affine matrix {a, b, c, d, e, f} that maps page points onto the rectangle, turned by
	 * nRotation quarter turns.
	 */
	@Implementation
	protected static synchronized long getDisplayMatrix(long nPagePtr, int nStartX, int nStartY, int nSizeX, int nSizeY, int nRotation) {
		float[] page = pages.get(nPagePtr);
		if (page == null || page[0] <= 0 || page[1] <= 0) {
			return 0;
		}
		boolean turned = nRotation % 2 != 0;
		float sx = nSizeX / (turned ? page[1] : page[0]);
		float sy = nSizeY / (turned ? page[0] : page[1]);
		float[] m;
		switch (((nRotation % 4) + 4) % 4) {
			case 1:
				m = new float[] {0, sy, sx, 0, nStartX, nStartY};
				break;
			case 2:
				m = new float[] {-sx, 0, 0, sy, nStartX + nSizeX, nStartY};
				break;
			case 3:
				m = new float[] {0, -sy, -sx, 0, nStartX + nSizeX, nStartY + nSizeY};
				break;
			default:
				m = new float[] {sx, 0, 0, -sy, nStartX, nStartY + nSizeY};
				break;
		}
		long handle = nextHandle++;
		matrices.put(handle, m);
		return handle;
	}

	@Implementation
	protected static void renderPageBitmap(Bitmap bitmap, long nPagePtr, long nMatrix, int nStartX, int nStartY, int nWidth, int nHeight) {
		bitmap.eraseColor(Color.WHITE);
	}

	@Implementation
	protected static synchronized float getMatrixValue(long nMatrix, int nIndex) {
		float[] m = matrices.get(nMatrix);
		return m == null || nIndex < 0 || nIndex >= m.length ? 0 : m[nIndex];
	}

	@Implementation
	protected static synchronized int getPageWidth(long nPagePtr) {
		float[] page = pages.get(nPagePtr);
		return page == null ? 0 : (int) page[0];
	}

	@Implementation
	protected static synchronized int getPageHeight(long nPagePtr) {
		float[] page = pages.get(nPagePtr);
		return page == null ? 0 : (int) page[1];
	}
}
