/*
 * Resolves the directories used for mobile data exchange. Each getter reads its path from
 * MobileConfig and, when that path is blank or null, falls back to a folder under EAM_MobileManage
 * in the attachment data path: PCEXPDATA for export, PCIMPDATA for import and PCIMPDATA_BAK for
 * import backups. copyFiles copies one file to a new location.
 */
package com.vellelia.iicp.eam.mobile.Util;

import com.vellelia.iicp.eam.mobile.cfg.MobileConfigManager;
import com.vellelia.oa.util.FileUtil;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.mid.base.DefaultContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class MobileUtil {
    public static String getExportFilePath(DefaultContext context) throws Throwable {
        String path = MobileConfigManager.getMobileConfig().getExportFilePath();
        if(StringUtil.isBlankOrNull(path)){
            path = FileUtil.getAttachDataPath(context) + "/" + "/EAM_MobileManage/"+"PCEXPDATA";
        }
        return path;
    }
    public static String getImportFilePath(DefaultContext context) throws Throwable {
        String path = MobileConfigManager.getMobileConfig().getimportFilePath();
        if(StringUtil.isBlankOrNull(path)){
            path = FileUtil.getAttachDataPath(context) + "/" + "/EAM_MobileManage/"+"PCIMPDATA";
        }
        return path;
    }
    public static String getImportFileBackupPath(DefaultContext context) throws Throwable {
        String path = MobileConfigManager.getMobileConfig().getimportFileBackupPath();
        if(StringUtil.isBlankOrNull(path)){
            path = FileUtil.getAttachDataPath(context) + "/" + "/EAM_MobileManage/"+"PCIMPDATA_BAK";
        }
        return path;
    }

    /**
     * 复制单个文件
     * @param oldPath  File  原文件
     * @param newPath  File  复制后的文件
     */
    public static  void  copyFiles(File oldPath,File newPath)  throws IOException {
        // Files.copy without options throws FileAlreadyExistsException when the target exists, so
        // a second copy to the same name fails rather than overwriting.
        Files.copy(oldPath.toPath(), newPath.toPath());
    }
}
