/*
 * SQL keyword and always-true or always-false filter fragments, padded with spaces so they can be
 * concatenated straight into query text, on top of the EamConstant constants.
 */
package com.vellelia.iicp.eam.web.util;

import com.vellelia.iicp.eam.util.EamConstant;

public class WebConstant extends EamConstant {
	/**
	 * and 常量
	 */
	public static final String SQL_AND = " AND ";
	/**
	 * or 常量
	 */
	public static final String SQL_OR = " OR ";
	/**
	 * where 常量
	 */
	public static final String SQL_WHERE = " WHERE ";
	/**
	 * orderBy 常量
	 */
	public static final String SQL_ORDER_BY = " ORDER BY ";
	
	public static final String SQL_FILTER_TRUE = " 1=1 ";
	
	public static final String SQL_FILTER_FALSE = " 1=2 ";
}
