/*
 * Runs reports through AjRtfOutputer and checks the RTF text it writes. Reports come either from
 * an ODF template zip built in a temporary folder or from AjReport subclasses defined in the
 * tests. Both paths end in rtf(AjReport), which writes the report to a file and reads the file
 * back.
 */
package se.bralavel.ajreport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.reportcompiler.OpenOfficeCompiledDocuments;
import se.bralavel.reportcompiler.Templates;

class AjRtfOutputerTest {

	@TempDir
	File dir;

	String rtf(AjReport report) throws Exception {
		File file = new File(dir, "out.rtf");
		report.generateOutput(new AjRtfOutputer(file.getPath()));
		return Files.readString(file.toPath());
	}

	/**
	 * The styles add a landscape page master pm2, 29.7 by 21 cm with 1 cm margins, and a Standard
	 * master page on pm1 with a one-line footer; masterPages appends further master pages.
	 */
	String rtf(String automaticStyles, String body, String masterPages) throws Exception {
		File zip = Templates.zip(new File(dir, "doc.zip"), "content.xml", Templates.content(automaticStyles, body),
			"styles.xml", Templates.styles("", "<style:page-master style:name=\"pm2\"><style:properties fo:page-width=\"29.7cm\""
				+ " fo:page-height=\"21cm\" fo:margin-left=\"1cm\" fo:margin-right=\"1cm\" fo:margin-top=\"1cm\" fo:margin-bottom=\"1cm\"/></style:page-master>",
				"<style:master-page style:name=\"Standard\" style:page-master-name=\"pm1\"><style:footer><text:p text:style-name=\"Standard\">Foot</text:p></style:footer></style:master-page>"
				+ masterPages));
		return rtf(new AjXmlReport(new OpenOfficeCompiledDocuments(zip.toURI().toURL())));
	}

	@Test
	void escapesTextAndWritesUnicodeCharacters() throws Exception {
		String s = rtf("", "<text:p text:style-name=\"Standard\">a\\b{c}d é€</text:p>", "");
		assertTrue(s.contains("a\\\\b\\{c\\}d \\u233?\\u8364?"), s);
		// 11906 by 16838 twips is 21 by 29.7 cm, and 1134 twips is 2 cm.
		assertTrue(s.contains("\\pgwsxn11906\\pghsxn16838\\marglsxn1134\\margrsxn1134"));
	}

	@Test
	void keepsTheOuterSpansUnderlineInAnInnerSpan() throws Exception {
		String s = rtf("<style:style style:name=\"U\" style:family=\"text\"><style:properties style:text-underline=\"double\"/></style:style>"
			+ "<style:style style:name=\"B\" style:family=\"text\"><style:properties fo:font-weight=\"bold\"/></style:style>",
			"<text:p text:style-name=\"Standard\"><text:span text:style-name=\"U\">a<text:span text:style-name=\"B\">b</text:span></text:span></text:p>", "");
		// The inner bold span keeps the outer span's double underline.
		assertTrue(s.contains("\\b\\uldb b}"), s);
	}

	@Test
	void mergesCoveredCellsIntoTheSpanningCell() throws Exception {
		String cell = "<table:table-cell table:style-name=\"C\"><text:p text:style-name=\"Standard\">";
		// Three 2 cm columns, a 1 pt border on each cell, and a first cell that spans two columns.
		String s = rtf("<style:style style:name=\"T\" style:family=\"table\"/><style:style style:name=\"A\" style:family=\"table-column\">"
			+ "<style:properties style:column-width=\"2cm\"/></style:style><style:style style:name=\"C\" style:family=\"table-cell\"><style:properties fo:border=\"1pt solid #000000\"/></style:style>",
			"<table:table table:style-name=\"T\"><table:table-column table:style-name=\"A\" table:number-columns-repeated=\"3\"/><table:table-row>"
			+ cell.replace("\">", "\" table:number-columns-spanned=\"2\">") + "Wide</text:p></table:table-cell><table:covered-table-cell/>"
			+ cell + "Narrow</text:p></table:table-cell></table:table-row></table:table>", "");
		// The spanning cell ends at 4 cm, the last cell at 6 cm, and the covered cell gets no
		// \cellx of its own.
		assertTrue(s.contains("\\brdrw20\\cellx2268\r\n"), s);
		assertTrue(s.contains("\\brdrw20\\cellx3402\r\n"));
		assertEquals(2, s.split("\\\\cellx").length - 1);
		// Each cell's last paragraph ends in \cell, and \row follows the last cell.
		assertTrue(s.contains("Wide}\\cell\r\n\\pard\\plain\\intbl\\ql\\f0\\fs22 {\\f0\\fs22 Narrow}\\cell\r\n\\row"));
	}

