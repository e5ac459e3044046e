package com.vellelia.yigo.mid.service;

import com.vellelia.yes.mid.base.IMidVEFactory;
import com.vellelia.yigo.mid.base.IServiceContext;

/** Stand-in for the platform: a named service holding commands. */
public interface IServiceProvider<C> {
	String getServiceName();

	IServiceProvider<C> newInstance();

	IServiceContext newServiceContext(IMidVEFactory veFactory) throws Throwable;

	Object doService(C context, String cmd, com.vellelia.yes.common.struct.StringHashMap<Object> arguments) throws Throwable;
}
