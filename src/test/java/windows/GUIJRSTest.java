package windows;

import static mivalia.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Server.ServerExec;
import Utility.K;
import browser.BrowserWindow;
import browser.TitledTextArea;
import catalog.BDConnect;
import meldaLio.LTreeDesktop;
import mivalia.EditorTestSupport;

/**
 * Tests of the main window (mode m), on a real window (run under Xvfb), driven through the
 * window's own menus, buttons, lists and text areas.
 */
public class GUIJRSTest {

	/**
	 * Clear K.server before ServerExec.main starts the program in this JVM. Later tests expect
	 * these three emp rows, with id 1 still 'ann'.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		K.server = false;
		clean();
		ServerExec.main(new String[0]);
		exec("create database guidb in gpath; connect guidb;"
				+ " create table emp (id integer, name varchar(20), primary key (id));"
				+ " insert into emp values (1, 'ann'); insert into emp values (2, 'bob');"
				+ " insert into emp values (3, 'cid');");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		stop();
	}

	// ---------------------------------------------------------------- tests

	/** Start in mode m, Quit saves the system database, a new start sees it. */
	@Test
	public void quitSavesAndRestartSeesDatabases() throws Exception {
		File dir = new File("restart");
		dir.mkdirs();
		// A create run prints nothing. The child must exit with 0, which the 60 second fallback in
		// Restart never gives.
		assertEquals("", child(dir, "create"));
		// Yes on Quit must have written the system database into the child's own JRS_directory,
		// under dir.
		assertTrue(new File(dir, "JRS_directory/$SYSDB$").exists());
		assertEquals("FOUND", child(dir, "check"));
	}

	/** SQL typed in the window runs; the output pane and the result table show the rows. */
	@Test
	public void sqlRunsAndResultTableListsRows() throws Exception {
		// exec closes the result and plan windows of earlier tests, so the Result frame found
		// below is this query's.
		String out = exec("create database sqldb in jpath; connect sqldb; create table t (a integer, b varchar(10));"
				+ " insert into t values (1, 'xone'); insert into t values (2, 'ytwo'); select * from t;");
		assertTrue(out, out.contains("xone") && out.contains("ytwo"));
		assertTrue(GUIJRS.status.getText().contains("sqldb"));
		JFrame result = find(JFrame.class, f -> f.getTitle().endsWith(". Result"));
		JTable table = find(result, JTable.class, t -> true);
		assertEquals(2, table.getRowCount());
		// The second row in insert order; the last column is b.
		assertEquals("ytwo", String.valueOf(table.getValueAt(1, table.getColumnCount() - 1)));
	}

	/** The plan flags open the plan desktop; a node shows its properties; "only" skips execution. */
	@Test
	public void planFlagsShowPlansAndNodeProperties() throws Exception {
		JMenuItem physical = menuItem("Plans", "Show physical plan");
		JMenuItem onlyLogical = menuItem("Plans", "Show only logical plan (do not execute)");
		click(physical);
		try {
			String out = exec("connect guidb; select name from emp where id = 2;");
			assertTrue(out, out.contains("bob"));
			LTreeDesktop desk = find(LTreeDesktop.class, d -> d.getTitle().contains("Physical Plans"));
			click(find(desk, JButton.class, GUIJRSTest::planNode));
			JInternalFrame info = find(desk, JInternalFrame.class, f -> f.getTitle().equals("Operator Properties"));
			assertFalse(find(info, JTextArea.class, a -> true).getText().isEmpty());
		} finally {
			// Each switch is clicked again in finally so that later tests start with every plan
			// switch cleared.
			click(physical);
		}
		click(onlyLogical);
		try {
			String out = exec("connect guidb; select name from emp where id = 3;");
			// Under "only", the select is not run, so no row reaches the output, but the logical
			// plan still opens.
			assertFalse(out, out.contains("cid"));
			find(LTreeDesktop.class, d -> d.getTitle().contains("Logical Plans"));
		} finally {
			click(onlyLogical);
		}
	}

	/** A node of a plan window shows its properties after a later statement that opens no plan. */
	@Test
	public void nodeInfoAfterStatementWithoutPlan() throws Exception {
		JMenuItem physical = menuItem("Plans", "Show physical plan");
		click(physical);
		try {
			// The second connect opens no plan. exec closes windows only before a run, so the
			// desktop from the select stays open.
			exec("connect guidb; select name from emp where id = 1; connect guidb;");
		} finally {
			click(physical);
		}
		LTreeDesktop desk = find(LTreeDesktop.class, d -> true);
		click(find(desk, JButton.class, GUIJRSTest::planNode));
		find(desk, JInternalFrame.class, f -> f.getTitle().equals("Operator Properties"));
	}

