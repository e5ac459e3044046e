package com.vellelia.yigo.parser;

/**
 * Stand-in for the platform: a function cluster; getImplTable lists {name, function} pairs, each
 * function callable as a formula by its plain name.
 */
public abstract class BaseFunImplCluster {
	public abstract Object[][] getImplTable();
}
