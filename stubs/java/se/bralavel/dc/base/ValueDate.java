package se.bralavel.dc.base;

// Stand-in for the DomKnow engine (not part of this project): see DomKnow.java and the README.
// A date, written yyyy-mm-dd in a data file.
public class ValueDate extends Value {
	int year;
	int month;
	int day;

	public ValueDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public String toString() {
		return String.format("%04d-%02d-%02d", year, month, day);
	}
}
