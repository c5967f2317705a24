/*
 * Builds three related tables once (emp with 300 rows, dept with 100, proj with 150, then
 * statistics) and runs joins over them while changing the static switches of OptimizerOptions and
 * the plan display flags of BDConnect. After each query the tests inspect what was left in
 * SearchStrategy.optimum: plan() takes its physical tree, find searches that tree for a join
 * algorithm class, and topJoin reaches the root join of the logical tree. join2 and join3 compute
 * the expected rows in Java from the same formulas that filled the tables. Because the switches
 * are static and shared, defaults puts them back after every test.
 */
package opt;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import algoritmi.Algorithm;
import algoritmi.IndexNestedLoopAlgo;
import algoritmi.NestedLoopAlgo;
import algoritmi.PageNestedLoopAlgo;
import algoritmi.SortMergeAlgo;

import catalog.BDConnect;
import catalog.GC_SYSTABLE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import operatori.JoinOp;
import operatori.Operator;

import meldaLio.StringPair;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Join methods, search strategies and the plan display, run through Main.go on tables of a few
 * hundred rows; then the rules the optimizer chooses by (cost formulas, pruning).
 */
public class OptimizerTest {

	/**
	 * Pairs each employee with the city of its department; every dno has a dept row, so this gives
	 * 300 rows.
	 */
	static final String JOIN2 = "select id, city from emp, dept where dno = did;";
	/**
	 * Follows proj to emp through pemp and emp to dept through dno; every pemp (2 to 300) is an
	 * emp id, giving 150 rows.
	 */
	static final String JOIN3 = "select pid, id, city from proj, emp, dept where pemp = id and dno = did;";
	/**
	 * Join algorithm classes cycled through with only() and looked for in the chosen plan with
	 * find.
	 */
	static final Class[] METHODS = { NestedLoopAlgo.class, PageNestedLoopAlgo.class, IndexNestedLoopAlgo.class,
			SortMergeAlgo.class };

	@BeforeClass
	public static void setUp() throws Exception {
		startFresh();
		StringBuilder sql = new StringBuilder("create database odb in opath;"
				+ "create table emp (id integer, dno integer, sal integer, primary key (id));"
				+ "create table dept (did integer, city integer, primary key (did));"
				+ "create table proj (pid integer, pemp integer, primary key (pid));");
		// dno = i % 100 + 1 spreads the 300 employees over departments 1 to 100, three each; sal =
		// i * 7 % 100 feeds the sal < 50 and sal < city filters.
		for (int i = 1; i <= 300; i++)
			sql.append("insert into emp values (" + i + ", " + (i % 100 + 1) + ", " + (i * 7 % 100) + ");");
		// city = i % 7 takes values 0 to 6.
		for (int i = 1; i <= 100; i++)
			sql.append("insert into dept values (" + i + ", " + (i % 7) + ");");
		// pemp = 2i points at the even employee ids 2 to 300.
		for (int i = 1; i <= 150; i++)
			sql.append("insert into proj values (" + i + ", " + (2 * i) + ");");
		sql.append("update statistics;");
		run(sql.toString());
		assertEquals("", errors);
	}

	@AfterClass
	public static void tearDown() {
		stop();
	}

	/**
	 * Restores the starting switches: all join methods, left-deep trees, greedy search and no plan
	 * display. It is also called inside a test to make all methods available again before a last
	 * query.
	 */
	@After
	public void defaults() {
		OptimizerOptions.SortMergeAvailable = true;
		OptimizerOptions.PageNestedLoopAvailable = true;
		OptimizerOptions.IndexNestedLoopAvailable = true;
		OptimizerOptions.leftDeep = true;
		OptimizerOptions.rightDeep = false;
		OptimizerOptions.GreedySearch = true;
		OptimizerOptions.UniformCostSearch = false;
		OptimizerOptions.IDPSearch = false;
		BDConnect.mostraPianoFisico = false;
		BDConnect.mostraPianoLogico = false;
	}

