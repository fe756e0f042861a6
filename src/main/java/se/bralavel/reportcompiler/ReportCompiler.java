package se.bralavel.reportcompiler;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

import se.bralavel.delphi.NativeCallbacks;
import se.bralavel.delphi.ReportCompilerAPI;
import se.bralavel.util.StringFormat;

// Compiles an OpenOffice report template (content and styles) together with the njab description
// of field addresses and formats into the finished content and styles documents.
public class ReportCompiler
{
  String officeNamespacePrefix = "office";
  String officeNamespaceURI = "http://openoffice.org/2000/office";

  String styleNamespacePrefix = "style";
  String styleNamespaceURI = "http://openoffice.org/2000/style";

  String textNamespacePrefix = "text";
  String textNamespaceURI = "http://openoffice.org/2000/text";
  String tableNamespacePrefix = "table";
  String tableNamespaceURI = "http://openoffice.org/2000/table";
  String foNamespacePrefix = "fo";
  String foNamespaceURI = "http://www.w3.org/1999/XSL/Format";

  private   InputData njab_addressAndFormatInfo;
  private   InputData openOffice_Content;
  private   InputData openOffice_Styles;
  private   ZipFile zf;

  private   ArrayList addressInterfaceList;

  private   Element specialFieldAddresses;
  private   Element specialFieldFormats;
  private   String stdFieldFormat;
  private   Document defaultFieldFormat;
  private   NumericDivider numericDivider;
  private   boolean useSumFieldAddress = false;

  /**
   * Indexed as [serie][level], with serie 0 to 9 for 'A' to 'J' and level 0 to 2 for levels 1 to
   * 3.
   */
  private int incFldSeries[][] = new int[SERIES][LEVELS];
  private boolean incFldInitializedToStartValue[][] = new boolean[SERIES][LEVELS];
  final public static int reportTypeQuick = 1;
  final public static int reportTypeDetail = 2;
  /**
   * These are bit flags, so both is 1 | 2 = 3.
   */
  final public static int reportTypeBoth = reportTypeQuick | reportTypeDetail;
  private int reportType = reportTypeDetail;

  private URL zipFileNamePath;

  // Holds the running sums and total sums for the different serieses.
  private SumReferences sumReferences;

  private boolean addXBRL = false;
  private int targetOutput = ReportCompilerAPI.etRTF; 
  private long wpDataId;

  /**
   * These are part indices for the setXml methods. Other values are ignored by setOpenOfficeData.
   */
  public    static final int NJAB = 0;
  public    static final int CONTENT = 1;
  public    static final int STYLES = 2;

  //
  // *** Constants for elements and attributes in the XML description format ***
  //

  static String DEFAULT_FORMAT_OF_FIELDS =
      "<?xml version=\"1.0\"?>"
    + "<default-field-formats>"
    +   "<number-format show-thousands=\" \" show-zero=\"on\" show-not-defined=\"off\" dec-separator=\",\" max-dec=\"2\" min-dec=\"2\" to-text=\"off\"/>"
    +   "<string-format/>"
    +   "<boolean-format true-text=\"sant\" false-text=\"falskt\"/>"
    +   "<date-format format=\"%C%Y-%M-%D\"/>"
    +   "<time-format format=\"%H:%M\"/>"
    + "</default-field-formats>";

  // <special-field-addresses>      (for example <addr-fld> fields)
  // <special-field-formats>        (for example <addr-fld> fields)
  // <default-field-formats>        (for example <std-fld>  fields)
  static String SPECIAL_FIELD_ADDRESS_TAG = "special-field-addresses";
  static String SPECIAL_FIELD_ADDR_REF_ATTRIBUTE = "name";

  static String SPECIAL_FIELD_FORMATS_TAG = "special-field-formats";
  static String SPECIAL_FIELD_FORMAT_REF_ATTRIBUTE = "name";
  static String SPECIAL_FIELD_TREAT_AS_LABEL = "treat-as-label";

  static String DEFAULT_FORMATS_TAG = "default-field-formats";
  static String DEFAULT_FORMAT_NUMBER_TAG = "number-format";
  static String DEFAULT_FORMAT_STRING_TAG = "string-format";
  static String DEFAULT_FORMAT_BOOLEAN_TAG = "boolean-format";
  static String DEFAULT_FORMAT_DATE_TAG = "date-format";
  static String DEFAULT_FORMAT_TIME_TAG = "time-format";


  // <sec> and </sec>
  static String SECTION_TAG = "sec";
  static String SECTION_LOOP_ADDR_REF_ATTRIBUTE = "loop-addr-ref";
  static String SECTION_CONDITION_ATTRIBUTE = "condition";
  static String SECTION_NO_PAGE_BREAK_ATTRIBUTE = "no-page-break";
  static String SECTION_ANYTHING_IN_FIELDS = "anything-in-fields";
  static String SECTION_REMOVE_EMPTY_LINES = "remove-empty-lines";
  static String SECTION_REPORT_TYPE = "report-type";  // quick or detail or both.
  static String SECTION_PAGEBREAK_BETWEEN_LOOPS = "pagebreak-between-loops";


  //
  // *** Constants for the different fields ***
  //

  // <addr-fld>
  // <std-fld>
  // <inc-fld>
  // <pageno-fld>
  // <sum-fld *> and <tot-sum-fld *>, <sum-add *>, <sum-reset *> and <subtotal-reset *>.

  static String ADDRESS_FIELD_TAG = "addr-fld";
  static String XBRL_DEF_LIST = "xbrl-value-def-list";
  static String XBRL_TEXT_TAG = "xbrl-text";
  static String STANDARD_FIELD_TAG = "std-fld";
  static String FIELD_ADDR_REF_ATTRIBUTE = "addr-ref";
  static String FIELD_FORMAT_REF_ATTRIBUTE = "format-ref";

  // <inc-fld>
  // Used for autonumeration of chapters.
  static String INC_FIELD_TAG = "inc-fld";
  static String INC_FIELD_SERIE_NAME = "inc";
  static String INC_FIELD_SERIE_ATTRIBUTE = "serie";
  static String INC_FIELD_START_ATTRIBUTE = "start";
  static String INC_FIELD_LEVEL_ATTRIBUTE = "level";   // Note, that a level 1 = topmost level
  static String INC_FIELD_FORMAT_ATTRIBUTE = "format";
  static String INC_FIELD_TYPE_ATTRIBUTE = "type";

  // <pageno-fld>
  // TextField which contains a format of how the page should be written.
  // %P means the page number and %T means total number of pages. For example Page %P of %T, which
  // would result in "Page 1 of 7".
  static String PAGENO_FIELD_TAG = "pageno-fld";
  static String PAGENO_FIELD_FORMAT_ATTRIBUTE = "format";

  // <sum-fld *> and <tot-sum-fld *>
  static String SUM_FIELD_ELEMENT = "sum-fld";
  static String TOTAL_SUM_FIELD_ELEMENT = "tot-sum-fld";
  static String SUM_ADD_ELEMENT = "sum-add";
  static String SUM_REF_ATTRIBUTE = "sum-ref";
  static String SUM_RESET_ELEMENT = "sum-reset";
  static String SUM_RESET_SUBTOTAL_ELEMENT = "subtotal-reset";


  // *** The increment field is used for automatic chapter numbering by the compiler. ***

  static final int SERIES = 10;    // Supports series A to J
  static final int LEVELS = 3;     // Supports levels 1 to 3.

  // ********************************************************************************
  // Normal use of the following functions:
  //   1. Create an object of ReportCompiler
  //   2. Set xml content, which can be in the form of a url, file, stream, string or zip file.
  //      The methods setXmlUrl, setXmlFile, setXmlStream and setXmlString all have a variable
  //      called "part" as one of the parameters. This can have the value NJAB, CONTENT or STYLES.
  //   3. Run the compiler by using the "compile" function.
  // ********************************************************************************

  public ReportCompiler()
  {
    addressInterfaceList = new ArrayList();
    njab_addressAndFormatInfo = null;
    openOffice_Content = null;
    openOffice_Styles = null;
    zipFileNamePath = null;
    sumReferences = new SumReferences();
  }

  public void setAddXBRL(boolean addXBRL)
  {
    this.addXBRL = addXBRL;
  }


  public void setTargetOutput(int to)
  {
    targetOutput = to;
  }

  // Sets the WPDATA id that is passed to the native callbacks.
  public void setwpDataId(long id)
  {
    wpDataId = id;
  }


  // Set the thing that handles the actual content data compilation. Each new interface is added.
  public void setAddressInterface(CompilerAddressInterface newAddrInterface)
  {
    addressInterfaceList.add(newAddrInterface);
  }

