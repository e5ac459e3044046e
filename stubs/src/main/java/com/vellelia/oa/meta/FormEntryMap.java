package com.vellelia.oa.meta;

import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform: for a form key, the set of menu entry paths that open it. */
public class FormEntryMap extends ConcurrentHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