	/** "Show only physical plan" shows the plan of an UPDATE and leaves the data as it was. */
	@Test
	public void showOnlyPlanDoesNotUpdate() throws Exception {
		JMenuItem onlyPhysical = menuItem("Plans", "Show only physical plan (do not execute)");
		click(onlyPhysical);
		try {
			exec("connect guidb; update emp set name = 'zed' where id = 1;");
			find(LTreeDesktop.class, d -> true);
		} finally {
			click(onlyPhysical);
		}
		// This exec closes the plan desktop of the update; 'ann' shows the update never ran.
		String out = exec("connect guidb; select name from emp where id = 1;");
		assertTrue(out, out.contains("ann"));
	}

	/** Ticking one plan switch clears the others, in the menu and in BDConnect. */
	@Test
	public void planSwitchesExcludeEachOther() throws Exception {
		JMenuItem physical = menuItem("Plans", "Show physical plan");
		JMenuItem logical = menuItem("Plans", "Show logical plan");
		click(physical);
		click(logical);
		try {
			assertFalse(physical.isSelected());
			assertFalse(BDConnect.mostraPianoFisico);
			assertTrue(BDConnect.mostraPianoLogico);
		} finally {
			// Only logical is cleared here: ticking it has already cleared physical.
			click(logical);
		}
	}

	/** Turning an access method off in the Optimizer menu changes the plan chosen. */
	@Test
	public void optimizerOptionChangesPlan() throws Exception {
		JMenuItem physical = menuItem("Plans", "Show physical plan");
		JMenuItem indexOnly = menuItem("Optimizer", "IndexOnlyFilter");
		click(physical);
		try {
			assertTrue(planLabels("select id from emp where id = 2;").contains("IndexOnlyFilter"));
			click(indexOnly);
			String labels = planLabels("select id from emp where id = 2;");
			assertFalse(labels, labels.contains("IndexOnlyFilter"));
			assertTrue(labels, labels.contains("TableScan"));
		} finally {
			// Restores IndexOnlyFilter only if it was turned off, so an early failure does not
			// leave it cleared.
			if (!indexOnly.isSelected())
				click(indexOnly);
			click(physical);
		}
	}

	/** The catalog browser lists the databases, the relations of one, a relation scheme. */
	@Test
	public void browserShowsDatabasesRelationsScheme() throws Exception {
		click(menuItem("Tools", "Catalog browser"));
		BrowserWindow browser = find(BrowserWindow.class, b -> true);
		List<JList> lists = all(browser, JList.class, l -> true);
		// The first list holds the databases and the second the relations of the one selected.
		select(lists.get(0), "guidb");
		select(lists.get(1), "emp");
		String scheme = find(browser, TitledTextArea.class, a -> true).area.getText();
		assertTrue(scheme, scheme.contains("id") && scheme.contains("name") && scheme.contains("KEY"));
	}

	/** A plan picture is saved as JPEG from the plan window's File menu. */
	@Test
	public void planSavedAsJpeg() throws Exception {
		JMenuItem physical = menuItem("Plans", "Show physical plan");
		click(physical);
		try {
			exec("connect guidb; select name from emp;");
		} finally {
			click(physical);
		}
		LTreeDesktop desk = find(LTreeDesktop.class, d -> true);
		click(find(desk, JMenuItem.class, m -> m.getText().equals("Save access plan as...")), "plan.jpg");
		BufferedImage img = ImageIO.read(new File("plan.jpg"));
		// ImageIO.read gives null, not an exception, when no reader can decode the file.
		assertNotNull(img);
		assertTrue(img.getWidth() > 0);
	}

	/** The Window menu lists the open windows and brings one to the front. */
	@Test
	public void windowMenuListsAndRaisesWindows() throws Exception {
		exec("connect guidb; select * from emp;");
		JFrame result = find(JFrame.class, f -> f.getTitle().endsWith(". Result"));
		String title = result.getTitle();
		onEdt(() -> { result.setVisible(false); return null; });
		click(menuItem("Window", title));
		assertTrue(result.isShowing());
		// A closing event, not dispose, so the window's own close handling runs and its Window
		// menu entry goes.
		onEdt(() -> { result.dispatchEvent(new WindowEvent(result, WindowEvent.WINDOW_CLOSING)); return null; });
		assertFalse(itemTexts("Window").contains(title));
	}

	// ---------------------------------------------------------------- error paths

	@Test
	public void syntaxErrorIsShownAndNextExecuteWorks() throws Exception {
		String out = exec("connect guidb; selec name from emp;");
		assertTrue(dialogs.toString(), dialogs.toString().contains("selec"));
		assertTrue(out, out.contains("selec"));
		out = exec("connect guidb; select name from emp where id = 1;");
		assertTrue(out, out.contains("ann"));
	}

