package com.vellelia.yigo.tools.document;

import com.vellelia.yigo.meta.dataobject.MetaColumn;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaTable;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;

/** Stand-in for the platform: a new document has one current row in its head table. */
public class DocumentUtil {
	public static Document newDocument(MetaDataObject metaDataObject) {
		Document doc = new Document(metaDataObject);
		for (MetaTable t : metaDataObject.getTableCollection()) {
			DataTable dt = newTable(t);
			if (t.isHead()) dt.append();
			doc.add(t.getKey(), dt);
		}
		return doc;
	}

	public static DataTable newTable(MetaTable t) {
		DataTableMetaData md = new DataTableMetaData();
		for (MetaColumn c : t.items()) md.addColumn(new ColumnInfo(c.getKey(), c.getDataType()));
		return new DataTable(md);
	}
}
