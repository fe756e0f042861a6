/*
 * Assembles the XML text of template parts, writes it into zip files and runs a full compile
 * without export. njab wraps address and format fragments; content and styles wrap fragments in
 * OpenOffice document roots that declare the NS namespaces. zip writes name/content pairs to a
 * file, and compile sets up a ReportCompiler and closes its zip file when done.
 */
package se.bralavel.reportcompiler;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Builds report templates and OpenOffice documents for the tests, written as OpenOffice does (no white space between elements)
public class Templates {

	/**
	 * Starts with a space so it can be appended straight after an element name; every prefix used
	 * in the test fragments is declared here.
	 */
	public static final String NS = " xmlns:office=\"http://openoffice.org/2000/office\" xmlns:style=\"http://openoffice.org/2000/style\""
		+ " xmlns:text=\"http://openoffice.org/2000/text\" xmlns:table=\"http://openoffice.org/2000/table\""
		+ " xmlns:fo=\"http://www.w3.org/1999/XSL/Format\" xmlns:xlink=\"http://www.w3.org/1999/xlink\""
		+ " xmlns:draw=\"http://openoffice.org/2000/drawing\" xmlns:svg=\"http://www.w3.org/2000/svg\"";

	// A 1x1 PNG picture
	public static final byte[] PNG = java.util.Base64.getDecoder().decode(
		"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * Table T1 is 10cm wide and its column style T1.A is 5cm, used for two repeated columns; cells
	 * get a red border, and Bold is a paragraph style based on Standard.
	 */
	public static final String TABLE_STYLES = "<style:style style:name=\"T1\" style:family=\"table\"><style:properties style:width=\"10cm\"/></style:style>"
		+ "<style:style style:name=\"T1.A\" style:family=\"table-column\"><style:properties style:column-width=\"5cm\"/></style:style>"
		+ "<style:style style:name=\"T1.A1\" style:family=\"table-cell\"><style:properties fo:border=\"0.002cm solid #ff0000\"/></style:style>"
		+ "<style:style style:name=\"Bold\" style:family=\"paragraph\" style:parent-style-name=\"Standard\"><style:properties fo:font-weight=\"bold\"/></style:style>";

	public static String njab(String addresses, String formats) {
		return "<?xml version=\"1.0\"?><njab><special-field-addresses>" + addresses + "</special-field-addresses>"
			+ "<special-field-formats>" + formats + "</special-field-formats></njab>";
	}

	public static String content(String automaticStyles, String body) {
		return "<?xml version=\"1.0\"?><office:document-content" + NS + "><office:automatic-styles>" + automaticStyles
			+ "</office:automatic-styles><office:body>" + body + "</office:body></office:document-content>";
	}

	/**
	 * Always supplies a default paragraph style, a Standard style and page master pm1 (21 × 29.7cm
	 * with margins), which master pages refer to by name; the caller's fragments are added after
	 * these.
	 */
	public static String styles(String styles, String automaticStyles, String masterPages) {
		return "<?xml version=\"1.0\"?><office:document-styles" + NS + "><office:styles>"
			+ "<style:default-style style:family=\"paragraph\"><style:properties style:font-style-name=\"Arial\" fo:font-size=\"10pt\"/></style:default-style>"
			+ "<style:style style:name=\"Standard\" style:family=\"paragraph\"><style:properties fo:font-size=\"11pt\"/></style:style>"
			+ styles + "</office:styles><office:automatic-styles>"
			+ "<style:page-master style:name=\"pm1\"><style:properties fo:page-width=\"21cm\" fo:page-height=\"29.7cm\""
			+ " fo:margin-left=\"2cm\" fo:margin-right=\"2cm\" fo:margin-top=\"1.5cm\" fo:margin-bottom=\"1.5cm\"/></style:page-master>"
			+ automaticStyles + "</office:automatic-styles><office:master-styles>" + masterPages + "</office:master-styles></office:document-styles>";
	}

	/**
	 * A single Standard master page on pm1 with no header.
	 */
	public static String styles() {
		return styles("", "", "<style:master-page style:name=\"Standard\" style:page-master-name=\"pm1\"/>");
	}

	// Writes a zip of the given entries: name, content (String or byte[]), name, content ...
	public static File zip(File file, Object... entries) throws Exception {
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			// The arguments must come in pairs: an odd count fails at entries[i + 1], and a name
			// that is not a String fails the cast.
			for (int i = 0; i < entries.length; i += 2) {
				zos.putNextEntry(new ZipEntry((String) entries[i]));
				// A String is written as UTF-8, and any other content is cast to a byte array.
				zos.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) entries[i + 1]);
				zos.closeEntry();
			}
		}
		return file;
	}

	// Compiles a template with the given address interfaces and the default formats
	public static OpenOfficeCompiledDocuments compile(File template, CompilerAddressInterface... interfaces) throws Exception {
		ReportCompiler compiler = new ReportCompiler();
		// The default field format here uses 0, unlike the 1 set in
		// compilesTemplateToOpenOfficeZip.
		compiler.setDefaultFieldFormat("", new NumericDivider(0, ""));
		compiler.setXmlZipFile(template);
		for (CompilerAddressInterface i : interfaces)
			compiler.setAddressInterface(i);
		// The finally block closes the template zip even when compiling throws.
		try {
			return compiler.compileWithNoExport();
		} finally {
			compiler.closeXmlZipFile();
		}
	}
}
