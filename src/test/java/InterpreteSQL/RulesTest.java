/*
 * Checks, through SQL given to the shared test support, that the interpreter refuses statements
 * that break primary key, unique, foreign key and index limits. It also checks that foreign key
 * delete actions are applied, and that type, syntax and missing-table errors are reported while
 * later statements still run. setUp starts from an empty state and creates one database that every
 * test adds its own tables to, which is why each test uses different table names. After each run a
 * test reads errors, which is empty when the statements succeeded. Some tests restart the database
 * before reading rows, so the state they check is the one reloaded from it.
 */
package InterpreteSQL;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Integrity rules and error recovery of the interpreter.
 */
public class RulesTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		run("create database rdb in rpath;");
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@Test
	public void primaryKeyAndUniqueViolationsAreRefused() throws Exception {
		run("create table kt (a integer, b integer, primary key (a), unique (b)); insert into kt values (1, 10);");
		// Key 1 is already taken by the row (1, 10), so this insert must fail.
		run("insert into kt values (1, 20);");
		assertFalse(errors.isEmpty());
		// The key is new here, but b = 10 repeats the unique column.
		run("insert into kt values (2, 10);");
		assertFalse(errors.isEmpty());
		// The first update matches no row and succeeds; once (3, 30) exists, the second update
		// tries to give row 3 the b already held by row 1 and is refused.
		run("update kt set b = 10 where a = 3; insert into kt values (3, 30); update kt set b = 10 where a = 3;");
		assertFalse(errors.isEmpty());
		// Restarting reloads the table, so the rows below show that none of the refused statements
		// left data behind.
		restart("rdb");
		assertEquals(list("1 10", "3 30"), rows("select * from kt;"));
	}

	/** a key too long for the second index fails the INSERT or UPDATE and leaves no entry in the first */
	@Test
	public void aKeyRefusedByAnIndexFailsTheStatement() throws Exception {
		// 250 characters fit the varchar(300) column, so the refusal can only come from index lks.
		String big = "x".repeat(250);
		run("create table lk (a integer, s varchar(300), primary key (a)); create index lks on lk (s);");
		run("insert into lk values (1, '" + big + "');");
		assertTrue(errors, errors.contains("INSERT Failure"));
		// This succeeds only if the failed insert left nothing under key 1 in the primary key
		// index.
		run("insert into lk values (1, 'a');");
		assertEquals("", errors);
		run("update lk set s = '" + big + "' where a = 1;");
		assertTrue(errors, errors.contains("UPDATE Failure"));
		// The refused update left s unchanged, so the row is still found by its old value.
		assertEquals(list("1"), rows("select a from lk where s = 'a';"));
	}

	@Test
	public void foreignKeyIsEnforcedOnInsert() throws Exception {
		run("create table fp (a integer, primary key (a)); create table fc (c integer, r integer, primary key (c),"
			+ " foreign key (r) references fp on delete no action); insert into fp values (1);");
		// No fp row has a = 2.
		run("insert into fc values (1, 2);");
		assertFalse(errors.isEmpty());
		// A null foreign key needs no parent row and is accepted.
		run("insert into fc values (2, 1); insert into fc values (3, null);");
		assertEquals("", errors);
		assertEquals(list("2 1", "3 null"), rows("select * from fc;"));
	}

	@Test
	public void foreignKeyActionsOnDelete() throws Exception {
		run("create table dp (a integer, primary key (a));"
			+ "create table dcas (c integer, r integer, primary key (c), foreign key (r) references dp on delete cascade);"
			+ "create table dnul (c integer, r integer, primary key (c), foreign key (r) references dp on delete set null);"
			+ "create table dno (c integer, r integer, primary key (c), foreign key (r) references dp on delete no action);"
			+ "insert into dp values (1); insert into dp values (2); insert into dp values (3);"
			+ "insert into dcas values (10, 1); insert into dnul values (20, 2); insert into dno values (30, 3);");
		// Row 3 is still referenced by dno, whose action is no action, so the whole delete is
		// refused.
		run("delete from dp where a = 3;");
		assertFalse(errors.isEmpty());
		// Removes parents 1 and 2: dcas row 10 is deleted by cascade and dnul row 20 gets a null
		// r, while dno refers only to 3.
		run("delete from dp where a < 3;");
		assertEquals("", errors);
		restart("rdb");
		assertEquals(list("3"), rows("select * from dp;"));
		assertEquals(list(), rows("select * from dcas;"));
		assertEquals(list("20 null"), rows("select * from dnul;"));
		assertEquals(list("30 3"), rows("select * from dno;"));
	}

	/** a cascade that reaches a row referencing itself deletes it */
	@Test
	public void cascadeReachesARowThatReferencesItself() throws Exception {
		run("create table sp (a integer, primary key (a));"
			+ "create table sc (b integer, r integer, s integer, primary key (b), foreign key (r) references sp on delete cascade);"
			+ "alter table sc add foreign key fss (s) references sc on delete cascade;"
			+ "insert into sp values (1); insert into sc values (10, 1, null); update sc set s = 10 where b = 10;");
		// The cascade deletes sc row 10, which also references itself through s; the statement
		// must finish without error and leave sc empty.
		run("delete from sp where a = 1;");
		assertEquals("", errors);
		assertEquals(list(), rows("select * from sc;"));
	}

	@Test
	public void typeAndSyntaxErrorsAreReportedAndTheNextStatementRuns() throws Exception {
		// Each statement is handled on its own: the integer-to-text comparison and the misspelt
		// selec fail, yet both inserts around them still run.
		run("create table et (a integer);"
			+ "select * from et where a = 'text';"
			+ "insert into et values (1);"
			+ "selec * from et;"
			+ "insert into et values (2);");
		assertTrue(errors, errors.contains("Type error"));
		assertTrue(errors, errors.contains("selec"));
		assertEquals(list("1", "2"), rows("select * from et;"));
	}

	@Test
	public void unknownTableIsReported() throws Exception {
		// The error text names the missing table, both for a query and for an insert.
		run("select * from nosuchtable;");
		assertTrue(errors, errors.contains("nosuchtable"));
		run("insert into nosuchtable values (1);");
		assertTrue(errors, errors.contains("nosuchtable"));
	}

	@Test
	public void setNullThatWouldDuplicateAUniqueKeyIsRefused() throws Exception {
		// After the final delete in this string, uc row 5 already holds a null r from set null.
		run("create table up (a integer, primary key (a)); create table uc (c integer, r integer, primary key (c), unique (r),"
			+ " foreign key (r) references up on delete set null); insert into up values (1); insert into up values (2);"
			+ " insert into uc values (5, 1); insert into uc values (6, 2); delete from up where a = 1;");
		// Setting r of row 6 to null as well would put a second null in the unique column r, so
		// the delete is refused and row 6 keeps r = 2.
		run("delete from up where a = 2;");
		assertFalse(errors.isEmpty());
		assertEquals(list("5 null", "6 2"), rows("select * from uc;"));
	}

	@Test
	public void aViewOverADroppedTableReportsTheMissingTable() throws Exception {
		// Dropping gt leaves the view gv defined over a table that no longer exists.
		run("create table gt (a integer); create view gv as select a from gt; drop table gt;");
		run("select * from gv;");
		assertTrue(errors, errors.contains("gt does not exist"));
	}
}
