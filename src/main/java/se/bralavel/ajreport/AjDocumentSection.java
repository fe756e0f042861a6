/*
 * Describes one report section: an identifier, an AjPage built from the owning report at
 * construction, and a page size and four margins in centimetres. The size and margins start at 0.0
 * and change only through their setters. The page object has no setter, so it stays fixed for the
 * life of the section.
 */
package se.bralavel.ajreport;

public class AjDocumentSection {

    private String sectionId;

    /**
     * The constructor always replaces this null with a new page.
     */
    private AjPage page = null;

    /**
     * Margins are stored as given, and nothing here checks them against the page width or height.
     */
    private double pageLeftMarginCm;

    private double pageTopMarginCm;

    private double pageRightMarginCm;

    private double pageBottomMarginCm;

    /**
     * Like the width, this stays 0.0 until setPageHeightCm is called.
     */
    private double pageHeightCm;

    private double pageWidthCm;

    /**
     *
     * @return double
     */
    public double getPageBottomMarginCm() {
        return pageBottomMarginCm;
    }

    /**
     *
     * @param pageBottomMarginCm double
     */
    public void setPageBottomMarginCm(double pageBottomMarginCm) {
        this.pageBottomMarginCm = pageBottomMarginCm;
    }

    /**
     *
     * @return double
     */
    public double getPageLeftMarginCm() {
        return pageLeftMarginCm;
    }

    /**
     *
     * @param pageLeftMarginCm double
     */
    public void setPageLeftMarginCm(double pageLeftMarginCm) {
        this.pageLeftMarginCm = pageLeftMarginCm;
    }

    /**
     *
     * @return double
     */
    public double getPageRightMarginCm() {
        return pageRightMarginCm;
    }

    /**
     *
     * @param pageRightMarginCm double
     */
    public void setPageRightMarginCm(double pageRightMarginCm) {
        this.pageRightMarginCm = pageRightMarginCm;
    }

    /**
     *
     * @return double
     */
    public double getPageTopMarginCm() {
        return pageTopMarginCm;
    }

    /**
     *
     * @param pageTopMarginCm double
     */
    public void setPageTopMarginCm(double pageTopMarginCm) {
        this.pageTopMarginCm = pageTopMarginCm;
    }

    /**
     *
     * @param sectionId String
     * @param report AjReport
     */
    public AjDocumentSection(String sectionId, AjReport report) {
        this.sectionId = sectionId;
        // Each section builds its own page from the report passed in, so sections never share a
        // page.
        this.page = new AjPage(report);
    }

    /**
     *
     * @return String
     */
    public String getSectionId() {
        return sectionId;
    }

    /**
     *
     * @return AjPage
     */
    public AjPage getPage() {
        // Returns the same page instance on every call.
        return page;
    }

    /**
     *
     * @return double
     */
    public double getPageHeightCm() {
        return pageHeightCm;
    }

    /**
     *
     * @param pageHeightCm double
     */
    public void setPageHeightCm(double pageHeightCm) {
        this.pageHeightCm = pageHeightCm;
    }

    /**
     *
     * @return double
     */
    public double getPageWidthCm() {
        return pageWidthCm;
    }

    /**
     *
     * @param pageWidthCm double
     */
    public void setPageWidthCm(double pageWidthCm) {
        this.pageWidthCm = pageWidthCm;
    }
}
