package com.vellelia.yigo.mid.file.provider;

import java.io.File;
import java.nio.file.Files;

import com.vellelia.oa.util.FileUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the platform's attachment provider: files kept under the attachment root. A part
 * registers its own subclass (service file); the host's attachment endpoints call the registered
 * one. The stand-in has no upload or download rules configured, so its checks pass (null).
 */
public class DefaultAttachmentProvider {
	/** A message refuses the download; null lets it go on. */
	public String checkBeforeDownload(DefaultContext context, String formKey, String path, File file) throws Throwable {
		return null;
	}

	/** A message refuses the upload; null lets it go on. */
	public String checkBeforeUpload(DefaultContext context, String fileName, String uploadId, long validTime, String fileCategory, byte[] data) throws Throwable {
		return null;
	}

	/** The file's bytes; {@code bytes} is the Range header, if any. */
	public Object download(DefaultContext context, String formKey, String path, int sourceType, int contentType, String bytes) throws Throwable {
		return Files.readAllBytes(new File(FileUtil.getAttachDataPath(context), path).toPath());
	}

	/** Stores the data and answers its path under the attachment root. */
	public String upload(DefaultContext context, String fileName, String uploadId, long validTime, String oldFilePath, String fileCategory, byte[] data, boolean deletefile) throws Throwable {
		String path = getUploadPath(context, fileName, uploadId, validTime, fileCategory);
		File file = new File(FileUtil.getAttachDataPath(context), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return path;
	}

	public String getUploadPath(DefaultContext context, String fileName, String billName, long oid, String fileCategory) throws Throwable {
		return fileName;
	}
}
