/*
 * Include and exclude sets of data object keys for one configured module; both getters substitute
 * an empty set for null, and ModuleMap treats an empty include set as no include filter.
 */
package com.vellelia.iicp.bd.cfg;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModuleConfig {
	public ModuleConfig() {
	}

	private Set<String> include;// 模块要包括的数据字典
	private Set<String> exclude = new LinkedHashSet<String>();// 模块不需要包括的数据字典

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

}
