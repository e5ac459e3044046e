/*
 * Serves and receives mobile data files on top of DefaultAttachmentProvider. download resolves a
 * relative path against the export directory or the solution's Resource folder and refuses paths
 * outside that base. With a bytes range it returns a FileData holding the requested slice and its
 * content range; without one it returns the whole file as raw bytes. upload writes the received
 * zip into the import directory, hands it to MobileImportFile for decompression and import, copies
 * it to the backup directory, and leaves the import summary in the context parameter ProcessReturn
 * for AttachmentUploadPostProcess.
 */
package com.vellelia.iicp.eam.mobile.function;

import com.vellelia.iicp.eam.mobile.Util.MobileUtil;
import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yes.struct.filedata.FileData;
import com.vellelia.yigo.common.i18n.ILocale;
import com.vellelia.yigo.common.util.FileUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.MidCoreException;
import com.vellelia.yigo.mid.file.provider.DefaultAttachmentProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// 自定义附件上传下载
public class AttachmentProvider extends DefaultAttachmentProvider {

    /**
     * The bytes argument carries a range such as "bytes=0-" or "bytes=200-299"; null, empty or the
     * literal text "null" selects the plain byte-array branch further down.
     */
    public Object download(DefaultContext context, String formKey, String path, int sourceType, int contentType, String bytes) throws Throwable {
        FileData fd = new FileData();
        if(bytes!=null && !bytes.isEmpty() && !bytes.equalsIgnoreCase("null")){
            File file = null;
            File baseDir = null;
            // sourceType 1 reads from the export directory; any other value reads from the
            // solution's Resource folder.
            if(sourceType==1){
                String exportPath = FileUtil.removeSlant(MobileUtil.getExportFilePath(context));
                baseDir = new File(exportPath);
                file = new File(exportPath+"/"+path);
            }else{
                CoreSetting setting = CoreSetting.getInstance();
                baseDir = new File(setting.getSolutionPath() + "/Resource/");
                file = new File(setting.getSolutionPath() + "/Resource/" + path);
            }
            // Canonical paths resolve ".." segments and links, so a path that climbs above baseDir
            // returns null instead of a file.
            if (!isWithin(baseDir, file)) {
                return null;
            }
            // A missing file returns the empty FileData created above.
            if (file.exists()) {
                fd.setFileName(file.getName());
                fd.setPath(path);
                int rangeSwitch = 0; // range标识  0：没有range   1：有range，但是区间只有开始,如bytes=0- ,说明是读取文件从0到文件的结束      2:有range，但是只有区间,如bytes=2000070-2000970
                long fileLength = 0;
                long pastLength = 0;
                fileLength = file.length();

                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                //设置range值
                if (bytes != null && bytes.trim().length() > 0 && !"null".equals(bytes)) {
                    String range = bytes.replaceAll("bytes=", "");
                    if (range.endsWith("-")) {// bytes=270000-这样的形式
                        rangeSwitch = 1;
                        // Open range: "bytes=270000-" on a 1,000,000-byte file gives pastLength
                        // 270000 and a remaining length of 730000.
                        pastLength = Long.parseLong(range.substring(0, range.indexOf("-")));
                        fileLength = fileLength - pastLength;// 尚未读取的文件大小
                    } else {// bytes=270000-320000这样的形式
                        // A closed range includes both ends: bytes=200-299 gives pastLength 200
                        // and length 100. An end past the file is cut to its last byte.
                        rangeSwitch = 2;
                        String startBytes = range.substring(0, range.indexOf("-"));
                        String endBytes = range.substring(range.indexOf("-") + 1, range.length());
                        pastLength = Long.parseLong(startBytes);
                        fileLength = Math.min(Long.parseLong(endBytes), fileLength - 1) - Long.parseLong(startBytes) + 1;
                    }
                }
                fd.setContentType(contentType);
                fd.setContentLength(fileLength);
                fd.setRangeSwitch(rangeSwitch);
                if (rangeSwitch == 1) {
                    // For that example the range reads "bytes 270000-999999/1000000", always
                    // running to the last byte.
                    String contentRange = new StringBuffer("bytes ").append(new Long(pastLength).toString()).append("-")
                            .append(new Long(file.length() - 1).toString()).append("/")
                            .append(new Long(file.length()).toString()).toString();
                    fd.setContentRange(contentRange);
                    // skip positions the stream at the first requested byte before the copy loop
                    // starts reading.
                    bis.skip(pastLength);
                } else if (rangeSwitch == 2) {
                    // "bytes=200-299" gives "bytes 200-299/1000" for a 1000-byte file.
                    String contentRange = "bytes " + pastLength + "-" + (pastLength + fileLength - 1) + "/" + new Long(file.length()).toString();
                    fd.setContentRange(contentRange);
                    bis.skip(pastLength);
                } else {
                    String contentRange = new StringBuffer("bytes ").append("0-").append(file.length() - 1).append("/")
                            .append(file.length()).toString();
                    fd.setContentRange(contentRange);
                }

                ByteArrayOutputStream boutput = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                long dataLength = 0;
                // For a closed range, whole 1024-byte blocks are read while at least 1024 bytes
                // remain, then one final read asks only for the remainder. For example, a length
                // of 2500 reads 1024, 1024 and then 452.
                if (rangeSwitch == 2) {

                    while (dataLength <= fileLength - 1024) {
                        bytesRead = bis.read(buffer);
                        dataLength = dataLength + bytesRead;
                        boutput.write(buffer, 0, bytesRead);
                    }
                    if (dataLength <= fileLength) {
                        bytesRead = bis.read(buffer, 0, (int) (fileLength - dataLength));
                        boutput.write(buffer, 0, bytesRead);
                    }
                } else {

                    // Open ranges copy everything from the skipped position to the end of the
                    // file.
                    while ((bytesRead = bis.read(buffer)) != -1) {
                        boutput.write(buffer, 0, bytesRead);
                    }
                }
                // The whole requested slice is held in memory as the FileData payload.
                fd.setData(boutput.toByteArray());
                boutput.flush();
                boutput.close();
                bis.close();
            }
        }else{
            // Without a range the path always resolves against the export directory, whatever
            // sourceType is.
            String filePath = FileUtil.removeSlant(MobileUtil.getExportFilePath(context));
            File file = new File(filePath+ "/"+path);
            if (!isWithin(new File(filePath), file))
                return null;
            if (file.exists()) {
                // checkBeforeDownload from the base provider can veto the download; a non-empty
                // message becomes MidCoreException code 37.
                String msg = this.checkBeforeDownload(context, formKey, path, file);
                if (msg != null && !msg.isEmpty()) {
                    throw new MidCoreException(37, MidCoreException.formatMessage((ILocale) null, 37, new Object[]{msg}));
                }
            }
            // This branch returns raw bytes rather than a FileData.
            return FileUtil.File2byte(file);
        }
        return fd;


    }

