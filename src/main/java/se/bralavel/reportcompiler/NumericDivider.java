/*
 * Divides report numbers by a divider chosen per element: either the default, or one named in a
 * spec of comma-separated id=integer pairs.
 */
package se.bralavel.reportcompiler;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

public class NumericDivider {
	private HashMap dividers = new HashMap();
	private int defaultDivider = 1;
	
	public NumericDivider(int defaultDivider, String numericDividerSpec) {
		this.defaultDivider = defaultDivider;
		if (numericDividerSpec != null && !numericDividerSpec.equals("")) {
			// E.g. "k=1000, m=1000000" maps k to 1000; parts are trimmed and a repeated id keeps
			// its last value.
			StringTokenizer incomingArgs = new StringTokenizer(numericDividerSpec, ",");
			while(incomingArgs.hasMoreTokens()) {
				StringTokenizer argument = new StringTokenizer(incomingArgs.nextToken(), "=");
				dividers.put(argument.nextToken().trim(), new Integer(Integer.parseInt(argument.nextToken().trim())));
			}
		}
	}
	
	/**
	 * The value comes back unchanged when use-div is not on or div-id is unknown; an empty div-id
	 * uses the default.
	 */
	public double UseDivider(Element el, double preDivider) 
		{
			if (!el.getAttribute("use-div").equals("on"))
				return preDivider;
			String readHint = el.getAttribute("div-id");
			if (readHint == null || readHint.equals(""))
				return preDivider / this.defaultDivider;
			Integer iDivider = (Integer)dividers.get(readHint);
			if (iDivider == null)
				return preDivider;
			else 
				return preDivider / iDivider.intValue();
	}
}
