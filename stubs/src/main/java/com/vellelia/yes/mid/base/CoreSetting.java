package com.vellelia.yes.mid.base;

import com.vellelia.yigo.standin.Platform;

/** Stand-in for the platform: the core settings; the solution path is setting iicp.solution.path. */
public class CoreSetting {
	private static final CoreSetting INSTANCE = new CoreSetting();

	public static CoreSetting getInstance() {
		return INSTANCE;
	}

	public String getSolutionPath() {
		return Platform.get().setting("iicp.solution.path", "solution");
	}
}
