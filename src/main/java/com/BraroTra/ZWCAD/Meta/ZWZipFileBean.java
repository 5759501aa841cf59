package com.BraroTra.ZWCAD.Meta;

/**
 * One entry of a zip archive as the archive browser lists it: its path inside the archive, the
 * name shown, the real (decoded) name, and the date and size with their display texts.
 */
public class ZWZipFileBean {
	private String realName;
	private String fileName;
	private String filePath;
	private String fileType;
	private long fileDate;
	private String fileDateShow;
	private long fileSize;
	private String fileSizeShow;
	private boolean dir;
	private boolean file;
	private boolean fileSelected;

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setFileDate(long fileDate) {
		this.fileDate = fileDate;
	}

	public String getFileDateShow() {
		return fileDateShow;
	}

	public void setFileDateShow(String fileDateShow) {
		this.fileDateShow = fileDateShow;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSizeShow() {
		return fileSizeShow;
	}

	public void setFileSizeShow(String fileSizeShow) {
		this.fileSizeShow = fileSizeShow;
	}

	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public boolean isFile() {
		return file;
	}

	public void setFile(boolean file) {
		this.file = file;
	}

	public void setFileSelected(boolean fileSelected) {
		this.fileSelected = fileSelected;
	}
}
