/*
 * One module's data: the config sets inherited from ModuleConfig, its key, the map from short item
 * key to full data object key that ModuleMap fills, and lazily created dictionary holders. Every
 * getter replaces null with a default, so key reads as an empty string when unset.
 */
package com.vellelia.iicp.bd.sync;

import com.vellelia.iicp.bd.cfg.ModuleConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class Module extends ModuleConfig {
	private String key;
	/**
	 * Public field: code reading it directly sees null until getItemKeyMap or setItemKeyMap has
	 * assigned it.
	 */
	public Map<String, String> itemKeyMap;
	private DictModule dictModule;
	private ItemKeyDictMap itemKeyDictMap;

	public String getKey() {
		if (key == null) {
			key = "";
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, String> getItemKeyMap() {
		if (itemKeyMap == null) {
			itemKeyMap = new LinkedHashMap<String, String>();
		}
		return itemKeyMap;
	}

	public void setItemKeyMap(Map<String, String> itemKeyMap) {
		this.itemKeyMap = itemKeyMap;
	}

	public DictModule getDictModule() {
		if (dictModule == null) {
			dictModule = new DictModule();
		}
		return dictModule;
	}

	public void setDictModule(DictModule dictModule) {
		this.dictModule = dictModule;
	}

	public ItemKeyDictMap getItemKeyDictMap() {
		if (itemKeyDictMap == null) {
			itemKeyDictMap = new ItemKeyDictMap();
		}
		return itemKeyDictMap;
	}

	public void setItemKeyDictMap(ItemKeyDictMap itemKeyDictMap) {
		this.itemKeyDictMap = itemKeyDictMap;
	}

}
