package com.vellelia.iicp.sm.web.util;

import com.vellelia.iicp.sm.util.SmConstant;

/**
 * Each keyword is padded with spaces so it can be concatenated without separators. 1=1 and 1=2 are
 * filters that are always true and always false.
 */
public class WebConstant extends SmConstant {

	/** SQL - and */
	public static final String SQL_AND = " AND ";
	/** SQL - or */
	public static final String SQL_OR = " OR ";
	/** SQL - where */
	public static final String SQL_WHERE = " WHERE ";
	/** SQL - order by */
	public static final String SQL_ORDER_BY = " ORDER BY ";
	/** SQL - 1=1 */
	public static final String SQL_FILTER_TRUE = " 1=1 ";
	/** SQL - 1=2 */
	public static final String SQL_FILTER_FALSE = " 1=2 ";
	
}
