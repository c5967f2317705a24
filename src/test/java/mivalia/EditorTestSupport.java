package mivalia;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import Utility.K;
import Utility.Sistema;
import windows.GUIJRS;

/**
 * Drives the main window and the plan editors under Xvfb: the main window, its SQL area and
 * menus, the editors' buttons, node popups and mouse gestures, and the dialogs they open.
 */
public class EditorTestSupport {

	/** Messages of the option dialogs met during the last click. */
	public static List<String> dialogs = new ArrayList<String>();

	/** Answers for the dialogs of the next click, in order: text for an input or file dialog, or a button label. */
	static LinkedList<String> answers = new LinkedList<String>();

	/** Folders and files the program, the editors and the tests write in the scratch working directory. */
	static final String[] DIRS = { "JRS_directory", "JRS_plans", "Logical Plan Snapshots", "Physical Plan Snapshots", "restart", "plan.jpg" };

	/** The table emp the editor tests plan on, with its three rows. */
	static final String EMP = " create table emp (id integer, name varchar(20), dept integer, primary key (id));"
			+ " insert into emp values (1, 'ann', 10); insert into emp values (2, 'bob', 20);"
			+ " insert into emp values (3, 'cid', 20);";

	/**
	 * The GUI must exist before exec, which looks up the SQL area and button in GUIJRS.window;
	 * clean first so files from an earlier run do not leak in.
	 */
	static void start(String sql) throws Exception {
		K.server = false;
		clean();
		onEdt(() -> GUIJRS.startGUI());
		Sistema.start();
		exec(sql);
	}

	public static void stop() throws Exception {
		// Disposes every window, editors and leftover dialogs too, so the next class starts with
		// none showing.
		onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
		Sistema.terminate();
		GUIJRS.window = null;
		clean();
	}

