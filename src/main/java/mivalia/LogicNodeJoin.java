/*
 * Represents a two-input join in a logical plan editor tree and lets the user pick its condition
 * from a popup menu. updateMenu rebuilds the node's attribute list from the left and right
 * children. Unless the call comes from the node itself, it also builds new first-parameter,
 * operator and second-parameter submenus, plus Equi Join, Natural Join and Enter condition check
 * boxes, all handled by itemStateChanged. itemStateChanged writes the choices into the four-slot
 * parameters list (first attribute, operator, second attribute, free expression) and then sets the
 * label, tooltip and condition. The natural flag and the condition string are shared state that
 * updateMenu clears on every non-null call.
 */
package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingConstants;

public class LogicNodeJoin extends LogicTreeNode {

	/**
	 * Holds "Natural" once a natural join is confirmed, otherwise empty; updateMenu clears it and
	 * getAttributesResult tests it with contains.
	 */
	public String natural = "";

	private static final long serialVersionUID = 4039857569755681639L;
	private LinkedList<String> attributesResult = new LinkedList<>();
	/**
	 * Condition submenus and their button groups are created by updateMenu, so the menu handlers
	 * rely on it having already run with both children present.
	 */
	private javax.swing.JMenu param1, 
	operator, 
	param2;

private ButtonGroup paramGroup1, operatorGroup, paramGroup2;
	/**
	 * Fixes the arity at two and the size at 130 by 40 with centred text; the menus are built
	 * later by updateMenu.
	 */
	public LogicNodeJoin(final Font treeFont, final LogicPlanEditor _dialog) {
		super(treeFont, _dialog);
		this.arity = 2;
		this.setHorizontalAlignment(SwingConstants.CENTER);
		this.setSize(130, 40);
	}

	/**
	 * Condition last applied: for manual picks it is the joined slots or the entered expression,
	 * and for a natural join it is the generated equality list or "true".
	 */
	public String condition = "";
	/**
	 * Read by the equi-join handler as consecutive index pairs, a left child attribute followed by
	 * a right child attribute, one pair per equality.
	 */
	public LinkedList<Integer> corr;

