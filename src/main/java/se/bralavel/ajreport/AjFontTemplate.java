package se.bralavel.ajreport;

import java.awt.Color;
import java.awt.Font;

/**
 * Font template.
 */
public class AjFontTemplate extends AjBaseTemplate implements Cloneable {
    /**
     * A property left unset here is looked up through getParentTemplate, recursively, until some
     * template sets it. If the chain ends first, the DEFAULT_ value is used. The chain must not
     * loop, or lookups recurse without end.
     */
    AjFontTemplate parentTemplate;
    /**
     * Set only on a root template, and only while a lookup through a linked template is running.
     * It points the root on to that lookup's own parentTemplate.
     */
    AjFontTemplate parentLinkedTemplate;
    /**
     * When set, a lookup visits this linked template and its parents before parentTemplate.
     */
    AjFontTemplate linkedTemplate;

    /**
     * Defaults are static and not final, so changing one changes the fallback of every root
     * template.
     */
    static String DEFAULT_FONT_NAME = "Times New Roman";
    static String DEFAULT_GENERIC_FONT_FAMILY = "";
    static int DEFAULT_FONT_SIZE = 10;
    static int DEFAULT_FONT_UNDERLINED = AjFontTemplate.UNDERLINED_SINGLE;
    static Color DEFAULT_FONT_COLOR = Color.black;
    static Color DEFAULT_BG_COLOR = Color.white;

    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_BOLD = 1;
    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_ITALIC = 2;
    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_UNDERLINED = 4;
    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_SUBSCRIPT = 8;
    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_SUPERSCRIPT = 16;
    /** Constant for font attributes.*/
    public static final int ATTRIBUTE_STRIKETHROUGH = 32;

    /** Constant for underlined font.*/
    public static final int UNDERLINED_SINGLE = 0;
    /** Constant for underlined font.*/
    public static final int UNDERLINED_DOUBLE = 1;
    /** Constant for underlined font.*/
    public static final int UNDERLINED_DOT = 2;
    /** Constant for underlined font.*/
    public static final int UNDERLINED_WORDS_ONLY = 3;
    /** Constant for underlined font.*/
    public static final int UNDERLINED_NOT_USED = 4;

    String genericFontFamily = "";
    String fontName = "";
    /**
     * Unset markers: an empty fontName or genericFontFamily, and fontSize -1, mean inherit. In the
     * attribute masks, a bit in On means set here, a bit in Off means cleared here, and a bit in
     * neither means inherit. setAttributes never leaves a bit in both.
     */
    int fontSize = -1;                //-1 = not defined
    int fontAttributesOn = 0;         //0; not defined (none on)
    int fontAttributesOff = 0;        //0; not defined (none on)
    int fontUnderlined = UNDERLINED_SINGLE;
    /**
     * fontColor and bgColor are read only while their use flag is true. The color setters turn the
     * flag on.
     */
    Color fontColor = DEFAULT_FONT_COLOR;
    boolean useFontColor = false;
    Color bgColor =  DEFAULT_BG_COLOR;
    boolean useBgColor = false;

    /**
     * Create a new font template with a given name and parent template.
     * The default parent is always the document template.
     * @param parentTemplate AjFontTemplate
     */
    public AjFontTemplate(AjFontTemplate parentTemplate) {
        super("");
        this.parentTemplate = parentTemplate;
        this.linkedTemplate = null;
        this.parentLinkedTemplate = null;
    }

    /**
     * Create a new font template.
     * The default parent is always the document template.
     * @param parentTemplate parent template.
     * @param name template name.
     */
    public AjFontTemplate(AjFontTemplate parentTemplate, String name) {
        super(name);
        this.parentTemplate = parentTemplate;
        this.linkedTemplate = null;
        this.parentLinkedTemplate = null;
    }

    /**
     * Create a new font template with a given name and parent template.
     * The default parent is always the document template.
     * @param parentTemplate AjFontTemplate
     * @param linkedTemplate AjFontTemplate
     */
    public AjFontTemplate(AjFontTemplate parentTemplate, AjFontTemplate linkedTemplate) {
        super("");
        this.parentTemplate = parentTemplate;
        this.linkedTemplate = linkedTemplate;
        this.parentLinkedTemplate = null;
    }

