package com.vellelia.oa.meta;

import java.util.Map;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: a form; its fields are the dictionary columns its data object lists. */
public class Form {
	private final String key;
	private final String name;
	private final FieldMap fieldMap = new FieldMap();

	public Form(MetaDataObject mdo) {
		this.key = mdo.getKey();
		this.name = mdo.getCaption();
		for (Map.Entry<String, String> e : mdo.getDictColumns().entrySet()) fieldMap.add(new Field(e.getKey(), e.getValue()));
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public FieldMap getFieldMap(DefaultContext context) {
		return fieldMap;
	}
}
