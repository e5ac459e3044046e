package com.vellelia.yes.struct.filedata;

/** Stand-in for the platform: file content handed to the client, with its name and byte range. */
public class FileData {
	private String fileName;
	private String path;
	private int contentType;
	private long contentLength;
	private int rangeSwitch;
	private String contentRange;
	private byte[] data;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	/** 0: whole file; 1: from an offset to the end; 2: a closed byte range. */
	public int getRangeSwitch() {
		return rangeSwitch;
	}

	public void setRangeSwitch(int rangeSwitch) {
		this.rangeSwitch = rangeSwitch;
	}

	public String getContentRange() {
		return contentRange;
	}

	public void setContentRange(String contentRange) {
		this.contentRange = contentRange;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
