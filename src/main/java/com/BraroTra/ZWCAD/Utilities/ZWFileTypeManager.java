/*
 * Classifies files by extension using a lazily built static table that maps each lower-case
 * extension to a FileType, an open flag, an icon drawable and a MIME type. Every public query
 * takes the extension with StringUtils.getFileExtension, lowercases it, checks it against the
 * table, and then reads one field. An unknown or empty extension gives UNKNOWN, false, null or an
 * empty string. Only dwg, dxf, dwf and dwfx are marked openable; the preview and font checks
 * depend on FileType alone.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.graphics.Bitmap;

import com.BraroTra.ZWCAD.R;

import java.util.HashMap;
import java.util.Map;

public class ZWFileTypeManager
{
	/**
	 * UNKNOWN is never stored in the table; it is only returned by getFileType for extensions the
	 * table lacks.
	 */
	public static enum FileType
	{
		UNKNOWN, DWG, DWF, IMAGE, PDF, FONT, DOC, MOVIE, TXT, PS
	}

	/**
	 * Keys are lower-case and have no dot, so a lookup matches only when getFileExtension returns
	 * the extension in that form.
	 */
	private static HashMap<String, HashMap<String, Object>>	fileInfoTable;

	private static HashMap<String, HashMap<String, Object>> getFileInfoTable()
	{
		// The table is built once, on first use. Every entry must carry all four keys with the
		// types the getters cast to (FileType, Boolean, Integer and String), or unboxing and
		// casting fail at lookup.
		if (ZWFileTypeManager.fileInfoTable == null)
		{
			ZWFileTypeManager.fileInfoTable = new HashMap<String, HashMap<String, Object>>();
			HashMap<String, Object> temp;

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DWG);
			temp.put("CanOpen", true);
			temp.put("FileIcon", R.drawable.format_dwg);
			temp.put("MimeType", "application/dwg");
			fileInfoTable.put("dwg", temp);

			// dxf is classed as DWG, so getFileType reports DWG for it even though its icon and
			// MIME type differ from dwg.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DWG);
			temp.put("CanOpen", true);
			temp.put("FileIcon", R.drawable.format_dxf);
			temp.put("MimeType", "application/x-dxf");
			fileInfoTable.put("dxf", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DWF);
			temp.put("CanOpen", true);
			temp.put("FileIcon", R.drawable.format_dwf);
			temp.put("MimeType", "application/x-dwf");
			fileInfoTable.put("dwf", temp);

			// dwfx shares the DWF type, which makes it openable and not previewable.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DWF);
			temp.put("CanOpen", true);
			temp.put("FileIcon", R.drawable.format_dwfx);
			temp.put("MimeType", "model/vnd.dwfx+xps");
			fileInfoTable.put("dwfx", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.PDF);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_pdf);
			temp.put("MimeType", "application/pdf");
			fileInfoTable.put("pdf", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.FONT);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_ttf);
			temp.put("MimeType", "application/x-font-ttf");
			fileInfoTable.put("ttf", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.FONT);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_ttc);
			temp.put("MimeType", "application/x-font-ttf");
			fileInfoTable.put("ttc", temp);

			// shx is classed as FONT, so isFont returns true for it as well as for ttf and ttc.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.FONT);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_shx);
			temp.put("MimeType", "application/x-qgis");
			fileInfoTable.put("shx", temp);

			// All image extensions share one icon, and jpeg and jpg share the same MIME type.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.IMAGE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_image);
			temp.put("MimeType", "image/jpeg");
			fileInfoTable.put("jpeg", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.IMAGE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_image);
			temp.put("MimeType", "image/jpeg");
			fileInfoTable.put("jpg", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.IMAGE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_image);
			temp.put("MimeType", "image/bmp");
			fileInfoTable.put("bmp", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.IMAGE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_image);
			temp.put("MimeType", "image/png");
			fileInfoTable.put("png", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.IMAGE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_image);
			temp.put("MimeType", "image/gif");
			fileInfoTable.put("gif", temp);

			// Word, PowerPoint and Excel files are all typed DOC and differ only in icon and MIME
			// type. docx, pptx and xlsx reuse the MIME strings of the older formats.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_word);
			temp.put("MimeType", "application/msword");
			fileInfoTable.put("doc", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_word);
			temp.put("MimeType", "application/msword");
			fileInfoTable.put("docx", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_ppt);
			temp.put("MimeType", "application/vnd.ms-powerpoint");
			fileInfoTable.put("ppt", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_ppt);
			temp.put("MimeType", "application/vnd.ms-powerpoint");
			fileInfoTable.put("pptx", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_excel);
			temp.put("MimeType", "application/vnd.ms-excel");
			fileInfoTable.put("xls", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.DOC);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_excel);
			temp.put("MimeType", "application/vnd.ms-excel");
			fileInfoTable.put("xlsx", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.MOVIE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_video);
			temp.put("MimeType", "video/mpeg");
			// mp4 and mpeg both report "video/mpeg"; only avi has its own MIME type.
			fileInfoTable.put("mp4", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.MOVIE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_video);
			temp.put("MimeType", "video/x-msvideo");
			fileInfoTable.put("avi", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.MOVIE);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_video);
			temp.put("MimeType", "video/mpeg");
			fileInfoTable.put("mpeg", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.TXT);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_txt);
			temp.put("MimeType", "text/plain");
			fileInfoTable.put("txt", temp);

			// stb and ctb share the PS type and the generic octet-stream MIME type.
			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.PS);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_plotstyle);
			temp.put("MimeType", "application/octet-stream");
			fileInfoTable.put("stb", temp);

			temp = new HashMap<String, Object>();
			temp.put("FileType", FileType.PS);
			temp.put("CanOpen", false);
			temp.put("FileIcon", R.drawable.format_plotstyle);
			temp.put("MimeType", "application/octet-stream");
			fileInfoTable.put("ctb", temp);
		}
		return ZWFileTypeManager.fileInfoTable;
	}

	private static boolean isKnownExtension(String text)
	{
		// A file with no extension is rejected before the table lookup. A null text would throw
		// here.
		if (text.equalsIgnoreCase(""))
		{
			return false;
		}
		return ZWFileTypeManager.getFileInfoTable().containsKey(text);
	}

	/** 判断文件格式是否支持 */
	public static boolean isSupportedFile(String filePath)
	{
		// Lowercasing lets "Plan.DWG" match the "dwg" key.
		String extension = StringUtils.getFileExtension(filePath).toLowerCase();

		return ZWFileTypeManager.isKnownExtension(extension);
	}

	public static boolean canOpen(String filePath)
	{
		String extension = StringUtils.getFileExtension(filePath).toLowerCase();

		if (ZWFileTypeManager.isKnownExtension(extension))
		{
			Map<String, Object> info = ZWFileTypeManager.getFileInfoTable().get(extension);
			// Unboxes the stored flag. For example, "a.dxf" gives true and "a.pdf" gives false.
			return (Boolean) info.get("CanOpen");
		}
		else
		{
			return false;
		}
	}

	public static boolean isPreviewable(String filePath)
	{
		FileType type = ZWFileTypeManager.getFileType(filePath);
		// PDF, IMAGE, DOC, MOVIE and TXT count as previewable, while DWG, DWF, FONT, PS and
		// UNKNOWN do not. For example, "notes.txt" gives true and "plan.dwg" gives false.
		if ((type == FileType.PDF) || (type == FileType.IMAGE) || (type == FileType.DOC)
				|| (type == FileType.MOVIE) || (type == FileType.TXT))
		{
			return true;
		}
		return false;
	}

	public static boolean isFont(String filePath)
	{
		FileType type = ZWFileTypeManager.getFileType(filePath);

		return (type == FileType.FONT ? true : false);
	}

	public static FileType getFileType(String filePath)
	{
		String extension = StringUtils.getFileExtension(filePath).toLowerCase();

		if (ZWFileTypeManager.isKnownExtension(extension))
		{
			Map<String, Object> info = ZWFileTypeManager.getFileInfoTable().get(extension);
			return (FileType) info.get("FileType");
		}
		else
		{
			return FileType.UNKNOWN;
		}
	}

	public static Bitmap getFileIcon(String filePath)
	{
		String extension = StringUtils.getFileExtension(filePath).toLowerCase();

		if (ZWFileTypeManager.isKnownExtension(extension))
		{
			Map<String, Object> info = ZWFileTypeManager.getFileInfoTable().get(extension);

			// The stored value is a drawable resource id; BitmapCache is asked for it together
			// with the extension. Unknown extensions return null, so callers must handle a missing
			// icon.
			int icon = (Integer) info.get("FileIcon");
			return BitmapCache.shareInstance().getBitmap(icon, extension);
		}
		else
		{
			return null;
		}
	}

	public static String getMimeType(String filePath)
	{
		String extension = StringUtils.getFileExtension(filePath).toLowerCase();

		if (ZWFileTypeManager.isKnownExtension(extension))
		{
			Map<String, Object> info = ZWFileTypeManager.getFileInfoTable().get(extension);

			return (String) info.get("MimeType");
		}
		else
		{
			// Unknown extensions give an empty string rather than null.
			return "";
		}
	}
}
