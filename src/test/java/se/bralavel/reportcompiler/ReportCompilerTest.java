/*
 * Compiles a template zip with ReportCompiler and StdCompileAddress; the zip holds njab.xml with
 * field addresses and formats, content.xml, styles.xml and a picture. The result is checked in
 * three ways: as an OpenOffice zip written by OpenOfficeExportFilter, as HTML that AjXmlReport
 * produces from the compiled documents, and as serialized content.xml for the section rules.
 * setXmlZipFile comes before compile and closeXmlZipFile after it. compiledContent is also used by
 * DcCompileAddressTest.
 */
package se.bralavel.reportcompiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.ajreport.AjHtmlOutputer;
import se.bralavel.ajreport.AjXmlReport;

class ReportCompilerTest {

	@TempDir
	File dir;

	static final String P = "<text:p text:style-name=\"Standard\">";

	/**
	 * Name and Empty are param addresses with fixed values; Today uses the date standard value and
	 * must appear as today's ISO date in the HTML.
	 */
	static final String ADDRESSES = "<addr name=\"Name\" kind=\"STANDARD\" std-value=\"param\" param-value=\"Alice\"/>"
		+ "<addr name=\"Empty\" kind=\"STANDARD\" std-value=\"param\" param-value=\"\"/>"
		+ "<addr name=\"Today\" kind=\"STANDARD\" std-value=\"date\"/>";

	/**
	 * Series A prints level 1 as a number followed by a dot and level 2 as "%1.%2" with a letter.
	 * The three fields therefore give "1. 2. 2.a": the second level-1 field counts up to 2, and
	 * level 2 starts at a under it.
	 */
	static final String FORMATS = "<inc-format name=\"incA\" format1=\"%1.\" type1=\"1\" format2=\"%1.%2\" type2=\"a\"/>";

	/**
	 * The first condition is 2 + 6 = 8 and is true; the second is 1 > 2, written as &gt; in the
	 * XML, and is false. In the page field, %P and %T become page-number and page-count elements.
	 */
	static final String BODY = "<text:p text:style-name=\"Bold\">Name: <std-fld addr-ref=\"#Name#\"/></text:p>"
		+ "<sec condition=\"2 + 3 * 2 = 8\">" + P + "Shown</text:p></sec>"
		+ "<sec condition=\"1 &gt; 2\">" + P + "Hidden</text:p></sec>"
		+ P + "<inc-fld serie=\"A\" level=\"1\"/> <inc-fld serie=\"A\" level=\"1\"/> <inc-fld serie=\"A\" level=\"2\"/></text:p>"
		+ P + "<pageno-fld format=\"Page %P of %T\"/></text:p>"
		+ "<table:table table:style-name=\"T1\"><table:table-column table:style-name=\"T1.A\" table:number-columns-repeated=\"2\"/>"
		+ "<table:table-row><table:table-cell table:style-name=\"T1.A1\">" + P + "Cell</text:p></table:table-cell>"
		+ "<table:table-cell table:style-name=\"T1.A1\">" + P + "<std-fld addr-ref=\"#Today#\"/></text:p></table:table-cell></table:table-row></table:table>"
		+ P + "<draw:image text:anchor-type=\"as-char\" svg:width=\"1cm\" svg:height=\"1cm\" xlink:href=\"#Pictures/a.png\"/></text:p>";

	/**
	 * Each call writes template.zip again, so a deleted template can be recreated.
	 */
	File template() throws Exception {
		return Templates.zip(new File(dir, "template.zip"), "njab.xml", Templates.njab(ADDRESSES, FORMATS),
			"content.xml", Templates.content(Templates.TABLE_STYLES, BODY), "styles.xml", Templates.styles(), "Pictures/a.png", Templates.PNG);
	}

