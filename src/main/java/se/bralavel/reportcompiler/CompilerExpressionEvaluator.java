package se.bralavel.reportcompiler;

import java.util.ArrayList;

import se.bralavel.util.StringFormat;

// purpose: parse an expression and build an internal tree, so that this tree can be evaluated
//
public class CompilerExpressionEvaluator {

ReportCompiler compiler;        // the compiler using this evaluator
CompilerEnvironmentList envList;   // points to CompilerEnvironmentList, so that all variables can be found and used

// constructor
public CompilerExpressionEvaluator() {
	
}     // constructor


public ReportCompiler getCompiler() {
	return compiler;
}

public CompilerEnvironmentList getEnvList() {
	return envList;
}
	
ArrayList elementList;

// skipSpace - skip all spaces from pos and beyond
//    returns position moved beyond all spaces from start position
int skipSpace(String s, int pos) {
	// Only the plain space is skipped; a tab or newline ends up failing as a missing operator or
	// value.
	while ((pos < s.length()) && (s.charAt(pos) == ' ')) {
		pos++;
	}
	return pos;
}  // skipSpace


// checkString - is a given name found at the current position
//    check if a given name is found at the current position in the input string
//
//    returns true   if name was found
//            false  otherwise
//
boolean checkString(String name, String s, int pos) {
	// The length check keeps substring in range, so a name running past the end of s is no match.
	// Case is ignored.
	if (name.length() + pos <= s.length()) {
		return s.substring(pos, pos + name.length()).equalsIgnoreCase(name);
	}
	return false;
}  // checkString


// findFirst - search for the first occurrance of ch between pos and end of string
//      returns the position of the first occurrance of ch
//              -1 if first occurrance of ch wasn't found
//
int findFirst(char ch, String s, int pos) {
	while (pos < s.length()) {
		if (s.charAt(pos) == ch) {
			return pos;
		}
		pos++;
	}
	return -1;
}  // findFirst


// findMatching - find matching character from that position on
//      returns position of the matching character, -1 if there's no matching
//
int findMatching(char ch1, char ch2, String s, int pos) {
	// Starts at level 1 because pos is expected just past an opening ch1. Example: s = "a(b)c)",
	// pos 0: level becomes 2 at 1, 1 at 3 and 0 at 5, so 5 is returned.
	int level = 1;
	while (pos < s.length()) {
		if (s.charAt(pos) == ch1) {
			level++;
		} else {
			if (s.charAt(pos) == ch2) {
				level--;
			}
			if (level == 0) {
				return pos;
			}
		}
		pos++;
	}
	return -1;
}   // findMatching


// generateElementList - generate a list of elements from the string s
//   elementList, the elements that will be concatenated into a tree structure
//
void generateElementList(ArrayList elementList, String s, int startCol) throws Exception {
	int start;
	String name;
	// startCol is the offset of s within the whole expression, so stored positions and most error
	// columns refer to the full input.
	int characterPos = skipSpace(s, 0);
	while (characterPos < s.length()) {
		switch (s.charAt(characterPos)) {
			case '+':
				elementList.add(new ReportOperator(this, ReportOperator.ADD_OP, startCol + characterPos));		// add
				characterPos++;
				break;
			case '-':
				if ((elementList.size() == 0) || (elementList.get(elementList.size() - 1) instanceof ReportOperator)) {
					// its either the beginning of the list or after a binaryoperator, must therefore be an unary operator
					elementList.add(new ReportOperator(this, ReportOperator.CHG_SIGN_OP, startCol + characterPos));
				} else {
					// its not the beginning and not after a binary operator, that must make its a binary operator 
					elementList.add(new ReportOperator(this, ReportOperator.SUB_OP, startCol + characterPos));
				}
				characterPos++;
				break;
			case '*':
				elementList.add(new ReportOperator(this, ReportOperator.MULT_OP, startCol + characterPos));		// multiply
				characterPos++;
				break;
			case '/':
				elementList.add(new ReportOperator(this, ReportOperator.DIV_OP, startCol + characterPos));		// divide
				characterPos++;
				break;
			case '<':
				if (characterPos < s.length()) {
					// At the last character a space stands in for the next one, so the
					// single-character operator is taken.
					switch (characterPos < s.length() - 1 ? s.charAt(characterPos + 1) : ' ') {	
						case '>': 
							elementList.add(new ReportOperator(this, ReportOperator.NOT_EQUAL_OP, startCol + characterPos));		// not equal
							characterPos += 2;
							break;
						case '=': 
							elementList.add(new ReportOperator(this, ReportOperator.LESS_OR_EQUAL_OP, startCol + characterPos));		// less or equal
							characterPos += 2;
							break;
						default: 
							elementList.add(new ReportOperator(this, ReportOperator.LESS_OP, startCol + characterPos));		// less than
							characterPos++;
							break;
					}
				}
				break;
			case '>': 
				if (characterPos < s.length()) {
					switch (characterPos < s.length() - 1 ? s.charAt(characterPos + 1) : ' ') {	
						case '=': 
							elementList.add(new ReportOperator(this, ReportOperator.GREATER_OR_EQUAL_OP, startCol + characterPos));		// greater or equal
							characterPos += 2;
							break;
						default: 
							elementList.add(new ReportOperator(this, ReportOperator.GREATER_OP, startCol + characterPos));		// greater than
							characterPos++;
							break;
					}
				}
				break;
			case '=': 
				elementList.add(new ReportOperator(this, ReportOperator.EQUAL_OP, startCol + characterPos));		// equal
				characterPos++;
				break;
			case '\'':
				// string found, now find closing  '
				start = characterPos + 1;
				// There is no escape: the next quote always ends the string. The stored position
				// is that of the opening quote.
				characterPos = findFirst('\'', s, start);
				if (characterPos >= 0) {
					elementList.add(new ReportValue(this, s.substring(start, characterPos), startCol + start - 1));
					characterPos++;	
				} else {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_termination_of_string"), String.valueOf(start + startCol - 1)));
				}
				break;
			case '(':
				// generate and add expression inpar
				start = characterPos + 1;
				characterPos = findMatching('(', ')', s, start);
				// findMatching gives -1 or a position at or after start, so this tests for a found
				// ')'. "()" gives an empty sublist, which later fails as not being one value.
				if (characterPos > start - 1) {
					ArrayList inpar = new ArrayList();
					// The group stays a nested list until the tree is built; startCol + start
					// keeps its positions relative to the whole expression.
					generateElementList(inpar, s.substring(start, characterPos), startCol + start);
					elementList.add(inpar);
					characterPos++;
				} else {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_termination_of_par"), String.valueOf(start + startCol - 1)));
				}
				break;
			case '[':
				// generate and add address reference
				start = characterPos + 1;
				// Brackets do not nest; the first ']' ends the reference, and "[]" gives an empty
				// name.
				characterPos = findFirst(']', s, start);
				if (characterPos > start - 1) {
					name = s.substring(start, characterPos);
					elementList.add(new ReportAddress(this, name, startCol + start - 1));
					characterPos++;	
				} else {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_termination_of_bracket"), String.valueOf(start + startCol - 1)));
				}
				break;
			default:
				// Keywords match in any case but need a trailing space, so one at the very end or
				// followed directly by '(' is not an operator. They are tried before functions and
				// numbers.
				if (checkString("AND ", s, characterPos)) {
					elementList.add(new ReportOperator(this, ReportOperator.AND_OP, startCol + characterPos));
					characterPos += 4;		// 3 for and and 1 for space
					break;
				}
				if (checkString("OR ", s, characterPos)) {
					elementList.add(new ReportOperator(this, ReportOperator.OR_OP, startCol + characterPos));
					characterPos += 3;		// 2 for or and 1 for space
					break;
				}
				if (checkString("NOT ", s, characterPos)) {
					elementList.add(new ReportOperator(this, ReportOperator.NOT_OP, startCol + characterPos));
					characterPos += 4;		// 3 for not and 1 for space
					break;
				}
				if (checkString("XOR ", s, characterPos)) {
					elementList.add(new ReportOperator(this, ReportOperator.XOR_OP, startCol + characterPos));
					characterPos += 4;		// 3 for xor and 1 for space
					break;
				}
				// look for possible function
				FunctionObj functionObj = new FunctionObj();
				if (isFunction(elementList, s, characterPos, functionObj)) {
					characterPos += functionObj.getJumpOver();
					break;
				}
				// Only digits and dots, with no sign or exponent; a leading minus was already
				// added as CHG_SIGN_OP. "1.2.3" is collected whole and makes parseDouble throw
				// NumberFormatException.
				int numstart = characterPos;
				// look for possible numerical value
				while ((characterPos < s.length()) && ((('0' <= s.charAt(characterPos)) && (s.charAt(characterPos) <= '9')) || (s.charAt(characterPos) == '.'))) {
					characterPos++;
				}
				if (numstart != characterPos) {
					double value = Double.parseDouble(s.substring(numstart, characterPos));
					elementList.add(new ReportValue(this, value, startCol + numstart));
				} else {
					throw new Exception(StringFormat.getStringTwoParams(Translator.getString("exception_operator_or_value_required"), s, String.valueOf(characterPos)));
				} 
				break;
		}
		characterPos = skipSpace(s, characterPos);
	}
}   // generateElementList


// isFunction - check if this point in the element list is a function, if it is, it will be added
//  the name can be followed by a pair of parnthesis with correct number of parameters, each parameter must be resolved to a value
//  PlusMonthsL([month], 1) 
//  returns true if a function was found and added, the positions to jump over are stored in functionObj
//          false if there wasn't any function
//
boolean isFunction(ArrayList elementList, String expression, int startPos, FunctionObj functionObj) throws Exception {
	// Scans letters at level 0 up to the first '('; any other character there, a space or digit
	// included, means no function, and so does running off the end. Example: "Max(1,2)" from
	// startPos 0 gives name "Max", params "1" and "2", jumpOver 8.
	int pos = startPos;

	int parLevel = 0;
	int paramStart = 0;
	while (pos < expression.length()) {
		char pc = expression.charAt(pos);
		if (pc ==  '(') {
			parLevel++;
			if (parLevel == 1) {
				paramStart = pos + 1;
				functionObj.setName(expression.substring(startPos, pos));
			}
		} else {
			if (pc ==  ')') {
				// add function to elementList
				parLevel--;
				if (parLevel == 0) {
					functionObj.setJumpOver(pos - startPos + 1);
					String parameterString = expression.substring(paramStart, pos).trim();
					if (!parameterString.equals("")) {
						functionObj.addParam(parameterString); 
					}
					elementList.add(new ReportFunction(this, startPos, functionObj));  
					return true;
				} 
			} else if (pc ==  ',') {
				// Only commas at the outermost level split parameters, so "f(g(a,b),c)" has two.
				// Quotes are not tracked, so a comma inside a string literal still splits. Blank
				// parameters are dropped, and "f()" gets none.
				if (parLevel == 1) {
					String parameterString1 = expression.substring(paramStart, pos).trim();
					if (!parameterString1.trim().equals("")) {
						functionObj.addParam(parameterString1); 
					}
					paramStart = pos + 1;
				}
			} else if ((parLevel == 0) && ((('A' > pc) || (pc > 'Z')) && ((('a' > pc) || (pc > 'z'))))) {
				return false;
			}
		}
		pos++;
	}
	return false;
}    // isFunction


// getFirstOperatorWithHighestPrio - get the first occurrance of the operator that has highest priority
//     generate any expressions hidden within parentheses to single values
//       returns position for operator to process
//               -1 if none was found
//  
int getFirstOperatorWithHighestPrio(ArrayList elementList) throws Exception {
	int position = 0;
	int maxLevelPos = -1;
	int maxLevel = -1;

	while (position < elementList.size()) {
		// Every pass turns all remaining parenthesised sublists into their single expression
		// before an operator is chosen, so the ReportExpression casts in generateExpressionTree
		// hold.
		if (elementList.get(position) instanceof ArrayList) {
			// expression in parenthesis, generate a single expression instead 
			ArrayList inpar = (ArrayList)elementList.get(position);
			generateExpressionTree(inpar);
			if (inpar.size() == 1) {
				ReportExpression re = (ReportExpression)inpar.get(0);
				elementList.remove(position);
				elementList.add(position, re);
			} else {
                throw new Exception(Translator.getString("exception_one_value"));
			}
		} 
		if (elementList.get(position) instanceof ReportOperator) {
			ReportOperator op = (ReportOperator)elementList.get(position);
			// An operator with e1 set already has its operands and now counts as a value.
			if (op.e1 == null) {
				// A strictly higher prio wins. On equal prio a left-to-right operator keeps the
				// earlier position, while one that is not left-to-right moves the choice to this
				// later position, so such operators group from the right.
				if (maxLevel < op.getPrio()) {
					maxLevel = op.getPrio();
					maxLevelPos = position;
				} else if (maxLevel == op.getPrio()) {
					if (!op.leftToRight()) {
						maxLevelPos = position;
					}
				}
			}
		}
		position++;
	}
	return maxLevelPos;
}    // getFirstOperatorWithHighestPrio


// generateExpressionTree - generate a tree of all elements and operators
//      result will be in elementList[0], if everything went allright
//   
void generateExpressionTree(ArrayList elementList) throws Exception {
	int operatorPos;

	// Each pass folds one operator and its neighbours into one element until one element remains;
	// an empty list is left as it is.
	while (elementList.size() > 1) {
		operatorPos = getFirstOperatorWithHighestPrio(elementList);
		if (operatorPos == -1) {
			throw new Exception(Translator.getString("exception_can_not_find_operator"));
		}

		ReportOperator op = (ReportOperator)elementList.get(operatorPos);
		if (op.getOperands() == 1) {
			// unary operator
			if (operatorPos < elementList.size() - 1) {
				// A unary operator takes only its right neighbour; an operator there that still
				// has no operands is rejected.
				ReportExpression value = (ReportExpression)elementList.remove(operatorPos + 1);
				if ((value instanceof ReportOperator) && (((ReportOperator)value).e1 == null)) {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_unary_operator_must_get_one_operand"), String.valueOf(op.getStartPos())));
				}
				op.e1 = value;
				op.e2 = null;
			} else {
				throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_unary_operator_must_get_one_operand"), String.valueOf(op.getStartPos())));
			}
		} else {
			// binary operator
			if ((0 < operatorPos) && (operatorPos < elementList.size() - 1)) {
				// The right operand is removed first so that operatorPos - 1 still points at the
				// left operand; removing the left one first would shift the right one down and
				// take the wrong element.
				ReportExpression value = (ReportExpression)elementList.remove(operatorPos + 1);
				if ((value instanceof ReportOperator) && (((ReportOperator)value).e1 == null)) {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_binary_op2_error"), String.valueOf(op.getStartPos())));
				}
				op.e2 = value;
				value = (ReportExpression)elementList.remove(operatorPos - 1);
				if ((value instanceof ReportOperator) && (((ReportOperator)value).e1 == null)) {
					throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_binary_op1_error"), String.valueOf(op.getStartPos())));
				}
				op.e1 = value;
			} else {
				throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_binary_op_must_get_two_operands"), String.valueOf(op.getStartPos())));
			}
		}
	}
}   // generateExpressionTree


// parseExpression - entry procedure for parsing an expression and generating a report expression tree
//       parses a string and builds a tree of expression, that will return a true or false-value
//
public boolean parseExpression(
		ReportCompiler compiler,
		CompilerEnvironmentList envlist, 
		String expression) throws Exception {
	ArrayList elementList = new ArrayList();
	// Stored before parsing, because every element is built with this evaluator, whose getters
	// expose these.
	this.compiler = compiler;
	this.envList = envlist;

	// A blank expression is an error, not false.
	if (!expression.trim().equals("")) {
		// generate element list and add to elementlist
		generateElementList(elementList, expression, 0);

		// generate expression tree
		generateExpressionTree(elementList);

		if (elementList.size() == 1) {
			ReportExpression reportExpression = (ReportExpression)elementList.get(0);
			try {
				// evaluate expression; result types: 0 undefined, 1 number, 3 boolean
				ReportValue result = reportExpression.evaluate();
				// Only a boolean result gives true or false; undefined gives false, and a number
				// or string throws.
				if (result.getObjectType() == ReportValue.BOOLEAN_VALUE) {
					return ((Boolean)result.getValue()).booleanValue();
				} else {
					if (result.getObjectType() != ReportValue.UNDEFINED_VALUE) {
						throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_illegal_result_type"), result.getObjectType() == ReportValue.NUMBER_VALUE ? "number" : "string"));
					}
					return false;
				}
			} catch (Exception e) {
				// The illegal result type exception is thrown inside the try, so it also reaches
				// the caller wrapped with the expression.
				throw new Exception(StringFormat.getStringTwoParams(Translator.getString("exception_in_evaluation"), e.getMessage(), expression));
			}
		} else {
			throw new Exception(Translator.getString("exception_op_and_operands_do_not_match"));
		}
	} else {
		throw new Exception(Translator.getString("exception_not_an_expression"));
	}
}  // parseExpression


}    // CompilerExpressionEvaluator class
