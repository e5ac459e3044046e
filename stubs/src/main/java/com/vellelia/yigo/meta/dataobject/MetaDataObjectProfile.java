package com.vellelia.yigo.meta.dataobject;

/** Stand-in for the platform: an entry of the data-object list. */
public class MetaDataObjectProfile {
	private final MetaDataObject dataObject;

	public MetaDataObjectProfile(MetaDataObject dataObject) {
		this.dataObject = dataObject;
	}

	public String getKey() {
		return dataObject.getKey();
	}

	public MetaDataObject getDataObject() {
		return dataObject;
	}
}
