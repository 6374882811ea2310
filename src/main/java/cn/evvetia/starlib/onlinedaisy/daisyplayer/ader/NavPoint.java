package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import org.dom4j.Element;
import org.dom4j.Node;

public class NavPoint extends NavItem implements DaisyItem {

/**
 * Static, so it holds the deepest level across every NavPoint built in the JVM. This class does
 * not reset it.
 */
public static int navDepth=0;
	
	private int level;

	/**
	 * Creates a new NavPoint
	 * @param node xml node 
	 * @param level the resolved level
	 */
	public NavPoint(Node node, int level) {
		super(node);
		this.level = level;
		if(navDepth < level)
			navDepth = level;
	}
	/**
	 * Unlike the Node constructor, this one leaves navDepth untouched.
	 */
	public NavPoint(Element node, int level){
		super(node);
		this.level =level;
	}

	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}
	
	public String toString(){
		return "levle=" + this.level+ super.toString();
	}
	
	public DaisyItemType getType(){
		return DaisyItemType.LEVEL;
	}
	//作为DaisyItem接口中的一员
	//重新设置
	public String getSmilRef() {

		return super.getId();
		
	}
	/**
	 * Reads the value back out of toString(): the text after "smil=" up to the next space. It
	 * depends on that format and on smil having no spaces.
	 */
	public String getSmil() {

		String text = this.toString();
		int start = text.indexOf("smil=")+5;
		return text.substring(start, text.indexOf(" ", start));
		
	}

	/**
	 * The heading's label, as NavItem read it.
	 */
	public String getText() {
		
		return super.getText();
	}
	public int getPlayOrder() {
		
		return 0;
	}

}
