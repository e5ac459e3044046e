package com.vellelia.iicp.bd.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;

/**
 * Listed in both bd registries; no caller names a method of it, so it holds none.
 */
public class OperatorFunctions implements IStaticMethodByNameExtServiceWrapper {

}
