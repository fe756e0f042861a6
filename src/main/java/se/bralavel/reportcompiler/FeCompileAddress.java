/*
 * Resolves report field addresses of kind "FE" by passing form, instance, page, field and row
 * numbers to NativeCallbacks calls keyed by wpDataId and defRoot. Each read first runs
 * setFieldValues, which parses the address attributes into fields and fills instance and row
 * values of -1 from matching loops in the CompilerEnvironmentList. The native call that follows
 * reads the values just stored, and the next lookup overwrites them. getListInterface creates
 * either an instance loop over a form or an endless-row loop over one field. Dates arrive from
 * native code as text and are parsed here into Date objects.
 */
package se.bralavel.reportcompiler;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

import se.bralavel.delphi.NativeCallbacks;
import se.bralavel.util.StringFormat;

public class FeCompileAddress implements CompilerAddressInterface
{
	/**
	 * Passed unchanged to every native call.
	 */
	private long wpDataId;
	private int defRoot = 0;
	private int defInstance = 1;
	private String defForm = "";

	/**
	 * Loop instance and row from the last setLoopInstances call; -1 when no matching loop exists.
	 */
	private int loopInstance;
	private int loopRow;

	/**
	 * Resolved address from the last setFieldValues call, read by the native calls in the method
	 * that made it.
	 */
	private String form;
	private int page;
	private int instance;
	private int field;
	private int row;

	public FeCompileAddress( long wpDataId, int defRoot, String defForm, int defInstance )
	{
		this.wpDataId = wpDataId;
		this.defRoot = defRoot;
		this.defForm = defForm;
		this.defInstance = defInstance;
	}

	private String getForm( Element fieldAddress )
	{
		String form = fieldAddress.getAttribute("form");
		if( form.equals(""))
		{
			form = defForm;
		}
		return form;
	}

	public boolean isThisInterfaceAddress( Element fieldAddress )
	{
		return fieldAddress.getAttribute("kind").equals("FE");
	}

	private void setLoopInstances( CompilerEnvironmentList env, Element fieldAddress )
	{
		// Reset so a loop found for an earlier address does not apply here.
		loopInstance = -1;
		loopRow = -1;
		if( fieldAddress.getAttribute("kind").equals("FE"))
		{
			for( int i = 0; i < env.size(); i++ )
			{
				CompilerListInterface cli = env.get(i);
				if( cli instanceof CompilerInstanceList )
				{
					CompilerInstanceList cil = (CompilerInstanceList)cli;
					// Same-form loops only; with several matching loops of one kind, the last in
					// the environment wins.
					if( cil.getForm().equals(getForm(fieldAddress)))
					{
						if( cil.getTypeOfLoop() == CompilerInstanceList.ENDLESS_LOOP )
						{
							if( fieldAddress.getAttribute("row").equals("-1"))
							{
								loopRow = cil.getCurrentInstance();
							}
						}
						else if( cil.getTypeOfLoop() == CompilerInstanceList.INSTANCE_LOOP )
						{
							if( fieldAddress.getAttribute("instance").equals("-1"))
							{
								loopInstance = cil.getCurrentInstance();
							}
						}
					}	
				}		
			}
		}
	}

	private void setFieldValues( CompilerEnvironmentList env, Element fieldAddress )
	{
		setLoopInstances( env, fieldAddress );
		form = getForm( fieldAddress );
		page = Integer.parseInt(fieldAddress.getAttribute("page"));
		// All four attributes must parse as integers, or NumberFormatException is thrown.
		instance = Integer.parseInt(fieldAddress.getAttribute("instance"));
		field = Integer.parseInt(fieldAddress.getAttribute("field"));
		row = Integer.parseInt(fieldAddress.getAttribute("row"));
		if( instance == -1 )
		{
			// Instance precedence: explicit, then loop, then defInstance; an unfilled row stays -1
			// when no endless loop matches.
			instance = (loopInstance == -1?defInstance:loopInstance);
		}
		if( row == -1 )
		{
			row = loopRow;
		}
	}

	private CompilerListInterface createAndAddFeInstancesToList( CompilerEnvironmentList env, Element fieldAddress )
	{
		String form = getForm( fieldAddress );
        // Native instance numbers come back as long and are narrowed to int below.
        long[] instances = NativeCallbacks.getInstancesFE( wpDataId, defRoot, form );
    	CompilerInstanceList cil = new CompilerInstanceList( CompilerInstanceList.INSTANCE_LOOP, defRoot, form, -1 );
        for( int i = 0; i < instances.length; i++ )
        {
        	cil.addInstance((int)instances[i]);
        }
    	return cil;
	}

	private CompilerListInterface createAndAddFeEndlessRowsToList( CompilerEnvironmentList env, Element fieldAddress )
	{
        setFieldValues( env, fieldAddress );
    
        // Fields that are not endless give null; endless fields loop over rows 1 to rowCount, e.g.
        // 4 rows give 1 to 4.
        if( NativeCallbacks.isEndlessFE( wpDataId, defRoot, form, instance, page, field ))
        {
            int rowCount = (int)NativeCallbacks.getRowCountFE( wpDataId, defRoot, form, instance, page, field );
            return new CompilerInstanceList( CompilerInstanceList.ENDLESS_LOOP, defRoot, form, instance, 1, rowCount );
        }
        return null;
	}

