/*
 * Dialog in which a physical query plan is built by hand from node components, laid out, saved to
 * or loaded from a file and executed against the loaded database. Picking an operator radio item
 * makes addNode place a new node of that type in the tree panel, and currentRoot climbs
 * getTreeParent links from the selection to find the plan to act on. Each control button shares
 * one listener that calls every action method, and each method returns at once unless the command
 * is its own. Execution builds each node's physical operator in the order of Utility_2.visit,
 * prints the root's records into the result area and then commits any open transaction, as closing
 * the dialog also does.
 */
package mivalia;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import TorvoLor.GestoreRecord.Record;

import catalog.BDConnect;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSTABLE;

import environment.TyEnvVal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;

import meldaLio.KSQL;
import meldaLio.Misc;

import type.RelType;

import value.physicalOperators.PhysicalOperator;

import windows.GUIJRS;
import windows.MyPrintWriter;

/**
 * Editor of physical plans: the twin of LogicPlanEditor for the physical operators.
 * The plan is built by hand from the PhysicalTreeNode subclasses; executing it builds
 * the nodes' physical operators children first and runs the root operator.
 */
public class PhysicalTreeEditor extends JDialog {
	private static final long serialVersionUID = 3920475617780042168L;

	/**
	 * Shared by all editors and used only to number the titles of newly opened dialogs.
	 */
	private static int ppNumber = 0;

	/**
	 * Makes the operator items mutually exclusive, so selecting one deselects the previous one.
	 */
	private ButtonGroup RadioButtonGroup = new ButtonGroup();
	private final JPanel queryPanel = new JPanel();
	private final JPanel controlPanel = new JPanel();
	private final JPanel treePanel = new JPanel();
	private final JButton addButton = new JButton();
	private final JButton removeButton = new JButton();
	private final JButton clearPlanButton = new JButton();
	private final JButton savePlanButton = new JButton();
	private final JButton loadPlanButton = new JButton();
	private final JButton snapshotButton = new JButton();
	private final JPanel chosePanel = new JPanel();

	private final JScrollPane scrollPane = new JScrollPane();
	private final JScrollPane resultScrollPane = new JScrollPane();
	private final JTextArea textArea = new JTextArea();
	private final JButton executeButton = new JButton();
	private final JButton organizePlanButton = new JButton();
	private final JPanel orizButtonPanel = new JPanel();

	private transient JResizer resizer;
	/**
	 * Operator type the next add creates; while null, the add button does nothing.
	 */
	private PhysicalNodeType addWhich;
	/**
	 * Node marked as selected; save, execute and organize start from it to find the plan's root.
	 */
	private PhysicalTreeNode currentSelection;
	/**
	 * Node just created by addNode, held until addedNotification enlarges the scroll area for it
	 * and clears it.
	 */
	private PhysicalTreeNode toAdd;

	private Font jrsTreeFont;
	private Font jrsButtonFont;
	private transient MivaLiaTree tree = new MivaLiaTree();
	/**
	 * One environment handed to every group-by and projection node this editor creates.
	 */
	private Environment exprEnv = new Environment();

	public PhysicalTreeEditor() {
		super();
		setBounds(100, 100, 850, 650);
		try {
			// Any failure while building the window, such as a font that cannot be found, is shown
			// in a dialog and leaves the editor only partly built.
			jbInit();
		} catch (Throwable e) {
			ExceptionMessageBox.showStackTrace(e);
		}
	}

	/**
	 * Closing asks whether to save first; cancel or dismissing the question keeps the editor open,
	 * which works only because the default close operation is DO_NOTHING_ON_CLOSE.
	 */
	class QuitByWindowClosing extends WindowAdapter {
		@Override
		public void windowClosed(WindowEvent evt) {
			// Runs after dispose, so a transaction left open by the plan is committed when the
			// editor goes away.
			commitActiveTransaction();
		}

		@Override
		public void windowClosing(WindowEvent evt) {
			PhysicalTreeEditor mainWindow = (PhysicalTreeEditor) evt.getSource();
			int confirm = JOptionPane.showConfirmDialog(mainWindow, "Do you want to save the plan ?", "Close editor",
			JOptionPane.YES_NO_CANCEL_OPTION);
			if (confirm == JOptionPane.CANCEL_OPTION || confirm == JOptionPane.CLOSED_OPTION) {
				return;
			}
			if (confirm == JOptionPane.YES_OPTION) {
				// savePlan acts only on the command "save", hence the event built here with that
				// command.
				savePlan(new ActionEvent(mainWindow, 0, "save"));
			}
			mainWindow.setVisible(false);
			GUIJRS.window.removeWindow(mainWindow);
			mainWindow.dispose();
		}
	}

