package se.bralavel.delphi;

import java.io.File;

import se.bralavel.ajreport.AjHtmlOutputer;
import se.bralavel.ajreport.AjReport;
import se.bralavel.ajreport.AjRtfOutputer;
import se.bralavel.ajreport.AjXmlReport;
import se.bralavel.dc.DCApi;
import se.bralavel.reportcompiler.CaCompilerAddress;
import se.bralavel.reportcompiler.DcCompileAddress;
import se.bralavel.reportcompiler.FeCompileAddress;
import se.bralavel.reportcompiler.NumericDivider;
import se.bralavel.reportcompiler.OpenOfficeCompiledDocuments;
import se.bralavel.reportcompiler.QCompileAddress;
import se.bralavel.reportcompiler.ReportCompiler;
import se.bralavel.reportcompiler.StdCompileAddress;

// Class used from delphi to access the report compiler with a function call

public class ReportCompilerAPI {
	
	/**
	 * Flags are combined with bitwise or; each flag that is set selects one more address interface
	 * in compileFile.
	 */
	public static final int iuDC=0x01;		// Use the DC interface
	public static final int iuDCLong=0x02;	// Use the DC interface, but 32 bit identifiers
	public static final int iuQ=0x04;		// Use the Q interface
	public static final int iuFE=0x08;		// Use the FE interface
	public static final int iuCA=0x10;		// Use the CA interface

	public static final int etRTF=0x01;		// Target type RTF
	public static final int etHTML=0x02;	// Target type HTML
		
