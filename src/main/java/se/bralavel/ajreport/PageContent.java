/*
 * Bundles a page style's name with its page format and the DOM elements of its header and footer,
 * each filled in by its setter after construction.
 */
package se.bralavel.ajreport;

import org.w3c.dom.Element;

/**
 * <p>Holds the page format, header and footer of a named page style.</p>
 */
class PageContent {
  private String name;
  private PageFormatTemplate pageFormatTemplate;
  /**
   * Both stay null until their setters run.
   */
  private Element header;
  private Element footer;

  public PageContent(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setPageFormatTemplate(PageFormatTemplate pageFormatTemplate) {
    this.pageFormatTemplate = pageFormatTemplate;
  }

  public PageFormatTemplate getPageFormatTemplate() {
    return this.pageFormatTemplate;
  }

  public void setHeader(Element header) {
    this.header = header;
  }

  public Element getHeader() {
    return header;
  }

  public void setFooter(Element footer) {
    this.footer = footer;
  }

  public Element getFooter() {
    return footer;
  }
}
