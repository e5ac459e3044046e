package com.vellelia.yigo.meta.dataobject;

import java.util.ArrayList;

/** Stand-in for the platform: the list of every data object. */
public class MetaDataObjectList extends ArrayList<MetaDataObjectProfile> {
	private static final long serialVersionUID = 1L;
}
