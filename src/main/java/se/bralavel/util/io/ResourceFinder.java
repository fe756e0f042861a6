/*
 * Locates classpath resources relative to a class and returns them as a URL, as the URL's file
 * part, or as an open stream. Each operation comes in two forms. One names the class by string and
 * loads it with Class.forName. The other uses the class stored by setClass in the shared static
 * savedClass, which has to be set first. A resource that cannot be found raises the unchecked
 * UnknownResourceException instead of returning null.
 */
package se.bralavel.util.io;

import java.io.InputStream;
import java.net.URL;

public class ResourceFinder {

public static Class savedClass;



public static void setClass(String baseClass) throws Exception {
	savedClass = Class.forName(baseClass);
}

public static  URL getUrl(String baseClass, String filePath) throws Exception {
	
	Class theClass = Class.forName(baseClass);
	// Class.getResource resolves a path without a leading slash against the class's package, and a
	// path with one from the classpath root.
	URL url = theClass.getResource(filePath);
	
	if (url == null)
		throw new UnknownResourceException(
			"Error in ResourceFinder.getUrl");
	
	return url;
}

public static  URL getUrl(String filePath) {
	URL url = savedClass.getResource(filePath);
	if (url == null)
		throw new UnknownResourceException(
			"Error in ResourceFinder.getUrl");
	
	return url;
}


public static String getFilePath(String baseClass, String filePath) throws Exception {
	
	Class theClass = Class.forName(baseClass);
	URL url = theClass.getResource(filePath);
	String filePathEnd = (url == null) ? null : url.getFile();
	
	if (filePathEnd == null)
		throw new UnknownResourceException(
			"Error in ResourceFinder.getFilePath");
	
	
	return filePathEnd;
}

public static String getFilePath(String filePath) {
	URL url = savedClass.getResource(filePath);
	String filePathEnd = (url == null) ? null : url.getFile();
	
	if (filePathEnd == null)
		throw new UnknownResourceException(
			"Error in ResourceFinder.getFilePath");
	
	
	return filePathEnd;
}


public static InputStream getStream(String baseClass, String filePath) throws Exception {
	
	Class theClass = Class.forName(baseClass);
	InputStream is = theClass.getResourceAsStream(filePath);
	
	if (is == null) 
		throw new UnknownResourceException(
			"Error in ResourceFinder.getStream");
	
	return is;
}

public static InputStream getStream(String filePath) {
	InputStream is =  savedClass.getResourceAsStream(filePath);
	
	if (is == null) 
		throw new UnknownResourceException(
			"Error in ResourceFinder.getStream: " + filePath + " (savedClass: " + savedClass + ")");
	
	return is;
}



}
