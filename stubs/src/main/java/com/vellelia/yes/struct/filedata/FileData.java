package com.vellelia.yes.struct.filedata;

/** Stand-in for the platform: a file handed back to the client, its name and its bytes. */
public class FileData {
	private String fileName;
	private byte[] data;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
