package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A form instance in a data file.
public class FilePath {
	String file;
	int instance;

	public FilePath(String file, int instance) {
		this.file = file;
		this.instance = instance;
	}
}
