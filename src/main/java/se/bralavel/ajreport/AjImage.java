/*
 * Holds an image placed at a fixed centimetre position on a report page, loaded either from a URL
 * or file or from an entry inside a zip archive whose path the URL gives. The constructors decode
 * the image into an ImageIcon at once. getImageAsStream reopens the same source so the raw bytes
 * can be read again, and getImageFileType picks PNG or JPG from the extension. As a print object
 * it reports zero height and no splitting.
 */
package se.bralavel.ajreport;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import se.bralavel.util.StringFormat;

public class AjImage implements AjPrintObjectInterface{
	public static final int IMAGE_FILE_TYPE_PNG = 0;
	public static final int IMAGE_FILE_TYPE_JPG = 1;
	
	URL imageUrl = null;
	/**
	 * Null means the image comes straight from imageUrl; non-empty means it names an entry inside
	 * the zip archive at imageUrl's file path.
	 */
	String inZipFile = null;
	ImageIcon image = null;
	double xCm, yCm;
	
	public AjImage(URL imageUrl, int xCm, int yCm){
		this.imageUrl = imageUrl;
		this.image = new ImageIcon(imageUrl);
		this.xCm = xCm;
		this.yCm = yCm;
	}
	
	public AjImage(File file, int xCm, int yCm) throws MalformedURLException{
		this(file.toURL(), xCm, yCm);
	}
	

	public AjImage(URL imageUrl, String imagePath, int xCm, int yCm) {
		try {
			// Zip entry names use '/', so "img\\logo.png" becomes "img/logo.png".
			while (imagePath.indexOf("\\") >= 0)
				imagePath = StringFormat.replace(imagePath, "\\", "/");

			this.imageUrl = imageUrl;
			this.inZipFile = imagePath;

			ZipFile zipFile = new ZipFile(new File(imageUrl.getFile()));
			InputStream is = zipFile.getInputStream(zipFile.getEntry(imagePath));

			int totalBytesRead = 0;
			int availableBytes = is.available();

			// The buffer is sized from available() and filled by repeated reads until that many
			// bytes are in.
			byte[] data = new byte[availableBytes];
			while (totalBytesRead < availableBytes)
				totalBytesRead += is.read(data, totalBytesRead, availableBytes - totalBytesRead);

			zipFile.close();

			image = new ImageIcon(data);
		}
		catch(Exception e){
			image = null;
			e.printStackTrace();
		}
	}

	public InputStream getImageAsStream() throws IOException{
		if(imageUrl != null){
			if(inZipFile != null && !inZipFile.equals("")){
				ZipFile zipFile = new ZipFile(new File(imageUrl.getFile()));
				return zipFile.getInputStream(zipFile.getEntry(inZipFile));
			}
			else{
				return imageUrl.openStream();
			}
		}
		return null;
	}
	
	public String getInZipFile(){
		return inZipFile;
	}
	
	public double getXCm(){
		return xCm;
	}
	
	public double getYCm() {
		return yCm;
	}
	
	public int getImageFileType() throws Exception {
		String fileName = null;
		// When a zip entry is set, its name wins over the URL; matching is case-insensitive, so
		// "LOGO.JPEG" gives IMAGE_FILE_TYPE_JPG.
		if(inZipFile != null && !inZipFile.equals(""))
			fileName = inZipFile.toLowerCase();
		else if(imageUrl != null) 
			fileName = imageUrl.toExternalForm().toLowerCase();
		
		if (fileName != null) {
			if (fileName.endsWith(".png"))
				return IMAGE_FILE_TYPE_PNG;
			if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg"))
				return IMAGE_FILE_TYPE_JPG;
		}
		throw new Exception(Translator.getString("exception_unsuported_file_type"));
	}
	
	public ImageIcon getImage(){
		return image;
	}

	public double getHeightDpi(Graphics2D g2, double x, double y, int sideWidth, int pageWidth){
		return 0;
	}
	
	public boolean canSplitVert(double h){
		return false;
	}
	
	public AjPrintObjectInterface splitVert(int h){
		return null;
	}
	
	public boolean getKeepWithNext(){
		return false;
	}
	
	public double printToReport(Graphics2D graphics2D, double x, double y, double xWidth, int reportPage, int noOfReportPages){
		// The position comes from xCm and yCm converted to dots, not from the x and y arguments,
		// and 0 is returned as the height used.
		image.paintIcon(null, graphics2D, (int)Math.round(AjPaperSize.getDpiFromCm(xCm)), (int)Math.round(AjPaperSize.getDpiFromCm(yCm)));
		return 0;
	}
}