    /**
     * Create a new font template.
     * The default parent is always the document template.
     * @param parentTemplate parent template.
     * @param name template name.
     * @param linkedTemplate linked template.
     */
    public AjFontTemplate(AjFontTemplate parentTemplate, String name, AjFontTemplate linkedTemplate) {
        super(name);
        this.parentTemplate = parentTemplate;
        this.linkedTemplate = linkedTemplate;
        this.parentLinkedTemplate = null;
    }

    /**
     * clone.
     * @return Object
     */
    public Object clone() {
        // Fields are copied one by one, so a new field must be added here too. linkedTemplate is
        // shared, not cloned, and parentLinkedTemplate is not copied.
        AjFontTemplate copy = new AjFontTemplate(this.parentTemplate, this.getName());
        copy.genericFontFamily = genericFontFamily;
        copy.linkedTemplate = linkedTemplate;
        copy.fontName = fontName;
        copy.fontSize = fontSize;
        copy.fontAttributesOn = fontAttributesOn;
        copy.fontAttributesOff = fontAttributesOff;
        copy.fontUnderlined = fontUnderlined;
        copy.fontColor = fontColor;
        copy.useFontColor = useFontColor;
        copy.bgColor =  bgColor;
        copy.useBgColor = useBgColor;
        return copy;
    }

    /**
     * get default generic font family given a font name.
     * @param fontName String
     * @return String
     */
    String getDefaultGenericFamily(String fontName) {
        //Get default generic family
        String genFamily =  new Font(fontName, Font.PLAIN, 10).getFamily();  //Size is dummy.
        // Matches the family AWT resolves for the name, not the name itself, so the result can
        // depend on the fonts installed.
        if (genFamily.equalsIgnoreCase("Times New Roman")
            || genFamily.equalsIgnoreCase("Times Roman")
            || genFamily.equalsIgnoreCase("Palatino")
            || genFamily.equalsIgnoreCase("Times")
            || genFamily.equalsIgnoreCase("Serif")) {
            return "roman";
        } else if (genFamily.equalsIgnoreCase("Arial")
            || genFamily.equalsIgnoreCase("Helvetica")
            || genFamily.equalsIgnoreCase("Avant Garde")) {
                return "swiss";
        } else if (genFamily.equalsIgnoreCase("Courier New")
            || genFamily.equalsIgnoreCase("Elite")
            || genFamily.equalsIgnoreCase("Pica")) {
                return "modern";
        } else {
            return DEFAULT_GENERIC_FONT_FAMILY;
        }
    }

    /**
     * Get generic font family.
     * @return String
     */
    public String getGenericFontFamily() {
        //Return specified font family, if any.
        if (genericFontFamily.equals("")) {
            //Return default font family, if any.
            if (fontName.equals("")) {
                // The parent is asked only when neither a family nor a font name is set here. A
                // template with its own font name derives the family from that name, even if a
                // parent set a family.
                linkTemplates();
                //Get Font family from parent
                AjFontTemplate parentTmplt = getParentTemplate();
                String result;
                if (parentTmplt != null) {
                    result = parentTmplt.getGenericFontFamily();
                } else {
                    result = getDefaultGenericFamily(DEFAULT_FONT_NAME);
                }
                unlinkTemplates();
                return result;
            } else {
                return getDefaultGenericFamily(fontName);
            }
        } else {
            return genericFontFamily;
        }
    }

    /**
     * Return specified font name, if any.
     * Else return default font name from parent template.
     * @return String
     */
    public String getFontName() {
        if (fontName.equals("")) {
            // Every inherited lookup links before calling getParentTemplate and unlinks after.
            // This way a linked template's chain is searched first, then this template's own
            // parent.
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            String result;
            if (parentTmplt != null) {
                result = parentTmplt.getFontName();
            } else {
                result = DEFAULT_FONT_NAME;
            }
            unlinkTemplates();
            return result;
        } else {
            return fontName;
        }
    }

