package com.vellelia.yes.mid.cmd;

import com.vellelia.yes.common.struct.StringHashMap;

/** Stand-in for the platform: one command of a service. */
public interface IServiceCmd<C> {
	void dealArguments(C context, StringHashMap<Object> arguments) throws Throwable;

	Object doCmd(C context) throws Throwable;

	IServiceCmd<C> newInstance();

	String getCmd();
}
