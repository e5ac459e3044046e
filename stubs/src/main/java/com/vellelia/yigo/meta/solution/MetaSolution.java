package com.vellelia.yigo.meta.solution;

/** Stand-in for the platform: the solution's settings the parts read (its default language). */
public class MetaSolution {
	private final String defaultLang;

	public MetaSolution(String defaultLang) {
		this.defaultLang = defaultLang;
	}

	public String getDefaultLang() {
		return defaultLang;
	}
}
