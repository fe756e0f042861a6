/*
 * Compiles a template whose fields read their values through DcCompileAddress from data under root
 * 7, which DCApiTest.load puts into a DCApi. The output content is checked for formatted values,
 * loops over forms and rows, running and total sums, and a loop over a long-name address. The last
 * check reads back a value that compiling stored in the data. The AfterEach method deletes root 7
 * so that each test starts without it.
 */
package se.bralavel.reportcompiler;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import se.bralavel.dc.DCApi;
import se.bralavel.dc.DCApiTest;
import se.bralavel.dc.base.Path;

class DcCompileAddressTest {

	@TempDir
	File dir;

	static final String P = ReportCompilerTest.P;

	/**
	 * Builds a DC address with form K1, page 1, instance 1 and row -1 as defaults, and appends the
	 * extra attributes after them. Callers that override page or instance remove the default with
	 * replace, so the attribute does not appear twice: dc("Rows", "5", "page=\"1 E2\"") holds both
	 * page="1" and page="1 E2" until the replace drops page="1".
	 */
	static String dc(String name, String field, String extra) {
		return "<addr name=\"" + name + "\" kind=\"DC\" form=\"K1\" page=\"1\" field=\"" + field + "\" instance=\"1\" row=\"-1\" " + extra + "/>";
	}

	/**
	 * Forms uses field -1 and serves as a loop address, InstName ends up with only instance="-1",
	 * Rows and RowVal read page "1 E2", and Names and Name are DC_Long addresses found by their
	 * long name.
	 */
	static final String ADDRESSES = dc("Num", "1", "") + dc("Pct", "2", "") + dc("Bool", "3", "") + dc("Date", "4", "")
		+ dc("Str", "6", "") + dc("Ssn", "7", "") + dc("Forms", "-1", "") + dc("InstName", "6", "instance=\"-1\"").replace("instance=\"1\" ", "")
		+ dc("Rows", "5", "page=\"1 E2\"").replace("page=\"1\" ", "") + dc("RowVal", "5", "page=\"1 E2\"").replace("page=\"1\" ", "")
		+ "<addr name=\"Names\" kind=\"DC_Long\" longname=\"Names\"/><addr name=\"Name\" kind=\"DC_Long\" longname=\"Name\"/>";

	/**
	 * Money uses "." for thousands, "," for decimals and exactly two decimals, which gives
	 * 1.234.567,89; the date pattern gives 05.03.2026, and B maps true to "yes".
	 */
	static final String FORMATS = "<number-format name=\"Money\" show-thousands=\".\" dec-separator=\",\" min-dec=\"2\" max-dec=\"2\"/>"
		+ "<date-format name=\"D\" format=\"%D.%M.%C%Y\"/><boolean-format name=\"B\" true-text=\"yes\" false-text=\"no\"/>";

	/**
	 * The fields are separated by "|" so that one contains check covers all six. Inside the Rows
	 * loop, sum-add adds each RowVal to sum S (10,50 + 20,00 = 30,50). After sum-reset the total
	 * field must print nothing.
	 */
	static final String BODY = P + "<addr-fld addr-ref=\"#Num#\" format-ref=\"Money\"/>|<addr-fld addr-ref=\"#Pct#\"/>|"
		+ "<addr-fld addr-ref=\"#Bool#\" format-ref=\"B\"/>|<addr-fld addr-ref=\"#Date#\" format-ref=\"D\"/>|"
		+ "<addr-fld addr-ref=\"#Str#\"/>|<addr-fld addr-ref=\"#Ssn#\"/></text:p>"
		+ "<sec loop-addr-ref=\"#Forms#\" pagebreak-between-loops=\"on\">" + P + "Form <addr-fld addr-ref=\"#InstName#\"/></text:p></sec>"
		+ "<sec loop-addr-ref=\"#Rows#\">" + P + "<sum-add sum-ref=\"S\"><addr-fld addr-ref=\"#RowVal#\"/></sum-add></text:p></sec>"
		+ P + "Sum <sum-fld sum-ref=\"S\"/></text:p>" + P + "Total <tot-sum-fld sum-ref=\"S\"/></text:p><sum-reset/>"
		+ P + "Reset <tot-sum-fld sum-ref=\"S\"/></text:p>"
		+ "<sec loop-addr-ref=\"#Names#\">" + P + "Long <addr-fld addr-ref=\"#Name#\"/></text:p></sec>";

	@AfterEach
	void clear() {
		new DCApi().deleteRoot(7);
	}

	@Test
	void compilesDcFieldsLoopsAndSums() throws Exception {
		DCApi api = new DCApi();
		DCApiTest.load(api, dir);
		File template = Templates.zip(new File(dir, "t.zip"), "njab.xml", Templates.njab(ADDRESSES, FORMATS),
			"content.xml", Templates.content("", BODY), "styles.xml", Templates.styles());
		// The root 7, form K1 and instance 1 passed here match the R7 BK1 I1 path read back at the
		// end.
		String content = ReportCompilerTest.compiledContent(template, new DcCompileAddress(new DCApi(), 7, "K1", 1));

		assertTrue(content.contains(">1.234.567,89|25,00|yes|05.03.2026|Acme|556677-8899<"), content);
		// With pagebreak-between-loops, the second form's paragraph gets the hard-pagebreak style
		// while the first keeps Standard.
		assertTrue(content.contains("<text:p text:style-name=\"Standard\">Form Acme<") && content.contains("<text:p text:style-name=\"Standard_hard_pagebreak\">Form Beta<"));
		assertTrue(content.contains(">10,50<") && content.contains(">20,00<"));
		assertTrue(content.contains(">Sum 30,50<") && content.contains(">Total 30,50<") && content.contains(">Reset </"));
		// Splitting on the text and subtracting one counts its occurrences, so the long-name loop
		// must run exactly twice.
		assertEquals(2, content.split(">Long Exported<").length - 1);
		assertEquals("{2}", api.getData(new Path("R7 BK1 I1 QExportMult")).toString());
	}
}
