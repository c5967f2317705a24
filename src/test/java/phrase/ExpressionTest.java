/*
 * Checks how the interpreter evaluates conditions, arithmetic and type rules on a three-row table
 * n whose second row has a NULL in c. setUp builds the database once for every test and tearDown
 * stops it. Each test passes SQL to rows or run and compares the rows or the collected errors with
 * what SQL's three-valued logic gives for these rows.
 */
package phrase;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rules of the expressions, run through the interpreter on a table holding a NULL.
 */
public class ExpressionTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		run("create database edb in epath;"
			+ "create table n (a integer, c integer, primary key (a));"
			+ "insert into n values (1, 10); insert into n values (2, null); insert into n values (3, 30);");
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@Test
	public void conditionsFollowThreeValuedLogic() throws Exception {
		// Row 1 has c = 10, so c > 15 is false and its negation true; row 2 has NULL, so both are
		// unknown and it drops out; row 3 has 30, so it is excluded.
		assertEquals(list("1"), rows("select a from n where not (c > 15);"));
		// For row 2, unknown OR true is true, so the NULL row still qualifies through a = 2.
		assertEquals(list("2", "3"), rows("select a from n where c > 15 or a = 2;"));
		// Row 2 gives unknown AND false, which is false, so NOT makes it true; row 3 gives true
		// AND true, which is negated away.
		assertEquals(list("1", "2"), rows("select a from n where not (c > 15 and a = 3);"));
		assertEquals(list("3"), rows("select a from n where c <> 10;"));
		assertEquals(list("1", "3"), rows("select a from n where c is not null;"));
		// A constant false conjunct empties the result even where a = 1 is true.
		assertEquals(list(), rows("select a from n where a = 1 and false;"));
	}

	@Test
	public void betweenAndAllOverNulls() throws Exception {
		assertEquals(list("1"), rows("select a from n where c between 5 and 20;"));
		assertEquals(list("3"), rows("select a from n where not (c between 5 and 20);"));
		// With the NULL filtered out the sub-query yields 10 and 30, and every a from 1 to 3 is
		// below both.
		assertEquals(list("1", "2", "3"), rows("select a from n where a < all (select c from n where c is not null);"));
		// The NULL in the sub-query makes each a < NULL unknown, so ALL is never true and no row
		// qualifies.
		assertEquals(list(), rows("select a from n where a < all (select c from n);"));
	}

	@Test
	public void arithmeticAndTypeErrors() throws Exception {
		// a + c is NULL for row 2; row 3 gives 3 + 30 = 33 and 3 * 2 - 1 = 5.
		assertEquals(list("null 3", "33 5"), rows("select a + c, a * 2 - 1 from n where a >= 2;"));
		// Integer division truncates, so 7 / 2 gives 3.
		assertEquals(list("3 -3"), rows("select 7 / 2, -(1 + 2);"));
		run("select a from n where a < 'x';");
		assertTrue(errors, errors.contains("Type error"));
		// the stored view text must parse back to the same expression
		run("create view vw as select a, a * (c - 1) as m from n where c > 15 or a = 1;");
		// Row 1 passes through a = 1 with m = 1 * (10 - 1) = 9, and row 3 gives 3 * (30 - 1) = 87;
		// row 2 is unknown and is left out.
		assertEquals(list("1 9", "3 87"), rows("select * from vw;"));
	}

	@Test
	public void anyOverNullsStaysUnknown() throws Exception {
		// No a equals 10 or 30, but a = NULL is unknown, so ANY is unknown, and so is its
		// negation.
		assertEquals(list(), rows("select a from n where not (a = any (select c from n));"));
	}

	@Test
	public void parenthesisedRightOperandTakesArithmetic() throws Exception {
		// (a) * 10 must be read as one product, matching 10 and 30; row 2 is unknown.
		assertEquals(list("1", "3"), rows("select a from n where c = (a) * 10;"));
	}

	@Test
	public void groupByConstancyLooksIntoAndAndEquality() throws Exception {
		assertEquals(list("false", "false", "true"), rows("select a > 1 and a < 3 from n group by a;"));
		// c is not grouped and not constant within a group of a, so the expression is rejected.
		run("select c = 10 from n group by a;");
		assertFalse(errors.isEmpty());
	}
}
