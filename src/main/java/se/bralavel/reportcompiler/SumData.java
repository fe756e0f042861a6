/*
 * Holds a named running sum as a stack of SumDataItem levels, where additions, clears and reads
 * all act on the top level. push copies the top level, so a nested scope starts from the current
 * figures. pop discards the top level and, when GetTotal is false, writes its figures back into
 * the level below.
 */
package se.bralavel.reportcompiler;

import java.util.ArrayList;

class SumData {

    private String sumRef;

    private ArrayList values;

    /**
     * values stays null, so this object can serve as a lookup key but not for addValue or push.
     */
    public SumData(String sumRef) {
        this.sumRef = sumRef;
    }

    /**
     * Creates initialStackPos + 1 empty levels before adding, so a sum first seen at depth 2 gets
     * three levels, matching sums already pushed twice.
     */
    public SumData(String sumRef, double aValue, int initialStackPos) {
        this.sumRef = sumRef;
        this.values = new ArrayList();
        for (int i = 0; i <= initialStackPos; ++i) {
            values.add(new SumDataItem());
        }
        addValue(aValue);
    }


    public void addValue(double newValue) {
        getItem().addValue(newValue);
    }

    public void clear(boolean clearTotal) {
        getItem().clear(clearTotal);
    }

    public SumDataItem getItem() {
        return (SumDataItem) values.get(values.size() - 1);
    }

    public void push() {


        SumDataItem newDataItem = new SumDataItem();
        newDataItem.Assign(getItem());

        values.add(newDataItem);

    }
    public void pop(boolean GetTotal) {

        SumDataItem oldDataItem = getItem();
        values.remove(values.size() - 1);

        if (!GetTotal) {
            getItem().Assign(oldDataItem);
        }
    }


    public String getSumRef() {

        return (sumRef);

    }

    /**
     * Identity rests on sumRef alone, which lets list.indexOf find a sum through a throwaway
     * SumData(sumRef).
     */
    public boolean equals(Object obj) {

        SumData sumData = (SumData) obj;
        return (sumData.getSumRef().equals(sumRef));

    }


}