    /**
     * Return specified font size, if any.
     * Else return default font size from parent template.
     * @return int
     */
    public int getFontSize() {
        // Only -1 means unset. A size of 0 or another negative value is returned as set.
        if (fontSize == -1) {
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            int result;
            if (parentTmplt != null) {
                result = parentTmplt.getFontSize();
            } else {
                result = DEFAULT_FONT_SIZE;
            }
            unlinkTemplates();
            return result;
        } else {
            return fontSize;
        }
    }

    /**
     * Return font attributes not unspecified; as an OR combination.
     * @param attributesOn Get attributes set to on if true, else set to to off.
     * @return int
     */
    public int getAttributes(boolean attributesOn) {
        // Raw masks of this template only; nothing is inherited.
        if (attributesOn) {
            return fontAttributesOn;
        } else {
            return fontAttributesOff;
        }
    }

    /**
     * Return the status and value of bold font.<br>
     * Usage example:<br>
     * FontState fontState = getBold();<br>
     * if (fontState.getUsed()) {<br>
     * ...Font bold introduced here.<br>
     * ...Bold property: fontState.getValue()<br>
     * } else {<br>
     * ...Font bold not used here. (The actual bold value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getBold() {
        // Tri-state result. Bold in On gives (used, true), bold in Off gives (used, false), and
        // neither asks the parent. At the root, neither gives (false, false). For example, On=1,
        // Off=0 gives (true, true).
        if (((fontAttributesOn & ATTRIBUTE_BOLD) == 0)
             && ((fontAttributesOff & ATTRIBUTE_BOLD) == 0)) {
            //Font bold not used here.
            //Return inherited Bold.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getBold();
            } else {
                fontState = new FontState(false, false);
            }
            unlinkTemplates();
            return fontState;
        } else {
            return new FontState(true,
                                 ((fontAttributesOn & ATTRIBUTE_BOLD) != 0));
        }
    }

    /**
     * Return the status and value of italic font.<br>
     * Usage example:<br>
     * FontState fontState = getItalic();<br>
     * if (fontState.getUsed()) {<br>
     * ...Font italic introduced here.<br>
     * ...Italic property: fontState.getValue()<br>
     * } else {<br>
     * ...Font italic not used here. (The actual italic value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getItalic() {
        if (((fontAttributesOn & ATTRIBUTE_ITALIC) == 0)
             && ((fontAttributesOff & ATTRIBUTE_ITALIC) == 0)) {
            //Font italic not used here.
            //Return inherited italic.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getItalic();
            } else {
                fontState = new FontState(false, false);
            }
            unlinkTemplates();
            return fontState;
        } else {
            return new FontState(true,
                                 ((fontAttributesOn & ATTRIBUTE_ITALIC) != 0));
        }
    }

    /**
     * Return the state and value of subscripted font.<br>
     * Usage example:<br>
     * FontState fontState = getSubScript();<br>
     * if (fontState.getUsed()) {<br>
     * ...Using of font subscripted introduced here.<br>
     * ...Subscript property status: fontState.getValue()<br>
     * } else {<br>
     * ...Using of font subscripted not introduced here.<br>
     * (The actual subscripted value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getSubScript() {
        if (((fontAttributesOn & ATTRIBUTE_SUBSCRIPT) == 0)
             && ((fontAttributesOff & ATTRIBUTE_SUBSCRIPT) == 0)) {
            //Using of font subscripted influence here.
            //Return inherited subscripted.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getSubScript();
            } else {
                fontState = new FontState(false, false);
            }
            unlinkTemplates();
            return fontState;
        } else {
            return new FontState(true,
                                 ((fontAttributesOn & ATTRIBUTE_SUBSCRIPT) != 0));
        }
    }
    /**
     * Return the state and value of superscripted font.<br>
     * Usage example:<br>
     * FontState fontState = getSuperScript();<br>
     * if (fontState.getUsed()) {<br>
     * ...Using of font superscripted introduced here.<br>
     * ...Superscript property status: fontState.getValue()<br>
     * } else {<br>
     * ...Using of font superscripted not introduced here.<br>
     * (The actual superscripted value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getSuperScript() {
        if (((fontAttributesOn & ATTRIBUTE_SUPERSCRIPT) == 0)
             && ((fontAttributesOff & ATTRIBUTE_SUPERSCRIPT) == 0)) {
            //Using of font superscripted influence here.
            //Return inherited superscripted.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getSuperScript();
            } else {
                fontState = new FontState(false, false);
            }
            unlinkTemplates();
            return fontState;
        } else {
            return new FontState(true,
                                 ((fontAttributesOn & ATTRIBUTE_SUPERSCRIPT) != 0));
        }
    }

    /**
     * Return underlined exist and its possible variant value.<br>
     * Usage example:<br>
     * FontState fontState = getUnderlined();<br>
     * if (fontState.getUsed()) {<br>
     * ...Using of underlining exist here.<br>
     * ...Underlined property variant value: fontState.getIntValue()<br>
     * } else {<br>
     * ...Using of underlining not exist here.<br>
     * (The actual underlined value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getUnderlined() {
        // Underline uses the int form of FontState. When on, intValue is fontUnderlined (0 to 4).
        // When off, or at the root, intValue is ATTRIBUTE_UNDERLINED, which is 4, the same as
        // UNDERLINED_NOT_USED. The boolean value stays false, so getValue and getStateOn are false
        // for every underline state.
        if ((fontAttributesOn & ATTRIBUTE_UNDERLINED) != 0) {
            //return true value;
            return new FontState(true, fontUnderlined);
        } else if ((fontAttributesOff & ATTRIBUTE_UNDERLINED) != 0) {
            //return false value;
            return new FontState(true, ATTRIBUTE_UNDERLINED);
        } else {
            //Return inherited underlined.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getUnderlined();
            } else {
                //Return default font underlined = "Not used".
                fontState = new FontState(false, ATTRIBUTE_UNDERLINED);
            }
            unlinkTemplates();
            return fontState;
        }
    }

    /**
     * Return the state and value of striked out font.<br>
     * Usage example:<br>
     * FontState fontState = getStrikethrough();<br>
     * if (fontState.getUsed()) {<br>
     * ...Font striked out introduced here.<br>
     * ...Striked out property: fontState.getValue()<br>
     * } else {<br>
     * ...Font striked out not introduced here. (The actual striked out value is inherited from parent style.)<br>
     * }
     * @return FontState
     */
    public FontState getStrikethrough() {
        if (((fontAttributesOn & ATTRIBUTE_STRIKETHROUGH) == 0)
             && ((fontAttributesOff & ATTRIBUTE_STRIKETHROUGH) == 0)) {
            //Font striked out influence here.
            //Return inherited striked out.
            FontState fontState;
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            if (parentTmplt != null) {
                fontState = parentTmplt.getStrikethrough();
            } else {
                fontState = new FontState(false, false);
            }
            unlinkTemplates();
            return fontState;
        } else {
            return new FontState(true,
                                 ((fontAttributesOn & ATTRIBUTE_STRIKETHROUGH) != 0));
        }
    }

