/*
 * Compiles small report templates through ReportCompilerAPI.compileFile into RTF or HTML and
 * compares the text that comes out. Each compile writes the host data to a file and loads it into
 * the native host under a new data id. It then zips a template with addresses, formats, content
 * and styles, and reads the output back. Addresses of kinds DC, Q, FE, CA and STANDARD are filled
 * from that host data or from DCApi, and the formats in FORMATS shape the values.
 */
package se.bralavel.delphi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.dc.DCApi;
import se.bralavel.dc.DCApiTest;
import se.bralavel.reportcompiler.Templates;

// compileFile as WinOpen calls it, with the host's natives served by the WinOpenHost stand-in
class CompileFileTest {

	@TempDir
	File dir;

	/**
	 * Raised before each compile, so each compile loads its host data under an id that has not
	 * been used before.
	 */
	static long wpDataId = 40;

	static final String P = "<text:p text:style-name=\"Standard\">";

	/**
	 * Money groups thousands with a point, uses a decimal comma, shows 1 to 2 decimals and hides
	 * zero; D writes day.month.year, and B writes yes or no. K and M divide by the k and m
	 * divisors passed to compileFile, Unknown names a divisor that is not passed, and Off names k
	 * without use-div on.
	 */
	static final String FORMATS = "<number-format name=\"Money\" show-thousands=\".\" dec-separator=\",\" min-dec=\"1\" max-dec=\"2\" show-zero=\"off\"/>"
		+ "<date-format name=\"D\" format=\"%D.%M.%C%Y\"/><boolean-format name=\"B\" true-text=\"yes\" false-text=\"no\"/>"
		+ "<number-format name=\"K\" show-thousands=\"\" min-dec=\"0\" max-dec=\"0\" use-div=\"on\" div-id=\"k\"/>"
		+ "<number-format name=\"M\" show-thousands=\"\" min-dec=\"0\" max-dec=\"1\" use-div=\"on\" div-id=\"m\"/>"
		+ "<number-format name=\"Unknown\" show-thousands=\"\" min-dec=\"0\" max-dec=\"0\" use-div=\"on\" div-id=\"x\"/>"
		+ "<number-format name=\"Off\" show-thousands=\"\" min-dec=\"0\" max-dec=\"0\" div-id=\"k\"/>";

	@BeforeAll
	static void loadLibrary() {
		// The native library is loaded once, before any compile.
		System.loadLibrary("winopenhost");
	}

	/**
	 * Fails the test unless compileFile reports success; root 7 and form K1 match the DCApi data
	 * loaded in compilesDcFieldsToRtf.
	 */
	String compile(String addresses, String body, String host, int interfaces, int targetType, boolean addXBRL, boolean bNegative) throws Exception {
		File hostFile = new File(dir, "host.txt");
		Files.writeString(hostFile.toPath(), host);
		WinOpenHost.load(++wpDataId, hostFile.getPath());
		File template = Templates.zip(new File(dir, "t.zip"), "njab.xml", Templates.njab(addresses, FORMATS),
			"content.xml", Templates.content("", body), "styles.xml", Templates.styles());
		File out = new File(dir, "out");
		// The divisor list k=1000,m=1000000 defines the div-ids used by K and M.
		assertTrue(ReportCompilerAPI.compileFile(template.getPath(), out.getPath(), interfaces, 7, "K1", 1, "", wpDataId, 1,
			"k=1000,m=1000000", false, targetType, addXBRL, bNegative));
		return Files.readString(out.toPath());
	}

	String rtf(String addresses, String body, String host, int interfaces) throws Exception {
		return compile(addresses, body, host, interfaces, ReportCompilerAPI.etRTF, false, false);
	}

	@Test
	void compilesDcFieldsToRtf() throws Exception {
		// Fills root 7 with the DCApiTest data; the finally block removes it again so later tests
		// do not see it.
		DCApiTest.load(new DCApi(), dir);
		try {
			String s = rtf("<a name=\"Name\" kind=\"DC\" form=\"K1\" page=\"1\" field=\"6\" instance=\"1\" row=\"-1\"/>"
				+ "<a name=\"Rows\" kind=\"DC\" form=\"K1\" page=\"1 E2\" field=\"5\" instance=\"1\" row=\"-1\"/>",
				P + "<addr-fld addr-ref=\"#Name#\"/></text:p><sec loop-addr-ref=\"#Rows#\">" + P + "<addr-fld addr-ref=\"#Rows#\" format-ref=\"Money\"/></text:p></sec>",
				"", ReportCompilerAPI.iuDC);
			assertTrue(s.startsWith("{\\rtf1"));
			// Name gives the F6 value of instance 1, and Money writes the two E2 rows 10.5 and 20
			// as 10,5 and 20,0, since at least one decimal is shown.
			assertTrue(s.contains(" Acme}\\par") && s.contains(" 10,5}\\par") && s.contains(" 20,0}\\par"), s);
		} finally {
			new DCApi().deleteRoot(7);
		}
	}

