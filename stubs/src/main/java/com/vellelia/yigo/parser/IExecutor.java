package com.vellelia.yigo.parser;

/** Stand-in for the platform: the formula executor handed to a function (the stand-in passes null). */
public interface IExecutor {
}
