package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.common.i18n.ILocale;

/** Stand-in for the platform: an error of the middle tier with its code. */
public class MidCoreException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public MidCoreException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The message of a code: the stand-in has no message table, so the arguments joined. */
	public static String formatMessage(ILocale locale, int code, Object[] args) {
		StringBuilder sb = new StringBuilder();
		if (args != null) for (Object a : args) sb.append(sb.length() == 0 ? "" : " ").append(a);
		return sb.toString();
	}
}
