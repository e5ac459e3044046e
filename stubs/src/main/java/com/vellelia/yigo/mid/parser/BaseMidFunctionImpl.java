package com.vellelia.yigo.mid.parser;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.parser.IExecutor;

/** Stand-in for the platform: one function of a cluster, run with the call's context and arguments. */
public abstract class BaseMidFunctionImpl {
	public abstract Object evalImpl(String funclongname, DefaultContext context, Object[] args, IExecutor executor) throws Throwable;
}