	static String read(ZipFile zip, String name) throws Exception {
		return new String(zip.getInputStream(zip.getEntry(name)).readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void compilesTemplateToOpenOfficeZip() throws Exception {
		ReportCompiler compiler = new ReportCompiler();
		compiler.setDefaultFieldFormat("", new NumericDivider(1, ""));
		compiler.setXmlZipFile(template());
		compiler.setAddressInterface(new StdCompileAddress());
		File out = new File(dir, "out.zip");
		compiler.compile(new OpenOfficeExportFilter(out));
		compiler.closeXmlZipFile();

		try (ZipFile zip = new ZipFile(out)) {
			String content = read(zip, "content.xml");
			assertTrue(content.contains("Name: Alice"), content);
			assertTrue(content.contains("Shown"));
			assertFalse(content.contains("Hidden"));
			// Confirms the numbering traced for series A.
			assertTrue(content.contains("1. 2. 2.a"), content);
			assertTrue(content.contains("Page <text:page-number text:select-page=\"current\"/> of <text:page-count/>"), content);
			// All sec elements must be gone from the compiled content.
			assertFalse(content.contains("<sec"));
			assertArrayEquals(Templates.PNG, zip.getInputStream(zip.getEntry("Pictures/a.png")).readAllBytes());
		}

		// Deleting the template after setXmlZipFile must make the next compile throw.
		compiler.setXmlZipFile(template());
		assertTrue(new File(dir, "template.zip").delete());
		assertThrows(Exception.class, () -> compiler.compile(new OpenOfficeExportFilter(out)));
	}

	@Test
	void writesCompiledReportAsHtml() throws Exception {
		OpenOfficeCompiledDocuments doc = Templates.compile(template(), new StdCompileAddress());
		ByteArrayOutputStream html = new ByteArrayOutputStream();
		AjXmlReport report = new AjXmlReport(doc);
		// The served bytes are the PNG plus one extra byte, so a matching base64 string proves the
		// image came from the resource owner and not from the zip.
		byte[] served = java.util.Arrays.copyOf(Templates.PNG, Templates.PNG.length + 1);
		report.setResourceOwner(name -> name.equals("Pictures/a.png") ? new java.io.ByteArrayInputStream(served) : null);
		report.generateOutput(new AjHtmlOutputer(html, "", "", false));
		String s = html.toString(StandardCharsets.ISO_8859_1);

		assertTrue(s.contains("<p class=\"bold\">Name: Alice</p>"), s);
		assertTrue(s.contains(".bold\r\n"));
		assertTrue(s.contains("font-weight: bold;"));
		// The 0.002cm border of T1.A1 is written in points, so the pattern accepts any number.
		assertTrue(s.matches("(?s).*border-left: [0-9.]+pt solid black.*"), s);
		assertTrue(s.contains(">Cell</p>"));
		assertTrue(s.contains(java.time.LocalDate.now().toString()));
		assertTrue(s.contains("src=\"data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(served) + "\""));
	}

	/**
	 * An identity Transformer writes the content DOM as a string so that tests can search the
	 * markup.
	 */
	static String compiledContent(File template, CompilerAddressInterface... interfaces) throws Exception {
		OpenOfficeCompiledDocuments doc = Templates.compile(template, interfaces);
		java.io.StringWriter w = new java.io.StringWriter();
		javax.xml.transform.TransformerFactory.newInstance().newTransformer().transform(
			new javax.xml.transform.dom.DOMSource(doc.getContent()), new javax.xml.transform.stream.StreamResult(w));
		return w.toString();
	}

	@Test
	void appliesSectionRules() throws Exception {
		// Expected results: A is dropped because its only field is empty, and B is kept. The empty
		// C line is removed and D stays. E gets keep_next and the last line F gets keep. G gets a
		// hard-pagebreak style. Only the report-type 2 section is kept.
		String body = "<sec anything-in-fields=\"on\">" + P + "A<std-fld addr-ref=\"#Empty#\"/></text:p></sec>"
			+ "<sec anything-in-fields=\"on\">" + P + "B<std-fld addr-ref=\"#Name#\"/></text:p></sec>"
			+ "<sec remove-empty-lines=\"on\">" + P + "C<std-fld addr-ref=\"#Empty#\"/></text:p>" + P + "D</text:p></sec>"
			+ "<sec no-page-break=\"on\">" + P + "E</text:p>" + P + "F</text:p></sec>"
			+ "<sec start-with-pagebreak=\"on\">" + P + "G</text:p></sec>"
			+ "<sec report-type=\"1\">" + P + "Quick</text:p></sec><sec report-type=\"2\">" + P + "Detail</text:p></sec>";
		// The automatic styles hold just a comment, so the compiler must add the keep and
		// pagebreak styles it uses itself.
		String content = compiledContent(Templates.zip(new File(dir, "t.zip"), "njab.xml", Templates.njab(ADDRESSES, ""),
			"content.xml", Templates.content("<!-- kept as written -->", body), "styles.xml", Templates.styles()), new StdCompileAddress());

		assertFalse(content.contains(">A<"), content);
		assertTrue(content.contains(">BAlice<"));
		assertFalse(content.contains(">C<"));
		assertTrue(content.contains(">D<"));
		assertTrue(content.contains("<text:p text:style-name=\"Standard_keep_next\">E</text:p><text:p text:style-name=\"Standard_keep\">F</text:p>"), content);
		assertTrue(content.contains("style:name=\"Standard_keep_next\"") && content.contains("fo:keep-with-next=\"true\""));
		assertTrue(content.contains("<text:p text:style-name=\"Standard_hard_pagebreak\">G</text:p>"));
		assertTrue(content.contains("fo:break-before=\"page\""));
		assertFalse(content.contains("Quick"));
		assertTrue(content.contains("Detail"));
	}

	@Test
	void formatsTimeOnTheTwentyFourHourClock() {
		// GregorianCalendar months count from zero, so 11 is December; hour 22 must print as 22,
		// not 10.
		assertEquals("22:05", FormatCompilerValues.formatTime(new GregorianCalendar(2026, 11, 10, 22, 5), "%H:%M"));
	}
}
