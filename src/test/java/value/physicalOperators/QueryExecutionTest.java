/*
 * Runs queries, updates and views against t (300 rows) and u (200 rows), built once in setUp, and
 * compares each result with rows computed in Java from the same g and v formulas. The optimizer's
 * access paths are static flags in OptimizerOptions: tests narrow them with accessPaths, and
 * defaults restores them after every test. After a query, plan and find check which algorithm the
 * optimizer picked. Tables, views and SYSINDEXES flags created in one test stay in the database
 * for the tests that run after it.
 */
package value.physicalOperators;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import algoritmi.Algorithm;
import algoritmi.IndexFilterAlgo;
import algoritmi.IndexOnlyFilterAlgo;
import algoritmi.IndexScanAlgo;
import algoritmi.TableScanAlgo;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import TorvoLor.GenericHeapFile;
import TorvoLor.Rid;

import catalog.BDConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import meldaLio.KSQL;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import windows.MyPrintWriter;

/**
 * SELECT, GROUP BY, ORDER BY, DISTINCT, set operators, sub-queries, views and DML run through
 * Main.go on a table of 300 rows with indexes; each result is checked against the rows computed
 * here. t(id, g, v, s): g = id % 6, v = id % 17 or NULL when id % 25 = 0, s = 's' + id % 4;
 * u(k, t2): k = 1..200, t2 = k % 10.
 */
public class QueryExecutionTest {

	static final int N = 300;

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		StringBuilder sql = new StringBuilder("create database qdb in qpath;"
				+ "create table t (id integer, g integer, v integer, s varchar(10), primary key (id));"
				+ "create table u (k integer, t2 integer, primary key (k));");
		for (int id = 1; id <= N; id++)
			sql.append("insert into t values (" + id + ", " + g(id) + ", " + str(v(id)) + ", 's" + id % 4 + "');");
		for (int k = 1; k <= 200; k++)
			sql.append("insert into u values (" + k + ", " + k % 10 + ");");
		// The index on (g, v) and the statistics are created after all inserts, so the optimizer
		// sees the full table.
		sql.append("create index igv on t (g, v); update statistics;");
		run(sql.toString());
		// Any error while building the data fails every test at setup.
		assertEquals("", errors);
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	@After
	public void defaults() {
		OptimizerOptions.IndexFilterAvailable = true;
		OptimizerOptions.IndexScanAvailable = true;
		OptimizerOptions.IndexOnlyFilterAvailable = true;
		OptimizerOptions.SortScanAvailable = true;
		OptimizerOptions.IndexFilterScanAvailable = true;
	}

	static int g(int id) {
		return id % 6;
	}

	static Integer v(int id) {
		// For example, id 50 gives NULL, while id 20 gives 3.
		return id % 25 == 0 ? null : id % 17;
	}

	static String str(Integer x) {
		return x == null ? "null" : x.toString();
	}

	/** the rows printed by a query in the order printed */
	static List<String> lines(String select) throws Exception {
		List<String> r = new ArrayList<String>();
		int l = 0;
		for (String x : run(select).split("\n")) {
			if (x.trim().matches("_+")) { l++; continue; }
			if (l == 1 && x.trim().length() > 0) r.add(x.trim().replaceAll("\\s+", " "));
		}
		assertEquals(select, "", errors);
		return r;
	}

	static List<String> inOrder(String... v) {
		List<String> r = new ArrayList<String>();
		Collections.addAll(r, v);
		return r;
	}

	static List<String> sorted(List<String> l) {
		Collections.sort(l);
		return l;
	}

	/**
	 * Depth-first pre-order search over figli that returns the first node of class c, or null if
	 * the plan has none.
	 */
	static Algorithm find(Algorithm a, Class c) {
		if (a == null || c.isInstance(a)) return a;
		for (Algorithm f : a.figli) {
			Algorithm t = find(f, c);
			if (t != null) return t;
		}
		return null;
	}

	static Algorithm plan() {
		// Tests call this right after a query to check the access path chosen for it.
		return SearchStrategy.optimum.plans(0);
	}

