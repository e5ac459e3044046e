/*
 * Registers the same three wrapper classes as formula functions by giving the base registry
 * service a fixed prefix and the class list.
 */
package com.vellelia.iicp.pm.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.iicp.pm.dev.DevDemo;
import com.vellelia.iicp.pm.function.SyncOneLedger;
import com.vellelia.iicp.pm.function.SyncProject;

public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService {

    /**
     * 注册的公式的前缀
     */
    @Override
    protected String getFormulaPrefix() {
        // This prefix is hard-coded here, unlike the service prefix, which comes from PmConstant.
        return "com.vellelia.iicp.pm";
    }

    /**
     * 直接返回Wrappers类数组即可
     */
    @Override
    protected Class<?>[] getWrappers() {
        return new Class[]{DevDemo.class,SyncProject.class, SyncOneLedger.class};
    }
}
