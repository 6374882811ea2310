package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringBufferInputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.jaxen.dom4j.Dom4jXPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {
	private NavManager navCentre = new NavManager();
	private Document document;
	private String namespace;
	private static final String TAG = XMLParser.class.getSimpleName();
	private static final String PROBLEM_PARSING_XML = "Problem parsing XML";
	private String title;
	
	public XMLParser(InputStream ins){

		SAXReader sax = new SAXReader();
		// Every external entity, such as a DTD, resolves through MyEntityResolver.
		sax.setEntityResolver(new MyEntityResolver());
		try {
			this.document = sax.read(ins);
		} catch (DocumentException e) {
			
			// The error is swallowed and document stays null. The process methods then throw
			// NullPointerException.
			e.printStackTrace();
		} 

	}
	public XMLParser(Reader ins){

		SAXReader sax = new SAXReader();
		sax.setEntityResolver(new MyEntityResolver());
		try {
			this.document = sax.read(ins);
		} catch (DocumentException e) {
			e.printStackTrace();
		} 

	}
	/**
	 *  Process NCC.html file
	 */
	public NavManager processNCC()
	{
		// The root element's namespace is bound to the "ns" prefix used by every XPath below.
		this.namespace = this.document.getRootElement().getNamespaceURI();
		System.out.println("processNCC");
		System.out.println(this.namespace);
		List<Node> nodes =this.selectNodes("/ns:html/ns:body/*", document);
		//get the title from head
		Node titleNode = this.selectSingleNode("/ns:html/ns:head/ns:title", document);
		// Throws NullPointerException when the head has no title.
		this.title = titleNode.getText();
		this.navCentre.setTitle(this.title);
		System.out.println(this.title);
		//get root element
		document.getRootElement();
		
		for(int i=0;i<nodes.size();i++){
			Node node = nodes.get(i);
			// h1 to h6 become nav points and spans become page targets, in body order.
			if(node.getName().matches("h[123456]"))
				handleNCChTag(node);
			if(node.getName().equalsIgnoreCase("span"))
				handleNCCspanTag(node);
			
		}
		return this.navCentre;
	}
	/**
	 *  Process NCX.xml file
	 */
	public NavManager processNCX(){

		this.namespace = this.document.getRootElement().getNamespaceURI();
		System.out.println("processNCX");
		System.out.println(this.namespace);
		//get the navMap and pageList
		List<Node> allnav =this.selectNodes("/ns:ncx/ns:navMap//ns:navPoint|" +
				"/ns:ncx/ns:pageList/*", document);
		for(int i=0;i<allnav.size();i++){
			Node node = allnav.get(i);

			if(node.getName().equalsIgnoreCase("navPoint"))
				handleNCXnavTag(node);//navMap tag
			if(node.getName().equalsIgnoreCase("pageTarget"))
				handleNCXpageTag(node);//page tag

		}
		return this.navCentre; 
	}
	
	/**
	 * 处理NCX 中的pageTarget项，将其分离出来放到子pageList中
	 * @param element
	 */
	private void handleNCXpageTag(Node element)
	{
		// Every page target gets the fixed type "page-normal".
		PageTarget pt = new PageTarget((Element)element, "page-normal");
		navCentre.addPageTarget(pt);
	}
	/**
	 * 处理NCX中的navPoint项或navTarget项，将其分离并放到navMap中
	 */
	private void handleNCXnavTag(Node node)
	{
		
		Element element = (Element)node;
		String className = element.attributeValue("class");
		// The level comes from the class attribute, e.g. "h2" gives 2; a missing or other class
		// gives the navPoint's depth in the navMap.
		int level = className != null && className.matches("h[123456]") ? Integer.decode(className.substring(1))//第一个可以表示Hx
				: this.selectNodes("ancestor-or-self::ns:navPoint", node).size();
		NavPoint np = new NavPoint(element, level);
		navCentre.addNavPoint(np);
	}
	/**
	 *  处理Hx标记项，并将它放到navMap中
	 */
	private void handleNCChTag(Node node)
	{
		// The tag name gives the level, e.g. "h3" gives 3.
		int level = Integer.decode(node.getName().substring(1));
		Node anchor = this.selectSingleNode("ns:a",node);
		NavPoint np = new NavPoint(anchor, level);
		navCentre.addNavPoint(np);
	}
	/**
	 *  处理pagenumber标记项
	 */
	private void handleNCCspanTag(Node node)
	{
		Node anchor = this.selectSingleNode("ns:a", node);
		PageTarget pt = new PageTarget(anchor,"page-normal");
		navCentre.addPageTarget(pt);
	}
	// Resolves every external entity to empty content so nothing is fetched
	public class MyEntityResolver  implements EntityResolver{

		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			return new InputSource(new StringBufferInputStream(""));
		}
		
	}
	
	/**
	 * Returns the first node found at the xpath location on the supplied node
	 * 
	 * @param expression
	 * @param node
	 * @return
	 */
	private Node selectSingleNode(String expression, Node node) {
		// Any XPath error is swallowed and null is returned.
		Node found = null;
		try {
			Dom4jXPath expr = new Dom4jXPath(expression);
			expr.addNamespace("ns", namespace);
			found = (Node) expr.selectSingleNode( node );
		} catch (Exception dom) {
		}

		return found;
	}

	
	
	/**
	 * Returns a list of nodes found at the specified xpath on the supplied node
	 * 
	 * @param expression
	 * @param node
	 * @return
	 */
	private List selectNodes(String expression, Node node) {
		// Returns null on any XPath error, which callers then iterate.
		List foundNodes = null;
		try {
			Dom4jXPath expr = new Dom4jXPath(expression);
			expr.addNamespace("ns", namespace);
			foundNodes = expr.selectNodes( node );
			
		} catch (Exception dom) {
		}

		return foundNodes;
	}

}
