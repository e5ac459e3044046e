package com.vellelia.yigo.mid.extend;

/** Stand-in for the platform: a process run in the middle tier, e.g. after an upload; registered by service file. */
public interface IMidProcess<T> {
	Object process(T context) throws Throwable;
}