	static void accessPaths(boolean filter, boolean scan, boolean only) {
		OptimizerOptions.IndexFilterAvailable = filter;
		OptimizerOptions.IndexScanAvailable = scan;
		OptimizerOptions.IndexOnlyFilterAvailable = only;
		// SortScanAvailable is off after every call; IndexFilterScanAvailable is left as it was.
		OptimizerOptions.SortScanAvailable = false;
	}

	/** sets the clustered flag (field 4) of an index in SYSINDEXES: no SQL statement sets it */
	static void clustered(String index, String flag) throws Exception {
		GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSINDEXES", KSQL.transId);
		ScanHeapFile scan = new ScanHeapFile(hf);
		while (!scan.HFS_isDone()) {
			Rid rid = scan.HFS_getCurrent();
			if (hf.HF_getRecord(rid).getField(1).equals(index))
				hf.HF_updateRecord(rid, 4, flag);
			scan.HFS_next();
		}
		scan.HFS_close();
		hf.HF_close();
	}

	@Test
	public void selectWithWhereThroughEachAccessPath() throws Exception {
		String q = "select id, s from t where id >= 100 and id <= 120;";
		List<String> range = new ArrayList<String>();
		for (int id = 100; id <= 120; id++) range.add(id + " s" + id % 4);
		// Sorted as strings because the rows are compared as a sorted list.
		Collections.sort(range);

		// With every index path off, only a table scan is left.
		accessPaths(false, false, false);
		assertEquals(range, rows(q));
		assertNotNull(find(plan(), TableScanAlgo.class));

		accessPaths(true, false, false);
		assertEquals(list("150 s2"), rows("select id, s from t where id = 150;"));
		assertNotNull(find(plan(), IndexFilterAlgo.class));

		// a clustered index is read through the heap file from the first key in the range
		clustered("pk_t", "T");
		try {
			assertEquals(range, rows(q));
			Vector param = new Vector();
			param.addElement(new MyPrintWriter());
			assertTrue(find(plan(), IndexFilterAlgo.class).generatePhysicalOperatorTree(param) instanceof PhyOp_IndexFilterScan);
		} finally {
			// The flag is reset in finally, so a failed assertion cannot leave pk_t clustered for
			// later tests.
			clustered("pk_t", "F");
		}

		// records in the order of a clustered index, read backwards for a descending order: cheaper
		// than sorting a table of more than 20 pages (o), not so t (9 pages, sorted for free)
		StringBuilder sql = new StringBuilder("create table o (k integer, txt varchar(80), primary key (k));");
		for (int k = 1; k <= 250; k++)
			sql.append("insert into o values (" + k + ", '" + String.format("%060d", k) + "');");
		run(sql + "update statistics;");
		clustered("pk_o", "T");
		accessPaths(false, true, false);
		List<String> desc = new ArrayList<String>();
		// The expected order runs from 250 down to 1.
		for (int k = 250; k >= 1; k--) desc.add(Integer.toString(k));
		assertEquals(desc, lines("select k from o order by k desc;"));
		assertNotNull(find(plan(), IndexScanAlgo.class));

		// g and v only: the index (g, v) covers the query; the range is g = 2 and v > 10
		accessPaths(false, false, true);
		List<String> cover = new ArrayList<String>();
		for (int id = 1; id <= N; id++)
			if (g(id) == 2 && v(id) != null && v(id) > 10) cover.add("2 " + v(id));
		Collections.sort(cover);
		assertEquals(cover, rows("select g, v from t where g = 2 and v > 10;"));
		assertNotNull(find(plan(), IndexOnlyFilterAlgo.class));
	}