	static List<String> join2() {
		List<String> r = new ArrayList<String>();
		// Each row is id and (dno % 7); e.g. id 250 has dno 51 and city 51 % 7 = 2, giving "250
		// 2". The list is sorted as text, so "10 ..." comes before "2 ...".
		for (int id = 1; id <= 300; id++)
			r.add(id + " " + ((id % 100 + 1) % 7));
		Collections.sort(r);
		return r;
	}

	static List<String> join3() {
		List<String> r = new ArrayList<String>();
		// For example pid 7 has pemp 14, dno 15 and city 15 % 7 = 1, giving "7 14 1".
		for (int pid = 1; pid <= 150; pid++)
			r.add(pid + " " + 2 * pid + " " + ((2 * pid % 100 + 1) % 7));
		Collections.sort(r);
		return r;
	}

	/** only the join method m (nested loop is always there) */
	static void only(Class m) {
		// Each flag is true only for its own class, so passing NestedLoopAlgo.class turns all
		// three optional methods off.
		OptimizerOptions.SortMergeAvailable = m == SortMergeAlgo.class;
		OptimizerOptions.PageNestedLoopAvailable = m == PageNestedLoopAlgo.class;
		OptimizerOptions.IndexNestedLoopAvailable = m == IndexNestedLoopAlgo.class;
	}

	static Algorithm find(Algorithm a, Class c) {
		// Searches depth-first through figli and returns the first node of class c, or null when
		// the tree holds none.
		if (a == null || c.isInstance(a)) return a;
		for (Algorithm f : a.figli) {
			Algorithm t = find(f, c);
			if (t != null) return t;
		}
		return null;
	}

	static Algorithm plan() {
		// Physical plan at position 0 of the optimum left by the last optimized query, so it must
		// be read right after the query it should describe.
		return SearchStrategy.optimum.plans(0);
	}

	static JoinOp topJoin() {
		// Goes down through the input() chain from the optimum to the first JoinOp, the root of
		// the join tree.
		Operator o = SearchStrategy.optimum;
		while (!(o instanceof JoinOp)) o = o.input();
		return (JoinOp) o;
	}

	@Test
	public void eachJoinMethodIsChosenWhenAvailableAndGivesTheRows() throws Exception {
		for (Class m : METHODS) {
			only(m);
			// Rows are checked before the plan, and plan() is read before JOIN3 replaces the
			// optimum.
			assertEquals(m.getSimpleName(), join2(), rows(JOIN2));
			assertNotNull(m.getSimpleName(), find(plan(), m));
			assertEquals(m.getSimpleName(), join3(), rows(JOIN3));
		}
	}

	@Test
	public void leftDeepAndRightDeepThreeTableJoins() throws Exception {
		assertEquals(join3(), rows(JOIN3));
		// Left-deep: the top join has one base table on its right and the join of the other two on
		// its left; right-deep mirrors this.
		assertEquals(1, topJoin().rightInput().logicProps().tables.size());
		assertEquals(2, topJoin().leftInput().logicProps().tables.size());
		OptimizerOptions.leftDeep = false;
		OptimizerOptions.rightDeep = true;
		assertEquals(join3(), rows(JOIN3));
		assertEquals(1, topJoin().leftInput().logicProps().tables.size());
		assertEquals(2, topJoin().rightInput().logicProps().tables.size());
	}

	@Test
	public void everySearchStrategyGivesTheSameRows() throws Exception {
		String q = "select pid, id, city from proj, emp, dept where pemp = id and dno = did and sal < 50 order by pid desc;";
		List<String> expected = new ArrayList<String>();
		// Column 1 is the emp id, whose sal is id * 7 % 100; e.g. pid 1 has id 2 and sal 14 and is
		// kept, while pid 4 has id 8 and sal 56 and is dropped.
		for (String r : join3())
			if (Integer.parseInt(r.split(" ")[1]) * 7 % 100 < 50) expected.add(r);
		// Each row turns on exactly one of uniform cost, greedy and IDP search.
		boolean[][] choices = { { true, false, false }, { false, true, false }, { false, false, true } };
		for (boolean[] c : choices) {
			OptimizerOptions.UniformCostSearch = c[0];
			OptimizerOptions.GreedySearch = c[1];
			OptimizerOptions.IDPSearch = c[2];
			assertEquals(expected, rows(q));
		}
	}

