/*
 * Holds a bookmark identifier together with a kind flag, which the class constants set as START
 * (0) or END (1).
 */
package se.bralavel.ajreport;

public class AjBookmark {
    public static final int START = 0;
    public static final int END = 1;

    private String id;
    private int kind;

    public AjBookmark(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    public String getId() {
        return id;
    }

    public int getKind() {
        return kind;
    }
}
