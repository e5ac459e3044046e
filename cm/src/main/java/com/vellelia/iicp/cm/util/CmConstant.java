/*
 * Derives the cm service's upper-case name, package prefix and path prefix from one base string,
 * so changing SERVICE_PREFIX changes every derived constant together.
 */
package com.vellelia.iicp.cm.util;

import com.vellelia.oa.util.CommonConstant;

public class CmConstant extends CommonConstant {
	public static final String SERVICE_PREFIX = "cm";
	public static final String SERVICE_PREFIX_UPPER = SERVICE_PREFIX.toUpperCase();
	public static final String PACKAGE_PREFIX = "com.vellelia.iicp.";
	/**
	 * Yields "com.vellelia.iicp.cm", with no trailing dot.
	 */
	public static final String FORMULA_PREFIX = PACKAGE_PREFIX + SERVICE_PREFIX;
	/**
	 * Yields "/cm", with a leading slash and no trailing one.
	 */
	public static final String CONTROLLER_PREFIX = "/" + SERVICE_PREFIX;
}
