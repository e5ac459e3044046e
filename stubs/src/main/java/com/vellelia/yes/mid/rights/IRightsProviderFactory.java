package com.vellelia.yes.mid.rights;

import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: makes the rights provider of a context. */
public interface IRightsProviderFactory {
	IRightsProvider newRightsProvider(DefaultContext context) throws Throwable;
}
