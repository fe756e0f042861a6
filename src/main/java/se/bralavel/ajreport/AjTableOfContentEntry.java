/*
 * Plain record for one table-of-contents line: level, text and target bookmark.
 */
package se.bralavel.ajreport;

public class AjTableOfContentEntry {
	public int level;
	public String text;
	public AjBookmark bookmark;
}
