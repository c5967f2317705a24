/*
 * Runs each SQL statement through Main.go via SqlTestSupport and checks its effect either in query
 * output or in the catalogue classes GC_*. Most checks come after restart, which stops and starts
 * the system and reconnects, so they test what survived on disk. All tests share the database sdb,
 * created once in setUp, so every test uses its own table names. A test that switches to another
 * database connects back to sdb, since the test order is not fixed.
 */
package InterpreteSQL;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per statement of the SQL interpreter, each run through Main.go on a script and read
 * back (query output or catalogue) after a stop and start of the system.
 */
public class StatementsTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// startFresh wipes JRS_directory, sets server mode and resets the interpreter's
		// transaction state before starting the system.
		startFresh();
		// Later tests run statements without a connect, relying on sdb being the current database
		// after its creation.
		run("create database sdb in spath;");
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@Test
	public void createDatabaseThenConnect() throws Exception {
		// Creating cdb makes it current, as the disconnect shows, so it is disconnected and then
		// reopened through restart.
		run("create database cdb in cpath; disconnect cdb;");
		restart("cdb");
		assertTrue(GC_SYSDB.isIn("cdb"));
		assertEquals("cdb", BDConnect.dbName());
		// A newly created database must already hold the system catalogue tables and their
		// columns.
		assertTrue(GC_SYSTABLE.isIn("SYSFOREIGNKEYS"));
		assertTrue(GC_SYSCOLS.isIn("IDXNAME", "SYSINDEXES"));
		// Makes sdb current again for the tests that follow.
		run("connect sdb;");
	}

	@Test
	public void disconnectAndDropDatabase() throws Exception {
		run("create database ddb in dpath; disconnect ddb;");
		// After a disconnect no database is current.
		assertNull(BDConnect.dbName());
		run("connect ddb; drop database ddb;");
		restart("sdb");
		assertFalse(GC_SYSDB.isIn("ddb"));
		// errors holds only the last run, here the "connect sdb;" inside restart.
		assertEquals("", errors);
	}

	@Test
	public void createTableWithKeys() throws Exception {
		// The script mixes named and unnamed keys and the three delete actions, so the tests below
		// can check default names and action codes.
		run("create table ct1 (a integer, b varchar(10) not null, primary key (a));"
			+ "create table ct2 (x integer, y integer, z integer, u boolean, primary key px (x), unique uy (y),"
			+ " foreign key f1 (y) references ct1 on delete set null,"
			+ " foreign key f2 (z) references ct1 on delete no action);"
			+ "create table ct3 (k integer, r integer, primary key (k), foreign key (r) references ct1 on delete cascade);");
		assertEquals("", errors);
		restart("sdb");
		assertEquals("varchar(10)", GC_SYSCOLS.getType("b", "ct1").toString());
		// An unnamed primary key is named pk_ followed by the table name.
		assertEquals("pk_ct1", GC_SYSINDEXS.getPrimaryKey("ct1"));
		// Both sides go through list, which sorts, so the two unique indexes are compared
		// regardless of catalogue order.
		assertEquals(list("px", "uy"), list((String) GC_SYSINDEXS.getUniqueIndexs("ct2").elementAt(0),
				(String) GC_SYSINDEXS.getUniqueIndexs("ct2").elementAt(1)));
		// Delete actions are stored as one letter: set null "S", no action "N", cascade "C". The
		// unnamed key of ct3 is named fks_0_ct3.
		assertEquals("S", GC_SYSREF.getAction("f1"));
		assertEquals("N", GC_SYSREF.getAction("f2"));
		assertEquals("C", GC_SYSREF.getAction("fks_0_ct3"));
	}

	@Test
	public void dropTable() throws Exception {
		// The table holds a row when dropped, so dropping a non-empty table is covered.
		run("create table dt (a integer, primary key (a)); insert into dt values (1); drop table dt;");
		restart("sdb");
		assertFalse(GC_SYSTABLE.isIn("dt"));
		// Dropping the table must also remove its primary key index.
		assertFalse(GC_SYSINDEXS.isIn("pk_dt"));
		// the same names can be used again
		run("create table dt (a integer, primary key (a)); insert into dt values (2);");
		assertEquals(list("2"), rows("select * from dt;"));
	}

	@Test
	public void alterTableAddAndDropForeignKey() throws Exception {
		run("create table ap (a integer, primary key (a)); create table ac (c integer, r integer, primary key (c));"
			+ "alter table ac add foreign key fa (r) references ap on delete cascade;");
		restart("sdb");
		assertTrue(GC_SYSREF.isIn("fa"));
		// A foreign key is recorded both in SYSREF and as an index.
		assertTrue(GC_SYSINDEXS.isForeingKey("fa"));
		run("alter table ac drop foreign key fa;");
		restart("sdb");
		assertFalse(GC_SYSREF.isIn("fa"));
		assertFalse(GC_SYSINDEXS.isIn("fa"));
	}

	@Test
	public void createAndDropIndex() throws Exception {
		// it has no primary key; ib is a two-column index whose first column is descending.
		run("create table it (a integer, b varchar(5)); insert into it values (1, 'x');"
			+ "create unique index ia on it (a); create index ib on it (b desc, a);");
		restart("sdb");
		assertTrue(GC_SYSINDEXS.getUniqueIndexs("it").contains("ia"));
		assertFalse(GC_SYSINDEXS.getUniqueIndexs("it").contains("ib"));
		// A descending key column is stored with ordering "D".
		assertEquals("D", GC_SYSKEYS.getOrdering("b", "ib"));
		run("drop index ib;");
		restart("sdb");
		assertFalse(GC_SYSINDEXS.isIn("ib"));
		// After ib is dropped, ia must be the first entry of the table's index list.
		assertEquals(list("ia"), list((String) GC_SYSINDEXS.getAllIndexs("it").elementAt(0)));
	}

	@Test
	public void createAndDropView() throws Exception {
		// v1 filters rows; v2 renames its columns to p and q through a column list.
		run("create table vt (a integer, b integer); insert into vt values (1, 10); insert into vt values (2, 20);"
			+ "create view v1 as select a from vt where b > 15;"
			+ "create view v2 (p, q) as select a, b from vt;");
		restart("sdb");
		// Only the row with b = 20 passes b > 15.
		assertEquals(list("2"), rows("select * from v1;"));
		assertEquals(list("1"), rows("select p from v2 where q = 10;"));
		run("drop view v1;");
		restart("sdb");
		assertFalse(GC_SYSTABLE.isIn("v1"));
		// Asking for a missing view's definition gives an empty string.
		assertEquals("", GC_SYSVIEW.getViewDefinition("v1"));
	}

	@Test
	public void insertValues() throws Exception {
		// The second insert lists its columns in a different order and leaves c out; the third
		// gives an explicit null.
		run("create table ins (a integer, b varchar(5), c boolean);"
			+ "insert into ins values (1, 'one', true);"
			+ "insert into ins (b, a) values ('two', 2);"
			+ "insert into ins values (3, null, false);");
		restart("sdb");
		// rows joins fields with one blank, and the output shows null as "null".
		assertEquals(list("1 one true", "2 two null", "3 null false"), rows("select * from ins;"));
	}

	@Test
	public void insertSelect() throws Exception {
		run("create table iss (a integer, b integer); create table isd (a integer, b integer);"
			+ "insert into iss values (1, 5); insert into iss values (2, 6);"
			+ "insert into isd select a, b from iss where b > 5;");
		restart("sdb");
		assertEquals(list("2 6"), rows("select * from isd;"));
	}

	@Test
	public void update() throws Exception {
		// The first update turns (2, 6) into (2, 16); the second sets a to 0 in both rows, giving
		// "0 16" and "0 5".
		run("create table up (a integer, b integer); insert into up values (1, 5); insert into up values (2, 6);"
			+ "update up set b = b + 10 where a = 2; update up set a = 0;");
		restart("sdb");
		assertEquals(list("0 16", "0 5"), rows("select * from up;"));
	}

	@Test
	public void delete() throws Exception {
		run("create table de (a integer); insert into de values (1); insert into de values (2); insert into de values (3);"
			+ "delete from de where a > 2;");
		restart("sdb");
		assertEquals(list("1", "2"), rows("select * from de;"));
		// Without a where clause, delete empties the table; list() with no arguments is the empty
		// list.
		run("delete from de;");
		restart("sdb");
		assertEquals(list(), rows("select * from de;"));
	}

	@Test
	public void updateStatistics() throws Exception {
		run("create table us (a integer, primary key (a)); insert into us values (1); insert into us values (2);"
			+ "update statistics;");
		restart("sdb");
		// getEreg gives the table's record count and getNKey the key count of the index, both 2
		// here.
		assertEquals(2, GC_SYSTABLE.getEreg("us"));
		assertEquals(2, GC_SYSINDEXS.getNKey("pk_us"));
	}

	@Test
	public void selectWithoutFrom() throws Exception {
		// Without a from clause the expressions are evaluated once, giving 42 and abc.
		String out = run("select 6 * 7, 'abc';");
		assertEquals("", errors);
		assertTrue(out, out.contains("42") && out.contains("abc"));
	}

	@Test
	public void selectFromWhere() throws Exception {
		run("create table sf (a integer, b varchar(5)); insert into sf values (1, 'x'); insert into sf values (2, 'y');"
			+ "insert into sf values (3, 'y');");
		restart("sdb");
		assertEquals(list("2", "3"), rows("select a from sf where b = 'y';"));
		// a > 1 keeps 2 and 3, and not (a = 2) leaves 3.
		assertEquals(list("3 y"), rows("select * from sf where a > 1 and not (a = 2);"));
	}

	@Test
	public void withSelect() throws Exception {
		run("create table wt (a integer, b integer); insert into wt values (1, 1); insert into wt values (2, 4);");
		// The with view w keeps only the row with b = 4.
		assertEquals(list("2"), rows("with w as (select a from wt where b > 2) select a from w;"));
		// the temporary view lives only for the statement
		restart("sdb");
		assertFalse(GC_SYSTABLE.isIn("w"));
	}

	@Test
	public void alterTableRefusesCascadeCyclesOnly() throws Exception {
		// Deletes cascade cx to cd, cd to cb, and cb to ca; cc also cascades into ca.
		run("create table cx (k integer, r integer, primary key (k));"
			+ "create table cd (k integer, r integer, primary key (k), foreign key (r) references cx on delete cascade);"
			+ "create table cb (k integer, r integer, primary key (k), foreign key (r) references cd on delete cascade);"
			+ "create table cc (k integer, primary key (k));"
			+ "create table ca (k integer, r1 integer, r2 integer, primary key (k),"
			+ " foreign key (r1) references cb on delete cascade, foreign key (r2) references cc on delete cascade);");
		// Adding fx would make deletes in ca cascade into cx, closing the cycle cx, cd, cb, ca,
		// cx, so the key must be refused.
		run("alter table cx add foreign key fx (r) references ca on delete cascade;");
		assertFalse(GC_SYSREF.isIn("fx"));
		// a cascade onto a table that cascades onto itself is no cycle
		run("create table se (k integer, m integer, primary key (k));"
			+ "alter table se add foreign key fm (m) references se on delete cascade;"
			+ "create table sy (k integer, r integer, primary key (k));"
			+ "alter table sy add foreign key fsy (r) references se on delete cascade;");
		// The path sy, se, se reaches a self-loop but never returns to sy, so fsy is accepted.
		assertTrue(GC_SYSREF.isIn("fsy"));
	}
}