	@Test
	void repeatsTheHeaderRowsWhenATableBreaksItsPage() throws Exception {
		String cell = "<table:table-cell table:style-name=\"C\"%s><text:p text:style-name=\"Standard\">%s</text:p></table:table-cell>";
		String s = rtf("<style:style style:name=\"T\" style:family=\"table\"/><style:style style:name=\"A\" style:family=\"table-column\">"
			+ "<style:properties style:column-width=\"2cm\"/></style:style><style:style style:name=\"C\" style:family=\"table-cell\"/>",
			"<table:table table:style-name=\"T\"><table:table-column table:style-name=\"A\" table:number-columns-repeated=\"2\"/><table:table-header-rows><table:table-row>"
			+ String.format(cell, " table:number-columns-spanned=\"2\"", "Head") + "<table:covered-table-cell/></table:table-row></table:table-header-rows>"
			+ "<table:table-row>" + String.format(cell, "", "First") + String.format(cell, "", "1") + "</table:table-row>"
			+ "<table:table-row pb=\"on\">" + String.format(cell, "", "Second") + String.format(cell, "", "2") + "</table:table-row></table:table>", "");
		// Head is written twice: once as the header row, and again after the page break forced by
		// the pb=on row, before Second.
		assertEquals(2, s.split("Head}").length - 1, s);
		assertTrue(s.indexOf("First") < s.indexOf("\\pagebb") && s.indexOf("\\pagebb") < s.lastIndexOf("Head}") && s.lastIndexOf("Head}") < s.indexOf("Second"));
	}

	@Test
	void startsASectionWithItsOwnPageSize() throws Exception {
		// Style L names master page Land, so its paragraph starts a new section on the landscape
		// pm2.
		String s = rtf("<style:style style:name=\"L\" style:family=\"paragraph\" style:parent-style-name=\"Standard\" style:master-page-name=\"Land\"/>",
			"<text:p text:style-name=\"Standard\">Portrait</text:p><text:p text:style-name=\"L\">Landscape</text:p>",
			"<style:master-page style:name=\"Land\" style:page-master-name=\"pm2\"/>");
		// 16838 by 11906 twips is 29.7 by 21 cm, 567 twips is 1 cm, and \sect separates this
		// section from the first one.
		assertTrue(s.indexOf("Portrait") < s.indexOf("\\sect\\sectd\\sbkpage\\pgwsxn16838\\pghsxn11906\\marglsxn567\\margrsxn567"), s);
		assertTrue(s.indexOf("\\sect\\sectd") < s.indexOf("Landscape"));
		// Land has no footer, so the second section gets an empty footer instead of keeping Foot.
		assertTrue(s.contains("{\\footer\r\n\\pard\\plain\\par\r\n}"));
	}

	@Test
	void writesTheFirstPageHeaderApart() throws Exception {
		// header is called once for the first page and once for the other pages.
		String s = rtf(new AjReport() {
			public boolean useDifferentHeaderFooterOnFirstPage() {
				return true;
			}

			public void header(boolean firstPage) {
				AjParagraph paragraph = new AjParagraph(this);
				paragraph.addText(firstPage ? "First page" : "Other pages");
				addParagraph(paragraph);
			}

			public void body() {
				AjParagraph paragraph = new AjParagraph(this);
				paragraph.addText("Body");
				addParagraph(paragraph);
			}
		});
		// \titlepg and the headerf group come first, then the plain header, then the body.
		assertTrue(s.contains("\\titlepg\r\n{\\headerf\r\n"), s);
		assertTrue(s.indexOf("{\\headerf") < s.indexOf("First page") && s.indexOf("First page") < s.indexOf("{\\header\r\n"));
		assertTrue(s.indexOf("{\\header\r\n") < s.indexOf("Other pages") && s.indexOf("Other pages") < s.indexOf("Body"));
	}

	@Test
	void writesASubReportsBookmarksAndPageBreaksIntoTheMainReport() throws Exception {
		AjReport sub = new AjReport() {
			public void body() {
				addPageBreak();
				addBookmark(new AjBookmark("sub", AjBookmark.START));
				AjParagraph paragraph = new AjParagraph(this);
				paragraph.addText("Sub");
				addParagraph(paragraph);
			}
		};
		String s = rtf(new AjReport() {
			public void body() {
				AjParagraph paragraph = new AjParagraph(this);
				paragraph.addText("Main");
				addParagraph(paragraph);
				addSubReport(sub, false, false);
			}
		});
		// The sub report's bookmark and then its page break come after Main and before Sub.
		assertTrue(s.indexOf("Main") < s.indexOf("{\\*\\bkmkstart sub}"), s);
		assertTrue(s.indexOf("{\\*\\bkmkstart sub}") < s.indexOf("\\pagebb") && s.indexOf("\\pagebb") < s.indexOf("Sub"));
	}
}
