/*
 * Builds a table of contents by walking a report's element list, recursing into each section's
 * page body, and turning paragraphs into entries of level, text and bookmark. A paragraph yields
 * at most one entry. The first route matches its font template, or any parent template, by name
 * against the build styles. Failing that, the entry comes from a table-of-contents index field.
 * Either way the same row must also carry a bookmark. Build styles must be added before
 * makeTableOfContent runs, and entries accumulate across calls since nothing clears them.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;
import java.util.Iterator;

public class AjTableOfContent {
	/**
	 * Display options kept for users of the entries; only useSourceStyles and useIndexMarks steer
	 * makeTableOfContent.
	 */
	public int                    levels;
	public boolean                useSourceStyles;
	public boolean                useIndexMarks;
	public boolean                showPageNumbers;
	public boolean                rightAlignPageNumbers;
	public boolean                showTabLeader;
	/**
	 * Raw lists: buildStyles and formatStyles hold AjTableOfContentStyle and entries holds
	 * AjTableOfContentEntry, matching the casts in the getters.
	 */
	private ArrayList             buildStyles     = new ArrayList();
	private ArrayList             formatStyles    = new ArrayList();
	private ArrayList             entries         = new ArrayList();
	
	private void addEntry(int level, String text, AjBookmark link) {
		AjTableOfContentEntry entry = new AjTableOfContentEntry();
		entry.level = level;
		entry.text = text;
		entry.bookmark = link;
		entries.add(entry);
	}
	
	public void addBuildStyle(int level, String name) {
		AjTableOfContentStyle buildStyle = new AjTableOfContentStyle();
		buildStyle.level = level;
		buildStyle.name = name;
		buildStyles.add(buildStyle);
	}
	
	/**
	 * Linear scan by exact name that returns the first match or null; makeTableOfContent uses it
	 * so the same style name is not registered twice.
	 */
	public AjTableOfContentStyle findBuildStyle(String styleName) {
		for (int i = 0; i < buildStylesSize(); i++) {
			if (getBuildStyle(i).name.equals(styleName)) {
				return getBuildStyle(i);
			}
		}
		return null;
	}
	
	public int buildStylesSize() {
		return buildStyles.size();
	}

	public AjTableOfContentStyle getBuildStyle(int i) {
		return (AjTableOfContentStyle) buildStyles.get(i);
	}

	public void addFormatStyle(int level, String name, AjBaseTemplate style) {
		AjTableOfContentStyle formatStyle = new AjTableOfContentStyle();
		formatStyle.level = level;
		formatStyle.name = name;
		formatStyle.style = style;
		formatStyles.add(formatStyle);
	}
	
	public AjTableOfContentStyle findFormatStyle(String styleName) {
		for (int i = 0; i < formatStylesSize(); i++) {
			if (getFormatStyle(i).name.equals(styleName)) {
				return getFormatStyle(i);
			}
		}
		return null;
	}
	
	/**
	 * Returns the first format style added with this level, or null when there is none.
	 */
	public AjTableOfContentStyle findFormatStyle(int level) {
		for (int i = 0; i < formatStylesSize(); i++) {
			if (getFormatStyle(i).level == level) {
				return getFormatStyle(i);
			}
		}
		return null;
	}
	
	public int formatStylesSize() {
		return formatStyles.size();
	}
	
	public AjTableOfContentStyle getFormatStyle(int i) {
		return (AjTableOfContentStyle) formatStyles.get(i);
	}
	
	public int entriesSize() {
		return entries.size();
	}
	
	public AjTableOfContentEntry getEntry(int i) {
		return (AjTableOfContentEntry) entries.get(i);
	}
	
	public void makeTableOfContent(ArrayList elements) {
		Object obj = null;
		
		Iterator objIter = elements.iterator();
		while (objIter.hasNext()) {
			obj = objIter.next();
			if (obj instanceof AjDocumentSection) {
				if (((AjDocumentSection)obj).getPage() != null && ((AjDocumentSection)obj).getPage().getBody() != null) {
					makeTableOfContent(((AjDocumentSection)obj).getPage().getBody());
				}
			}
			if (obj instanceof AjParagraph) {
				boolean entryAdded; 
				entryAdded = false;
				int level;
				level = 0;
				if (useSourceStyles) {
					// The bound is re-read on each pass, so a style appended inside the loop is
					// visited too; the loop stops at the first entry made.
					for (int i = 0; i < buildStylesSize() && ! entryAdded; i++) {
						//Match the paragraph style in the document towards the building styles definitions
						if (getBuildStyle(i).paragraphStyleIsSimilar(((AjParagraph) obj).pt)) {
							/* Paragraph style matches a building style */
							if (findBuildStyle(((AjParagraph) obj).pt.getName()) == null) {
								// Registers the paragraph's own style name at the matched style's
								// level, so later lookups by that name find it directly.
								addBuildStyle(getBuildStyle(i).level,((AjParagraph) obj).pt.getName());
							}
							Iterator rowIter = ((AjParagraph)obj).getRowIterator();
							// Text and bookmark reset per row: the row's AjText pieces are joined
							// and its first bookmark kept, and only a row with both yields an
							// entry; otherwise the next row is tried.
							while (rowIter.hasNext() && ! entryAdded) {
								String lineText = "";
								AjBookmark linkBookmark = null;
								AjLine line = (AjLine) rowIter.next();
								Iterator lineIter = line.iterator();
								while (lineIter.hasNext() && ! entryAdded) {
									Object lineObj = lineIter.next();
									if (lineObj instanceof AjText) {
										lineText = lineText + ((AjText) lineObj).text;
									} else if (lineObj instanceof AjBookmark) {
										if (linkBookmark == null) {
											linkBookmark = (AjBookmark) lineObj;
										}
									}
								}
								if (lineText.length() > 0 && linkBookmark != null) {
									addEntry(getBuildStyle(i).level,lineText,linkBookmark);
									entryAdded = true;
								}
							}
						}
					}
				}// Check index marks if no match was found by paragraph styles
				// Index marks are consulted only when style matching is off or made no entry for
				// this paragraph.
				if (! entryAdded && useIndexMarks) {
					Iterator rowIter = ((AjParagraph)obj).getRowIterator();
					while (rowIter.hasNext() && ! entryAdded) {
						String lineText = "";
						AjBookmark linkBookmark = null;
						AjLine line = (AjLine) rowIter.next();
						Iterator lineIter = line.iterator();
						while (lineIter.hasNext() && ! entryAdded) {
							Object lineObj = lineIter.next();
							if (lineObj instanceof AjTOCIndexField) {
								lineText = lineText + ((AjTOCIndexField) lineObj).textEntry;
								level = ((AjTOCIndexField) lineObj).level;
							} else if (lineObj instanceof AjBookmark) {
								if (linkBookmark == null) {
									linkBookmark = (AjBookmark) lineObj;
								}
							}
							// Unlike the style branch, this test runs after each element, so text
							// stops growing once a bookmark is seen: a row of field "Intro" at
							// level 2, a bookmark, then field "More" gives the entry "Intro" at
							// level 2.
							if (lineText.length() > 0 && linkBookmark != null) {
								addEntry(level,lineText,linkBookmark);
								entryAdded = true;
							}
						}
					}
				}
			}
		}
	}

}
