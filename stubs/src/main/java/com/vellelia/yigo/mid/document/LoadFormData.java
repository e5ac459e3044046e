package com.vellelia.yigo.mid.document;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.document.Document;

/** Stand-in for the platform: loads the document of a form, whose data object has the form's key. */
public class LoadFormData {
	private final String formKey;
	private final long oid;

	public LoadFormData(String formKey, long oid) {
		this.formKey = formKey;
		this.oid = oid;
	}

	public Document load(DefaultContext context, Object filter) throws Throwable {
		return new LoadData(formKey, oid).load(context, filter);
	}
}