	@Test
	public void planSummaryAndPlanTextArePrintedWhenThePlanDisplayIsOn() throws Exception {
		BDConnect.mostraPianoFisico = true;
		String out = run(JOIN2);
		assertTrue(out, out.contains("GREEDY SEARCH"));
		// The printed cost must equal the cost stored in the chosen plan.
		assertTrue(out, out.contains("Cost               = " + plan().phyProps().costo + " Logical Reads"));
		OptimizerOptions.GreedySearch = false;
		OptimizerOptions.UniformCostSearch = true;
		assertTrue(run(JOIN2).contains("FULL SEARCH"));
		run("create table del (a integer, primary key (a)); insert into del values (1); insert into del values (2);");
		out = run("delete from del where a = 1;");
		// A delete also prints its plan; the check after the display is switched off proves that
		// the delete still ran.
		assertTrue(out, out.contains("EXECUTION PLAN") && out.contains("Delete(") && out.contains("TableScan("));
		BDConnect.mostraPianoFisico = false;
		assertEquals(list("2"), rows("select * from del;"));
	}

	/** showing the plan (physical or logical view) keeps the residual condition of an IndexNestedLoop */
	@Test
	public void indexNestedLoopKeepsItsResidualConditionWhenThePlanIsShown() throws Exception {
		only(IndexNestedLoopAlgo.class);
		String q = "select id, city from emp, dept where dno = did and sal < city;";
		// n strictly between 0 and 300 shows that the residual sal < city removes some, but not
		// all, of the joined rows.
		int n = rows(q).size();
		assertTrue(n > 0 && n < 300);
		assertNotNull(find(plan(), IndexNestedLoopAlgo.class));
		BDConnect.mostraPianoFisico = true;
		// With the plan shown, the output must still report the same record count n, first in the
		// physical view and then in the logical one.
		assertTrue(run(q).contains("No of records " + n + "\n"));
		BDConnect.mostraPianoFisico = false;
		BDConnect.mostraPianoLogico = true;
		assertTrue(run(q).contains("No of records " + n + "\n"));
	}

	/** two equalities on the index column (k = q, k = m) and a residual condition */
	@Test
	public void indexNestedLoopChecksEveryEqualityOnTheIndexColumn() throws Exception {
		StringBuilder sql = new StringBuilder("create table ia (m integer, q integer); create table ib (k integer, w integer, primary key (k));"
				+ "insert into ia values (1, 1); insert into ia values (2, 3); insert into ia values (3, 3);");
		for (int k = 1; k <= 200; k++)
			sql.append("insert into ib values (" + k + ", " + k + ");");
		run(sql + "update statistics;");
		only(IndexNestedLoopAlgo.class);
		// (1, 1) and (3, 3) meet k = q and k = m together, while (2, 3) would need k to be both 3
		// and 2; m < w + 100 holds for each match because w = k = m.
		assertEquals(list("1 1", "3 3"), rows("select m, q from ia, ib where k = q and k = m and m < w + 100;"));
		assertNotNull(find(plan(), IndexNestedLoopAlgo.class));
	}

