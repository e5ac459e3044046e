/*
 * Maps each main-module data object key to its matching module data object keys.
 */
package com.vellelia.iicp.bd.sync;

import java.util.LinkedHashMap;
import java.util.Set;

public class BdModuleMap extends LinkedHashMap<String, Set<String>> {
	private static final long serialVersionUID = 1L;

}
