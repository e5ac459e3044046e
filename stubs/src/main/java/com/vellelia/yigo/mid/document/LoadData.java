package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.standin.Platform;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.document.Document;
import com.vellelia.yigo.tools.document.DocumentUtil;

/**
 * Stand-in for the platform: loads a document, the head row with the OID and the detail rows
 * whose SOID is that OID; each table sits on row 0.
 */
public class LoadData {
	private final String key;
	private final MetaDataObject metaDataObject;
	private final long oid;

	public LoadData(String dataObjectKey, Long oid) {
		this.key = dataObjectKey;
		this.metaDataObject = null;
		this.oid = oid == null ? 0 : oid;
	}

	public LoadData(MetaDataObject metaDataObject, long oid) {
		this.key = metaDataObject.getKey();
		this.metaDataObject = metaDataObject;
		this.oid = oid;
	}

	public Document load(DefaultContext context, Object filter) throws Throwable {
		MetaDataObject mdo = metaDataObject != null ? metaDataObject : Platform.get().getMetaFactory().getDataObject(key);
		if (mdo == null) throw new IllegalArgumentException("no data object " + key);
		Document doc = new Document(mdo);
		for (MetaTable t : mdo.getTableCollection()) {
			DataTable dt;
			if (t.getStringStatement() != null || t.size() == 0) {
				dt = DocumentUtil.newTable(t);
			} else {
				String order = t.containsKey("Sequence") ? " ORDER BY Sequence, OID" : " ORDER BY OID";
				dt = context.getDBManager().execPrepareQuery("SELECT * FROM " + t.getBindingDBTableName()
						+ (t.isHead() ? " WHERE OID=?" : " WHERE SOID=?") + (t.isHead() ? "" : order), oid);
			}
			doc.add(t.getKey(), dt);
		}
		doc.setOID(oid);
		return doc;
	}
}
