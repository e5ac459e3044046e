/*
 * Registers the mobile function classes as extension-service wrappers. It pairs a service prefix
 * taken from EamConstant with a fixed array of three wrapper classes, through the two methods of
 * IExtServiceWrapperService.
 */
package com.vellelia.iicp.eam.mobile.registery;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;
import com.vellelia.distro.tech.yigosupport.extension.intf.IExtServiceWrapperService;
import com.vellelia.iicp.eam.mobile.function.MobileDemo;
import com.vellelia.iicp.eam.mobile.function.MobileExportFile;
import com.vellelia.iicp.eam.mobile.function.MobileImportFile;
import com.vellelia.iicp.eam.util.EamConstant;

public class ExtServiceWrapperRegisterImpl implements IExtServiceWrapperService{
    @Override
    public String getServicePrefix() {
        return EamConstant.SERVICE_PREFIX_UPPER;
    }

    @Override
    public Class<? extends IExtServiceWrapper>[] getWrappers() {
        // A new raw Class array is built on every call, so callers never share one list. The raw
        // type is what lets it be returned as the generic wrapper array.
        return new Class[]{
            MobileDemo.class,
            MobileExportFile.class,
            MobileImportFile.class
        };
    }

}
