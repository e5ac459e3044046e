package com.vellelia.yigo.standin;

import com.vellelia.yes.tools.dic.proxy.IDictCacheProxy;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.dict.Item;

/**
 * Stand-in for the platform's dictionary cache: an item is the head row of the dictionary's data
 * object with that OID, read from the database (null if there is none).
 */
public class DictCache implements IDictCacheProxy {
	@Override
	public Item getItem(String dictKey, long oid) throws Throwable {
		MetaDataObject mdo = Platform.get().getMetaFactory().getDataObject(dictKey);
		if (mdo == null || mdo.getMainTable() == null) return null;
		DBManager dbm = Platform.get().openDBManager();
		try {
			DataTable dt = dbm.execPrepareQuery("SELECT * FROM " + mdo.getMainTable().getBindingDBTableName() + " WHERE OID=?", oid);
			if (dt.size() == 0) return null;
			Item item = new Item();
			for (int c = 0; c < dt.getMetaData().getColumnCount(); c++) {
				String k = dt.getMetaData().getColumnInfo(c).getColumnKey();
				item.setValue(k, dt.getObject(0, k));
			}
			return item;
		} finally {
			dbm.close();
		}
	}
}
