package com.vellelia.yes.mid.base;

/** Stand-in for the platform: makes the environment of a new service context. */
public interface IMidVEFactory {
	MidVE createVE() throws Throwable;
}
