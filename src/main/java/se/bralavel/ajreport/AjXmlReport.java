/*
 * Report whose header, footer and body are produced by an XmlToAjReport built from compiled office
 * documents; each public method delegates to that transformer.
 */
package se.bralavel.ajreport;

import se.bralavel.reportcompiler.OpenOfficeCompiledDocuments;
import se.bralavel.util.io.ResourceOwnerInterface;

public class AjXmlReport extends AjReport {
  XmlToAjReport transform;
  public AjXmlReport(OpenOfficeCompiledDocuments document) throws Exception {
    super();
    // Hands this report to the transformer, which is created only after the superclass constructor
    // has run.
    this.transform = new XmlToAjReport(this, document);
  }

  public void setResourceOwner(ResourceOwnerInterface resourceOwner) {
    this.transform.setResourceOwner(resourceOwner);
  }

  public void header(boolean useFirstPageHeader) {
    // Checked exceptions from the transformer are printed and rethrown unchecked, so these methods
    // declare no checked exceptions; the other section methods follow the same pattern.
    try {
      this.transform.header(useFirstPageHeader);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  public void header(String styleName) {
    try {
      this.transform.header(styleName);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  public void footer(boolean useFirstPageFooter) {
    try {
      this.transform.footer(useFirstPageFooter);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  public void footer(String styleName) {
    try {
      this.transform.footer(styleName);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
  public void body() {
    try {
      this.transform.body();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }
}
