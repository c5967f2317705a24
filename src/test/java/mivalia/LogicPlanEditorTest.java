package mivalia;

import static mivalia.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JToolTip;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import catalog.GC_SYSTABLE;
import meldaLio.ExternalNodeInfo;

/**
 * Tests of the logical plan editor and its error paths, on a real editor opened
 * from the main window, under Xvfb.
 */
public class LogicPlanEditorTest {

	/**
	 * Set by each test so closeEditor can close it; while null, closeEditor only reconnects.
	 */
	LogicPlanEditor ed;

	@BeforeClass
	public static void setUp() throws Exception {
		start("create database lpdb in lppath; create database otherdb in lppath; connect lpdb;" + EMP);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	@After
	public void closeEditor() throws Exception {
		// Reconnects first, since some tests leave otherdb connected.
		reconnectAndClose("lpdb", ed);
	}

	/** π^b(name) over σ(condition) over R(emp), built with the radio buttons, popups and drags. */
	List<LogicTreeNode> plan(String condition) throws Exception {
		ed = open("Logical plan editor", LogicPlanEditor.class);
		click(operator(ed, "Relation"));
		click(operator(ed, "Selection"));
		click(operator(ed, "Multiset"));
		LogicTreeNode r = nodes(ed, LogicNodeRelation.class).get(0);
		LogicTreeNode s = nodes(ed, LogicNodeRestriction.class).get(0);
		LogicTreeNode p = nodes(ed, LogicNodeProjection.class).get(0);
		// Parent above child, 100 pixels apart, so every drop lands on a single node.
		move(p, 200, 20);
		move(s, 200, 120);
		move(r, 200, 220);
		click(item(r, "Relation", "emp"));
		link(s, r);
		// The condition is the answer to the input dialog.
		click(item(s, "Enter Condition"), condition);
		link(p, s);
		click(item(p, "name"));
		return List.of(r, s, p);
	}

	static LogicTreeNode child(LogicTreeNode n) {
		// A one-operand node may hold its child on either side.
		return n.getLeft() != null ? n.getLeft() : n.getRight();
	}

	/** Every operator can be added; nodes are linked by dragging and set from their popups. */
	@Test
	public void buildPlan() throws Exception {
		List<LogicTreeNode> n = plan("emp.id > 1");
		assertEquals(n.get(0), child(n.get(1)));
		assertEquals(n.get(1), child(n.get(2)));
		// The node label is HTML, so > shows as &gt;.
		assertTrue(n.get(1).getText(), n.get(1).getText().contains("id &gt; 1"));
		assertTrue(n.get(2).getText(), n.get(2).getText().contains("name"));
		for (String op : new String[] { "Join", "Distinct", "Grouping", "Sort", "Times", "Union", "Intersection", "Difference", "Division" })
			click(operator(ed, op));
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		for (LogicTreeNode node : nodes(ed, LogicTreeNode.class))
			kinds.add(node.getClass());
		// The 3 plan operators and the 9 clicked here, each a node class of its own.
		assertEquals(12, kinds.size());
	}

	/** Show SQL gives the plan's query; Execute Plan runs it, shows the rows, drops the LTV views. */
	@Test
	public void showSqlAndExecute() throws Exception {
		plan("emp.id > 1");
		JTextArea query = find(ed, JTextArea.class, a -> true);
		click(button(ed, "Show SQL"));
		String sql = query.getText();
		assertTrue(sql, sql.contains("SELECT") && sql.contains("emp") && sql.contains("id > 1"));
		click(button(ed, "Execute Plan"));
		String out = query.getText();
		// id > 1 keeps bob (2) and cid (3) and drops ann (1).
		assertTrue(out, out.contains("bob") && out.contains("cid"));
		assertFalse(out, out.contains("ann"));
		// No view whose name starts with LTV may remain after execution.
		for (String t : GC_SYSTABLE.getTableAndViewNames())
			assertFalse(t, t.startsWith("LTV"));
	}

	/** Save, clear, load back the same tree; organize, hide/show, snapshot, remove. */
	@Test
	public void saveLoadClearOrganizeHideRemoveSnapshot() throws Exception {
		List<LogicTreeNode> n = plan("emp.id = 2");
		String text = n.get(1).getText();
		// The name is given without extension; the file is saved as p1.plan.
		click(button(ed, "Save Plan"), "JRS_plans/p1");
		assertTrue(new File("JRS_plans/p1.plan").isFile());
		click(button(ed, "Clear Plan"));
		assertTrue(nodes(ed, LogicTreeNode.class).isEmpty());
		click(button(ed, "Load Plan"), "JRS_plans/p1.plan");
		assertEquals(3, nodes(ed, LogicTreeNode.class).size());
		LogicTreeNode s = nodes(ed, LogicNodeRestriction.class).get(0);
		LogicTreeNode r = child(s);
		assertEquals(text, s.getText());
		assertTrue(r instanceof LogicNodeRelation);
		assertTrue(s.getTreeParent() instanceof LogicNodeProjection);

		move(s, 600, 400);
		click(button(ed, "Organize Plan"));
		LogicTreeNode p = s.getTreeParent();
		assertTrue(p.getY() < s.getY() && s.getY() < r.getY());

		click(button(ed, "Hide Nodes"));
		assertFalse(p.isVisible());
		// While hidden, the scroll panel holds three labels for the three nodes; after Show Nodes
		// it holds none.
		assertEquals(3, all(ed, JLabel.class, l -> l.getParent() == ed.getScrollPanel()).size());
		click(button(ed, "Show Nodes"));
		assertTrue(p.isVisible());
		assertTrue(all(ed, JLabel.class, l -> l.getParent() == ed.getScrollPanel()).isEmpty());

		click(button(ed, "Save Plan as Snapshot"), "Logical Plan Snapshots/shot");
		assertTrue(ImageIO.read(new File("Logical Plan Snapshots/shot.jpg")).getWidth() > 0);

		// Selects r, the node Remove Node then removes.
		click(r);
		click(button(ed, "Remove Node"));
		assertNull(child(s));
		assertEquals(2, nodes(ed, LogicTreeNode.class).size());
	}

	/** Node info on double click, multi-line tool tips, the query pane resized by its top edge. */
	@Test
	public void nodeInfoToolTipAndResize() throws Exception {
		List<LogicTreeNode> n = plan("emp.id > 1");
		// A click count of 2 is a double click.
		press(n.get(1), MouseEvent.MOUSE_CLICKED, 10, 10, 2, 0, MouseEvent.BUTTON1);
		ExternalNodeInfo info = find(ExternalNodeInfo.class, i -> i.getTitle().equals("Logical Plan Node Info"));
		String text = find(info, JTextArea.class, a -> true).getText();
		assertTrue(text, text.contains("Selection") && text.contains("id > 1"));

		JToolTip tip = onEdt(() -> n.get(0).createToolTip());
		onEdt(() -> { tip.setTipText("one"); return null; });
		int oneLine = onEdt(() -> tip.getPreferredSize().height);
		onEdt(() -> { tip.setTipText("one\ntwo\nthree"); return null; });
		assertTrue(onEdt(() -> tip.getPreferredSize().height) > 2 * oneLine);

		JResizer resizer = find(ed, JResizer.class, r -> true);
		Container pane = ed.getContentPane();
		// One pixel inside the resizer's top edge. The move comes before the press, and dragging
		// 80 pixels up must add more than 50 to the height.
		int h = resizer.getHeight(), y = resizer.getY() + 1;
		press(pane, MouseEvent.MOUSE_MOVED, 300, y, 0, 0, MouseEvent.NOBUTTON);
		press(pane, MouseEvent.MOUSE_PRESSED, 300, y, 1, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
		press(pane, MouseEvent.MOUSE_DRAGGED, 300, y - 80, 0, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
		press(pane, MouseEvent.MOUSE_RELEASED, 300, y - 80, 1, 0, MouseEvent.BUTTON1);
		onEdt(() -> { ed.validate(); return null; });
		assertTrue(resizer.getHeight() + " after " + h, resizer.getHeight() > h + 50);
	}

	// ---------------------------------------------------------------- error paths

	/** δ only over π^b: the link is refused with its message and no arc is made. */
	@Test
	public void illegalLinkRefused() throws Exception {
		ed = open("Logical plan editor", LogicPlanEditor.class);
		click(operator(ed, "Relation"));
		click(operator(ed, "Distinct"));
		LogicTreeNode r = nodes(ed, LogicNodeRelation.class).get(0);
		LogicTreeNode d = nodes(ed, LogicNodeDistinct.class).get(0);
		click(item(r, "Relation", "emp"));
		move(d, 200, 20);
		move(r, 200, 200);
		link(d, r);
		// The refusal is seen only through the dialog the drop opened.
		assertTrue(dialogs.toString(), dialogs.toString().contains("must have as operand"));
		assertNull(child(d));
		assertNull(r.getTreeParent());
	}

	/** A plan saved while connected to another database is not loaded. */
	@Test
	public void planOfAnotherDatabaseRefused() throws Exception {
		plan("emp.id = 1");
		click(button(ed, "Save Plan"), "JRS_plans/lp");
		click(button(ed, "Clear Plan"));
		// Connected to otherdb while the editor stays open.
		exec("connect otherdb;");
		click(button(ed, "Load Plan"), "JRS_plans/lp.plan");
		assertTrue(dialogs.toString(), dialogs.toString().contains("is different from the plan's database"));
		assertTrue(nodes(ed, LogicTreeNode.class).isEmpty());
	}

	/** Moving the child end of an arc onto an ancestor of its parent is refused: no cycle is made. */
	@Test
	public void arcOntoAncestorRefused() throws Exception {
		List<LogicTreeNode> n = plan("emp.id > 1");
		click(operator(ed, "Sort"));
		LogicTreeNode o = nodes(ed, LogicNodeOrderBy.class).get(0);
		move(o, 450, 20);
		// o sits above p, the root, so o is an ancestor of p, s and r; moving r's parent end onto
		// o would close a cycle.
		link(o, n.get(2));
		dragParentEnd(n.get(0), o);
		assertNull(o.getTreeParent());
	}

	/** An empty alias is ignored: the attribute keeps its name and can still be renamed. */
	@Test
	public void emptyAliasIgnored() throws Exception {
		LogicTreeNode p = plan("emp.id > 1").get(2);
		// The empty alias is answered first, then the real one.
		click(item(p, "AS", "name"), "");
		click(item(p, "AS", "name"), "nm");
		assertTrue(p.getText(), p.getText().contains("name AS nm"));
	}

	/** An empty alias of an aggregate is asked again, not stored. */
	@Test
	public void emptyAggregateAliasAskedAgain() throws Exception {
		ed = open("Logical plan editor", LogicPlanEditor.class);
		click(operator(ed, "Relation"));
		click(operator(ed, "Grouping"));
		LogicTreeNode r = nodes(ed, LogicNodeRelation.class).get(0);
		LogicTreeNode g = nodes(ed, LogicNodeGroupBy.class).get(0);
		move(g, 200, 20);
		move(r, 200, 200);
		click(item(r, "Relation", "emp"));
		link(g, r);
		// Answers in order: an empty alias, OK for the message, then n when the alias is asked
		// again.
		click(item(g, "Aggregations", "COUNT", "COUNT(*)"), "", "OK", "n");
		assertTrue(dialogs.toString(), dialogs.toString().contains("require an alias"));
		assertTrue(g.getText(), g.getText().contains("AS n"));
	}
}
