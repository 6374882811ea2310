package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import org.dom4j.Element;
import org.dom4j.Node;

public class PageTarget extends NavItem implements DaisyItem {

	private String type;
	

	/**
	 * Constructs a new PageTarget object from a node
	 * @param node
	 * @param type
	 */
	
	public PageTarget(Node node, String type) {
		super(node);
		this.type = type;
	}
	
	public PageTarget(Element node, String type) {
		super(node);
		this.type = type;
	}
	
	public DaisyItemType getType(){
		return DaisyItemType.PAGENUMBER;
	}
	
	public String toString(){
		return "type=" + this.type + " " + super.toString();
	}
	
	//作为 DaisyItem接口汇总的一员
	public String getSmilRef() {

		return super.getId();
	}

	/**
	 * Page targets have no heading level.
	 */
	public int getLevel() {

		return 0;
	}
}