	public CompilerFieldType getFieldType( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
	{
		setFieldValues( env, fieldAddress );
		
		int type = NativeCallbacks.getFieldTypeFE( wpDataId, defRoot, form, instance, page, field );
		switch( type )
		{
			case NativeCallbacks.feDateType:
				return CompilerFieldType.typeDate();
			case NativeCallbacks.feStringType:
				return CompilerFieldType.typeString();
			case NativeCallbacks.feBoolType:
				return CompilerFieldType.typeBoolean();
			case NativeCallbacks.feNumberType:
				return CompilerFieldType.typeNumber();
			case NativeCallbacks.feUndefinedType:
				return CompilerFieldType.typeUndefined();
			// Unknown native type codes throw, with the code inserted into the translated message.
			default:
				throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_unknown_fe_type"),String.valueOf(type)));
		}
	}

	public CompilerListInterface getListInterface( CompilerEnvironmentList env, Element fieldAddress )
	{
		// A field of -1 means the whole form, so the loop runs over its instances; any other field
		// loops over its rows.
		if( fieldAddress.getAttribute("field").equals("-1"))
			return createAndAddFeInstancesToList( env, fieldAddress );
		else
			return createAndAddFeEndlessRowsToList( env, fieldAddress );
	}

    public double getNumberFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
		setFieldValues( env, fieldAddress );
        return NativeCallbacks.getFieldDataNumberFE( wpDataId, defRoot, form, instance, page, field, row );
    }

    public String getStringFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
		setFieldValues( env, fieldAddress );
        return NativeCallbacks.getFieldDataStringFE( wpDataId, defRoot, form, instance, page, field, row );
    }

    public boolean getBooleanFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
		setFieldValues( env, fieldAddress );
        return NativeCallbacks.getFieldDataBoolFE( wpDataId, defRoot, form, instance, page, field, row );
    }

    public Date getDateFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
		setFieldValues( env, fieldAddress );

		String stringDate = NativeCallbacks.getFieldDataDateFE( wpDataId, defRoot, form, instance, page, field, row );
		// An empty string maps to Date(0), which the format methods print as empty.
		if( stringDate.equals(""))
			return new Date(0);

		// Parse the string (YYYY-MM-DD)
		int posi;
		int year;
		int month;
		int day;

		String tmp;

        posi = stringDate.indexOf('-');
		year = Integer.parseInt(stringDate.substring(0,posi));
        tmp = stringDate.substring(posi + 1);
		posi = tmp.indexOf('-');
        // Text is split at its first two hyphens; Calendar months are 0-based, so a text month 12
        // becomes Calendar.DECEMBER.
        month = Integer.parseInt(tmp.substring(0,posi)) - 1 + Calendar.JANUARY;
        tmp = tmp.substring(posi + 1);
        day = Integer.parseInt(tmp);

        // The time is midnight in the default time zone.
        GregorianCalendar gcal = new GregorianCalendar(year,month,day);
		return gcal.getTime();
    }

    public Date getTimeFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
    {
    	// Always throws; formatTimeFieldData reads the date field instead and never calls this.
    	throw new Exception(Translator.getString("exception_time_not_supported_by_fe"));
    }
    
	public CompilerBaseFieldInterface getBaseFieldData( CompilerEnvironmentList env, Element fieldAddress ) throws Exception
	{
		// FE has no method of getting base fields.
		return null;
	}

	public String formatStringFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement ) throws Exception
	{
		// Strings are not formated.
		return getStringFieldData( env, fieldAddress);
	}

	public String formatBooleanFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement ) throws Exception
	{
		return formatElement.getAttribute(getBooleanFieldData(env, fieldAddress )?"true-text":"false-text");
	}

    public String formatNumberFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement, NumericDivider div ) throws Exception
	{
		double number = getNumberFieldData( env, fieldAddress);
		// The divider may rescale the value per the format element; native numbers carry no absent
		// flag, so a value is always printed.
		return FormatCompilerValues.formatDouble(div.UseDivider(formatElement, number), formatElement);
	}

    public String formatDateFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement ) throws Exception
	{
        Date date = getDateFieldData( env, fieldAddress );
        // Date(0) is the empty-text marker from getDateFieldData.
        if( date.getTime() == 0 )
        {
        	return "";
        }
		String dateFormat = formatElement.getAttribute("format");
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
		return FormatCompilerValues.formatDate(gcal, dateFormat);
	}

    public String formatTimeFieldData( CompilerEnvironmentList env, Element fieldAddress, Element formatElement ) throws Exception
	{
        // The time comes from the date field, so its time part is the midnight set by
        // getDateFieldData.
        Date date = getDateFieldData( env, fieldAddress );
        if( date.getTime() == 0 )
        {
        	return "";
        }
		String timeFormat = formatElement.getAttribute("format");
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
		return FormatCompilerValues.formatTime(gcal, timeFormat);
	}
}
