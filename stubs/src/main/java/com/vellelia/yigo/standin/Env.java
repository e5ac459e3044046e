package com.vellelia.yigo.standin;

/** Stand-in for the platform: the session environment of a context. */
public class Env {
	private final String language;

	public Env(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}
}
