/*
 * Lays out a table of cells for a paged Graphics2D report in three passes. First getHeightDpi
 * measures every row and caches the results in each AjRowData and AjCellData. Then printToReport
 * draws backgrounds, border lines and cell contents from those cached values. canSplitVert and
 * splitVert also read the cached row heights, so getHeightDpi must run before any of them.
 * Separately, SplitTableOnHardPagebreak cuts the body at rows flagged as page breaks and hands
 * each piece to the report, after fixWidths has stretched its adjustable columns to totalWidth.
 */
package se.bralavel.ajreport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Iterator;

public class AjTable implements AjPrintObjectInterface {
	boolean hardPageBreakBeforeObject = false;
	boolean keepWithNext = false;
	boolean breakBetweenRows = true;

	double leftMargin = 0;
	double totalWidth = 0;

	/**
	 * Holds AjRowDefinition objects; each row's indexOfRowDefinition picks the one that gives its
	 * column widths, spacing and default formats.
	 */
	ArrayList rowColumnsDefinition;
	/**
	 * Rows are addressed by one combined index: header rows come first, then body rows follow.
	 */
	ArrayList headerRowData;
	ArrayList bodyRowData;

	/**
	 * Holds the sum of row heights set by getHeightDpi; splitVert lowers it to the height that
	 * stays on the current page, and printToReport returns it.
	 */
	double tableHeightDpi = 0;

	String masterPageStyle;

	public AjTable() {
		this.rowColumnsDefinition = new ArrayList();
		this.headerRowData = new ArrayList();
		this.bodyRowData = new ArrayList();
	}


	public boolean getHardPageBreakBeforeObject() {
		return (hardPageBreakBeforeObject);
	}

	public void setHardPageBreakBeforeObject(boolean hardPageBreakBeforeObject) {
		this.hardPageBreakBeforeObject = hardPageBreakBeforeObject;
	}

	public double getLeftMargin() {
		return (leftMargin);
	}

	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	public boolean getKeepWithNext() {
		return (keepWithNext);
	}

	public void setKeepWithNext(boolean keepWithNext) {
		this.keepWithNext = keepWithNext;
	}

	public boolean getBreakBetweenRows() {
		return (breakBetweenRows);
	}

	public void setBreakBetweenRows(boolean breakBetweenRows) {
		this.breakBetweenRows = breakBetweenRows;
	}

	public String getMasterPageStyle() {
		return(masterPageStyle);
	}
	
	public void setMasterPageStyle(String masterPageStyle) {
		this.masterPageStyle = masterPageStyle;
	}
	
	/**
	 * Target width in cm that fixWidths stretches the columns towards.
	 */
	public void setTotalWidth(double totalWidth) {
		this.totalWidth = totalWidth;
	}
	
	public void addRowDefinition() {
		rowColumnsDefinition.add(new AjRowDefinition());
	}

	/**
	 * Appends to the most recently added row definition, so addRowDefinition must be called first,
	 * or get(-1) throws IndexOutOfBoundsException.
	 */
	public void addColumnDefinition(AjCellDefinition cellDefinition) {
		AjRowDefinition rowDefinition = (AjRowDefinition)rowColumnsDefinition.get(rowColumnsDefinition.size()-1);
		rowDefinition.add(cellDefinition);
	}

	public void addHeaderRowData(AjRowData rowData) {
		headerRowData.add(rowData);
	}

	public void addBodyRowData(AjRowData rowData) {
		bodyRowData.add(rowData);
	}