	public static void clean() throws Exception {
		for (String d : DIRS) {
			File dir = new File(d).getAbsoluteFile();
			if (dir.exists())
				try (Stream<Path> s = Files.walk(dir.toPath())) {
					// Reverse order deletes files before their folders, since File.delete fails on
					// a folder that is not empty.
					s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
		}
	}

	/** Types sql in the main window's SQL area and clicks Execute; returns the output pane. */
	public static String exec(String sql) throws Exception {
		JTextArea in = find(GUIJRS.window, JTextArea.class, a -> "sql".equals(a.getName()));
		JTextArea out = find(GUIJRS.window, JTextArea.class, a -> "output".equals(a.getName()));
		onEdt(() -> { in.setText(sql); return null; });
		// click returns only once the click has ended, so the output read next is the statement's.
		click(find(GUIJRS.window, JButton.class, b -> b.getText().equals("Execute")));
		return onEdt(out::getText);
	}

	/** After each editor test: the editor's database connected again, the editor closed without saving. */
	static void reconnectAndClose(String db, Window editor) throws Exception {
		exec("connect " + db + ";");
		if (editor != null)
			close(editor, "No");
	}

	/** Opens an editor from the main window's Tools menu. */
	static <T extends Window> T open(String item, Class<T> editor) throws Exception {
		click(menuItem("Tools", item));
		// Returns the last matching showing window of that class.
		return find(editor, e -> true);
	}

	public static JMenuItem menuItem(String menu, String item) {
		JMenu m = find(GUIJRS.window, JMenu.class, x -> x.getText().equals(menu));
		for (Component c : m.getMenuComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item))
				return (JMenuItem) c;
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	static JButton button(Container editor, String text) {
		return find(editor, JButton.class, b -> text.equals(b.getText()));
	}

	/** The operator radio button labelled text (for an HTML label: whose label contains text). */
	static AbstractButton operator(Container editor, String text) {
		// Plan nodes and plain buttons are excluded. An HTML label is matched by contains, since
		// its text has markup around the name.
		return find(editor, AbstractButton.class, b -> !(b instanceof JButton) && !(b instanceof TreeNode)
				&& (b.getText().equals(text) || b.getText().startsWith("<html>") && b.getText().contains(text)));
	}

	static <T extends TreeNode> List<T> nodes(Container editor, Class<T> c) {
		// A node without a parent has been taken off the panel and is not counted.
		return all(editor, c, n -> n.getParent() != null);
	}

	/** The item of the node's popup menu at the end of the path of menu texts. */
	static JMenuItem item(TreeNode node, String... path) {
		JPopupMenu popup = node instanceof LogicTreeNode ? ((LogicTreeNode) node).popupMenu_1 : ((PhysicalTreeNode) node).popupMenu_1;
		Component[] items = popup.getComponents();
		JMenuItem found = null;
		for (String text : path) {
			// Each text is looked up in the submenu of the one before. found is reset so a match
			// from the previous level cannot pass the check.
			found = null;
			for (Component c : items)
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
					found = (JMenuItem) c;
			assertTrue("no popup item " + Arrays.toString(path), found != null);
			if (found instanceof JMenu)
				items = ((JMenu) found).getMenuComponents();
		}
		return found;
	}

	static void press(Component c, int id, int x, int y, int clicks, int modifiers, int button) throws Exception {
		onEdt(() -> { c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, clicks, false, button)); return null; });
	}

	/** Drags an arc from the bottom handle of parent and drops it on child. */
	static void link(TreeNode parent, TreeNode child) throws Exception {
		// Three pixels above the node's bottom edge, on its bottom handle; dragParentEnd uses y =
		// 2, on the top handle.
		drag(parent, parent.getHeight() - 3, child);
	}

	/** Drags the parent end of child's arc, at child's top handle, and drops it on node. */
	static void dragParentEnd(TreeNode child, TreeNode node) throws Exception {
		drag(child, 2, node);
	}

	/** Presses on the middle of node at height y, drags and drops on the middle of target. */
	static void drag(TreeNode node, int y, TreeNode target) throws Exception {
		dialogs.clear();
		// No answers queued, so every dialog of the drop gets Yes or OK.
		answers = new LinkedList<String>();
		int x = node.getWidth() / 2;
		// The events go to node, so the target centre is given in node's coordinates. Example:
		// node at x 200 and target at x 450, both 100 wide: tx = 450 + 50 - 200 = 300.
		int tx = target.getX() + target.getWidth() / 2 - node.getX(), ty = target.getY() + target.getHeight() / 2 - node.getY();
		AtomicBoolean done = new AtomicBoolean();
		// invokeLater, not invokeAndWait: a drop may open a modal dialog that blocks the event
		// thread until waitDone answers it from this thread.
		SwingUtilities.invokeLater(() -> {
			try {
				long t = System.currentTimeMillis();
				node.dispatchEvent(new MouseEvent(node, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				// One drag event halfway to the target.
				node.dispatchEvent(new MouseEvent(node, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, (x + tx) / 2, (y + ty) / 2, 0, false, MouseEvent.NOBUTTON));
				node.dispatchEvent(new MouseEvent(node, MouseEvent.MOUSE_RELEASED, t, 0, tx, ty, 1, false, MouseEvent.BUTTON1));
			} finally {
				done.set(true);
			}
		});
		waitDone(done);
	}

	static void move(TreeNode node, int x, int y) throws Exception {
		onEdt(() -> { node.setLocation(x, y); return null; });
	}

	/** Closes an editor as its window does, answering the save question with reply. */
	static void close(Window w, String reply) throws Exception {
		dialogs.clear();
		answers = new LinkedList<String>(Arrays.asList(reply));
		AtomicBoolean done = new AtomicBoolean();
		// Dispatched later for the same reason: the save question is modal.
		SwingUtilities.invokeLater(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); done.set(true); });
		waitDone(done);
	}

	/** Clicks b on the event thread, answering the dialogs it opens (default: Yes / OK). */
	public static void click(AbstractButton b, String... replies) throws Exception {
		dialogs.clear();
		answers = new LinkedList<String>(Arrays.asList(replies));
		waitDone(later(b));
	}

	/** Clicks b on the event thread, not waiting: done is set when the click ends. */
	public static AtomicBoolean later(AbstractButton b) {
		AtomicBoolean done = new AtomicBoolean();
		// finally sets done even when the click throws, or waitDone would only stop at its time
		// limit.
		SwingUtilities.invokeLater(() -> { try { b.doClick(); } finally { done.set(true); } });
		return done;
	}

	public static void waitDone(AtomicBoolean done) throws Exception {
		// A click, with its dialogs, may take up to 120 s.
		long end = System.currentTimeMillis() + 120000;
		while (!done.get()) {
			assertTrue("the click did not end", System.currentTimeMillis() < end);
			// Every 50 ms, every showing dialog is answered: a file chooser takes the next answer
			// as a path, an option pane the next answer as text or button label.
			for (JDialog d : all(null, JDialog.class, d -> true)) {
				List<JFileChooser> fc = all(d, JFileChooser.class, x -> true);
				if (!fc.isEmpty()) {
					// A file dialog needs a queued answer.
					File f = new File(answers.poll()).getAbsoluteFile();
					onEdt(() -> { fc.get(0).setSelectedFile(f); fc.get(0).approveSelection(); return null; });
					continue;
				}
				List<JOptionPane> p = all(d, JOptionPane.class, x -> true);
				if (p.isEmpty())
					continue;
				dialogs.add(String.valueOf(p.get(0).getMessage()));
				String reply = answers.poll();
				List<JTextField> input = all(d, JTextField.class, x -> true);
				if (!input.isEmpty() && reply != null)
					onEdt(() -> { input.get(0).setText(reply); return null; });
				// For an input dialog the reply is the field's text and the button is the default;
				// otherwise the reply names the button. No reply means Yes or OK.
				String label = reply == null || !input.isEmpty() ? null : reply;
				JButton ok = find(d, JButton.class, x -> label == null ? x.getText().equals("Yes") || x.getText().equals("OK") : x.getText().equals(label));
				onEdt(() -> { ok.doClick(); return null; });
			}
			Thread.sleep(50);
		}
		// An empty call on the event thread runs after the events the click queued, so the caller
		// sees their effects.
		onEdt(() -> null);
	}

	/**
	 * Runs c on the event thread and waits. An Exception from c is rethrown here unchanged; an
	 * Error reaches invokeAndWait, which wraps it in an InvocationTargetException.
	 */
	public static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> r = new AtomicReference<T>();
		AtomicReference<Exception> e = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try { r.set(c.call()); } catch (Exception x) { e.set(x); }
		});
		if (e.get() != null)
			throw e.get();
		return r.get();
	}

	/** Waits up to 20 s for a component of class c satisfying p, in root or in any showing window. */
	public static <T extends Component> T find(Class<T> c, Predicate<T> p) {
		return find(null, c, p);
	}

	public static <T extends Component> T find(Container root, Class<T> c, Predicate<T> p) {
		// Polls every 50 ms for up to 20 s; among several matches, the last one found wins.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			List<T> l = all(root, c, p);
			if (!l.isEmpty())
				return l.get(l.size() - 1);
			if (System.currentTimeMillis() > end)
				throw new AssertionError("not found: " + c.getSimpleName());
			try { Thread.sleep(50); } catch (InterruptedException x) { throw new AssertionError(x); }
		}
	}

	public static <T extends Component> List<T> all(Container root, Class<T> c, Predicate<T> p) {
		List<T> l = new ArrayList<T>();
		if (root == null) {
			for (Window w : Window.getWindows())
				if (w.isShowing())
					collect(w, c, p, l);
		} else
			collect(root, c, p, l);
		return l;
	}

	static <T extends Component> void collect(Component x, Class<T> c, Predicate<T> p, List<T> l) {
		if (c.isInstance(x) && p.test(c.cast(x)))
			l.add(c.cast(x));
		// A menu's items sit in its popup, not among its components, so they are walked
		// separately.
		if (x instanceof JMenu)
			for (Component y : ((JMenu) x).getMenuComponents())
				collect(y, c, p, l);
		if (x instanceof Container)
			for (Component y : ((Container) x).getComponents())
				collect(y, c, p, l);
	}
}
