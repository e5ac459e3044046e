/*
 * Holds the settings bound from properties under the iicp.bd prefix: a main module key with its
 * include and exclude sets, per-module include and exclude configs, and a few flags. Every getter
 * except getEnable replaces a null field with a default on first read, so callers get an empty
 * mutable collection rather than null, and changes made to that collection stay in this object.
 */
package com.vellelia.iicp.bd.cfg;

import com.vellelia.iicp.bd.util.BdConstant;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "iicp.bd")
@Component
public class BdConfig {
	private Boolean enable;
	public Boolean getEnable() {
		return enable;
	}

	public void setEnable(Boolean enable) {
		this.enable = enable;
	}

	/**
	 * Keyed by module key, which ModuleMap matches against the text before the first underscore of
	 * a data object key.
	 */
	private Map<String, ModuleConfig> modules = new LinkedHashMap<String, ModuleConfig>();

	private Boolean tableRebuild;
	private Set<String> excludeField;
	private String key;

	private Set<String> include;
	private Set<String> exclude;

	/**
	 * Defaults to true when never set or set to null.
	 */
	public Boolean getTableRebuild() {
		if (tableRebuild == null) {
			tableRebuild = true;
		}
		return tableRebuild;
	}

	public void setTableRebuild(Boolean tableRebuild) {
		this.tableRebuild = tableRebuild;
	}

	public Set<String> getExcludeField() {
		if (excludeField == null) {
			excludeField = new LinkedHashSet<String>();
		}
		return excludeField;
	}

	public void setExcludeField(Set<String> excludeField) {
		this.excludeField = excludeField;
	}

	/**
	 * Falls back to BdConstant.SERVICE_PREFIX_UPPER; ModuleMap uses this value as the main module
	 * key.
	 */
	public String getKey() {
		if (key == null) {
			key = BdConstant.SERVICE_PREFIX_UPPER;
		}
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Set<String> getInclude() {
		if (include == null) {
			include = new LinkedHashSet<String>();
		}
		return include;
	}

	public void setInclude(Set<String> include) {
		this.include = include;
	}

	public Set<String> getExclude() {
		if (exclude == null) {
			exclude = new LinkedHashSet<String>();
		}
		return exclude;
	}

	public void setExclude(Set<String> exclude) {
		this.exclude = exclude;
	}

	public Map<String, ModuleConfig> getModules() {
		if (modules == null) {
			modules = new LinkedHashMap<String, ModuleConfig>();
		}
		return modules;
	}

	public void setModules(Map<String, ModuleConfig> modules) {
		this.modules = modules;
	}
}
