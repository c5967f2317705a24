/*
 * Builds the single main frame. Its menus write each choice straight into static switches of
 * BDConnect and OptimizerOptions. Its Execute action passes the SQL area text to Main.go and
 * copies what gets printed into the output pane. The catalog browser is built on demand from the
 * catalog tables, and it switches the current database connection for a while to list another
 * database's relations. Other windows register through addWindow and removeWindow, so the Window
 * menu holds one item per listed window. LogicTree hands out a sequence number that is shared by
 * all logical plan editors.
 */
package windows;

import InterpreteSQL.Main;

import Utility.Sistema;

import browser.BrowserWindow;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.plaf.ColorUIResource;

import mivalia.LogicPlanEditor;
import mivalia.PhysicalTreeEditor;

import opt.OptimizerOptions;

/**
 * The main window of the system (mode m): an SQL work area with its output pane, the plan and
 * optimizer options, the catalog browser, the plan editors, the list of the open windows and the
 * status bar. There is one instance, GUIJRS.window.
 */
public class GUIJRS extends JFrame {

	/**
	 * Null until startGUI runs, which sets it before the frame is shown.
	 */
	public static GUIJRS window;
	/**
	 * Assigned in the constructor, so the bar exists before startGUI makes the frame visible.
	 */
	public static StatusBar status;

	private JTextArea sqlArea;
	private JTextArea outputArea;
	private JMenu windowMenu;
	/** The menu item of each window in the Window menu. */
	private Hashtable<Window, JMenuItem> windowItems = new Hashtable<Window, JMenuItem>();
	/**
	 * Null while no browser is open. Only startBrowser creates one, and only when this is null;
	 * forceBrowserUpdate clears it. So at most one browser is referenced at a time.
	 */
	private BrowserWindow browser;
	/**
	 * One listener instance is shared by the Tools menu item, so every logical plan editor gets
	 * this same object as its source of sequence numbers.
	 */
	private LogicTree logicTree = new LogicTree();

	/**
	 * Builds and shows the main window. It does not touch the catalog, which is started after it.
	 */
	public static GUIJRS startGUI() {
		window = new GUIJRS();
		window.setVisible(true);
		return window;
	}

