package com.vellelia.iicp.sm.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;

/**
 * Listed in both sm registries; no caller names a method of it, so it holds none.
 */
public class LevelsFunction implements IStaticMethodByNameExtServiceWrapper {

}
