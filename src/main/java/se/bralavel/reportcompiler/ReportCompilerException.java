/*
 * Exception whose message adds the DOM location of the failing node: the given text, a blank line,
 * the node path from the root, another blank line, then one [name:value] line per attribute.
 */
package se.bralavel.reportcompiler;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ReportCompilerException extends Exception {
	private String orgMsg;
	private String path;
	private String attr;
	public ReportCompilerException(String inStr, Node currentNode) {
		super();
		orgMsg = inStr;
		path = getNodePath(currentNode);
		attr = getNodeAttrs(currentNode);
	} 
	private String getNodeAttrs(Node node) {
		String path = "";
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			path += "[" + attrs.item(i).getNodeName() + ":" + attrs.item(i).getNodeValue() +"]\r\n";
		}
		return path;
	}	
	/**
	 * Example: element cell in row in root table gives "[#document/table/row/cell/]".
	 */
	private String getNodePath(Node node) {
		String path = "";
		Node tmp = node;
		while (tmp != null) {
			path = tmp.getNodeName()+"/"+path;
			tmp = tmp.getParentNode();
		}
		return "[" + path + "]";
	}
	public String getMessage() {
		return orgMsg  + "\r\n\r\n" + path +"\r\n\r\n" + attr;
	}
}