    /**
     * Returns the stored zip name on success, or null when the target would land outside the
     * import directory; the import summary goes into ProcessReturn rather than into the return
     * value.
     */
    public String upload(DefaultContext defaultContext, String fileName, String uploadId, long validTime, String oldFilePath, String fileCategory, byte[] data, boolean deletefile) throws Throwable {
        StringBuffer returnMessage = new StringBuffer("");
        // A non-empty message from checkBeforeUpload aborts the upload before anything is written.
        String msg = this.checkBeforeUpload(defaultContext, fileName, uploadId, validTime, fileCategory, data);
        if (msg != null && !msg.isEmpty()) {
            throw new MidCoreException(37, MidCoreException.formatMessage((ILocale) null, 37, new Object[]{msg}));
        } else {
            String filePath = FileUtil.removeSlant(MobileUtil.getImportFilePath(defaultContext));
            // getUploadPath creates the import directory and returns fileName unchanged, so the
            // stored zip keeps the client's file name.
            String zipName = this.getUploadPath(defaultContext, fileName, uploadId, validTime, fileCategory);
            File realPath = new File(filePath+ File.separator+zipName);


            String importDirPath = filePath.replaceAll("\\\\", "/");
            if (!isWithin(new File(filePath), realPath)) {
                return null;
            } else {
                // With deletefile set, a previous upload named by oldFilePath is removed, but only
                // if it resolves inside the import directory.
                if (deletefile && oldFilePath != null && !oldFilePath.isEmpty()) {
                    File oldFile = new File(importDirPath + File.separator + oldFilePath);
                    if (oldFile.exists() && isWithin(new File(filePath), oldFile)) {
                        oldFile.delete();
                    }
                }
                String extName = "";
                int posi = fileName.lastIndexOf("."); // 最后一个.(即扩展名之前)的索引
                if (posi != -1) {
                    extName = fileName.substring(posi);
                }

                // An existing zip with the same name counts as already loaded and is rejected. A
                // failed import deletes the zip below, so that name can be sent again.
                if(realPath.exists()){
                    throw new RuntimeException("当前压缩包已被载入，请重新选择");
                }


                if (!realPath.exists()) {
                    returnMessage.append("当前压缩包未被载入。\r\n");
                    // The received bytes are written unchanged into the import directory.
                    FileOutputStream output = new FileOutputStream(realPath);
                    output.write(data);
                    output.flush();
                    output.close();
                }

                // Decompression comes before import, because the importer receives the extracted
                // JSON paths. When either throws, the zip is removed again so the same upload can
                // be retried.
                try {
                    ArrayList<String> jsonFilePathArrayList = MobileImportFile.decompress(defaultContext, realPath);
                    String thisFileName = realPath.getName();
                    returnMessage.append("已读到最新文件包：" + thisFileName+" 。\r\n");

                    returnMessage = MobileImportFile.importFile(defaultContext,jsonFilePathArrayList,returnMessage,thisFileName);
                } catch (Throwable e) {
                    realPath.delete();
                    throw e;
                }

                //复制到备份目录
                String importFileBackupPath = FileUtil.removeSlant(MobileUtil.getImportFileBackupPath(defaultContext));
                File backupPathDir = new File(importFileBackupPath);
                // mkdirs creates the backup directory on first use; copyFiles then fails if a
                // backup with this name already exists.
                backupPathDir.mkdirs();
                File backFile = new File(importFileBackupPath+ File.separator+zipName);
                MobileUtil.copyFiles(realPath,backFile);


                // AttachmentUploadPostProcess reads this parameter back as the response.
                defaultContext.setPara("ProcessReturn",returnMessage.toString());
                return zipName;
            }
        }
    }
    /**
     * Ignores billName, oid and fileCategory: it only makes sure the import directory exists and
     * returns fileName as the name to store under.
     */
    public String getUploadPath(DefaultContext defaultContext, String fileName, String billName, long oid, String fileCategory) throws Throwable {
           String filePath = FileUtil.removeSlant(MobileUtil.getImportFilePath(defaultContext));
        File realPath = new File(filePath);
        realPath.mkdirs();
        return fileName;
    }

    /**
     * Path.startsWith compares whole name components, so a sibling such as PCEXPDATA2 does not
     * count as inside PCEXPDATA; a failed canonical lookup throws IOException.
     */
    private static boolean isWithin(File baseDir, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
    }

}
