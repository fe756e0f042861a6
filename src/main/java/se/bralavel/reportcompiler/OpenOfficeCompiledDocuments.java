/*
 * Holds the parsed content.xml and styles.xml of a zipped office document together with the URL
 * they came from. Both are parsed, namespace-aware, only when the URL is non-null and names an
 * existing file. Otherwise they stay null until the setters fill them.
 */
package se.bralavel.reportcompiler;

import java.io.File;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class OpenOfficeCompiledDocuments {
	private Document content = null;
	private Document styles = null;
	private URL fileUrl;
	
	public OpenOfficeCompiledDocuments(URL fileUrl) throws Exception {
		super();
		this.fileUrl = fileUrl;
		if (this.fileUrl != null)
			openZip(this.fileUrl);
	}
	
	private void openZip(URL fileUrl)  throws Exception {
		// The URL's path part is used directly as a local file path.
		File inFile = new File(fileUrl.getPath());
		if (!inFile.exists()) 
			return;
		ZipFile zf;
		zf = new ZipFile(inFile);
		DocumentBuilder db;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		db = dbf.newDocumentBuilder();
		
		ZipEntry zipEntry;
		//assume all is correct
		zipEntry = zf.getEntry("content.xml");
		content = db.parse(zf.getInputStream(zipEntry));
		zipEntry = zf.getEntry("styles.xml");
		styles = db.parse(zf.getInputStream(zipEntry));
		zf.close();
	}
	
	public URL getFileUrl() {
		 return this.fileUrl;
	}
	
	public void setContent(Document content) {
		this.content = content;
	}

	public Document getContent() {
		return content;
	}
	public void setStyles(Document styles) {
		this.styles = styles;
	}

	public Document getStyles() {
		return styles;
	}
}
