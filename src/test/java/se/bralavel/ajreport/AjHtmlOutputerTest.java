/*
 * Checks that the HTML outputer turns an ODF table of content into nested ordered lists whose
 * entries link to the bookmarks of the headings. The document is zipped in a temporary folder and
 * rendered into memory.
 */
package se.bralavel.ajreport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.reportcompiler.OpenOfficeCompiledDocuments;
import se.bralavel.reportcompiler.Templates;

class AjHtmlOutputerTest {

	@TempDir
	File dir;

	/**
	 * Builds a paragraph wrapped in a bookmark; a positive markLevel adds a TOC mark at that
	 * level, and 0 adds none.
	 */
	static String heading(String style, String bookmark, String text, int markLevel) {
		return "<text:p text:style-name=\"" + style + "\"><text:bookmark-start text:name=\"" + bookmark + "\"/>"
			+ (markLevel > 0 ? "<text:toc-mark text:string-value=\"" + text + "\" text:outline-level=\"" + markLevel + "\"/>" : "")
			+ text + "<text:bookmark-end text:name=\"" + bookmark + "\"/></text:p>";
	}

	@Test
	void writesTableOfContentAsNestedLists() throws Exception {
		String entry = "<text:table-of-content-entry-template text:outline-level=\"%d\" text:style-name=\"Standard\"/>";
		// Entries come from TOC marks and from style Sub, which is mapped to level 2, so the four
		// headings sit at levels 1, 2, 3 and 1.
		String body = "<text:table-of-content text:name=\"Contents\"><text:table-of-content-source text:outline-level=\"3\""
			+ " text:use-index-marks=\"true\" text:use-index-source-styles=\"true\">" + String.format(entry, 1) + String.format(entry, 2) + String.format(entry, 3)
			+ "<text:index-source-styles text:outline-level=\"2\"><text:index-source-style text:style-name=\"Sub\"/></text:index-source-styles>"
			+ "</text:table-of-content-source></text:table-of-content>"
			+ heading("Standard", "a", "One", 1) + heading("Sub", "b", "Two", 0) + heading("Standard", "c", "R&amp;D ö", 3) + heading("Standard", "d", "Back", 1);
		File zip = Templates.zip(new File(dir, "doc.zip"), "content.xml", Templates.content(
			"<style:style style:name=\"Sub\" style:family=\"paragraph\" style:parent-style-name=\"Standard\"><style:properties fo:font-weight=\"bold\" fo:font-size=\"12.5pt\"/></style:style>", body),
			"styles.xml", Templates.styles());
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		new AjXmlReport(new OpenOfficeCompiledDocuments(zip.toURI().toURL())).generateOutput(new AjHtmlOutputer(html, "", "", false));
		String s = html.toString(StandardCharsets.ISO_8859_1);

		// The level-2 entry opens the indented inner list.
		assertTrue(s.matches("(?s).*margin-left: 10px\">\\s*<li><a href=\"#b\".*"), s);
		// The & and ö of the level-3 heading are written as numeric character references.
		assertTrue(s.contains(">R&#38;D &#246;</a>"));
		// Sub's 12.5pt font size comes out as 13pt.
		assertTrue(s.contains("font-size: 13pt;"));
		// Three list levels give three opening and three closing ol tags.
		assertEquals(3, s.split("<ol ").length - 1);
		assertEquals(3, s.split("</ol>").length - 1);
	}
}
