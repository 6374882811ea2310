/*
 * Item kinds: NavPoint reports LEVEL and PageTarget reports PAGENUMBER.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

public enum DaisyItemType{
	UNKNOWN,  
	LEVEL,
	PAGENUMBER
}
