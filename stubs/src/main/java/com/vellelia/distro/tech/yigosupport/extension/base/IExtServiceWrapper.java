package com.vellelia.distro.tech.yigosupport.extension.base;

/** Stand-in for the platform: a class whose static methods are offered as services. */
public interface IExtServiceWrapper {
}
