package com.vellelia.yigo.meta.dataobject;

/** Stand-in for the platform: a column of a data object's table. */
public class MetaColumn implements Cloneable {
	private String key;
	private String caption;
	private int dataType;

	public MetaColumn() {
	}

	public MetaColumn(String key, int dataType) {
		this.key = key;
		this.caption = key;
		this.dataType = dataType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
