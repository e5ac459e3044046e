package com.vellelia.yes.tools.dic.proxy;

import com.vellelia.yigo.struct.dict.Item;

/** Stand-in for the platform: the dictionary cache; an item by dictionary key and OID, or null. */
public interface IDictCacheProxy {
	Item getItem(String dictKey, long oid) throws Throwable;
}