    /**
     * Use color.
     * @return boolean
     */
    public boolean getUseFontColor() {
        linkTemplates();
        AjFontTemplate parentTmplt = getParentTemplate();
        // Unlike getFontColor, this is true if any template up the chain sets the flag. The color
        // itself comes from the nearest template that sets it.
        boolean result =  useFontColor || (parentTmplt != null && parentTmplt.getUseFontColor());
        unlinkTemplates();
        return result;
    }

    /**
     * Get font color.
     * @return Color
     */
    public Color getFontColor() {
        if (!useFontColor) {
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            Color result;
            if (parentTmplt != null) {
                result = parentTmplt.getFontColor();
            } else {
                result = DEFAULT_FONT_COLOR;
            }
            unlinkTemplates();
            return result;
        } else {
            return fontColor;
        }
    }

    /**
     * Get use background color. Return true or false.
     * @return boolean
     */
    public boolean getUseBgColor() {
        linkTemplates();
        AjFontTemplate parentTmplt = getParentTemplate();
        boolean result = useBgColor || (parentTmplt != null && parentTmplt.getUseBgColor());
        unlinkTemplates();
        return result;
    }

    /**
     * Get background color.
     * @return Color
     */
    public Color getBgColor() {
        if (!useBgColor) {
            linkTemplates();
            AjFontTemplate parentTmplt = getParentTemplate();
            Color result;
            if (parentTmplt != null) {
                result = parentTmplt.getBgColor();
            } else {
                result = DEFAULT_BG_COLOR;
            }
            unlinkTemplates();
            return result;
        } else {
            return bgColor;
        }
    }

