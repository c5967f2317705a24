/*
 * Models a projection node in a logical query plan editor: a node with one child that lets the
 * user pick which child attributes to keep, add computed expressions, and rename columns with AS.
 * The user drives it through a popup menu that updateMenu rebuilds from the child's attributes;
 * item and action events then edit three parallel lists: parameters (displayed names), attributes
 * (qualified prefix.name forms) and aliases (rename records). Computed expressions are registered
 * in a shared Environment under this node's id, so renames, removals and menu rebuilds must keep
 * that environment in step. attributesTypeResult and getAttributesResult turn the chosen
 * attributes into output column names, and getStringaSelect turns them into SELECT-list text.
 */
package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

public class LogicNodeProjection extends LogicTreeNode {

	private static final long serialVersionUID = 6072263684787956030L;
	/**
	 * Submenu with one item per selected attribute; each item's action command is "_AS " plus the
	 * attribute's qualified name, which actionPerformed parses to start a rename.
	 */
	protected JMenu AS;

	/**
	 * Each entry is three space-separated tokens, "oldname newname prefix"; the lookup methods
	 * below split entries with StringTokenizer, so no token may contain whitespace.
	 */
	private LinkedList<String> aliases;
	/**
	 * Tags the expressions this node registers in exprEnv, so remove and updateMenu can delete
	 * only this node's own expressions.
	 */
	private int uniqueId;
	private Environment exprEnv;
	/**
	 * Filled by attributesTypeResult together with stringaSelect, which holds the matching
	 * SELECT-list entries in the same order.
	 */
	private LinkedList<String> attributesResult = new LinkedList<String>();
	private LinkedList<String> stringaSelect = new LinkedList<String>();

