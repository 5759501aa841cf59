/*
 * Maps file extensions to per-type attributes: a FileType category, whether the app opens the file
 * itself, a drawable icon id and a MIME type. Every query lowercases the path's extension, checks
 * it against the table and reads one attribute. Extensions not in the table fall back to UNKNOWN,
 * false, 0 or an empty string. The table is built on first use and cached in sFileInfoTable, so
 * the pre-install flag that decides whether DWF and PDF files open is read only at that moment.
 */
package com.ElreVan.Api.publicApi;

import com.ElreVan.Api.R;
import com.BraroTra.ZWCAD.Utilities.ZWString;

import java.util.HashMap;

public class ElreVan_Api_FileTypeManager {

	/**
	 * Categories the table assigns per extension; several extensions can share one, e.g. dwg, dws,
	 * dwt and dxf are all DWG.
	 */
	public static enum FileType {
		UNKNOWN,
		DWG,
		DWF,
		IMAGE,
		PDF,
		FONT,
		DOC,
		MOVIE,
		TXT,
		PS,
		OBJ,
        ZIP,
        RAR,
        SEVENZ,
		LIN,
		DWGONLY
	}
	
	/**
	 * Each entry is a map with the keys "FileType", "CanOpen", "FileIcon" and "MimeType". The
	 * readers cast those values back to FileType, Boolean, Integer and String, so a new entry must
	 * put all four with these value types. Table keys are lowercase extensions with no dot, which
	 * matches how the queries lowercase their input.
	 */
	private static HashMap<String, HashMap<String, Object>> getFileInfoTable() {
		if (sFileInfoTable != null) {
				return sFileInfoTable;
		}

		// Read once here; its value is fixed into the CanOpen entries of dwf, dwfx and pdf for the
		// rest of the process.
		boolean isHuaWeiPerIns = ElreVan_Api_ApplicationContext.isHuaweiPreInsVersion();
		sFileInfoTable = new HashMap<String, HashMap<String, Object>>();

		// Drawing formats: dwg, dws, dwt and dxf all count as DWG and can be opened, and this is
		// the type FileManager.deleteFileAtPath checks before clearing an autosave entry. Only dxf
		// has its own icon.
		HashMap<String, Object> dwg = new HashMap<String, Object>();
		dwg.put("FileType", FileType.DWG);
		dwg.put("CanOpen", true);
		dwg.put("FileIcon", R.drawable.icon_filetype_dwg);
		dwg.put("MimeType", "application/dwg");
		sFileInfoTable.put("dwg", dwg);  
		
		HashMap<String, Object> dws = new HashMap<String, Object>();
		dws.put("FileType", FileType.DWG);
		dws.put("CanOpen", true);
		dws.put("FileIcon", R.drawable.icon_filetype_dwg);
		dws.put("MimeType", "application/x-dws");
		sFileInfoTable.put("dws", dws);

		HashMap<String, Object> dwt = new HashMap<String, Object>();
		dwt.put("FileType", FileType.DWG);
		dwt.put("CanOpen", true);
		dwt.put("FileIcon", R.drawable.icon_filetype_dwg);
		dwt.put("MimeType", "application/x-dwt");
		sFileInfoTable.put("dwt", dwt);

        // OBJ cannot be opened in the app, and isExternalFile counts it alongside images and
        // documents.
        HashMap<String, Object> obj = new HashMap<String, Object>();
        obj.put("FileType", FileType.OBJ);
        obj.put("CanOpen", false);
        obj.put("FileIcon", R.drawable.icon_filetype_obj);
        obj.put("MimeType", "application/x-tgif");
        sFileInfoTable.put("obj", obj);

        HashMap<String, Object> dxf = new HashMap<String, Object>();
        dxf.put("FileType", FileType.DWG);
        dxf.put("CanOpen", true);
        dxf.put("FileIcon", R.drawable.icon_filetype_dxf);
        dxf.put("MimeType", "application/x-dxf");
        sFileInfoTable.put("dxf", dxf);

		// DWF, DWFX and PDF open in the app unless the pre-install flag was set when the table was
		// built.
		HashMap<String, Object> dwf = new HashMap<String, Object>();
		dwf.put("FileType", FileType.DWF);
		dwf.put("CanOpen", !isHuaWeiPerIns);
		dwf.put("FileIcon", R.drawable.icon_filetype_dwf);
		dwf.put("MimeType", "application/x-dwf");
		sFileInfoTable.put("dwf", dwf);
		
		HashMap<String, Object> dwfx = new HashMap<String, Object>();
		dwfx.put("FileType", FileType.DWF);
		dwfx.put("CanOpen", !isHuaWeiPerIns);
		dwfx.put("FileIcon", R.drawable.icon_filetype_dwfx);
		dwfx.put("MimeType", "model/vnd.dwfx+xps");
		sFileInfoTable.put("dwfx", dwfx);
		
		HashMap<String, Object> pdf = new HashMap<String, Object>();
		pdf.put("FileType", FileType.PDF);
		pdf.put("CanOpen", !isHuaWeiPerIns);
		pdf.put("FileIcon", R.drawable.icon_filetype_pdf);
		pdf.put("MimeType", "application/pdf");
		sFileInfoTable.put("pdf", pdf);

		// Font files are not opened here. isNeedDownloadFile returns true for this FONT type, and
		// fileTypeIcon has a large variant for each of the three font icons.
		HashMap<String, Object> ttf = new HashMap<String, Object>();
		ttf.put("FileType", FileType.FONT);
		ttf.put("CanOpen", false);
		ttf.put("FileIcon", R.drawable.icon_filetype_ttf);
		ttf.put("MimeType", "application/x-font-ttf");
		sFileInfoTable.put("ttf", ttf);
		
		HashMap<String, Object> ttc = new HashMap<String, Object>();
		ttc.put("FileType", FileType.FONT);
		ttc.put("CanOpen", false);
		ttc.put("FileIcon", R.drawable.icon_filetype_ttc);
		ttc.put("MimeType", "application/x-font-ttf");
		sFileInfoTable.put("ttc", ttc);
		
		HashMap<String, Object> shx = new HashMap<String, Object>();
		shx.put("FileType", FileType.FONT);
		shx.put("CanOpen", false);
		shx.put("FileIcon", R.drawable.icon_filetype_shx);
		shx.put("MimeType", "application/x-qgis");
		sFileInfoTable.put("shx", shx);		
		
		// Images share one picture icon, and jpeg and jpg map to the same MIME type.
		HashMap<String, Object> jpeg = new HashMap<String, Object>();
		jpeg.put("FileType", FileType.IMAGE);
		jpeg.put("CanOpen", false);
		jpeg.put("FileIcon", R.drawable.icon_filetype_picture);
		jpeg.put("MimeType", "image/jpeg");
		sFileInfoTable.put("jpeg", jpeg);
		
		HashMap<String, Object> jpg = new HashMap<String, Object>();
		jpg.put("FileType", FileType.IMAGE);
		jpg.put("CanOpen", false);
		jpg.put("FileIcon", R.drawable.icon_filetype_picture);
		jpg.put("MimeType", "image/jpeg");
		sFileInfoTable.put("jpg", jpg);
		
		HashMap<String, Object> bmp = new HashMap<String, Object>();
		bmp.put("FileType", FileType.IMAGE);
		bmp.put("CanOpen", false);
		bmp.put("FileIcon", R.drawable.icon_filetype_picture);
		bmp.put("MimeType", "image/bmp");
		sFileInfoTable.put("bmp", bmp);
		
		HashMap<String, Object> png = new HashMap<String, Object>();
		png.put("FileType", FileType.IMAGE);
		png.put("CanOpen", false);
		png.put("FileIcon", R.drawable.icon_filetype_picture);
		png.put("MimeType", "image/png");
		sFileInfoTable.put("png", png);
		
		HashMap<String, Object> gif = new HashMap<String, Object>();
		gif.put("FileType", FileType.IMAGE);
		gif.put("CanOpen", false);
		gif.put("FileIcon", R.drawable.icon_filetype_picture);
		gif.put("MimeType", "image/gif");
		sFileInfoTable.put("gif", gif);
		
		// Office formats all fall under DOC, with one icon per family; each newer extension
		// carries the same MIME type as its older counterpart.
		HashMap<String, Object> doc = new HashMap<String, Object>();
		doc.put("FileType", FileType.DOC);
		doc.put("CanOpen", false);
		doc.put("FileIcon", R.drawable.icon_filetype_doc);
		doc.put("MimeType", "application/msword");
		sFileInfoTable.put("doc", doc);
		
		HashMap<String, Object> docx = new HashMap<String, Object>();
		docx.put("FileType", FileType.DOC);
		docx.put("CanOpen", false);
		docx.put("FileIcon", R.drawable.icon_filetype_doc);
		docx.put("MimeType", "application/msword");
		sFileInfoTable.put("docx", docx);
		
		HashMap<String, Object> ppt = new HashMap<String, Object>();
		ppt.put("FileType", FileType.DOC);
		ppt.put("CanOpen", false);
		ppt.put("FileIcon", R.drawable.icon_filetype_ppt);
		ppt.put("MimeType", "application/vnd.ms-powerpoint");
		sFileInfoTable.put("ppt", ppt);
		
		HashMap<String, Object> pptx = new HashMap<String, Object>();
		pptx.put("FileType", FileType.DOC);
		pptx.put("CanOpen", false);
		pptx.put("FileIcon", R.drawable.icon_filetype_ppt);
		pptx.put("MimeType", "application/vnd.ms-powerpoint");
		sFileInfoTable.put("pptx", pptx);

		HashMap<String, Object> xls = new HashMap<String, Object>();
		xls.put("FileType", FileType.DOC);
		xls.put("CanOpen", false);
		xls.put("FileIcon", R.drawable.icon_filetype_excel);
		xls.put("MimeType", "application/vnd.ms-excel");
		sFileInfoTable.put("xls", xls);
		
		HashMap<String, Object> xlsx = new HashMap<String, Object>();
		xlsx.put("FileType", FileType.DOC);
		xlsx.put("CanOpen", false);
		xlsx.put("FileIcon", R.drawable.icon_filetype_excel);
		xlsx.put("MimeType", "application/vnd.ms-excel");
		sFileInfoTable.put("xlsx", xlsx);
		
		// Video formats are grouped as MOVIE, which isExternalFile accepts.
		HashMap<String, Object> mp4 = new HashMap<String, Object>();
		mp4.put("FileType", FileType.MOVIE);
		mp4.put("CanOpen", false);
		mp4.put("FileIcon", R.drawable.icon_filetype_video);
		mp4.put("MimeType", "video/mpeg");
		sFileInfoTable.put("mp4", mp4);
		
		HashMap<String, Object> avi = new HashMap<String, Object>();
		avi.put("FileType", FileType.MOVIE);
		avi.put("CanOpen", false);
		avi.put("FileIcon", R.drawable.icon_filetype_video);
		avi.put("MimeType", "video/x-msvideo");
		sFileInfoTable.put("avi", avi);
		
		HashMap<String, Object> mpeg = new HashMap<String, Object>();
		mpeg.put("FileType", FileType.MOVIE);
		mpeg.put("CanOpen", false);
		mpeg.put("FileIcon", R.drawable.icon_filetype_video);
		mpeg.put("MimeType", "video/mpeg");
		sFileInfoTable.put("mpeg", mpeg);

		HashMap<String, Object> txt = new HashMap<String, Object>();
		txt.put("FileType", FileType.TXT);
		txt.put("CanOpen", false);
		txt.put("FileIcon", R.drawable.icon_filetype_txt);
		txt.put("MimeType", "text/plain");
		sFileInfoTable.put("txt", txt);
		
		// Plot style tables share the PS type and a generic binary MIME type, and fileTypeIcon
		// swaps each of their icons for a large variant.
		HashMap<String, Object> stb = new HashMap<String, Object>();
		stb.put("FileType", FileType.PS);
		stb.put("CanOpen", false);
		stb.put("FileIcon", R.drawable.icon_filetype_stb);
		stb.put("MimeType", "application/octet-stream");
		sFileInfoTable.put("stb", stb);
		
		HashMap<String, Object> ctb = new HashMap<String, Object>();
		ctb.put("FileType", FileType.PS);
		ctb.put("CanOpen", false);
		ctb.put("FileIcon", R.drawable.icon_filetype_ctb);
		ctb.put("MimeType", "application/octet-stream");
		sFileInfoTable.put("ctb", ctb);

		// Each archive format gets its own type, and isZipFile accepts all three; none of them
		// opens in the app.
		HashMap<String, Object> zip = new HashMap<String, Object>();
		zip.put("FileType", FileType.ZIP);
		zip.put("CanOpen", false);
		zip.put("FileIcon", R.drawable.icon_filetype_zip);
		zip.put("MimeType", "application/x-zip-compressed");
		sFileInfoTable.put("zip", zip);

		HashMap<String, Object> rar = new HashMap<String, Object>();
		rar.put("FileType", FileType.RAR);
		rar.put("CanOpen", false);
		rar.put("FileIcon", R.drawable.icon_filetype_rar);
		rar.put("MimeType", "application/octet-stream");
		sFileInfoTable.put("rar", rar);

		HashMap<String, Object> sevenz = new HashMap<String, Object>();
		sevenz.put("FileType", FileType.SEVENZ);
		sevenz.put("CanOpen", false);
		sevenz.put("FileIcon", R.drawable.icon_filetype_7z);
		sevenz.put("MimeType", "application/x-7z-compressed");
		sFileInfoTable.put("7z", sevenz);

		// Linetype files go out as plain text but keep their own LIN type.
		HashMap<String, Object> lin = new HashMap<String, Object>();
		lin.put("FileType", FileType.LIN);
		lin.put("CanOpen", false);
		lin.put("FileIcon", R.drawable.icon_filetype_lin);
		lin.put("MimeType", "text/plain");
		sFileInfoTable.put("lin", lin);

		return sFileInfoTable;
	}
	
