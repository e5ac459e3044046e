package com.vellelia.distro.tech.yigosupport.extension.intf;

import com.vellelia.distro.tech.yigosupport.extension.base.IExtServiceWrapper;

/**
 * Stand-in for the platform: a service registry. A service is called as prefix + wrapper class
 * simple name + method name.
 */
public interface IExtServiceWrapperService {
	String getServicePrefix();

	Class<? extends IExtServiceWrapper>[] getWrappers();
}
