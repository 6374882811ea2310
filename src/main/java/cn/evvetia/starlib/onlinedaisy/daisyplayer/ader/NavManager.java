package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @描述: 管理NC:NavMap  和 pageList
 * 
 *
 */
/**
 * The raw data for the navigation types as parsed from the NCC and the NCX.
 * 
 *
 */
public class NavManager {
	
	private List<NavPoint> navMap = 
		new ArrayList<NavPoint>();
	
	private List<PageTarget> pageList = 
		new ArrayList<PageTarget>();
	private String Title;
	/**
	 * Adds a NavPoint to the navMap
	 * @param navpoint
	 */
	public void addNavPoint(NavPoint navpoint){
		this.navMap.add(navpoint);
	}
	
	/**
	 * Adds a PageTarget to the pageList
	 * @param pageTarget
	 */
	public void addPageTarget(PageTarget pageTarget){
		this.pageList.add(pageTarget);
	}
	
	/**
	 * Returns the NavPoint at the specified position in this handler
	 * @param index index of navPoint to return
	 * @return the navPoint at the specified position in this handler
	 */
	public NavPoint getNavPoint(int index){
		// Out-of-range indexes give null instead of throwing.
		if(index >= 0 && index < this.navMap.size())
			return this.navMap.get(index);
		return null;
	}
	
	/**
	 * Returns the PageTarget at index
	 * @param index index of pageTarget to return
	 * @return the pageTarget at index in the handler
	 */
	public PageTarget getPageTarget(int index){
		if(index >= 0 && index < this.pageList.size())
			return this.pageList.get(index);
		return null;
	}
	
	
	/**
	 * Returns the count of NavPoints and PageTargets held by the handler
	 * @return
	 */
	public int count(){
		// Sum of nav points and page targets.
		return this.navMap.size()+this.pageList.size();
	}
	
	/**
	 * Returns the count of NavPoints held by the handler
	 * @return count of NavPoints held by handler
	 */
	public int navPointCount(){
		return this.navMap.size();
	}
	
	/**
	 * Returns the count of PageTargets held by the handler
	 * @return count of PageTargets held by the handler
	 */
	public int pageTargetCount(){
		return this.pageList.size();
	}
	/**
	 * 返回 navMap列表
	 * @return
	 */
	public List<NavPoint> getNavMap() {
		return navMap;
	}
	/**
	 * 返回pageList列表
	 * @return
	 */
	public List<PageTarget> getPageList() {
		return pageList;
	}
	/**
	 * Null until setTitle is called.
	 */
	public String getTitle() {
		return Title;
	}
	
	/**
	 * 设置书名
	 * @param title
	 */
	public void setTitle(String title) {
		Title = title;
	}


}
