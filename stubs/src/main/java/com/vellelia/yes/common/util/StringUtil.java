package com.vellelia.yes.common.util;

/** Stand-in for the platform: string checks. */
public class StringUtil {
	public static boolean isBlankOrNull(String s) {
		return s == null || s.trim().isEmpty();
	}
}