	public LogicNodeProjection(Font treeFont, LogicPlanEditor _dialog, Environment _exprEnv) {
		super(treeFont, _dialog);
		// One child, matching the single operand of a projection.
		arity = 1;
		exprEnv = _exprEnv;
		aliases = new LinkedList<String>();
		uniqueId = expressionSeqNumber();
		setSize(130, 35);

		setText(typeToString());
		setToolTipText(typeToStringSimple());
		this.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/**
	 * Reverse lookup: finds the first entry whose new name matches, ignoring case, and returns its
	 * old name, or "" when nothing was renamed to that name.
	 */
	public String getAlias(String attribute) {

		for (Iterator<String> i = aliases.iterator(); i.hasNext();) {

			StringTokenizer aliasst = new StringTokenizer(i.next());
			String oldname = aliasst.nextToken();
			if (aliasst.nextToken().equalsIgnoreCase(attribute))
				return oldname;
		}
		return "";
	}

	/**
	 * True only when an entry has both this old name and this prefix, so the same column name
	 * coming from two sources can be renamed separately.
	 */
	public boolean hasAlias(String oldname, String oldprefix) {
		Iterator<String> i = aliases.iterator();
		while (i.hasNext()) {
			StringTokenizer aliasst = new StringTokenizer(i.next());
			if (aliasst.nextToken().equalsIgnoreCase(oldname)) {
				aliasst.nextToken();
				if (aliasst.nextToken().equalsIgnoreCase(oldprefix))
					return true;
			}
		}
		return false;
	}

	/**
	 * Qualifies the stored prefix further: an entry "a b R" matched by name a and prefix R becomes
	 * "a b X.R" for prefix X; every matching entry is rewritten in place by index.
	 */
	void addPrefixToAliasList(String prefix, String attributeName, String attributePrefix) {
		Iterator<String> i = aliases.iterator();
		int index = 0;
		while (i.hasNext()) {
			StringTokenizer aliasst = new StringTokenizer(i.next());
			String oldname = aliasst.nextToken();
			if (oldname.equalsIgnoreCase(attributeName)) {
				String newname = aliasst.nextToken();
				String oldprefix = aliasst.nextToken();
				if (oldprefix.equalsIgnoreCase(attributePrefix))
					aliases.set(index, oldname + " " + newname + " " + prefix + "." + oldprefix);
			}
			index++;
		}
	}

	/**
	 * Same matching as addPrefixToAliasList, but replaces the stored prefix outright, so "a b R"
	 * becomes "a b X".
	 */
	void replacePrefixInAliasList(String prefix, String attributeName, String attributePrefix) {
		Iterator<String> i = aliases.iterator();
		int index = 0;
		while (i.hasNext()) {
			StringTokenizer aliasst = new StringTokenizer(i.next());
			String oldname = aliasst.nextToken();
			if (oldname.equalsIgnoreCase(attributeName)) {
				String newname = aliasst.nextToken();
				String oldprefix = aliasst.nextToken();
				if (oldprefix.equalsIgnoreCase(attributePrefix))
					aliases.set(index, oldname + " " + newname + " " + prefix);
			}
			index++;
		}
	}

	/**
	 * Returns the prefix token of the first entry renamed to this name, or "" when there is none.
	 */
	String getAliasPrefix(String attribute) {
		for (Iterator<String> i = aliases.iterator(); i.hasNext();) {

			StringTokenizer aliasst = new StringTokenizer(i.next());
			aliasst.nextToken();
			if (aliasst.nextToken().equalsIgnoreCase(attribute))
				return aliasst.nextToken();
		}
		return "";
	}

	/**
	 * Forward lookup: new name for an old name, the first match winning, or "" when the attribute
	 * was never renamed.
	 */
	public String getAliasFromOldName(String attribute) {

		for (Iterator<String> i = aliases.iterator(); i.hasNext();) {

			StringTokenizer aliasst = new StringTokenizer(i.next());
			String oldname = aliasst.nextToken();
			if (oldname.equalsIgnoreCase(attribute))
				return aliasst.nextToken();
		}
		return "";
	}

	public Object clone() {
		LogicNodeProjection cloned = (LogicNodeProjection) super.clone();
		// The clone gets its own alias list, so renaming in one node does not change the other's
		// list.
		cloned.aliases = new LinkedList<String>(aliases);
		return cloned;
	}

	/**
	 * Builds the label and tooltip by walking parameters and attributes in step, so the two lists
	 * must stay in the same order with attributes at least as long. For parameter "nm", attribute
	 * "R.nm" and alias entry "name nm R", getAlias gives "name", and unless R is a correlated
	 * prefix the label gets "name AS nm"; with no alias, parameter "name" and attribute "R.name"
	 * give "name" on the label and "R.name" in the tooltip.
	 */
	private void generateTexts() {
		String buttonText = "";
		String toolTipText = "";

		Iterator<String> param = parameters.iterator();
		Iterator<String> attr = attributes.iterator();

		while (param.hasNext()) {

			String p = param.next();
			String alias = getAlias(p);

			String thisattr = attr.next();
			StringTokenizer st = new StringTokenizer(thisattr, ".");
			String prefix = st.nextToken();
			// Everything after the first dot, so "R.a.b" yields p2 "a.b".
			String p2 = thisattr.substring(thisattr.indexOf('.') + 1);

			String alias2 = getAlias(p2);
			if (alias.equals(""))
				alias = alias2;

			// A renamed computed expression is always shown as expression AS new name.
			if (prefix.startsWith("_Projection") && !alias2.equals("")) {
				buttonText += alias + " AS " + p2 + ", ";
			} else if (!alias.equals("")) {
				if (!alias.equals(p) && !Utility_2.findCorrelations(this).contains(prefix)) {
					buttonText += alias + " AS " + p + ", ";
				} else
					buttonText += prefix + "." + alias2 + " AS " + p2 + ", ";
			} else {
				buttonText += p + ", ";
			}

			if (!alias2.equals("")) {
				toolTipText += alias + " AS " + p2 + ", ";
			} else {
				toolTipText += thisattr + ", ";
			}

		}

		// Drops the trailing ", " left by the loop; with no columns only the operator symbol is
		// shown.
		if (buttonText.length() > 2)
			setText(typeToString() + buttonText.substring(0, Math.max(0, buttonText.length() - 2)));
		else
			setText(typeToString());

		if (toolTipText.length() > 2)
			setToolTipText(typeToStringSimple() + toolTipText.substring(0, Math.max(0, toolTipText.length() - 2)));
		else
			setToolTipText(typeToString());
	}

	// ////////////////////////////////////////////
	//
	// Methods ActionListener, ItemListener
	//
	// ////////////////////////////////////////////

	@Override
	public void remove() {

		// After the base removal, deletes from the shared environment each expression this node
		// registered, leaving other nodes' expressions in place.
		super.remove();

		Iterator<String> it = attributes.iterator();
		while (it.hasNext()) {
			String thisAttr = it.next();
			int id = exprEnv.getExprId(thisAttr);
			if (id == this.uniqueId) {
				exprEnv.removeExpression(thisAttr);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {

		try {

			String upCmd = e.getActionCommand();

			// Only rename commands from the AS submenu are handled here; the text after "_AS " is
			// a qualified name.
			if (upCmd.startsWith("_AS ")) {

				StringTokenizer st = new StringTokenizer(upCmd);
				st.nextToken();
				String oldname = st.nextToken();
				st = new StringTokenizer(oldname, ".");

				// The first dot splits prefix from name and any later dots are rejoined, so
				// "R.a.b" gives prefix "R" and name "a.b".
				String oldprefix = st.nextToken();
				String oldparam = st.nextToken();

				while (st.hasMoreTokens()) {
					oldparam += "." + st.nextToken();
				}

				// Refuses a second rename: the column already has a rename record either by this
				// old name and prefix, or as someone's new name.
				if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
					JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}

				String newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldname),
						"Enter Name", JOptionPane.QUESTION_MESSAGE);

				// Cancelling the dialog returns null and leaves everything unchanged.
				if (newname == null)
					return;

				// All spaces are stripped, so "total cost" becomes "totalcost"; input made only of
				// spaces ends up empty and is ignored below.
				StringTokenizer elimSpace = new StringTokenizer(newname, " ");

				String nospace = "";
				while (elimSpace.hasMoreTokens()) {
					nospace += elimSpace.nextToken();
				}
				newname = nospace;

				if (newname.equals(""))
					return;

				// Computed expressions must also avoid names already known to the environment,
				// since the new name is registered there as an alias.
				if (oldprefix.startsWith("_Projection")) {

					String check = exprEnv.getExpression(newname);

					if (!check.equals("") || !getAlias(newname).equals("")) {
						JOptionPane.showMessageDialog(this, "That name is already used", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					String expr = exprEnv.getExpression(oldname);
					// For an expression this node owns, parameters holds the expression text from
					// the environment rather than the name taken from the command.
					if (exprEnv.getExprId(oldname) == uniqueId)
						parameters.remove(expr);
					else
						parameters.remove(oldparam);

					// New entries are appended to both parameters and attributes so generateTexts
					// still pairs them in order.
					parameters.add(newname);
					attributes.add(oldprefix + "." + newname);
					aliases.add(oldparam + " " + newname + " " + oldprefix);

					exprEnv.addAlias(oldname, oldprefix + "." + newname);

					// Menu items still carry the old qualified name; they are repointed so later
					// toggles and renames refer to the renamed expression.
					MenuElement[] m = popupMenu_1.getSubElements();
					JCheckBoxMenuItem cursor;
					for (int i = 0; i < m.length; i++) {
						try {
							cursor = (JCheckBoxMenuItem) m[i];
						} catch (ClassCastException ex) {
							continue;
						}
						if (cursor.getActionCommand().equals(oldname))
							cursor.setActionCommand(oldprefix + "." + newname);
					}

					JMenuItem cursor2;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor2 = AS.getItem(i);
						if (cursor2.getActionCommand().equals("_AS " + oldname))
							cursor2.setActionCommand("_AS " + oldprefix + "." + newname);
					}

				} else {
					if (!getAlias(newname).equals("")) {
						JOptionPane.showMessageDialog(this, "That name is already used", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					// An aggregate over a projection expression is stored in parameters in its
					// parsed form, so the alias is registered first and the name converted before
					// removal.
					if (oldprefix.startsWith("_AGGREGATE") && oldparam.contains("_Projection"))
						{
					
							exprEnv.addAlias(oldname, oldprefix + "." + newname);
							oldparam = Utility_2.parseExpressionsInAggFun(oldparam, exprEnv);
						}
									
					// Parameters may hold either the plain or the qualified form, depending on how
					// itemStateChanged added it, so both are removed.
					parameters.remove(oldparam);
					parameters.remove(oldname);
					
					parameters.add(newname);
					
					attributes.add(oldprefix + "." + newname);
					aliases.add(oldparam + " " + newname + " " + oldprefix);
				}

				attributes.remove(oldname);

				generateTexts();
				// The parent rebuilds its own menu from this node's changed attributes.
				if (parent != null)
					parent.updateMenu(this);
			}

		} catch (Exception ex) {
			// Any failure is printed to the console and shown in a message box with the full stack
			// trace, instead of escaping the Swing event handler.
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
	 * Handles checkbox toggles. The action command is either "EXPRESSION" for the entry that adds
	 * a computed column, or a qualified "prefix.name" attribute.
	 */
	public void itemStateChanged(ItemEvent e) {

		try {
			JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem) e.getItem();
			String upCmd = checkBox.getActionCommand();

			StringTokenizer st = new StringTokenizer(upCmd, ".");

			JCheckBoxMenuItem j;

			popupMenu_1.setVisible(true);

			String prefix, p1;

			String wrongAttribute;
			JMenuItem renamed;
			if (upCmd.equals("EXPRESSION")) {

				String projAttr = JOptionPane.showInputDialog(this, "Enter expression", "Projection",
						JOptionPane.QUESTION_MESSAGE);
				if (projAttr == null)
					return;
				if (projAttr.length() == 0)
					return;

				// checkExpression returns the first attribute it cannot bind, or "" when the
				// expression is valid.
				wrongAttribute = Utility_2.checkExpression(projAttr, this);

				if (!wrongAttribute.equals("")) {
					JOptionPane.showMessageDialog(this, "Unbound attribute " + wrongAttribute,
							"Enter Expression error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				StringTokenizer elimSpace = new StringTokenizer(projAttr, " ");

				String nospace = "";
				while (elimSpace.hasMoreTokens()) {
					nospace += elimSpace.nextToken();
				}
				projAttr = nospace;

				parameters.add(projAttr);

				// Each expression gets a fresh "_ProjectionN" prefix from the sequence counter, so
				// two identical expressions stay distinct attributes.
				String attr = "_Projection" + expressionSeqNumber() + "." + projAttr;
				attributes.add(attr);

				// The clicked "Enter Expression" item itself becomes the new expression's
				// checkbox, and a fresh one is appended, so the menu keeps an entry for adding
				// expressions.
				checkBox.setText(projAttr);
				checkBox.setActionCommand(attr);

				j = new JCheckBoxMenuItem();
				j.setText("Enter Expression");
				j.setActionCommand("EXPRESSION");
				j.addItemListener(this);
				popupMenu_1.add(j);

				popupMenu_1.invalidate();
				renamed = new JMenuItem();
				renamed.setText(refactorText(projAttr));
				renamed.setActionCommand("_AS " + attr);
				renamed.addActionListener(this);
				AS.add(renamed);

				// Registered under this node's id so remove and updateMenu can delete it later.
				exprEnv.addExpression(projAttr, attr, this.uniqueId);

			} else {

				prefix = st.nextToken();
				p1 = st.nextToken();
				while (st.hasMoreTokens()) {
					p1 += "." + st.nextToken();
				}

				// Deselecting an expression this node owns deletes it entirely, including its
				// checkbox, rather than just hiding it.
				if (upCmd.startsWith("_Projection") && e.getStateChange() != ItemEvent.SELECTED
						&& exprEnv.getExprId(upCmd) == uniqueId) {

					StringTokenizer st2 = new StringTokenizer(upCmd, ".");

					st2.nextToken();
					String exprAttr = st2.nextToken();

					// The parameter may be stored as the name from the command or as the
					// environment's expression text; finding neither means the lists are out of
					// step.
					if (parameters.contains(exprAttr)) {
						parameters.remove(exprAttr);
					} else if (parameters.contains(exprEnv.getExpression(upCmd))) {
						parameters.remove(exprEnv.getExpression(upCmd));
					} else
						throw new Exception("Unreachable code");

					attributes.remove(upCmd);

					exprEnv.removeExpression(upCmd);

					Iterator<String> j2 = aliases.iterator();
					int w = 0;
					int where = 0;
					boolean found = false;

					// If several alias entries match new name and prefix, the last one found is
					// the one removed.
					while (j2.hasNext()) {
						StringTokenizer aliasst = new StringTokenizer(j2.next());
						aliasst.nextToken();
						if (aliasst.nextToken().equalsIgnoreCase(p1)) {
							String thisPrefix = aliasst.nextToken();

							if (thisPrefix.equalsIgnoreCase(prefix)) {
								found = true;
								where = w;
							}
						}
						w++;
					}

					if (found)
						aliases.remove(where);

					for (int i = 0; i < AS.getItemCount(); i++) {
						JMenuItem cursor = AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS " + upCmd))
							AS.remove(cursor);
					}

					popupMenu_1.remove(checkBox);

					popupMenu_1.invalidate();
					popupMenu_1.setVisible(true);

				} else if (e.getStateChange() == ItemEvent.SELECTED) {

					// The same qualified attribute cannot be selected twice.
					if (attributes.contains(upCmd)) {
						JOptionPane.showMessageDialog(this, "That attribute has an ambigious name", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					renamed = new JMenuItem();
					// If a column with the same plain name is already selected, this one is kept
					// qualified; for example selecting "S.id" while "id" from "R.id" is chosen
					// adds "S.id".
					if (parameters.contains(p1)) {
						if (parameters.contains(upCmd))
							return;
						parameters.add(upCmd);
						checkBox.setText(upCmd);
						renamed.setText(refactorText(upCmd));
						popupMenu_1.invalidate();
						popupMenu_1.setVisible(true);
					} else if (prefix.startsWith("_AGGREGATE") && upCmd.contains("_Projection")) {
						String parsed = Utility_2.parseExpressionsInAggFun(p1, exprEnv);
						parameters.add(parsed);
						renamed.setText(parsed);
					} else {
						// A dot in the checkbox text means updateMenu chose the qualified form,
						// for a correlated prefix or a repeated name, so it is kept.
						if (checkBox.getText().indexOf('.') != -1 && !prefix.startsWith("_AGGREGATE"))
							parameters.add(upCmd);
						else if (!parameters.contains(p1))
							parameters.add(p1);
						renamed.setText(refactorText(p1));
					}

					attributes.add(upCmd);
					renamed.setActionCommand("_AS " + upCmd);
					renamed.addActionListener(this);
					AS.add(renamed);

				} else {
					// Deselection undoes the matching selection branch; an aggregate over an
					// expression may have been renamed, so its aliases are searched for the name
					// actually present in parameters.
					if (prefix.startsWith("_AGGREGATE") && upCmd.contains("_Projection")) {
						String parsed = Utility_2.parseExpressionsInAggFun(p1, exprEnv);

						if (!(parameters.contains(parsed))) {
							Expression exp = exprEnv.getExprAsExpr(upCmd);
							LinkedList<String> exprAliases = exp.getAliases();
							Iterator<String> it = exprAliases.iterator();
							while (it.hasNext()) {
								String thisAlias = it.next();

								if (parameters.contains(Utility_2.suffix(thisAlias))) {
									parsed = Utility_2.suffix(thisAlias);
									attributes.remove(thisAlias);									
								}
							}
						}
						
						parameters.remove(parsed);
					
					} 
					
					else if (checkBox.getText().contains(".") && !prefix.startsWith("_AGGREGATE")) {
						parameters.remove(upCmd);
						popupMenu_1.setVisible(true);
					} 
					
					else
						parameters.remove(p1);						
					
					attributes.remove(upCmd);

					for (int i = 0; i < AS.getItemCount(); i++) {
						JMenuItem cursor = AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS " + upCmd)) {
							AS.remove(cursor);
						}
					}

					Iterator<String> j2 = aliases.iterator();
					int w = 0;
					int where = 0;
					boolean found = false;

					// For expressions, renames moved the checkbox command to the new name; finding
					// the alias restores the command to the original expression name.
					if (upCmd.startsWith("_Projection")) {
						while (j2.hasNext()) {
							StringTokenizer aliasst = new StringTokenizer(j2.next());
							String oldname = aliasst.nextToken();
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String thisPrefix = aliasst.nextToken();

								if (thisPrefix.equalsIgnoreCase(prefix)) {
									found = true;
									where = w;
									checkBox.setActionCommand(prefix + "." + oldname);
								}
							}
							w++;
						}
					} else {
						while (j2.hasNext()) {
							StringTokenizer aliasst = new StringTokenizer(j2.next());

							// For ordinary columns the entry is matched by old name, and the
							// renamed parameter and attribute are removed along with it.
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String newname = aliasst.nextToken();
								String thisPrefix = aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {
									parameters.remove(newname);
									attributes.remove(thisPrefix + "." + newname);
									found = true;
									where = w;
								}
							}
							w++;
						}
					}

					if (found)
						aliases.remove(where);

				}
			}

			generateTexts();
			if (parent != null)

				parent.updateMenu(this);

		} catch (Exception ex) {

			Frame f = new Frame();
			f.setSize(200, 200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
			return;
		}
	}

	
	//////////////////////////////////////////////
	//
	// Method typeToString
	//
	//////////////////////////////////////////////

	public String typeToString() {
		// Opens a subscript element that generateTexts fills with the column list.
		return "<html><font face=\"Times New Roman\"><font size=+1> π</font></font><font size=-1><sup>b </sup></font><sub>";
	}

	/**
	 * Plain-text prefix used in the tooltip.
	 */
	public String typeToStringSimple() {
		return "⨞ ";
	}

	//////////////////////////////////////////////
	//
	// Method updateMenu
	//
	//////////////////////////////////////////////

	public void updateMenu(LogicTreeNode child) {

		// The lists are about to be rebuilt, so expressions this node registered are removed from
		// the environment first.
		Iterator<String> it = attributes.iterator();
		while (it.hasNext()) {
			String thisAttr = it.next();
			int id = exprEnv.getExprId(thisAttr);
			if (id == this.uniqueId) {
				exprEnv.removeExpression(thisAttr);
			}
		}

		super.updateMenu(child);

		// With no child, only the alias list is cleared and the menu is left alone.
		aliases = new LinkedList<String>();
		if (child == null)
			return;

		Iterator<String> i;
		LinkedList<String> menuAttributes = null;
		JMenuItem j = null;

		parameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		aliases = new LinkedList<String>();

		setText(typeToString());
		setToolTipText(typeToString());
		// The parent is told about the now-empty projection before the new menu is built.
		if (parent != null)
			parent.updateMenu(this);

		if (child.getAttributes() != null) {

			menuAttributes = child.getAttributes();
			oldattributes = new LinkedList<String>(menuAttributes);
			i = menuAttributes.iterator();

			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1);

			//////////////////////////////////////
			JLabel lbl = new JLabel("<html><b><left> Attributes: ");
			lbl.setHorizontalAlignment(SwingConstants.CENTER);
			popupMenu_1.add(lbl);

			//////////////////////////////////////

			while (i.hasNext()) {

				j = new JCheckBoxMenuItem();
				popupMenu_1.add(j);

				String attrtable = i.next();
				String prefix = Utility_2.prefix(attrtable);
				String suffix = Utility_2.suffix(attrtable);
				
				// Aggregates over a projection expression are shown in parsed form, which the user
				// sees instead of the generated expression name.
				if (prefix.startsWith("_AGGREGATE") && suffix.contains("_Projection")) {
					String parsed = Utility_2.parseExpressionsInAggFun(suffix, exprEnv);
					j.setText(parsed);
					j.addItemListener(this);
					j.setActionCommand(attrtable);
				}

				else {

					String attr = suffix;

					LinkedList<String> correlations = Utility_2.findCorrelations(this);

					// Correlated prefixes with no alias keep their qualified name on the checkbox.
					if (correlations.contains(prefix) && Utility_2.getAlias(attr, this).equals(""))
						j.setText(attrtable);
					else
						j.setText(suffix);

					// Here parameters only tracks names already listed; on a repeated plain name
					// both this item and the earlier one switch to qualified text.
					if (parameters.contains(attr)) {
						j.setText(attrtable);
						for (int k = 0; k < this.popupMenu_1.getComponentCount(); k++) {
							Component c = this.popupMenu_1.getComponent(k);
							if (c instanceof JMenuItem) {
								JMenuItem cursor = (JMenuItem) this.popupMenu_1.getComponent(k);
								if (cursor.getText().equals(attr))
									cursor.setText(cursor.getActionCommand());

							}
						}

					}

					parameters.add(attr);
					j.addItemListener(this);
					j.setActionCommand(attrtable);
				}

			}

			//////////////////////////////////////
			AS = new JMenu();
			AS.setText("AS");
			popupMenu_1.add(AS);
			//////////////////////////////////////

			parameters = new LinkedList<String>();

			j = new JCheckBoxMenuItem();
			j.setText("Enter Expression");
			j.setActionCommand("EXPRESSION");
			j.addItemListener(this);

			JSeparator sep = new JSeparator();
			popupMenu_1.add(sep);
			popupMenu_1.add(j);
		}
	}
	
	@Override
	public LinkedList<String> attributesTypeResult() {
	
		LinkedList<String> AttributesThis = this.getAttributes();
		LinkedList<String> attrOperando = new LinkedList<String>();
		stringaSelect = new LinkedList <String>();
		attributesResult = new LinkedList<String>();
		String suffixattrThis, AttributoRinominato = "";
		left = this.getLeft();
		right = this.getRight();

		if (right != null)
			attrOperando = right.attributesTypeResult();

		if (left != null)
			attrOperando = left.attributesTypeResult();

		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);

		Iterator<String> i = AttributesThis.iterator();
		while (i.hasNext()) {
			String attrThis = i.next();
			suffixattrThis = Utility_2.suffix(attrThis);

			// A plain name the operand does not provide, such as a renamed or computed column, is
			// output unqualified; when Utility_2.getAlias names a source, the SELECT entry becomes
			// "source AS name".
			if (!attrOperandoSuffix.contains(suffixattrThis)) {
				
				attributesResult.add(suffixattrThis);
				AttributoRinominato = Utility_2.getAlias(suffixattrThis, this);
				
			// Expression aliases are reduced to the expression text after the generated prefix.
			if (Utility_2.prefix(AttributoRinominato).startsWith("_Projection"))
				AttributoRinominato = Utility_2.suffix(AttributoRinominato);
					
			if (AttributoRinominato.equals("")) {
				stringaSelect.add(suffixattrThis);
				continue;
			}
			if (AttributoRinominato.equals("")) {
				stringaSelect.add(suffixattrThis);
				continue;
			}
			if (attrOperando.contains(AttributoRinominato)) {
				stringaSelect.add(AttributoRinominato + " AS " + suffixattrThis);
				continue;
			}
			stringaSelect.add(Utility_2.suffix(AttributoRinominato) + " AS " + suffixattrThis);

			}else
				if (attrOperando.contains(attrThis)) {
					attributesResult.add(attrThis);
					stringaSelect.add(attrThis);
					continue;
				} else {
					attributesResult.add(suffixattrThis);

					AttributoRinominato = Utility_2.getAlias(suffixattrThis, this);

					if (Utility_2.prefix(AttributoRinominato).startsWith("_Projection"))
						AttributoRinominato = Utility_2.suffix(AttributoRinominato);
					
					if (AttributoRinominato.equals("")) {
						stringaSelect.add(suffixattrThis);
						continue;
					}

					if (AttributoRinominato.equals("")) {
						stringaSelect.add(suffixattrThis);
						continue;
					}

					if (attrOperando.contains(AttributoRinominato)) {
							stringaSelect.add(AttributoRinominato + " AS " + suffixattrThis);
							continue;
					} 

					stringaSelect.add(Utility_2.suffix(AttributoRinominato) + " AS " + suffixattrThis);
				}
				
			}
		return attributesResult;
	}


	
	@Override
	public LinkedList<String> getAttributesResult() {

		LinkedList<String> AttributesThis = this.getAttributes();
		LinkedList<String> attributesResult = new LinkedList<String>();
		LinkedList<String> attrOperando = new LinkedList<String>();
		String suffixattrThis;
		
		left = this.getLeft();
		right = this.getRight();

		if (left != null)
			attrOperando = left.getAttributesResult();
		else if (right != null)
			attrOperando = right.getAttributesResult();			
		
		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);

		Iterator<String> i = AttributesThis.iterator();
		while (i.hasNext()) {
			String attrThis = i.next();
			suffixattrThis = Utility_2.suffix(attrThis);

			// Qualified names survive only when the operand has exactly that attribute; otherwise
			// the plain suffix is used.
			if (attrOperandoSuffix.contains(suffixattrThis)) {
				if (attrOperando.contains(attrThis)) {
					attributesResult.add(attrThis);
					continue;
				} else
					attributesResult.add(suffixattrThis);
			} else 
			{
				attributesResult.add(suffixattrThis);
			}
		
		}

		return attributesResult;
	}

	/**
	 * Recomputes the SELECT list and interleaves ", " as separate elements, so ["a", "b AS c"]
	 * becomes ["a", ", ", "b AS c"].
	 */
	public LinkedList<String> getStringaSelect() {
		
		attributesResult = attributesTypeResult();
		
		LinkedList<String> res = new LinkedList<String>();
		Iterator<String> i = stringaSelect.iterator();
		
		while (i.hasNext()){
			res.add(i.next());
			res.add(", ");
		}
		
		// drop the trailing separator, if any
		if (!res.isEmpty())
			res.removeLast();
		return res;
	}
		
	
}
