/*
 * Lists the loading styles ZLoadingDialog accepts; SEARCH_PATH is its default.
 */
package cn.evvetia.starlib.loading;

/**
 * The loading animation a ZLoadingDialog is built with.
 */
public enum Z_TYPE {
	SEARCH_PATH
}
