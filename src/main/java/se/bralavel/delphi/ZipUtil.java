package se.bralavel.delphi;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

//  Class used from delphi to access the zip files (extract and so on)

public class ZipUtil {
	/**
	 * The constructor sets only one of zipOut and zipFileRead, so in read mode the add methods
	 * return false.
	 */
	private ZipOutputStream zipOut=null;
	private ZipFile zipFileRead=null;
	/**
	 * Set by getNextFileInZip and cleared once it runs past the last entry.
	 */
	private Enumeration fileEnum;
    
    /**
     * Open the zip file sZipFile for reading, or a ZipOutputStream to it for writing
     */
    public ZipUtil(String sZipFile,boolean openForRead) throws FileNotFoundException, IOException {
        if (openForRead) {
            zipFileRead = new ZipFile(sZipFile);        	
        } else {
            zipOut = new ZipOutputStream(new FileOutputStream(sZipFile));        	
        }
    }
        
    /**
     * Close the zip file
     */
    public final boolean closeZip() {
        try {
            if (zipOut!=null) {
            	zipOut.close();
            }
            if (zipFileRead!=null) {
            	zipFileRead.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
       
    /**
     * Add content from sourceFile to the zip file with the name ZipedFileName
     * @return <code>true</code> if no error occurs, <code>false</code> otherwise
     */
    public final boolean addFileToZip(String sourceFile,String ZipedFileName)  {
        try {
            if (zipOut==null) {
                return false;
            }
            FileInputStream in = new  FileInputStream(sourceFile);
            ZipEntry ze= new ZipEntry(ZipedFileName);
            zipOut.putNextEntry(ze);
            byte[]  buffer=new byte[1024];
            int     iBytesRead;
            try {
                iBytesRead = in.read(buffer);   	        // Need to handle the case where the file is less than 1024 bytes.

                // Full buffers are written whole, and the loop stops at the first read shorter
                // than 1024 bytes. For example, a 2500-byte file gives two full writes and a last
                // write of 452 bytes.
                while(iBytesRead ==1024) {             // Read byte array
                	zipOut.write(buffer);
                    iBytesRead = in.read(buffer);
                }	
                // -1 means the last full read ended exactly at end of file, so nothing is left to
                // write.
                if (iBytesRead!=-1) {
                	zipOut.write(buffer,0,iBytesRead);    // Write rest of the buffer
                } 
            } finally {
                in.close();            	
            }
            
            // If an exception occurs before this line, the entry stays open and the method returns
            // false.
            zipOut.closeEntry();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Add the contents of a byte array to a new entry in the zip file
     * @return <code>true</code> if no error occurs, <code>false</code> otherwise
     */
    public final boolean addByteArrayToZip(byte[] mydata,int length, String ZipedFileName){
        try {
            if (zipOut==null) {
                return false;
            }
            ZipEntry ze= new ZipEntry(ZipedFileName);
            zipOut.putNextEntry(ze);
            // length must not exceed mydata.length.
            zipOut.write(mydata,0,length);    // Write data
            zipOut.closeEntry();
            // Flushed after every entry, so each entry is passed on before the next add.
            zipOut.flush();
        } catch (Exception e) {
            return false;
        }
        return true;
    }
    
    /**
     * Enumerate through the zip content and get next entry
     */
    public final String getNextFileInZip(boolean NewEnumeration){
        // Pass true on the first call. An empty string marks the end, after which a new
        // enumeration must be started. Calling with true on a writer throws, because zipFileRead
        // is null.
        if (NewEnumeration) {
            fileEnum=zipFileRead.entries();
        }
        try {
          ZipEntry entry=(ZipEntry) fileEnum.nextElement();
          return entry.getName();
        } catch (Exception e) {
        	fileEnum=null;
        	return "";
        }
    }
    
	/**
	 * Extract the file ZipedFileName from the zip and store it in the file targetDirectory
	 * @return <code>true</code> if no error occurs, <code>false</code> otherwise
	 */
    public final boolean extractFile(String ZipedFileName,String targetDirectory)  {
        // targetDirectory is opened as the output file path itself, not as a folder.
        InputStream             in=null;
        FileOutputStream        out=null;
        boolean Status=false;
        try {
            try {
                ZipEntry entry=zipFileRead.getEntry(ZipedFileName);
                in = zipFileRead.getInputStream(entry);
                out = new FileOutputStream(targetDirectory);

                byte[] buffer = new byte[1024];
                int len;
                
                do {
	                len = in.read(buffer, 0, buffer.length);

	                if (len != -1) {
	                    out.write(buffer, 0, len);
	                }	               	
                 } while (len!=-1);
                // Only set once the whole entry is copied; an exception while closing still makes
                // the method return false.
                Status=true;
            } finally {
                if (in!=null) {
                	in.close();
                }
                if (out!=null) {
                	out.close();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return Status;
    }

}
