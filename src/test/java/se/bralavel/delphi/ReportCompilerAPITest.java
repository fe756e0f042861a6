/*
 * Runs ReportCompilerAPI's main method in a separate Java process that uses the test's own class
 * path. It first converts a zipped OpenOffice document built by Templates into an RTF file. It
 * then tries a missing input file and a document whose table cell names an undefined style. The
 * RTF from the good run is checked twice: once through Swing's RTFEditorKit for the visible text,
 * and once as raw text for the control words of the table, page header, bookmark and picture. Both
 * failing runs must end with exit status 1.
 */
package se.bralavel.delphi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.reportcompiler.Templates;

class ReportCompilerAPITest {

	@TempDir
	File dir;

	/**
	 * Opening tag of a paragraph in the Standard style, shared by the fragments below to keep them
	 * short.
	 */
	static final String P = "<text:p text:style-name=\"Standard\">";

	/**
	 * A bookmark around text with literal braces and non-ASCII letters, a two-column table whose
	 * cell style T1.A1 comes from Templates.TABLE_STYLES, and an inline image whose href must
	 * match the Pictures/a.png entry put into the zip.
	 */
	static final String BODY = "<text:p text:style-name=\"Standard\"><text:bookmark-start text:name=\"mark\"/>Report {title} åä<text:bookmark-end text:name=\"mark\"/></text:p>"
		+ "<table:table table:style-name=\"T1\"><table:table-column table:style-name=\"T1.A\" table:number-columns-repeated=\"2\"/>"
		+ "<table:table-row><table:table-cell table:style-name=\"T1.A1\">" + P + "Left cell</text:p></table:table-cell>"
		+ "<table:table-cell table:style-name=\"T1.A1\">" + P + "Right cell</text:p></table:table-cell></table:table-row></table:table>"
		+ P + "Picture <draw:image text:anchor-type=\"as-char\" svg:width=\"1cm\" svg:height=\"1cm\" xlink:href=\"#Pictures/a.png\"/></text:p>";

	/**
	 * The master page points at page master pm1, which Templates.styles always defines, and its
	 * header holds a current-page field that the RTF must show as a PAGE field.
	 */
	static final String HEADER = "<style:master-page style:name=\"Standard\" style:page-master-name=\"pm1\"><style:header>"
		+ P + "Page <text:page-number text:select-page=\"current\"/></text:p></style:header></style:master-page>";

	@Test
	void convertsDocumentToRtfFromTheCommandLine() throws Exception {
		// Entries are given as name/content pairs, and content can be a String or a byte array.
		File zip = Templates.zip(new File(dir, "doc.zip"), "content.xml",
			Templates.content(Templates.TABLE_STYLES, BODY),
			"styles.xml", Templates.styles("", "", HEADER), "Pictures/a.png", Templates.PNG);
		File rtf = new File(dir, "out.rtf");
		// Starting the java binary under java.home with java.class.path runs the same classes out
		// of process, so main's exit code can be checked; inheritIO lets the child's output appear
		// in the test log.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), ReportCompilerAPI.class.getName(), zip.getPath(), rtf.getPath()).inheritIO().start();
		assertEquals(0, process.waitFor());

		DefaultStyledDocument document = new DefaultStyledDocument();
		try (FileInputStream in = new FileInputStream(rtf)) {
			new RTFEditorKit().read(in, document, 0);
		}
		String text = document.getText(0, document.getLength());
		// The braces and the letters å and ä must come through the RTF escaping unchanged.
		assertTrue(text.contains("Report {title} åä"), text);
		assertTrue(text.contains("Left cell") && text.contains("Right cell"));

		String s = Files.readString(rtf.toPath());
		assertTrue(s.startsWith("{\\rtf1"));
		// Column T1.A is 5cm wide, and 5 / 2.54 × 1440 ≈ 2834.6, so the first cell ends at 2835
		// twips; a left-border control word must follow on the next line.
		assertTrue(s.contains("\\cellx2835\r\n\\clbrdrl"), s);
		assertTrue(s.contains("\\row"));
		assertTrue(s.contains("{\\header\r\n") && s.contains("{\\field{\\*\\fldinst PAGE }{\\fldrslt 1}}"));
		assertTrue(s.contains("{\\*\\bkmkstart mark}") && s.contains("{\\*\\bkmkend mark}"));
		// Each side is 1cm, and 1440 / 2.54 ≈ 566.9, which rounds to 567 twips; the 1×1 pixel size
		// and the first picture bytes in hex must follow the header.
		assertTrue(s.contains("{\\pict\\pngblip\\picw1\\pich1\\picwgoal567\\pichgoal567\r\n89504e47"));
	}

	@Test
	void reportsAMissingOrBrokenInputFileWithExitCodeOne() throws Exception {
		File rtf = new File(dir, "none.rtf");
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), ReportCompilerAPI.class.getName(), new File(dir, "missing.zip").getPath(), rtf.getPath()).start();
		assertEquals(1, process.waitFor());
		// A failed conversion must not leave an output file behind.
		assertFalse(rtf.exists());

		// The automatic styles are empty, so the cell's style name Missing cannot be resolved and
		// the conversion must fail.
		File broken = Templates.zip(new File(dir, "broken.zip"), "content.xml", Templates.content("", "<table:table><table:table-row>"
			+ "<table:table-cell table:style-name=\"Missing\">" + P + "Cell</text:p></table:table-cell></table:table-row></table:table>"), "styles.xml", Templates.styles());
		process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
			System.getProperty("java.class.path"), ReportCompilerAPI.class.getName(), broken.getPath(), rtf.getPath()).start();
		assertEquals(1, process.waitFor());
	}
}
