/*
 * String constants for the bd module: its service prefix, the package and formula prefixes, sync
 * template table names and field keys.
 */
package com.vellelia.iicp.bd.util;

import com.vellelia.oa.util.CommonConstant;

public class BdConstant extends CommonConstant{
	public static final String SERVICE_PREFIX = "bd";
	/**
	 * This is worked out from the prefix above when the class loads, so it always matches that
	 * prefix.
	 */
	public static final String SERVICE_PREFIX_UPPER = SERVICE_PREFIX.toUpperCase();
	
	public static final String PACKAGE_PREFIX = "com.vellelia.iicp.";
	public static final String FORMULA_PREFIX = "com.vellelia.iicp.bd";
	
	public static final String BD_SYNC_TEMPLATE = "BD_SyncTemplate";
	public static final String BD_SYNC_TEMPLATE_DTL = "BD_SyncTemplate_D";
	
	public static final String BD_OID = "BdOid";
	public static final String BD_SOID = "BdSoid";
	public static final String BD_Enable = "Enable";
}