	/**
	 * Widens the ADD_TO columns of the row definition used by the first body row until the columns
	 * sum to totalWidth. Tables already at or above totalWidth are left unchanged, and so are rows
	 * using other definitions. Example: widths 3, 4 and 5 cm with totalWidth 16 leave 4 cm; with
	 * two ADD_TO columns each gets 2.0 cm.
	 */
	public void fixWidths() {
		double currentTableWidth = 0;
		
		// With no body rows there is no definition to pick, so nothing is adjusted.
		if (bodyRowData.size() == 0)
			return;

		AjRowData rowData = (AjRowData)bodyRowData.get(0);
		AjRowDefinition rowDefinition = (AjRowDefinition)rowColumnsDefinition.get(
				rowData.indexOfRowDefinition);

		final int cr = rowDefinition.getLength();
		for (int ptr = 0; ptr < cr; ptr ++) {
			AjCellDefinition cellDefinition = rowDefinition.get(ptr);
			currentTableWidth += cellDefinition.getWidthCm();
		}

		if (currentTableWidth < totalWidth) {
			double remainingWidth = totalWidth - currentTableWidth;
			// adjustCounter first counts the ADD_TO columns and is then counted down in the next
			// loop to detect the last of them.
			int adjustCounter = 0;
			
			// Count the adjustable cells
			for (int ptr = 0; ptr < cr; ptr++) {
				AjCellDefinition cellDefinition = rowDefinition.get(ptr);
				switch(cellDefinition.getAdjustWidthState()) {
				case TableColumnTemplate.ADD_TO:
					adjustCounter++;
					break;
				default:
					break;
				}
			}
			
			// If there's any widthadjustables
			// calculate increase in cm, round to one
			// tenth of a cm
			if(adjustCounter > 0) {
				// Math.round on tenths rounds the share to 0.1 cm. Example: 1 cm over three
				// columns gives round(3.33)/10 = 0.3, so the first two get 0.3 and the last gets
				// the remaining 0.4. This keeps the total exactly at totalWidth.
				double sizeIncrease = Math.round(remainingWidth * 10 / adjustCounter) / 10.0;

				// Adjust width of adjustable cells,
				// the last one gets the remaining width
				for (int ptr = 0; ptr < cr; ptr++) {
					AjCellDefinition cellDefinition = rowDefinition.get(ptr);
					switch (cellDefinition.getAdjustWidthState()) {
					case TableColumnTemplate.ADD_TO:
						adjustCounter--;
						if(adjustCounter > 0) {
							cellDefinition.setWidthCm(cellDefinition.getWidthCm() + sizeIncrease);
							remainingWidth -= sizeIncrease;
						} else {
							cellDefinition.setWidthCm(cellDefinition.getWidthCm() + remainingWidth);
						}
						break;
					default:
						break;
					}
				}
			}
			
			
		}
					

	}
	