	/**
	 * Null until the first getFileInfoTable call fills it; after that every query reads the same
	 * map.
	 */
	private static HashMap<String, HashMap<String, Object>> sFileInfoTable;
	
	/**
	 * Rejects an empty extension up front. Otherwise membership is an exact, case-sensitive key
	 * match, which is why every caller lowercases first.
	 */
	private static boolean isKnownExtension(String extension) {
		if (extension.equalsIgnoreCase("")) {
			return false;
		}
		return getFileInfoTable().containsKey(extension);
	}
	
	/**
	 * e.g. "Plan.PDF" becomes "pdf", whose CanOpen is the negated pre-install flag; an unknown
	 * extension cannot be opened.
	 */
	public static boolean canOpenFile(String path) {
		String extension = ZWString.pathExtension(path).toLowerCase();
		if (isKnownExtension(extension)) {
			HashMap<String, Object> fileInfo = getFileInfoTable().get(extension);
			return (Boolean) fileInfo.get("CanOpen");
		}
		return false;
	}
	
	/**
	 * e.g. "site.DXF" lowercases to "dxf" and yields DWG, while anything not listed yields
	 * UNKNOWN.
	 */
	public static FileType fileType(String path) {
		String extension = ZWString.pathExtension(path).toLowerCase();
		if (isKnownExtension(extension)) {
			return fileTypeFromExtension(extension);
		}
		return FileType.UNKNOWN;
	}
	
