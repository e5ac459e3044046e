package com.vellelia.yigo.mid.base;

/** Stand-in for the platform: the context type a service provider hands its commands. */
public interface IServiceContext {
}
