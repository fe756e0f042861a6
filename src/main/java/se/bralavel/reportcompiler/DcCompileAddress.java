/*
 * Resolves report field addresses whose kind attribute is "DC" or "DC_Long" against a DCApi store.
 * It turns XML address elements into Path objects and reads, types and formats the values found
 * there. Every read goes through getPath, which first calls setLoopInstances so that instance and
 * row numbers left as -1 in the address are filled from the current iteration of matching loops in
 * the CompilerEnvironmentList. For DC_Long it also writes the current loop instances back into the
 * store. The loop results are kept in fields, so each getPath call overwrites the loop context
 * left by the previous one. getListInterface builds the loop lists that later appear in that
 * environment: instance lists, endless-row lists or DC_Long instance ranges.
 */
package se.bralavel.reportcompiler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

import se.bralavel.dc.DCApi;
import se.bralavel.dc.base.BArg;
import se.bralavel.dc.base.BParam;
import se.bralavel.dc.base.Meta;
import se.bralavel.dc.base.Path;
import se.bralavel.dc.base.Value;
import se.bralavel.dc.base.ValueDate;
import se.bralavel.dc.base.ValueDouble;
import se.bralavel.dc.base.ValueInt;
import se.bralavel.dc.base.ValueNothing;
import se.bralavel.dc.base.ValueSsn;
import se.bralavel.dc.base.ValueString;
import se.bralavel.dc.base.ValueUndefined;

public class DcCompileAddress implements CompilerAddressInterface
{
	/**
	 * Store queried by every read and type lookup; the def* values are used when an address leaves
	 * root, form or instance unset.
	 */
	DCApi dcApi = null;
	int defRoot;
	String defForm;
	int defInstance;
	/**
	 * Current instance and row of matching DC loops from the last setLoopInstances call; -1 means
	 * no loop applies, so the address's own or default values are used.
	 */
	int dcLoopInstance = -1;
	int dcLoopEndless = -1;
	/**
	 * Built from the form of the first DC_Long address seen and then reused for all later DC_Long
	 * lookups.
	 */
	Path dcLongExportMultPath = null;
	/**
	 * Integer instance numbers written to dcLongExportMultPath; the list is rebuilt on every
	 * DC_Long lookup.
	 */
	ArrayList dcLongLoopInstances;

	public DcCompileAddress( DCApi api, int defRoot, String defForm, int defInstance )
	{
		this.dcApi = api;
		this.defRoot = defRoot;
		this.defForm = defForm;
		this.defInstance = defInstance;

		dcLongLoopInstances = new ArrayList();
	}

	public boolean isThisInterfaceAddress( Element fieldAddress )
	{
		if( fieldAddress.getAttribute("kind").equals("DC") ||
			fieldAddress.getAttribute("kind").equals("DC_Long"))
			return true;
		return false;
	}

	public CompilerFieldType getFieldType( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
	{
		// Any exception while building the path or querying the type, such as a non-numeric
		// instance attribute, yields the undefined type instead of propagating.
		try
		{
			// Map the DC field type code to a compiler field type.
			switch( dcApi.getType( getPath( env, fieldAddress )))
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
					return CompilerFieldType.typeNumber();
	
				case 4:
					return CompilerFieldType.typeBoolean();
	
				case 9:
				case 11:
					return CompilerFieldType.typeString();
	
				case 10:
					return CompilerFieldType.typeDate();
				// Codes outside 0 to 11 give null, so callers see null as well as the undefined
				// type.
				default:
					return null;
			}
		}
		catch( java.lang.Exception e )
		{
			return CompilerFieldType.typeUndefined();
		}
	}

	public CompilerListInterface getListInterface( CompilerEnvironmentList env, Element fieldAddress )
	{
		// A field attribute of -1 means the address names a whole form, so the loop runs over its
		// instances; any other field loops over that field's rows.
		if( fieldAddress.getAttribute("kind").equals("DC"))
        {
        	if( fieldAddress.getAttribute("field").equals("-1"))
        		return createAndAddDcInstancesToList( env, fieldAddress );
        	else
        		return createAndAddDcEndlessRowsToList( env, fieldAddress );
        }
		else if( fieldAddress.getAttribute("kind").equals("DC_Long"))
		{
			return createAndAddDcLongInstancesToList( env, fieldAddress );
		}
		return null;
	}

