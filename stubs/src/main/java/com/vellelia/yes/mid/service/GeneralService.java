package com.vellelia.yes.mid.service;

import java.util.HashMap;

import com.vellelia.yes.common.struct.StringHashMap;
import com.vellelia.yes.mid.cmd.IServiceCmd;
import com.vellelia.yigo.mid.service.IServiceProvider;

/**
 * Stand-in for the platform: a service whose commands come from its command table. A call takes
 * a fresh instance of the command, hands it the arguments and runs it.
 */
public abstract class GeneralService<C> implements IServiceProvider<C> {
	protected abstract Object[][] getCmdImplTable();

	protected abstract IServiceCmd<C> getDefaultImpl();

	protected static void initPrototype(HashMap<String, IServiceCmd<?>> prototype, GeneralService<?> service) {
		for (Object[] row : service.getCmdImplTable()) prototype.put((String) row[0], (IServiceCmd<?>) row[1]);
	}

	@SuppressWarnings("unchecked")
	public IServiceCmd<C> getPrototype(C context, String cmd) {
		for (Object[] row : getCmdImplTable()) {
			if (row[0].equals(cmd)) return (IServiceCmd<C>) row[1];
		}
		return null;
	}

	@Override
	public Object doService(C context, String cmd, StringHashMap<Object> arguments) throws Throwable {
		IServiceCmd<C> prototype = getPrototype(context, cmd);
		if (prototype == null) prototype = getDefaultImpl();
		if (prototype == null) throw new IllegalArgumentException("service " + getServiceName() + " has no command " + cmd);
		IServiceCmd<C> run = prototype.newInstance();
		run.dealArguments(context, arguments);
		return run.doCmd(context);
	}
}
