/*
 * Exposes ReloadFormCmd as a service named after its command and builds a DefaultContext from a
 * freshly created VE for each service context. A static command table is filled once at class load
 * by initPrototype using a throwaway instance, and getPrototype reads commands from that table.
 */
package com.vellelia.iicp.pm.service;

import com.vellelia.yes.mid.base.IMidVEFactory;
import com.vellelia.yes.mid.cmd.IServiceCmd;
import com.vellelia.yes.mid.service.GeneralService;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceProvider;

import java.util.HashMap;

public class ReloadFormService extends GeneralService<DefaultContext> {
	
	/**
	 * 绑定指令
	 */
	public static HashMap<String, IServiceCmd<?>> prototype = null;
	static {
		prototype = new HashMap<String, IServiceCmd<?>>();
		initPrototype(prototype, new ReloadFormService());
	}
	
	/**
	 * 返回响应的服务名
	 */
	@Override
	public String getServiceName() {
		// The service name equals the command name, ReloadForm.
		return ReloadFormCmd.CMD;
	}

	/**
	 * 返回新的服务实例
	 */
	@Override
	public IServiceProvider<DefaultContext> newInstance() {
		return new ReloadFormService();
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public IServiceCmd<DefaultContext> getPrototype(DefaultContext context, String cmd) {
		return (IServiceCmd<DefaultContext>) prototype.get(cmd);
	}

	/**
	 * 实现类表 （cmd,实现类）
	 */
	@Override
	protected Object[][] getCmdImplTable() {
		return new Object[][] {
			{ ReloadFormCmd.CMD, new ReloadFormCmd() }
		};
	}
	
	@Override
	protected IServiceCmd<DefaultContext> getDefaultImpl() {
		// Null means there is no fallback implementation.
		return null;
	}
	
	@Override
	public IServiceContext newServiceContext(IMidVEFactory veFactory) throws Throwable {
		return new DefaultContext(veFactory.createVE());
	}

}