	@Test
	public void groupByWithAggregatesAndHaving() throws Exception {
		List<String> exp = new ArrayList<String>();
		// For each of the six groups, counts all rows and non-NULL v, and tracks sum, distinct
		// values, minimum and maximum of v.
		for (int gr = 0; gr < 6; gr++) {
			int count = 0, countV = 0, sum = 0, min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
			TreeSet<Integer> distinct = new TreeSet<Integer>();
			for (int id = 1; id <= N; id++) {
				if (g(id) != gr) continue;
				count++;
				Integer x = v(id);
				if (x == null) continue;
				countV++;
				sum += x;
				distinct.add(x);
				min = Math.min(min, x);
				max = Math.max(max, x);
			}
			// sum / countV is only reached when sum > 370, so countV is nonzero; it truncates like
			// the interpreter's integer AVG.
			if (sum > 370)
				exp.add(gr + " " + count + " " + countV + " " + distinct.size() + " " + sum + " " + sum / countV + " " + min + " " + max);
		}
		// The threshold must keep some groups and drop others, or HAVING would not be tested.
		assertTrue(exp.size() > 0 && exp.size() < 6);
		assertEquals(sorted(exp), rows("select g, count(*), count(v), count(distinct v), sum(v), avg(v), min(v), max(v)"
				+ " from t group by g having sum(v) > 370;"));

		// HAVING without GROUP BY: the whole table is one group
		assertEquals(list(N + " " + (N - N / 25)), rows("select count(*), count(v) from t having count(*) > 10;"));
		// A false HAVING removes the single group, leaving no row.
		assertEquals(list(), rows("select count(*) from t having count(*) > 1000;"));
	}

	@Test
	public void orderByOneAndTwoAttributesAndDistinct() throws Exception {
		String q = "select g, id from t where id <= 40 order by g desc, id;";
		List<String> exp = new ArrayList<String>();
		// Built in print order: groups 5 down to 0, ids ascending within each group.
		for (int gr = 5; gr >= 0; gr--)
			for (int id = 1; id <= 40; id++)
				if (g(id) == gr) exp.add(gr + " " + id);
		assertEquals(exp, lines(q));

		exp = new ArrayList<String>();
		for (int id = 300; id > 280; id--) exp.add(Integer.toString(id));
		assertEquals(exp, lines("select id from t where id > 280 order by id desc;"));

		assertEquals(list("0", "1", "2", "3", "4", "5"), rows("select distinct g from t;"));
		// Ids above 200 cover all four residues, so every s value shows up.
		assertEquals(list("s0", "s1", "s2", "s3"), rows("select distinct s from t where id > 200;"));
		// id is the key, so DISTINCT changes nothing (QueryTransformation may drop it)
		exp = new ArrayList<String>();
		for (int id = 1; id <= 12; id++) exp.add(id + " " + g(id));
		assertEquals(sorted(exp), rows("select distinct id, g from t where id <= 12;"));
	}

	@Test
	public void setOperatorsWithOrderBy() throws Exception {
		// g of t for id <= 10 is 0..5 (with repeats); t2 of u for k in 3..8 is 3..8
		String l = "select g from t where id <= 10";
		String r = "select t2 from u where k >= 3 and k <= 8";
		assertEquals(inOrder("8", "7", "6", "5", "4", "3", "2", "1", "0"), lines(l + " union " + r + " order by g desc;"));
		List<String> exp = new ArrayList<String>();
		for (int id = 1; id <= 10; id++) exp.add(Integer.toString(g(id)));
		for (int k = 3; k <= 8; k++) exp.add(Integer.toString(k));
		// Every value is a single digit, so string order equals numeric order for UNION ALL.
		Collections.sort(exp);
		assertEquals(exp, lines(l + " union all " + r + " order by g;"));
		assertEquals(inOrder("5", "4", "3"), lines(l + " intersect " + r + " order by g desc;"));
		assertEquals(inOrder("0", "1", "2"), lines(l + " except " + r + " order by g;"));
	}

