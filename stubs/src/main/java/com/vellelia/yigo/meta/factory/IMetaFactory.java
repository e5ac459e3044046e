package com.vellelia.yigo.meta.factory;

import java.util.Map;

import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.meta.dataobject.MetaDataObjectList;
import com.vellelia.yigo.meta.form.MetaForm;
import com.vellelia.yigo.meta.form.MetaFormProfile;
import com.vellelia.yigo.meta.solution.MetaSolution;

/** Stand-in for the platform: where metadata is looked up. */
public interface IMetaFactory {
	MetaDataObject getDataObject(String key) throws Throwable;

	MetaDataObjectList getDataObjectList() throws Throwable;

	Map<String, MetaFormProfile> getMetaFormList() throws Throwable;

	void reloadMetaForm(String key) throws Throwable;

	MetaSolution getSolution() throws Throwable;

	MetaForm getMetaForm(String key) throws Throwable;
}