	/**
	 * Does no lowercasing or membership check, so the caller must pass a lowercase extension that
	 * is in the table, as fileType and fileTypeIcon do after isKnownExtension.
	 */
	public static FileType fileTypeFromExtension(String extension) {
		HashMap<String, Object> fileInfo = getFileInfoTable().get(extension);
		return (FileType) fileInfo.get("FileType");
	}

	/**
	 * Returns 0, not a drawable id, for an unknown extension.
	 */
	public static Integer fileTypeIcon(String path) {
		String extension = ZWString.pathExtension(path).toLowerCase();
		if (isKnownExtension(extension)) {
			HashMap<String, Object> fileInfo = getFileInfoTable().get(extension);
			return (Integer) fileInfo.get("FileIcon");
		}
		return 0;
	}

    public static Integer fileTypeIcon(String path, boolean isBigImg) {
        String extension = ZWString.pathExtension(path).toLowerCase();
        if (isKnownExtension(extension)) {
            HashMap<String, Object> fileInfo = getFileInfoTable().get(extension);
            int iconRes = (Integer) fileInfo.get("FileIcon");
            // Only FONT and PS icons have large variants; e.g. "a.ctb" with isBigImg true gives
            // icon_filetype_ctb_big, while "a.png" keeps the picture icon either way.
            if ((fileTypeFromExtension(extension) == FileType.FONT || fileTypeFromExtension(extension) == FileType.PS) && isBigImg) {
                if (iconRes == R.drawable.icon_filetype_ttf) {
                    iconRes = R.drawable.icon_filetype_ttf_big;
                } else if (iconRes == R.drawable.icon_filetype_ttc) {
                    iconRes = R.drawable.icon_filetype_ttc_big;
                } else if (iconRes == R.drawable.icon_filetype_shx) {
                    iconRes = R.drawable.icon_filetype_shx_big;
                } else if (iconRes == R.drawable.icon_filetype_stb) {
                    iconRes = R.drawable.icon_filetype_stb_big;
                } else if (iconRes == R.drawable.icon_filetype_ctb) {
                    iconRes = R.drawable.icon_filetype_ctb_big;
                }
            }
            return iconRes;
        }
        return 0;
    }

