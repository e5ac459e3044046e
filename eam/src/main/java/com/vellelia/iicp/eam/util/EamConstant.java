/*
 * Holds string constants for the eam service, each built at class load from SERVICE_PREFIX or
 * PACKAGE_PREFIX.
 */
package com.vellelia.iicp.eam.util;

import com.vellelia.oa.util.CommonConstant;

public class EamConstant extends CommonConstant {

	public final static String SERVICE_PREFIX = "eam";

	public final static String SERVICE_PREFIX_UPPER = SERVICE_PREFIX.toUpperCase();

	public final static String PACKAGE_PREFIX = "com.vellelia.iicp.";

	/**
	 * Yields "com.vellelia.iicp.eam"; relies on the trailing dot in PACKAGE_PREFIX.
	 */
	public final static String FORMULA_PREFIX = PACKAGE_PREFIX + "eam";

	/**
	 * Yields "/eam"; the leading slash is added here, not taken from SERVICE_PREFIX.
	 */
	public final static String CONTROLLER_PREFIX = "/" + SERVICE_PREFIX;

}
