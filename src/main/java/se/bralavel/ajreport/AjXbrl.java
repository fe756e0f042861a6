/*
 * Parses an attribute string such as "xbrltag=x,unit=y" into a key-value map once, at
 * construction. It exposes the xbrltag value as the tag name, along with the start-tag flag.
 */
package se.bralavel.ajreport;

import java.util.HashMap;
import java.util.StringTokenizer;

public class AjXbrl
{
    private String xbrlAttr;
    private String tagName;
    private HashMap mapAttr;
    private boolean startTag;


    public AjXbrl(String xbrlAttr_, boolean startTag_)
    {
        xbrlAttr = xbrlAttr_;
        mapAttr = new HashMap();
        startTag = startTag_;
        parseXbrlString();
    }

    public String getXbrlAttr()
    {
        return xbrlAttr;
    }

    public String getTagName()
    {
        return tagName;
    }

    public HashMap getmap()
    {
        return mapAttr;
    }

    public boolean getStartTag()
    {
        return startTag;
    }

    private void parseXbrlString()
    {
        mapAttr.clear();

        if(xbrlAttr.length() > 0)
        {
            StringTokenizer st = new StringTokenizer(xbrlAttr, ",");

            while (st.hasMoreTokens())
            {
                String token = st.nextToken();

                StringTokenizer keyAndValue = new StringTokenizer(token, "=");
                // Only tokens that split into exactly two parts are kept, so "a=b=c" and "a=" are
                // dropped. StringTokenizer merges repeated delimiters, so "a==b" maps a to b. A
                // repeated key keeps its last value.
                if(keyAndValue.countTokens() == 2)
                {
                    String key = keyAndValue.nextToken();
                    String value = keyAndValue.nextToken();
                    mapAttr.put(key, value);
                }
            }
        }


        // Null when no xbrltag pair was parsed.
        tagName = (String)getmap().get("xbrltag");
    }

}