	/** The output pane shows the messages in the order the statements ran. */
	@Test
	public void errorShownBeforeLaterRows() throws Exception {
		String out = exec("connect guidb; selec name from emp; select name from emp where id = 1;");
		assertTrue(out, out.contains("selec") && out.indexOf("selec") < out.indexOf("ann"));
	}

	@Test
	public void executeWithNoDatabaseConnected() throws Exception {
		String out = exec("disconnect guidb; select name from emp;");
		assertFalse(out, out.contains("ann"));
		assertTrue(dialogs.toString(), dialogs.toString().contains("A database has not been opened"));
		assertTrue(out, out.contains("A database has not been opened"));
		assertFalse(GUIJRS.status.getText().contains("Current database"));
	}

	// ---------------------------------------------------------------- helpers

	/** Runs a child JVM that starts the program in cwd dir; returns what it prints. */
	static String child(File dir, String what) throws Exception {
		// Uses the same java binary and classpath, with the working directory as the child's cwd.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Restart.class.getName(), what);
		pb.directory(dir).redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		// Reads until the child closes stdout, that is, until it exits. Stderr is inherited, so no
		// pipe fills. trim drops the newline after FOUND.
		String out = new String(p.getInputStream().readAllBytes()).trim();
		assertTrue(p.waitFor(90, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
		return out;
	}

	/** Program started in a child JVM: creates a database and quits, or finds it and quits. */
	public static class Restart {
		public static void main(String[] args) throws Exception {
			ServerExec.main(new String[0]);
			if (args[0].equals("create"))
				exec("create database keptdb in kpath;");
			else if (listed(all(find(BrowserWindow.class, b -> true), JList.class, l -> true).get(0), "keptdb"))
				System.out.println("FOUND");
			// Flushed before Quit, which may end the JVM.
			System.out.flush();
			later(menuItem("File", "Quit"));
			// Yes in the dialog opened by Quit saves the system database before the program ends.
			JButton yes = find(JButton.class, b -> b.getText().equals("Yes"));
			onEdt(() -> { yes.doClick(); return null; });
			// Reached only if Quit did not end the JVM. Exit code 2 then fails the parent's check
			// for 0.
			Thread.sleep(60000);
			System.exit(2);
		}
	}

	/**
	 * Closes the plan desktops and result tables left open, types sql in the SQL area, clicks
	 * Execute and returns the output pane.
	 */
	static String exec(String sql) throws Exception {
		// Closes the old windows the way a user would, so a later find sees only the windows of
		// this statement.
		for (JFrame f : all(null, JFrame.class, f -> f instanceof LTreeDesktop || f.getTitle().endsWith(". Result")))
			onEdt(() -> { f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)); return null; });
		return EditorTestSupport.exec(sql);
	}

	/**
	 * A plan node is a button whose direct parent is a meldaLio.LTreePanel. The desktop's other
	 * buttons are left out.
	 */
	static boolean planNode(JButton b) {
		return b.getParent().getClass().getName().equals("meldaLio.LTreePanel");
	}

	static String planLabels(String query) throws Exception {
		// Each call is a fresh script, so it connects first.
		exec("connect guidb; " + query);
		StringBuilder sb = new StringBuilder();
		for (JButton b : all(find(LTreeDesktop.class, d -> true), JButton.class, GUIJRSTest::planNode))
			sb.append(b.getText()).append(' ');
		return sb.toString();
	}

	static List<String> itemTexts(String menu) {
		List<String> l = new ArrayList<String>();
		// Every entry of the menu must be a JMenuItem; a separator would throw ClassCastException.
		for (Component c : find(GUIJRS.window, JMenu.class, x -> x.getText().equals(menu)).getMenuComponents())
			l.add(((JMenuItem) c).getText());
		return l;
	}

	static void select(JList list, String value) throws Exception {
		// Fails with the value as the message before any selection is tried.
		assertTrue(value, listed(list, value));
		onEdt(() -> { list.setSelectedIndex(indexOf(list, value)); return null; });
	}

	static boolean listed(JList list, String value) throws Exception {
		return onEdt(() -> indexOf(list, value) >= 0);
	}

	/**
	 * Matches on toString of each element and returns the first index, or -1 when none match.
	 * Callers run it on the EDT.
	 */
	static int indexOf(JList list, String value) {
		for (int i = 0; i < list.getModel().getSize(); i++)
			if (list.getModel().getElementAt(i).toString().equals(value))
				return i;
		return -1;
	}
}
