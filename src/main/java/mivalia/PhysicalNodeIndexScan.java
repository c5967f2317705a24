/*
 * Represents an index-scan leaf of an editable physical plan tree whose popup menu drives its
 * setup. Picking a table in actionPerformed resets the node and loads that table's columns from
 * the catalog as "table.column" attributes, then calls updateMenu, which rebuilds the popup with a
 * "Choose Index" submenu of radio items for that table. Selecting one of those items reaches
 * itemStateChanged, which reads the index's key columns into ordered and indexAttributes. The
 * "Tuple Variable" item renames the correlation and rewrites attribute prefixes. Cost and size
 * estimates read index and table statistics from the catalog classes.
 */
package mivalia;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_IndexScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Class for IndexScan Physical Node
 * 
 */

public class PhysicalNodeIndexScan extends PhysicalTreeNode {
	/**
	 * serialVersionUID is generated to make the class for serialization
	 */
	private static final long serialVersionUID = 7530168379367150L;
	/**
	 * Transient, so it is not serialized; it stays null until createPhysicalOp runs.
	 */
	private transient PhyOp_IndexScan physop;

	/**
	 * Replaced in the constructor; it starts disabled and updateMenu enables it, because the "_AS"
	 * handler dereferences tablename and needs a table chosen first.
	 */
	private JMenuItem AS = new JMenuItem();
	/**
	 * 1st - table, tablename 2nd - correlation, if absent use tablename
	 */
	private StringPair tablename = null;
	/**
	 * An empty string means no index has been chosen: typeToString then omits it, and picking a
	 * new table resets it to this value.
	 */
	protected String index = "";
	/**
	 * Passed unchanged to PhyOp_IndexScan; nothing in this class changes it.
	 */
	private String mod = "f";

	/**
	 * Creates a new PhysicalNodeIndexScan object.
	 * 
	 * @param f Tree font
	 * @param _dialog The dialog
	 */
	public PhysicalNodeIndexScan(Font f, PhysicalTreeEditor _dialog) {
		super(f, _dialog);
		// Zero children: this node is a leaf that reads a table directly.
		arity = 0;
		parameters = new LinkedList<String>();
		setHorizontalAlignment(SwingConstants.CENTER);
		setSize(160, 35);

		popupMenu_1 = new JPopupMenu();
		addPopup(this, popupMenu_1);

		// Each table item uses the table name as its action command, so actionPerformed receives
		// the name itself.
		LinkedList<String> tables = this.dialog.tables();
		Iterator<String> i = tables.iterator();

		JMenu rel = new JMenu();
		rel.setText("Table");

		while (i.hasNext()) {
			JMenuItem j = new JMenuItem();
			rel.add(j);
			String table = i.next();
			j.setText(table);
			j.addActionListener(this);
			j.setActionCommand(table);
		}

		popupMenu_1.add(rel);

		AS = new JMenuItem();
		popupMenu_1.add(AS);
		AS.setText("Tuple Variable");

		AS.addActionListener(this);
		AS.setActionCommand("_AS");
		AS.setEnabled(false);

	}

	public PhysicalOperator getPhysicalOp() {
		return (physop);
	}

	/**
	 * Uses the current tablename, index and mod, so it should run after a table and an index have
	 * been picked.
	 */
	public void createPhysicalOp() throws Exception {
		MyPrintWriter output = new MyPrintWriter();
		physop = new PhyOp_IndexScan(this.tablename, this.index, this.mod, output);
	}

	public String getCorrelation() {
		if (this.tablename != null)
			return this.tablename.second();
		else
			return null;
	}

	public String getTableName() {
		if (this.tablename != null)
			return this.tablename.first();
		else
			return null;
	}

	/**
	 * The prefix is always the table name, never the tuple variable: with table EMP and key
	 * columns [ID, DEPT] this returns [EMP.ID, EMP.DEPT].
	 */
	public LinkedList<String> getIndexAttributes() {
		if (this.tablename == null)
			return this.indexAttributes;
		else {
			LinkedList<String> withPrefix = new LinkedList<String>();
			Iterator<String> i = this.indexAttributes.iterator();

			while (i.hasNext())
				withPrefix.add(this.tablename.first() + "." + i.next());

			return withPrefix;
		}
	}

	private LinkedList<String> indexAttributes = new LinkedList<String>();
	/**
	 * Every updateMenu call adds this node again as a listener on AS, so one click can be
	 * delivered several times with the same getWhen; comparing against this timestamp lets only
	 * the first delivery act.
	 */
	long lastEvent = 0;

