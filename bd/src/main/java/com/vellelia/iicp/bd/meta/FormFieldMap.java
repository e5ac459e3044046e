/*
 * Insertion-ordered map from a string key to a set of strings.
 */
package com.vellelia.iicp.bd.meta;

import java.util.LinkedHashMap;
import java.util.Set;

public class FormFieldMap extends LinkedHashMap<String, Set<String>> {
	private static final long serialVersionUID = 1L;
}