    /*
    ***************************************************************************
    * Function: compileFile
    *
    * Parameters:
	*	fileName		- Name of the zipped XML file to compile, containing static text and field addresses
	*	sOutputFileName		- Name of the output file
	*	iAjfDocFolderId		- Id for the active winopen register
	*						Used to get data and header/footer index for winopen DC addresses
	*	iAjfListFolderId	- Id for the active winopen list
	*						Used to get register and address index for winopen DC addresses
	*	iInstanceNr			- Instance number (register number) for winopen DC address
	*	defaultFieldFormat	- Default format string to use for numeric dc addresses
	*	wpDataId			- Data Id, used to ID the current winopen data, needed for Q, FE and CA interface to work
	*	useDivider			- '1' use fixed divider, '2' use numeric (k, m and mil in swedish or english versions)
	*	dividerValue		- Fixed divider value, only needed if useDivider=1
	*	bSumFieldAddress	- Convert sum field back to direct address when calculating TotNumberUpp
	*
	*	iUsageInterface		-	'|'(Bitwise or operator) together values telling which interfaces that shall be used
	*							iuDC		1		Use the DC interface
	*							iuDCLong	2		Use the DC interface, but 32 bit identifiers
	*							iuQ			4		Use the Q interface
	*							iuFE		8		Use the FE interface
	*							iuCA		0x10	Use the CA interface
	*
	*	targetType			- Describes what type we want as output
	*							etRTF	= 1		RTF report
	*							etHTML	= 2		XML report, run through XSLT for HTML.
	*	addXBRL				  - Flag used to know if we shall add XBRL to the html document
	*	bNegative			- Passed on to the HTML outputer
	*
	* Return value: true on success, errors are thrown as exceptions.
	*
	* Description: The function 
	*   1) reads the given xml report definition file AND
	*   2) replace addressfields with data from the selected interfaces AND
	*   3) writes the report to 'sOutputFileName'
    */
	public static final boolean compileFile(String fileName,String sOutputFileName,
										int iUsageInterface,long iAjfDocFolderId,String iAjfListFolderId,long iInstanceNr,
										String defaultFieldFormat,long wpDataId,int useDivider,
										String dividerValue,boolean bSumFieldAddress,int targetType,
										boolean addXBRL,boolean bNegative) throws Exception {
		try {			
			// Forces Xalan as the JAXP transformer for the whole JVM, which affects every later
			// TransformerFactory.newInstance call, CaCompilerAddress included.
			System.setProperty("javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl");
			ReportCompiler reportCompiler=new ReportCompiler();
			reportCompiler.setAddXBRL(addXBRL);
			reportCompiler.setTargetOutput(targetType);
			
			reportCompiler.setwpDataId(wpDataId);
			reportCompiler.setDefaultFieldFormat(defaultFieldFormat, new NumericDivider(useDivider,dividerValue));
			reportCompiler.useSumFieldAddress(bSumFieldAddress);
			reportCompiler.setXmlZipFile(new File(fileName));
			try {
				// The standard interface is always set first; the selected ones follow in the
				// order DC, Q, FE, CA.
				reportCompiler.setAddressInterface(new StdCompileAddress());
				// Either iuDC or iuDCLong selects the DC interface. The folder id and instance
				// number are narrowed to int, so values above Integer.MAX_VALUE wrap.
				if (((iUsageInterface&iuDC)==iuDC)|((iUsageInterface&iuDCLong)==iuDCLong)) {		// '|'=(eller), see top of class for number interpretation
					reportCompiler.setAddressInterface(new DcCompileAddress(new DCApi(),(int)iAjfDocFolderId,iAjfListFolderId,(int)iInstanceNr));			
				}
				
				if (((iUsageInterface&iuQ)==iuQ)) {
					reportCompiler.setAddressInterface(new QCompileAddress(wpDataId));			
				}
				if (((iUsageInterface&iuFE)==iuFE)) {
					// FE uses the same folder ids and instance number as DC, narrowed to int in
					// the same way.
					reportCompiler.setAddressInterface(new FeCompileAddress(wpDataId,(int)iAjfDocFolderId,iAjfListFolderId,(int)iInstanceNr));			
				}	
				if (((iUsageInterface&iuCA)==iuCA)) {
					reportCompiler.setAddressInterface(new CaCompilerAddress(wpDataId));			
				}
				// Compilation does no export here; the output below is written through AjReport.
				OpenOfficeCompiledDocuments  doc=reportCompiler.compileWithNoExport();		// Run the compiler, no export
			
				AjReport ajReport=new AjXmlReport(doc);
				// A targetType other than etRTF or etHTML writes no file and still returns true.
				if (targetType==etRTF) {		// RTF
					ajReport.generateOutput(new AjRtfOutputer(sOutputFileName));
				} else if (targetType==etHTML) {	// HTML
					// Without addXBRL the HTML outputer gets an empty header and an empty
					// namespace.
					String namespace="";
					String header="";
					if (addXBRL) {
						namespace=reportCompiler.GetNameSpaceString();							
					    header=reportCompiler.GetIXHeaderString();							
					}
				    ajReport.generateOutput(new AjHtmlOutputer(sOutputFileName,header,namespace,bNegative));

				}	
				// Drops the reference so the compiled document can be collected by the System.gc
				// call below.
				doc=null;
			} finally {
				// The zip file is closed even when compiling or writing the output throws.
				reportCompiler.closeXmlZipFile();
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, so failure never shows up as a false return.
			throw e;
		}
        System.gc();
        
        return true;
    }	
	 
	/*
	    ***************************************************************************
	    * Function: main
	    *
	    * Parameters: CmdStr1, The input file to convert.
	    *             CmdStr2, The output filename.
	    *
	    * Return value: exit code to dos. (0 => ok, 1 => convert error.)
	    *
	    * Description: This is the java version of translating the xml file to an RTF
	    *   file. The input file is on the format OpenOffice.
	    *
	    */
	     public static void main(String[] args) { 
		 	// The exit code stays 1 unless the source file exists and conversion completes.
		 	// args[0] and args[1] are read before the try, so fewer than two arguments throw out
		 	// of main.
		 	int   exitCode=1 ;
		 	File  sourceFile= new File(args[0]);
		 	OpenOfficeCompiledDocuments  doc=null;
		 	String      outFileName = args[1];
		 	System.setProperty("javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl");
		 	
	        try {
	            if (sourceFile.exists()) {
	            	try {
		            	doc=new OpenOfficeCompiledDocuments(sourceFile.toURL());
		                AjReport ajReport=new AjXmlReport(doc); 
	    	            ajReport.generateOutput(new AjRtfOutputer(outFileName));
	    	            doc=null;
	    	            exitCode=0;
	            	} catch (Exception e) {
	            		// Conversion errors are printed, and the exit code stays 1.
	            		e.printStackTrace();
	            	}
	            }		 	

		 	} catch (Exception e) {
		 		System.exit(exitCode);			
		 	}
		 	System.exit(exitCode);
	    }	
}