	/**
	 * Looks the font up on the class path first and falls back to a file of that name in the
	 * working directory.
	 */
	private Font loadFont(String name) throws Exception {
		InputStream fis = getClass().getClassLoader().getResourceAsStream(name);
		if (fis == null) {
			fis = new FileInputStream(new File(name));
		}
		// Font.createFont gives a font of size 1, which is why callers derive the sizes they use.
		Font font = Font.createFont(Font.TRUETYPE_FONT, fis);
		fis.close();
		return font;
	}

	private void jbInit() throws Exception {
		setName("JrsPhysicalTreeDialog");
		getContentPane().setLayout(new BorderLayout());
		// The pre-increment makes the first editor's title start with P1.
		setTitle("P" + (++ppNumber) + ". Physical Plan");
		GUIJRS.window.addWindow(this);
		UIManager.setLookAndFeel("smooth.metal.SmoothLookAndFeel");

		jrsTreeFont = loadFont("micross.ttf");
		jrsButtonFont = loadFont("arialbd.ttf");

		treePanel.setName("treePanel");
		BorderLayout borderLayout = new BorderLayout();
		borderLayout.setVgap(10);
		borderLayout.setHgap(10);
		treePanel.setLayout(borderLayout);
		treePanel.setPreferredSize(new Dimension(340, 0));
		getContentPane().add(treePanel);
		treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Physical Plan"));

		treePanel.add(scrollPane, "Center");
		tree.addMouseMotionListener(new ScrollPaneMouseMotionListener());
		tree.setBackground(new ColorUIResource(255, 242, 183));
		scrollPane.setBackground(Color.WHITE);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(tree);

		addWindowListener(new QuitByWindowClosing());
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		controlPanel.setName("controlPanel");
		getContentPane().add(controlPanel, "East");
		controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Control Panel"));
		controlPanel.setPreferredSize(new Dimension(290, 0));
		controlPanel.add(addButton);
		chosePanel.setName("Select Operator");
		controlPanel.add(chosePanel);
		chosePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Select Operator"));
		chosePanel.setPreferredSize(new Dimension(275, 300));
		chosePanel.setLayout(new GridLayout(0, 2));

		// control panel
		addButton.setActionCommand("add");
		addButton.addActionListener(new AddButtonActionListener());
		addButton.setPreferredSize(new Dimension(150, 45));
		addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
		addButton.setText("<html><FONT FACE=\"Helvetica\"><b> Operator </b></FONT>");
		addButton.setMnemonic(KeyEvent.VK_D);
		// ctrl D clicks the add button from anywhere in the window, through the pressit action
		// registered below.
		addButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl D"), "pressit");
		Action action = new AbstractAction("Press me") {
			@Override
			public void actionPerformed(ActionEvent e) {
				((JButton) e.getSource()).doClick();
			}
		};
		addButton.getActionMap().put("pressit", action);

		// The order of these calls is the order of the buttons, filled row by row into the
		// two-column grid.
		addOperatorButton("TableScan", PhysicalNodeType.TABLESCAN);
		addOperatorButton("PageTableScan", PhysicalNodeType.PAGETABLESCAN);
		addOperatorButton("IndexScan", PhysicalNodeType.INDEXSCAN);
		addOperatorButton("SortScan", PhysicalNodeType.SORTSCAN);
		addOperatorButton("IndexFilter", PhysicalNodeType.INDEXFILTER);
		addOperatorButton("IndexFilterScan", PhysicalNodeType.INDEXFILTERSCAN);
		addOperatorButton("IndexOnlyFilter", PhysicalNodeType.INDEXONLYFILTER);
		addOperatorButton("Filter", PhysicalNodeType.FILTER);
		addOperatorButton("Projection", PhysicalNodeType.PROJECTION);
		addOperatorButton("GroupBy", PhysicalNodeType.GROUPBY);
		addOperatorButton("Sort", PhysicalNodeType.SORT);
		addOperatorButton("Distinct", PhysicalNodeType.DISTINCT);
		addOperatorButton("NestedLoop", PhysicalNodeType.NESTEDLOOP);
		addOperatorButton("PageNestedLoop", PhysicalNodeType.PAGENESTEDLOOP);
		addOperatorButton("IndexNestedLoop", PhysicalNodeType.INDEXNESTEDLOOP);
		addOperatorButton("MergeJoin", PhysicalNodeType.MERGEJOIN);
		addOperatorButton("Union", PhysicalNodeType.UNION);
		addOperatorButton("UnionAll", PhysicalNodeType.UNIONALL);
		addOperatorButton("Intersect", PhysicalNodeType.INTERSECT);
		addOperatorButton("Except", PhysicalNodeType.EXCEPT);
		addOperatorButton("View", PhysicalNodeType.VIEW);

		addControlButton(controlPanel, removeButton, "Remove Node", "remove", new Dimension(120, 20));
		removeButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
		addControlButton(controlPanel, savePlanButton, "Save Plan", "save", new Dimension(120, 20));
		addControlButton(controlPanel, loadPlanButton, "Load Plan", "load", new Dimension(120, 20));
		addControlButton(controlPanel, clearPlanButton, "Clear Plan", "clearPlan", new Dimension(120, 20));
		addControlButton(controlPanel, snapshotButton, "Save Plan as Snapshot", "snapshot", new Dimension(190, 20));

		// result panel
		queryPanel.setPreferredSize(new Dimension(400, 120));
		queryPanel.setLayout(new BorderLayout());
		getContentPane().add(queryPanel, "South");

		resizer = new JResizer(queryPanel);
		resizer.setDialog(this, getContentPane());
		getContentPane().add(resizer, "South");

		queryPanel.add(resultScrollPane);
		resultScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 1), "Result"));
		resultScrollPane.setViewportView(textArea);
		textArea.setEditable(false);
		textArea.setFont(new Font("Lucida Console", Font.PLAIN, 13));
		textArea.setBackground(new ColorUIResource(255, 242, 183));
		queryPanel.add(orizButtonPanel, "North");
		orizButtonPanel.setPreferredSize(new Dimension(0, 20));
		addControlButton(orizButtonPanel, organizePlanButton, "Organize Plan", "organizePlan", new Dimension(130, 17));
		addControlButton(orizButtonPanel, executeButton, "Execute Plan", "Execute", new Dimension(130, 17));
	}

	private void addOperatorButton(String text, PhysicalNodeType type) {
		JRadioButtonMenuItem button = new JRadioButtonMenuItem();
		RadioButtonGroup.add(button);
		button.addItemListener(new OperatorButtonItemListener(type));
		chosePanel.add(button);
		button.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 11f));
		button.setText(text);
	}

	private void addControlButton(JPanel panel, JButton button, String text, String command, Dimension size) {
		panel.add(button);
		// All control buttons share one listener; the command set here is what selects the action
		// it performs.
		button.addActionListener(controlButtonActionListener);
		button.setActionCommand(command);
		button.setPreferredSize(size);
		button.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
		button.setText(text);
	}

	/**
	 * Base tables of the current database: the scans hand the name straight to the catalog and to
	 * the physical operators, so views are not offered.
	 */
	public LinkedList<String> tables() {
		LinkedList<String> table = new LinkedList<String>();
		try {
			String[] tablesViews = GC_SYSTABLE.getTableAndViewNames();
			for (int i = 0; i < tablesViews.length; i++) {
				// Names that are views fail this test and are left out.
				if (GC_SYSTABLE.isTable(tablesViews[i])) {
					table.add(tablesViews[i]);
				}
			}
		} catch (Exception e) {
			ExceptionMessageBox.showStackTrace(e);
		}
		return table;
	}

	/**
	 * Names of the indexes on the table.
	 */
	public LinkedList<String> getIndexes(String table) {
		try {
			// On any catalog error the message is shown and an empty list returned.
			return Utility_2.LinkedListFromVector(GC_SYSINDEXS.getAllIndexs(table));
		} catch (Exception e) {
			ExceptionMessageBox.showStackTrace(e);
		}
		return new LinkedList<String>();
	}

	// listener dei bottoni del control panel e dei radiobutton che scelgono l'operatore da inserire

	private class OperatorButtonItemListener implements ItemListener {
		private final PhysicalNodeType type;

		OperatorButtonItemListener(PhysicalNodeType _type) {
			type = _type;
		}

		@Override
		public void itemStateChanged(ItemEvent e) {
			// The deselection event of the item previously chosen is ignored; choosing an operator
			// adds one node at once.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				addButton.setText("<html><b>Operator </b><br>" + ((JRadioButtonMenuItem) e.getItem()).getText());
				addWhich = type;
				addNode();
			}
		}
	}

	private class AddButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The add button repeats the last chosen operator; before any choice it does nothing.
			if (addWhich != null && "add".equals(e.getActionCommand())) {
				addNode();
			}
		}
	}

	/** Listener of the other buttons: each action acts only on the command of its own button. */
	private class ControlButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Every method is called, but each returns unless the command is its own, and the
			// seven commands differ, so exactly one action runs per button.
			removeNode(e);
			clearPlan(e);
			savePlan(e);
			loadPlan(e);
			savePlanAsSnapshot(e);
			organizePlan(e);
			executePlan(e);
		}
	}

	private final transient ControlButtonActionListener controlButtonActionListener = new ControlButtonActionListener();

	private class ScrollPaneMouseMotionListener extends MouseMotionAdapter {
		@Override
		public void mouseMoved(MouseEvent e) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	// azioni di add

	private void addNode() {
		try {
			// Nodes read the catalog of the current database, so nothing is added before a
			// database is loaded.
			if (BDConnect.dbName() == null) {
				JOptionPane.showMessageDialog(this, "No database loaded. Please load a database first.", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			switch (addWhich) {
			case DISTINCT: toAdd = new PhysicalNodeDistinct(jrsTreeFont, this); break;
			case EXCEPT: toAdd = new PhysicalNodeExcept(jrsTreeFont, this); break;
			case FILTER: toAdd = new PhysicalNodeFilter(jrsTreeFont, this); break;
			case GROUPBY: toAdd = new PhysicalNodeGroupBy(jrsTreeFont, this, exprEnv); break;
			case INDEXFILTER: toAdd = new PhysicalNodeIndexFilter(jrsTreeFont, this); break;
			case INDEXONLYFILTER: toAdd = new PhysicalNodeIndexOnlyFilter(jrsTreeFont, this); break;
			case INDEXNESTEDLOOP: toAdd = new PhysicalNodeIndexNestedLoop(jrsTreeFont, this); break;
			case INDEXSCAN: toAdd = new PhysicalNodeIndexScan(jrsTreeFont, this); break;
			case INTERSECT: toAdd = new PhysicalNodeIntersect(jrsTreeFont, this); break;
			case MERGEJOIN: toAdd = new PhysicalNodeMergeJoin(jrsTreeFont, this); break;
			case NESTEDLOOP: toAdd = new PhysicalNodeNestedLoop(jrsTreeFont, this); break;
			case PAGENESTEDLOOP: toAdd = new PhysicalNodePageNestedLoop(jrsTreeFont, this); break;
			case PROJECTION: toAdd = new PhysicalNodeProjection(jrsTreeFont, this, exprEnv); break;
			case SORT: toAdd = new PhysicalNodeSort(jrsTreeFont, this); break;
			case SORTSCAN: toAdd = new PhysicalNodeSortScan(jrsTreeFont, this); break;
			case TABLESCAN: toAdd = new PhysicalNodeTablescan(jrsTreeFont, this); break;
			case UNION: toAdd = new PhysicalNodeUnion(jrsTreeFont, this); break;
			case UNIONALL: toAdd = new PhysicalNodeUnionAll(jrsTreeFont, this); break;
			case INDEXFILTERSCAN: toAdd = new PhysicalNodeIndexFilterScan(jrsTreeFont, this); break;
			case PAGETABLESCAN: toAdd = new PhysicalNodePageTablescan(jrsTreeFont, this); break;
			case VIEW: toAdd = new PhysicalNodeView(jrsTreeFont, this); break;
			default: return;
			}

			// ora trovo le coordinate per l'inserimento
			int x = 30, y = 30;
			// Steps through 150-pixel columns and 60-pixel rows from (30,30) until the corners and
			// centre of a box about 130 by 60 are free of nodes; past x 500 a new row starts, and
			// past y 400 the search stops, leaving the node over others. Example: with only the
			// spot at (30,30) taken, the node goes to (180,30).
			while (tree.getComponentAt(x, y) instanceof PhysicalTreeNode
					|| tree.getComponentAt(x + 129, y) instanceof PhysicalTreeNode
					|| tree.getComponentAt(x, y + 59) instanceof PhysicalTreeNode
					|| tree.getComponentAt(x + 129, y + 59) instanceof PhysicalTreeNode
					|| tree.getComponentAt(x + 65, y + 30) instanceof PhysicalTreeNode) {
				x += 150;
				if (x > 500) {
					x = 30;
					y += 60;
				}
				if (y > 400) {
					break;
				}
			}

			toAdd.setSelected(true);
			setCurrentSelection(toAdd);
			toAdd.setLocation(x, y);
			tree.add(toAdd);
			// Z-order 0 draws the new node above any it overlaps.
			tree.setComponentZOrder(toAdd, 0);
			toAdd.setVisible(true);
			tree.invalidate();
			tree.repaint();
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	protected void removeNode(ActionEvent e) {
		if ("remove".equals(e.getActionCommand()) && currentSelection != null) {
			// The node takes itself away through its own remove method; the editor only forgets
			// the selection.
			currentSelection.remove();
			currentSelection = null;
		}
	}

	/** The nodes in the panel, in the order of its components. */
	private LinkedList<PhysicalTreeNode> panelNodes() {
		LinkedList<PhysicalTreeNode> nodes = new LinkedList<PhysicalTreeNode>();
		for (int i = 0; i < tree.getComponentCount(); i++) {
			if (tree.getComponent(i) instanceof PhysicalTreeNode) {
				nodes.add((PhysicalTreeNode) tree.getComponent(i));
			}
		}
		return nodes;
	}

	private void clearPlan() {
		// The nodes are collected first so removing them does not disturb the walk over the
		// panel's components.
		Iterator<PhysicalTreeNode> i = panelNodes().iterator();
		while (i.hasNext()) {
			i.next().remove();
		}
		currentSelection = null;
	}

	protected void clearPlan(ActionEvent e) {
		if (!"clearPlan".equals(e.getActionCommand())) {
			return;
		}
		int confirm = JOptionPane.showConfirmDialog(this, "Are you sure ? This will remove all nodes.", "Clear plan", JOptionPane.YES_NO_OPTION);
		if (confirm == JOptionPane.YES_OPTION) {
			clearPlan();
			tree.validate();
			tree.repaint();
		}
	}

	/**
	 * The root of the tree holding the current selection; with no selection, of the last node
	 * in the panel.
	 */
	private PhysicalTreeNode currentRoot() {
		LinkedList<PhysicalTreeNode> nodes = panelNodes();
		// The last node becomes the selection in this field only; setSelected is not called, so it
		// is not shown as selected.
		if (currentSelection == null && !nodes.isEmpty()) {
			currentSelection = nodes.getLast();
		}
		PhysicalTreeNode root = currentSelection;
		if (root == null) {
			return null;
		}
		// Climbing parent links makes any node of a tree yield the same root.
		while (root.getTreeParent() != null) {
			root = root.getTreeParent();
		}
		return root;
	}

	// da qui in giu' caricamento/salvataggio di file

	/** Directories and the files of one extension. */
	private class ExtensionFilter extends FileFilter {
		private final String extension;
		private final String description;

		ExtensionFilter(String _extension, String _description) {
			extension = _extension;
			description = _description;
		}

		@Override
		public boolean accept(File f) {
			return f.isDirectory() || extension.equals(LogicPlanEditor.getExtension(f));
		}

		@Override
		public String getDescription() {
			return description;
		}
	}

	private final transient ExtensionFilter planFilter = new ExtensionFilter("pplan", "*.pplan (Physical Plans)");
	/**
	 * Chooser of the last file dialog, kept so setPlanTitle can read the chosen file name after
	 * chooseFile returns.
	 */
	transient JFileChooser save = null;

	/**
	 * Asks for a file in the directory dirName of the current directory, created if missing:
	 * the full name of the file chosen, or null if none is.
	 */
	private String chooseFile(String dirName, String title, FileFilter filter, boolean open) throws Exception {
		// dirName is relative, so the directory is created inside the working directory.
		File dir = new File(dirName);
		if (!dir.isDirectory()) {
			dir.mkdir();
		}
		save = new JFileChooser(dir);
		save.setDialogTitle(title);
		save.addChoosableFileFilter(filter);
		// Only the given filter is offered to the user.
		save.setAcceptAllFileFilterUsed(false);
		int returnVal = open ? save.showOpenDialog(tree) : save.showSaveDialog(tree);
		if (returnVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		// The path is rebuilt from the chooser's current directory and the file's bare name,
		// joined by a slash.
		return save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
	}

	/** Names the editor, and its entry in the Window menu, after the plan file chosen. */
	private void setPlanTitle() {
		String oldTitle = getTitle();
		String newTitle = "Physical Plan - " + save.getSelectedFile().getName();
		setTitle(newTitle);
		GUIJRS.window.updateWindowName(this, oldTitle, newTitle);
	}

	protected void savePlan(ActionEvent e) {
		try {
			if (!"save".equals(e.getActionCommand())) {
				return;
			}
			// The whole tree holding the selection is saved, not only the part below the selected
			// node.
			PhysicalTreeNode root = currentRoot();
			if (root == null) {
				return;
			}
			String fullname = chooseFile("JRS_plans", "Save physical plan", planFilter, false);
			if (fullname == null) {
				return;
			}
			// Example: a chosen name q1 is written as q1.pplan, while q1.pplan stays as it is.
			if (!fullname.endsWith(".pplan")) {
				fullname = fullname + ".pplan";
			}
			if (new File(fullname).exists()) {
				int confirm = JOptionPane.showConfirmDialog(this, save.getSelectedFile().getName() + " already exists. Do you want to replace it ?",
				"Confirm file replacement", JOptionPane.YES_NO_OPTION);
				if (confirm != JOptionPane.YES_OPTION) {
					return;
				}
			}
			FileOutputStream f_out = null;
			try {
				f_out = new FileOutputStream(fullname);
			} catch (Exception eee) {
				JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// setPlanTitle reads save, which still holds the chooser used above.
			setPlanTitle();
			// The database name is stored in the root so loadPlan can refuse a plan made for
			// another database.
			root.dbName = BDConnect.dbName();
			ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
			// Only the root object is written; loadPlan later gets the other nodes back from it
			// through Utility_2.visit.
			obj_out.writeObject(root);
			obj_out.close();
			f_out.close();
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	protected void loadPlan(ActionEvent e) {
		try {
			if (!"load".equals(e.getActionCommand())) {
				return;
			}
			String fullname = chooseFile("JRS_plans", "Load physical plan", planFilter, true);
			if (fullname == null) {
				return;
			}
			FileInputStream f_in = null;
			try {
				f_in = new FileInputStream(fullname);
			} catch (Exception eee) {
				JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			Object obj = null;
			try {
				ObjectInputStream obj_in = new ObjectInputStream(f_in);
				// Objects in the stream before the first node are skipped; reaching the end
				// without one raises an exception that is reported as incompatible data.
				while (!(obj instanceof PhysicalTreeNode)) {
					obj = obj_in.readObject();
				}
				obj_in.close();
			} catch (Exception wrongFormatException) {
				JOptionPane.showMessageDialog(this, "Incompatible data", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			PhysicalTreeNode root = (PhysicalTreeNode) obj;
			// Climbs to the root in case the node read is not the top of its tree.
			while (root.getTreeParent() != null) {
				root = root.getTreeParent();
			}
			if (!root.dbName.equals(BDConnect.dbName())) {
				JOptionPane.showMessageDialog(this, "The current database " + BDConnect.dbName() +
				" is different from the plan's database " + root.dbName, "Load plan error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			setPlanTitle();
			// settare, aggiungere e caricare i nodi
			Iterator<PhysicalTreeNode> i = Utility_2.visit(root).iterator();
			while (i.hasNext()) {
				PhysicalTreeNode thisNode = i.next();
				thisNode.setSelected(false);
				tree.add(thisNode);
				thisNode.loadDataAndRemake(jrsTreeFont, this);
				thisNode.updatePosition();
				tree.updateScrollSize(thisNode.getX() + thisNode.getWidth(), thisNode.getY() + thisNode.getHeight());
			}
			setCurrentSelection(root);
			tree.repaint();
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	protected void savePlanAsSnapshot(ActionEvent e) {
		try {
			if (!"snapshot".equals(e.getActionCommand())) {
				return;
			}
			String fullname = chooseFile("Physical Plan Snapshots", "Save Plan Snapshot", new ExtensionFilter("jpg", "*.jpg (Jpeg Images)"), false);
			if (fullname == null) {
				return;
			}
			if (!fullname.endsWith(".jpg")) {
				fullname = fullname + ".jpg";
			}
			Utility_2.saveImage(tree, fullname);
		} catch (Exception ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	/**
	 * Checks that every node of the plan has its operands and every leaf its table.
	 */
	private boolean isComplete(PhysicalTreeNode root) {
		Iterator<PhysicalTreeNode> i = Utility_2.visit(root).iterator();
		while (i.hasNext()) {
			PhysicalTreeNode node = i.next();
			// Example: a node of arity 2 with only its left operand counts 1 arc and stops the
			// check with a message.
			int arcs = (node.getLeft() != null ? 1 : 0) + (node.getRight() != null ? 1 : 0);
			if (arcs < node.arity) {
				JOptionPane.showMessageDialog(this, "<html>The node " + node.typeToString() + " requires " + node.arity
				+ (node.arity == 1 ? " arc." : " arcs."), "Incomplete plan", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// A node of arity 0 reads a table directly, so it also needs a table name.
			if (node.arity == 0 && (node.getTableName() == null || node.getTableName().equals(""))) {
				JOptionPane.showMessageDialog(this, "<html>The node " + node.typeToString() + " is undefined.",
				"Incomplete plan", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the physical operators children first, runs the root operator and shows its records.
	 */
	protected void executePlan(ActionEvent e) {
		if (!"Execute".equals(e.getActionCommand())) {
			return;
		}
		PhysicalTreeNode root = currentRoot();
		if (root == null || !isComplete(root)) {
			return;
		}
		MyPrintWriter output = new MyPrintWriter();
		try {
			// Each node's createPhysicalOp reads its operands' operators, so the visit must reach
			// operands before the nodes above them.
			Iterator<PhysicalTreeNode> i = Utility_2.visit(root).iterator();
			while (i.hasNext()) {
				i.next().createPhysicalOp();
			}
			PhysicalOperator op = root.getPhysicalOp();
			// Null when the root could not build its operator, as when its operand is missing or
			// its creation failed.
			if (op == null) {
				JOptionPane.showMessageDialog(this, "<html>The node " + root.typeToString() + " is not completely defined.",
				"Incomplete plan", JOptionPane.ERROR_MESSAGE);
				return;
			}
			TyEnvVal venv = new TyEnvVal();
			// printHeader returns the column widths that printVal and printFooter reuse for every
			// row.
			int[] dimFrames = op.printHeader(new RelType(op.getProjAttributes(), op.getType()), output);
			op.open(venv);
			while (!op.isDone()) {
				Record rec = op.next(venv);
				op.printVal(dimFrames, rec, output);
			}
			op.printFooter(dimFrames, output);
			op.close();
			textArea.setText(output.getString());
			textArea.setCaretPosition(0);
		} catch (Exception ex) {
			// The output printed so far stays visible, with the error appended.
			ex.printStackTrace();
			textArea.setText(output.getString() + "\n" + ex);
			JOptionPane.showMessageDialog(this, "The plan cannot be executed: " + ex, "Error", JOptionPane.ERROR_MESSAGE);
		}
		// Reached after success and after failure alike, so any transaction still open is
		// committed either way.
		commitActiveTransaction();
	}

	/**
	 * Commits only when KSQL reports an active transaction, then resets the shared state to
	 * transaction id "-1" with no active transaction; errors are shown, not thrown.
	 */
	private void commitActiveTransaction() {
		try {
			if (KSQL.activeTrans) {
				// commit della transazione
				GestoreAffidabilita.commit(KSQL.transId);
				KSQL.transId = new TransId("-1");
				KSQL.activeTrans = false;
				Misc.signalOutOfTransaction();
			}
		} catch (Throwable ex) {
			ExceptionMessageBox.showStackTrace(ex);
		}
	}

	/**
	 * Leaves go in a row from x 140 with 20-pixel gaps, each node at y 10 plus 70 pixels per
	 * level; inner nodes are then centred over their children, and the tree is shifted right if
	 * any node ended left of 0.
	 */
	private void prettyPrint(PhysicalTreeNode root) {
		LinkedList<PhysicalTreeNode> leafs = new LinkedList<PhysicalTreeNode>();
		LinkedList<PhysicalTreeNode> nodes = new LinkedList<PhysicalTreeNode>();
		int x = 140;
		int y = 10;
		int maxLevel = 0;
		int maxHeight = 0;
		int height = 35;

		// le foglie in fila da sinistra a destra, ogni livello piu' in basso del padre
		Utility_2.getLeafs(root, leafs, 0);
		Iterator<PhysicalTreeNode> l = leafs.iterator();
		while (l.hasNext()) {
			PhysicalTreeNode currentNode = l.next();
			maxHeight = Math.max(maxHeight, currentNode.getHeight());
			// Example: a leaf at level 2 goes to y = 10 + 2 * 35 * 2 = 150.
			currentNode.setLocation(x, y + currentNode.getLevel() * height * 2);
			x += currentNode.getWidth() + 20;
			maxLevel = Math.max(maxLevel, currentNode.getLevel());
			if (currentNode.getTreeParent() != null && !nodes.contains(currentNode.getTreeParent())) {
				nodes.add(currentNode.getTreeParent());
			}
		}
		// i nodi interni al centro dei figli, dal basso verso l'alto
		while (!nodes.isEmpty()) {
			PhysicalTreeNode currentNode = nodes.removeFirst();
			// A parent goes back to the end of the queue while a child, or a node below it, still
			// waits, so it is centred only over final positions.
			if (currentNode.getLeft() != null && !placed(currentNode.getLeft(), nodes)
					|| currentNode.getRight() != null && !placed(currentNode.getRight(), nodes)) {
				nodes.addLast(currentNode);
				continue;
			}
			int yc = y + currentNode.getLevel() * height * 2 + currentNode.getHeight() / 2;
			if (currentNode.getLeft() != null && currentNode.getRight() != null) {
				// Example: children centred at x 200 and 400 put the parent's centre at 300.
				currentNode.setLocationC((currentNode.getLeft().getXC() + currentNode.getRight().getXC()) / 2, yc);
			} else if (currentNode.getLeft() != null) {
				currentNode.setLocationC(currentNode.getLeft().getXC(), yc);
			} else {
				currentNode.setLocationC(currentNode.getRight().getXC(), yc);
			}
			if (currentNode.getTreeParent() != null && !nodes.contains(currentNode.getTreeParent())) {
				nodes.add(currentNode.getTreeParent());
			}
		}
		nodes = Utility_2.visit(root);
		// minx starts at 0, so only a negative x triggers a shift, which moves every node right
		// until the leftmost sits at 20.
		int minx = 0;
		int maxx = 0;
		Iterator<PhysicalTreeNode> i = nodes.iterator();
		while (i.hasNext()) {
			minx = Math.min(minx, i.next().getX());
		}
		i = nodes.iterator();
		while (i.hasNext()) {
			PhysicalTreeNode currentNode = i.next();
			if (minx < 0) {
				currentNode.setLocation(currentNode.getX() - minx + 20, currentNode.getY());
			}
			maxx = Math.max(maxx, currentNode.getX() + currentNode.getWidth());
		}
		tree.updateScrollSize(maxx, y + maxLevel * height * 2 + maxHeight);
		// Positions are refreshed for every node in the panel, not only those of this tree.
		i = panelNodes().iterator();
		while (i.hasNext()) {
			i.next().updatePosition();
		}
		tree.invalidate();
		tree.repaint();
	}

	/** A node is placed when it is not waiting in the queue of the nodes to place, nor below one that is. */
	private boolean placed(PhysicalTreeNode node, LinkedList<PhysicalTreeNode> waiting) {
		if (waiting.contains(node)) {
			return false;
		}
		if (node.getLeft() != null && !placed(node.getLeft(), waiting)) {
			return false;
		}
		return node.getRight() == null || placed(node.getRight(), waiting);
	}

	protected void organizePlan(ActionEvent e) {
		if (!"organizePlan".equals(e.getActionCommand())) {
			return;
		}
		PhysicalTreeNode root = currentRoot();
		if (root == null) {
			return;
		}
		tree.reset();
		prettyPrint(root);
	}

	public void setCurrentSelection(PhysicalTreeNode current) {
		// Only the previous node is unmarked; current must not be null, since it is marked in
		// every case.
		if (currentSelection != current && currentSelection != null) {
			currentSelection.setSelected(false);
		}
		currentSelection = current;
		current.setSelected(true);
	}

	public void addedNotification() {
		// Does nothing unless addNode has left a pending node.
		if (toAdd == null) return;

		tree.updateScrollSize(toAdd.getX(), toAdd.getY());
		toAdd = null;
	}

	public void updateScrollSize(int x, int y) {
		tree.updateScrollSize(x, y);
	}

	public MivaLiaTree getScrollPanel() {
		return tree;
	}
}