    public double getNumberFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
    	return _getNumberFieldData( env, fieldAddress).value;
    }

    /**
     * Pairs a number with a flag telling whether the store held no value, so formatNumberFieldData
     * can print an empty string rather than 0.
     */
    private class DoubleBoolean
    {
    	public double value;
    	public boolean nothingValue;

    	public DoubleBoolean( double value, boolean nothingValue )
    	{
    		this.value = value;
    		this.nothingValue = nothingValue;
    	}
    }

	/**
	 * ValueDouble and ValueInt become doubles; ValueNothing and ValueUndefined become 0 with the
	 * flag set; any other value class throws.
	 */
	private DoubleBoolean _getNumberFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
	{
		Path path = getPath( env, fieldAddress );
		Value value = dcApi.getData( path );
		if( value instanceof ValueDouble )
		{
			int factorForPercent = 1;
			int type = dcApi.getType( path );
			// Field type code 7 scales the value by 100, e.g. a stored 0.25 is returned as 25.0.
			if( type == 7 )
				factorForPercent = 100;
			return new DoubleBoolean(((ValueDouble)value).getDouble() * factorForPercent,false );
		}
		else if( value instanceof ValueInt )
		{
			int factorForPercent = 1;
			int type = dcApi.getType( path );
			if( type == 7 )
				factorForPercent = 100;
			return new DoubleBoolean(((ValueInt)value).getDouble() * factorForPercent,false );
		}
		else if( value instanceof ValueNothing || value instanceof ValueUndefined )
		{
			return new DoubleBoolean(0,true);
		}
		throw new Exception(Translator.getString("exception_illegal_number_type"));
	}

	public String getStringFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
		Path path = getPath( env, fieldAddress );
		Value value = dcApi.getData( path );
		// String and ValueSsn values are returned as text, absent values as an empty string, and
		// any other value class throws.
		if( value instanceof ValueString )
		{
			return ((ValueString)dcApi.getData( getPath( env, fieldAddress ))).getString();
		}
		else if( value instanceof ValueSsn )
		{
			return ((ValueSsn)dcApi.getData( getPath( env, fieldAddress ))).ssn.toString();
		}
		else if( value instanceof ValueNothing || value instanceof ValueUndefined )
		{
			return "";
		}

		throw new Exception(Translator.getString("exception_illegal_string_type"));
	}

    public boolean getBooleanFieldData( CompilerEnvironmentList env, Element fieldAddress ) 
    {
		Value value = dcApi.getData( getPath( env, fieldAddress ));
		// Only ValueNothing gives false directly; any other value, undefined included, is read
		// through getInt, where non-zero means true.
		if( value instanceof ValueNothing )
			return false;
		return value.getInt() != 0;
	}

    public Date getDateFieldData( CompilerEnvironmentList env, Element fieldAddress )
    {
		Value value = dcApi.getData( getPath( env, fieldAddress ));
		if( value.isNothing() || value.isUndefined())
			return null;
		ValueDate valueDate = (ValueDate)value;
        // The stored month is 1-based while Calendar months start at JANUARY, so a stored month 3
        // becomes Calendar.MARCH; the time is midnight in the default time zone.
        GregorianCalendar gcal = new GregorianCalendar(valueDate.getYear(),valueDate.getMonth()-1+Calendar.JANUARY,valueDate.getDay());
		return gcal.getTime();
	}

    public Date getTimeFieldData( CompilerEnvironmentList env, Element fieldAddress )
    {
    	// Always null; formatTimeFieldData formats the date value instead.
    	return null;
    }

	public CompilerBaseFieldInterface getBaseFieldData( CompilerEnvironmentList env, Element fieldAddress )
	{
		// DC has no method of getting base fields.
		return null;
	}

	public String formatStringFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement ) throws Exception
	{
		// Strings are not formated.
		return getStringFieldData( env, fieldAddress);
	}

	public String formatBooleanFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement )
	{
		// The format element supplies the printed text for each state through its true-text and
		// false-text attributes.
		return formatElement.getAttribute(getBooleanFieldData(env, fieldAddress )?"true-text":"false-text");
	}

    public String formatNumberFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement, NumericDivider div ) throws Exception
	{
    	DoubleBoolean db = _getNumberFieldData( env, fieldAddress );
    	// Absent values print as empty rather than as 0.
    	if( db.nothingValue )
    	{
    		return "";
    	}
    	db.value = div.UseDivider( formatElement, db.value );
		return FormatCompilerValues.formatDouble(db.value, formatElement);
	}

    public String formatDateFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement )
	{
        Date date = getDateFieldData( env, fieldAddress );

        // getDateFieldData gives null for nothing or undefined values, which print as empty.
        if( date == null )
        {
        	return "";
        }
		String dateFormat = formatElement.getAttribute("format");
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
		return FormatCompilerValues.formatDate(gcal, dateFormat);
	}

	public String formatTimeFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement )
	{
        // The time comes from the date field, so its time part is the midnight set by
        // getDateFieldData.
        Date date = getDateFieldData( env, fieldAddress );
        if( date == null )
        {
        	return "";
        }
		String timeFormat = formatElement.getAttribute("format");
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
		return FormatCompilerValues.formatTime(gcal, timeFormat);
	}

	private void setDcLongLoopInstances()
	{
		// Each Integer becomes a ValueInt and the whole array is written at once, e.g. instances 2
		// and 5 store two entries.
		Value[] values = new Value[dcLongLoopInstances.size()];
		for( int i = 0; i < dcLongLoopInstances.size(); i++ )
		{
			values[i] = new ValueInt(((Integer)dcLongLoopInstances.get(i)).intValue());
		}
		dcApi.setData( dcLongExportMultPath, values );
	}

	private void setLoopInstances( CompilerEnvironmentList env, Element fieldAddress )
	{
		if( fieldAddress.getAttribute("kind").equals("DC"))
        {
			// Reset first so a loop found for an earlier address does not apply to this one.
			dcLoopInstance = -1;
			dcLoopEndless = -1;
			for( int i = 0; i < env.size(); i++ )
			{
				CompilerListInterface cli = env.get(i);
				if( cli instanceof CompilerInstanceList )
				{
					CompilerInstanceList cil = (CompilerInstanceList)cli;
					// Only loops over the same form count: an endless loop supplies the row only
					// when the address row is -1, an instance loop the instance only when the
					// address instance is -1, and with several matches the last in the environment
					// wins.
					if( cil.getForm().equals(getForm(fieldAddress)))
					{
						if( cil.getTypeOfLoop() == CompilerInstanceList.ENDLESS_LOOP )
						{
							if( fieldAddress.getAttribute("row").equals("-1"))
							{
								dcLoopEndless = cil.getCurrentInstance();
							}
						}
						else if( cil.getTypeOfLoop() == CompilerInstanceList.INSTANCE_LOOP )
						{
							if( fieldAddress.getAttribute("instance").equals("-1"))
							{
								dcLoopInstance = cil.getCurrentInstance();
							}
						}
					}	
				}		
			}
        }
		else if( fieldAddress.getAttribute("kind").equals("DC_Long"))
		{
			dcLongLoopInstances.clear();
			// An explicit page-instance attribute replaces the environment scan and gives a
			// one-element list.
			if( fieldAddress.hasAttribute("page-instance"))
			{
				dcLongLoopInstances.add( new Integer(fieldAddress.getAttribute("page-instance")));
			}
			else
			{
				for( int i = 0; i < env.size(); i++ )
				{
					CompilerListInterface cli = env.get(i);
					if( cli instanceof CompilerInstanceList )
					{
						CompilerInstanceList cil = (CompilerInstanceList)cli;
						if( cil.getForm().equals(getForm(fieldAddress)) &&
							cil.getTypeOfLoop() == CompilerInstanceList.INSTANCE_LOOP )
						{
							// Every matching instance loop adds its current instance, in
							// environment order.
							dcLongLoopInstances.add( new Integer(cil.getCurrentInstance()));
						}	
					}		
				}
			}
			if( dcLongExportMultPath == null )
				dcLongExportMultPath = new Path("B"+getForm(fieldAddress),"QExportMult",defRoot,defInstance);
			// Written on every DC_Long lookup, before the QExport_ field is read, so the store
			// sees the current loop instances.
			setDcLongLoopInstances();
		}
	}

	private String getForm( Element fieldAddress )
	{
		String form = fieldAddress.getAttribute("form");
		// DOM getAttribute returns an empty string for a missing attribute, so a missing form also
		// falls back to defForm.
		if( form.equals(""))
		{
			form = defForm;
		}
		return form;
	}

	private Path getPath( CompilerEnvironmentList env, Element fieldAddress )
	{
		// Loop context must be refreshed before the instance and row are chosen below.
		setLoopInstances( env, fieldAddress );
		if( fieldAddress.getAttribute("kind").equals("DC"))
        {
			// Instance precedence: explicit attribute, then the current instance loop, then
			// defInstance.
			int inst = defInstance;
			String instString = fieldAddress.getAttribute("instance");
			if( !instString.equals("-1"))
			{
				inst = Integer.parseInt(instString);
			}
			else
			{
				if( dcLoopInstance != -1 )
				{
					inst = dcLoopInstance;
				}
			}
			String rowString = fieldAddress.getAttribute("row");
			// A row is added when the address gives one or an endless loop supplies one; address
			// rows are 1-based and become 0-based, e.g. row "3" gives 2, while a loop row is used
			// unchanged. Page 2 field 7 gives the field name "sid2 F7 value".
			if( !rowString.equals("-1") || dcLoopEndless != -1 )
				return new Path( "B"+getForm(fieldAddress),"sid"+fieldAddress.getAttribute("page")+" F"+fieldAddress.getAttribute("field")+" value", defRoot,inst, rowString.equals("-1")?dcLoopEndless:(Integer.parseInt(rowString)-1));
			else
				return new Path( "B"+getForm(fieldAddress),"sid"+fieldAddress.getAttribute("page")+" F"+fieldAddress.getAttribute("field")+" value", defRoot,inst);
        }
		else if( fieldAddress.getAttribute("kind").equals("DC_Long"))
		{
			// DC_Long fields are always read at defInstance; loop instances reach the store
			// through QExportMult instead.
			return new Path( "B"+getForm(fieldAddress),"QExport_"+fieldAddress.getAttribute("longname"),defRoot,defInstance);
		}
		return null;
	}

	private CompilerListInterface createAndAddDcInstancesToList( CompilerEnvironmentList env, Element fieldAddress )
	{
		String form = getForm( fieldAddress );
	    // Instance -1 and no range: instances are added one by one from the form metadata below.
	    CompilerInstanceList cil = new CompilerInstanceList( CompilerInstanceList.INSTANCE_LOOP, defRoot, form, -1 );
		// This form-level path, with an empty field name and instance -1, is queried for metadata,
		// and only entries with tag 1 add their instance numbers.
		Path bPath = new Path( "B"+form, "", defRoot, -1 );
		BArg bArgMeta = dcApi.getMetaData( bPath );
	    if( bArgMeta != null )
	    {
			for( int y = 0; y < BArg.getCount( bArgMeta ); y++ )
			{
				Meta meta = BParam.getMeta( BArg.getDataList( bArgMeta, y ));
				if( meta.tag == 1 )
				{
					cil.addInstance( meta.getInst());
				}
		    }
	    }
	    return cil;
	}

	private CompilerListInterface createAndAddDcEndlessRowsToList( CompilerEnvironmentList env, Element fieldAddress )
	{
		int rowCount = -1;

	    // The path text loses its last word, then the next, then one more unless that one starts
	    // with "E"; " RowCount" is appended and the result is parsed as the row-count path.
	    String pathString = getPath( env, fieldAddress ).binToStr();
	    String removeField = pathString.substring(0,pathString.lastIndexOf(" "));
	    String removeRow = removeField.substring(0,removeField.lastIndexOf(" "));
	    int posInst = removeRow.lastIndexOf(" ");
	    if( !removeRow.substring( posInst + 1, posInst + 2 ).equals("E") )
	    	removeRow = removeRow.substring( 0, posInst );	    	        

	    String rowCountPath = removeRow.concat(" RowCount");

        Path rowCountPathObject = new Path( rowCountPath );
        Value value = dcApi.getData( rowCountPathObject );
        // Without a ValueInt there, rowCount stays -1 and the range becomes 0 to -2.
        if( value != null )
        {
        	if( value instanceof ValueInt )
        	{
        		rowCount = ((ValueInt)value).getInt();
        	}
        }

        String form = getForm( fieldAddress );
    	// Rows run 0-based from 0 to rowCount-1, e.g. 4 rows give 0 to 3, matching getPath, which
    	// uses loop rows unchanged.
    	return new CompilerInstanceList( CompilerInstanceList.ENDLESS_LOOP, defRoot, form, rowCountPathObject.getInst(), 0, rowCount - 1 );
	}

	private CompilerListInterface createAndAddDcLongInstancesToList( CompilerEnvironmentList env, Element fieldAddress )
	{
		// Refreshes QExportMult before the QExport_ field is read.
		setLoopInstances( env, fieldAddress );
		String form = getForm( fieldAddress );
		String longName = fieldAddress.getAttribute("longname");

		Path pathQExportXXX;
		try
		{
			pathQExportXXX = new Path( "B"+form, "QExport_"+longName, defRoot, defInstance );
		}
		catch( NullPointerException ne )
		{
			System.out.println("DcCompileAddress.createAndAddDcLongInstancesToList. Field does not exist: B"+form+" QExport_"+longName);
			return null;
		}
		Value value = null;
		// For codes 0 and 3 the value is the instance count, giving instances 1 to count; for code
		// 4 a value of 1 gives the single instance 1. Other codes, absent values and other code 4
		// values give null.
		switch( dcApi.getType( pathQExportXXX ))
		{
			case 0:
			case 3:
			{
				value = dcApi.getData( pathQExportXXX );
				if( value.isNothing()||value.isUndefined())
					return null;
				int instances = value.getInt();
				return new CompilerInstanceList( CompilerInstanceList.INSTANCE_LOOP, defRoot, form, defInstance, 1, instances );
			}
			case 4:
			{
				value = dcApi.getData( pathQExportXXX );
				if( value.isNothing()||value.isUndefined())
					return null;
				boolean insert = (value.getInt() == 1);
				if( insert )
				{
					return new CompilerInstanceList( CompilerInstanceList.INSTANCE_LOOP, defRoot, form, defInstance, 1, 1 );
				}
			}
		}
		return null;
	}
}
