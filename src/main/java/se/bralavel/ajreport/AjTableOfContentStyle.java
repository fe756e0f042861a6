/*
 * Named style with a level and optional template, used to match paragraphs by their template
 * names.
 */
package se.bralavel.ajreport;

public class AjTableOfContentStyle {
	public int level;
	public String name;
	public AjBaseTemplate style;
	public AjTableOfContentStyle() {
		name = "";
		style = null;
	}
	public boolean isValid() {
		return name.length() > 0;
	}
	/**
	 * Walks the template and its parents; an empty name or a null template never matches.
	 */
	public boolean paragraphStyleIsSimilar(AjFontTemplate fontTemplate) {
		if (this.isValid()) {
			while (fontTemplate != null) {
				if (this.name.equals(fontTemplate.getName())) return true;
				fontTemplate = fontTemplate.parentTemplate;
			}
		}
		return false;
	}
}
