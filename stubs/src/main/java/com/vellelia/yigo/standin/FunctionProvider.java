package com.vellelia.yigo.standin;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for the platform: a source of formulas by plain name (the function clusters). */
public interface FunctionProvider {
	/** The answer of the named formula, or null when this provider has no such formula. */
	JSONObject call(String name, JSONObject body) throws Throwable;
}