	@Test
	public void subQueriesAndViews() throws Exception {
		List<String> exp = new ArrayList<String>();
		// t2 = 3 selects every k ending in 3, giving 3, 13, …, 93 within the id range.
		for (int id = 1; id <= 100; id++) if (id % 10 == 3) exp.add(Integer.toString(id));
		assertEquals(sorted(exp), rows("select id from t where id <= 100 and id in (select k from u where t2 = 3);"));
		// Every id above 5 exists in t, so only k from 1 to 5 remain.
		assertEquals(list("1", "2", "3", "4", "5"), rows("select k from u where k not in (select id from t where id > 5);"));
		exp = new ArrayList<String>();
		// t2 = 0 and g = 0 together mean multiples of 30, so 30, 60, …, 180.
		for (int k = 1; k <= 200; k++) if (g(k) == 0 && k % 10 == 0) exp.add(Integer.toString(k));
		assertEquals(sorted(exp), rows("select k from u where t2 = 0 and exists (select id from t where t.id = u.k and g = 0);"));
		// The minimum g is 0, so any k ≥ 1 exceeds some g.
		assertEquals(list("1", "2", "3"), rows("select k from u where k < 4 and k > any (select g from t);"));
		// The maximum g is 5, so k from 5 to 7 qualify.
		assertEquals(list("5", "6", "7"), rows("select k from u where k < 8 and k >= all (select g from t);"));
		assertEquals(list("200"), rows("select id from t where id = (select max(k) from u);"));

		run("create view tv as select id, g from t where v = 1;"
				+ "create view tj (a, b) as select id, t2 from t, u where id = k;");
		assertEquals("", errors);
		exp = new ArrayList<String>();
		// For example, id 103 has 103 % 17 = 1 and 103 % 6 = 1.
		for (int id = 1; id <= N; id++) if (v(id) != null && v(id) == 1 && g(id) == 1) exp.add(Integer.toString(id));
		assertEquals(sorted(exp), rows("select id from tv where g = 1;"));
		exp = new ArrayList<String>();
		for (int k = 1; k <= 200; k++) if (k % 10 == 7) exp.add(Integer.toString(k));
		assertEquals(sorted(exp), rows("select a from tj where b = 7;"));
	}

	@Test
	public void updateAndDeleteKeepIndexesConsistentInsertAndInsertSelect() throws Exception {
		// After these statements, g = 9 holds for ids 1 to 10 and 500. Ids 291 to 300 are gone, so
		// 300 - 10 + 1 = 291 rows remain.
		run("create table w (id integer, g integer, v integer, s varchar(10), primary key (id));"
				+ "create index wg on w (g);"
				+ "insert into w select * from t;"
				+ "update w set g = id;"
				+ "update w set g = 9 where id <= 10;"
				+ "delete from w where id > 290;"
				+ "insert into w values (500, 9, 1, 'x');"
				+ "update statistics;");
		assertEquals("", errors);
		// g = id makes the index on g selective enough to be cheaper than the scan
		List<String> nine = list("1", "10", "2", "3", "4", "5", "500", "6", "7", "8", "9");
		String qg = "select id from w where g = 9;";
		String qi = "select id from w where id = 90 or id = 500;";
		accessPaths(true, false, false);
		assertEquals(nine, rows(qg));
		assertNotNull(find(plan(), IndexFilterAlgo.class));
		assertEquals(list("500"), rows("select id from w where id = 500;"));
		// Id 295 was deleted, so the index must no longer lead to it.
		assertEquals(list(), rows("select id from w where id = 295;"));
		// The same queries through a table scan check that the heap and the index agree.
		accessPaths(false, false, false);
		assertEquals(nine, rows(qg));
		assertEquals(list("500", "90"), rows(qi));
		assertEquals(list("291"), rows("select count(*) from w;"));
		// the primary key index refuses a second 500
		run("insert into w select id, g, v, s from w where id = 500;");
		assertTrue(errors, errors.contains("primary key"));
		// The failed insert adds no row.
		assertEquals(list("291"), rows("select count(*) from w;"));
	}

