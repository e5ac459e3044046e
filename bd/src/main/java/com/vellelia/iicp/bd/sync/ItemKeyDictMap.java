/*
 * Caches one ItemDictMap per item key; getValue builds a missing entry with the given context,
 * which resolves its table name, and reuses it on later calls.
 */
package com.vellelia.iicp.bd.sync;

import com.vellelia.oa.base.AbstractMap;
import com.vellelia.yigo.mid.base.DefaultContext;

public class ItemKeyDictMap extends AbstractMap<String, ItemDictMap> {
	private static final long serialVersionUID = 1L;

	public ItemDictMap getValue(DefaultContext context, String key) throws Throwable {
		ItemDictMap value = super.get(key);
		if (value == null) {
			value = new ItemDictMap(context, key);
			value.setItemKey(key);
			super.put(key, value);
		}
		return value;
	}
}
