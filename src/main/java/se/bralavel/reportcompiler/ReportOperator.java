/*
 * Implements one operator node of the report expression tree. getPrio, getOperands and leftToRight
 * describe how the node binds, and e1 and e2 hold its operands. evaluate dispatches on op to an
 * eval method, which evaluates the children and wraps the outcome in a new ReportValue.
 * Comparisons and + require matching operand types unless one side is undefined, which then reads
 * as 0.0, "", false or epoch 0. Subtraction, multiplication, division, negation and the logical
 * operators skip that check and rely on the getters' conversions.
 */
package se.bralavel.reportcompiler;

import se.bralavel.util.StringFormat;

class ReportOperator extends ReportExpression {
    /**
     * Operator codes; op holds one of them, and NOT_SET_OP or any other unlisted code makes
     * getPrio and evaluate throw.
     */
    static final int NOT_SET_OP          = -1;
	static final int LESS_OP             = 0;
	static final int LESS_OR_EQUAL_OP    = 1;
	static final int NOT_EQUAL_OP        = 2;
	static final int GREATER_OR_EQUAL_OP = 3;
	static final int GREATER_OP          = 4;
	static final int EQUAL_OP            = 5;
	static final int NOT_OP              = 6;
	static final int AND_OP              = 7;
	static final int OR_OP               = 8;
	static final int XOR_OP              = 9;
	static final int ADD_OP              = 10;
	static final int SUB_OP              = 11;
	static final int MULT_OP             = 12;
	static final int DIV_OP              = 13;
	static final int CHG_SIGN_OP         = 14;
	
	/**
	 * e1 is the only operand of NOT and CHG_SIGN and the left operand otherwise; e2 is the right
	 * operand and is unused by unary operators. Both start null and must be set before evaluate
	 * runs.
	 */
	ReportExpression e1;
	ReportExpression e2;
	int op;
	
    public ReportOperator(CompilerExpressionEvaluator expressionEvaluator, int op, int startPos) {
    	super(expressionEvaluator, startPos);
    	this.op = op;
		e1 = e2 = null;
        setStartPos(startPos);
    }
	
	/**
	 * Higher numbers bind tighter: unary 7, * and / 6, + and - 5, relational 4, = and <> 3, XOR 2,
	 * AND 1, OR 0. So a + b * c < d groups as (a + (b * c)) < d.
	 */
	public int getPrio() throws Exception {
		switch(op) {
			case LESS_OP: case GREATER_OP: case LESS_OR_EQUAL_OP: case GREATER_OR_EQUAL_OP:         return 4;
			case EQUAL_OP: case NOT_EQUAL_OP:                                                        return 3;
			case XOR_OP:                                                                             return 2;
			case AND_OP:                                                                             return 1; 
			case OR_OP:                                                                              return 0;
			case MULT_OP: case DIV_OP:                                                               return 6; 
			case CHG_SIGN_OP:                                                                        return 7;
			case ADD_OP: case SUB_OP:                                                                return 5;
			case NOT_OP:                                                                             return 7;
			default: throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_illegal_operator"), String.valueOf(op)));
		}
    }
		
	/**
	 * Only NOT and CHG_SIGN take one operand; every other code, invalid ones included, reports
	 * two.
	 */
	public int getOperands() {
        return(op==NOT_OP||op==CHG_SIGN_OP ? 1 : 2);
	}

    /**
     * Unary operators group right to left, so two stacked NOT operators apply the inner one first;
     * binary operators group left to right, so a - b - c means (a - b) - c.
     */
    public boolean leftToRight() {
        return op==NOT_OP||op==CHG_SIGN_OP ? false : true;
    }
	    
    /**
     * Java's && skips p2 when p1 is false, so the right side is then neither evaluated nor
     * type-checked. An undefined operand counts as false, and any non-boolean makes getBoolean
     * throw.
     */
    ReportValue evalAnd (ReportExpression p1, ReportExpression p2) throws Exception {
        return(new ReportValue(getEvaluator(), p1.evaluate().getBoolean() && p2.evaluate().getBoolean(), getStartPos()));
    }
    
    /**
     * || skips p2 once p1 is true.
     */
    ReportValue evalOr (ReportExpression p1, ReportExpression p2) throws Exception {
        return(new ReportValue(getEvaluator(), p1.evaluate().getBoolean() || p2.evaluate().getBoolean(), getStartPos()));
    }
    
    /**
     * XOR has no short cut; both sides are always evaluated.
     */
    ReportValue evalXor (ReportExpression p1, ReportExpression p2) throws Exception {
        return(new ReportValue(getEvaluator(), p1.evaluate().getBoolean() ^ p2.evaluate().getBoolean(), getStartPos()));
    }
    
