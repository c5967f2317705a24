/*
 * Checks BEGIN TRANSACTION, COMMIT and ROLLBACK in scripts run through the interpreter on the
 * shared database tdb. The outcome is judged from query output, from SqlTestSupport.errors, which
 * holds the messages of the last run only, and from the KSQL.activeTrans flag.
 */
package InterpreteSQL;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import meldaLio.KSQL;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BEGIN TRANSACTION, COMMIT and ROLLBACK run through the interpreter.
 */
public class TransactionsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		run("create database tdb in tpath;");
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@Test
	public void rollbackLeavesTheTableAsBefore() throws Exception {
		run("create table rb (a integer, b integer, primary key (a)); insert into rb values (1, 10); insert into rb values (2, 20);");
		// Removes the "Execution time" text to the end of its line, so timing differences between
		// runs don't break the comparison.
		String before = run("select * from rb;").replaceAll("Execution time.*", "");
		// Insert, update and delete inside one transaction must all be undone by rollback.
		run("begin transaction; insert into rb values (3, 30); update rb set b = 11 where a = 1;"
			+ " delete from rb where a = 2; rollback;");
		assertEquals("", errors);
		// Rollback must also end the transaction.
		assertFalse(KSQL.activeTrans);
		assertEquals(before, run("select * from rb;").replaceAll("Execution time.*", ""));
		// the index holds again exactly the old keys
		run("insert into rb values (3, 30);");
		assertEquals("", errors);
		// Key 2 is back in the index after the undone delete, so reinserting 2 must fail.
		run("insert into rb values (2, 99);");
		assertFalse(errors.isEmpty());
	}

	@Test
	public void commitKeepsTheRowsAfterARestart() throws Exception {
		run("create table cm (a integer); begin transaction; insert into cm values (1); insert into cm values (2); commit;");
		assertEquals("", errors);
		restart("tdb");
		assertEquals(list("1", "2"), rows("select * from cm;"));
	}

	@Test
	public void ddlInsideATransactionCommitsIt() throws Exception {
		// drop table is DDL run inside an open transaction.
		run("create table dd (a integer); create table other (a integer);"
			+ "begin transaction; insert into dd values (1); drop table other;");
		assertFalse(KSQL.activeTrans);
		// The DDL has already ended the transaction, so this rollback has none to undo and reports
		// an error.
		run("rollback;");
		assertFalse(errors.isEmpty());
		assertEquals(list("1"), rows("select * from dd;"));
	}

	@Test
	public void aFailedStatementInsideATransactionIsUndone() throws Exception {
		run("create table fs (a integer, primary key (a)); insert into fs values (1); insert into fs values (2);");
		// Setting a = 7 on all three rows would repeat the primary key, so the update fails.
		run("begin transaction; insert into fs values (5); update fs set a = 7;");
		assertFalse(errors.isEmpty());
		run("commit;");
		// Only the failed statement is undone: the earlier insert of 5 stays and is committed.
		assertEquals(list("1", "2", "5"), rows("select * from fs;"));
		// Inserting 7 succeeds, so the failed update left no row with a = 7.
		run("insert into fs values (7);");
		assertEquals("", errors);
	}
}
