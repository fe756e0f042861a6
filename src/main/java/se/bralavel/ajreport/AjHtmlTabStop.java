/*
 * Records a tab stop position and alignment, and adds itself to the given list when constructed,
 * so the list holds stops in creation order.
 */
package se.bralavel.ajreport;

import java.util.ArrayList;

class AjHtmlTabStop {
    private int alignment = 0;
    private int position = 0;

    public AjHtmlTabStop(ArrayList tabList,
                         int position,
                         int alignment) {
        tabList.add(this);
        this.position = position;
        this.alignment = alignment;
    }
    public int getAlignment() {
        return alignment;
    }

    public int getPosition() {
        return position;
    }
}
