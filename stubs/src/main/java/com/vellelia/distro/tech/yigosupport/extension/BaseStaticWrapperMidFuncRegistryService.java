package com.vellelia.distro.tech.yigosupport.extension;

/**
 * Stand-in for the platform: a formula registry. Its wrappers' public static methods are formulas
 * named prefix + "." + class simple name + "." + method.
 */
public abstract class BaseStaticWrapperMidFuncRegistryService {
	protected abstract String getFormulaPrefix();

	protected abstract Class<?>[] getWrappers();

	public String formulaPrefix() {
		return getFormulaPrefix();
	}

	public Class<?>[] wrappers() {
		return getWrappers();
	}
}
