package com.vellelia.oa.meta;

import java.util.concurrent.ConcurrentHashMap;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.base.DefaultContext;

/** Stand-in for the platform: the forms by key; a form has the key of its data object. */
public class FormMap extends ConcurrentHashMap<String, Form> {
	private static final long serialVersionUID = 1L;

	public Form getByKey(DefaultContext context, String formKey) throws Throwable {
		Form form = get(formKey);
		if (form == null) {
			MetaDataObject mdo = context.getVE().getMetaFactory().getDataObject(formKey);
			if (mdo == null) return null;
			form = new Form(mdo);
			put(formKey, form);
		}
		return form;
	}
}
