/*
 * Dict subtype used as the element type of ItemDictMap.
 */
package com.vellelia.iicp.bd.sync;

import com.vellelia.oa.base.Dict;

public class DictData extends Dict {
	public DictData() {
		super();
	}
}
