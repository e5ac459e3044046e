/*
 * Spring binds the properties under the prefix iicp.eam.mobile into this component: an enabled
 * flag and the export, import and import-backup directory paths, which MobileUtil reads and
 * replaces with defaults when blank.
 */
package com.vellelia.iicp.eam.mobile.cfg;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "iicp.eam.mobile")
@Component
public class MobileConfig {
    /**
     * Boxed Boolean, so it stays null when the property is not set.
     */
    private Boolean enabled;
    private String exportFilePath;
    private String importFilePath;

    private String importFileBackupPath;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
    public String getExportFilePath() {
        return exportFilePath;
    }
    public void setExportFilePath(String exportFilePath) {
        this.exportFilePath = exportFilePath;
    }
    public String getimportFilePath() {
        return importFilePath;
    }
    public void setimportFilePath(String importFilePath) {
        this.importFilePath = importFilePath;
    }

    public String getimportFileBackupPath() {
        return importFileBackupPath;
    }

    public void setimportFileBackupPath(String importFileBackupPath) {
        this.importFileBackupPath = importFileBackupPath;
    }
}