	@Test
	public void theCheapestJoinMethodIsKeptAndItsCostFollowsTheFormula() throws Exception {
		double min = Double.MAX_VALUE;
		Class best = null;
		for (Class m : METHODS) {
			only(m);
			rows(JOIN2);
			// best keeps the first method whose cost is strictly lower than all earlier ones.
			if (plan().phyProps().costo < min) {
				min = plan().phyProps().costo;
				best = m;
			}
			if (m == PageNestedLoopAlgo.class) {
				// outer scan (its pages) + outer pages * inner pages
				Algorithm pnl = find(plan(), m);
				// The outer table is read from the logical node's left input, whichever of emp or
				// dept the optimizer put there.
				String outer = ((StringPair) pnl.logicNode().leftInput().logicProps().tables.elementAt(0)).first();
				double pages = GC_SYSTABLE.getNPag("emp") * GC_SYSTABLE.getNPag("dept");
				assertEquals(GC_SYSTABLE.getNPag(outer) + pages, pnl.phyProps().costo, 0);
			}
			if (m == NestedLoopAlgo.class) {
				// outer cost + outer tuples * inner cost
				Algorithm nl = find(plan(), m);
				assertEquals(nl.leftInput().phyProps().costo
						+ nl.leftInput().logicProps().numTuples() * nl.rightInput().phyProps().costo,
						nl.phyProps().costo, 0);
			}
		}
		// Makes all methods available again, so the optimizer's free choice can be compared with
		// the minimum found above.
		defaults();
		assertEquals(join2(), rows(JOIN2));
		assertEquals(min, plan().phyProps().costo, 0);
		assertNotNull(find(plan(), best));
	}
	@Test
	public void nestedLoopsSkipNullJoinValuesAndIndexNestedLoopGivesEveryInnerMatch() throws Exception {
		// x.fk: NULL, 20, 30; y.id (non-unique index): 20, 20, 30, 40 and 100..299
		StringBuilder sql = new StringBuilder("create table x (k integer, fk integer); create table y (id integer, n integer);"
				+ "create index iy on y (id); insert into x values (1, null); insert into x values (2, 20);"
				+ "insert into x values (3, 30); insert into y values (20, 1); insert into y values (20, 2);"
				+ "insert into y values (30, 3); insert into y values (40, 4);");
		for (int i = 100; i < 300; i++)
			sql.append("insert into y values (" + i + ", " + i + ");");
		run(sql + "update statistics;");
		for (Class m : new Class[] { NestedLoopAlgo.class, IndexNestedLoopAlgo.class }) {
			only(m);
			// The NULL fk of x row 1 matches nothing; fk 20 meets two y rows (n 1 and 2) and fk 30
			// meets one.
			assertEquals(m.getSimpleName(), list("2 1", "2 2", "3 3"), rows("select k, n from x, y where x.fk = y.id;"));
			assertNotNull(m.getSimpleName(), find(plan(), m));
		}
		// the index is searched with the bare value of fk: y.id = fk + 10 is no index join
		assertEquals(list("2 3", "3 4"), rows("select k, n from x, y where y.id = x.fk + 10;"));
	}

	@Test
	public void indexNestedLoopSkipsThousandsOfUnmatchedOuterRecords() throws Exception {
		// 10240 outer records with a NULL or unmatched fk before the one that matches
		StringBuilder sql = new StringBuilder("create table xl (k integer, fk integer); create table yl (id integer, n integer);"
				+ "create index iyl on yl (id);");
		// Even i get a NULL fk and odd i get 1001 to 1019, none of which is a yl id (5000 to
		// 5299).
		for (int i = 0; i < 20; i++)
			sql.append("insert into xl values (" + i + ", " + (i % 2 == 0 ? "null" : "" + (1000 + i)) + ");");
		for (int i = 0; i < 300; i++)
			sql.append("insert into yl values (" + (5000 + i) + ", " + i + ");");
		run(sql.toString());
		// Nine doublings take xl from 20 to 20 * 2^9 = 10240 rows.
		for (int d = 0; d < 9; d++)
			run("insert into xl select * from xl;");
		// The one matching row, fk 5001, is added last and meets the yl row with n = 1.
		run("insert into xl values (99999, 5001); update statistics;");
		only(IndexNestedLoopAlgo.class);
		assertEquals(list("99999 1"), rows("select k, n from xl, yl where xl.fk = yl.id;"));
		assertNotNull(find(plan(), IndexNestedLoopAlgo.class));
	}
}
