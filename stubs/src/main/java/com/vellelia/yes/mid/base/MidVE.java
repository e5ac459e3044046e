package com.vellelia.yes.mid.base;

import com.vellelia.yigo.meta.factory.IMetaFactory;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.tools.ve.VE;

/** Stand-in for the platform: the middle-tier environment; it hands out the metadata. */
public class MidVE extends VE {
	public IMetaFactory getMetaFactory() {
		return Platform.get().getMetaFactory();
	}
}
