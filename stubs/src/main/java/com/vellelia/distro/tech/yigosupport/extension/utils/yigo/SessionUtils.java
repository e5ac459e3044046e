package com.vellelia.distro.tech.yigosupport.extension.utils.yigo;

import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.standin.Work;

/** Stand-in for the platform: runs work in a new context that commits at its end. */
public class SessionUtils {
	public static <T> T processWithContext(Object session, Work<T> work) {
		try {
			return Platform.get().runInContext(work);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