	public static boolean isSupportFileFormat(String path) {
		String extension = ZWString.pathExtension(path).toLowerCase();
		return isKnownExtension(extension);
	}
	
	/**
	 * True only for the FONT extensions ttf, ttc and shx.
	 */
	public static boolean isNeedDownloadFile(String path) {
		FileType type = fileType(path);
		return (type == FileType.FONT);
	}

	/**
	 * e.g. "notes.txt" and "model.obj" give true, while "sheet.pdf", "style.ctb" and "plan.dwg"
	 * give false.
	 */
	public static boolean isExternalFile(String path) {
		FileType type = fileType(path);
		return  (type == FileType.IMAGE ||
				type == FileType.DOC ||
				type == FileType.MOVIE ||
				type == FileType.TXT ||
				type == FileType.OBJ);
	}
	
	/**
	 * Matches zip, rar and 7z through their types, so the extension's case does not matter.
	 */
	public static boolean isZipFile(String path) {
		FileType type = fileType(path);
		return  (type == FileType.ZIP ||
				type == FileType.RAR ||
				type == FileType.SEVENZ);
	}

	/**
	 * Returns an empty string for an unknown extension, and openFileWithOtherApp passes this
	 * result straight into the view intent.
	 */
	public static String mimeType(String path) {
		String extension = ZWString.pathExtension(path).toLowerCase();
		if (isKnownExtension(extension)) {
			HashMap<String, Object> fileInfo = getFileInfoTable().get(extension);
			return  (String) fileInfo.get("MimeType");
		}
		return "";
	}
}
