/*
 * Evaluates condition expressions with CompilerExpressionEvaluator and an empty
 * CompilerEnvironmentList. It checks operator precedence, comparisons of numbers, strings and time
 * values, and the exact error messages for malformed expressions.
 */
package se.bralavel.reportcompiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExpressionEvaluatorTest {

	/**
	 * The first argument is null and the environment list is empty, so the expressions in these
	 * tests use only literals and time(...).
	 */
	static boolean eval(String expression) throws Exception {
		return new CompilerExpressionEvaluator().parseExpression(null, new CompilerEnvironmentList(), expression);
	}

	@Test
	void evaluatesOperatorsByPrecedence() throws Exception {
		// Multiplication binds first: 2 + 12 = 14.
		assertTrue(eval("2 + 3 * 4 = 14"));
		assertTrue(eval("(2 + 3) * 4 = 20"));
		assertTrue(eval("-2 + 5 = 3"));
		// Division by zero gives 0 instead of throwing.
		assertTrue(eval("10 / 0 = 0"));
		assertTrue(eval("1 < 2 AND 3 >= 3"));
		assertFalse(eval("1 > 2 OR 2 <= 1"));
		// AND binds tighter than OR: the expression is 1 = 1 OR (1 = 2 AND 1 = 3), which is true.
		assertTrue(eval("1 = 1 OR 1 = 2 AND 1 = 3"));
		assertTrue(eval("NOT (1 = 2)"));
		assertTrue(eval("1 = 1 XOR 1 = 2"));
		assertTrue(eval("'abc' = 'abc' AND 'abc' <> 'abd'"));
		assertTrue(eval("'abc' < 'abd'"));
		assertTrue(eval("time(10, 0, 0) > time(9, 59, 59)"));
		assertFalse(eval("time(8, 0, 0) = time(9, 0, 0)"));
	}

	@Test
	void reportsBadExpressions() {
		// Positions count from zero, and the opening quote in "1 = 'abc" is at index 4.
		assertEquals("The string at position 4 is not closed", assertThrows(Exception.class, () -> eval("1 = 'abc")).getMessage());
		assertEquals("The parenthesis at position 0 is not closed", assertThrows(Exception.class, () -> eval("(1 = 1")).getMessage());
		assertTrue(assertThrows(Exception.class, () -> eval("1 = 'a'")).getMessage().startsWith("The operator = must get two values of the same type in the expression"));
		assertEquals("Can not find an operator", assertThrows(Exception.class, () -> eval("1 2")).getMessage());
		// A whole expression that gives a number instead of a truth value is rejected.
		assertTrue(assertThrows(Exception.class, () -> eval("1 + 2")).getMessage().startsWith("The expression gives a number"));
		assertTrue(assertThrows(Exception.class, () -> eval("1 = ?")).getMessage().startsWith("An operator or a value is required at"));
		// The timeout makes a parser that loops on a trailing < or > fail the test instead of
		// hanging it.
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> {
			assertThrows(Exception.class, () -> eval("1 <"));
			assertThrows(Exception.class, () -> eval("1 >"));
		});
	}
}
