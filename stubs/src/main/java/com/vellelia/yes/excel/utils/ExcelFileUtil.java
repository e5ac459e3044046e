package com.vellelia.yes.excel.utils;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.vellelia.yes.struct.filedata.FileData;

/** Stand-in for the platform: turns a built workbook into the file handed back. */
public class ExcelFileUtil {
	public static FileData convertWorkbookToFileData(String formKey, String fileName, XSSFWorkbook wb) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		FileData fd = new FileData();
		fd.setFileName(fileName == null || fileName.isEmpty() ? formKey + ".xlsx" : fileName);
		fd.setData(out.toByteArray());
		return fd;
	}
}
