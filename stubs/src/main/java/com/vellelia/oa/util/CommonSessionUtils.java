package com.vellelia.oa.util;

import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.standin.Work;

/**
 * Stand-in for the platform: runs work in a new context that commits at its end. The sign-in
 * service is not rebuilt: any client ID runs as the operator of setting iicp.host.operator.
 */
public class CommonSessionUtils {
	public static Object runWithContext(String clientID, Work<Object> work) throws Throwable {
		return Platform.get().runInContext(work);
	}

	public static Object runWithContextNoSession(Object session, Work<Object> work) throws Throwable {
		return Platform.get().runInContext(work);
	}
}