	private GUIJRS() {
		super("JRS");
		// Closing from the title bar does nothing by itself. The listener below routes it to quit,
		// so the confirmation is always asked and the frame stays open when the user declines.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				quit();
			}
		});

		sqlArea = new JTextArea(10, 70);
		sqlArea.setName("sql");
		sqlArea.setFont(new Font("Courier", Font.PLAIN, 12));
		outputArea = new JTextArea(16, 70);
		outputArea.setName("output");
		outputArea.setFont(new Font("Courier", Font.PLAIN, 12));
		outputArea.setEditable(false);
		outputArea.setBackground(new ColorUIResource(255, 242, 183));

		JScrollPane sqlPane = new JScrollPane(sqlArea);
		sqlPane.setBorder(BorderFactory.createTitledBorder(" SQL "));
		JButton executeButton = new JButton("Execute");
		executeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execute();
			}
		});
		JPanel sqlPanel = new JPanel(new BorderLayout());
		sqlPanel.add(sqlPane, BorderLayout.CENTER);
		sqlPanel.add(executeButton, BorderLayout.SOUTH);
		JScrollPane outputPane = new JScrollPane(outputArea);
		outputPane.setBorder(BorderFactory.createTitledBorder(" Output "));
		// The SQL input and its Execute button go in the upper half and the output in the lower
		// half, and the user can drag the divider between them.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, sqlPanel, outputPane);

		// status is static, so building it here publishes the bar as the frame is constructed.
		status = new StatusBar();
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setJMenuBar(createMenuBar());
		// pack sizes the frame from the preferred sizes of the text areas (10 and 16 rows by 70
		// columns). The minimum size is set afterwards and only limits later resizing.
		pack();
		setMinimumSize(new Dimension(400, 300));
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();

		JMenu file = new JMenu("File");
		file.setMnemonic(KeyEvent.VK_F);
		JMenuItem quit = new JMenuItem("Quit", KeyEvent.VK_Q);
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				quit();
			}
		});
		file.add(quit);
		bar.add(file);

		JMenu query = new JMenu("Query");
		query.setMnemonic(KeyEvent.VK_Q);
		JMenuItem execute = new JMenuItem("Execute", KeyEvent.VK_E);
		// Ctrl+E runs the same execute method as the button.
		execute.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.CTRL_MASK));
		execute.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execute();
			}
		});
		query.add(execute);
		bar.add(query);

		JMenu plans = new JMenu("Plans");
		plans.setMnemonic(KeyEvent.VK_P);
		// One switch at a time: a plan window shows one tree, titled from the switch.
		JCheckBoxMenuItem[] planItems = { new JCheckBoxMenuItem("Show physical plan", BDConnect.mostraPianoFisico),
				new JCheckBoxMenuItem("Show only physical plan (do not execute)", BDConnect.mostraSoloPianoFisico),
				new JCheckBoxMenuItem("Show logical plan", BDConnect.mostraPianoLogico),
				new JCheckBoxMenuItem("Show only logical plan (do not execute)", BDConnect.mostraSoloPianoLogico) };
		ActionListener planListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The other items are unchecked first, which keeps at most one switch on. Clicking
				// the checked item clears it too, so all four can end up off. For example, with
				// Show physical plan on, choosing Show logical plan leaves the flags false, false,
				// true, false.
				for (JCheckBoxMenuItem item : planItems)
					if (item != e.getSource())
						item.setSelected(false);
				// Every flag is rewritten from the items, so after each click the static BDConnect
				// switches match the menu.
				BDConnect.mostraPianoFisico = planItems[0].isSelected();
				BDConnect.mostraSoloPianoFisico = planItems[1].isSelected();
				BDConnect.mostraPianoLogico = planItems[2].isSelected();
				BDConnect.mostraSoloPianoLogico = planItems[3].isSelected();
			}
		};
		for (JCheckBoxMenuItem item : planItems) {
			item.addActionListener(planListener);
			plans.add(item);
		}
		bar.add(plans);

		bar.add(createOptimizerMenu());

		JMenu tools = new JMenu("Tools");
		tools.setMnemonic(KeyEvent.VK_T);
		tools.add(new JMenuItem("Catalog browser")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startBrowser();
			}
		});
		tools.add(new JMenuItem("Logical plan editor")).addActionListener(logicTree);
		tools.add(new JMenuItem("Physical plan editor")).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new PhysicalTreeEditor().setVisible(true);
			}
		});
		bar.add(tools);

		windowMenu = new JMenu("Window");
		windowMenu.setMnemonic(KeyEvent.VK_W);
		bar.add(windowMenu);
		return bar;
	}

	private JMenu createOptimizerMenu() {
		JMenu menu = new JMenu("Optimizer");
		menu.setMnemonic(KeyEvent.VK_O);

		// The ButtonGroup leaves exactly one search item selected after any click. The listener
		// copies all three states, so only one of the three OptimizerOptions flags is then true.
		ButtonGroup search = new ButtonGroup();
		JRadioButtonMenuItem uniform = new JRadioButtonMenuItem("Full search (uniform cost)", OptimizerOptions.UniformCostSearch);
		JRadioButtonMenuItem greedy = new JRadioButtonMenuItem("Greedy search", OptimizerOptions.GreedySearch);
		JRadioButtonMenuItem idp = new JRadioButtonMenuItem("IDP search", OptimizerOptions.IDPSearch);
		ActionListener searchListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.UniformCostSearch = uniform.isSelected();
				OptimizerOptions.GreedySearch = greedy.isSelected();
				OptimizerOptions.IDPSearch = idp.isSelected();
			}
		};
		for (JRadioButtonMenuItem item : new JRadioButtonMenuItem[] { uniform, greedy, idp }) {
			search.add(item);
			item.addActionListener(searchListener);
			menu.add(item);
		}
		menu.addSeparator();

		// Both flags off lets the optimizer build bushy trees.
		ButtonGroup shape = new ButtonGroup();
		JRadioButtonMenuItem left = new JRadioButtonMenuItem("Left-deep trees", OptimizerOptions.leftDeep);
		JRadioButtonMenuItem right = new JRadioButtonMenuItem("Right-deep trees", OptimizerOptions.rightDeep);
		// Bushy has no flag of its own. Its initial state is derived from both of the other shape
		// flags being off.
		JRadioButtonMenuItem bushy = new JRadioButtonMenuItem("Bushy trees",
				!OptimizerOptions.leftDeep && !OptimizerOptions.rightDeep);
		ActionListener shapeListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Choosing Bushy deselects the other two items in the group, so both flags become
				// false.
				OptimizerOptions.leftDeep = left.isSelected();
				OptimizerOptions.rightDeep = right.isSelected();
			}
		};
		for (JRadioButtonMenuItem item : new JRadioButtonMenuItem[] { left, right, bushy }) {
			shape.add(item);
			item.addActionListener(shapeListener);
			menu.add(item);
		}
		menu.addSeparator();

		// Each checkbox below writes its own state into one OptimizerOptions flag through
		// selected(e). Its initial state is read from that same flag when the menu is built.
		menu.add(new JCheckBoxMenuItem("Query transformation", OptimizerOptions.QueryTransformation)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.QueryTransformation = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("Optimizer report in the output", OptimizerOptions.QueryToWindow)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.QueryToWindow = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("Debug trace", OptimizerOptions.DEBUG)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.DEBUG = selected(e);
			}
		});
		menu.addSeparator();

		menu.add(new JCheckBoxMenuItem("IndexFilter", OptimizerOptions.IndexFilterAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.IndexFilterAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("IndexNestedLoop", OptimizerOptions.IndexNestedLoopAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.IndexNestedLoopAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("IndexScan", OptimizerOptions.IndexScanAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.IndexScanAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("PageNestedLoop", OptimizerOptions.PageNestedLoopAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.PageNestedLoopAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("SortMerge", OptimizerOptions.SortMergeAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.SortMergeAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("SortScan", OptimizerOptions.SortScanAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.SortScanAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("IndexOnlyFilter", OptimizerOptions.IndexOnlyFilterAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.IndexOnlyFilterAvailable = selected(e);
			}
		});
		menu.add(new JCheckBoxMenuItem("IndexFilterScan", OptimizerOptions.IndexFilterScanAvailable)).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OptimizerOptions.IndexFilterScanAvailable = selected(e);
			}
		});
		return menu;
	}

	/**
	 * Works for both checkbox and radio items, since both are AbstractButton. The event source is
	 * the item that was clicked.
	 */
	private static boolean selected(ActionEvent e) {
		return ((AbstractButton) e.getSource()).isSelected();
	}

	/**
	 * Runs the statements of the SQL area and shows what they print in the output pane.
	 */
	private void execute() {
		// A fresh writer is made for each run, so the pane shows only this run. Main.go receives
		// it both wrapped in a PrintStream and as the writer itself.
		MyPrintWriter output = new MyPrintWriter();
		try {
			Main.go(new StrInStream(sqlArea.getText()), new PrintStream(output), false, null, output);
		} catch (Exception e) {
			// An exception is shown as text after whatever was printed before it, rather than
			// leaving the pane as it was.
			output.append(e + "\n");
		}
		outputArea.setText(output.getString());
		// Moves the caret to the start so the pane shows the first lines of the result.
		outputArea.setCaretPosition(0);
	}

	/**
	 * Saves the system and leaves, after a confirmation.
	 */
	private void quit() {
		// Declining leaves everything as it is. The frame stays open because its default close
		// operation does nothing.
		if (!UserDialog.confirm("Do you want to quit?"))
			return;
		try {
			// A failure here is only reported, and the process exits anyway after the warning.
			Sistema.terminate();
		} catch (Exception e) {
			UserDialog.warning("Quit", "The system could not be saved:", e.toString());
		}
		System.exit(0);
	}

	// ****************** catalog browser ******************

	/**
	 * Opens the catalog browser: databases, then the relations of the chosen one, then the scheme
	 * of the chosen relation. If it is open already it is refreshed and brought to the front.
	 */
	public void startBrowser() {
		// An open browser is reused. Its top list is rebuilt from the catalog, so databases
		// created since it opened appear.
		if (browser != null) {
			browser.setTopSelectables(databases());
			browser.toFront();
			return;
		}
		// The new browser is listed in the Window menu, and forceBrowserUpdate removes it from
		// there again.
		browser = new BrowserWindow("Catalog browser", 2, databases(), this);
		addWindow(browser);
	}

	/**
	 * Called as the browser closes: the next startBrowser opens a new one with current data.
	 */
	public void forceBrowserUpdate() {
		// Clearing the field makes the next startBrowser build a new window instead of refreshing
		// this one.
		if (browser != null)
			removeWindow(browser);
		browser = null;
	}

	private Vector databases() {
		Vector v = new Vector();
		// The first element is a title string. Each element after it is a Selectable whose
		// selection yields the next level.
		v.addElement("Databases");
		try {
			Enumeration e = GC_SYSDB.showDB();
			while (e.hasMoreElements()) {
				// db is final, so each anonymous Selectable keeps its own database name.
				// relations(db) runs only when that entry is selected, not while this list is
				// built.
				final String db = e.nextElement().toString();
				v.addElement(new BrowserWindow.Selectable() {
					public String toString() { return db; }
					public Vector doSelection() { return relations(db); }
				});
			}
		} catch (Exception ex) {
			// On a read failure the list keeps the entries read so far, at least the title, so the
			// browser still opens.
			UserDialog.warning("Catalog browser", "The databases cannot be read:", ex.toString());
		}
		return v;
	}

	/**
	 * The catalog tables are read through the current connection, so the browser connects to db
	 * for the time of the reading and then goes back to the database connected before.
	 */
	private Vector relations(String db) {
		Vector v = new Vector();
		v.addElement("Relations of " + db);
		// Saved before switching so the finally block can restore them. A null oldName means
		// nothing was connected.
		String oldName = BDConnect.dbName(), oldPath = BDConnect.dbPath();
		try {
			BDConnect.connect(db, GC_SYSDB.getInfo(db));
			String[] names = GC_SYSTABLE.getTableAndViewNames();
			// scheme is called here, while still connected to db, because it reads the catalog of
			// the current connection. Deferring it to selection time would read whichever database
			// is connected then.
			for (int i = 0; i < names.length; i++)
				v.addElement(BrowserWindow.mkLastSelectable(names[i], "Scheme of " + names[i], scheme(names[i])));
		} catch (Exception ex) {
			// A failure while reading one relation's scheme stops the loop, and the relations
			// added before it stay in the list.
			UserDialog.warning("Catalog browser", "The relations of " + db + " cannot be read:", ex.toString());
		} finally {
			try {
				// Runs on success and on failure alike, so the earlier connection is back in place
				// before the list is returned.
				if (oldName != null)
					BDConnect.connect(oldName, oldPath);
				else
					BDConnect.disconnect();
			} catch (Exception ex) {
				UserDialog.warning("Catalog browser", "Cannot connect again to " + oldName, ex.toString());
			}
		}
		return v;
	}

	/**
	 * One line per attribute (name, type, KEY for the key attributes); a view adds its definition.
	 */
	private static String scheme(String rel) throws Exception {
		StringBuffer sb = new StringBuffer();
		// attrs and types are parallel vectors read at the same index. An attribute A of type T
		// that is a key gives the line "  A  T  KEY".
		boolean view = GC_SYSTABLE.isView(rel);
		sb.append(view ? "View " : "Table ").append(rel).append("\n");
		Vector attrs = GC_SYSCOLS.getAttrRel(rel);
		Vector types = GC_SYSCOLS.getTypeRel(rel);
		for (int i = 0; i < attrs.size(); i++) {
			String attr = attrs.elementAt(i).toString();
			sb.append("  ").append(attr).append("  ").append(types.elementAt(i));
			if (GC_SYSCOLS.isKey(attr, rel))
				sb.append("  KEY");
			sb.append("\n");
		}
		if (view)
			sb.append("\n").append(GC_SYSVIEW.getViewDefinition(rel)).append("\n");
		return sb.toString();
	}

	// ****************** Window menu ******************

	private static String titleOf(Window w) {
		// Frame and Dialog titles become the menu text; any other Window falls back to its
		// component name.
		if (w instanceof Frame)
			return ((Frame) w).getTitle();
		if (w instanceof Dialog)
			return ((Dialog) w).getTitle();
		return w.getName();
	}

	/**
	 * Lists w in the Window menu; choosing its item brings w to the front.
	 */
	public void addWindow(final Window w) {
		JMenuItem item = new JMenuItem(titleOf(w));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The frame is set back to NORMAL first, so choosing the item does not leave it
				// iconified.
				if (w instanceof Frame)
					((Frame) w).setState(Frame.NORMAL);
				w.setVisible(true);
				w.toFront();
			}
		});
		// The map lets removeWindow and updateWindowName find the menu item from its window.
		windowItems.put(w, item);
		windowMenu.add(item);
	}

	public void removeWindow(Window w) {
		// remove returns null for a window that was never listed, and in that case the menu is
		// left as it is.
		JMenuItem item = windowItems.remove(w);
		if (item != null)
			windowMenu.remove(item);
	}

	/**
	 * The item of w in the Window menu takes the new title of w.
	 */
	public void updateWindowName(Window w, String oldTitle, String newTitle) {
		JMenuItem item = windowItems.get(w);
		// Only listed windows are renamed. The item's action refers to the window itself, not to
		// its title, so it keeps working after the rename.
		if (item != null)
			item.setText(newTitle);
	}

	/**
	 * Opens a logical plan editor, and numbers the temporary views the editors create.
	 */
	public static class LogicTree implements ActionListener {
		/**
		 * Static, so the numbering is shared by all LogicTree instances for the whole process. The
		 * first call returns 1 and the next returns 2.
		 */
		private static int seq = 0;

		public int seqNumber() {
			return ++seq;
		}

		public void actionPerformed(ActionEvent e) {
			// Each menu click opens a new editor, which receives this listener as its source of
			// sequence numbers.
			new LogicPlanEditor(this).setVisible(true);
		}
	}
}
