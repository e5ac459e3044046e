/*
 * Empty static-method extension wrapper with no members of its own.
 */
package com.vellelia.iicp.bd.function;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;

public class BdFunction implements IStaticMethodByNameExtServiceWrapper {

}
