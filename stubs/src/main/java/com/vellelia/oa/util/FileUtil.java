package com.vellelia.oa.util;

import com.vellelia.yes.mid.base.CoreSetting;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.standin.Platform;

/** Stand-in for the platform: the attachment folders; the root is setting iicp.attach.path. */
public class FileUtil {
	public static String getAttachDataPath(DefaultContext context) {
		return Platform.get().setting("iicp.attach.path", CoreSetting.getInstance().getSolutionPath() + "/Data");
	}
}
