/*
 * Maps lowercase file extensions to a category, an open flag, an icon resource and a MIME type,
 * and answers queries about a path from its extension. The table is built lazily into a static map
 * on the first lookup and then reused. Each public method lowercases the extension from
 * FileNameHelper, checks that it is in the table, and reads one key from the matching entry. An
 * empty or unlisted extension gives a fallback: false, UNKNOWN, 0 or an empty string.
 */
package com.BraroTra.CPSDK.Utilities;

import com.BraroTra.CPSDK.CPSDKApplication;
import com.BraroTra.CPSDK.R;

import java.util.HashMap;

public class ZWFileTypeManager
{

	/**
	 * Coarse categories that several extensions share: dxf counts as DWG, Office formats count as
	 * DOC, and stb and ctb count as PS.
	 */
	public static enum FileType
	{

		UNKNOWN, DWG, DWF, IMAGE, PDF, FONT, DOC, MOVIE, TXT, PS, OBJ
	};

	/**
	 * Each entry is a new inner map with the keys FileType, CanOpen, FileIcon and MimeType. The
	 * getters cast these values to FileType, Boolean, Integer and String, so a new entry needs the
	 * same key strings and value types, or lookups fail with a cast or null error.
	 */
	private static HashMap<String, HashMap<String, Object>> loadFileTypes()
	{

		if (fileTypeMap == null)
		{
			// The flag is read once, when the table is built, and the table is cached, so the open
			// flags it controls stay fixed for the life of the process.
			boolean isDebugBuild = CPSDKApplication.isDebugBuild();
			HashMap<String, Object> field;
			fileTypeMap = new HashMap<String, HashMap<String, Object>>();
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DWG);
			field.put("CanOpen", true);
			field.put("FileIcon", R.drawable.icon_filetype_dwg);
			field.put("MimeType", "application/dwg");
			// Keys are lowercase, and every lookup lowercases the extension first, so "Plan.DWG"
			// still matches "dwg".
			fileTypeMap.put("dwg", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.OBJ);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_obj);
			field.put("MimeType", "application/x-tgif");
			fileTypeMap.put("obj", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DWG);
			field.put("CanOpen", true);
			field.put("FileIcon", R.drawable.icon_filetype_dxf);
			field.put("MimeType", "application/x-dxf");
			fileTypeMap.put("dxf", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DWF);
			// This equals !isDebugBuild: dwf, dwfx and pdf can be opened only in non-debug builds.
			field.put("CanOpen", isDebugBuild ? false : true);
			field.put("FileIcon", R.drawable.icon_filetype_dwf);
			field.put("MimeType", "application/x-dwf");
			fileTypeMap.put("dwf", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DWF);
			field.put("CanOpen", isDebugBuild ? false : true);
			field.put("FileIcon", R.drawable.icon_filetype_dwfx);
			field.put("MimeType", "model/vnd.dwfx+xps");
			fileTypeMap.put("dwfx", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.PDF);
			field.put("CanOpen", isDebugBuild ? false : true);
			field.put("FileIcon", R.drawable.icon_filetype_pdf);
			field.put("MimeType", "application/pdf");
			fileTypeMap.put("pdf", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.FONT);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_ttf);
			field.put("MimeType", "application/x-font-ttf");
			fileTypeMap.put("ttf", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.FONT);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_ttc);
			field.put("MimeType", "application/x-font-ttf");
			fileTypeMap.put("ttc", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.FONT);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_font_secondary);
			field.put("MimeType", "application/x-qgis");
			// Listing shx as FONT makes isFont return true for it as well as for ttf and ttc.
			fileTypeMap.put("shx", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.IMAGE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_picture);
			field.put("MimeType", "image/jpeg");
			// jpeg and jpg need separate entries with the same data, because a lookup matches the
			// extension exactly.
			fileTypeMap.put("jpeg", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.IMAGE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_picture);
			field.put("MimeType", "image/jpeg");
			fileTypeMap.put("jpg", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.IMAGE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_picture);
			field.put("MimeType", "image/bmp");
			fileTypeMap.put("bmp", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.IMAGE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_picture);
			field.put("MimeType", "image/png");
			fileTypeMap.put("png", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.IMAGE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_picture);
			field.put("MimeType", "image/gif");
			fileTypeMap.put("gif", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_doc);
			field.put("MimeType", "application/msword");
			fileTypeMap.put("doc", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_doc);
			field.put("MimeType", "application/msword");
			fileTypeMap.put("docx", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_ppt);
			field.put("MimeType", "application/vnd.ms-powerpoint");
			fileTypeMap.put("ppt", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_ppt);
			field.put("MimeType", "application/vnd.ms-powerpoint");
			fileTypeMap.put("pptx", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_excel);
			field.put("MimeType", "application/vnd.ms-excel");
			fileTypeMap.put("xls", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.DOC);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_excel);
			field.put("MimeType", "application/vnd.ms-excel");
			fileTypeMap.put("xlsx", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.MOVIE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_video);
			field.put("MimeType", "video/mpeg");
			fileTypeMap.put("mp4", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.MOVIE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_video);
			field.put("MimeType", "video/x-msvideo");
			fileTypeMap.put("avi", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.MOVIE);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_video);
			field.put("MimeType", "video/mpeg");
			fileTypeMap.put("mpeg", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.TXT);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_txt);
			field.put("MimeType", "text/plain");
			fileTypeMap.put("txt", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.PS);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_stb);
			field.put("MimeType", "application/octet-stream");
			fileTypeMap.put("stb", field);
			field = new HashMap<String, Object>();
			field.put("FileType", FileType.PS);
			field.put("CanOpen", false);
			field.put("FileIcon", R.drawable.icon_filetype_ctb);
			field.put("MimeType", "application/octet-stream");
			fileTypeMap.put("ctb", field);
		}
		return fileTypeMap;
	}

	/**
	 * Stays null until the first loadFileTypes call, so read it only through that method.
	 */
	private static HashMap<String, HashMap<String, Object>> fileTypeMap;

	private static boolean containsExtension(String extension)
	{
		// An empty extension is rejected before the table is built, so it never counts as
		// supported.
		if (extension.equalsIgnoreCase(""))
			return false;
		else
			return loadFileTypes().containsKey(extension);
	}

	/**
	 * Reports any listed extension, even one whose CanOpen is false. For example, "a.png" is
	 * supported, but canOpen returns false for it.
	 */
	public static boolean isSupported(String filePath)
	{
		String extension = FileNameHelper.getExtension(filePath).toLowerCase();
		return containsExtension(extension);
	}

	public static boolean canOpen(String filePath)
	{
		String extension = FileNameHelper.getExtension(filePath).toLowerCase();
		if (containsExtension(extension))
			return (Boolean)loadFileTypes().get(extension).get("CanOpen");
		return false;
	}

	/**
	 * Decides by category alone, so OBJ counts as viewable even though it can't be opened, while
	 * DWG, DWF, PDF, FONT, PS and UNKNOWN do not. For example, "report.xlsx" is DOC, so the result
	 * is true.
	 */
	public static boolean isViewable(String filePath)
	{
		FileType fileType = getFileType(filePath);
		return (fileType == FileType.IMAGE) || (fileType == FileType.DOC) || (fileType == FileType.MOVIE) || (fileType == FileType.TXT)
				|| (fileType == FileType.OBJ);
	}

	public static boolean isFont(String filePath)
	{
		FileType fileType = getFileType(filePath);
		return (fileType == FileType.FONT);
	}

	public static FileType getFileType(String filePath)
	{
		String extension = FileNameHelper.getExtension(filePath).toLowerCase();
		if (containsExtension(extension))
		{
			return (FileType) loadFileTypes().get(extension).get("FileType");
		}
		return FileType.UNKNOWN;
	}

	/**
	 * Returns 0 for an unlisted extension. The row binding in the multi-file list passes this
	 * value straight to setImageResource.
	 */
	public static Integer getFileIcon(String filePath)
	{
		String extension = FileNameHelper.getExtension(filePath).toLowerCase();
		if (containsExtension(extension))
		{
			return (Integer) loadFileTypes().get(extension).get("FileIcon");
		}
		return 0;
	}

	public static String getMimeType(String filePath)
	{
		String extension = FileNameHelper.getExtension(filePath).toLowerCase();
		if (containsExtension(extension))
		{
			// Some extensions share a value: mp4 and mpeg both map to video/mpeg, and ttf and ttc
			// both map to application/x-font-ttf.
			return (String) loadFileTypes().get(extension).get("MimeType");
		}
		return "";
	}
}
