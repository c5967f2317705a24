package mivalia;

import static mivalia.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import meldaLio.ExternalNodeInfo;

/**
 * Tests of the physical plan editor and its error paths, on a real editor opened
 * from the main window, under Xvfb.
 */
public class PhysicalTreeEditorTest {

	/**
	 * 21 operators, each with its own node class, as checked after they are all added.
	 */
	static final String[] OPERATORS = { "TableScan", "PageTableScan", "IndexScan", "SortScan", "IndexFilter",
			"IndexFilterScan", "IndexOnlyFilter", "Filter", "Projection", "GroupBy", "Sort", "Distinct", "NestedLoop",
			"PageNestedLoop", "IndexNestedLoop", "MergeJoin", "Union", "UnionAll", "Intersect", "Except", "View" };

	PhysicalTreeEditor ed;

	@BeforeClass
	public static void setUp() throws Exception {
		start("create database ppdb in pppath; create database otherpdb in pppath; connect ppdb;" + EMP
				+ " update statistics tables, indexes;");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	@After
	public void closeEditor() throws Exception {
		reconnectAndClose("ppdb", ed);
	}

	/** Sort(name DESC) over Filter(condition) over TableScan(emp), built with the radio buttons, popups and drags. */
	List<PhysicalTreeNode> plan(String condition) throws Exception {
		ed = open("Physical plan editor", PhysicalTreeEditor.class);
		click(operator(ed, "TableScan"));
		click(operator(ed, "Filter"));
		click(operator(ed, "Sort"));
		PhysicalTreeNode t = nodes(ed, PhysicalNodeTablescan.class).get(0);
		PhysicalTreeNode f = nodes(ed, PhysicalNodeFilter.class).get(0);
		PhysicalTreeNode s = nodes(ed, PhysicalNodeSort.class).get(0);
		move(s, 200, 20);
		move(f, 200, 130);
		move(t, 200, 240);
		click(item(t, "Table", "emp"));
		link(f, t);
		click(item(f, "Enter Condition"), condition);
		link(s, f);
		// DESCEND shows as name DESC in the node's text.
		click(item(s, "Direction", "DESCEND"));
		click(item(s, "Attributes", "emp.name"));
		return List.of(t, f, s);
	}

	static PhysicalTreeNode child(PhysicalTreeNode n) {
		return n.getLeft() != null ? n.getLeft() : n.getRight();
	}

	/** Every operator can be added; nodes are linked and set from their popups; info shows cardinality and cost. */
	@Test
	public void buildPlanWithCardinalityAndCost() throws Exception {
		List<PhysicalTreeNode> n = plan("emp.id > 1");
		assertEquals(n.get(0), child(n.get(1)));
		assertEquals(n.get(1), child(n.get(2)));
		assertTrue(n.get(2).getText(), n.get(2).getText().contains("name DESC"));
		for (String op : OPERATORS)
			click(operator(ed, op));
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		for (PhysicalTreeNode node : nodes(ed, PhysicalTreeNode.class))
			kinds.add(node.getClass());
		assertEquals(OPERATORS.length, kinds.size());

		press(n.get(0), MouseEvent.MOUSE_CLICKED, 10, 10, 2, 0, MouseEvent.BUTTON1);
		ExternalNodeInfo info = find(ExternalNodeInfo.class, i -> i.getTitle().equals("Physical Plan Node Info"));
		String text = find(info, JTextArea.class, a -> true).getText();
		// Nrec(emp) is the three rows inserted by EMP.
		assertTrue(text, text.contains("Cardinality: Nrec(emp) = 3 Records") && text.contains("Cost       : Npag(emp) = "));
		onEdt(() -> { info.dispose(); return null; });
		press(n.get(2), MouseEvent.MOUSE_CLICKED, 10, 10, 2, 0, MouseEvent.BUTTON1);
		ExternalNodeInfo sortInfo = find(ExternalNodeInfo.class, i -> i.getTitle().equals("Physical Plan Node Info"));
		text = find(sortInfo, JTextArea.class, a -> true).getText();
		assertTrue(text, text.contains("Cardinality: Erec(O) = ") && text.contains("Cost       : C(O) = "));
	}

	/** A Filter on a qualified attribute (emp.id > 2) is estimated from its statistics, as a bare one is. */
	@Test
	public void filterEstimateReadsTheStatisticsOfAQualifiedAttribute() throws Exception {
		List<PhysicalTreeNode> n = plan("emp.id > 2");
		press(n.get(1), MouseEvent.MOUSE_CLICKED, 10, 10, 2, 0, MouseEvent.BUTTON1);
		ExternalNodeInfo info = find(ExternalNodeInfo.class, i -> i.getTitle().equals("Physical Plan Node Info"));
		String text = find(info, JTextArea.class, a -> true).getText();
		onEdt(() -> { info.dispose(); return null; });
		// id runs from 1 to 3: 2 is half way, so half of the 3 records (not the default third)
		assertTrue(text, text.contains("Cardinality: fs(Cond) * Erec(O) = 2 Records"));
	}

	/** Execute Plan builds the operators children first, runs the root and shows the rows. */
	@Test
	public void executePlan() throws Exception {
		plan("emp.id > 1");
		click(button(ed, "Execute Plan"));
		String out = find(ed, JTextArea.class, a -> true).getText();
		// The sort is descending on name, so cid comes before bob.
		assertTrue(out, out.contains("cid") && out.contains("bob") && out.indexOf("cid") < out.indexOf("bob"));
		assertFalse(out, out.contains("ann"));
		// Only ids 2 and 3 pass the filter.
		assertTrue(out, out.contains("No of records 2"));
	}

	/** Save, clear, load back the same tree; organize, snapshot, remove. */
	@Test
	public void saveLoadClearOrganizeRemoveSnapshot() throws Exception {
		List<PhysicalTreeNode> n = plan("emp.id = 2");
		String text = n.get(1).getText();
		click(button(ed, "Save Plan"), "JRS_plans/pp");
		// Physical plans get the extension .pplan.
		assertTrue(new File("JRS_plans/pp.pplan").isFile());
		click(button(ed, "Clear Plan"));
		assertTrue(nodes(ed, PhysicalTreeNode.class).isEmpty());
		click(button(ed, "Load Plan"), "JRS_plans/pp.pplan");
		assertEquals(3, nodes(ed, PhysicalTreeNode.class).size());
		PhysicalTreeNode f = nodes(ed, PhysicalNodeFilter.class).get(0);
		PhysicalTreeNode t = child(f);
		assertEquals(text, f.getText());
		assertTrue(t instanceof PhysicalNodeTablescan);
		assertTrue(f.getTreeParent() instanceof PhysicalNodeSort);

		move(f, 600, 400);
		click(button(ed, "Organize Plan"));
		assertTrue(f.getTreeParent().getY() < f.getY() && f.getY() < t.getY());

		click(button(ed, "Save Plan as Snapshot"), "Physical Plan Snapshots/shot");
		assertTrue(ImageIO.read(new File("Physical Plan Snapshots/shot.jpg")).getWidth() > 0);

		click(t);
		click(button(ed, "Remove Node"));
		assertNull(child(f));
		assertEquals(2, nodes(ed, PhysicalTreeNode.class).size());
	}

	// ---------------------------------------------------------------- error paths

	/** An operand missing, or a leaf without its table: Execute reports it and runs nothing. */
	@Test
	public void incompletePlanReported() throws Exception {
		ed = open("Physical plan editor", PhysicalTreeEditor.class);
		click(operator(ed, "Filter"));
		click(button(ed, "Execute Plan"));
		// A Filter with no arc is reported before anything runs.
		assertTrue(dialogs.toString(), dialogs.toString().contains("requires 1 arc"));
		click(button(ed, "Clear Plan"));
		click(operator(ed, "TableScan"));
		click(button(ed, "Execute Plan"));
		assertTrue(dialogs.toString(), dialogs.toString().contains("is undefined"));
		// Nothing ran, so the output pane stays empty.
		assertEquals("", find(ed, JTextArea.class, a -> true).getText());
	}

	/** A plan saved while connected to another database is not loaded. */
	@Test
	public void planOfAnotherDatabaseRefused() throws Exception {
		plan("emp.id = 1");
		click(button(ed, "Save Plan"), "JRS_plans/other");
		click(button(ed, "Clear Plan"));
		exec("connect otherpdb;");
		click(button(ed, "Load Plan"), "JRS_plans/other.pplan");
		assertTrue(dialogs.toString(), dialogs.toString().contains("is different from the plan's database"));
		assertTrue(nodes(ed, PhysicalTreeNode.class).isEmpty());
	}

	/** Moving the child end of an arc onto an ancestor of its parent is refused: no cycle is made. */
	@Test
	public void arcOntoAncestorRefused() throws Exception {
		List<PhysicalTreeNode> n = plan("emp.id > 1");
		click(operator(ed, "Distinct"));
		PhysicalTreeNode d = nodes(ed, PhysicalNodeDistinct.class).get(0);
		move(d, 450, 20);
		link(d, n.get(2));
		dragParentEnd(n.get(0), d);
		assertNull(d.getTreeParent());
	}

	PhysicalTreeNode add(String op, int x, int y) throws Exception {
		List<PhysicalTreeNode> before = nodes(ed, PhysicalTreeNode.class);
		AbstractButton b = operator(ed, op);
		// When op is already selected, the button whose text contains Operator is clicked instead
		// of op.
		click(b.isSelected() ? find(ed, JButton.class, k -> k.getText().contains("Operator")) : b);
		List<PhysicalTreeNode> after = nodes(ed, PhysicalTreeNode.class);
		// The new node is whatever the click added, whatever its position in the list.
		after.removeAll(before);
		move(after.get(0), x, y);
		return after.get(0);
	}

	/** Equi-join on a left operand of two tables finds the key of its second table. */
	@Test
	public void equiJoinReadsEveryLeftTable() throws Exception {
		exec("create table dp (did integer, primary key (did)); create table em (id integer, did integer, primary key (id));"
				+ " create table pr (pid integer, did integer, primary key (pid), foreign key (did) references dp on delete cascade);");
		ed = open("Physical plan editor", PhysicalTreeEditor.class);
		// Scans along the bottom, nl1 over em and dp, nl2 over nl1 and pr at the top.
		PhysicalTreeNode em = add("TableScan", 20, 300), dp = add("TableScan", 220, 300), pr = add("TableScan", 420, 300);
		PhysicalTreeNode nl1 = add("NestedLoop", 300, 170), nl2 = add("NestedLoop", 500, 40);
		click(item(em, "Table", "em"));
		click(item(dp, "Table", "dp"));
		click(item(pr, "Table", "pr"));
		link(nl1, em);
		link(nl1, dp);
		link(nl2, nl1);
		link(nl2, pr);
		click(item(nl2, "Equi-join"));
		// nl2's left operand covers em and dp; only dp has a foreign key from pr.did, so the join
		// is on dp.did even though em also has a did column.
		assertTrue(nl2.getToolTipText(), nl2.getToolTipText().contains("dp.did = pr.did"));
	}

	/** Choosing the table again drops its tuple variable: Filter's rows are not labelled with it. */
	@Test
	public void newTableDropsTupleVariable() throws Exception {
		ed = open("Physical plan editor", PhysicalTreeEditor.class);
		click(operator(ed, "TableScan"));
		click(operator(ed, "Filter"));
		PhysicalTreeNode t = nodes(ed, PhysicalNodeTablescan.class).get(0);
		PhysicalTreeNode f = nodes(ed, PhysicalNodeFilter.class).get(0);
		move(f, 200, 20);
		move(t, 200, 130);
		click(item(t, "Table", "emp"));
		// Sets tuple variable e; choosing emp again must drop it.
		click(item(t, "Tuple Variable"), "e");
		click(item(t, "Table", "emp"));
		link(f, t);
		click(item(f, "Enter Condition"), "emp.id > 1");
		click(button(ed, "Execute Plan"));
		String out = find(ed, JTextArea.class, a -> true).getText();
		// The condition names emp.id, and no row may be labelled with the dropped e.
		assertTrue(out, out.contains("No of records 2") && !out.contains("e.id"));
	}
}
