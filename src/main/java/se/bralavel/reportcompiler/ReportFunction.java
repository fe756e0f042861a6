/*
 * Evaluates a built-in report function call once, while the object is being constructed. The
 * call's name and argument count select an entry in the static functions table. getParam turns
 * each argument into a ReportValue, and the matching helper (empty, date or time) computes the
 * result. The constructor then copies that result's type and value into this object. Table indices
 * must match the constructor's switch cases, so the static block and the switch have to change
 * together.
 */
package se.bralavel.reportcompiler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Element;

import se.bralavel.util.StringFormat;

class ReportFunction extends ReportValue {
	FunctionObj function;
	/**
	 * Signature table filled by the static block; slot i must describe the function handled by
	 * case i of the constructor's switch.
	 */
	static Functions functions[] = new Functions[3];

	static {
		setFunction(0, "empty", new int[] { CompilerFieldType.ADDRESS_REF }, CompilerFieldType.BOOLEAN);
		setFunction(1, "date", new int[] {
			CompilerFieldType.NUMBER, CompilerFieldType.NUMBER, CompilerFieldType.NUMBER }, CompilerFieldType.DATE);
		setFunction(2, "time", new int[] {
			CompilerFieldType.NUMBER, CompilerFieldType.NUMBER, CompilerFieldType.NUMBER }, CompilerFieldType.DATE);
	}

	public ReportFunction(
		CompilerExpressionEvaluator expressionEvaluator,
		int startPos,
		FunctionObj function)
		throws Exception {
		// Passing false leaves the type unset and the value null; both are copied from the
		// computed result at the end of the constructor, and the inherited evaluate then returns
		// this object.
		super(expressionEvaluator, startPos, false);
		this.function = function;

		ReportValue value;

		// An unknown name or a wrong argument count gives -1, which falls to the default branch
		// and throws.
		int functionNo = getFunctionNo();
		switch (functionNo) {
			case 0 : // empty
				value = empty(getParam(functionNo, 0));
				break;
			case 1 : // date
				value =
					date(
						getParam(functionNo, 0),
						getParam(functionNo, 1),
						getParam(functionNo, 2));
				break;
			case 2 : // time
				value =
					time(
						getParam(functionNo, 0),
						getParam(functionNo, 1),
						getParam(functionNo, 2));
				break;
			default :
				throw new Exception(
					StringFormat.getStringOneParam(
						Translator.getString("exception_function_not_supported"),
						this.function.getName()));
		}
		setObjectType(value.getObjectType());
		setValue(value.getValue());
	}

	/**
	 * Argument no is zero-based. If the signature expects an address reference and the argument is
	 * a single ReportAddress, its field attributes are wrapped without evaluation. Otherwise the
	 * element list is reduced to a tree that must collapse to one root, which is evaluated. Errors
	 * number arguments from one.
	 */
	private ReportValue getParam(int functionNo, int no) throws Exception {
		ArrayList param = new ArrayList();

		getEvaluator().generateElementList(param, function.getParam(no), getStartPos());

		// Kolla om det enbart är en adressreferens
		if (param.size() == 1 && functions[functionNo].getParam(no) == CompilerFieldType.ADDRESS_REF && param.get(0) instanceof ReportAddress) {
			ReportAddress address = (ReportAddress) param.get(0);
			return new ReportValue(
				address.getEvaluator(),
				getCompiler().getFieldAddressAttributesForRef(address.addrRef),
				address.getStartPos());
		}

		// Annars bygg upp träd
		getEvaluator().generateExpressionTree(param);

		// Kolla om allt är korrekt byggt
		if (param.size() == 1) {
			return (
				(ReportExpression) param.get(0)).evaluate();
		} else {
			throw new Exception(
				StringFormat.getStringTwoParams(
					Translator.getString("exception_error_in_function_param"),
					function.getName(),
					String.valueOf(no + 1)));
		}
	}

	/**
	 * A match needs both a case-insensitive name match and the same argument count, so a known
	 * name with too many or too few arguments counts as unsupported.
	 */
	private int getFunctionNo() {
		for (int i = 0; i < functions.length; i++) {
			if (functions[i].getName().equalsIgnoreCase(function.getName())
				&& functions[i].getParamCount() == function.getParamCount()) {
				return i;
			}
		}
		return -1;
	}

	private static void setFunction(
		int no,
		String name,
		int params[],
		int returnType) {
		functions[no] = new Functions(name, params, returnType);
	}

	/**
	 * Emptiness depends on the field's type: undefined is empty; TIME and BASEFIELD never are;
	 * strings when equal to ""; numbers within EPSILON of zero (0.000004 is empty, 0.00002 is
	 * not); booleans when false; dates at epoch millisecond 0. Other type codes throw, as does an
	 * address no interface handles.
	 */
	private ReportValue empty(ReportValue param) throws Exception {
		Element element = (Element)param.getValue();
		CompilerAddressInterface compilerAddressInterface = 
			getCompiler().getInterfaceThatHandlesAddress(element);
		if(compilerAddressInterface != null) {
			CompilerFieldType returnCode =
				compilerAddressInterface.getFieldType(getEnvList(), element);
			boolean empty;
			// Field type codes as reported by the address interface
			switch(returnCode.get()) {
				case CompilerFieldType.UNDEFINED:
					empty = true;
					break;
				case CompilerFieldType.TIME: 
				case CompilerFieldType.BASEFIELD:
					empty = false;
					break;
				case CompilerFieldType.STRING :
					empty = compilerAddressInterface.getStringFieldData(getEnvList(), element).equals("");
					break;
				case CompilerFieldType.NUMBER :
					empty = Math.abs(compilerAddressInterface.getNumberFieldData(getEnvList(), element)) < EPSILON;
					break;
				case CompilerFieldType.BOOLEAN :
					empty = !compilerAddressInterface.getBooleanFieldData(getEnvList(), element);
					break;
				case CompilerFieldType.DATE :
					Date date = compilerAddressInterface.getDateFieldData(getEnvList(), element);
					empty = date.getTime() == 0L;
					break;
				default:
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_function_param_type"), String.valueOf(returnCode.get())));
			}
			return(new ReportValue(getEvaluator(), empty, getStartPos()));
		} else {
			throw new Exception(Translator.getString("exception_can_not_find_interface") + element.getAttribute("kind"));
		}
	}

	/**
	 * Months are one-based: a month argument of 3 becomes 3 - 1 + Calendar.JANUARY = 2, Calendar's
	 * March. The int casts truncate fractions, and the default lenient calendar rolls a day of 32
	 * into the next month.
	 */
	private ReportValue date(
		ReportValue year,
		ReportValue month,
		ReportValue day)
		throws Exception {
		Date date =
			(new GregorianCalendar(
				(int) year.getDouble(),
				(int) month.getDouble() - 1 + Calendar.JANUARY,
				(int) day.getDouble()))
				.getTime();
		return (new ReportValue(getEvaluator(), date, true, getStartPos()));
	}

	private ReportValue time(
		ReportValue hour,
		ReportValue minute,
		ReportValue second)
		throws Exception {
		// The calendar date is fixed at year 0, month 0, day 1, so times built here from in-range
		// arguments differ only by their time of day.
		Date date =
			(new GregorianCalendar(
				0,
				0,
				1,
				(int) hour.getDouble(),
				(int) minute.getDouble(),
				(int) second.getDouble()))
				.getTime();
		return (new ReportValue(getEvaluator(), date, false, getStartPos()));
	}

}
