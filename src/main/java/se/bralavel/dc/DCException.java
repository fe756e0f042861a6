package se.bralavel.dc;

import se.bralavel.dc.base.Arg;
import se.bralavel.dc.base.BArg;
import se.bralavel.dc.base.Path;

/**
 * Exception thrown by the DCApi surface when a DomKnow operation fails.
 * The constructors accept a message alone, or a message plus an {@link Arg}
 * or {@link BArg} result, optionally followed by a {@link Path}.
 */
public class DCException extends RuntimeException {
	public DCException(String txt) {
		super(txt);
	}

	public DCException(String txt, Arg dcArg) {
		// Unchecked, so callers need not declare it; a null result is shown as "<null>" in the
		// message.
		super(txt + "; Result: " + ((dcArg != null) ? dcArg.toString() : "<null>"));
	}

	public DCException(String txt, Arg dcArg, Path path) {
		// A null path is rendered as "null" by string concatenation.
		super(txt + "; Result: " + ((dcArg != null) ? dcArg.toString() : "<null>") + "; Path: " + path);
	}

	public DCException(String txt, BArg dcArg) {
		super(txt + "; Result: " + ((dcArg != null) ? dcArg.toString() : "<null>"));
	}

	public DCException(String txt, BArg dcArg, Path path) {
		super(txt + "; Result: " + ((dcArg != null) ? dcArg.toString() : "<null>") + "; Path: " + path);
	}
}