	public void actionPerformed(ActionEvent e) {
		// The command is either "_AS" for the tuple-variable item or a table name from the Table
		// submenu.
		String upCmd = e.getActionCommand();
		StringTokenizer st = new StringTokenizer(upCmd, ":");

		try {
			if (upCmd.equals("_AS")) {
				if (lastEvent == e.getWhen())
					return;

				lastEvent = e.getWhen();

				String expression = (String) JOptionPane.showInputDialog(this, "Enter name for "
						+ this.tablename.first(), "Enter Name", JOptionPane.QUESTION_MESSAGE);

				// A null result means the dialog was cancelled, so nothing is renamed.
				if (expression == null)
					return;

				String oldname;

				// The prefix to replace is the current tuple variable if one exists, otherwise the
				// table name.
				if (this.tablename.second() != null)
					oldname = this.tablename.second();
				else
					oldname = this.tablename.first();

				(this.tablename).updSecond(expression);

				setText(typeToString());
				setToolTipText(typeToStringSimple());

				for (int k = 0; k < attributes.size(); k++) {
					// replaceFirst treats oldname as a regular expression and changes only its
					// first match: with oldname EMP and expression E, "EMP.NAME" becomes "E.NAME".
					String newattr = ((attributes.get(k))).replaceFirst(oldname, expression);
					(attributes).set(k, newattr);
				}

				// The parent is told so it can rebuild its own menu from the renamed attributes.
				if (parent != null)
					parent.updateMenu(this);
			} else {
				if (lastEvent == e.getWhen())
					return;

				lastEvent = e.getWhen();

				setText(typeToString() + "(" + upCmd + ")");
				setToolTipText(typeToString() + "(" + upCmd + ")");

				// A new table invalidates the previous attributes, index, key columns and tuple
				// variable, so all of them are reset.
				attributes = new LinkedList<String>();
				this.indexAttributes = new LinkedList<String>();
				// here we set the corrisponding table
				this.tablename = new StringPair(upCmd, null);
				this.index = "";
				this.indexAttributes = new LinkedList<String>();

				// Column names come from the catalog and get the table prefix: columns ID and NAME
				// of EMP give EMP.ID and EMP.NAME.
				Vector<String> attributesJRS = GC_SYSCOLS.getAttrRel(upCmd);
				Iterator<String> i = attributesJRS.iterator();

				while (i.hasNext())
					(this.attributes).add(upCmd + "." + i.next());

				// Passing itself as the child makes updateMenu copy back this node's own
				// attributes and rebuild the Choose Index list for the new table; the popup is
				// then reopened so an index can be picked.
				this.updateMenu(this);
				popupMenu_1.setVisible(true);
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 */
	public void itemStateChanged(ItemEvent e) {
		// we know it is a RadioButton
		try {
			System.out.println("Itemstatechanged");

			// Selecting a radio item also fires a DESELECTED event for the item it replaces; only
			// the selection is handled.
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;

			JRadioButtonMenuItem radioButton = (JRadioButtonMenuItem) e.getItem();
			String upCmd = radioButton.getActionCommand();
			StringTokenizer st = new StringTokenizer(upCmd, ":");
			// Index items carry the command "_IDX:<index>", set in updateMenu.
			String p1 = st.nextToken();

			if (p1.equals("_IDX")) {
				this.index = st.nextToken();
				this.indexAttributes = new LinkedList<String>();
				(this.ordered).clear();
				Vector<StringTris> v = new Vector<StringTris>();

				try {
					// If this lookup fails, the error is shown and v stays empty, so the index is
					// recorded with no key columns.
					v = GC_SYSKEYS.getColNameOrder(this.index, this.tablename.first());
				} catch (Exception ex) {
					Frame f = new Frame();
					f.setSize(200, 200);
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					ex.printStackTrace();
					new ExceptionMessageBox(f, sw.toString());
				}

				Iterator<StringTris> i = v.iterator();

				while (i.hasNext()) {
					StringTris tris = i.next();
					// Only the first field of each catalog entry is used as the column name, and
					// the catalog order is kept in both ordered and indexAttributes.
					String thisAttribute = tris.first();
					(this.ordered).add(thisAttribute);
					(this.indexAttributes).add(thisAttribute);
				}
			}

			setText(typeToString());
			setToolTipText(typeToString());

		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Example: table EMP with tuple variable E and index IX gives
	 * "<html><b><center>IndexScan</b>(EMP E, IX)".
	 */
	public String typeToString() {
		String type = "<html><b><center>IndexScan</b>";
		if (this.tablename == null)
			return type;

		type = type + "(";

		if (this.tablename.second() == null)
			type = type + this.tablename.first();
		else
			type = type + this.tablename.first() + " " + this.tablename.second();

		if (!this.index.equals(""))
			type = type + ", " + this.index;

		return (type + ")");
	}

	public String typeToStringSimple() {
		String type = "IndexScan \n";
		if (this.tablename == null)
			return type;

		type = type + "(";

		if (this.tablename.second() == null)
			type = type + this.tablename.first();
		else
			type = type + this.tablename.first() + " " + this.tablename.second();

		if (!this.index.equals(""))
			type = type + ", " + this.index;

		return type;
	}

	/**
	 * Rebuilds the popup from scratch: Table submenu, enabled Tuple Variable item, separator, then
	 * an index submenu whose entries report through itemStateChanged rather than actionPerformed.
	 */
	public void updateMenu(PhysicalTreeNode child) {
		super.updateMenu(child);
		if (child == null)
			return;

		this.attributes = child.getAttributes();

		setText(typeToString());
		setToolTipText(typeToString());

		LinkedList<String> tables = this.dialog.tables();
		Iterator<String> ii = tables.iterator();

		JMenu tab = new JMenu();
		tab.setText("Table");

		while (ii.hasNext()) {
			JMenuItem j = new JMenuItem();
			tab.add(j);
			String table = ii.next();
			j.setText(table);
			j.addActionListener(this);
			j.setActionCommand(table);
		}

		// Emptied first so entries from earlier calls do not pile up.
		popupMenu_1.removeAll();
		popupMenu_1.add(tab);
		popupMenu_1.add(this.AS);
		this.AS.setText("Tuple Variable");

		this.AS.addActionListener(this);
		this.AS.setActionCommand("_AS");
		this.AS.setEnabled(true);

		popupMenu_1.add(new JSeparator());

		JMenu idx = new JMenu();
		idx.setText("Choose Index");
		popupMenu_1.add(idx);

		// now add in indexes

		addPopup(this, popupMenu_1);

		// The button group keeps at most one index selected at a time.
		ButtonGroup idxG = new ButtonGroup();
		// With no table chosen, the Choose Index submenu stays empty.
		if ((this.tablename != null) && (this.tablename.first() != null)) {
			LinkedList<String> indexes = this.dialog.getIndexes(this.tablename.first());
			Iterator<String> i = indexes.iterator();

			while (i.hasNext()) {
				String thisIndex = i.next();
				JMenuItem j = new JRadioButtonMenuItem();
				idx.add(j);
				idxG.add(j);

				j.setText(thisIndex);
				j.addItemListener(this);
				j.setActionCommand("_IDX:" + thisIndex);
			}
		}
	}

	/**
	 * Cost is Nleaf plus ceil(Nkey * Cardenas(Nrec/Nkey, Npag)); the data-page term is skipped
	 * when Nkey is 0, which also avoids dividing by zero. If a catalog call throws, values read
	 * before it are kept and the rest stay 0.
	 */
	public double AccessCost() {
		String relationName = getTableName();
		double Nreg = 0.0, CD = 0.0, nKey = 0.0;
		int CI = 0;
		double Npag = 0.0;

		try {
			CI = GC_SYSINDEXS.getNLeaf(index);
			nKey = GC_SYSINDEXS.getNKey(index);
			Nreg = GC_SYSTABLE.getEreg(relationName);
			Npag = GC_SYSTABLE.getNPag(relationName);
			if (nKey > 0.0)
				CD = Math.ceil(nKey * Misc.Cardenas(Nreg / nKey, Npag));
		} catch (Exception ex) {
			System.out.println(ex);
		}

		return CI + CD;
	}

	public double Erec() {
		double Nreg = 0.0;
		String relationName = getTableName();

		try {
			// On a catalog failure the estimate falls back to 0 records.
			Nreg = GC_SYSTABLE.getEreg(relationName);
		} catch (Exception ex) {
			System.out.println(ex);
		}

		return Nreg;
	}

	public String ErecEstimateFormula() {
		return "Nrec(" + getTableName() + ") = ";
	}

	public String AccessCostEstimateFormula() {
		return "Nleaf(" + "Idx) + Nkey(Idx) * Phi(Nrec(" + getTableName()
				+ ")/Nkey(Idx), Npag(" + getTableName() + ")) = ";
	}

	public int NPag() {
		int nPag = 0;
		int SizeResultRecord = SizeOfResultType(ResultAttributesType);

		// Result record size times estimated records over 486, rounded up: size 20 and 100 records
		// give 2000/486 ≈ 4.1, so 5 pages.
		nPag = (int) Math.ceil(SizeResultRecord * Erec() / 486.0);
		return nPag;
	}

	public LinkedList<String> getResultAttributes() {
		// "symbol.Price"
		LinkedList<String> attr = getAttributes();

		System.out.println("\nIndexScan getAttributes(): " + attr);

		String var = this.getCorrelation();

		LinkedList<String> attributesResult = new LinkedList<String>();

		// With a tuple variable the qualified names are returned as they are; otherwise they go
		// through Utility_2.mapSuffix.
		if (var != null)
			attributesResult = attr;
		else
			attributesResult = Utility_2.mapSuffix(attr);

		System.out.println("IndexScan attributesTypeResult, attributesResult: " + attributesResult);
		return attributesResult;
	}

}
