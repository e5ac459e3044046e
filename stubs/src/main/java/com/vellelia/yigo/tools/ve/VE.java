package com.vellelia.yigo.tools.ve;

import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;
import com.vellelia.yigo.standin.DictCache;

/** Stand-in for the platform: the virtual environment a context runs in. */
public class VE {
	public IDictCacheProxy getDictCache() {
		return new DictCache();
	}
}
