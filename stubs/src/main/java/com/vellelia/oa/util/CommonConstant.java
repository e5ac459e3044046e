package com.vellelia.oa.util;

/** Stand-in for the platform: base of the parts' constants. */
public class CommonConstant {
}
