/*
 * Static string helpers: human-readable file sizes and dates, slash-separated path and extension
 * editing, number formatting at a unit precision shared with the native drawing library, input
 * validation, and MD5 and Base64 encoding. The only state is s_precision, which setUnitPrecision
 * writes after passing the same value to ZWDwgJni, so Java and native formatting use one
 * precision.
 */
package com.BraroTra.ZWCAD.Utilities;

import android.util.Base64;

import com.BraroTra.ZWCAD.R;
import com.ElreVan.Api.Jni.ZWDwgJni;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ZWString {
	/**
	 * Thresholds are powers of 1024 and KB truncates: 1023 gives "1023 Bytes", 1536 gives "1 KB",
	 * 1572864 gives "1.50 MB".
	 */
	public static String ZWStringWithFileSize(long size) {
		if (size < 1024) {
			return String.format(Locale.getDefault(), "%d Bytes", size);
		} else if (size < 1024 * 1024) {
			return String.format(Locale.getDefault(), "%d KB", size / 1024);
		} else {
			return String.format(Locale.getDefault(), "%.2f MB", size / 1024.0 / 1024.0);
		}
	}

	public static String ZWStringWithDate(long date) {
		// date is milliseconds since the epoch, shown in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		return formatter.format(date);
	}

	/**
	 * The date alone, without the time: "yyyy-MM-dd".
	 */
	public static String ZWStringWithDateShort(long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		return formatter.format(date);
	}

	public static String stringByAppendPathComponent(String path, String component) {
		// Joins with exactly one slash at the seam: ("a/", "/b") and ("a", "b") both give "a/b".
		if (path.endsWith("/") && component.startsWith("/")) {
			return path + component.substring(1);
		} else if (path.endsWith("/")) {
			return path + component;
		} else if (component.startsWith("/")) {
			return path + component;
		} else {
			return path + "/" + component;
		}
	}

	public static String lastPathComponent(String path) {
		if (path.length() == 1 && path.equals("/")) {
			return path;
		}

		String resultPath = path;
		// One trailing slash is removed first, so "/a/b/" yields "b" like "/a/b"; a path without
		// any slash is returned whole.
		if (resultPath.endsWith("/")) {
			int index = resultPath.lastIndexOf('/');
			resultPath = resultPath.substring(0, index);
		}
		int index = resultPath.lastIndexOf('/');
		if (index == -1) {
			return resultPath;
		} else {
			return resultPath.substring(index + 1);
		}
	}

	public static String deleteLastPathComponent(String path) {
		if (path.length() == 1 && path.equals("/")) {
			return path;
		}

		String resultPath = path;
		if (resultPath.endsWith("/")) {
			int index = resultPath.lastIndexOf('/');
			resultPath = resultPath.substring(0, index);
		}
		int index = resultPath.lastIndexOf('/');
		// "/a/b" gives "/a", "/a" gives "/", and a bare name with no slash comes back unchanged
		// rather than empty.
		if (index == -1) {
			return resultPath;
		} else if (index == 0) {
			return "/";
		} else {
			return resultPath.substring(0, index);
		}
	}

	public static String stringByAppendPathExtension(String path, String extension) {
		if (path == null || extension == null) {
			return "";
		}
		// The last dot anywhere in the string starts the replaced part: ("plan.dwg", "pdf") and
		// ("plan", "pdf") both give "plan.pdf".
		int index = path.lastIndexOf('.');
		if (index == -1) {
			return path + "." + extension;
		} else {
			return path.substring(0, index) + "." + extension;
		}
	}

	public static String pathExtension(String path) {
		if (path == null) {
			return "";
		}
		int index = path.lastIndexOf('.');
		if (index == -1) {
			return "";
		}
		return path.substring(index + 1);
	}

	public static String deletePathExtension(String path) {
		int index = path.lastIndexOf('.');
		if (index != -1) {
			return path.substring(0, index);
		} else {
			return path;
		}
	}

	public static String replaceFileExtension(String path, String newExtension) {
		// newExtension must bring its own dot: ("plan.dwg", ".pdf") gives "plan.pdf".
		return deletePathExtension(path) + newExtension;
	}

	public static String relativePath(String metaPath, String clientPath) {
		// Strips clientPath only when it is a prefix: ("/root/a", "/root") gives "/a"; otherwise
		// metaPath is returned unchanged.
		int index = metaPath.indexOf(clientPath);
		if (index == 0) {
			return metaPath.substring(clientPath.length());
		} else {
			return metaPath;
		}
	}

	/**
	 * Digits after the decimal point for lengths; 0 until setUnitPrecision is first called.
	 */
	private static int s_precision;

	public static int unitPrecision() {
		return s_precision;
	}

	public static void setUnitPrecision(int precision) {
		ZWDwgJni.setUnitPrecision(precision);
		s_precision = precision;
	}

	public static String formatUnit(float unit, boolean angle) {
		String ret = null;
		if (angle) {
			// Angles drop their fraction toward zero: 45.9 gives "45.0", -3.7 gives "-3.0".
			ret = String.format("%d.0", (int) unit);
		} else {
			if (s_precision != 0) {
				// Builds the pattern at run time: precision 2 makes "%.2f" and 3.14159 becomes
				// "3.14"; the default locale decides the decimal separator.
				String s = String.format("%%.%df", s_precision);
				ret = String.format(s, unit);
			} else {
				// Adds 0.05 and truncates, so only fractions of .95 or more round up: 2.96 gives
				// "3", 2.5 gives "2".
				ret = String.format("%d", (int) (unit + 0.05));
			}
		}

		return ret;
	}

	/**
	 * The double form used by the viewer's bars. Angles show whole degrees as in the float form;
	 * other values are rounded half up to the current unit precision.
	 */
	public static String formatUnit(double unit, boolean angle) {
		if (angle) {
			return String.format("%d.0", (int) unit);
		}
		if (s_precision != 0) {
			return String.format("%." + s_precision + "f", unit);
		}
		// Math.round rounds half up: 2.5 gives "3", -2.5 gives "-2", unlike the float form's 0.05
		// offset.
		return String.format("%d", Math.round(unit));
	}

	/**
	 * A file name is legal when it is not blank and holds none of the characters that file
	 * systems reserve: \ / : * ? " < > |
	 */
	public static boolean isFileNameLegal(String name) {
		if (name == null || name.trim().length() == 0) {
			return false;
		}
		// matches needs the whole name to match, so the .* on both sides finds one reserved
		// character anywhere.
		return !name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/**
	 * The string id that names a drawing unit (the INSUNITS value, 0 unitless to 20 parsecs), or
	 * -1 for a value with no name.
	 */
	public static int getInsUnitsText(int insUnits) {
		switch (ZWDwgJni.ZWUnitsValue.fromValue(insUnits)) {
			case ZWUnitsUndefined: return R.string.Unitless;
			case ZWUnitsInches: return R.string.Inches;
			case ZWUnitsFeet: return R.string.Feet;
			case ZWUnitsMiles: return R.string.Miles;
			case ZWUnitsMillimeters: return R.string.Millimeters;
			case ZWUnitsCentimeters: return R.string.Centimeters;
			case ZWUnitsMeters: return R.string.Meters;
			case ZWUnitsKilometers: return R.string.Kilometers;
			case ZWUnitsMicroinches: return R.string.Microinches;
			case ZWUnitsMils: return R.string.Mils;
			case ZWUnitsYards: return R.string.Yards;
			case ZWUnitsAngstroms: return R.string.Angstroms;
			case ZWUnitsNanometers: return R.string.Nanometers;
			case ZWUnitsMicrons: return R.string.Microns;
			case ZWUnitsDecimeters: return R.string.Decimeters;
			case ZWUnitsDekameters: return R.string.Dekameters;
			case ZWUnitsHectometers: return R.string.Hectometers;
			case ZWUnitsGigameters: return R.string.Gigameters;
			case ZWUnitsAstronomical: return R.string.AstronomicalUnits;
			case ZWUnitsLightYears: return R.string.LightYears;
			case ZWUnitsParsecs: return R.string.Parsecs;
			default: return -1;
		}
	}

	/**
	 * Returns 32 lowercase hex digits, or null if hashing throws; the input bytes use the platform
	 * default charset.
	 */
	public static final String encryptMD5(String strObj) {
		String resultString = null ;
		char hexDigits[] = { '0' , '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' , 'a' , 'b' , 'c' , 'd' , 'e' , 'f' } ;
		try {
			byte[] btInput = strObj.getBytes() ;
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5") ;
			// 使用指定的字节更新摘要
			mdInst.update(btInput) ;
			// 获得密文
			byte[] md = mdInst.digest() ;
			// 把密文转换成十六进制的字符串形式
			int j = md.length  ;
			char str[] = new char[j * 2] ;
			int k = 0 ;
			for (int i = 0 ; i < j ; i++) {
				byte byte0 = md[i] ;
				// The byte widens to a sign-extended int, and the mask keeps only the high nibble:
				// 0xAB gives 'a', then 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf] ;
				str[k++] = hexDigits[byte0 & 0xf] ;
			}
			resultString = new String(str) ;
		} catch (Exception e) {
			resultString = null ;
			e.printStackTrace() ;
		}
		return resultString ;
	}

	/**
	 * encrypt string to base64
	 */
	public static String encryptBase64(String str) {
		// Null or empty input gives null, not an empty string; NO_WRAP keeps the output on one
		// line, so "abc" gives "YWJj".
		if (str == null || str.length() == 0) {
			return null;
		}
		String strBase64 = null;
		try {
			byte[] bytes = str.getBytes("UTF-8");
			strBase64 = new String(Base64.encode(bytes, 0, bytes.length, Base64.NO_WRAP), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strBase64;
	}

	/**密码加密*/
	public static final String encryptPassword(String password) {
		// The password is wrapped in a fixed prefix and suffix before hashing, so the result
		// differs from a plain MD5 of the password.
		String pwd = String.format("Zwcad%s:PWD", password);
		pwd = encryptMD5(pwd) ;
		return pwd ;
	}

	/**用户名是否符合规定*/
	public static final boolean checkUserName(String userName) {
		// 6 to 15 letters, digits or underscores; a null name throws.
		return userName.matches("(^[A-Z0-9a-z_]{6,15}$)") ;
	}

	/**邮箱是否合法*/
	public static final boolean checkEmailAddress(String Email) {
		return Email.matches("(^[A-Z0-9a-z._%+-]+@[A-Z0-9a-z.-]+\\.[A-Za-z]{2,4})") ;
	}

	/**密码是否符合规定*/
	public static final boolean checkPassword(String password) {
		// 6 to 20 letters or digits; any symbol makes it fail.
		return password.matches("(^[A-Z0-9a-z]{6,20}$)") ;
	}
}
