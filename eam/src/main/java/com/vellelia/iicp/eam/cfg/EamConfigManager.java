/*
 * Gives static access to the EamConfig bean, fetching it from OaContextBean on first use and
 * caching it in a static field that the setter can replace or clear.
 */
package com.vellelia.iicp.eam.cfg;

import com.vellelia.oa.OaContextBean;
import com.vellelia.oa.cfg.OaConfigManager;

public class EamConfigManager extends OaConfigManager {
    private static EamConfig eamConfig;

    public static EamConfig getEamConfig() {
        if (eamConfig == null) {
            eamConfig = OaContextBean.getBean(EamConfig.class);
        }
        return eamConfig;
    }

    public static void setEamConfig(EamConfig eamConfig) {
        EamConfigManager.eamConfig = eamConfig;
    }
}
