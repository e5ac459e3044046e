/*
 * Holds a lazily fetched MobileConfig: the first getMobileConfig call looks up the bean through
 * OaContextBean and caches it in a static field, which setMobileConfig can replace.
 */
package com.vellelia.iicp.eam.mobile.cfg;

import com.vellelia.oa.OaContextBean;
import com.vellelia.oa.cfg.OaConfigManager;

/**
 * 移动端配置管理器
 */
public class MobileConfigManager extends OaConfigManager {

    private static MobileConfig mobileConfig;
    public static MobileConfig getMobileConfig() {
        if (mobileConfig == null) {
            mobileConfig = OaContextBean.getBean(MobileConfig.class);
        }
        return mobileConfig;
    }

    public static void setMobileConfig(MobileConfig mobileConfig) {
        MobileConfigManager.mobileConfig = mobileConfig;
    }
}
