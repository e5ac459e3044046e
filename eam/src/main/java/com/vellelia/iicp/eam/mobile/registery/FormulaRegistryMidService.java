/*
 * Supplies the formula-function registry with a package-name prefix and the same three mobile
 * wrapper classes that the extension-service registration lists, through two hooks of its base
 * class.
 */
package com.vellelia.iicp.eam.mobile.registery;

import com.vellelia.distro.tech.yigosupport.extension.BaseStaticWrapperMidFuncRegistryService;
import com.vellelia.iicp.eam.mobile.function.MobileDemo;
import com.vellelia.iicp.eam.mobile.function.MobileExportFile;
import com.vellelia.iicp.eam.mobile.function.MobileImportFile;

public class FormulaRegistryMidService extends BaseStaticWrapperMidFuncRegistryService{

    @Override
    protected String getFormulaPrefix() {
        // The prefix here is a literal string, unlike the EamConstant value used for service
        // registration.
        return "com.vellelia.iicp.eam";
    }

    @Override
    protected Class<?>[] getWrappers() {
        return new Class[] {
            MobileDemo.class,
            MobileExportFile.class,
            MobileImportFile.class
        };
    }

}
