package com.vellelia.yigo.mid.base;

/** Stand-in for the platform: a refusal shown to the user, with a code and a message. */
public class UserException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private final int code;

	public UserException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