	/**
	 * Clears the visible selection in the three condition submenus. Each selected radio item is
	 * replaced by a new unselected one at the same index, which copies its text and action command
	 * and is re-registered with the listener and button group. No setSelected call is made, so no
	 * deselection event reaches itemStateChanged.
	 */
	private void resetConditionMenu() {
		for (int z = 0; z < this.param1.getMenuComponentCount(); z++) {
			if (this.param1.getMenuComponent(z) instanceof javax.swing.JRadioButtonMenuItem) {
				javax.swing.JRadioButtonMenuItem thisRadio = (javax.swing.JRadioButtonMenuItem) this.param1.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					this.param1.remove(thisRadio);
					thisRadio = new javax.swing.JRadioButtonMenuItem();
					this.param1.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					thisRadio.addItemListener(this);
					this.paramGroup1.add(thisRadio);
				}
			}
		}
		for (int z = 0; z < this.param2.getMenuComponentCount(); z++) {
			if (this.param2.getMenuComponent(z) instanceof javax.swing.JRadioButtonMenuItem) {
				javax.swing.JRadioButtonMenuItem thisRadio = (javax.swing.JRadioButtonMenuItem) this.param2.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					this.param2.remove(thisRadio);
					thisRadio = new javax.swing.JRadioButtonMenuItem();
					this.param2.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					thisRadio.addItemListener(this);
					this.paramGroup2.add(thisRadio);
				}
			}
		}
		for (int z = 0; z < this.operator.getMenuComponentCount(); z++) {
			if (this.operator.getMenuComponent(z) instanceof javax.swing.JRadioButtonMenuItem) {
				javax.swing.JRadioButtonMenuItem thisRadio = (javax.swing.JRadioButtonMenuItem) this.operator.getMenuComponent(z);
				if (thisRadio.isSelected()) {
					String text = thisRadio.getText();
					String cmd = thisRadio.getActionCommand();
					this.operator.remove(thisRadio);
					thisRadio = new javax.swing.JRadioButtonMenuItem();
					this.operator.insert(thisRadio, z);
					thisRadio.setText(text);
					thisRadio.setActionCommand(cmd);
					thisRadio.addItemListener(this);
					this.operatorGroup.add(thisRadio);
				}
			}
		}
		// The submenus are disabled because a check-box mode now owns the condition; the deselect
		// handlers in itemStateChanged enable them again.
		this.param1.setEnabled(false);
		this.operator.setEnabled(false);
		this.param2.setEnabled(false);
	}

	/**
	 * One listener for every popup item, dispatched on the action command. EQUIJOIN:, NATURAL: and
	 * EXPRESSION: come from the check boxes, while P1:, P2: and OP: prefix a chosen attribute or
	 * operator. Unless it returns early or is a natural join, every path ends by rebuilding the
	 * label, tooltip and condition from the parameters list. Any exception is reported in a
	 * message box.
	 */
	@Override
	public void itemStateChanged(final java.awt.event.ItemEvent e) {
		try {
			final javax.swing.JMenuItem radioButton = (javax.swing.JMenuItem) e.getItem();
			final String upCmd = radioButton.getActionCommand();
			if (upCmd.equals("EQUIJOIN:")) {
				// Unticking equi join clears all four slots and returns the node to manual
				// condition picking.
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
					this.parameters.set(0, "");
					this.parameters.set(1, "");
					this.parameters.set(2, "");
					this.parameters.set(3, "");
					this.param1.setEnabled(true);
					this.operator.setEnabled(true);
					this.param2.setEnabled(true);
					this.setText(this.typeToString());
					this.setToolTipText(this.typeToStringSimple());
					if (this.parent != null) {
						this.parent.updateMenu(this);
					}
					return;
				}
				// Delete any other selection
				for (int w = 0; w < this.popupMenu_1.getComponentCount(); w++) {
					// The check boxes behave as one exclusive group by hand: every other check box
					// is unticked, and the clicked item is skipped by reference.
					if (this.popupMenu_1.getComponent(w) instanceof javax.swing.JCheckBoxMenuItem) {
						final javax.swing.JCheckBoxMenuItem thisCheckBox = (javax.swing.JCheckBoxMenuItem) this.popupMenu_1.getComponent(w);
						if (thisCheckBox != radioButton) {
							thisCheckBox.setSelected(false);
						}
					}
				}
				this.resetConditionMenu();
				// The returned list only decides the shape of the result; the attribute names are
				// looked up through corr, so corr must hold two indices per returned pair.
				final LinkedList<StringPairComp> equiCond = Utility_2.generateEquiJoinCondition(this.left, this.right, this);
				// A single equality fills the structured slots so it reads first parameter,
				// operator, second parameter. Several equalities are joined with AND into the
				// expression slot. An empty list leaves the slots as they were.
				if (equiCond.size() == 1) {
					final String leftParam = this.left.getAttributes().get((this.corr.get(0)).intValue());
					final String rightParam = this.right.getAttributes().get((this.corr.get(1)).intValue());
					this.parameters.set(0, leftParam);
					this.parameters.set(1, "=");
					this.parameters.set(2, rightParam);
				} else if (equiCond.size() > 1) {
					final Iterator<StringPairComp> p = equiCond.iterator();
					String cond = "";
					int idx = 0;
					while (p.hasNext()) {
						final StringPairComp sp = (StringPairComp) p.next();
						// Example: two pairs with corr [0, 1, 2, 0] give "L0 = R1 AND L2 = R0 AND
						// ", where Ln and Rn are the children's attributes. The final substring
						// cuts the trailing five characters " AND ".
						final String leftParam = this.left.getAttributes().get((this.corr.get(idx * 2)).intValue());
						final String rightParam = this.right.getAttributes().get((this.corr.get((idx * 2) + 1)).intValue());
						cond = cond + leftParam + " = " + rightParam + " AND ";
						idx++;
					}
					this.parameters.set(3, cond.substring(0, cond.length() - 5));
				}
			} else if (upCmd.equals("NATURAL:")) {
				// Unticking natural join also restores the attribute list to left then right
				// attributes, bringing back the duplicates dropped by the matching below.
				if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
					this.parameters.set(0, "");
					this.parameters.set(1, "");
					this.parameters.set(2, "");
					this.parameters.set(3, "");
					this.param1.setEnabled(true);
					this.operator.setEnabled(true);
					this.param2.setEnabled(true);
					this.setText(this.typeToString());
					this.setToolTipText(this.typeToStringSimple());
					this.condition = "";
					// Refresh attributes list
					this.attributes = new LinkedList<>(this.left.getAttributes());
					this.attributes.addAll(this.right.getAttributes());
					if (this.parent != null) {
						this.parent.updateMenu(this);
					}
					return;
				}
				// Check if there is no subexpr
				if (this.right == null || this.left == null) {
					return;
				}
				// Refresh attributes list
				this.attributes = new LinkedList<>(this.left.getAttributes());
				this.attributes.addAll(this.right.getAttributes());
				// Generate natural join condition
				String natCond = "";
				// Compares every ordered pair of attributes. A pair with different prefixes and
				// equal suffixes becomes an equality, and the second attribute is removed, so only
				// one copy of each shared name stays in the node's attributes. Example: R.a, R.b,
				// S.a, where R.a and S.a share suffix a but have prefixes R and S, gives "R.a =
				// S.a AND " and leaves R.a, R.b.
				for (int j = 0; j < this.attributes.size(); j++) {
					for (int k = 0; k < this.attributes.size(); k++) {
						if ((j != k) 
								&& (!((String) this.attributes.get(j)).equals("")) 
								&& (!((String) this.attributes.get(k)).equals(""))
								&& !Utility_2.prefix((String) this.attributes.get(j)).equals(Utility_2.prefix((String) this.attributes.get(k)))
								&& Utility_2.suffix((String) this.attributes.get(j)).equals(Utility_2.suffix((String) this.attributes.get(k)))) {
							natCond += this.attributes.get(j) + " = " + this.attributes.get(k) + " AND ";
							// Delete the matched duplicate attribute
							this.attributes.remove(k);
						}
					}
				}
				refactorText(natCond);
				// Chop off last AND if conditions is non-empty.
				if (natCond.length() > 5) {
					natCond = natCond.substring(0, natCond.length() - 5);
				}
				// Set condition to true if no conditions found
				if(natCond.equals(""))
					natCond = "true";
				// Drop the prefix of aliased attributes for display
				String dispCond = refactorText(natCond);
				String ref = "";
				// Delimiters come back as tokens, so operators and spaces are copied through
				// unchanged. Any other token with a non-empty alias that shares its prefix is
				// shortened to its suffix.
				final java.util.StringTokenizer rf = new java.util.StringTokenizer(dispCond, "+-*/^()><=, \n", true);
				while (rf.hasMoreTokens()) {
					String thisToken = rf.nextToken();
					if (!Utility_2.getAlias(thisToken, this).equals("") 
							&& Utility_2.prefix(Utility_2.getAlias(thisToken, this)).equals(Utility_2.prefix(thisToken)))
						ref += Utility_2.suffix(thisToken); 
					else 
						ref += thisToken;
				}
				dispCond = ref;
				// Ask for confirm 
				final int confirm = javax.swing.JOptionPane.showConfirmDialog(this, "This will set the condition to "
						+ dispCond + ". Do you confirm ?", "Natural join", javax.swing.JOptionPane.YES_NO_OPTION);
				// Declining returns before the condition, menus or label change, though the
				// attribute list has already been rebuilt above.
				if (confirm != javax.swing.JOptionPane.YES_OPTION) {
					return;
				}
					
				// Set the condition
				this.condition = natCond;
				// Delete any other selection
				for (int w = 0; w < this.popupMenu_1.getComponentCount(); w++) {
					if (this.popupMenu_1.getComponent(w) instanceof javax.swing.JCheckBoxMenuItem) {
						final javax.swing.JCheckBoxMenuItem thisCheckBox = (javax.swing.JCheckBoxMenuItem) this.popupMenu_1.getComponent(w);
						if (thisCheckBox != radioButton) {
							thisCheckBox.setSelected(false);
						}
					}
				}
				this.resetConditionMenu();

				// An empty attribute list returns before the parent is notified and before the
				// natural flag is set.
				if (this.attributes.isEmpty()) {
					return;
				}
				if (this.parent != null) {
					this.parent.updateMenu(this);
				}
				// Marks the node as a natural join for getAttributesResult.
				this.natural = "Natural";
				String buttonText = "";
				buttonText = this.typeToString();
				// Falls back to "true" when the condition is empty, the same default the
				// generation step uses.
				if (this.condition.equals("")) {
					this.condition = "true";
				}
				buttonText += this.condition;
				this.setText(this.typeToString());
				this.setToolTipText(this.typeToStringSimple() + "Natural join \n");
				if (this.parent != null) {
					this.parent.updateMenu(this);
				}
				return;
			}
			// A selected equi join also reaches this point; it skips this block, matches no prefix
			// below, and only rebuilds the text from the slots it just set. Deselecting a radio
			// item returns here. Unticking Enter condition clears the expression slot and
			// re-enables the submenus before the text is rebuilt.
			if (e.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
				if (!upCmd.equals("EXPRESSION:")) {
					return;
				}
				this.parameters.set(3, "");
				this.param1.setEnabled(true);
				this.operator.setEnabled(true);
				this.param2.setEnabled(true);
				if (this.parent != null) {
					this.parent.updateMenu(this);
				}
			}
			boolean expEntered = false;
			// Splits the command on colons: "OP:=" stores = in slot 1, "P1:" plus an attribute
			// fills slot 0, and "P2:" plus an attribute fills slot 2.
			java.util.StringTokenizer st = new java.util.StringTokenizer(upCmd, ":");
			String part = st.nextToken();
			if (part.equals("OP")) {
				final String op = st.nextToken();
				this.parameters.set(1, op);
			} else if (part.equals("P1")) {
				this.parameters.set(0, st.nextToken());
			} else if (part.equals("P2")) {
				this.parameters.set(2, st.nextToken());
			} else if (part.equals("EXPRESSION")
					&& e.getStateChange() == java.awt.event.ItemEvent.SELECTED) {
				// The other check boxes are unticked even if the dialog is cancelled; cancel
				// yields null and leaves every slot unchanged.
				String expression = javax.swing.JOptionPane.showInputDialog(this,
						"Enter expression for join condition ", "Enter Expression",
						javax.swing.JOptionPane.QUESTION_MESSAGE);
				// Delete any other selection
				for (int w = 0; w < this.popupMenu_1.getComponentCount(); w++) {
					if (this.popupMenu_1.getComponent(w) instanceof javax.swing.JCheckBoxMenuItem) {
						final javax.swing.JCheckBoxMenuItem thisCheckBox = (javax.swing.JCheckBoxMenuItem) this.popupMenu_1.getComponent(w);
						if (thisCheckBox != radioButton) {
							thisCheckBox.setSelected(false);
						}
					}
				}
				if (expression == null) {
					return;
				}
				// The expression takes over from the structured slots, and their submenus stay
				// disabled until the box is unticked.
				this.parameters.set(3, expression);
				expEntered = true;
				this.param1.setEnabled(false);
				this.operator.setEnabled(false);
				this.param2.setEnabled(false);
			}
			final Iterator<String> i = this.parameters.iterator();
			String buttonText = "";
			String toolTipText = "";
			part = "";
			// Joins all four slots, each followed by a space: R.a, =, S.b and an empty expression
			// give "R.a = S.b  ".
			while (i.hasNext()) {
				part = i.next();
				if (part.contains(".")) {
					toolTipText += part + " ";
					buttonText += part + " ";
					continue;
				}
				toolTipText += part + " ";
				buttonText += part + " ";
			}
			String joinType;
			// An "=" operator labels the join equi, anything else theta. While a needed slot is
			// empty, the popup stays visible for the next pick. Once the slots are complete,
			// updateMenu(this) recomputes attributes and notifies the parent. That call also
			// clears condition, which is why condition is assigned only at the end.
			if (this.parameters.get(1).equals("=")) {
				if (this.parameters.get(0).equals("") || this.parameters.get(2).equals("")) {
					joinType = "(equi-join)";
					this.popupMenu_1.setVisible(true);
				} else {
					joinType = "(equi-join)";
					this.updateMenu(this);
				}
			} else if (this.parameters.get(0).equals("")
					|| (this.parameters.get(2).equals("") && this.parameters.get(3).equals(""))) {
				joinType = "(\u03b8-join)";
				this.popupMenu_1.setVisible(true);
			} else {
				joinType = "(\u03b8-join)";
				this.updateMenu(this);
			}
			// Escape a manually entered condition for HTML
			String refactored = "";
			// A non-empty expression replaces the joined slots. The label copy has < and > escaped
			// because the label is HTML, while the tooltip and condition keep the raw text.
			if (!this.parameters.get(3).equals("")) {
				String condForHTML = Utility_2.myReplaceAll("<", "&lt;", this.parameters.get(3));
				condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
				buttonText = condForHTML;
				toolTipText = this.parameters.get(3);
			}
			this.setText(this.typeToString() + " " + buttonText);
			this.setToolTipText(this.typeToString() + " " + toolTipText + " " + joinType);
			// Gets the text without the join type, for example "R.a = S.b  ".
			this.condition = toolTipText;
		} catch (final Exception ex) {
			// The stack trace is printed to standard error and also shown in an
			// ExceptionMessageBox owned by a new 200 by 200 frame.
			final java.awt.Frame f = new java.awt.Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * HTML label with the centred join symbol; it ignores the natural flag apart from turning a
	 * null flag into an empty string.
	 */
	@Override
	public String typeToString() {
		if (this.natural == null) {
			this.natural = "";
		}
		return "<html><center><font face=\"Symbol\"><font size=+0> \u22c8 </font></font></center>";
	}

	/**
	 * Plain-text join symbol padded with spaces and ending in a newline, used at the start of
	 * tooltips.
	 */
	@Override
	public String typeToStringSimple() {
		return "   \u2a1d   \n";
	}

	/**
	 * Recomputes the node after a child or the node itself changes. It rejects any attribute name
	 * present in both children with an error and an empty attribute list; otherwise the attributes
	 * become left then right. A call with child == this only propagates to the parent and keeps
	 * the current menus and selections. Any other child rebuilds the whole popup and discards
	 * previous choices.
	 */
	@Override
	public void updateMenu(final LogicTreeNode child) {
		super.updateMenu(child);
		if (child == null) {
			return;
		}
		this.condition = "";
		this.natural = "";
		// Check there is no attribute overlap between left and right
		if ((this.left != null) && (this.right != null)) {
			Iterator<String> i = this.left.getAttributes().iterator();
			while (i.hasNext()) {
				// Exact string comparison, so only identical names collide.
				if (this.right.getAttributes().contains(i.next())) {
					JOptionPane
					.showMessageDialog(this,
							"The two relations need to have distinct attributes. Please rename the identical ones.",
							"Error", JOptionPane.ERROR_MESSAGE);
					this.setText(this.typeToString());
					this.setToolTipText(this.typeToString());
					this.attributes = new LinkedList<>();
					return;
				}
			}

			this.attributes = new LinkedList<>(this.left.getAttributes());
			this.attributes.addAll(this.right.getAttributes());

			if (child == this) {
				if (this.parent != null) {
					this.parent.updateMenu(this);
				}
				return;
			}
			// parameters briefly records the suffixes already added, to catch a name used by both
			// relations; after the loop it is reset to four empty slots.
			this.parameters = new LinkedList<>();
			LinkedList<String> menuAttributes = new LinkedList<>(this.left.getAttributes());
			menuAttributes.addAll(this.right.getAttributes());
			i = menuAttributes.iterator();
			this.popupMenu_1 = new javax.swing.JPopupMenu();
			this.param1 = new javax.swing.JMenu();
			this.operator = new javax.swing.JMenu();
			this.param2 = new javax.swing.JMenu();
			javax.swing.JMenuItem jm = new JRadioButtonMenuItem();
			this.param1.setText("First Parameter");
			this.operator.setText("Operator");
			this.param2.setText("Second Parameter");
			javax.swing.JMenu cond = new javax.swing.JMenu();
			cond.add(this.param1);
			cond.add(this.operator);
			cond.add(this.param2);
			cond.setText("Condition");
			this.popupMenu_1.add(cond);
			this.addPopup(this, this.popupMenu_1);
			this.paramGroup1 = new ButtonGroup();
			this.paramGroup2 = new ButtonGroup();
			this.operatorGroup = new ButtonGroup();
			while (i.hasNext()) {
				jm = new JRadioButtonMenuItem();
				this.param1.add(jm);
				this.paramGroup1.add(jm);
				String attrtable = i.next();
				// Get the name without the table prefix
				final String prefix = Utility_2.prefix(attrtable);
				final String suffix = Utility_2.suffix(attrtable);

				// An attribute whose prefix appears among the correlations keeps its full name in
				// the menu, while the others show only the suffix; both pass through refactorText.
				LinkedList<String> correlations = Utility_2.findCorrelations(this);
				if (correlations.contains(prefix)) {
					jm.setText(this.refactorText(attrtable));
				} else {
					jm.setText(refactorText(suffix));
				}

				// On a repeated suffix, the new item and any earlier item labelled with the bare
				// suffix switch to full names so the entries can be told apart. The earlier item's
				// full name is taken from its action command after "P1:".
				if (this.parameters.contains(suffix)) {
					jm.setText(attrtable);
					for (int k = 0; k < this.param1.getItemCount(); k++) {
						Component c = this.param1.getItem(k);
						if (!(c instanceof javax.swing.JMenuItem)) {
							continue;
						}
						javax.swing.JMenuItem cursor = (javax.swing.JMenuItem) this.param1.getItem(k);
						if (cursor.getText().equals(suffix)) {
							cursor.setText(this.refactorText(cursor.getActionCommand().substring(3)));
						}
					}
				}
				this.parameters.add(suffix);
				jm.addItemListener(this);
				// The full attribute name travels in the action command, and itemStateChanged
				// stores the part after the colon in slot 0.
				jm.setActionCommand("P1:" + attrtable);

				jm = new JRadioButtonMenuItem();
				this.param2.add(jm);
				this.paramGroup2.add(jm);
				if (correlations.contains(prefix)) {
					jm.setText(this.refactorText(attrtable));
				} else {
					jm.setText(refactorText(suffix));
				}

				// The second-parameter menu repeats this labelling, relabelling earlier items from
				// their whole action command.
				if (this.parameters.contains(suffix)) {
					jm.setText(attrtable);
					for (int k = 0; k < this.param2.getItemCount(); k++) {
						Component c = this.param2.getItem(k);
						if (!(c instanceof javax.swing.JMenuItem)) {
							continue;
						}
						javax.swing.JMenuItem cursor = (javax.swing.JMenuItem) this.param2.getItem(k);
						if (cursor.getText().equals(suffix)) {
							cursor.setText(this.refactorText(cursor.getActionCommand()));
						}
					}
				}
				jm.addItemListener(this);
				jm.setActionCommand("P2:" + attrtable);

			}
			// Slots: 0 first attribute, 1 operator, 2 second attribute, 3 free expression.
			this.parameters = new LinkedList<>();
			this.parameters.add("");
			this.parameters.add("");
			this.parameters.add("");
			this.parameters.add("");
			int k = 0;
			// One radio item per entry of the inherited operators array, each sending "OP:" plus
			// its operator.
			for (k = 0; k < operators.length; k++) {
				jm = new JRadioButtonMenuItem();
				this.operator.add(jm);
				this.operatorGroup.add(jm);
				jm.setText(operators[k]);
				jm.addItemListener(this);
				jm.setActionCommand("OP:" + operators[k]);
			}
			// The check boxes sit directly in the popup, which is where the exclusive-untick loops
			// in itemStateChanged look for them.
			javax.swing.JCheckBoxMenuItem equij = new javax.swing.JCheckBoxMenuItem();
			equij.setText("Equi Join");
			equij.setActionCommand("EQUIJOIN:");
			equij.addItemListener(this);
			this.popupMenu_1.add(equij);
			equij = new javax.swing.JCheckBoxMenuItem();
			equij.setText("Natural Join");
			equij.setActionCommand("NATURAL:");
			equij.addItemListener(this);
			this.popupMenu_1.add(equij);
			equij = new javax.swing.JCheckBoxMenuItem();
			equij.setText("Enter condition");
			equij.setActionCommand("EXPRESSION:");
			equij.addItemListener(this);
			this.popupMenu_1.add(equij);
			return;
		}
		// Reached only when a child is missing: the attributes are emptied and the label reset.
		this.attributes = new LinkedList<>();
		this.setText(this.typeToString());
		this.setToolTipText(this.typeToString());
	}

	/**
	 * Walks the left child's result types in step with this node's attribute names. A type that
	 * also occurs among the right child's types is replaced by the attribute name and remembered;
	 * other types are kept. The right child's types are then paired with its attribute names in
	 * the same way. Example: left types int, text, right type int, names R.a, R.b, S.c gives R.a,
	 * text, S.c. Each name list must be as long as its type list.
	 */
	@Override
	public LinkedList<String> attributesTypeResult() {

		final LinkedList<String> attributes = this.getAttributes();

		final LinkedList<String> attributesRightOp = this.right.getAttributes();

		final LinkedList<String> leftOperand = this.left.attributesTypeResult();

		final LinkedList<String> rightOperand = this.right.attributesTypeResult();

		final LinkedList<String> attributesResult = new LinkedList<String>();

		final LinkedList<String> attrsLeftUgualiAttrsRight = new LinkedList<String>();

		String attrLeftOperand = "";

		String attribute = "";

		Iterator<String> leftOperandIter = leftOperand.iterator();

		Iterator<String> attributesIter = attributes.iterator();

		while (leftOperandIter.hasNext())
		{
			attrLeftOperand = leftOperandIter.next();
			attribute = attributesIter.next();

			if ( rightOperand.contains(attrLeftOperand) )
			{
				attributesResult.add(attribute);
				attrsLeftUgualiAttrsRight.add(attrLeftOperand);
			}
			else{
				attributesResult.add(attrLeftOperand);
			}
		}

		Iterator<String> i = rightOperand.iterator();
		Iterator<String> rightAttrIter = attributesRightOp.iterator();
		String attrRightOperand = "";
		String attributeRightOp = "";

		while ( i.hasNext() )
		{
			attrRightOperand = i.next();
			attributeRightOp = rightAttrIter.next();

			if ( attrsLeftUgualiAttrsRight.contains(attrRightOperand) )
				attributesResult.add(attributeRightOp);
			else
				attributesResult.add(attrRightOperand);

		}

		return attributesResult;
	}

	/**
	 * Returns getAttributes(), the left-then-right list built by updateMenu, in both branches.
	 * Before that it calls getAttributes, getAttributesResult and getCorrelation on both children,
	 * so both must be non-null.
	 */
	@Override
	public LinkedList<String> getAttributesResult() {

		final LinkedList<String> attributes = this.getAttributes();
		final LinkedList<String> attributesRightOp = this.right.getAttributes();
		final LinkedList<String> attributesLeftOp = this.left.getAttributes();
		final LinkedList<String> leftOperand = this.left.getAttributesResult();
		final LinkedList<String> rightOperand = this.right.getAttributesResult();
		final LinkedList<String> attributesResult = new LinkedList<>();
		final LinkedList<String> attrsLeftUgualiAttrsRight = new LinkedList<>();
		String attrLeftOperand = "";
		String attribute = "";
		final String rightCorrelations = this.right.getCorrelation();
		final String leftCorrelations = this.left.getCorrelation();

		final Iterator<String> leftOperandIter = leftOperand.iterator();
		final Iterator<String> attributesIter = attributes.iterator();

		while (leftOperandIter.hasNext()) {
			attrLeftOperand = leftOperandIter.next();
			attribute = attributesIter.next();
			// Compare attributes by suffix, ignoring the relation prefix
			if ( Utility_2.mapSuffix(rightOperand).contains(Utility_2.suffix(attrLeftOperand)) )
			{
				attributesResult.add(attribute);
				attrsLeftUgualiAttrsRight.add(Utility_2.suffix(attrLeftOperand));
			}
			else{
				attributesResult.add(attrLeftOperand);
			}
		}

		final Iterator<String> i = rightOperand.iterator();
		final Iterator<String> rightAttrIter = attributesRightOp.iterator();
		String attrRightOperand = "";
		String attributeRightOp = "";

		while ( i.hasNext() )
		{
			attrRightOperand = i.next();
			attributeRightOp = rightAttrIter.next();

			if ( attrsLeftUgualiAttrsRight.contains(Utility_2.suffix(attrRightOperand)) && this.natural.contains("Natural") )
				continue;
			else
				attributesResult.add(attrRightOperand);
		}

		if ( this.natural.contains("Natural") )
			return attributes;
		else
			return attributes;
	}

}
