/*
 * Gives static code access to the PmConfig bean. getPmConfig fetches it from the application
 * context on first use and caches it in a static field, which setPmConfig can replace.
 */
package com.vellelia.iicp.pm.cfg;

import com.vellelia.oa.OaContextBean;
import com.vellelia.oa.cfg.OaConfigManager;

public class PmConfigManager extends OaConfigManager {

    private static PmConfig pmConfig;

    public static PmConfig getPmConfig() {
        if (pmConfig == null) {
            pmConfig = OaContextBean.getBean(PmConfig.class);
        }
        return pmConfig;
    }

    public static void setPmConfig(PmConfig pmConfig) {
        PmConfigManager.pmConfig = pmConfig;
    }

}