	@Test
	public void nullInComparisonsAndAggregates() throws Exception {
		List<String> isNull = new ArrayList<String>();
		// v is NULL exactly for multiples of 25, which are 12 rows.
		for (int id = 25; id <= N; id += 25) isNull.add(Integer.toString(id));
		assertEquals(sorted(isNull), rows("select id from t where v is null;"));
		// = NULL is unknown for every row, unlike IS NULL.
		assertEquals(list(), rows("select id from t where v = null;"));
		// a group of NULLs only: COUNT 0, SUM AVG MIN MAX NULL
		assertEquals(list("12 0 null null null null"),
				rows("select count(*), count(v), sum(v), avg(v), min(v), max(v) from t where v is null;"));
	}
	@Test
	public void emptyStringIsAValueOfItsOwn() throws Exception {
		// Row 2 gets its empty s through an update, so the index on s has to follow the change.
		// Rows 10 to 299 all have m = 9, which keeps them out of the m < 8 and m < 9 filters.
		StringBuilder sql = new StringBuilder("create table es (n integer, s varchar(10), m integer); create index ies on es (s);"
				+ "insert into es values (1, '', 5); insert into es values (2, 'b', 6); update es set s = '' where n = 2;"
				+ "insert into es values (3, 'c', 7);");
		for (int n = 10; n < 300; n++)
			sql.append("insert into es values (" + n + ", 'v" + n + "', 9);");
		run(sql + "update statistics;");
		assertEquals("", errors);
		// The empty strings sort before 'c', and lines drops the empty field, so rows 1 and 2
		// print without s.
		assertEquals(inOrder("1 5", "2 6", "3 7 c"), lines("select n, m, s from es where m < 8 order by s, n;"));
		assertEquals(inOrder("1 5"), lines("select * from es where n = 1;"));
		// The empty string is not greater than '', so only row 3 remains.
		assertEquals(inOrder("3 c 7"), lines("select * from es where s > '' and m < 9;"));
		accessPaths(true, false, false);
		assertEquals(list("1", "2"), rows("select n from es where s = '';"));
		assertNotNull(find(plan(), IndexFilterAlgo.class));
	}

	@Test
	public void viewsAndWithOverGroupBy() throws Exception {
		run("create view vg as select g, count(*) as n from t group by g;"
				+ "create view vh as select g, count(*) from t group by g having g > 3;"
				+ "create view vu as select g from t where id < 3 union select t2 from u where k = 7;");
		// Each of the six g values covers 300 / 6 = 50 rows.
		assertEquals(list("0 50", "1 50", "2 50", "3 50", "4 50", "5 50"), rows("select * from vg;"));
		assertEquals(list("4 50", "5 50"), rows("select * from vh;"));
		// Ids 1 and 2 give g 1 and 2, and k = 7 gives t2 = 7.
		assertEquals(list("1", "2", "7"), rows("select * from vu;"));
		assertEquals(list("3 50"), rows("with wg as (select g, count(*) as n from t group by g) select * from wg where g = 3;"));
	}

	@Test
	public void viewOverIntersect() throws Exception {
		run("create view vi as select g from t where id < 10 intersect select t2 from u where k < 4;");
		// Ids 1 to 9 give g 0 to 5, and k from 1 to 3 gives t2 1 to 3, so the intersection is 1 to
		// 3.
		assertEquals(list("1", "2", "3"), rows("select * from vi;"));
	}

	/** a PageTableScan run alone, as Execute Plan runs a plan root: every record once */
	@Test
	public void pageTableScanAloneGivesEveryRecord() throws Exception {
		PhyOp_PageTableScan op = new PhyOp_PageTableScan(new meldaLio.StringPair("u", null), "f", new MyPrintWriter());
		environment.TyEnvVal venv = new environment.TyEnvVal();
		// The scan is opened on a fresh environment, and next is called until isDone.
		op.open(venv);
		List<String> r = new ArrayList<String>();
		while (!op.isDone()) {
			TorvoLor.GestoreRecord.Record rec = op.next(venv);
			// A NULL record is stored as an empty string, so it would make the two lists differ.
			r.add(rec.isNull() ? "" : rec.getField(1) + " " + rec.getField(2));
		}
		op.close();
		// Compared with the interpreter's own result as a list sorted by string.
		assertEquals(rows("select * from u;"), sorted(r));
	}
}
