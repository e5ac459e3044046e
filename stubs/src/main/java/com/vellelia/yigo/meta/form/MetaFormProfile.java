package com.vellelia.yigo.meta.form;

/** Stand-in for the platform: an entry of the form list; a form has its data object's key. */
public class MetaFormProfile {
	private final String key;
	private String resource;

	public MetaFormProfile(String key, String resource) {
		this.key = key;
		this.resource = resource;
	}

	public String getKey() {
		return key;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
