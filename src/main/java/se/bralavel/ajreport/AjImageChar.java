/*
 * Draws a list marker that is either a shape (bullet, square or diamond) sized from font metrics,
 * or an inline image loaded from a URL, a zip entry or a resource owner. The int constructor sets
 * the font and character codes for each shape, and each image constructor first delegates to it
 * with IMAGE_IMAGE before loading bytes into an ImageIcon. Whether Symbol and Wingdings are
 * installed is probed once at class load, and when a shape's font is absent its metrics come from
 * Serif. widthCm must run before drawInText, since it stores the widthDpi that drawInText uses for
 * sizing and centring.
 */
package se.bralavel.ajreport;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;

import se.bralavel.util.StringFormat;
import se.bralavel.util.io.ResourceOwnerInterface;

public class AjImageChar  implements Cloneable{
	public static final int BULET_IMAGE = 0;
	public static final int SQUARE_IMAGE = 1;
	public static final int DIAMOND_IMAGE = 2;
	public static final int IMAGE_IMAGE = 3;

	public static final int IMAGE_FILE_TYPE_PNG = 0;
	public static final int IMAGE_FILE_TYPE_JPG = 1;
	
	/**
	 * For IMAGE_IMAGE the font name is empty, so getFont yields null.
	 */
	AjFontTemplate fontTemplate = null;
	int imageType;
	char asciiCharRepr;
	/**
	 * Only unicodeRepr is measured, via charWidth in widthCm; asciiCharRepr is exposed through its
	 * getter.
	 */
	char unicodeRepr;
	String unicodeFontName;

	URL imageUrl = null;
	boolean inZipFile = false;
	String imagePath = "";
	ResourceOwnerInterface resourceOwner = null;
	ImageIcon image = null;
	/**
	 * The goal sizes are public and are only copied by clone here.
	 */
	public double goalWidthCM;
	public double goalHeightCM;
	
	double widthCm = 0;
	double widthDpi = 0;

	/**
	 * The fallback width is the ascent divided by this, rounded up, so an ascent of 12 gives a
	 * width of 4 dots.
	 */
	private static final double HEIGHT_RATIO = 3;

	private static final String DEFAULT_FONT_NAME = "Serif";

	private static boolean symbolExists = false;
	private static boolean wingdingsExists = false;

	static{
		// Scans every installed font once per class load; existsFont reads the two flags set here.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Font[] fonts = ge.getAllFonts();
		for(int i = 0; i < fonts.length; i++){
			if(fonts[i].getFontName().equals("Symbol"))
				AjImageChar.symbolExists = true;
			if(fonts[i].getFontName().equals("Wingdings"))
				AjImageChar.wingdingsExists = true;
		}
	}
	
	public AjImageChar(int imageType, int fontSize){
		fontTemplate = new AjFontTemplate(null);
		
		this.imageType = imageType;
		fontTemplate.setFontSize(fontSize);
		image = null;
		// There is no default case, so an unknown imageType leaves both characters zero and
		// unicodeFontName null.
		switch(imageType){
			case BULET_IMAGE:
				fontTemplate.setGenericFontFamily("roman");
				fontTemplate.setFontName("Symbol");
				asciiCharRepr = (char)0xB7;
				unicodeRepr = (char)0x2022;
				unicodeFontName = "Symbol.ttf";
				break;
			case SQUARE_IMAGE:
				fontTemplate.setGenericFontFamily("");
				fontTemplate.setFontName("Wingdings");
				asciiCharRepr = (char)0xA7;
				unicodeRepr = (char)0x25AA;
				unicodeFontName = "Wingdings.ttf";
				break;
			case DIAMOND_IMAGE:		
				fontTemplate.setGenericFontFamily("roman");
				fontTemplate.setFontName("Symbol");
				asciiCharRepr = (char)0xA8;
				unicodeRepr = (char)0x2666;
				unicodeFontName = "Symbol.ttf";
				break;
			case IMAGE_IMAGE:
				fontTemplate.setGenericFontFamily("");
				fontTemplate.setFontName("");
				asciiCharRepr = (char)0x00;
				unicodeRepr = (char)0x00;
				unicodeFontName = "";
		}
	}
	
	public AjImageChar(File file) throws MalformedURLException{
		this(file.toURL());
	}
	
	public AjImageChar(URL imageUrl){
		// Delegating with IMAGE_IMAGE means the following check always holds.
		this(IMAGE_IMAGE, 0);
		if(imageType == IMAGE_IMAGE){
			this.imageUrl = imageUrl;
			image = new ImageIcon(imageUrl);
		}
	}

