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
		
		// Integer.decode throws NullPointerException when playOrder is absent.
		playOrder = Integer.decode(e.attributeValue("playOrder"));
		text = e.element("navLabel").elementText("text");
		smil = e.element("content").attributeValue("src");
		// Splits off the fragment, e.g. "ch1.smil#p5" gives id "p5" and smil "ch1.smil". A src
		// without '#' names the whole smil file and gives an empty id.
		id = smil.indexOf('#') < 0 ? "" : smil.substring(smil.indexOf('#')+1);
		if (smil.indexOf('#') >= 0)
			smil = smil.substring(0, smil.indexOf('#'));
	}
	public NavItem(Node node){
		
		text = node.getText();
		smil = ((Element)node).attributeValue("href");
		// For "a.smil#id7", id is "id7" and smil is "a.smil"; "a.smil" alone gives an empty id.
		id = smil.indexOf('#') < 0 ? "" : smil.substring(smil.indexOf('#')+1);
		if (smil.indexOf('#') >= 0)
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
