/*
 * Wraps one XML source given as a string, a File, an InputStream or a URL. Each constructor sets
 * its own field and nulls the other three, so a reader finds the source by checking which getter
 * returns non-null.
 */
package se.bralavel.reportcompiler;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

class InputData {
	private String xmlString;
	private File xmlFile;
	private InputStream xmlStream;
	private URL xmlUrl;
	
	public InputData(String s) {
		xmlString = s;
		xmlFile = null;
		xmlStream = null;
		xmlUrl = null;
	}
	public InputData(File f) {
		xmlString = null;
		xmlFile = f;
		xmlStream = null;
		xmlUrl = null;		
	}
	public InputData(InputStream is) {
		xmlString = null;
		xmlFile = null;
		xmlStream = is;
		xmlUrl = null;		
	}
	public InputData(URL u) {
		xmlString = null;
		xmlFile = null;
		xmlStream = null;
		xmlUrl = u;		
	}
	String getXmlString() {
		return xmlString;
	}
	File getXmlFile() {
		return xmlFile;
	}
	InputStream getXmlStream() {
		return xmlStream;
	}
	URL getXmlUrl() {
		return xmlUrl;
	}
}
