package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A social security or organisation number.
public class ValueSsn extends Value {
	public String ssn;

	public ValueSsn(String ssn) {
		this.ssn = ssn;
	}

	public String toString() {
		return ssn;
	}
}