    /**
     * Set generic font family.
     * @param genericFontFamilyParam String
     */
    public void setGenericFontFamily(String genericFontFamilyParam) {
        this.genericFontFamily = genericFontFamilyParam;
    }

    /**
     * Set font name.
     * @param fontNameParam String
     */
    public void setFontName(String fontNameParam) {
        this.fontName = fontNameParam;
    }

    /**
     * Set font size.
     * @param fontSizeParam int
     */
    public void setFontSize(int fontSizeParam) {
        this.fontSize = fontSizeParam;
    }

    /**
     * Set font attributes.
     * @param attributesOn boolean
     * @param modifyAttributes int
     */
    public void setAttributes(boolean attributesOn, int modifyAttributes) {
        //Adjust attribute values (=0) (1,2..+4..)
        if (fontAttributesOn == -1) {
            // -1 is treated as no bits. This class always starts the masks at 0.
            fontAttributesOn = 0;
        }
        if (fontAttributesOff == -1) {
            fontAttributesOff = 0;
        }

        // Turning subscript on marks superscript off, and the reverse. If both bits are passed
        // together, subscript ends in On and superscript in Off. For example, modify=24 gives
        // On=8, Off=16.
        if (attributesOn) {
            fontAttributesOn = fontAttributesOn | modifyAttributes;
            // XOR with 0xFFFF clears the given bits and keeps the rest of the low 16 bits. For
            // example, Off=3 with modify=1 gives 3 & 0xFFFE = 2, so bold leaves Off as it enters
            // On.
            fontAttributesOff = fontAttributesOff & (0xFFFF ^ modifyAttributes);

            //Modifications by group
            if ((modifyAttributes & ATTRIBUTE_SUBSCRIPT) != 0) {
                //Set turn off for superscript
                setAttributes(false, ATTRIBUTE_SUPERSCRIPT);
            } else if ((modifyAttributes & ATTRIBUTE_SUPERSCRIPT) != 0) {
                //Set turn off for subscript
                setAttributes(false, ATTRIBUTE_SUBSCRIPT);
            }
        } else {
            // Bits turned off are recorded in Off, which blocks inheriting them. They are not
            // returned to the unset state.
            fontAttributesOn = fontAttributesOn & (0xFFFF ^ modifyAttributes);
            fontAttributesOff = fontAttributesOff | modifyAttributes;
        }
    }

    /**
     * Set font underlined value.
     * @param fontUnderlinedVal int
     */
    public void setFontUnderlined(int fontUnderlinedVal) {
        // Does not turn underline on. The style takes effect only while ATTRIBUTE_UNDERLINED is in
        // the On mask.
        fontUnderlined = fontUnderlinedVal;
    }

    /**
     * Set font color.
     * @param fontColor Color
     */
    public void setFontColor(Color fontColor) {
        // No method in this class clears useFontColor again.
        this.fontColor = fontColor;
        this.useFontColor = true;
    }

    /**
     * Set background color.
     * @param bgColor Color
     */
    public void setBgColor(Color bgColor) {
        this.bgColor = bgColor;
        this.useBgColor = true;
    }

    /**
     * Getter for the parentTemplate variable.
     * @return AjFontTemplate
     */
    private AjFontTemplate getParentTemplate() {
        // A template with linkedTemplate set reaches its own parentTemplate only through the link
        // that linkTemplates sets up at the linked chain's root.
        if (linkedTemplate != null) {
            return linkedTemplate;
        } else {
            if (parentLinkedTemplate != null) {
                return parentLinkedTemplate;
            } else {
                return parentTemplate;
            }
        }
    }

    /**
     * Link templates.
     */
    private void linkTemplates() {
        // Stores parentTemplate at the root of the linked template's parent chain. The lookup
        // order then becomes this template, linkedTemplate and its parents, then parentTemplate.
        // Because this changes fields on other templates, two lookups over shared templates must
        // not run at the same time.
        if (linkedTemplate != null) {
            //Circular linking is stopped by setLinkedTemplate()
            linkedTemplate.setLinkedTemplate(parentTemplate);
        }
    }

