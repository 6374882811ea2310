package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

public interface DaisyItem
{
	public abstract String getSmilRef();

	public abstract String getSmil();

	public abstract DaisyItemType getType();

	/**
	 * 设置文字返回
	 */
	public abstract String getText();

	/**
	 *         Type UNKNOWN has no level We give something back nevertheless
	 */
	public abstract int getLevel();

	/**
	 * 返回播放顺序
	 */
	public abstract int getPlayOrder();

	/**
	 * Redeclaring these adds no obligation; NavPoint and PageTarget keep Object's identity
	 * versions.
	 */
	public abstract boolean equals(Object o);

	public abstract int hashCode();

	public abstract String toString();

}
