package se.bralavel.ajreport;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 *  Represents an output format for a report.
 * \ingroup OUTPUTER
 */

public interface AjOutputerInterface {


  /**
   *  Tells if the report should be splitted before outputing it to
   *  the specific format.
   *  \brief  Returns whether to split a report before outputing it
   *  \return true if report should be split, false if not
   */
  public boolean splitReportBeforeOutput();


  /**
   *  Outputs the Book 'report'.
   *  \brief Outputs the report.
   *  \param aBook The book containing the report pages.
   */
  public void outputReport(Book aBook);


   /**
    *  Outputs the printable report. The pageFrmt parameter is
    *  a PageFormat that should be used (eg. if you want to make landscape pages
    *  use a landscape PageFormat).
    *  \brief Outputs the report.
    *  \param report The printable report.
    *  \param pageFrmt The starting page format.
    */
  public void outputReport(Printable report, PageFormat pageFrmt);

}
