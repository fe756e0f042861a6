/*
 * Writes a compiled document as a new zip: first styles.xml, then content.xml, both serialized
 * from DOM as UTF-8 with no added indentation. After these, each Pictures/ entry is copied from
 * the zip at the document's file URL. The constructor opens the output stream and export closes it
 * in its finally block, so an instance serves one export.
 */
package se.bralavel.reportcompiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class OpenOfficeExportFilter implements
		CompilerExportFilterInterface {
	File outFile;
	ZipOutputStream zipOut;
	
	public OpenOfficeExportFilter(File outFile) throws FileNotFoundException {
		super();
		this.outFile = outFile;		
		zipOut = new ZipOutputStream(new FileOutputStream(outFile));
	}

	public void export(OpenOfficeCompiledDocuments doc) throws Exception {
		try {
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
				ZipEntry zipEntry;
				//assume all is correct
				zipEntry = new ZipEntry("styles.xml");
				zipOut.putNextEntry(zipEntry);
				transformer.transform(new DOMSource(doc.getStyles()), new StreamResult(zipOut));
				zipOut.closeEntry();
				zipEntry = new ZipEntry("content.xml");
				zipOut.putNextEntry(zipEntry);
				transformer.transform(new DOMSource(doc.getContent()), new StreamResult(zipOut));
				zipOut.closeEntry();
				// Pictures go into the still-open stream after both XML entries; a null file URL
				// skips this step.
				MakeCopyOfPictures(doc.getFileUrl());
			} finally {
				// Runs even when serializing or copying fails, so the file is closed, though it
				// may be incomplete.
				zipOut.flush();
				zipOut.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}	
	private void MakeCopyOfPictures(URL fileUrl) throws Exception {
		if (fileUrl == null) return;
		try {
			byte [] buffer= new byte [1024];
			ZipFile inZip;
			inZip = new ZipFile(fileUrl.getFile());
			for (Enumeration entries=inZip.entries();entries.hasMoreElements();) {
				ZipEntry entry =(ZipEntry)entries.nextElement();
				// The cloned entry keeps the source name and metadata, so each picture lands at
				// the same path in the output.
				if (entry.getName().startsWith("Pictures/")) {
					//Copy the picture entry into the output file
					zipOut.putNextEntry((ZipEntry)entry.clone());
					InputStream pictureStream=inZip.getInputStream(entry);
					int bCount;
					while ((bCount=pictureStream.read(buffer)) != -1) {
						zipOut.write(buffer, 0, bCount);
					}
					pictureStream.close();
					zipOut.closeEntry();
				}
			}
			inZip.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}
