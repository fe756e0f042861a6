/*
 * Tracks numbering state for one list: an id, a list number and the current item number, which
 * starts at 1 and only grows, one step per incListItemNo call.
 */
package se.bralavel.ajreport;

class ListInfo {
    private int listid = 0;
    private int listNumber = 1;
    private int listItemNo = 1;
    private AjList list = null;

    public ListInfo(AjList list) {
			this.list = list;
		}

    int getListid() {
      return listid;
    }

    void setListid(int i) {
      this.listid = i;
    }

    int getListNumber() {
      return listNumber;
    }

    void setListNumber(int i) {
      this.listNumber = i;
    }

    public int getListItemNo() {
      return listItemNo;
    }

    void incListItemNo() {
      this.listItemNo = this.listItemNo + 1;
    }

		AjList getList() {
			return list;
		}


}
