/*
 * Derives the sm service's uppercase name, package path and controller path prefix from a single
 * prefix string.
 */
package com.vellelia.iicp.sm.util;

import com.vellelia.oa.util.CommonConstant;

public class SmConstant extends CommonConstant{

    //千万不要改变顺序
    public static final String SERVICE_PREFIX = "sm";

    /**
     * Evaluates to "SM".
     */
    public static final String SERVICE_PREFIX_UPPER = SERVICE_PREFIX.toUpperCase();

    public static final String PACKAGE_PREFIX = "com.vellelia.iicp.";

    /**
     * Concatenates with no separator added, giving "com.vellelia.iicp.sm".
     */
    public static final String FORMULA_PREFIX = PACKAGE_PREFIX + SERVICE_PREFIX;

    /**
     * Evaluates to "/sm", with the leading slash prepended to the prefix.
     */
    public static final String CONTROLLER_PREFIX = "/" + SERVICE_PREFIX;
}
