package com.vellelia.distro.tech.yigosupport.extension.base;

/** Stand-in for the platform: a wrapper whose public static methods are called by name. */
public interface IStaticMethodByNameExtServiceWrapper extends IExtServiceWrapper {
}
