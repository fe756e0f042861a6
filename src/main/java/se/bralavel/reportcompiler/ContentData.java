package se.bralavel.reportcompiler;

// struct
class ContentData {

/**
 * These flags only ever go from false to true, except containsSumField, which its setter can
 * clear.
 */
private boolean fieldExist = false;
private boolean valueInAnyField = false;
private boolean textExist = false;
private boolean containsSumField = false;

public ContentData() {
	super();
}

// getFieldExist - return true if one or more fields exist
boolean getFieldExist() {
	return fieldExist;
}

// getValueInAnyField - return true if data exists in any field in any instance ()
boolean getValueInAnyField() {
	return valueInAnyField;
}

// getTextExist - return true if text exist on the current part
boolean getTextExist() {
	return textExist;
}

// getContainsSumField - return true if any part contains a sum field
boolean getContainsSumField() {
	return containsSumField;
}

// setContainsSumField - set the value of containsSumField
void setContainsSumField(boolean containsSumField) {
	this.containsSumField = containsSumField;
}

// foundField - set fieldExists to true
void foundField() {
	fieldExist = true;
}

// foundFieldWithData - data exists in a field
void foundFieldWithData() {
	valueInAnyField = true;
}

// foundText - text was found
void foundText(String name) {
	// An empty name leaves textExist unchanged and never clears an earlier hit.
	textExist |= !name.equals("");
}

// concat - add data to current contentData
void concat(ContentData contentData) {
	// Merging ORs each flag, so combining never clears a flag already set here.
	fieldExist |= contentData.fieldExist;
	valueInAnyField |= contentData.valueInAnyField;
	textExist |= contentData.textExist;
	containsSumField |= contentData.containsSumField;
}

} // class ContentData
