/*
 * Supplies two values to the inherited registry service: a formula prefix and the two wrapper
 * classes it receives, with order kept as listed.
 */
package com.vellelia.iicp.bd.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.iicp.bd.function.DepartmentFunctions;
import com.vellelia.iicp.bd.function.OperatorFunctions;

public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService {

    @Override
    protected String getFormulaPrefix() {
        return "com.vellelia.iicp.bd";
    }

    @Override
    protected Class<?>[] getWrappers() {
        return new Class[] {
                DepartmentFunctions.class,
                OperatorFunctions.class
        };
    }
}
