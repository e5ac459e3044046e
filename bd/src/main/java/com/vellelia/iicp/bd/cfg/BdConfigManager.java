/*
 * Gives static access to the BdConfig bean, fetching it from the Spring context on first use and
 * caching it; setBdConfig replaces the cached instance.
 */
package com.vellelia.iicp.bd.cfg;

import com.vellelia.oa.OaContextBean;
import com.vellelia.oa.cfg.OaConfigManager;

public class BdConfigManager extends OaConfigManager {
	private static BdConfig bdConfig;

	public static BdConfig getBdConfig() {
		if (bdConfig == null) {
			bdConfig = OaContextBean.getBean(BdConfig.class);
		}
		return bdConfig;
	}

	public static void setBdConfig(BdConfig bdConfig) {
		BdConfigManager.bdConfig = bdConfig;
	}

}
