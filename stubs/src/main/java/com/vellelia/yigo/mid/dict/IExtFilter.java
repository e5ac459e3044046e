package com.vellelia.yigo.mid.dict;

import java.util.List;

import com.vellelia.yigo.mid.base.DefaultContext;

/**
 * Stand-in for the platform: a dictionary filter. getFilterSQL gives a condition on the
 * dictionary's table ("" = none) with '?' marks; getFilterValue the values for them.
 */
public interface IExtFilter {
	String getFilterSQL(DefaultContext context, Object[] args) throws Throwable;

	List<Object> getFilterValue();
}