  // Set the default format for all fields, if not otherwise specified by format-ref="xxx"
  // in an <addr-fld> or <std-fld>
  public void setDefaultFieldFormat(String newDefaultFormat, NumericDivider numericDivider)
  {
    // If no std format is set (null or empty), use the default to avoid errors in the compilation.
    if(newDefaultFormat == null || newDefaultFormat.equals("")) {
      newDefaultFormat = DEFAULT_FORMAT_OF_FIELDS;
    }

    stdFieldFormat = newDefaultFormat;
    this.numericDivider = numericDivider;

    // Parse the default-field-formats
    try {
      DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
      DBF.setNamespaceAware(true);

      DocumentBuilder DB;

      DB = DBF.newDocumentBuilder();
      defaultFieldFormat = DB.parse(new InputSource(new StringReader(stdFieldFormat)));

      //
      // Extract the decimal separators from the defaultFieldFormat and init
      // the formatters with them
      //

      DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
      // The decimal symbols come from the number-format element and are also handed to the sum
      // references.
      FormatCompilerValues.initDecimalFormatSymbols(decimalFormatSymbols,
          getDefaultFormatElement(CompilerFieldType.typeNumber()));
          
      sumReferences.updateDecimalFormatSymbols(decimalFormatSymbols);
    }
    catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    }
  }

  // When set, a <sum-fld> or <tot-sum-fld> with an addr-ref takes its value from that address
  // instead of from the running sum.
  public void useSumFieldAddress(boolean useSF)
  {
    this.useSumFieldAddress = useSF;
  }


  // ********************************************************************************
  // These are middle functions and should normally not be used.
  // ********************************************************************************

  public void setXmlFile(int part, File newXmlFile)
  {
    setOpenOfficeData(part, new InputData(newXmlFile));
  }

  public void setXmlZipFile(File newXmlFile) throws Exception
  {
    if(newXmlFile.exists()) {
      try {
        // The zip must stay open until compilation is done, because its entry streams are read
        // only at compile time. It is closed with closeXmlZipFile.
        zipFileNamePath = newXmlFile.toURL(); 
        zf = new ZipFile(newXmlFile);
        
        // The archive must hold njab.xml, content.xml and styles.xml at its root.
        setOpenOfficeData(ReportCompiler.NJAB, new InputData(zf.getInputStream(zf.getEntry("njab.xml"))));
        setOpenOfficeData(ReportCompiler.CONTENT, new InputData(zf.getInputStream(zf.getEntry("content.xml"))));
        setOpenOfficeData(ReportCompiler.STYLES, new InputData(zf.getInputStream(zf.getEntry("styles.xml"))));
      } 
      catch (Exception e) {    
        e.printStackTrace();
        throw e;
      }
    }
    else {
      throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_file_not_found"), newXmlFile.getAbsolutePath()));
    }
  }


  public void closeXmlZipFile() throws Exception
  {
    zf.close();
    zf = null;
  }


  public void setXmlStream(int part, InputStream newXmlStream)
  {
    setOpenOfficeData(part, new InputData(newXmlStream));
  }


  public void setXmlString(int part, String newXmlString)
  {
    setOpenOfficeData(part, new InputData(newXmlString));
  }


  public void setXmlUrl(int part, URL newXmlUrl)
  {
    setOpenOfficeData(part, new InputData(newXmlUrl));
  }


  // Returns the reference to a specific address used for a field.
  public Element getFieldAddressAttributesForRef(String refName) throws Exception
  {
    // Find the address field for the given field name.
    NodeList nodeList = specialFieldAddresses.getChildNodes();
    Node node;

    // Only direct children are searched, and the first entry with a matching name is returned.
    for(int counter = 0; counter < nodeList.getLength(); counter++){
      node = nodeList.item(counter);

      if(node instanceof Element) {
        Element element = (Element) node;
        Attr attr = element.getAttributeNode(SPECIAL_FIELD_ADDR_REF_ATTRIBUTE);

        if((attr != null) && (attr.getValue().equals(refName))) {
          return element;
        }
      }
    }
    throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_can_not_find_fieldref"), refName));
  }


  // Returns the reference to the object that handles this address type.
  public CompilerAddressInterface getInterfaceThatHandlesAddress(Element anyAttributesForThisAddress) throws Exception
  {
    // The first registered interface that accepts the address wins. Null means that none does.
    for(int counter = 0; counter < addressInterfaceList.size(); counter++) {   
      if(getAddressInterface(counter).isThisInterfaceAddress(anyAttributesForThisAddress)) {
        return getAddressInterface(counter);
      }
    }
    return null;
  }


  // ********************************************************************************
  // These are external utility functions. Normally these should only be used
  // by a caller of this class.
  // ********************************************************************************

  // Compiles the report and hands the result to the given export filter.
  public void compile(CompilerExportFilterInterface exportFilterInterface) throws Exception
  {
    // With no export filter, nothing is compiled.
    if(exportFilterInterface == null) {
      return;
    }
    // Each compilation restarts numbering from the start values. Sum references are not reset
    // here.
    resetIncFields();

    exportFilterInterface.export(compileToStdFormat());
  }


  public OpenOfficeCompiledDocuments compileWithNoExport() throws Exception
  {
    resetIncFields();
    return compileToStdFormat();
  }


  // ********************************************************************************
  // These are internal utility functions. These should only be called by the ReportCompiler class.
  // ********************************************************************************

  private void setOpenOfficeData(int part, InputData newInputData)
  {
    switch(part) {
      case NJAB:    njab_addressAndFormatInfo = newInputData; break;
      case CONTENT: openOffice_Content = newInputData; break;
      case STYLES:  openOffice_Styles = newInputData; break;
    }
  }


  private CompilerAddressInterface getAddressInterface(int position)
  {
    return (CompilerAddressInterface) addressInterfaceList.get(position);
  }

  //
  // *** This part support fields of class "addr-fld *" ***
  //

  // This return an element containing all the specific formating information for the
  // given field name.
  private Element getFieldFormatElementForRef(String refName)
  {
    // Find the format field for this new field.
    NodeList nodeList = specialFieldFormats.getChildNodes();
    Node node;

    for(int counter = 0; counter < nodeList.getLength(); counter++){
      node = nodeList.item(counter);

      if(node instanceof Element) {
        Element element = (Element) node;
        Attr attr = element.getAttributeNode(SPECIAL_FIELD_FORMAT_REF_ATTRIBUTE);

        if((attr != null) && (attr.getValue().equals(refName))) {
          return element;
        }
      }
    }
    return null;
  }

  //
  // *** The following part support an incremental field with A to ZZ and a to zz. ***
  //
  // Identifying the start value is used this way: "1", "A" or "a"

  private int getStartValueFromStringLarge(String start)
  {
    // This is zero-based and the inverse of formatFieldType_A. "A" gives 0, "AA" gives 26 and "BB"
    // gives 27. Only the first character and the length are used.
    return start.charAt(0) - 'A' + ((26 * (start.length() - 1)));
  }


  // The lower case values are one based, see formatFieldType_a.
  private int getStartValueFromStringSmall(String start)
  {
    // "a" gives 1, "z" gives 26 and "aa" gives 27.
    return start.charAt(0) - 'a' + 1 + ((26 * (start.length() - 1)));
  }


  private int getIncFieldStartValue(int level, Element formatAttribute)
  {
    String type;

    try {
      // With no typeN attribute the level is numeric. With no or unparsable startN the start is 1.
      type = getAttributeValueFromList(INC_FIELD_TYPE_ATTRIBUTE + (level + 1), formatAttribute);
    } catch(Exception e) {
      type = "1";
    }

    try {
      String start = getAttributeValueFromList(INC_FIELD_START_ATTRIBUTE + (level + 1), formatAttribute);

      if(type.equals("A")) {
        return getStartValueFromStringLarge(start);
      }
      else if(type.equals("a")) {
        return getStartValueFromStringSmall(start);
      } 
      else {
        return Integer.parseInt(start);
      }
    }
    catch(Exception e) {
      return 1;     // This is the default start value if no value is defined
    }
  }


  // Returns the value for a specific attribute. If the attribute is not found
  // an exception is thrown.
  private String getAttributeValueFromList(String attributeName, Element element) throws Exception
  {
    NamedNodeMap attributes = element.getAttributes();

    for(int counter = 0; counter < attributes.getLength(); counter++) {
      Attr attribute = (Attr) attributes.item(counter);

      if(attribute.getName().equals(attributeName)) {
        return attribute.getValue();
      }
    }

    // Can not find the value
    throw new Exception(StringFormat.getStringTwoParams(Translator.getString("exception_can_not_find_attribute"), attributeName, element.getNodeName()));
  }


  // Returns the first element below the given element with the given tag name, or null if there is none.
  private Element getChild(Element element, String fieldTag)
  {
    // This searches all descendants, not only direct children.
    NodeList nodeList = element.getElementsByTagName(fieldTag);

    if((nodeList != null) && (nodeList.getLength() > 0)) {
      return (Element) (nodeList.item(0));
    } 
    else {
      return null;
    }
  }


  // This function return an element containing all the specific formating information for the
  // base field. This is used in some base fields (for example number and date).
  private Element getDefaultBaseFieldFormatElement(String refName) throws Exception
  {
    Element parentElement = defaultFieldFormat.getDocumentElement();

    NodeList nodeList = parentElement.getElementsByTagName(refName);

    if(nodeList.getLength() != 0) {
      return (Element) (nodeList.item(0));
    } else {
      throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_can_not_find_def_format_attr_to_basefield"), refName));   
    }
  }


  // This function return an element containing all the specific formating information for the
  // address.
  private Element getDefaultFormatElement(CompilerFieldType type) throws Exception
  {
    Element anchor = null;

    // Select the default format based on the type required
    switch(type.get()) {
      case CompilerFieldType.NUMBER:   // number
        anchor = getChild(defaultFieldFormat.getDocumentElement(), DEFAULT_FORMAT_NUMBER_TAG);
        break;      
      case CompilerFieldType.STRING:   // string
        anchor = getChild(defaultFieldFormat.getDocumentElement(), DEFAULT_FORMAT_STRING_TAG);
        break;      
      case CompilerFieldType.BOOLEAN:   // boolean
        anchor = getChild(defaultFieldFormat.getDocumentElement(), DEFAULT_FORMAT_BOOLEAN_TAG);
        break;      
      case CompilerFieldType.DATE:   // date
        anchor = getChild(defaultFieldFormat.getDocumentElement(), DEFAULT_FORMAT_DATE_TAG);
        break;   
      case CompilerFieldType.TIME:   // time
        anchor = getChild(defaultFieldFormat.getDocumentElement(), DEFAULT_FORMAT_TIME_TAG);
        break;      
      case CompilerFieldType.BASEFIELD:   // base field
        return null;
    }

    if(anchor != null) {
      return anchor;
    } 
    else {
      // Any type other than the five handled ones, or a default document lacking the matching
      // element, throws.
      throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_can_not_find_def_format_attr_to_field"), String.valueOf(type.get())));   
    }
  }


  // This return an element containing all the specific formating information for the
  // formatRefName.
  // Returns:
  //  1) the formating information for the given refName (if it exist a special format reference)
  //  OR
  //  2) the default formating information based on the types.
  private Element getFormatAttributes(String formatRefName, CompilerFieldType type) throws Exception
  {
    Element specialFormatReference = getFieldFormatElementForRef(formatRefName);

    // A "def-format" entry uses the default format for the type. Its use-div is set on a deep
    // clone, so the shared default document is not changed. A missing use-div is copied as "".
    if((specialFormatReference == null) || specialFormatReference.getNodeName().equals("def-format")) {
      Element defaultFormatReference = getDefaultFormatElement(type);

      // If there is a reference to a default format, add its "use-div" to a copy of the default format.
      if(specialFormatReference != null) {
        defaultFormatReference = (Element) defaultFormatReference.cloneNode(true);
        defaultFormatReference.setAttribute("use-div", specialFormatReference.getAttribute("use-div"));
      }

      return defaultFormatReference;
    } 

    // Return the found special format reference for the given field.
    return specialFormatReference;
  }


  // Get the name part of a ref. For example "#Address_Format1_3_3#" would become "Address_Format1_3_3"
  private String getNameOfRef(String refName)
  {
    // This drops the first and last characters, so the reference must be at least two characters
    // long. An empty one throws.
    return refName.substring(1, refName.length() - 1);
  }


  // This function is used to find the format part of a pageNumber. For example if format string is "St: %P" then
  // this function would return "St: ".
  private String getFirstPartPageNumberFormat(String pageNumFormatString)
  {
    // Repeated calls split "Page %P of %T" into "Page ", "%P", " of " and "%T". A non-empty input
    // always gives a non-empty part, so the caller's loop ends.
    int posP = pageNumFormatString.indexOf("%P");
    int posT = pageNumFormatString.indexOf("%T");
    
    if(posP == -1) {
      posP = pageNumFormatString.length();
    }
    if(posT == -1) {
      posT = pageNumFormatString.length();
    }
    
    // Make sure the returned string is atleast two chars in length (if any of %P or %T are first)
    if(Math.min(posP, posT) == 0) {
      return pageNumFormatString.substring(0, 2);
    }
    else {
      return pageNumFormatString.substring(0, Math.min(posP, posT));
    }
  }



  // Create an DOM with the content of one of the xml files that will be parsed later.
  private Document parseXmlPart(InputData inputData) throws Exception
  {
    if(inputData == null) {
      return null;
    }

    // Create the base document
    DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
    DBF.setNamespaceAware(true);
    // External entities in the input are not resolved.
    DBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
    DBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

    DocumentBuilder DB;
    Document document;

    DB = DBF.newDocumentBuilder();

    // When several sources are set, precedence is string, then file, then stream, then URL.
    if(inputData.getXmlString() != null) {
      document = DB.parse(new InputSource(new StringReader(inputData.getXmlString())));
    }
    else if(inputData.getXmlFile() != null) {
      document = DB.parse(inputData.getXmlFile());
    } 
    else if(inputData.getXmlStream() != null) {
      document = DB.parse(inputData.getXmlStream());
    }
    else if(inputData.getXmlUrl() != null) {
      document = DB.parse(inputData.getXmlUrl().toString());
    }
    else {
      return null;
    }

    return document;
  }

  private OpenOfficeCompiledDocuments compileToStdFormat() throws Exception
  {
    // The documents are parsed again on every compile. A part given as a stream is read at this
    // point, not when it is set.
    Document njabDocument = parseXmlPart(njab_addressAndFormatInfo);
    Document contentDocument = parseXmlPart(openOffice_Content);
    Document stylesDocument = parseXmlPart(openOffice_Styles);

    // If any of the three parts is missing, the result is null.
    if(njabDocument != null && contentDocument != null && stylesDocument != null) {
      //
      // Move out the addresses and format over to the globally handling class (ie. this class)
      //

      specialFieldAddresses = moveSectionFromXmlTree(njabDocument, SPECIAL_FIELD_ADDRESS_TAG);
      specialFieldFormats = moveSectionFromXmlTree(njabDocument, SPECIAL_FIELD_FORMATS_TAG);

      // Create an OpenOfficeCompiledDocuments in which we put the resultant XML trees
      OpenOfficeCompiledDocuments ooCompiledDoc = new OpenOfficeCompiledDocuments(zipFileNamePath);
      
      // Compile content document
      ooCompiledDoc.setContent(traverseDomTree(contentDocument.getDocumentElement()));
      
      // Compile styles document
      ooCompiledDoc.setStyles(traverseDomTree(stylesDocument.getDocumentElement()));

      return ooCompiledDoc;
    }
    else {
      return null;
    }
  }


  // Move the special defined section (for example the <special-field-addresses>) from the xml tree in order to
  // make it easier to use it when creating the real documents.
  private Element moveSectionFromXmlTree(Document document, String xmlTagName) throws Exception
  {
    // The section must occur exactly once and be a direct child of the root element. A deeper one
    // makes removeChild throw. Detaching it keeps it out of the compiled output.
    NodeList nodeList = document.getDocumentElement().getElementsByTagName(xmlTagName);

    if((nodeList.getLength() == 1) && (nodeList.item(0) instanceof Element)) {
      Element returnValue = (Element) nodeList.item(0);
      document.getDocumentElement().removeChild(returnValue);
      return returnValue;
    }
    else {
      throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_can_not_find_element"), xmlTagName));
    }
  }


  // Makes a copy of the Element (only attributes). This requires the ownerDocument.
  private Element MakeCopyOfElement_NoChildren(Element sourceElement, Element currentElement)
  {
    Element newElement = (Element) (currentElement.getOwnerDocument().importNode(sourceElement, false));
    newElement = (Element) currentElement.appendChild(newElement);

    return newElement;
  }


  // Pad 'chr' with 'length' characters.
  private String padChar(char chr, int length)
  {
    String returnString = "";

    while(length > 0) {
      returnString = returnString.concat(String.valueOf(chr));
      length--;
    }

    return returnString;
  }


  // Converts a zero based value into the A...Z + AA...ZZ + AAA... format.
  // For example:
  // a value of 0 will result in "A"
  // a value of 1 will result in "B"
  // a value of 25 will result in "Z"
  // a value of 26 will result in "AA"
  // a value of 27 will result in "BB"
  // ....
  // a value of 51 will result in "ZZ"
  private String formatFieldType_A(int chrs)
  {
    // For example, 52 gives 'A' repeated 3 times, "AAA".
    return padChar((char) ('A' + (chrs % 26)), ((chrs / 26) + 1));
  }


  // Like formatFieldType_A but one based: 1 results in "a", 26 in "z" and 27 in "aa".
  private String formatFieldType_a(int chrs)
  {
    // For example, 27 gives 'a' ((26 % 26) = 0) repeated (26 / 26) + 1 = 2 times, "aa".
    return padChar((char) ('a' + (((chrs - 1) % 26))), (((chrs - 1) / 26) + 1));
  }


  private String formatIncDigit(String type, int value)
  {
    if(type.equals("A")) {
      return formatFieldType_A(value);
    }
    else {
      if(type.equals("a")) {
        return formatFieldType_a(value);
      }
      else {
        return (String.valueOf(value));
      }
    }
  }


  // Reset all fields.
  private void resetIncFields()
  {
    int serie;
    int level;

    for(serie = 0; serie < SERIES; serie++) {
      for(level = 0; level < LEVELS; level++) {
        incFldInitializedToStartValue[serie][level] = false;
      }
    }
  }


  private String formatIncField(int serie, int level, Element formatAttribute)
  {
    try {
      int position;

      if(incFldInitializedToStartValue[serie][level] == false) {
        incFldSeries[serie][level] = getIncFieldStartValue(level, formatAttribute);
        incFldInitializedToStartValue[serie][level] = true;
      }
      // Attribute names take a one-based level suffix: level index 1 reads "format2" and
      // "type1"/"type2". For example, format2="%1.%2" with counters 3 and 2 gives "3.2". Any
      // missing attribute makes the whole field an empty string.
      String stringReturn = getAttributeValueFromList(INC_FIELD_FORMAT_ATTRIBUTE + (level + 1), formatAttribute);

      for(int counter = 0; counter <= level; counter++) {
        if((position = stringReturn.indexOf("%" + String.valueOf(counter + 1))) >= 0) {
          // Find out what type of inc field. For example 1, a or A 
          String type = getAttributeValueFromList(INC_FIELD_TYPE_ATTRIBUTE + (counter + 1), formatAttribute);
          // Only the first occurrence of each %n is replaced, and exactly two characters are cut.
          // This matches single-digit levels 1 to 3.
          stringReturn = stringReturn.substring(0, position) + formatIncDigit(type, incFldSeries[serie][counter]) + stringReturn.substring(position + 2);
        }
      }
      return stringReturn;
    } 
    catch(Exception e) {
      return "";
    }
  }


  private void resetHigherIncFieldsInSameSerie(int serie, int level, Element formatAttribute)
  {
    // Deeper levels are marked uninitialised, so their next field restarts at its start value.
    for(int counter = level + 1; counter < LEVELS; counter++) {
      incFldInitializedToStartValue[serie][counter] = false;
    }
  }

  private void addNewLineElement(Element textElement)
  {
    Element lineBreakElement = textElement.getOwnerDocument().createElementNS(textNamespaceURI, textNamespacePrefix + ":line-break");
    textElement.appendChild(lineBreakElement);
  }

  // This function supports the add of a string to the document. It looks for NewLine characters
  // in the string and add these properly to be viewed in the OpenOffice view.
  private void addStringToElement(String textString, Element textElement)
  {
    int textStringPosition = 0;
    int lastNewLinePos = 0;

    if(textString != null) {
      while(textStringPosition < textString.length()) {
        if(textString.charAt(textStringPosition) == '\r') {
          // NewLine detected. Add string so far to the document as a text.
          // But only if there were some new added chars.
          
          if(lastNewLinePos != textStringPosition) {
            Text text = textElement.getOwnerDocument().createTextNode(textString.substring(lastNewLinePos, textStringPosition));
            textElement.appendChild(text);
          }

          // Add a new line.
          textStringPosition++;
          addNewLineElement(textElement);

          // Check if the '\r' is followed by a '\n'.
          // If so this '\n' is part of the same CrLf (Windows newLine).
          if(textString.length() > textStringPosition) {
            if(textString.charAt(textStringPosition) == '\n') {
              textStringPosition++;
            }
          }

          lastNewLinePos = textStringPosition;
        }
        else {
          if(textString.charAt(textStringPosition) == '\n') {
            // NewLine detected. Add string so far to the document as a text.
            // But only if there were some new added chars.

            if(lastNewLinePos != textStringPosition) {
              Text text = textElement.getOwnerDocument().createTextNode(textString.substring(lastNewLinePos, textStringPosition));
              textElement.appendChild(text);
            }

            textStringPosition++;
            lastNewLinePos = textStringPosition;
            addNewLineElement(textElement);
          } else {
            textStringPosition++;    // Incremental position and continue. No new lines in view.
          }
        }
      }

      // Write last of the string to the document.
      if(lastNewLinePos != textStringPosition) {
        Text text = textElement.getOwnerDocument().createTextNode(textString.substring(lastNewLinePos, textStringPosition));
        textElement.appendChild(text);
      }
    }
  }

  private void handleSumFields(CompilerEnvironmentList environmentList,
      Element currentElement, 
      Element outputElement, 
      boolean isTotal, 
      ContentData data) throws Exception
  {
    SumDataItem sumDataItem = sumReferences.getRefValue(currentElement.getAttribute(SUM_REF_ATTRIBUTE));

    // The data is marked as containing a sum field, even if the field turns out not to be shown.
    data.setContainsSumField(true);

    // The max field counter is incremented.
    data.foundField();
    // The field is shown only when the sum reference exists and the chosen value is not flagged as
    // nothing: the total for tot-sum-fld, the running sum for sum-fld.
    if(sumDataItem != null && (!isTotal || !sumDataItem.nothingTotalValue) && (isTotal || !sumDataItem.nothingValue)) {
      // A visible field is present.

      Element formatAttributes = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), 
          CompilerFieldType.typeNumber());

      double value = 0;
      boolean noDivider = true;

      // Add content data for this field to the output XML tree
      String fieldAddressRefName = null;
      if(useSumFieldAddress) {
        fieldAddressRefName = currentElement.getAttribute(FIELD_ADDR_REF_ATTRIBUTE);
      }

      // Without useSumFieldAddress, or without an addr-ref, the stored sum is formatted with
      // noDivider true. An address value is divided here, and noDivider becomes false.
      if((fieldAddressRefName == null) || (fieldAddressRefName.equals(""))) {
        if(isTotal) {
          value = sumDataItem.totalValue;
        }
        else {
          value = sumDataItem.value;
        }
      }
      else {
        Element addressElement = getFieldAddressAttributesForRef(getNameOfRef(fieldAddressRefName));

        // Find the interface to the address_type
        CompilerAddressInterface addressInterfaceForThisField = getInterfaceThatHandlesAddress(addressElement);

        if(addressInterfaceForThisField != null) {
          value = addressInterfaceForThisField.getNumberFieldData(environmentList, addressElement);
          noDivider = false;
          value = numericDivider.UseDivider(formatAttributes, value);
        }
      }

      sumDataItem.clear(false);

      String stringValue = FormatCompilerValues.formatDouble(value, formatAttributes, noDivider);
      outputElement.appendChild(outputElement.getOwnerDocument().createTextNode(stringValue));
      data.foundFieldWithData();                              // A visible field with content is present and the visible field with content counter is incremented.
    }
  }

  // Add content data for this field to the output XML tree
  //
  // Handles both normal fields and special fields
  //
  // Returns true if a value is found in the field.
  private boolean handleFields(CompilerEnvironmentList environmentList, 
      Element currentElement, 
      Element outputElement, 
      Element addressElement,
      Element xbrlValueDefList) throws Exception
  {
    boolean valueInField = false;
    String stringValue = "";
    Element formatAttribute = null;

    // A field treated as a label does not count as a field with a value.
    String treatAsLabel = currentElement.getAttribute(SPECIAL_FIELD_TREAT_AS_LABEL);
    boolean isInputField = true;
    if((treatAsLabel != null) && (treatAsLabel.equals("on"))) {
      isInputField = false;
    }

    // Find the interface to the address_type
    CompilerAddressInterface addressInterfaceForThisField = getInterfaceThatHandlesAddress(addressElement);
      
    if(addressInterfaceForThisField != null) {
      // Get the field type (string/number/date etc..) from address
      CompilerFieldType fieldType = addressInterfaceForThisField.getFieldType(environmentList, addressElement);

      switch(fieldType.get()) {
        case CompilerFieldType.NUMBER : {   // number
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          stringValue = addressInterfaceForThisField.formatNumberFieldData(environmentList, addressElement, formatAttribute, numericDivider);
          break;
        }
        case CompilerFieldType.STRING : {   // string
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          stringValue = addressInterfaceForThisField.formatStringFieldData(environmentList, addressElement, formatAttribute);
          break;
        }
        case CompilerFieldType.BOOLEAN : {   // boolean
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          stringValue = addressInterfaceForThisField.formatBooleanFieldData(environmentList, addressElement, formatAttribute);
          break;
        }
        case CompilerFieldType.DATE : {   // date
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          stringValue = addressInterfaceForThisField.formatDateFieldData(environmentList, addressElement, formatAttribute);
          break;
        }
        case CompilerFieldType.TIME : {   // time
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          stringValue = addressInterfaceForThisField.formatTimeFieldData(environmentList, addressElement, formatAttribute);
          break;
        }
        case CompilerFieldType.BASEFIELD : {   // base field
          formatAttribute = getFormatAttributes(currentElement.getAttribute(FIELD_FORMAT_REF_ATTRIBUTE), fieldType);
          CompilerBaseFieldInterface baseInterface = addressInterfaceForThisField.getBaseFieldData(environmentList, addressElement);
          // If no format attribute is found, find the default format attributes using the defaultXmlTagName.
          if(formatAttribute == null) {
            formatAttribute = getDefaultBaseFieldFormatElement(baseInterface.defaultXmlTagName());
          }
          stringValue = baseInterface.formatFieldData(formatAttribute);
          break;
        }
        case CompilerFieldType.UNDEFINED :{    // no value
          break;
        }
      }
        
      // The value is wrapped in an xbrl element only when the native callback returns a non-empty
      // key. Otherwise it is added as plain text.
      if(xbrlValueDefList != null) {
        String xbrlAttribute = getXBRLAttribute(xbrlValueDefList);
        if(!xbrlAttribute.equals("")) {
          Element xbrlElement = buildXBRLElement(outputElement, stringValue, xbrlAttribute);
          outputElement.appendChild(xbrlElement);
        }
        else {
          addStringToElement(stringValue, outputElement);
        }
      }
      else {
        addStringToElement(stringValue, outputElement);
      }
      // A treat-as-label field never counts as having a value, even when its text is not empty.
      valueInField = (!stringValue.equals("") && isInputField); // true if the field has a content and is an input field
    }
    else {
      throw new Exception(StringFormat.getStringTwoParams(Translator.getString("exception_can_not_find_addr_interface"),
          currentElement.getAttribute(FIELD_ADDR_REF_ATTRIBUTE), 
          addressElement.getAttribute("kind")));
    }
    return valueInField;
  }

  private static final String xbrlNamespaceURI = "nj";
  
  // Add nj:xbrl element with a key from the xbrlAttribute to the output and add the stringValue as a string to the
  // element.
  private Element buildXBRLElement(Element outputElement, String stringValue, String xbrlAttribute)
  {
    Element xbrlElement = outputElement.getOwnerDocument().createElementNS(xbrlNamespaceURI, "xbrl");
    Attr attr = outputElement.getOwnerDocument().createAttribute("attr");
    attr.setNodeValue(xbrlAttribute);
    NamedNodeMap nodeMap = xbrlElement.getAttributes();
    nodeMap.setNamedItem(attr);

    addStringToElement(stringValue, xbrlElement);
    return xbrlElement;
  }

  /**
   * The definition list is serialised as a standalone document, and the string is passed with
   * wpDataId to the native callback. The returned key is used as is, and an empty string means no
   * XBRL.
   */
  private String getXBRLAttribute(Element xbrlValueDefList) throws Exception
  {
    DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
    DBF.setNamespaceAware(false);

    DocumentBuilder DB;
    Document document;

    DB = DBF.newDocumentBuilder();
    document = DB.newDocument();

    Element importElement = (Element) document.importNode(xbrlValueDefList, true);
    document.appendChild(importElement);

    TransformerFactory tFactory = TransformerFactory.newInstance();
    Transformer transformer = tFactory.newTransformer();

    StringWriter stringWriter = new StringWriter();
    transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
    String result = stringWriter.getBuffer().toString();

    return NativeCallbacks.getXBRLInfo(wpDataId, result);
  }

  private void removeDataElementsAfter(Element newParent, int afterIndex)
  {
    // The child count is read afresh each pass, so this removes every child from afterIndex on. It
    // rolls back what a section appended.
    while(newParent.getChildNodes().getLength() > afterIndex)
    {
      newParent.removeChild(newParent.getChildNodes().item(afterIndex));
    }
  }


  private Element FindStyleElementWithName(Element parentElement, String styleName)
  {
    NodeList nodeList = parentElement.getChildNodes();

    for (int counter = 0; counter < nodeList.getLength(); counter++)
    {
      if(!(nodeList.item(counter) instanceof Element)) continue;
      Element childElement = (Element) nodeList.item(counter);
      // Matching is on the literal attribute name "style:name" among direct children only.
      if(childElement.getAttribute("style:name").equals(styleName))
      {
        return (Element) nodeList.item(counter);
      } 
    }
    return null;
  }


  // New style information is added to the automatic style section when a "no_page_break"
  // paragraph or table is detected. The new style elements all begin with the name of the parent style and
  // end with "_keep" or "_keep_next". Which suffix to use depends on whether the keep-with-next
  // property is to be set or not.
  //
  // The paragraph styles get the "fo:break-inside" property set to "avoid". The table styles get the
  // "style:may-break-between-rows" attribute set to "false".
  private void setParagraphOrTablePageBreakAttribute(Element paragraphOrTableElement, boolean withNext)
  {
    if(paragraphOrTableElement != null) {
      boolean textParagraph;
  
      // Styles are added to the office:automatic-styles of the output document, which
      // traverseDomTree copied in beforehand. When there is not exactly one such element,
      // automaticStyles is null.
      NodeList nl = paragraphOrTableElement.getOwnerDocument().getDocumentElement().getElementsByTagName(officeNamespacePrefix + ":automatic-styles");
      Element automaticStyles = (nl.getLength() == 1 ? (Element)nl.item(0) : null);

      textParagraph = false;

      // Find what style we are dealing with.
      String styleToAlter;

      if(paragraphOrTableElement.getNodeName().equals(textNamespacePrefix + ':' + "p")) {
        textParagraph = true;
        styleToAlter = paragraphOrTableElement.getAttribute(textNamespacePrefix + ":style-name");
      } else {
        if(paragraphOrTableElement.getNodeName().equals(tableNamespacePrefix + ':' + "table")) {
          styleToAlter = paragraphOrTableElement.getAttribute(tableNamespacePrefix + ":style-name");
        }
        else {
          return;
        }
      }

      int styleLength = styleToAlter.length();
      final String withNextSuffix = "_keep_next";
      final String withoutNextSuffix = "_keep";
      String baseName;
      String newStyleName;
      
      // If this style already has been altered, remove the suffix to get to the base name
      if(styleToAlter.endsWith(withNextSuffix)) {
        baseName = styleToAlter.substring(0, styleLength - withNextSuffix.length());
      } else {
        if(styleToAlter.endsWith(withoutNextSuffix)) {
          baseName = styleToAlter.substring(0, styleLength - withoutNextSuffix.length());
        } else {
          baseName = styleToAlter;
        }
      }

      // Add a proper suffix to the new style-name
      if(withNext) {
        newStyleName = baseName + withNextSuffix;
      } else {
        newStyleName = baseName + withoutNextSuffix;
      }
      
      // New and alter style on paragraphs.
      if(textParagraph) {
        // Find if the style is inserted before. If there are no style in the automatic
        // style, insert one for this set of fields.
        if(FindStyleElementWithName(automaticStyles, newStyleName) == null) {
          // Add style to automatic styles.
          Element newStyle = automaticStyles.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":style");
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":name", newStyleName);
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":family", "paragraph"); 
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":parent-style-name", baseName);
          Element childElement = newStyle.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":" + "properties");

          // Add the two parameters that will change the behavior of the operation.
          if(withNext) {
            childElement.setAttributeNS(foNamespaceURI, foNamespacePrefix + ":" + "keep-with-next", "true"); 
          }
          childElement.setAttributeNS(foNamespaceURI, foNamespacePrefix + ":" + "break-inside", "avoid"); 

          newStyle.appendChild(childElement);
          automaticStyles.appendChild(newStyle);
        }
        // Alter the paragraph to use the new style (with keep suffix)
        paragraphOrTableElement.setAttribute(textNamespacePrefix + ":style-name", newStyleName);
      } else {
        // Insert new and alter style on tables.
        if(FindStyleElementWithName(automaticStyles, newStyleName) == null) {
          // Find the original style to get properties from.
          Element base = FindStyleElementWithName(automaticStyles, baseName);
          Element newStyle = (Element)base.cloneNode(true);

          // Add cloned properties to automatic styles.
          automaticStyles.appendChild(newStyle);
          
          // Change style-name to reflect kept style.
          newStyle.setAttribute("style:name", newStyleName);

          // Check if a child corresponding to properties of style exists.
          NodeList pl = newStyle.getElementsByTagName(styleNamespacePrefix + ":properties");
          Element pChild = null;
          if(pl.getLength() == 0) {
            // Create a new child to hold the properties
            pChild = newStyle.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":properties");
            newStyle.appendChild(pChild);
          } else {
            pChild = (Element) pl.item(0);
          }

          // If this style should be kept with next, add the attribute "keep-with-next"
          if(withNext) {
            pChild.setAttributeNS(foNamespaceURI, foNamespacePrefix + ":" + "keep-with-next", "true"); 
          }
          // Add the may-break-between-rows attribute with false in value to indicate not to break lines.
          pChild.setAttribute("style:may-break-between-rows", "false");
        }
        paragraphOrTableElement.setAttribute(tableNamespacePrefix + ":style-name", newStyleName);
      }
    }
  }
  
  // Gives the paragraph or table at startIndex below element a style that starts with a page break.
  private void setParagraphOrTableStartWithPageBreak(Element element, int startIndex)
  {
    // The style is changed only when a paragraph or table sits at startIndex. An index past the
    // end changes nothing.
    Element elementWithNewStartIndex = (element.getChildNodes().getLength() > startIndex ? (Element) element.getChildNodes().item(startIndex) : null);

    if(elementWithNewStartIndex != null) {
      boolean textParagraph;
  
      NodeList nl = elementWithNewStartIndex.getOwnerDocument().getDocumentElement().getElementsByTagName(officeNamespacePrefix + ":automatic-styles");
      
      Element automaticStyles;
      if(nl.getLength() == 1) {
        automaticStyles = (Element) nl.item(0);
      }
      else {
        automaticStyles = null;
      }

      textParagraph = false;

      // Find what style we are dealing with.
      String styleToAlter;

      // Get the paragraph.
      if (elementWithNewStartIndex.getNodeName().equals(textNamespacePrefix + ':' + "p")) {
        textParagraph = true;
        styleToAlter = elementWithNewStartIndex.getAttribute(textNamespacePrefix + ":style-name");
      } else {
        if (elementWithNewStartIndex.getNodeName().equals(tableNamespacePrefix + ':' + "table")) {
          styleToAlter = elementWithNewStartIndex.getAttribute(tableNamespacePrefix + ":style-name");
        } else {
          return;
        }
      }

      int styleLength = styleToAlter.length();
    
      // If this style already has been altered, remove the suffix to get to the base name
      final String replaceText = "_hard_pagebreak";
      String baseName = styleToAlter;
      
      // Stripping "_hard_pagebreak" first means that re-applying a page break reuses the same
      // style instead of stacking suffixes.
      if(styleToAlter.endsWith(replaceText)) {
        baseName = styleToAlter.substring(0, styleLength - replaceText.length());
      } 
      
      String newStyleName  = baseName + replaceText;
      
      // New and alter style on paragraphs.
      if(textParagraph) {
        // Find if the style is inserted before. If there are no style in the automatic
        // style, insert one for this set of fields.
        if(FindStyleElementWithName(automaticStyles, newStyleName) == null) {
          // Add style to automatic styles.
          Element newStyle = automaticStyles.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":style");
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":name", newStyleName);
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":family", "paragraph"); 
          newStyle.setAttributeNS(styleNamespaceURI, styleNamespacePrefix + ":parent-style-name", baseName);
          Element childElement = newStyle.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":" + "properties");

          // Add the page break before the paragraph.
          childElement.setAttributeNS(foNamespaceURI, foNamespacePrefix + ":" + "break-before", "page"); 

          newStyle.appendChild(childElement);
          automaticStyles.appendChild(newStyle);
        }
        // Alter the paragraph to use the new style (with hard pagebreak suffix)
        elementWithNewStartIndex.setAttribute(textNamespacePrefix + ":style-name", newStyleName);
      } else {
        // Insert new and alter style on tables.
        if(FindStyleElementWithName(automaticStyles, newStyleName) == null) {
          // Find the original style to get properties from.
          Element base = FindStyleElementWithName(automaticStyles, baseName);
          Element newStyle = (Element) base.cloneNode(true);

          // Add cloned properties to automatic styles.
          automaticStyles.appendChild(newStyle);
          
          // Change style-name to reflect the page break style.
          newStyle.setAttribute("style:name", newStyleName);

          // Check if a child corresponding to properties of style exists.
          NodeList pl = newStyle.getElementsByTagName(styleNamespacePrefix + ":properties");
          Element pChild = null;
          if (pl.getLength() == 0) {
            // Create a new child to hold the properties
            pChild = newStyle.getOwnerDocument().createElementNS(styleNamespaceURI, styleNamespacePrefix + ":properties");
            newStyle.appendChild(pChild);
          } else {
            pChild = (Element) pl.item(0);
          }

          // Add attribute indicating pagebreak before table
          pChild.setAttributeNS(foNamespaceURI, foNamespacePrefix + ":" + "break-before", "page"); 
        }
        elementWithNewStartIndex.setAttribute(tableNamespacePrefix + ":style-name", newStyleName);
      }
    }
  }


  // Compiles the children of "currentElement" into "newParent", expanding sections, loops and fields.
  // Returns the ContentData as it is defined in the interface.
  private ContentData traverseChildren(CompilerEnvironmentList environmentList,
      Element currentElement,
      Element newParent,
      boolean isRemoveEmptyLine,
      boolean isNoPageBreak,
      Element [] newestParagraphOrTable) throws Exception
  {
    Node node = null;
    try {
      CompilerListInterface listInterface = null;
      ContentData data = new ContentData();

      NodeList loopNodeList = currentElement.getChildNodes();

      for(int counter = 0; counter < loopNodeList.getLength(); counter++) {
        // Get next sub tag.
        node = loopNodeList.item(counter);

        if(node instanceof Text) { // Text.
            newParent.appendChild(newParent.getOwnerDocument().importNode(node, true));
            data.foundText(((Text) node).getData());
        }
        else {
          if(node instanceof Element) { // Element or other
            Element element = (Element) node;

            if(!element.getNodeName().equals("office:automatic-styles")) { // Skip automatic styles, they are copied by traverseDomTree.
              // A new environmentList section.
              if(element.getNodeName().equals(SECTION_TAG)) {
                // Get the list page index attribute.
                String addrRef = element.getAttribute(SECTION_LOOP_ADDR_REF_ATTRIBUTE);
                // Get the condition attribute.
                String condition = element.getAttribute(SECTION_CONDITION_ATTRIBUTE);
                // Get the anything_in_fields attribute and translate it to a boolean.
                String onOff = element.getAttribute(SECTION_ANYTHING_IN_FIELDS);
                // Get the no_page_break attribute and translate it to a boolean.
                String onOffNoPageBrk = element.getAttribute(SECTION_NO_PAGE_BREAK_ATTRIBUTE);
                boolean isAnythingInFields = ((onOff != null) && (onOff.equals("on")));  // Default state is "off" so OK
                // no-page-break and remove-empty-lines are inherited by nested sections because
                // they are ORed with the parent's flag. anything-in-fields applies only to this
                // section.
                boolean isNoPageBreak2 = ((isNoPageBreak) || ((onOffNoPageBrk != null) && (onOffNoPageBrk.equals("on"))));  // Default state is "off" so OK
                // Get the isRemoveEmptyLine attribute and translate it to a boolean.
                String onOffRmvEmptyLine = element.getAttribute(SECTION_REMOVE_EMPTY_LINES);
                boolean isRemoveEmptyLine2 = ((isRemoveEmptyLine) || ((onOffRmvEmptyLine != null) && (onOffRmvEmptyLine.equals("on"))));  // Default state is "off" so OK
                // Start with pagebreak
                boolean isStartWithPagebreak = element.getAttribute("start-with-pagebreak").equals("on");
                // Retrieve the type of report.
                String repTyp = element.getAttribute(SECTION_REPORT_TYPE);
                int reportType = reportTypeBoth;
                if (!(repTyp == null || repTyp.equals("")))
                  reportType = Integer.parseInt(repTyp);

                CompilerExpressionEvaluator compExp;
                
                // If the condition exist. Create an expression evaluator.
                if(!((condition == null) || (condition.trim().equals(""))))
                  compExp = new CompilerExpressionEvaluator();
                else
                  compExp = null;
                
                // Only sections meant for the current report type are included.
                if ((reportType & this.reportType) > 0) {
                  // If we are looping, spawn a new loop.
                  if(!(addrRef == null || addrRef.equals(""))) {
                    // A new list.
                    String pageBreakBetwLoopStr = element.getAttribute(SECTION_PAGEBREAK_BETWEEN_LOOPS);
                    boolean doPageBreakBetwLoop = ((pageBreakBetwLoopStr != null) && (pageBreakBetwLoopStr.equals("on")));

                    // Get the address.
                    String addressName = getNameOfRef(addrRef);
                    // Get the address attributes, or the corresponding name.
                    Element addressElement = getFieldAddressAttributesForRef(addressName);             
                    // Find the interface to the address_type
                    CompilerAddressInterface addressInterfaceForThisField = getInterfaceThatHandlesAddress(addressElement);
                    // Compile.
                    listInterface = addressInterfaceForThisField.getListInterface(environmentList, addressElement);

                    if(listInterface != null) {
                      // Point out for the current element.
                      int beforelen = newParent.getChildNodes().getLength();
                      int currentIndex = 0;
                      // The list is on the environment before the first condition is evaluated, so
                      // conditions and fields see the current item. It is removed after the last
                      // item.
                      environmentList.add(listInterface);
                      
                      // While there are more items in the list.
                      while(!listInterface.eol()) {
                        boolean call = true;

                        // If we have a condition, check this.
                        if(compExp != null)
                          call = compExp.parseExpression(this, environmentList, condition);
                        
                        if(call) {
                          // Remember the current size of the current xml tree
                          int treeSize = newParent.getChildNodes().getLength();

                          // This section is executed once per data list item, so the sum references are pushed
                          sumReferences.push();
                          
                          // Remember whatever element (if any) that potentially already was in place as the loops first element
                          Element originalElement = newestParagraphOrTable[0];
                          
                          // Execute next loop.
                          ContentData data2 = traverseChildren(environmentList, element, newParent, isRemoveEmptyLine2, isNoPageBreak2, newestParagraphOrTable);
                          
                          // An item is kept when any of its fields had a value, or when
                          // anything-in-fields is off.
                          if((data2.getValueInAnyField()) || (!isAnythingInFields)) {
                            // Something is found. There is something in the field and it will be
                            // shown. Therefore this data is included in the current data.
                            sumReferences.pop(false);
                            // When the enclosing scope allows page breaks, the last paragraph or
                            // table collected inside a no-page-break section gets a "_keep" style
                            // without keep-with-next. That ends the keep chain, and the slot is
                            // cleared so the element is not chained again.
                            if (!isNoPageBreak) {
                              setParagraphOrTablePageBreakAttribute(newestParagraphOrTable[0], false);
                              newestParagraphOrTable[0] = null;
                            }
                            // A page break goes before every kept item except the first.
                            // currentIndex counts only kept items, so skipped or dropped items do
                            // not count. treeSize is the index of the first node this item
                            // appended.
                            if (doPageBreakBetwLoop && currentIndex != 0) {
                              setParagraphOrTableStartWithPageBreak(newParent, treeSize);
                            }
                            
                            data.concat(data2);
                            currentIndex += 1;
                          }
                          else {  // No data is found in the fields and isAnythingInFields is set. Do not include in data or anything.
                            // Nothing is found and isAnythingInFields is on. I.e. this is not included in the output and
                            // should removed from the xml tree.
                            removeDataElementsAfter(newParent, treeSize);
                            // Forget all sum fields within this loop element
                            sumReferences.pop(true);
                            // Forget potential current paragraph-or-table element introduced for pagebreak by this section
                            newestParagraphOrTable[0] = originalElement;
                          }
                        }
                        listInterface.next();
                      }
                      // Remove the list from the environment again.
                      environmentList.removeLastItem();
                      
                      // For a loop, the start page break is put on the first node the whole loop
                      // appended (beforelen), after all items are done. If no item appended
                      // anything, nothing changes.
                      if (isStartWithPagebreak) {
                        setParagraphOrTableStartWithPageBreak(newParent, beforelen);
                      }
                    }
                  }
                  else {
                    // Is it an condition?
                    boolean call = true;
  
                    // If we have a condition, check this.
                    if(compExp != null)
                      call = compExp.parseExpression(this, environmentList, condition);
  
                    // Execute next section.
                    if(call) {
                      // Remember the current size of the current xml tree
                      int treeSize = newParent.getChildNodes().getLength();
                      // At the beginning of this, we push one step to keep track of the sums and sumResets
                      sumReferences.push();
                      
                      // Remember whatever element (if any) that potentially already was in place when entering the section
                      Element originalElement = newestParagraphOrTable[0];
                      
                      // Execute next loop.
                      ContentData data2 = traverseChildren(environmentList, element, newParent, isRemoveEmptyLine2, isNoPageBreak2, newestParagraphOrTable);
                      
                      if((data2.getValueInAnyField()) || (!isAnythingInFields)) {
                        // Something is found. There is something in the field and it will be
                        // shown. Therefore this data is included in the current data.
                        sumReferences.pop(false);
                        // Start the section on a new page if requested.
                        if (isStartWithPagebreak) {
                          setParagraphOrTableStartWithPageBreak(newParent, treeSize);
                        }
                        if (!isNoPageBreak) {
                          setParagraphOrTablePageBreakAttribute(newestParagraphOrTable[0], false);
                          newestParagraphOrTable[0] = null;
                        }
                        data.concat(data2);
                      }
                      else {  // No data is found in the fields and isAnythingInFields is set. Do not include in data or anything.
                        // Nothing is found and isAnythingInFields is on. I.e. this is not included in the output and should
                        // be removed from the xml tree.
                        removeDataElementsAfter(newParent, treeSize);
                        // Forget all sum fields within this element
                        sumReferences.pop(true);
                        // Forget potential current element introduced for pagebreak by this section
                        newestParagraphOrTable[0] = originalElement;
                      }
                    }
                  }
                }
              }
              else {
                // It is no environmentList section. That means it is some special field. Normal field or
                // an element that has attributes with an addr-ref.
                if(element.getNodeName().equals(ADDRESS_FIELD_TAG)) {
                  // An field is found.
                  data.foundField();
                  // Get the address.
                  String refName = getNameOfRef(element.getAttribute(FIELD_ADDR_REF_ATTRIBUTE));
                  // Get the address attributes, or the corresponding name.
                  Element addressElement = getFieldAddressAttributesForRef(refName);
                  
                  Element xbrlValueDefList = null;
                  if(this.addXBRL) {
                    xbrlValueDefList = getChild(element, XBRL_DEF_LIST);
                  }
                  
                  if(handleFields(environmentList, element, newParent, addressElement, xbrlValueDefList)) {
                    // The field has a value.
                    data.foundFieldWithData();
                  }
                }
                else if(element.getNodeName().equals(XBRL_TEXT_TAG)) {
                  boolean doDefault = true;
                    
                  String xbrlAttribute = null;
                  if(this.addXBRL) {
                    Element xbrlValueDefList = getChild(element, XBRL_DEF_LIST);
                    if(xbrlValueDefList != null) {
                      xbrlAttribute = getXBRLAttribute(xbrlValueDefList);
                      if(!xbrlAttribute.equals("")) {
                        doDefault = false;
                      }
                    }
                  }
                  if(doDefault) {
                    // Only a first child that is Text is copied. Other children of xbrl-text are
                    // ignored.
                    if (element.hasChildNodes() && element.getChildNodes().item(0) instanceof Text) {
                      newParent.appendChild(newParent.getOwnerDocument().importNode(element.getChildNodes().item(0), true));
                      data.foundText(((Text) element.getChildNodes().item(0)).getData());
                    }
                  }
                  else {
                    String stringValue = "";
                    if(element.hasChildNodes() && element.getChildNodes().item(0) instanceof Text) {
                      stringValue = ((Text) element.getChildNodes().item(0)).getData();
                    }
                    Element xbrlElement = buildXBRLElement(newParent, stringValue, xbrlAttribute);
                    newParent.appendChild(xbrlElement);
                    data.foundText(stringValue);
                  }
                }
                else if(element.getNodeName().equals(STANDARD_FIELD_TAG)) {
                  // An field is found.
                  data.foundField();
                  // Get the address.
                  String refName = getNameOfRef(element.getAttribute(FIELD_ADDR_REF_ATTRIBUTE));
                  // Get the address attributes, or the corresponding name.
                  Element addressElement = getFieldAddressAttributesForRef(refName);             
                  if(handleFields(environmentList, element, newParent, addressElement, null)) {
                    // The field has a value.
                    data.foundFieldWithData();
                  }
                }
                else if(element.getNodeName().equals(INC_FIELD_TAG)) {  // An inc field is found.
                  // serie letters 'A' to 'J' map to rows 0 to 9, and levels 1 to 3 map to 0 to 2.
                  // Any other value, or an empty attribute, throws and is wrapped as a
                  // ReportCompilerException.
                  int serie = element.getAttribute(INC_FIELD_SERIE_ATTRIBUTE).charAt(0) - 'A';
                  int level = Integer.parseInt(element.getAttribute(INC_FIELD_LEVEL_ATTRIBUTE)) - 1;
                  // Find the format field for this new field.
                  Element formatAttribute = getFieldFormatElementForRef(INC_FIELD_SERIE_NAME + element.getAttribute(INC_FIELD_SERIE_ATTRIBUTE));
  
                  if(formatAttribute != null) {
                    // The format exist.
                    if(incFldInitializedToStartValue[serie][level] == true) {
                      // New an inc field is found.
                      incFldSeries[serie][level]++;
                    }
  
                    // Generate the string to add to the document. Include the incrementing field.
                    String displayString = formatIncField(serie, level, formatAttribute);
  
                    // Reset all inc-fields on deeper levels within the same serie.
                    resetHigherIncFieldsInSameSerie(serie, level, formatAttribute);
  
                    // Add the string to the document.
                    newParent.appendChild(newParent.getOwnerDocument().createTextNode(displayString));
                  }
                }
                else if(element.getNodeName().equals(PAGENO_FIELD_TAG)) {
                  // Page number and page count fields are left out entirely for HTML output.
                  if (targetOutput != ReportCompilerAPI.etHTML) {
                    String useFormat;
  
                    // An pageNo field is found.
                    useFormat = element.getAttribute(PAGENO_FIELD_FORMAT_ATTRIBUTE);
                    // If we have a pattern.
                    while (!useFormat.equals("")) {
                      // Get the first pattern.
                      String part = getFirstPartPageNumberFormat(useFormat);
                      
                      // Use first part to find out which field to insert.
                      if(part.equals("%P")) {        // Current page
                        Element pageElement = newParent.getOwnerDocument().createElementNS(textNamespaceURI, textNamespacePrefix + ":" + "page-number");
                        newParent.appendChild(pageElement);
                        pageElement.setAttributeNS(textNamespaceURI, textNamespacePrefix + ":" + "select-page", "current");
                      }
                      else {
                        if(part.equals("%T")) {   // Total pages
                          Element pageElement = newParent.getOwnerDocument().createElementNS(textNamespaceURI, textNamespacePrefix + ":" + "page-count");
                          newParent.appendChild(pageElement);
                        }
                        else {                    // Other format
                          newParent.appendChild(newParent.getOwnerDocument().createTextNode(part));
                        }
                      }
                      
                      // If we have more string to examine.
                      useFormat = useFormat.substring(part.length());
                    }                  
                  }
                }
                else if(element.getNodeName().equals(SUM_FIELD_ELEMENT)) { // A number field is found (sum-field)
                  handleSumFields(environmentList, element, newParent, false, data);
                }
                else if(element.getNodeName().equals(TOTAL_SUM_FIELD_ELEMENT)) {
                  handleSumFields(environmentList, element, newParent, true, data);
                }
                else if(element.getNodeName().equals(SUM_RESET_ELEMENT)) {
                  // Clear the selected serie.
                  sumReferences.clear(true);
                }
                else if(element.getNodeName().equals(SUM_RESET_SUBTOTAL_ELEMENT)) {
                  // Clear subtotal of the selected serie.
                  sumReferences.clear(false);
                }
                else if(element.getNodeName().equals(SUM_ADD_ELEMENT)) {
                  // Traverse to the elements below the add element
                  ContentData data2;

                  data2 = traverseChildren(environmentList, element, newParent, isRemoveEmptyLine, isNoPageBreak, newestParagraphOrTable);

                  //
                  // Propagate the data2 up into the data, but ask the sumReferences to add the latest
                  // sums up into the right serie.
                  //
                  if(!data2.getContainsSumField()) {
                    // The sum-ref value is added from the output only when the traversed children
                    // contained no sum-fld or tot-sum-fld.
                    sumReferences.addRefValue(element.getAttribute(SUM_REF_ATTRIBUTE), newParent);
                  }

                  data.concat(data2);
                }
                else if(element.getNodeName().equals("xbrl")) {
                  // The element is copied with its attributes, and its children are compiled into
                  // the copy. The sum references are not pushed for it.
                  Element importedElement = (Element) newParent.appendChild(newParent.getOwnerDocument().importNode(element, false));
                  ContentData data2 = traverseChildren(environmentList, element, importedElement, isRemoveEmptyLine, isNoPageBreak, newestParagraphOrTable);
                  data.concat(data2);
                }
                else {
                  //  It is some element. Check if it is the first paragraph or ":table" element of the section?
                  Element newElement = null;
                  // Remember the current size of the current xml tree
                  int treeSize = newParent.getChildNodes().getLength();
                  
                  // Make an element of the same type.
                  newElement = MakeCopyOfElement_NoChildren(element, newParent);

                  // Push one step to have always a proper place to add/subtract and reset sums
                  sumReferences.push();
                  
                  // Remember whatever element (if any) that potentially already was in place as the loops first element
                  Element originalElement = newestParagraphOrTable[0];
    
                  ContentData data2 = traverseChildren(environmentList, element, newElement, isRemoveEmptyLine, isNoPageBreak, newestParagraphOrTable);
                  
                  //
                  // Process the created subtree depending on if it is added down in the tree or not.
                  //
                  if(element.getNodeName().equals(textNamespacePrefix + ":" + "p")) {
                    // If the paragraph has fields but none of them has a value, the paragraph is removed.
                    if(isRemoveEmptyLine && data2.getFieldExist() && !data2.getValueInAnyField()) {
                      removeDataElementsAfter(newParent, treeSize);
                      // Forget all sum fields within this element
                      sumReferences.pop(true);
                      // Forget potential current element introduced for pagebreak by this section
                      newestParagraphOrTable[0] = originalElement;
                    }
                    else {
                      // Something is found. There is something in the field and it will be
                      // shown. Therefore this data is included in the current data.
                      sumReferences.pop(false);
                      // If no pagebreak on this paragraph, register that this paragraph-or-table-tag is the latest
                      // element where pagebreak may be set after the current section scope is completed.
                      if (isNoPageBreak) {
                        // Add proper pagebreak flags to latest paragraph or table tag
                        setParagraphOrTablePageBreakAttribute(newestParagraphOrTable[0], true);
                        newestParagraphOrTable[0] = newElement;
                      }
                      
                      // Concatenate the values that are contained in this subtree
                      data.concat(data2);
                    }
                  }
                  else if(element.getNodeName().equals(tableNamespacePrefix + ":" + "table")) {
                    sumReferences.pop(false);
                    // If no pagebreak on table, register that this table tag is the latest
                    // element where pagebreak may be set after the current section scope is completed.
                    if (isNoPageBreak) {
                      newestParagraphOrTable[0] = newElement;
                      // Add proper pagebreak flags to latest paragraph or table tag if pagebreak is to be left
                      // out within the scope of the current section.
                      setParagraphOrTablePageBreakAttribute(newElement, true);
                    }
                      
                    // Concatenate the values that are contained in this subtree
                    data.concat(data2);
                  }
                  else {
                    // Ok, whatever it is
                    sumReferences.pop(false);
                    
                    data.concat(data2);
                  }
                }
              }
            }
          }
          else {
            // Comments and processing instructions are copied as they are. CDATA sections are Text
            // and are handled above.
            newParent.appendChild(newParent.getOwnerDocument().importNode(node, true));
          }
        }
      }

      return data;
    } catch(Exception e) {
      // A ReportCompilerException is rethrown unchanged, so the node reported is the innermost one
      // being processed when the error occurred.
      if(e instanceof ReportCompilerException) {
        throw e;
      } 
      else {
        throw new ReportCompilerException(e.toString(), node);
      }
    }
  }

  private Document traverseDomTree(Element originalParent) throws Exception
  {
    // Only a root element is accepted. The new document starts with a shallow copy of the root,
    // and all its children come from traversal.
    if(originalParent.getParentNode() instanceof Document) {
      Document document = (Document) originalParent.getOwnerDocument().cloneNode(false);
      document.appendChild(document.importNode(originalParent, false));

      // Get all <office:automatic-styles> elements of the original document
      NodeList nl = originalParent.getElementsByTagName("office:automatic-styles");
      // Import (copy) them into the root element of the new document
      if(nl.getLength() != 0) {
        for(int i = 0; i < nl.getLength(); i++) {
          // Automatic styles are copied into the new root before traversal, so styles generated
          // during compilation are appended after them. traverseChildren skips the originals so
          // they are not copied twice.
          document.getDocumentElement().appendChild(document.importNode(nl.item(i), true));
        }
      }

      // The one-element array is a shared, mutable "newest paragraph or table" slot that every
      // recursive call reads and replaces. A plain parameter would lose the updates made in nested
      // sections.
      traverseChildren(new CompilerEnvironmentList(), originalParent, document.getDocumentElement(), false, false, new Element[] {null});
      return document;
    } 
    else {
      throw new Exception(Translator.getString("exception_traversDomTree"));   
    }
  }

  public void setReportType(int reportType)
  {
    this.reportType = reportType;
  }
  
  public String GetNameSpaceString()
  {
    return NativeCallbacks.getXBRLNamespace(wpDataId);
  }

  public String GetIXHeaderString()
  {
    return NativeCallbacks.getXBRLIXHeader(wpDataId);
  }
}
