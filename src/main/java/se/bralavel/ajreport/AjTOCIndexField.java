/*
 * Text element for a table-of-contents entry that keeps its entry text and nesting level next to
 * the AjText it extends.
 */
package se.bralavel.ajreport;

// customized AjText that also keeps the TOC entry text and level
public class AjTOCIndexField extends AjText {
    public String textEntry;
    public int level;   
    
//------------------------------------
    public AjTOCIndexField(AjParagraph parentParagraph,
                 String text,
                 int level){
        super( parentParagraph,
               text);
        this.textEntry = text;
        this.level = level;
    }
    
//------------------------------------
    public Object clone() {
        // The copy keeps the same parent paragraph and takes its text from textEntry.
        return  new AjTOCIndexField(  parentParagraph, 
                                      textEntry,
                                      level);
    }    
    
}
