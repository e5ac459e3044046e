/*
 * DictMap of DictData bound to one data object, identified by its item key.
 */
package com.vellelia.iicp.bd.sync;

import com.vellelia.oa.base.DictMap;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;

public class ItemDictMap extends DictMap<DictData> {
	private static final long serialVersionUID = 1L;

	/**
	 * Resolves the key through the context's meta factory to its data object and records the
	 * database table bound to that object's main table.
	 */
	public ItemDictMap(DefaultContext context, String itemKey) throws Throwable {
		setItemKey(itemKey);
		MetaDataObject metaDataObject = context.getVE().getMetaFactory().getDataObject(itemKey);
		MetaTable metaTable = metaDataObject.getMainTable();
		String tableName = metaTable.getBindingDBTableName();
		setTableName(tableName);
	}

	private String itemKey;

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	/**
	 * New elements are DictData objects.
	 */
	@Override
	public DictData newInstance() throws Throwable {
		return new DictData();
	}
}