	/**
	 * Returns the thickest top line (above true) or bottom line of the row, converted from points
	 * to dpi. A cell's own format wins; otherwise the column definition from the row's definition
	 * is used as the format. It reads one cell for every column of the definition.
	 */
	private double maxHeightOfLinesAboveOrBeneathRowDpi(boolean above, int currentRowIndex) {

		double lineHeightDpi = 0;

		AjRowData rowData;

		if (currentRowIndex < headerRowData.size()) {
			rowData = (AjRowData) headerRowData.get(currentRowIndex); 

		} else {
			rowData = (AjRowData) bodyRowData.get(currentRowIndex - headerRowData.size()); 

		}

		int indexOfRowDefinition = rowData.indexOfRowDefinition;

		AjRowDefinition rowDefinition =  
			(AjRowDefinition)rowColumnsDefinition.get(indexOfRowDefinition);

		final int cr = rowDefinition.getColumnDefinitionList().size();
		for (int ptr = 0; ptr < cr; ptr++) {
			// find out if there is a custom specified format
			AjCellFormat cellFormat = rowData.getCellData(ptr).getCellFormat();

			// if not then get format from RowDefinition
			if (cellFormat == null)
				cellFormat = ((AjRowDefinition)rowColumnsDefinition.get(indexOfRowDefinition)).get(ptr);

			// Get max number of head/tail space (1 = top line, 3 = bottom line)
			if (above) {
				lineHeightDpi = Math.max(lineHeightDpi, AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.TOP_LINE)));

			} else {
				lineHeightDpi = Math.max(lineHeightDpi, AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.BOTTOM_LINE)));

			}


		}

		return lineHeightDpi;

	}

	/**
	 * Maps the combined row index to a header or body row. Example: with two header rows, index 3
	 * is body row 1.
	 */
	private int getCellsInRow(int currentRowIndex) {
		if (currentRowIndex < headerRowData.size()) {
			AjRowData rowData = (AjRowData) headerRowData.get(currentRowIndex); 
			return (rowData.size());

		} else {
			AjRowData rowData = (AjRowData) bodyRowData.get(currentRowIndex - headerRowData.size()); 
			return (rowData.size());

		}
	}

	private AjRowData getRowData(int currentRowIndex) {
		if (currentRowIndex < headerRowData.size()) {
			AjRowData rowData = (AjRowData) headerRowData.get(currentRowIndex); 
			return (rowData);

		} else {
			AjRowData rowData = (AjRowData) bodyRowData.get(currentRowIndex - headerRowData.size()); 
			return (rowData);

		}
	}

	/**
	 * Sums the widths of the cellsForward columns a cell spans, starting at currentCellIndex, and
	 * subtracts one cell spacing. Example: spanning 3 cm and 4 cm with 0.2 cm spacing gives 6.8
	 * cm.
	 */
	private double getPrintableWidthForCellCm(int currentRowIndex, int currentCellIndex, int cellsForward) {

		double spaceCm = 0;

		AjRowData rowData;

		if (currentRowIndex < headerRowData.size()) {
			rowData = (AjRowData) headerRowData.get(currentRowIndex); 

		} else {
			rowData = (AjRowData) bodyRowData.get(currentRowIndex - headerRowData.size()); 

		}


		int indexOfRowDefinition = rowData.indexOfRowDefinition;
		double cellSpacingCm = ((AjRowDefinition)rowColumnsDefinition.get(indexOfRowDefinition)).getCellSpacingCm();

		for (int ptr = currentCellIndex; ptr <= currentCellIndex + cellsForward - 1; ptr++) {
			spaceCm += ((AjRowDefinition)rowColumnsDefinition.get(indexOfRowDefinition)).get(ptr).getWidthCm();

		}

		spaceCm -= cellSpacingCm;

		return spaceCm;

	}

	/**
	 * Stacks the heights of the cell's items vertically, measuring each at the given width. It
	 * caches the total height and the width in the AjCellData, because the drawing methods read
	 * them back later.
	 */
	private double getCellHeightDpi_withoutBorders(
			Graphics2D graphics2D, 
			int currentRowIndex,
			int currentCellIndex,
			double printableWidthCm,
			int pageNumber,
			int pageCount) {

		double cellHeightDpi = 0;

		AjRowData rowData;

		if (currentRowIndex < headerRowData.size()) {
			rowData = (AjRowData) headerRowData.get(currentRowIndex); 

		} else {
			rowData = (AjRowData) bodyRowData.get(currentRowIndex - headerRowData.size()); 

		}

		AjCellData cellData = rowData.getCellData(currentCellIndex);

		for (int ptr = 0; ptr < cellData.size(); ptr++) {
			cellHeightDpi += cellData.get(ptr).getHeightDpi(
					graphics2D,
					0,
					printableWidthCm,
					pageNumber,
					pageCount);

		}

		cellData.setCellHeightWithoutBordersDpi(cellHeightDpi);
		cellData.setCellPrintableWidthCm(printableWidthCm);

		return (cellHeightDpi);

	}

	/**
	 * Measures every row and stores three values on its AjRowData: the tallest cell content, the
	 * top-line space and the bottom-line space. Only the first row of the table gets top-line
	 * space. Later rows get 0 there, so only bottom lines sit between rows. The first call reads
	 * row 0, so the table needs at least one header or body row.
	 */
	public double getHeightDpi(
			Graphics2D graphics2D, 
			double leftDpi, 
			double printableWidthCm,
			int pageNumber,
			int pageCount) {

		tableHeightDpi = 0;

		double prevBottomLineHeightDpi;

		/* initiate to height of the lines above the first row */
		double topLineHeightDpi = maxHeightOfLinesAboveOrBeneathRowDpi(true, 0);

		/* Compute height of each row */
		for (int currentRowIndex = 0; currentRowIndex < headerRowData.size() + bodyRowData.size(); currentRowIndex++) {

			// Example: row 0 with a 1 dpi top line, cell heights 20 and 35 and a 2 dpi bottom line
			// adds 1 + 35 + 2 = 38 to the table height.
			double cellHeightDpi = 0;

			prevBottomLineHeightDpi = maxHeightOfLinesAboveOrBeneathRowDpi(false, currentRowIndex);

			for (int currentCellIndex = 0; currentCellIndex < getCellsInRow(currentRowIndex);) {
				// Spanned cells are skipped by advancing currentCellIndex by getCoveredCells, so a
				// merged cell is measured once, at its full spanned width.
				int cellsForward = getRowData(currentRowIndex).getCellData(currentCellIndex).getCoveredCells();

				cellHeightDpi = 
					Math.max( 
							cellHeightDpi,
							getCellHeightDpi_withoutBorders(
									graphics2D,
									currentRowIndex,
									currentCellIndex,
									getPrintableWidthForCellCm(
											currentRowIndex,
											currentCellIndex,
											cellsForward),
									pageNumber,
									pageCount));

				currentCellIndex += cellsForward;
			}

			AjRowData rowData = getRowData(currentRowIndex);
			rowData.setMaxCellHeightInRowDpi(cellHeightDpi);
			rowData.setMaxTopSpaceInRowDpi(topLineHeightDpi);
			rowData.setMaxBottomSpaceInRowDpi(prevBottomLineHeightDpi);

			tableHeightDpi += topLineHeightDpi + cellHeightDpi + prevBottomLineHeightDpi;
			topLineHeightDpi = 0;

		}

		return tableHeightDpi;

	}


	/**
	 * Reports whether the header rows plus the first body row fit strictly within spaceLeftDpi,
	 * using the heights cached by getHeightDpi. A table without body rows always reports false.
	 */
	public boolean canSplitVert(double spaceLeftDpi) {

		double headerHeight = 0;
		Iterator iterator = headerRowData.iterator();
		while (iterator.hasNext()) {
			AjRowData rowData = (AjRowData)iterator.next();
			headerHeight += rowData.getMaxTopSpaceInRowDpi()
			+ rowData.getMaxCellHeightInRowDpi() + rowData.getMaxBottomSpaceInRowDpi();
		}

		// check that there is at least one more row
		if (bodyRowData.size() > 0) {
			AjRowData rowData = (AjRowData)bodyRowData.get(0);
			headerHeight += rowData.getMaxTopSpaceInRowDpi()
			+ rowData.getMaxCellHeightInRowDpi() + rowData.getMaxBottomSpaceInRowDpi();

			return (headerHeight < spaceLeftDpi);

		} else {
			return (false);

		}

	}

	/**
	 * Looks up the column definition at currentCellIndex in the row's own definition.
	 */
	private AjCellDefinition getCellDefinition(AjRowData rowData, int currentCellIndex) {
		return ( 
				( (AjRowDefinition)rowColumnsDefinition.get(rowData.indexOfRowDefinition) )
				.get(currentCellIndex) 
		);


	}

	/**
	 * currentLeftDpi accumulates column widths in cm and is converted with getDpiFromCm at each
	 * use. Each background rectangle starts half a cell spacing to the left of the cell. It spans
	 * the printable width plus one spacing, which is the full width of the spanned columns. It
	 * covers the top space, content and bottom space of the row.
	 */
	private void drawBackgroundOfCells(Graphics2D g2d, AjRowData rowData, double leftDpi, double runningTopDpi) {

		double topSpaceDpi = rowData.getMaxTopSpaceInRowDpi();
		double bottomSpaceDpi = rowData.getMaxBottomSpaceInRowDpi();
		double cellHeightDpi = rowData.getMaxCellHeightInRowDpi();

		double cellSpacingCm = ((AjRowDefinition)rowColumnsDefinition.get(rowData.indexOfRowDefinition)).getCellSpacingCm();

		double currentLeftDpi = leftDpi;

		for (int currentCellIndex = 0; currentCellIndex < rowData.size();) {
			AjCellData cellData = rowData.getCellData(currentCellIndex);
			AjCellDefinition cellDefinition = getCellDefinition(rowData, currentCellIndex);
			// find out if there is a custom specified format
			AjCellFormat cellFormat = rowData.getCellData(currentCellIndex).getCellFormat();
			double cellWidthForwardCm = 0;

			int cellsForward = cellData.getCoveredCells();
			for (int ptr = 1; ptr < cellsForward; ptr++) {
				cellWidthForwardCm += getCellDefinition(rowData, currentCellIndex + ptr).getWidthCm();
			}

			// if not then get format from RowDefinition
			if (cellFormat == null)
				cellFormat = cellDefinition;

			// clearRect fills with the graphics background colour, so the background is switched
			// to the cell colour and then restored for the next cell.
			if (cellFormat.getUseBgColor()) {

				// Set color to cellFormats bgColor
				// and clear clipping area on background
				Color c = g2d.getBackground();
				g2d.setBackground(cellFormat.getBgColor());
				g2d.clearRect(
						// x1 in dpi 
						(int)Math.floor(AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2)), 
						// y1 in dpi
						(int)Math.floor(runningTopDpi), 
						// width in dpi
						(int)Math.ceil(AjPaperSize.getDpiFromCm(cellData.getCellPrintableWidthCm() + cellSpacingCm)),
						// height in dpi
						(int)Math.ceil( topSpaceDpi + cellHeightDpi + bottomSpaceDpi)
						);

				// Revert background color
				g2d.setBackground(c);

			}


			currentLeftDpi += cellDefinition.getWidthCm() + cellWidthForwardCm;
			currentCellIndex += cellsForward;

		}

	}

	/**
	 * Draws the four border lines differently. The top line is drawn only on the table's first row
	 * and the left line only on the row's first cell. Right and bottom lines are drawn on every
	 * cell that has them switched on. Each line is clipped to a narrow band next to the line and
	 * stroked at twice its width, so the clip decides which part of the thick stroke stays
	 * visible. setClip replaces the caller's clip, so the original clip and stroke are saved here
	 * and restored after the loop.
	 */
	private void drawLinesAroundCells(Graphics2D g2d, boolean isFirstRowInTable, AjRowData rowData, double leftDpi, double runningTopDpi) {

		double topSpaceDpi = rowData.getMaxTopSpaceInRowDpi();
		double bottomSpaceDpi = rowData.getMaxBottomSpaceInRowDpi();
		double cellHeightDpi = rowData.getMaxCellHeightInRowDpi();

		double cellSpacingCm = ((AjRowDefinition)rowColumnsDefinition.get(rowData.indexOfRowDefinition)).getCellSpacingCm();

		double currentLeftDpi = leftDpi;
		Stroke defaultStroke = g2d.getStroke();
		Shape clip = g2d.getClip();

		for (int currentCellIndex = 0; currentCellIndex < rowData.size();) {
			AjCellData cellData = rowData.getCellData(currentCellIndex);
			AjCellDefinition cellDefinition = getCellDefinition(rowData, currentCellIndex);
			// find out if there is a custom specified format
			AjCellFormat cellFormat = rowData.getCellData(currentCellIndex).getCellFormat();
			double cellWidthForwardCm = 0;

			int cellsForward = cellData.getCoveredCells();
			for (int ptr = 1; ptr < cellsForward; ptr++) {
				cellWidthForwardCm += getCellDefinition(rowData, currentCellIndex + ptr).getWidthCm();
			}
			// if not then get format from RowDefinition
			if (cellFormat == null)
				cellFormat = cellDefinition;

			// TOP
			if (isFirstRowInTable) {
				// The clip starts at the line and reaches 10 units down, so only the lower half of
				// the doubled stroke, one line width thick, shows inside the row.
				if (cellFormat.getLineOn(AjCellFormat.TOP_LINE) && cellFormat.getLineWidthPt(AjCellFormat.TOP_LINE) > 0) {
					g2d.setClip((int)Math.floor(AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2)),
							(int)runningTopDpi, 
							(int)Math.ceil(AjPaperSize.getDpiFromCm(cellData.getCellPrintableWidthCm() + cellSpacingCm)),
							10);
					g2d.setStroke(new BasicStroke((float)(AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.TOP_LINE)) * 2)));

					g2d.drawLine(
							(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2),
							(int)runningTopDpi,

							(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2 + 
									cellData.getCellPrintableWidthCm() + cellSpacingCm),
									(int)runningTopDpi);
				} 
			}

			// LEFT
			if (currentCellIndex == 0 ) {
				// This clip starts one line width left of the border and is 20 units wide. The
				// vertical line itself runs from the row top to the end of the content, leaving
				// out the bottom space.
				if( cellFormat.getLineOn(AjCellFormat.LEFT_LINE) && cellFormat.getLineWidthPt(AjCellFormat.LEFT_LINE) > 0) {
					g2d.setClip(
							// left
							(int)(AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2) - AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.LEFT_LINE))),
							// top
							(int)runningTopDpi, 
							// width
							20,
							// height
							(int)Math.ceil(topSpaceDpi + cellHeightDpi + bottomSpaceDpi));

					g2d.setStroke(new BasicStroke((float)(AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.LEFT_LINE)) * 2)));

					g2d.drawLine((int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2),
							(int)runningTopDpi,
							(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2),
							(int)(runningTopDpi + topSpaceDpi + cellHeightDpi));

				}
			}

			// RIGHT
			if( cellFormat.getLineOn(AjCellFormat.RIGHT_LINE) && cellFormat.getLineWidthPt(AjCellFormat.RIGHT_LINE) > 0) {
				// The clip begins at the right border and reaches 20 units to the right, so only
				// the outer half of the doubled stroke is kept.
				g2d.setClip(
						// left
						(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2 + cellData.getCellPrintableWidthCm() + cellSpacingCm),
						// top
						(int)runningTopDpi, 
						// width
						20,
						// height
						(int)Math.ceil(topSpaceDpi + cellHeightDpi + bottomSpaceDpi));

				g2d.setStroke(new BasicStroke((float)(AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.RIGHT_LINE)) * 2)));

				g2d.drawLine((int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2 + cellData.getCellPrintableWidthCm() + cellSpacingCm),
						(int)runningTopDpi,
						(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2 + cellData.getCellPrintableWidthCm() + cellSpacingCm),
						(int)(runningTopDpi + topSpaceDpi + cellHeightDpi));

			}

			// BOTTOM
			if (cellFormat.getLineOn(AjCellFormat.BOTTOM_LINE) && cellFormat.getLineWidthPt(AjCellFormat.BOTTOM_LINE) > 0) {
				// The bottom clip starts at the end of the content, where the bottom-line space
				// begins, and is one unit wider than the cell so the corners meet.
				g2d.setClip((int)Math.floor(AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2)),
						(int)(runningTopDpi + topSpaceDpi + cellHeightDpi),
						(int)Math.ceil(AjPaperSize.getDpiFromCm(cellData.getCellPrintableWidthCm() + cellSpacingCm))+1,
						10);
				g2d.setStroke(new BasicStroke((float)(AjPaperSize.getDpiFromPt(cellFormat.getLineWidthPt(AjCellFormat.BOTTOM_LINE)) * 2)));

				g2d.drawLine((int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2),
						(int)Math.ceil(runningTopDpi + topSpaceDpi + cellHeightDpi),

						(int)AjPaperSize.getDpiFromCm(currentLeftDpi - cellSpacingCm / 2 + cellData.getCellPrintableWidthCm() + cellSpacingCm),
						(int)Math.ceil(runningTopDpi + topSpaceDpi + cellHeightDpi));

			} 

			currentLeftDpi += cellDefinition.getWidthCm() + cellWidthForwardCm;
			currentCellIndex += cellsForward;
		}

		// Restores the caller's clip and stroke so later drawing is not confined to the last
		// border band.
		g2d.setClip(clip);
		g2d.setStroke(defaultStroke);

	}

	/**
	 * Places each cell's items one below another. Each item's printToReport returns the height it
	 * used, and that height becomes the offset for the next item.
	 */
	private void drawCellData(Graphics2D g2d, AjRowData rowData, double leftDpi, double runningTopDpi, int pageNumber, int pageCount) {

		double topSpaceDpi = rowData.getMaxTopSpaceInRowDpi();

		double currentLeftDpi = leftDpi;


		for (int currentCellIndex = 0; currentCellIndex < rowData.size();) {
			AjCellData cellData = rowData.getCellData(currentCellIndex);
			AjCellDefinition cellDefinition = getCellDefinition(rowData, currentCellIndex);
			double cellWidthForwardCm = 0;

			int cellsForward = cellData.getCoveredCells();
			for (int ptr = 1; ptr < cellsForward; ptr++) {
				cellWidthForwardCm += getCellDefinition(rowData, currentCellIndex + ptr).getWidthCm();
			}


			double currentTopDpi;

			// Vertical justification: 0 = top, 1 = middle, 2 = bottom
			switch (cellDefinition.getVerticalJustify()) {
			case AjCellFormat.TOP_JUSTIFY:
				currentTopDpi = runningTopDpi + topSpaceDpi;
				break;

			case AjCellFormat.CENTER_JUSTIFY:
				currentTopDpi = runningTopDpi + topSpaceDpi + 
				    ( rowData.getMaxCellHeightInRowDpi()
				    - cellData.getCellHeightWithoutBordersDpi() ) 
				    / 2; 
				    
				break;

			case AjCellFormat.BOTTOM_JUSTIFY:
				currentTopDpi = runningTopDpi + topSpaceDpi +
				    rowData.getMaxCellHeightInRowDpi() - 
				    cellData.getCellHeightWithoutBordersDpi();
				break;

			default:
				currentTopDpi = runningTopDpi + topSpaceDpi;
				break;
			}

			for (int ptr = 0; ptr < cellData.size(); ptr++) {
				currentTopDpi += cellData.get(ptr).printToReport(g2d, 
						currentLeftDpi, 
						currentTopDpi, 
						cellData.getCellPrintableWidthCm(), 
						pageNumber,
						pageCount);

			}
			
			currentLeftDpi += cellDefinition.getWidthCm()+ cellWidthForwardCm;
			currentCellIndex += cellsForward;

		} 

	}

	/**
	 * Draws the rows top to bottom from the heights cached by getHeightDpi. Within each row it
	 * draws background, then lines, then content, so lines cover the fill and text covers both.
	 */
	public double printToReport(
			Graphics2D g2d, 
			double leftDpi, 
			double topDpi, 
			double printableWidthCm,
			int pageNumber,
			int pageCount) {

		AjRowData rowData;

		double runningLeftDpi = leftDpi;
		double runningTopDpi = topDpi;
		double topSpaceDpi;
		double bottomSpaceDpi;
		double cellHeightDpi;

		/* Loop vertically through all rows */
		for (int currentRowIndex = 0; currentRowIndex < headerRowData.size() + bodyRowData.size(); currentRowIndex++) {
			rowData = getRowData(currentRowIndex);

			topSpaceDpi = rowData.getMaxTopSpaceInRowDpi();
			bottomSpaceDpi = rowData.getMaxBottomSpaceInRowDpi();
			cellHeightDpi = rowData.getMaxCellHeightInRowDpi();

			drawBackgroundOfCells(g2d, rowData, runningLeftDpi, runningTopDpi);
			// Only combined index 0, which is the first header row when there is one, draws top
			// lines.
			drawLinesAroundCells(g2d, currentRowIndex == 0, rowData, runningLeftDpi, runningTopDpi);
			drawCellData(g2d, rowData, runningLeftDpi, runningTopDpi, pageNumber, pageCount);

			runningTopDpi += topSpaceDpi + cellHeightDpi + bottomSpaceDpi;

		}

		// Returns the cached height rather than the drawn total; after splitVert that is the
		// height of the rows kept on this page.
		return(tableHeightDpi);

	}

	/**
	 * Returns null when the whole table fits. Otherwise it builds a continuation table with the
	 * same header rows and moves the body rows that do not fit into it. The continuation table's
	 * height stays 0 until getHeightDpi runs on it.
	 */
	public AjPrintObjectInterface splitVert(int spaceLeftDpi) {
		double usedHeight = 0;

		if (tableHeightDpi > spaceLeftDpi) {
			AjTable slaveTable = new AjTable();

			// The continuation table shares the same definition and header row objects rather than
			// copies, so changes to them affect both tables.
			Iterator iterator = rowColumnsDefinition.iterator();
			while (iterator.hasNext()) {
				slaveTable.rowColumnsDefinition.add(iterator.next());
			}

			iterator = headerRowData.iterator();
			while (iterator.hasNext()) {
				AjRowData rowData = (AjRowData)iterator.next();
				usedHeight += rowData.getMaxTopSpaceInRowDpi()
				+ rowData.getMaxCellHeightInRowDpi() + rowData.getMaxBottomSpaceInRowDpi();
				slaveTable.headerRowData.add(rowData);
			}

			int rowPtr = 0;
			// Example: header 20, rows of 30 each, space 75. Row 0 brings the total to 50 and row
			// 1 to 80, which stops the loop with rowPtr 2. tableHeightDpi is left at 50, the
			// height before the row that overflowed.
			while ((rowPtr < bodyRowData.size()) && (usedHeight < spaceLeftDpi)) {
				AjRowData rowData = (AjRowData)bodyRowData.get(rowPtr);
				tableHeightDpi = usedHeight;

				usedHeight += rowData.getMaxTopSpaceInRowDpi() 
				+ rowData.getMaxCellHeightInRowDpi() + rowData.getMaxBottomSpaceInRowDpi();

				rowPtr++;
			}

			// Rows are moved only when the total exceeds the space; in the example rowPtr drops to
			// 1 and rows 1 onward move to the continuation table.
			if (usedHeight > spaceLeftDpi) {
				rowPtr--; // decrease by one, indicating that latest row was not added to slave tbl
				while (bodyRowData.size() > rowPtr) {
					AjRowData rowData = (AjRowData)bodyRowData.remove(rowPtr);
					slaveTable.bodyRowData.add(rowData);
				}
			}

			return(slaveTable);
		} else {
			return(null);
		}
	}

	public ArrayList getRowColumnsDefinition() {
		return (rowColumnsDefinition);
	}

	public Iterator getHeaderRowDataIterator() {
		return (headerRowData.iterator());
	}

	public Iterator getBodyRowDataIterator() {
		return (bodyRowData.iterator());
	}

	/**
	 * Splits the body at every row flagged as a page break and adds each finished piece to the
	 * report in order. Example: rows A, B(break), C, D(break), E give tables [A], [B,C] and [D,E];
	 * the last two start with a hard page break.
	 */
	public void SplitTableOnHardPagebreak(AjReport report) {
		// Check for Hard pagebreaks and split
		// if found
		// Search for pagebreak metatag
		int rowPtr = 0;
		while (bodyRowData.size() > rowPtr) {
			AjRowData rowData = (AjRowData) bodyRowData.get(rowPtr);
			
			// A break on the very first row needs no split; the table itself just starts on a new
			// page.
			if(rowData.getPagebreak() && rowPtr == 0)
				this.hardPageBreakBeforeObject = true;
			else if(rowData.getPagebreak()) {
				// Found pagebreak!
				AjTable table = CloneToRow(rowPtr -1);
				// CloneToRow(rowPtr - 1) took every row before the break, so the break row starts
				// what remains in this table.
				table.fixWidths();
				report.addTable(table);
				
				// The break row is now at index 0 and must not split again, so scanning resumes at
				// index 1.
				this.bodyRowData = new ArrayList(bodyRowData.subList(rowPtr, bodyRowData.size()));
				
				this.hardPageBreakBeforeObject = true;
				// the pagebreak row is now the first row, continue after it
				rowPtr = 1;
				continue;
			}
			
			rowPtr++;
		}
		
		// The remaining rows, or the whole table when no break was found, are added last; an empty
		// body adds nothing.
		if (bodyRowData.size() > 0) {
			fixWidths();
			report.addTable(this);
		}
	}
	
	/**
	 * Builds a table holding body rows 0 to toRowIndex inclusive. Row definitions and header rows
	 * are built with the copy constructors, while the body rows are the same objects as in this
	 * table. The flags, widths and cached height are copied as they are at the time of the call.
	 */
	private AjTable CloneToRow(int toRowIndex) {
		AjTable table = new AjTable();
		
		// Copy the row definitions
		for(int i=0; i< rowColumnsDefinition.size(); i++) {
			table.rowColumnsDefinition.add(new AjRowDefinition((AjRowDefinition) rowColumnsDefinition.get(i)));
		}
		
		// Copy the header rows
		for(int i=0; i< headerRowData.size(); i++) {
			table.headerRowData.add(new AjRowData((AjRowData) headerRowData.get(i)));
		}
		
		// Row Data is copied to table body
		table.bodyRowData = new ArrayList(bodyRowData.subList(0, toRowIndex+1));
		
			
		// Copy primitives and other directly accessed
		// values
		table.hardPageBreakBeforeObject = this.hardPageBreakBeforeObject;
		table.keepWithNext = this.keepWithNext;
		table.breakBetweenRows = this.breakBetweenRows;
		table.leftMargin = this.leftMargin;
		table.totalWidth = this.totalWidth;
		table.tableHeightDpi = this.tableHeightDpi;
		table.masterPageStyle = this.masterPageStyle;
		
		return table;
	}
	
}
