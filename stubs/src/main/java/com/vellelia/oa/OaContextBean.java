package com.vellelia.oa;

import com.vellelia.yigo.standin.Platform;

/** Stand-in for the platform: base of the parts' Spring configurations; hands out beans. */
public class OaContextBean {
	public static <T> T getBean(Class<T> type) {
		return Platform.get().getSpring().getBean(type);
	}
}
