package se.bralavel.reportcompiler;

import org.w3c.dom.Element;

/**
 * Field data that formats itself from a format element and
 * provides a default XML tag name
 */
public interface CompilerBaseFieldInterface {
	/**
	 * CaCompilerAddress never provides one of these; it returns null.
	 */
	public String formatFieldData(Element formatElement);
	public String defaultXmlTagName();
}
