package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import org.dom4j.Element;
import org.dom4j.Node;

public class NavItem {

	private String id;
	private int playOrder;
	
	
	private String smil;
	
	private String text;
	
	private NavItem(){
		
	}
	public NavItem(Element e){
		
		id = e.attributeValue("id");
		// Integer.decode throws NullPointerException when playOrder is absent.
		playOrder = Integer.decode(e.attributeValue("playOrder"));
		text = e.element("navLabel").elementText("text");
		smil = e.element("content").attributeValue("src");
		// Drops the fragment, e.g. "ch1.smil#p5" becomes "ch1.smil". A src without '#' makes
		// substring throw.
		smil = smil.substring(0, smil.indexOf('#'));
	}
	public NavItem(Node node){
		
		text = node.getText();
		smil = ((Element)node).attributeValue("href");
		// For "a.smil#id7", id is "id7" and smil is "a.smil".
		id = smil.substring(smil.indexOf('#')+1);
		smil = smil.substring(0, smil.indexOf('#'));
		
		
	}
	public String getId() {
		return id;
	}

	public int getPlayOrder() {
		return playOrder;
	}

	public String getText() {
		return text;
	}

	public String getSmil() {
		return smil;
	}

	public String toString(){
		return " text="+this.text+" smil="+smil+" playorder="+this.playOrder+" id="+id;
	}
}
