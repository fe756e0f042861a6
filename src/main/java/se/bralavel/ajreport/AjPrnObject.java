package se.bralavel.ajreport;

/**
 * One entry of an AjPrnLine; strIndex is 0 unless it comes from text.
 */
class AjPrnObject
{
    Object prnObject;
    int lineObjectNo; // Lets you put several objects on the same line: c = a + b
    int strIndex = 0; // Used for chars in strings

    public AjPrnObject(Object obj,int LineObjNo,int StrIdx)
    {
        prnObject = obj;
        lineObjectNo = LineObjNo;
        strIndex = StrIdx;
    }
}