	public AjImageChar(URL imageUrl, String imagePath) {
		this(IMAGE_IMAGE, 0);

		if (imageType == IMAGE_IMAGE) {
			try {
				while (imagePath.indexOf("\\") >= 0)
					imagePath = StringFormat.replace(imagePath, "\\", "/");

				this.imageUrl = imageUrl;
				// Setting this makes getImageAsStream and getImageFileType treat imagePath as an
				// entry name in the archive at imageUrl's file.
				this.inZipFile = true;
				this.imagePath = imagePath;

				ZipFile zipFile = new ZipFile(new File(imageUrl.getFile()));
				InputStream is = zipFile.getInputStream(zipFile.getEntry(imagePath));

				int totalBytesRead = 0;
				int availableBytes = is.available();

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
	}
	
	public AjImageChar(String imagePath, ResourceOwnerInterface resourceOwner) {
		this(IMAGE_IMAGE, 0);

		if (imageType == IMAGE_IMAGE) {
			try {
				while (imagePath.indexOf("\\") >= 0)
					imagePath = StringFormat.replace(imagePath, "\\", "/");

				this.imagePath = imagePath;
				this.resourceOwner = resourceOwner;

				// The stream is closed after reading, so getImageAsStream asks the owner for a
				// fresh one each time.
				InputStream inputStream = resourceOwner.getFileStream(imagePath);

				int totalBytesRead = 0;
				int availableBytes = inputStream.available();

				byte[] data = new byte[availableBytes];
				while (totalBytesRead < availableBytes)
					totalBytesRead += inputStream.read(data, totalBytesRead, availableBytes - totalBytesRead);

				inputStream.close();

				image = new ImageIcon(data);
			}
			catch (Exception e) {
				image = null;
				e.printStackTrace();
			}
		}
	}
	
	public String getGenericFontFamily(){
		return fontTemplate.getGenericFontFamily();
	}
	
	public String getFontName(){
		return fontTemplate.getFontName();
	}

	public int getFontSize(){
		return fontTemplate.getFontSize();
	}
	
	public char getAsciiCharRepr(){
		return asciiCharRepr;
	}
	
	public boolean getInZipFile(){
		return inZipFile;
	}
	
	public String getImagePath(){
		return imagePath;
	}
	
	public InputStream getImageAsStream() throws IOException{
		// The resource owner is tried first, then the zip archive, then the plain URL; a shape
		// with no source gets null.
		if (resourceOwner != null) {
			return resourceOwner.getFileStream(imagePath);
		}
		else if (imageUrl != null) {
			if (inZipFile) {
				ZipFile zipFile = new ZipFile(new File(imageUrl.getFile()));
				return zipFile.getInputStream(zipFile.getEntry(imagePath));
			}
			else {
				return imageUrl.openStream();
			}
		}
		return null;
	}
	
	public int getImageFileType() throws Exception {
		String fileName = null;
		// With a resource owner or zip archive the extension comes from imagePath, otherwise from
		// the URL text.
		if (resourceOwner != null || inZipFile)
			fileName = imagePath.toLowerCase();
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
	
	public int getImageType(){
		return imageType;
	}
	
	public ImageIcon getImage(){
		return image;
	}
	
	private Font getFont(){
		// Returns null when no font name is set.
		return fontTemplate.getFontName().equals("") ? null : new Font(fontTemplate.getFontName(), Font.PLAIN, fontTemplate.getFontSize());
	}
	
	public int getAscent(Graphics2D g2){
		if(imageType == IMAGE_IMAGE){
			// For images the icon height in pixels stands in for the ascent, and getDescentLeading
			// gives zero.
			return image.getIconHeight();
		}
		else{
			if(existsFont(fontTemplate.getFontName()))
				return g2.getFontMetrics(getFont()).getAscent();
			else
				return g2.getFontMetrics(new Font(DEFAULT_FONT_NAME, Font.PLAIN, fontTemplate.getFontSize())).getAscent();
		}
	}

	public int getDescentLeading(Graphics2D g2) {
		if (imageType == IMAGE_IMAGE) {
			return 0;
		}
		else {
			FontMetrics fontMetrics;
			if (existsFont(fontTemplate.getFontName())) {
				fontMetrics = g2.getFontMetrics(getFont());
			}
			else {
				fontMetrics = g2.getFontMetrics(new Font(DEFAULT_FONT_NAME, Font.PLAIN, fontTemplate.getFontSize()));
			}
			return fontMetrics.getDescent() + fontMetrics.getLeading();
		}
	}
	
	public Object clone(){
		// The int constructor rebuilds the font template and character codes from imageType and
		// size, so the template is not shared, while the icon, URL and resource owner references
		// are.
		AjImageChar clone = new AjImageChar(imageType, fontTemplate.getFontSize());
		clone.imageUrl = this.imageUrl;
		clone.inZipFile = this.inZipFile;
		clone.image = this.image;
		clone.imagePath = this.imagePath;
		clone.resourceOwner = this.resourceOwner;
		clone.goalWidthCM = this.goalWidthCM;
		clone.goalHeightCM = this.goalHeightCM;
		clone.widthCm = this.widthCm;
		clone.widthDpi = this.widthDpi;
		return clone;
	}
	
	private boolean existsFont(String fontName){
		// Only these two names are looked up; any other name counts as absent, so its metrics come
		// from Serif.
		if(fontName.equals("Symbol"))
			return AjImageChar.symbolExists;
		else if (fontName.equals("Wingdings"))
			return AjImageChar.wingdingsExists;
		else
			return false;
	}
	
	public void drawInText(Graphics2D g2, double x, double y, double height){
		int lineAscent = getAscent(g2);
		
		if(imageType == IMAGE_IMAGE){
			// Centres the icon vertically in the line: with height 20 and icon height 14 it is
			// drawn at y + 3.
			image.paintIcon(null, g2, (int)x, (int)(y + Math.ceil((double)(height - lineAscent) / 2D)));
		}
		else{
			// Size is 5/6 of the smaller of width and ascent, with diamonds enlarged by 1.4 first;
			// width 8 and ascent 12 give floor(6.67) = 6, which the next step turns into 5.
			int size = (int)Math.floor(5d * Math.min(getWidthDpi(), lineAscent) * ((imageType == DIAMOND_IMAGE) ? 1.4d : 1d) / 6d);
			// keep the symbol size odd so it has a centre pixel
			if(size % 2 == 0)
				size--;
			
			// Both operands of indentY are ints, so it is whole-number halving: ascent 12 and size
			// 5 give 3, and the shape's bottom then sits at y + height - 1.
			int indentX = (int)((getWidthDpi() - size) / 2);
			int indentY = (int)Math.floor((lineAscent - size) / 2);
			switch(imageType){
				case BULET_IMAGE:	
					g2.fillOval((int)x + indentX, (int)(y + height) - indentY / 2 - size, size, size);
					break;
				case SQUARE_IMAGE:
					g2.fillRect((int)x + indentX, (int)(y + height) - indentY / 2 - size, size, size);
					break;
				case DIAMOND_IMAGE:
					int[] xpoints = new int[4];
					int[] ypoints = new int[4];
					// Corners run left, top, right, bottom, with left and right at mid-height and
					// the bottom edge on the same line as the bullet and square.
					xpoints[0] = (int)x + indentX;
					xpoints[1] = (int)(x + indentX + (int)Math.floor(size / 2));
					xpoints[2] = (int)x + indentX + size - 1;
					xpoints[3] = (int)(x + indentX + (int)Math.floor(size / 2));
					ypoints[0] = (int)y + (int)height - indentY / 2 - (int)Math.floor(size / 2);
					ypoints[1] = (int)y + (int)height - indentY / 2 - size + 1;
					ypoints[2] = (int)y + (int)height - indentY / 2 - (int)Math.floor(size / 2);
					ypoints[3] = (int)y + (int)height - indentY / 2;
					g2.fillPolygon(xpoints, ypoints, 4);
					break;
			}
		}
	}
	/**
	 * Returns the value stored by the last widthCm call, or 0 before any call.
	 */
	public double getWidthDpi(){
		return widthDpi;
	}
	
	public double widthCm(Graphics2D g2){
		if(imageType == IMAGE_IMAGE){
			// Stores the pixel width as a side effect so drawInText can use it.
			widthDpi = image.getIconWidth();
			return AjPaperSize.getCmFromDpi(image.getIconWidth());
		}
		else{
			if(existsFont(fontTemplate.getFontName()))
				widthDpi = g2.getFontMetrics(getFont()).charWidth(unicodeRepr);
			else
				widthDpi = Math.ceil(getAscent(g2) / HEIGHT_RATIO);
			widthCm = AjPaperSize.getCmFromDpi(widthDpi);
			return widthCm;
		}
	}
}
