package com.vellelia.yigo.meta.form;

/** Stand-in for the platform: a form; the stand-in's form has its data object's key and caption. */
public class MetaForm {
	private final String key;
	private final String caption;

	public MetaForm(String key, String caption) {
		this.key = key;
		this.caption = caption;
	}

	public String getKey() {
		return key;
	}

	public String getCaption() {
		return caption;
	}
}