    /**
     * Types must match unless either side is undefined. The first listed type present on either
     * side picks the branch, and the undefined side reads as that type's default. So undefined = 0
     * is true and undefined = "x" is false. Two undefined operands, or two same-typed values with
     * no branch such as address references, give true.
     */
    ReportValue evalEqual (ReportExpression p1, ReportExpression p2) throws Exception {
		ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"), "="));
		}
		// Numbers compare exactly here, without the EPSILON tolerance used by division and empty.
		if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {		
		    return(
		        new ReportValue(
					getEvaluator(), 
		            rv1.getDouble() == rv2.getDouble(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
			return (
				new ReportValue(
					getEvaluator(), 
					rv1.getString().equals(rv2.getString()), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return (
				new ReportValue(
					getEvaluator(), 
					rv1.getDate().getTime() == rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() == rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.BOOLEAN_VALUE || rv2.getObjectType() == ReportValue.BOOLEAN_VALUE) {
		    return(
		        new ReportValue(
					getEvaluator(), 
		            rv1.getBoolean() == rv2.getBoolean(), getStartPos()));
		} else {
		    return(new ReportValue(getEvaluator(), true, getStartPos())); // En av dem är odefinierad
		} 
    }

    /**
     * Uses the same type check and branch order as evalEqual, but there is no boolean branch. For
     * example, undefined < 5 reads as 0.0 < 5 and is true, while undefined < -1 is false.
     */
    ReportValue evalLess (ReportExpression p1, ReportExpression p2) throws Exception {
		ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
				rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  "<"));
		}

        if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {
            return(
            new ReportValue(
				getEvaluator(), 
            rv1.getDouble() < rv2.getDouble(), getStartPos()));
        } else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
            // compareTo orders strings by UTF-16 code unit, so "B" < "a" is true.
            return(
			new ReportValue(
				getEvaluator(), 
            rv1.getString().compareTo(rv2.getString()) < 0, getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return(
			new ReportValue(
				getEvaluator(), 
			rv1.getDate().getTime() < rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() < rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), true, getStartPos()));
        } else {
			// Reached only when both operands are booleans.
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_do_not_take_boolean"),  "<"));
        }
    }

    /**
     * Mirrors evalLess with <=, so undefined <= 0 reads as 0.0 <= 0 and is true.
     */
    ReportValue evalLessOrEqual (ReportExpression p1, ReportExpression p2) throws Exception {
        ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  "<="));
		}

        if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getDouble() <= rv2.getDouble(), getStartPos()));
        } else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getString().compareTo(rv2.getString()) <= 0, getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getDate().getTime() <= rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() <= rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), true, getStartPos()));
        } else {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_do_not_take_boolean"),  "<="));
        }
    }

    /**
     * Mirrors evalLess with >, including the true result for undefined paired with undefined or
     * boolean.
     */
    ReportValue evalGreater (ReportExpression p1, ReportExpression p2) throws Exception {
        ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  ">"));
		}

        if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getDouble() > rv2.getDouble(), getStartPos()));
        } else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getString().compareTo(rv2.getString()) > 0, getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getDate().getTime() > rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() > rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), true, getStartPos()));
        } else {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_do_not_take_boolean"),  ">"));
        }
    }

   /**
    * Mirrors evalLess with >=.
    */
   ReportValue evalGreaterOrEqual (ReportExpression p1, ReportExpression p2) throws Exception {
        ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  ">="));
		}

        if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getDouble() >= rv2.getDouble(), getStartPos()));
        } else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
            return(new ReportValue(getEvaluator(), rv1.getString().compareTo(rv2.getString()) >= 0, getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getDate().getTime() >= rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() >= rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), true, getStartPos()));
        } else {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_do_not_take_boolean"),  ">="));
        }
    }

   /**
    * Each typed branch negates evalEqual's test, but two undefined operands still give true here,
    * as in evalEqual. Two address references, or other same-typed values with no branch, throw
    * instead of giving a result.
    */
   ReportValue evalNotEqual (ReportExpression p1, ReportExpression p2) throws Exception {
		ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  "<>"));
		}
		if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {		
				return(
					new ReportValue(
						getEvaluator(),
						rv1.getDouble() != rv2.getDouble(), 
						getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
			return (
				new ReportValue(
					getEvaluator(),
					!rv1.getString().equals(rv2.getString()),
					getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.DATE_VALUE || rv2.getObjectType() == ReportValue.DATE_VALUE) {
			return (
				new ReportValue(
				getEvaluator(),
				rv1.getDate().getTime() != rv2.getDate().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.TIME_VALUE || rv2.getObjectType() == ReportValue.TIME_VALUE) {
			return(new ReportValue(getEvaluator(), rv1.getTime().getTime() != rv2.getTime().getTime(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.BOOLEAN_VALUE || rv2.getObjectType() == ReportValue.BOOLEAN_VALUE) {
			return(
				new ReportValue(
					getEvaluator(),
					rv1.getBoolean() != rv2.getBoolean(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), true, getStartPos())); // En av dem är odefinierad
		} else {
			throw new Exception(
				StringFormat.getStringTwoParams(Translator.getString("exception_operator_type_error"), "<>", String.valueOf(rv1.getObjectType()))); 
		} 
    }

    /**
     * Numbers add and strings concatenate, with an undefined side acting as 0.0 or "": undefined +
     * 2 gives 2.0, and "ab" + undefined gives "ab". If neither side is a number or string and one
     * is undefined, the result is a new undefined value. Two booleans, dates or times throw.
     */
    ReportValue evalAdd (ReportExpression p1, ReportExpression p2) throws Exception {
		ReportValue rv1 = p1.evaluate();
		ReportValue rv2 = p2.evaluate();
		if(rv1.getObjectType() != rv2.getObjectType() &&
			rv1.getObjectType() != ReportValue.UNDEFINED_VALUE && rv2.getObjectType() != ReportValue.UNDEFINED_VALUE) {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_must_get_two_identical_types"),  "+"));
		}
		if(rv1.getObjectType() == ReportValue.NUMBER_VALUE || rv2.getObjectType() == ReportValue.NUMBER_VALUE) {
			return (new ReportValue(getEvaluator(), rv1.getDouble() + rv2.getDouble(), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.STRING_VALUE || rv2.getObjectType() == ReportValue.STRING_VALUE) {
			return (new ReportValue(getEvaluator(), rv1.getString().concat(rv2.getString()), getStartPos()));
		} else if(rv1.getObjectType() == ReportValue.UNDEFINED_VALUE || rv2.getObjectType() == ReportValue.UNDEFINED_VALUE) {
			return (new ReportValue(getEvaluator(), getStartPos(), true));
		} else {
			throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_operator_do_not_take_boolean"),  "+"));
		} 
    }

/**
 * No type check: getDouble accepts numbers and undefined (as 0.0) and throws for anything else, so
 * undefined - 3 gives -3.0.
 */
ReportValue evalSub (ReportExpression p1, ReportExpression p2) throws Exception {
    return(new ReportValue(getEvaluator(), p1.evaluate().getDouble() - p2.evaluate().getDouble(), getStartPos()));
}

/**
 * Same operand conversion as evalSub.
 */
ReportValue evalMult (ReportExpression p1, ReportExpression p2) throws Exception {
    return(new ReportValue(getEvaluator(), p1.evaluate().getDouble() * p2.evaluate().getDouble(), getStartPos()));
}

/**
 * The divisor is evaluated first. When it lies within EPSILON of zero, the result is 0.0 and p1 is
 * never evaluated, so 7 / 0.000001 yields 0.0 while 7 / 0.0001 gives 70000.0. An undefined divisor
 * reads as 0.0 and also yields 0.0.
 */
ReportValue evalDiv (ReportExpression p1, ReportExpression p2) throws Exception {
    double i = p2.evaluate().getDouble();
    if(Math.abs(i) < ReportValue.EPSILON) {
        return(new ReportValue(getEvaluator(), 0.0, getStartPos()));
    } else {
        return(new ReportValue(getEvaluator(), p1.evaluate().getDouble() / i, getStartPos()));
    }
}

/**
 * An undefined operand counts as false, so NOT of undefined is true.
 */
ReportValue evalNot (ReportExpression p) throws Exception {
    return(new ReportValue(getEvaluator(), !p.evaluate().getBoolean(), getStartPos()));
}

/**
 * Negating an undefined operand gives -0.0, which equals 0.0 under ==.
 */
ReportValue evalChgSign (ReportExpression p) throws Exception {
	return(new ReportValue(getEvaluator(), -p.evaluate().getDouble(), getStartPos()));
}

/**
 * Unary cases read only e1; any unlisted code throws the same illegal-operator error as getPrio.
 */
ReportValue evaluate() throws Exception {
    switch(op) {
        case NOT_OP          : return(evalNot(e1));
        case CHG_SIGN_OP     : return(evalChgSign(e1));
        case MULT_OP         : return(evalMult(e1,e2));
        case DIV_OP          : return(evalDiv(e1,e2));
        case ADD_OP          : return(evalAdd(e1,e2));
        case SUB_OP          : return(evalSub(e1,e2));
        case LESS_OP         : return(evalLess(e1,e2));
    	case LESS_OR_EQUAL_OP    : return(evalLessOrEqual(e1,e2));
    	case GREATER_OP          : return(evalGreater(e1,e2));
    	case GREATER_OR_EQUAL_OP : return(evalGreaterOrEqual(e1,e2));
        case NOT_EQUAL_OP    : return(evalNotEqual(e1,e2));
    	case EQUAL_OP            : return(evalEqual(e1,e2));
    	case AND_OP          : return(evalAnd(e1,e2));
    	case OR_OP           : return(evalOr(e1,e2));
    	case XOR_OP          : return(evalXor(e1,e2));
    	default: throw new Exception(StringFormat.getStringOneParam(Translator.getString("exception_illegal_operator"), String.valueOf(op)));
    }
}

}
