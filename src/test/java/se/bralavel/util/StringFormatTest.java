/*
 * Checks %n placeholder substitution in StringFormat and the lookup of resources next to a named
 * class through ResourceFinder.
 */
package se.bralavel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;

import org.junit.jupiter.api.Test;

import se.bralavel.util.io.ResourceFinder;
import se.bralavel.util.io.UnknownResourceException;

class StringFormatTest {

	@Test
	void insertsParameters() {
		// Every occurrence of a placeholder is replaced by its array entry, so %1 is filled twice.
		assertEquals("a 1 b 2 c 1", StringFormat.insertParams("a %1 b %2 c %1", new String[] {"1", "2"}));
		// Here the second %1 stays as written, unlike with insertParams.
		assertEquals("x y %1", StringFormat.getStringTwoParams("%1 %2 %1", "x", "y"));
		assertEquals("no params", StringFormat.getStringOneParam("no params", "x"));
	}

	@Test
	void findsResourcesBesideAClass() throws Exception {
		try (InputStream in = ResourceFinder.getStream("se.bralavel.reportcompiler.Translator", "reportcompiler.properties")) {
			assertTrue(new String(in.readAllBytes()).contains("exception_file_not_found="));
		}
		// setClass sets the class that later one-argument calls look beside, and this state is
		// kept between calls.
		ResourceFinder.setClass("se.bralavel.ajreport.Translator");
		assertTrue(ResourceFinder.getUrl("ajreport.properties").getPath().endsWith("se/bralavel/ajreport/ajreport.properties"));
		assertThrows(UnknownResourceException.class, () -> ResourceFinder.getStream("missing.properties"));
	}
}
