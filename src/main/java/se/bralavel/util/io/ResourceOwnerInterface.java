/*
 * Lets an object hand out input streams for resources identified by a string key.
 */
package se.bralavel.util.io;

import java.io.IOException;
import java.io.InputStream;

public interface ResourceOwnerInterface {

	public InputStream getFileStream(String ix) throws IOException;

}
