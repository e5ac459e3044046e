/*
 * Gives static code access to the CmConfig bean, looking it up in the application context on first
 * use and caching it in a static field; setCmConfig replaces the cached instance.
 */
package com.vellelia.iicp.cm.cfg;

import com.vellelia.oa.OaContextBean;
import com.vellelia.oa.cfg.OaConfigManager;

public class CmConfigManager extends OaConfigManager {


    private static CmConfig cmConfig;

    public CmConfigManager() {
    }


    public static CmConfig getCmConfig() {
        // A null lookup result is not cached, so the next call tries again.
        if (null == cmConfig) {
            cmConfig = OaContextBean.getBean(CmConfig.class);
        }
        return cmConfig;
    }

    public static void setCmConfig(CmConfig cmConfig) {
        CmConfigManager.cmConfig = cmConfig;
    }
}
