/*
 * Collects named sums from report number elements. addRefValue gathers an element's text, strips
 * grouping separators and spaces, turns the locale decimal separator into a dot, parses the result
 * and adds it to the SumData of that name, creating one on first use. The separators start as the
 * zero char until updateDecimalFormatSymbols sets them. push, pop and clear act on every sum
 * together, and stackPos tracks the nesting depth so that a sum created later gets as many levels
 * as the existing ones.
 */
package se.bralavel.reportcompiler;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

class SumReferences {

    private ArrayList list;
    private int stackPos = 0;
    private char thousandSeparator;
    private char decimalSeparator;

    /**
     * Joins all Text descendants in document order, recursing through elements, so markup inside
     * the number element does not split the value.
     */
    private void getTextFromElement(Node aNode, StringBuffer aStringBuffer) {

        if (aNode instanceof Text) {

            Text aText = (Text) aNode;
            aStringBuffer.append(aText.getData());

        } else {


            NodeList nodeList = aNode.getChildNodes();
            for (int i = 0; i < nodeList.getLength(); ++i) {
                getTextFromElement(nodeList.item(i), aStringBuffer);
            }
        }
    }


    public SumReferences() {
        list = new ArrayList();
    }

    public void updateDecimalFormatSymbols(DecimalFormatSymbols dfs) {
        thousandSeparator = dfs.getGroupingSeparator();
        decimalSeparator = dfs.getDecimalSeparator();
    }

    public void addRefValue(String sumRef, Element numberElement) {

        double numberSrcValue;
        int sumPos = list.indexOf(new SumData(sumRef));
        StringBuffer aStringBuffer = new StringBuffer();
        getTextFromElement(numberElement, aStringBuffer);

        try {


            // Scanning backward lets deleteCharAt remove characters without shifting positions
            // still to be visited.
            for (int i = aStringBuffer.length() - 1; i >= 0; --i) {
                if (aStringBuffer.charAt(i) == thousandSeparator) {
                    aStringBuffer.deleteCharAt(i);
                } else if (aStringBuffer.charAt(i) == ' ') {
                    aStringBuffer.deleteCharAt(i);
                }
            }

            // With grouping '.' and decimal ',', the text "1.234,5" becomes "1234,5" above and
            // "1234.5" here, which Double.valueOf parses as 1234.5.
            for (int i = aStringBuffer.length() - 1; i >= 0; --i) {
                if (aStringBuffer.charAt(i) == decimalSeparator) {
                    aStringBuffer.setCharAt(i, '.');
                }
            }

            String str = aStringBuffer.toString();
            // Text left empty adds nothing and creates no sum; text that fails to parse throws
            // inside the try and is likewise dropped.
            if (str.length() > 0) {

                numberSrcValue = Double.valueOf(aStringBuffer.toString()).doubleValue();

                if (sumPos != -1) {
                    ((SumData) list.get(sumPos)).addValue(numberSrcValue);
                } else {
                    list.add(new SumData(sumRef, numberSrcValue, stackPos));
                }
            }

        } catch (Exception e) {
        }

    }

    /**
     * Returns the top level of the named sum, or null when no value was ever added under that
     * name.
     */
    public SumDataItem getRefValue(String sumRef) {

        int sumPos = list.indexOf(new SumData(sumRef));

        if (sumPos != -1) {
            return ((SumData) list.get(sumPos)).getItem();
        }

        return null;
    }

    public void clear(boolean clearTotal) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((SumData) it.next()).clear(clearTotal);
        }
    }

    public void push() {
        ++stackPos;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((SumData) it.next()).push();
        }
    }

    public void pop(boolean getTotal) {
        --stackPos;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((SumData) it.next()).pop(getTotal);
        }
    }

}
