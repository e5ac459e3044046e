/*
 * Holds one dictionary code as a mutable bean; it stays null until setCode.
 */
package com.vellelia.iicp.bd.sync;

public class DictCode {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