	@Test
	void compilesQMultsAsNestedLoopsInTheirScope() throws Exception {
		String s = rtf("<a name=\"Owners\" kind=\"Q\" longname=\"Owner\"/><a name=\"Owner\" kind=\"Q\" longname=\"OwnerName\"/>"
			+ "<a name=\"Cars\" kind=\"Q\" longname=\"Car\"/><a name=\"Car\" kind=\"Q\" longname=\"CarName\"/>",
			"<sec loop-addr-ref=\"#Owners#\">" + P + "<addr-fld addr-ref=\"#Owner#\"/></text:p>"
			+ "<sec loop-addr-ref=\"#Cars#\">" + P + "- <addr-fld addr-ref=\"#Car#\"/></text:p></sec></sec>",
			"QMULT\t\tOwner\t1 0 1\nQ\tOwner=1\tOwnerName\tAnna\nQ\tOwner=3\tOwnerName\tCarl\nQ\tOwner=2\tOwnerName\tHidden\n"
			+ "QMULT\tOwner=1\tCar\t1 1\nQ\tOwner=1,Car=1\tCarName\tVolvo\nQ\tOwner=1,Car=2\tCarName\tSaab\n"
			+ "QMULT\tOwner=3\tCar\t1\nQ\tOwner=3\tCarName\tScania\n", ReportCompilerAPI.iuQ);
		// The Cars loop runs inside each owner, so each owner lists only its own cars, and owner 2
		// does not appear.
		assertEquals("Anna|- Volvo|- Saab|Carl|- Scania|", texts(s), s);
	}

	// The text of the paragraphs of an RTF, separated by |
	static String texts(String rtf) {
		// Drops everything before the first \pard, removes paragraph starts, font groups and
		// closing braces, and turns each \par line end into |; \pard\plain\ql\f0\fs22 {\f0\fs22
		// Text}\par gives Text|.
		return rtf.substring(rtf.indexOf("\\pard")).replaceAll("\\\\pard[^ ]* |\\{\\\\f[^ ]* |\\}", "").replace("\\par\r\n", "|").trim();
	}

	@Test
	void compilesFeFieldsAndEndlessRows() throws Exception {
		String fe = "<a name=\"%s\" kind=\"FE\" form=\"F1\" page=\"%d\" field=\"%d\" instance=\"-1\" row=\"-1\"/>";
		String s = rtf(String.format(fe, "Name", 1, 1) + String.format(fe, "Date", 1, 2) + String.format(fe, "Ok", 1, 3)
			+ String.format(fe, "Fees", 2, 1) + String.format(fe, "Forms", 1, -1),
			"<sec loop-addr-ref=\"#Forms#\">" + P + "<addr-fld addr-ref=\"#Name#\"/>|<addr-fld addr-ref=\"#Date#\" format-ref=\"D\"/>|"
			+ "<addr-fld addr-ref=\"#Ok#\" format-ref=\"B\"/></text:p><sec loop-addr-ref=\"#Fees#\">" + P + "<addr-fld addr-ref=\"#Fees#\" format-ref=\"Money\"/></text:p></sec></sec>",
			"FE\tF1\t1\t1\t1\t0\t2\tAcme\nFE\tF1\t1\t1\t2\t0\t4\t2026-02-14\nFE\tF1\t1\t1\t3\t0\t3\t1\n"
			+ "FE\tF1\t1\t2\t1\t1\t1\t1200\nFE\tF1\t1\t2\t1\t2\t1\t3.25\nFE\tF1\t2\t1\t1\t0\t2\tBeta\nFE\tF1\t2\t1\t3\t0\t3\t0\n",
			ReportCompilerAPI.iuFE);
		// Instance 1 shows its date 2026-02-14 as 14.02.2026, Ok as yes, and fees 1200 and 3.25 as
		// 1.200,0 and 3,25; instance 2 has no date and no fees, so its name is followed by an
		// empty date and no.
		assertEquals("Acme|14.02.2026|yes|1.200,0|3,25|Beta||no|", texts(s), s);
	}

