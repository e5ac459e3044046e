/*
 * Supplies the extension framework with a service prefix taken from PmConstant and the wrapper
 * classes to register under it.
 */
package com.vellelia.iicp.pm.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.iicp.pm.dev.DevDemo;
import com.vellelia.iicp.pm.function.SyncOneLedger;
import com.vellelia.iicp.pm.function.SyncProject;
import com.vellelia.iicp.pm.util.PmConstant;

public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService {
    /**
     * 注册的服务的前缀
     */
    @Override
    public String getServicePrefix() {
        return PmConstant.SERVICE_PREFIX_UPPER;
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // These are the same three classes as the FormulaRegistryMidService array, so a new
        // wrapper shows up in each registry only if it is listed there too.
        return new Class[]{DevDemo.class,SyncProject.class,SyncOneLedger.class};
    }
}
