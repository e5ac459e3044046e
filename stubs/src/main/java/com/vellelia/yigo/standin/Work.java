package com.vellelia.yigo.standin;

import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: work run with a context. */
public interface Work<T> {
	T run(DefaultContext context) throws Throwable;
}
