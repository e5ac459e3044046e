package com.vellelia.iicp.pm.util;

import com.vellelia.oa.util.CommonConstant;

public class PmConstant extends CommonConstant {
    /**
     * The three values below derive from this, yielding "PM", "com.vellelia.iicp.pm" and "/pm".
     */
    public static final String SERVICE_PREFIX = "pm";
    public static final String SERVICE_PREFIX_UPPER = SERVICE_PREFIX.toUpperCase();
    public static final String PACKAGE_PREFIX = "com.vellelia.iicp.";
    public static final String FORMULA_PREFIX = PACKAGE_PREFIX + SERVICE_PREFIX;
    public static final String CONTROLLER_PREFIX = "/"+SERVICE_PREFIX;


}
