/*
 * Registers the bd part's four service wrapper classes with the extension service under one name
 * prefix. The service names the tests post to join that prefix, the class's simple name and the
 * method name, as in BDDictTableRebuilddictTableRebuild. The same prefix therefore heads every
 * method these wrappers expose.
 */
package com.vellelia.iicp.bd.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.iicp.bd.function.DepartmentFunctions;
import com.vellelia.iicp.bd.function.DictTableRebuild;
import com.vellelia.iicp.bd.function.OperatorFunctions;
import com.vellelia.iicp.bd.function.SyncDictFunction;
import com.vellelia.iicp.bd.util.BdConstant;

public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService {
    @Override
    public String getServicePrefix() {
        // Returned as is: every service name the listed wrappers answer to starts with it.
        return BdConstant.SERVICE_PREFIX_UPPER;
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // SyncDictFunction is exposed here as a service wrapper only; the formula registry lists
        // just the department and operator wrappers.
        return new Class[]{SyncDictFunction.class,
                DepartmentFunctions.class,
                OperatorFunctions.class,
                DictTableRebuild.class
        };
    }
}