	@Test
	void compilesCaSectionsAndFormatsTheirNumbers() throws Exception {
		String s = rtf("<a name=\"Rows\" kind=\"CA\"><addr>Invoices</addr></a><a name=\"Who\" kind=\"CA\"><addr>Customer</addr></a>"
			+ "<a name=\"Sum\" kind=\"CA\"><addr>Amount</addr></a><a name=\"Date\" kind=\"CA\"><addr>Date</addr></a>"
			+ "<a name=\"Paid\" kind=\"CA\"><addr>Paid</addr></a><a name=\"Title\" kind=\"CA\"><addr>Title</addr></a>",
			P + "<addr-fld addr-ref=\"#Title#\"/></text:p><sec loop-addr-ref=\"#Rows#\">" + P + "<addr-fld addr-ref=\"#Who#\"/>|<addr-fld addr-ref=\"#Sum#\" format-ref=\"Money\"/>|"
			+ "<addr-fld addr-ref=\"#Date#\" format-ref=\"D\"/>|<addr-fld addr-ref=\"#Paid#\" format-ref=\"B\"/></text:p></sec>",
			"CA\t\t0\tTitle\t4\tInvoices\nCA\tInvoices\t1\tCustomer\t4\tNorrland AB\nCA\tInvoices\t1\tAmount\t3\t1234567.891\n"
			+ "CA\tInvoices\t1\tDate\t5\t2026-11-03T00:00:00.000Z\nCA\tInvoices\t1\tPaid\t1\t1\n"
			+ "CA\tInvoices\t2\tCustomer\t4\tSkane HB\nCA\tInvoices\t2\tAmount\t2\t0\nCA\tInvoices\t2\tDate\t5\t\n"
			+ "CA\tInvoices\t3\tCustomer\t4\tEmpty\nCA\tInvoices\t3\tAmount\t3\t\nCA\tInvoices\t3\tPaid\t1\t0\n",
			ReportCompilerAPI.iuCA);
		// Money rounds 1234567.891 to 1.234.567,89; the 0 amount of row 2 is hidden because
		// show-zero is off, and its missing date and Paid leave empty fields; row 3 has an empty
		// amount and Paid 0, written no.
		assertEquals("Invoices|Norrland AB|1.234.567,89|03.11.2026|yes|Skane HB||||Empty|||no|", texts(s), s);
	}

	@Test
	void writesXbrlTagsToHtml() throws Exception {
		String s = compile("<a name=\"Name\" kind=\"STANDARD\" std-value=\"param\" param-value=\"Acme\"/>",
			P + "<addr-fld addr-ref=\"#Name#\"><xbrl-value-def-list>CompanyName</xbrl-value-def-list></addr-fld> "
			+ "<xbrl-text>Plain<xbrl-value-def-list>Nothing</xbrl-value-def-list></xbrl-text></text:p>",
			"XBRL\tCompanyName\txbrltag=ix:nonNumeric,name=se:Name,contextRef=period0\nXBRLNS\txmlns:ix=\"urn:ix\"\n"
			+ "XBRLHEADER\t<ix:header>h</ix:header>\n", 0, ReportCompilerAPI.etHTML, true, true);
		// With addXBRL the XBRLNS namespaces go on the html element.
		assertTrue(s.startsWith("<html xmlns:ix=\"urn:ix\">\r\n"), s);
		// The CompanyName value is wrapped in its ix tag with the attributes from the XBRL line,
		// inside a yellow span whose title is that tag.
		assertTrue(s.contains("<span title='<ix:nonNumeric  contextRef=period0 name=se:Name>' style='background-color: Yellow'>"
			+ "<ix:nonNumeric  contextRef=period0 name=se:Name>\r\nAcme</ix:nonNumeric></span>"));
		// xbrl-text with a definition missing from the host data comes out as plain text.
		assertTrue(s.contains("\r\n Plain</p>"));
		// The XBRLHEADER content goes into a hidden div at the end of the document.
		assertTrue(s.contains("<div style=\"display:none\"><ix:header>h</ix:header></div>\r\n</html>"));
	}

	@Test
	void fillsStandardFieldsAndDividesNumbers() throws Exception {
		String s = compile("<a name=\"Title\" kind=\"STANDARD\" std-value=\"param\" param-value=\"Annual report\"/>"
			+ "<a name=\"Today\" kind=\"STANDARD\" std-value=\"date\"/><a name=\"Sum\" kind=\"CA\"><addr>Sum</addr></a>",
			P + "<std-fld addr-ref=\"#Title#\"/> <std-fld addr-ref=\"#Today#\"/></text:p>" + P + "<addr-fld addr-ref=\"#Sum#\" format-ref=\"K\"/>|"
			+ "<addr-fld addr-ref=\"#Sum#\" format-ref=\"M\"/>|<addr-fld addr-ref=\"#Sum#\" format-ref=\"Unknown\"/>|<addr-fld addr-ref=\"#Sum#\" format-ref=\"Off\"/></text:p>",
			"CA\t\t0\tSum\t3\t2345678\n", ReportCompilerAPI.iuCA, ReportCompilerAPI.etRTF, false, false);
		// 2345678 divided by 1000 with no decimals gives 2346, and divided by 1000000 with at most
		// one decimal gives 2,3; Unknown and Off leave it undivided, and Today is today's ISO
		// date.
		assertEquals("Annual report " + LocalDate.now() + "|2346|2,3|2345678|2345678|", texts(s), s);
	}
}
