/*
 * Keeps two accumulators for one sum level: value, which clear(false) resets, and totalValue,
 * which lasts until clear(true). Each nothing flag is true until the first addition and again
 * after its accumulator is cleared. This tells an empty sum apart from a sum of zero.
 */
package se.bralavel.reportcompiler;

class SumDataItem {
    public double value = 0;
    public boolean nothingValue = true;

    public double totalValue = 0;
    public boolean nothingTotalValue = true;


    public void Assign(SumDataItem sourceSumDataItem) {
        value = sourceSumDataItem.value;
        totalValue = sourceSumDataItem.totalValue;
        nothingValue = sourceSumDataItem.nothingValue;
        nothingTotalValue = sourceSumDataItem.nothingTotalValue;
    }

    void addValue(double newValue) {
        value += newValue;
        nothingValue = false;
        totalValue += newValue;
        nothingTotalValue = false;
    }

    public void clear(boolean clearTotal) {
        value = 0;
        nothingValue = true;
        if (clearTotal) {
            totalValue = 0;
            nothingTotalValue = true;
        }
    }



}
