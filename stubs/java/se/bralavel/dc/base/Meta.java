package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// The meta data of a path; tag 1 marks a form instance.
public class Meta {
	public int tag;
	Path path;

	Meta(Path path, int tag) {
		this.path = path;
		this.tag = tag;
	}

	public int getInst() {
		return path.getInst();
	}
}