    /**
     * Unlink templates.
     */
    private void unlinkTemplates() {
        if (linkedTemplate != null) {
            // Clears the link stored at that root. Every linkTemplates call must be paired with
            // this one.
            linkedTemplate.setLinkedTemplate(null);
        }
    }

    /**
     * Setter for the linkedTemplate variable.
     * @param fontTemplate AjFontTemplate
     */
    public void setLinkedTemplate(AjFontTemplate fontTemplate) {
        // Walks up parentTemplate to the root, and only the root keeps the value, in
        // parentLinkedTemplate. Each non-root on the way has its own linkedTemplate cleared.
        if (this.parentTemplate != null) {
            //Stop circular linking before
            this.parentTemplate.setLinkedTemplate(fontTemplate);
            this.linkedTemplate = null;
        } else {
            this.parentLinkedTemplate = fontTemplate;
        }
    }

    /**
     * Concatenate member attributes of this instance with member attributes of this specified instance.
     * @param specificTemplate AjFontTemplate
     * @return AjFontTemplate
     */
    public AjFontTemplate concatAttributes(AjFontTemplate specificTemplate) {
        // Works in place: this template is changed and returned, not a copy. genericFontFamily is
        // not merged.
        AjFontTemplate concatTemplate = this;
        if (!specificTemplate.fontName.equals("")) {
            concatTemplate.fontName = specificTemplate.fontName;
        }
        if (specificTemplate.fontSize != -1) {
            concatTemplate.fontSize = specificTemplate.fontSize;
        }
        int tmpAttributesOn = specificTemplate.fontAttributesOn == -1 ? 0 : specificTemplate.fontAttributesOn;
        int tmpAttributesOff = specificTemplate.fontAttributesOff == -1 ? 0 : specificTemplate.fontAttributesOff;

        // The order of these four steps leaves each bit in exactly one mask, with the specific
        // template winning. For example, this On=1 with specific Off=1 gives On=0 and Off=1.
        concatTemplate.fontAttributesOn |= tmpAttributesOn;
        concatTemplate.fontAttributesOn &= 0xFFFF ^ tmpAttributesOff;
        concatTemplate.fontAttributesOff &= 0xFFFF ^ tmpAttributesOn;
        concatTemplate.fontAttributesOff |= tmpAttributesOff;

        // The underline style is taken only when the specific template turns underline on.
        if ((tmpAttributesOn & ATTRIBUTE_UNDERLINED) != 0) {
            concatTemplate.fontUnderlined = specificTemplate.fontUnderlined;
        }
        if (specificTemplate.useFontColor) {
            concatTemplate.fontColor = specificTemplate.fontColor;
            concatTemplate.useFontColor = specificTemplate.useFontColor;
        }
        if (specificTemplate.useBgColor) {
            concatTemplate.bgColor = specificTemplate.bgColor;
            concatTemplate.useBgColor = specificTemplate.useBgColor;
        }
        return concatTemplate;
    } //concatAttributes

    /**
     * Contains the state and value of a certain font template.
     */
    public class FontState  {
        /**
         * This is an inner class, so creating one needs an AjFontTemplate instance. The boolean
         * constructor leaves intValue 0, and the int constructor leaves value false.
         */
        private boolean used = false;
        private boolean value = false;
        private int intValue = 0;

        /**
         * FontState
         * @param used boolean
         * @param value boolean
         */
        public FontState(boolean used, boolean value) {
            this.used = used;
            this.value = value;
        }

        /**
         * FontState
         * @param used boolean
         * @param intValue int
         */
        public FontState(boolean used, int intValue) {
            this.used = used;
            this.intValue = intValue;
        }

        /**
         * Get the state.
         * @return boolean
         */
        public boolean getUsed() {
            return used;
        }

        /**
         * Get the state.
         * @return boolean
         */
        public boolean getValue() {
            return value;
        }

        /**
         * Get the state.
         * @return int
         */
        public int getIntValue() {
            return intValue;
        }

        /**
         * getStateOn.
         * Get true, if both state (used and value) are true.
         * @return boolean
         */
        public boolean getStateOn() {
            if (used && value) {
                return true;
            } else {
                return false;
            }
        }
    } //class FontState
} //class AjFontTemplate
