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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;

public class LogicNodeGroupBy extends LogicTreeNode {
	private LinkedList<String> attributesResult = new LinkedList<String>();
	
	private LinkedList<String> stringaSelect = new LinkedList<String>();
	private LinkedList<String> stringaAttrRaggruppamento = new LinkedList<String>();
	private LinkedList<String> stringaAttrAggregazioni = new LinkedList<String>();

	private static final long serialVersionUID = -4497171295469892295L;
	protected JMenu AS;
	protected JMenu groupings;
	// List of strings representing information on aliases
	// Each entry has the form "<oldname> <newname> <prefix>"
	private LinkedList<String> aliases;
	/**
	 * aggregations and aggregationAttributes are parallel lists: entry n of one and entry n of the
	 * other describe the same aggregate, so every add, set and remove must touch both at the same
	 * index. An aggregations entry reads "<function> <prefix.attr>" or "<function> D
	 * <prefix.attr>", where "D" marks DISTINCT.
	 */
	private LinkedList<String> aggregations;
	private LinkedList<String> aggregationAttributes;
	// Id that marks the expressions created by this node
	private int uniqueId;
	
	public int getUniqueId() {
		return uniqueId;
	}

	public void resetAliases() {
		aliases = new LinkedList<String>();
	}

	// Environment holding the expressions and their ids
	private Environment exprEnv;

	// _dialog is the dialog where this node is created
	public LogicNodeGroupBy(Font newFont, LogicPlanEditor _dialog, Environment _exprEnv) {
		super(newFont, _dialog);

		arity = 1;

		setSize(130, 35);
		exprEnv = _exprEnv;

		// Instantiates the list for the node fields
		aliases = new LinkedList<String>();
		aggregations = new LinkedList<String>();
		aggregationAttributes = new LinkedList<String>();

		// uniqueId tags every expression this node registers, so remove and updateMenu delete only
		// those.
		uniqueId = expressionSeqNumber();
		setText("<html>" + typeToString());
		setToolTipText(typeToStringSimple());
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	// Returns the old name that has been renamed to <attribute>
	// Returns an empty String if not found
	public String getAlias(String attribute) {
		// Matching ignores case, and the first matching entry wins.
		Iterator<String> i = aliases.iterator();
		StringTokenizer aliasst;
		String oldname;

		while (i.hasNext()) {
			aliasst = new StringTokenizer(i.next());
			// StringTokenizer splits on spaces, so an old name like "COUNT(DISTINCT T.x)" arrives
			// as two tokens. They are joined back with one space before comparing.
			oldname = aliasst.nextToken();

			// Manage the case in which the old name begins with "DISTINCT"
			if (oldname.contains("DISTINCT")) {
				oldname = oldname + " " + aliasst.nextToken();
			}

			if (aliasst.nextToken().equalsIgnoreCase(attribute)) {
				return oldname;
			}
		}
		return "";
	}

	/**
	 * This is the inverse of getAlias: it returns the new name given to <attribute>, or "" if
	 * there is none.
	 */
	public String getAliasFromOldName(String attribute) {
		Iterator<String> i = aliases.iterator();
		StringTokenizer aliasst;
		String oldname;

		while (i.hasNext()) {
			aliasst = new StringTokenizer(i.next());
			oldname = aliasst.nextToken();

			if (oldname.contains("DISTINCT")) {
				oldname = oldname + " " + aliasst.nextToken();
			}

			if (oldname.equalsIgnoreCase(attribute)) {
				return aliasst.nextToken();
			}
		}
		return "";
	}

	/**
	 * Replaces the prefix of every entry whose old name and current prefix both match, keeping
	 * each entry in its position.
	 */
	void addPrefixToAliasList(String prefix, String attributeName, String attributePrefix) {
		Iterator<String> i = aliases.iterator();
		StringTokenizer aliasst;

		int index = 0;
		while (i.hasNext()) {
			aliasst = new StringTokenizer(i.next());
			String oldname = aliasst.nextToken();
			if (oldname.equalsIgnoreCase(attributeName)) {
				String newname = aliasst.nextToken();
				String oldprefix = aliasst.nextToken();
				if (oldprefix.equalsIgnoreCase(attributePrefix)) {
					aliases.set(index, oldname + " " + newname + " " + prefix);
				}
			}
			index++;
		}
	}

	// Returns the prefix of the alias entry whose new name is <attribute>
	String getAliasPrefix(String attribute) {
		Iterator<String> i = aliases.iterator();
		StringTokenizer aliasst;
		String oldname;
		while (i.hasNext()) {
			aliasst = new StringTokenizer(i.next());
			// In case there is "DISTINCT" the DISTINCT and the attribute are two tokens of the old name
			oldname = aliasst.nextToken();
			if (oldname.contains("DISTINCT")) {
				aliasst.nextToken();
			}
			if (aliasst.nextToken().equalsIgnoreCase(attribute)) {
				return aliasst.nextToken();
			}
		}
		return "";
	}

	// Searches the alias list for name <oldname> with relative prefix <oldprefix>
	private boolean hasAlias(String oldname, String oldprefix) {
		Iterator<String> i = aliases.iterator();
		StringTokenizer aliasst;
		while (i.hasNext()) {
			aliasst = new StringTokenizer(i.next());
			if (aliasst.nextToken().equalsIgnoreCase(oldname)) {
				aliasst.nextToken();
				if (aliasst.nextToken().equalsIgnoreCase(oldprefix)) {
					return true;
				}
			}
		}
		return false;
	}

	// The lists of this node are copied so that the clone does not share them
	@Override
	public Object clone() {
		LogicNodeGroupBy cloned = (LogicNodeGroupBy) super.clone();
		cloned.aliases = new LinkedList<String>(aliases);
		cloned.aggregations = new LinkedList<String>(aggregations);
		cloned.aggregationAttributes = new LinkedList<String>(aggregationAttributes);
		return cloned;
	}

	// Function that generates text to be displayed in node and as tooltip
	// It uses aliases
	private void generateTexts() {
		// The node text puts the groupings and the aggregations as subscripts on either side of
		// the symbol. The tooltip puts them on either side of the plain symbol.
		String buttonText = "";
		String toolTipText = "";

		// Table prefix
		String prefix;
		String thisattr;

		Iterator<String> paramIt = parameters.iterator();
		Iterator<String> attr = attributes.iterator();

		String alias;
		String aliasSuffix;
		String param;
		String paramSuffix;

		// Use parameters list to display this
		while (paramIt.hasNext()) {
			// if has alias, add that
			param = paramIt.next();
			alias = getAlias(param);
			thisattr = attr.next();
			prefix = Utility_2.prefix(thisattr);
			paramSuffix = Utility_2.suffix(thisattr);
			aliasSuffix = getAlias(paramSuffix);
			if (alias.equals("")) {
				alias = aliasSuffix;
			}

			// Treat the case of an expression different from an alias of an existing attribute
			if (prefix.equals("_Projection") && (!aliasSuffix.equals(""))) {
				// The expression text is shown, followed by its alias.
				buttonText = buttonText + exprEnv.getExpression(thisattr) + " AS " + paramSuffix + " ";
				

			} else if (!alias.equals("")) {
				// The qualified name is shown when the alias equals the parameter itself or when
				// the prefix belongs to a correlated table.
				if (alias.equals(param) || Utility_2.findCorrelations(this).contains(prefix)) {
					buttonText = buttonText + prefix + "." + aliasSuffix + " AS " + paramSuffix;

				} else {
					buttonText = buttonText + alias + " AS " + param;

				}

			} else {
				buttonText = buttonText + param;

			}

			if (!aliasSuffix.equals("")) {
				toolTipText = toolTipText + prefix + "." + aliasSuffix + " AS " + paramSuffix;
			} else {
				toolTipText = toolTipText + thisattr;
			}

			buttonText = buttonText + ", ";
			toolTipText = toolTipText + ", ";
		}
		// Each item appends ", ", and the last two characters are cut only when something was
		// added.
		if (buttonText.length() > 2) {
			buttonText = buttonText.substring(0, buttonText.length() - 2);
		}
		if (toolTipText.length() > 2) {
			toolTipText = toolTipText.substring(0, toolTipText.length() - 2);
		}

		// Keep the grouping part of the texts
		String buttonText1 = buttonText;
		String toolTipText1 = toolTipText;

		toolTipText = "";
		buttonText = "";
		String aggFunction;
		String att;

		// Same thing for aggregation functions
		Iterator<String> agg = aggregations.iterator();
		int idx = 0;
		StringTokenizer st;
		String aggParam;
		String aggPrefix;
		String distinct;
		while (agg.hasNext()) {
			st = new StringTokenizer(agg.next());
			aggFunction = st.nextToken();
			att = st.nextToken();

			// Check for DISTINCT
			distinct = "";
			// "D" marks DISTINCT. "COUNT D T.x" shows "COUNT(DISTINCT x)" on the node and
			// "COUNT(DISTINCT T.x)" in the tooltip.
			if (att.equals("D")) {
				att = st.nextToken();
				distinct = "DISTINCT ";
			}

			aggPrefix = "";
			aggParam = "";
			if (!att.equals("*")) {
				// Dots after the first belong to the attribute, so "T.a.b" gives prefix "T" and
				// name "a.b".
				st = new StringTokenizer(att, ".");
				aggPrefix = st.nextToken();
				aggParam = st.nextToken();

				while (st.hasMoreTokens()) {
					aggParam = aggParam + "." + st.nextToken();
				}
			} else {
				aggParam = "*";
			}
			buttonText = buttonText + aggFunction + "(" + distinct + aggParam + ") ";

			toolTipText = toolTipText + aggFunction + "(" + distinct + att + ") ";

			// A "*.*" argument is looked up as "*", matching alias keys such as "COUNT(*)".
			if (att.equals("*.*")) {
				att = "*";
			}

			alias = getAliasFromOldName(aggFunction + "(" + distinct + att + ")");
			// The input attribute has an alias: add that
			if (!alias.equals("")) {
				buttonText = buttonText + "AS " + alias;
				toolTipText = toolTipText + "AS " + aggPrefix + "." + alias;
			}
			idx++;
			buttonText = buttonText + ", ";
			toolTipText = toolTipText + ", ";
		}

		if (buttonText.length() > 2) {
			buttonText = buttonText.substring(0, buttonText.length() - 2);
		}
		if (toolTipText.length() > 2) {
			toolTipText = toolTipText.substring(0, toolTipText.length() - 2);
		}

		setText("<html><sub>" + buttonText1 + "</sub>" + typeToString() + "<sub>" + buttonText + "</sub>");
		
		setToolTipText(toolTipText1 + typeToStringSimple() + toolTipText);

	}

	@Override
	// Return list of attributes. If both the attributes and the aggregations lists are empty, call standard method
	public LinkedList<String> getAttributes() {
		LogicTreeNode child = null;
		LinkedList<String> result;

		// With no grouping attributes but some aggregations, the result holds only the aggregate
		// names. With both present, groupings come first.
		if (attributes.isEmpty()) {
			if (aggregations.isEmpty()) {
				return super.getAttributes();
			}
			result = new LinkedList<String>();
		} else {
			result = new LinkedList<String>(attributes);
		}
		result.addAll(aggregationAttributes);
		return result;
	}

	@Override
	public void remove() {
		// Only expressions whose id equals uniqueId are removed; those of other nodes stay.
		super.remove();
		Iterator<String> attrIt = attributes.iterator();
		String thisAttr;
		int id;
		while (attrIt.hasNext()) {
			thisAttr = attrIt.next();
			id = exprEnv.getExprId(thisAttr);

			if (id == uniqueId) {
				exprEnv.removeExpression(thisAttr);
			}
		}
	}

	// Handles the AS (rename) commands
	@Override
	public void actionPerformed(ActionEvent e) {
		String upCmd;
		upCmd = e.getActionCommand();
		
		
		try {
		StringTokenizer st;

		// Every command carries at least two space-separated tokens, the second being the
		// attribute. Only _AS uses this split; the other branches parse upCmd again.
		String oldname = "";
		st = new StringTokenizer(upCmd);
		st.nextToken();
		oldname = st.nextToken();
		st = new StringTokenizer(oldname, ".");

		String oldprefix;
		String oldparam;
		String newname;
		StringTokenizer elimSpace;
		String nospace;
		String check;
		String expr;
		MenuElement[] menuElements;

		// Command with form _AS <attribute_name>
		if (upCmd.startsWith("_AS ")) {
			// This command should be done on a grouping attribute
			oldprefix = st.nextToken();
			oldparam = st.nextToken();
			while (st.hasMoreTokens()) {
				oldparam = oldparam + "." + st.nextToken();
			}

			// AS can be done only once per attribute
			if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
				JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldparam),
					"Enter Name", JOptionPane.QUESTION_MESSAGE);

			if (newname == null) {
				return;
			}

			// Eliminate spaces from input
			elimSpace = new StringTokenizer(newname, " ");
			// Spaces are dropped because alias entries are split on spaces, so "my name" becomes
			// "myname".
			nospace = "";
			while (elimSpace.hasMoreTokens()) {
				nospace = nospace + elimSpace.nextToken();
			}
			newname = nospace;
			if (newname.equals("")) {
				return;
			}

			if (oldprefix.equals("_Projection")) {
				// Check that attribute name does not already exists
				check = exprEnv.getExpression(newname);
				if (!(check.equals("") && getAlias(newname).equals(""))) {
					JOptionPane.showMessageDialog(this, "That name is already used", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// For an expression created by this node, parameters holds the expression text
				// itself. Otherwise it holds the bare attribute name, so the matching form is
				// removed.
				expr = exprEnv.getExpression(oldname);
				if (exprEnv.getExprId(oldname) == uniqueId) {
					parameters.remove(expr);
				} else {
					parameters.remove(oldparam);
				}

				parameters.add(newname);
				attributes.add(oldprefix + "." + newname);
				aliases.add(oldparam + " " + newname + " " + oldprefix);
				exprEnv.addAlias(oldname, oldprefix + "." + newname);

				// Update groupings submenu
				menuElements = groupings.getSubElements();
				// Action commands are renamed so later events on these items name the attribute by
				// its new qualified name. Elements that are not checkbox items are skipped through
				// the ClassCastException.
				JCheckBoxMenuItem cursor;
				for (int i = 0; i < menuElements.length; i++) {
					// Double action: verifies if the element is a JCheckBoxMenuItem and renames it
					try {
						cursor = (JCheckBoxMenuItem) menuElements[i];
						if (cursor.getActionCommand().equals(oldname)) {
							cursor.setActionCommand(oldprefix + "." + newname);
						}
					} catch (ClassCastException ex) {

					}

				}
				// Update AS submenu
				for (int i = 0; i < AS.getItemCount(); i++) {
					JMenuItem cursor2 = (JMenuItem) AS.getItem(i);

					if (cursor2.getActionCommand().equals("_AS " + oldname)) {
						cursor2.setActionCommand("_AS " + oldprefix + "." + newname);
					}
				}
			}

			else {
				if (!getAlias(newname).equals("")) {
					JOptionPane.showMessageDialog(this, "That name is already used", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				parameters.remove(oldparam);
				parameters.remove(oldname);
				parameters.add(newname);
				attributes.add(oldprefix + "." + newname);
				aliases.add(oldparam + " " + newname + " " + oldprefix);

			}
			// This runs for both prefix cases: the old qualified name leaves attributes, and the
			// new one was added above.
			attributes.remove(oldname);

			// Display name in button text
			generateTexts();

			if (parent != null) {
				parent.updateMenu(this);
			}
		}

		// Menu action for an aggregated attribute
		String aggFunction;
		// The trailing space in each test keeps the branches apart. "_ASAGGEXPR ..." does not
		// start with "_ASAGG ", and "_ASAGGEXPR_D ..." does not start with "_ASAGGEXPR ", so only
		// one branch matches a command.
		if (upCmd.startsWith("_ASAGG ")) {
			boolean withDistinct = false;
			st = new StringTokenizer(upCmd);

			// Action command string in the form _ASAGG <functionName> [D] <attribute>
			st.nextToken();
			aggFunction = st.nextToken();

			oldname = st.nextToken();

			// A third token means the command carried "D", and the attribute is the token after
			// it. "_ASAGG SUM D T.x" gives oldname "T.x" and the key "SUM D T.x".
			if (st.hasMoreTokens()) {
				withDistinct = true;
				oldname = st.nextToken();
			}

			int i;
			if (!withDistinct) {
				i = aggregations.indexOf(aggFunction + " " + oldname);
			} else {
				i = aggregations.indexOf(aggFunction + " D " + oldname);
			}
			if (i == -1) {
				throw (new Exception("internal data error"));
			}

			// The aggregate's own name comes from the parallel list at the same index.
			// "_AGGREGATE7.SUM(T.x)" gives prefix "_AGGREGATE7" and oldparam "SUM(T.x)".
			st = new StringTokenizer(aggregationAttributes.get(i), ".");
			oldprefix = st.nextToken();
			oldparam = st.nextToken();
			while (st.hasMoreTokens()) {
				oldparam = oldparam + "." + st.nextToken();
			}

			// AS can be done only once per attribute
			if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
				JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldparam),
					"Enter Name", JOptionPane.QUESTION_MESSAGE);
			if (newname == null) {
				return;
			}
			// Eliminate spaces from input
			elimSpace = new StringTokenizer(newname, " ");
			nospace = "";
			while (elimSpace.hasMoreTokens()) {
				nospace = nospace + elimSpace.nextToken();
			}
			newname = nospace;
			if (newname.equals("")) {
				return;
			}

			// Check that attribute name does not already exists
			if (!(getAlias(newname).equals("") && !parameters.contains(newname))) {
				JOptionPane.showMessageDialog(this, "That name is already used", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			aliases.add(oldparam + " " + newname + " " + oldprefix);
			exprEnv.addAlias(aggregationAttributes.get(i), oldprefix + "." + newname);
			// From here on the list carries "<prefix>.<alias>" in place of the generated name. The
			// alias entry keeps the generated suffix as its old name.
			aggregationAttributes.set(i, oldprefix + "." + newname);

			// Display name in button text
			generateTexts();

			if (parent != null) {
				parent.updateMenu(this);
			}
		}

		// Similar procedure, but this time for a free expression
		if (upCmd.startsWith("_ASAGGEXPR ")) {
			st = new StringTokenizer(upCmd);

			// Action command in the form _ASAGGEXPR <functionName> <attribute>
			st.nextToken();
			aggFunction = st.nextToken();
			oldname = st.nextToken();
			// Tokens are joined with no separator. Expressions had their spaces removed when
			// entered, so nothing is lost.
			while (st.hasMoreTokens()) {
				oldname = oldname + st.nextToken();
			}

			int i = aggregations.indexOf(aggFunction + " " + oldname);
			if (i == -1) {
				throw (new Exception("internal data error"));
			}

			st = new StringTokenizer(aggregationAttributes.get(i), ".");
			oldprefix = st.nextToken();
			oldparam = st.nextToken();
			while (st.hasMoreTokens()) {
				oldparam = oldparam + "." + st.nextToken();
			}

			// AS can be done only once per attribute
			if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
				JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldparam),
					"Enter Name", JOptionPane.QUESTION_MESSAGE);

			// Manage case in which the dialog is closed with the cross on its border
			if (newname == null) {
				return;
			}

			// Eliminate spaces from input
			elimSpace = new StringTokenizer(newname, " ");
			nospace = "";
			while (elimSpace.hasMoreTokens()) {
				nospace = nospace + elimSpace.nextToken();
			}
			newname = nospace;
			if (newname.equals("")) {
				return;
			}

			// Check that attribute name does not already exists
			if (!(getAlias(newname).equals("") && !parameters.contains(newname))) {
				JOptionPane.showMessageDialog(this, "That name is already used", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			aliases.add(oldparam + " " + newname + " " + oldprefix);

			exprEnv.addAlias(aggregationAttributes.get(i), oldprefix + "." + newname);
			aggregationAttributes.set(i, oldprefix + "." + newname);

			// Display name in button text
			generateTexts();

			if (parent != null) {
				parent.updateMenu(this);
			}
		}

		// Action command for an expression with DISTINCT
		if (upCmd.startsWith("_ASAGGEXPR_D")) {
			st = new StringTokenizer(upCmd);

			// Action command in the form _ASAGGEXPR_D <functionName> D <aggregatedAttribute>
			st.nextToken();
			aggFunction = st.nextToken();
			// Skips the "D" marker.
			st.nextToken();
			oldname = st.nextToken();
			while (st.hasMoreTokens()) {
				oldname = oldname + st.nextToken();
			}

			int i = aggregations.indexOf(aggFunction + " D " + oldname);
			if (i == -1) {
				throw (new Exception("internal data error"));
			}

			st = new StringTokenizer(aggregationAttributes.get(i), ".");
			oldprefix = st.nextToken();
			oldparam = st.nextToken();
			while (st.hasMoreTokens()) {
				oldparam = oldparam + "." + st.nextToken();
			}

			// AS can be done only once per attribute
			if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
				JOptionPane.showMessageDialog(this, "Attributes can be only renamed once per node", "Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			newname = JOptionPane.showInputDialog(this, "Enter name for alias of " + refactorText(oldparam),
					"Enter Name", JOptionPane.QUESTION_MESSAGE);
			// Manage case in which the dialog is closed with the cross on its border
			if (newname == null) {
				return;
			}

			// Eliminate spaces from input
			elimSpace = new StringTokenizer(newname, " ");
			nospace = "";
			while (elimSpace.hasMoreTokens()) {
				nospace = nospace + elimSpace.nextToken();
			}
			newname = nospace;
			if (newname.equals("")) {
				return;
			}

			// Check that attribute name does not already exists
			if (!(getAlias(newname).equals("") && !parameters.contains(newname))) {
				JOptionPane.showMessageDialog(this, "That name is already used", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			aliases.add(oldparam + " " + newname + " " + oldprefix);

			exprEnv.addAlias(aggregationAttributes.get(i), oldprefix + "." + newname);
			aggregationAttributes.set(i, oldprefix + "." + newname);

			// Display name in button text
			generateTexts();

			if (parent != null) {
				parent.updateMenu(this);
			}
		}
	} catch (Exception ex) {
		// Any exception in a command is shown in a message box instead of reaching Swing. This
		// includes NoSuchElementException from a command with too few tokens.
		Frame f = new Frame();
		f.setSize(200, 200);
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		ex.printStackTrace();
		new ExceptionMessageBox(f, sw.toString());
	}
		
	}

	@Override
	// Handles the checkbox items of the grouping and aggregation menus
	public void itemStateChanged(ItemEvent e) {
		String upCmd;

		try {
			upCmd = ((JCheckBoxMenuItem) (e.getItem())).getActionCommand();

			StringTokenizer st;
			st = new StringTokenizer(upCmd, ".");

			if (upCmd.startsWith("D_AGGREGATE")) {
				st = new StringTokenizer(upCmd);

				// Action command of the form D_AGGREGATE <function> <attribute>
				st.nextToken();
				String aggFunction = st.nextToken();

				// String for aggregated attribute
				String attr = st.nextToken();

				st = new StringTokenizer(attr, ".");
				st.nextToken();
				String projAttr = st.nextToken();
				while (st.hasMoreTokens()) {
					projAttr = projAttr + "." + st.nextToken();
				}

				int aggIndex;
				if (e.getStateChange() == ItemEvent.SELECTED) {
					aggregations.add(aggFunction + " D " + attr);
					String aggattrname = "_AGGREGATED" + expressionSeqNumber() + "." + aggFunction + "(DISTINCT "
							+ attr + ")";
					aggregationAttributes.add(aggattrname);
					exprEnv.addExpression(aggFunction + "(DISTINCT " + attr + ")", aggattrname, uniqueId);

					// Add this newly created attribute to the AS menu
					JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction + "(DISTINCT " + refactorText(attr) + ")");
					renamed.setActionCommand("_ASAGG " + aggFunction + " D " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);

					// Ask for the alias right away; aggregations require one
					ActionEvent aggEvent = new ActionEvent(this, 0, "_ASAGG " + aggFunction + " D " + attr);

					actionPerformed(aggEvent);
					// Cancelling the dialog, or entering a clashing name, leaves no alias, so the
					// prompt repeats until one is accepted. A selected aggregate is never kept
					// without an alias.
					while (getAliasFromOldName(Utility_2.suffix(aggattrname)).equals("")) {
						JOptionPane.showMessageDialog(this, "Aggregation functions require an alias", "Error",
								JOptionPane.ERROR_MESSAGE);
						actionPerformed(aggEvent);
					}
				}

				else {
					// The index is looked up once and used for both parallel lists. The generated
					// name is read from aggregationAttributes before that entry is removed.
					aggIndex = aggregations.indexOf(aggFunction + " D " + attr);
					aggregations.remove(aggIndex);

					exprEnv.removeExpression(aggregationAttributes.get(aggIndex));
					String aggattrname = aggregationAttributes.get(aggIndex);
					aggregationAttributes.remove(aggIndex);
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_ASAGG " + aggFunction + " D " + attr)) {
							AS.remove(cursor);
						}
					}

					// Remove from the aliases list the expression just created
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;
					String suffix = Utility_2.suffix(aggattrname);

					int w = 0;
					int where = 0;
					boolean found = false;
					String newname;
					String thisPrefix;
					String oldname;
					// Entries are matched by new name and prefix. If several match, only the last
					// is removed, since where keeps the latest index.
					while (j.hasNext()) {
						aliasst = new StringTokenizer(j.next());
						// Take first word to check whether it is a DISTINCT
						oldname = aliasst.nextToken();
						if (oldname.contains("DISTINCT")) {
							oldname = oldname + " " + aliasst.nextToken();
						}
						newname = aliasst.nextToken();
						if (newname.equalsIgnoreCase(suffix)) {
							thisPrefix = aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(Utility_2.prefix(aggattrname))) {
								found = true;
								where = w;
							}
						}
						w++;
					}
					if (found) {
						aliases.remove(where);
					}
				}

			} else if (upCmd.startsWith("AGGREGATE")) {
				st = new StringTokenizer(upCmd);

				// Action command of the form AGGREGATE <function> <attribute>
				st.nextToken();
				String aggFunction = st.nextToken();

				// String for aggregated attribute
				String attr = st.nextToken();

				String pre = "";
				String projAttr = "";
				// "*" case is not standard
				if (!attr.equals("*")) {
					st = new StringTokenizer(attr, ".");
					pre = st.nextToken();
					projAttr = st.nextToken();
					while (st.hasMoreTokens()) {
						projAttr = projAttr + "." + st.nextToken();
					}
				} else {
					projAttr = "*";
				}
				int aggIndex;
				if (e.getStateChange() == ItemEvent.SELECTED) {
					aggregations.add(aggFunction + " " + attr);
					String aggattrname = "_AGGREGATE" + expressionSeqNumber() + "." + aggFunction + "(" + attr + ")";
					aggregationAttributes.add(aggattrname);
					exprEnv.addExpression(aggFunction + "(" + attr + ")", aggattrname, uniqueId);

					// Add this newly created attribute to the AS menu
					JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction + "(" + refactorText(attr) + ")");
					renamed.setActionCommand("_ASAGG " + aggFunction + " " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);

					// Ask for the alias right away; aggregations require one
					ActionEvent aggEvent = new ActionEvent(this, 0, "_ASAGG " + aggFunction + " " + attr);

					actionPerformed(aggEvent);
					while (getAliasFromOldName(Utility_2.suffix(aggattrname)).equals("")) {
						JOptionPane.showMessageDialog(this, "Aggregation functions require an alias", "Error",
								JOptionPane.ERROR_MESSAGE);
						actionPerformed(aggEvent);
					}
				}

				else {
					aggIndex = aggregations.indexOf(aggFunction + " " + attr);
					aggregations.remove(aggIndex);
					exprEnv.removeExpression(aggregationAttributes.get(aggIndex));
					String aggattrname = aggregationAttributes.get(aggIndex);
					aggregationAttributes.remove(aggIndex);
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_ASAGG " + aggFunction + " " + attr)) {
							AS.remove(cursor);
						}
					}

					// Remove from the aliases list the expression just created
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;
					String suffix = Utility_2.suffix(aggattrname);

					int w = 0;
					int where = 0;
					boolean found = false;
					String newname;
					String thisPrefix;
					while (j.hasNext()) {
						aliasst = new StringTokenizer(j.next());
						aliasst.nextToken();
						newname = aliasst.nextToken();
						if (newname.equalsIgnoreCase(suffix)) {
							thisPrefix = aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(Utility_2.prefix(aggattrname))) {
								found = true;
								where = w;
							}
						}
						w++;
					}
					if (found) {
						aliases.remove(where);
					}
				}
				popupMenu_1.invalidate();
				popupMenu_1.setVisible(true);
			}

			else if (upCmd.startsWith("AGGEXPR")) {
				// Similar procedure, but this time for a free expression
				st = new StringTokenizer(upCmd);

				// Action command in the format AGGEXPR <functionName>
				st.nextToken();
				String aggFunction = st.nextToken();

				if (e.getStateChange() == ItemEvent.SELECTED) {
					String expression = JOptionPane.showInputDialog(this,
							"Enter expression as argument for " + aggFunction + "(<Expression>)", "Aggregation",
							JOptionPane.QUESTION_MESSAGE);

					if (expression == null) {
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}

					if (expression.length() == 0) {
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}

					// Remove spaces from expression
					String nospace = "";
					StringTokenizer elimSpace = new StringTokenizer(expression, " ");
					while (elimSpace.hasMoreTokens()) {
						nospace = nospace + elimSpace.nextToken();
					}
					expression = nospace;

					// Check that expression is correct
					String wrongAttribute = Utility_2.checkExpression(expression, this);
					if (!wrongAttribute.equals("")) {
						JOptionPane.showMessageDialog(this, "Unbound attribute " + wrongAttribute,
								"Enter Expression error", JOptionPane.ERROR_MESSAGE);
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}

					// Two expressions are registered under this node's id: the entered text as
					// "_Projection<n>.<expr>", then the aggregate over it. For example, SUM of
					// "a+b" gives "_Projection3.a+b" and "_AGGREGATE4.SUM(_Projection3.a+b)".
					String attr = "_Projection" + expressionSeqNumber() + "." + expression;
					exprEnv.addExpression(expression, attr, uniqueId);
					aggregations.add(aggFunction + " " + attr);
					String aggattrname = "_AGGREGATE" + expressionSeqNumber() + "." + aggFunction + "(" + attr + ")";
					aggregationAttributes.add(aggattrname);
					exprEnv.addExpression(aggFunction + "(" + attr + ")", aggattrname, uniqueId);

					// Add this newly created attribute to the AS menu
					JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction + "(" + refactorText(attr) + ")");
					renamed.setActionCommand("_ASAGGEXPR " + aggFunction + " " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);

					JMenu thisAggMenu;
					JCheckBoxMenuItem exprCheckBox = new JCheckBoxMenuItem();
					JPopupMenu thisAggPopupMenu;

					// The text of the checkbox containing the statement is replaced with the expression in input
					(((JCheckBoxMenuItem) e.getItem())).setText(aggFunction + "(" + expression + ")");
					(((JCheckBoxMenuItem) e.getItem())).setActionCommand("AGGEXPR " + aggFunction + " " + aggattrname);

					// A new "Enter Expression" entry takes the place of the used one
					exprCheckBox.setText("Enter Expression");
					// The used item keeps the aggregate name in its command, which is what its
					// deselection reads back. The new item carries only the function.
					exprCheckBox.setActionCommand("AGGEXPR " + aggFunction);

					exprCheckBox.addItemListener(this);
					// The item's parent is the popup of the function's submenu, and the popup's
					// invoker is that JMenu.
					thisAggPopupMenu = (JPopupMenu) ((JCheckBoxMenuItem) (e.getItem())).getParent();

					thisAggMenu = (JMenu) thisAggPopupMenu.getInvoker();

					// Add the new entry at the end of the menu
					thisAggMenu.add(exprCheckBox, thisAggMenu.getItemCount());

					ActionEvent aggEvent = new ActionEvent(this, 0, "_ASAGGEXPR " + aggFunction + " " + attr);

					actionPerformed(aggEvent);
					while (getAliasFromOldName(Utility_2.suffix(aggattrname)).equals("")) {
						JOptionPane.showMessageDialog(this, "Aggregation functions require an alias", "Error",
								JOptionPane.ERROR_MESSAGE);
						actionPerformed(aggEvent);
					}

				} // This was the code block that managed the creation of a new free expression to be aggregated
				else {
					String aggattrname = "";
					String suffix;
					String thisPrefix;
					JMenu thisAggMenu;
					JPopupMenu thisAggPopupMenu;

					while (st.hasMoreTokens()) {
						// Concatenate the rest of the command: the name of the aggregated attribute
						aggattrname = aggattrname + st.nextToken();
					}

					suffix = Utility_2.suffix(aggattrname);

					// An empty suffix means there is no aggregated attribute to remove, so every
					// list is left unchanged.
					if (suffix.equals("")) {
						return;
					}
					
					thisAggPopupMenu = (JPopupMenu) ((JCheckBoxMenuItem) (e.getItem())).getParent();

					thisAggMenu = (JMenu) thisAggPopupMenu.getInvoker();
					// Remove this item from the window menu
					thisAggMenu.remove((JCheckBoxMenuItem) e.getItem());

					// Remove the attribute from the aggregation attributes list
					// Can have used an alias, so handles it

					String alias = getAliasFromOldName(suffix);
					// After a rename, aggregationAttributes holds "<prefix>.<alias>" instead of
					// the generated name, so the alias is resolved back to its prefix before
					// removing.
					if (alias.equals("")) {
						aggregationAttributes.remove(aggattrname);
					} else {
						aggregationAttributes.remove(getAliasPrefix(alias) + "." + alias);
					}

					// Remove from list aggregations the specific entry of this attribute

					String attr = suffix.substring(suffix.indexOf('(') + 1, suffix.lastIndexOf(')'));

					// attr is taken between the first '(' and the last ')', so brackets inside the
					// expression survive. "SUM(_Projection3.(a+b)*2)" gives
					// "_Projection3.(a+b)*2", which rebuilds the key "SUM _Projection3.(a+b)*2".
					aggregations.remove(aggFunction + " " + attr);
					exprEnv.removeExpression(attr);
					// Remove from the menu AS the element just removed
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_ASAGGEXPR " + aggFunction + " " + attr)) {
							AS.remove(cursor);
						}
					}

					// Remove from the aliases list the expression just created
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;

					int w = 0;
					int where = 0;
					boolean found = false;

					while (j.hasNext()) {
						aliasst = new StringTokenizer(j.next());
						if (aliasst.nextToken().equalsIgnoreCase(suffix)) {
							aliasst.nextToken();
							thisPrefix = aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(Utility_2.prefix(aggattrname))) {
								found = true;
								where = w;
							}
						}
						w++;
					}
					if (found) {
						aliases.remove(where);
					}

				}
			} else if (upCmd.startsWith("D_AGGEXPR")) {
				// Similar procedure, but this time for a free expression
				st = new StringTokenizer(upCmd);

				// Action command of the form D_AGGEXPR <functionName>
				st.nextToken();
				String aggFunction = st.nextToken();

				if (e.getStateChange() == ItemEvent.SELECTED) {
					String expression = JOptionPane.showInputDialog(this,
							"Enter expression as argument for " + aggFunction + "(DISTINCT <Expression>)",
							"Aggregation", JOptionPane.QUESTION_MESSAGE);
					if (expression == null) {
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}

					if (expression.length() == 0) {
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}
					// Remove spaces from expression
					String nospace = "";
					StringTokenizer elimSpace = new StringTokenizer(expression, " ");
					while (elimSpace.hasMoreTokens()) {
						nospace = nospace + elimSpace.nextToken();
					}
					expression = nospace;
					// Check expression
					String wrongAttribute = Utility_2.checkExpression(expression, this);
					if (!wrongAttribute.equals("")) {
						JOptionPane.showMessageDialog(this, "Unbound attribute " + wrongAttribute,
								"Enter Expression error", JOptionPane.ERROR_MESSAGE);
						((JCheckBoxMenuItem) e.getItem()).setSelected(false);
						return;
					}
					String attr = "_Projection" + expressionSeqNumber() + "." + expression;
					exprEnv.addExpression(expression, attr, uniqueId);
					aggregations.add(aggFunction + " D " + attr);
					String aggattrname = "_AGGREGATED" + expressionSeqNumber() + "." + aggFunction + "(DISTINCT "
							+ attr + ")";
					aggregationAttributes.add(aggattrname);
					exprEnv.addExpression(aggFunction + "(DISTINCT " + attr + ")", aggattrname, uniqueId);

					// Add this newly created attribute to the AS menu
					JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction + "(DISTINCT " + refactorText(attr) + ")");
					renamed.setActionCommand("_ASAGGEXPR_D " + aggFunction + " D " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);

					JMenu thisAggMenu;
					JCheckBoxMenuItem exprCheckBox = new JCheckBoxMenuItem();
					JPopupMenu thisAggPopupMenu;

					// The text of the checkbox containing "Enter Expression" is replaced with the expression in input
					(((JCheckBoxMenuItem) e.getItem())).setText(aggFunction + "(DISTINCT " + expression + ")");
					(((JCheckBoxMenuItem) e.getItem())).setActionCommand("D_AGGEXPR " + aggFunction + " "
							+ aggattrname);

					// A new "Enter Expression" entry takes the place of the used one
					exprCheckBox.setText("Enter Expression");
					exprCheckBox.setActionCommand("D_AGGEXPR " + aggFunction);

					exprCheckBox.addItemListener(this);
					thisAggPopupMenu = (JPopupMenu) ((JCheckBoxMenuItem) (e.getItem())).getParent();

					thisAggMenu = (JMenu) thisAggPopupMenu.getInvoker();

					// Add the new entry at the end of the menu
					thisAggMenu.add(exprCheckBox, thisAggMenu.getItemCount());

					ActionEvent aggEvent = new ActionEvent(this, 0, "_ASAGGEXPR_D " + aggFunction + " D " + attr);
					actionPerformed(aggEvent);
					while (getAliasFromOldName(Utility_2.suffix(aggattrname)).equals("")) {
						JOptionPane.showMessageDialog(this, "Aggregation functions require an alias", "Error",
								JOptionPane.ERROR_MESSAGE);
						actionPerformed(aggEvent);
					}

				} // This was the code block that managed the creation of a new free expression to be aggregated
				else {
					String aggattrname = "";
					String suffix;
					String thisPrefix;
					JMenu thisAggMenu;
					JPopupMenu thisAggPopupMenu;
					try {
						// Everything after "<function> " is kept as one substring, so the space
						// inside "(DISTINCT ..." survives. For example, "D_AGGEXPR SUM
						// _AGGREGATED5.SUM(DISTINCT _Projection4.a)" gives
						// "_AGGREGATED5.SUM(DISTINCT _Projection4.a)". A bare "D_AGGEXPR SUM" asks
						// for a start past the end, throws, and returns.
						aggattrname = upCmd.substring(upCmd.indexOf(aggFunction) + aggFunction.length() + 1);
					} catch (Exception ee) {
						return;
					}

					suffix = Utility_2.suffix(aggattrname);
					if (suffix.equals("")) {
						return;
					}
					thisAggPopupMenu = (JPopupMenu) ((JCheckBoxMenuItem) (e.getItem())).getParent();

					thisAggMenu = (JMenu) thisAggPopupMenu.getInvoker();
					// Remove this item from the window menu
					thisAggMenu.remove((JCheckBoxMenuItem) e.getItem());

					// Remove the attribute from the aggregation attributes list
					// Can have used an alias, so handles it
					String alias = getAliasFromOldName(suffix);

					if (alias.equals("")) {
						aggregationAttributes.remove(aggattrname);
					} else {
						aggregationAttributes.remove(getAliasPrefix(alias) + "." + alias);
					}

					// Remove from list aggregations the specific entry
					String attr = suffix.substring(suffix.indexOf('(') + 1, suffix.lastIndexOf(')'));
					// Strips the keyword so the key matches the form stored at selection, e.g.
					// "SUM D _Projection4.a".
					attr = Utility_2.myReplaceAll("DISTINCT ", "", attr);

					aggregations.remove(aggFunction + " D " + attr);
					exprEnv.removeExpression(attr);
					// Remove from the menu AS the element just removed
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_ASAGGEXPR_D " + aggFunction + " D " + attr)) {
							AS.remove(cursor);
						}
					}

					// Remove from the aliases list the expression just created
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;

					int w = 0;
					int where = 0;
					boolean found = false;
					String oldname;
					while (j.hasNext()) {
						aliasst = new StringTokenizer(j.next());
						oldname = aliasst.nextToken();
						if (oldname.contains("DISTINCT")) {
							oldname = oldname + " " + aliasst.nextToken();
						}
						if (oldname.equalsIgnoreCase(suffix)) {
							aliasst.nextToken();
							thisPrefix = aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(Utility_2.prefix(aggattrname))) {
								found = true;
								where = w;
							}
						}
						w++;
					}
					if (found) {
						aliases.remove(where);
					}
				}
			} else {
				// prefix
				String prefix = Utility_2.prefix(upCmd);
				// parameter suffix
				String p1 = Utility_2.suffix(upCmd);

				// Special case: this is an expression of this node, and it is being removed. Manage it
				if (upCmd.startsWith("_Projection.") && ((e.getStateChange() != ItemEvent.SELECTED))
						&& (exprEnv.getExprId(upCmd) == uniqueId)) {

					// Only the exact prefix "_Projection" matches, because the test includes the
					// dot, and only expressions of this node. parameters holds either the bare
					// name or the expression text, so both forms are tried.
					st = new StringTokenizer(upCmd, ".");
					st.nextToken();

					// The unique name
					String exprAttr = st.nextToken();
					while (st.hasMoreTokens()) {
						exprAttr = exprAttr + "." + st.nextToken();
					}
					if (parameters.contains(exprAttr)) {
						parameters.remove(exprAttr);
					} else if (parameters.contains(exprEnv.getExpression(upCmd))) {
						parameters.remove(exprEnv.getExpression(upCmd));
					} else {
						// Reaching this means neither form was in parameters. The handler below
						// shows the exception.
						throw new Exception("Unreachable code");
					}

					attributes.remove(upCmd);
					exprEnv.removeExpression(upCmd);

					// Remove from the aliases list the expression that has just been removed
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;

					int w = 0;
					int where = 0;
					boolean found = false;
					while (j.hasNext()) {
						aliasst = new StringTokenizer(j.next());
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
					if (found) {
						aliases.remove(where);
					}

					// Remove from the menu AS the element just removed
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS " + upCmd)) {
							AS.remove(cursor);
						}
					}
					popupMenu_1.setVisible(true);
				} else if ((e.getStateChange() != ItemEvent.SELECTED)) {
					// Handled differently when the item text carries a prefix and the attribute does not come
					// from an aggregation
					if ((((JCheckBoxMenuItem) e.getItem()).getText().contains(".")) && !prefix.startsWith("_AGGREGATE")) {
						// A dotted item text means the attribute was added by its full name
						// because its suffix clashed. The full name is removed, and the text goes
						// back to the part after the first dot.
						parameters.remove(upCmd);
						String oldtext = ((JCheckBoxMenuItem) e.getItem()).getText();
						StringTokenizer tok = new StringTokenizer(oldtext, ".");
						tok.nextToken();
						((JCheckBoxMenuItem) e.getItem()).setText(tok.nextToken());
						popupMenu_1.invalidate();
						popupMenu_1.setVisible(true);
					} else {
						parameters.remove(p1);
					}

					attributes.remove(upCmd);
					popupMenu_1.setVisible(true);

					// Remove from the menu AS the element just removed
					JMenuItem cursor;
					for (int i = 0; i < AS.getItemCount(); i++) {
						cursor = (JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS " + upCmd)) {

							AS.remove(cursor);
						}
					}
					// Remove from the aliases list the expression that has just been removed
					Iterator<String> j = aliases.iterator();
					StringTokenizer aliasst;

					int w = 0;
					int where = 0;
					boolean found = false;
					// For expressions, the alias entry is found by new name and the item command
					// is pointed back at the old name. For other attributes it is found by old
					// name, and the renamed parameter and attribute are dropped too.
					if (upCmd.startsWith("_Projection.")) {

						String newname;
						String oldname;
						String thisPrefix;
						while (j.hasNext()) {
							aliasst = new StringTokenizer(j.next());
							oldname = aliasst.nextToken();
							newname = aliasst.nextToken();
							if (newname.equalsIgnoreCase(p1)) {
								thisPrefix = aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {

									found = true;

									where = w;
									// Rename the checkBoxMenuItem
									(((JCheckBoxMenuItem) e.getItem())).setActionCommand(prefix + "." + oldname);
								}
							}
							w++;
						}

					} else {
						while (j.hasNext()) {
							aliasst = new StringTokenizer(j.next());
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
					if (found) {
						aliases.remove(where);
					}
				}

				else {
					if (attributes.contains(upCmd)) {
						JOptionPane.showMessageDialog(this, "That attribute has an ambigious name", "Error",
								JOptionPane.ERROR_MESSAGE);
						return;
					}

					JMenuItem renamed = new JMenuItem();
					// If the suffix is already a parameter, use the full name
					if (parameters.contains(p1)) {
						// When the suffix is already a parameter, the full name is used instead.
						// With T.id selected first, S.id is added as "S.id". Selecting the same
						// full name again changes nothing.
						if (parameters.contains(upCmd)) {
							return;
						}
						parameters.add(upCmd);
						((JCheckBoxMenuItem) e.getItem()).setText(upCmd);
						renamed.setText(refactorText(upCmd));
						popupMenu_1.invalidate();
						popupMenu_1.setVisible(true);

					} else {

						// A dotted item text means the menu shows the full name, so that becomes
						// the parameter. Aggregate attributes always use the suffix.
						if ((((JCheckBoxMenuItem) e.getItem()).getText().indexOf('.') != -1)
								&& !prefix.startsWith("_AGGREGATE")) {
							parameters.add(upCmd);
						} else {
							parameters.add(p1);
						}
						renamed.setText(refactorText(p1));
					}
					attributes.add(upCmd);
					popupMenu_1.setVisible(true);
					renamed.setActionCommand("_AS " + upCmd);
					renamed.addActionListener(this);
					AS.add(renamed);
				}
			}

			// Display name in button text
			generateTexts();
			if (parent != null) {
				parent.updateMenu(this);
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

	@Override
	public String typeToString() {
		return "<font face=\"Times New Roman\"><font size=+1> \u03b3  </font></font>";
	}

	@Override
	public String typeToStringSimple() {
		return " \u03b3 ";
	}

	@Override
	public void updateMenu(LogicTreeNode child) {

		// First remove from the environment the expressions created by this node
		Iterator<String> attrIt = attributes.iterator();
		String thisAttr;
		int id;
		// This must run before attributes is reset below, since attributes is the only record of
		// which expressions this node registered.
		while (attrIt.hasNext()) {
			thisAttr = attrIt.next();
			id = exprEnv.getExprId(thisAttr);

			if (id == uniqueId) {
				exprEnv.removeExpression(thisAttr);
			}
		}
		super.updateMenu(child);

		JMenuItem j;
		Iterator<String> i;
		LinkedList<String> menuAttributes = null;
		LinkedList<String> menuAttributesDaAttrResult = null;
		// All grouping, alias and aggregation choices are discarded, and the menus are rebuilt
		// from the child's attributes.
		parameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		// Reset aliases list too
		aliases = new LinkedList<String>();
		aggregations = new LinkedList<String>();
		aggregationAttributes = new LinkedList<String>();

		// If the menu update originates from the deletion of the last child,
		// Just update the menu but keep it empty
		if (child == null) {
			setText("<html>" + typeToString());
			return;
		}
		setText("<html>" + typeToString());
		setToolTipText("<html>" + typeToString());

		// Notify parent's menu that the text has changed
		if (parent != null) {
			parent.updateMenu(this);
		}
		// Obtain the child's attributes
		if (child.getAttributes() != null) {
			menuAttributes = child.getAttributes();

			oldattributes = new LinkedList<String>(menuAttributes);

			// Continue manually to populate the menu for grouping attributes
			i = menuAttributes.iterator();
			j = null;
			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1);

			groupings = new JMenu();
			groupings.setText("Groupings");
			
			popupMenu_1.add(groupings);
			popupMenu_1.add(new JSeparator());
			String attrtable;
			String suffix;
			String prefix;
			Component c;
			JMenuItem cursor;
			while (i.hasNext()) {
				j = new JCheckBoxMenuItem();
				groupings.add(j);
				attrtable = i.next();

				// Find suffix
				prefix = Utility_2.prefix(attrtable);
				suffix = Utility_2.suffix(attrtable);
				LinkedList<String> correlations = Utility_2.findCorrelations(this);

				if (correlations.contains(prefix) && Utility_2.getAlias(attrtable, this).equals("")) {
					j.setText(refactorText(attrtable));
				} else {
					j.setText(refactorText(suffix));
				}
				// parameters briefly collects the suffixes already seen. On a clash, this item
				// shows its full name and the earlier item with that suffix is relabelled from its
				// action command. T.id followed by S.id shows both in full.
				if (parameters.contains(suffix)) {
					j.setText(attrtable);
					for (int k = 0; k < groupings.getItemCount(); k++) {
						c = groupings.getItem(k);
						if (c instanceof JMenuItem) {
							cursor = (JMenuItem) groupings.getItem(k);
							if (cursor.getText().equals(suffix)) {
								cursor.setText(refactorText(cursor.getActionCommand()));
							}
						}
					}
				}
				parameters.add(suffix);

				j.addItemListener(this);
				j.setActionCommand(attrtable);
			}

			// Reset parameters to build menu correctly
			parameters = new LinkedList<String>();
			j = new JCheckBoxMenuItem();

			AS = new JMenu();
			AS.setText("AS");

			JSeparator sep = new JSeparator();

			String[] aggregationFunctions = Constants.aggregationFunctions;
			int len = aggregationFunctions.length;
			JMenu agg = new JMenu();

			agg.setText("Aggregations");
			popupMenu_1.add(agg);

			JMenu aggd = new JMenu();
			aggd.setText("Aggregations with DISTINCT");
			agg.add(aggd);
			String attr;
			StringTokenizer st;

			// The first two functions take only integer attributes
			LinkedList<String> attrTypes = null;

			try {
				attrTypes = Utility_2.getAttributeTypes(menuAttributes, this);
			} catch (Exception ex) {
				Frame f = new Frame();
				f.setSize(200, 200);
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				ex.printStackTrace();
				new ExceptionMessageBox(f, sw.toString());
			}

			LinkedList<String> intAttributes = new LinkedList<String>();
			// Types are read by index against menuAttributes, so entry l of each list refers to
			// the same attribute.
			for (int l = 0; l < attrTypes.size(); l++) {

				if (attrTypes.get(l).equals("integer")) {
					intAttributes.add(menuAttributes.get(l));
				}
			}

			// Submenus for the functions without DISTINCT: the attributes that can be aggregated,
			// then the "Enter Expression" entry
			for (int k = 0; k < len; k++) {
				JMenu thisFunctionMenu = new JMenu();
				thisFunctionMenu.setText(aggregationFunctions[k]);
				agg.add(thisFunctionMenu);
				// The first two functions take only integer attributes
				if (k < 2) {
					i = intAttributes.iterator();
				} else {
					i = menuAttributes.iterator();
				}

				// Only the function at index 2 gets a "(*)" entry, with command "AGGREGATE
				// <function> *".
				if (k == 2) {
					j = new JCheckBoxMenuItem();
					thisFunctionMenu.add(j);
					j.setText(aggregationFunctions[k] + "(*)");
					j.setActionCommand("AGGREGATE " + aggregationFunctions[k] + " *");
					j.addItemListener(this);
				}

				while (i.hasNext()) {
					attrtable = i.next();

					// Skip attributes of the form _AGGREGATE that are not renamed
					if (Utility_2.prefix(attrtable).startsWith("_AGGREGATE")) {
						// startsWith also matches "_AGGREGATED", so DISTINCT aggregates from below
						// are skipped too, unless findOriginal resolves them to another name.
						if (Utility_2.findOriginal(attrtable, this).equals(attrtable)) {
							continue;
						}
					}

					j = new JCheckBoxMenuItem();
					thisFunctionMenu.add(j);

					st = new StringTokenizer(attrtable, ".");
					prefix = st.nextToken();
					attr = st.nextToken();
					LinkedList<String> correlations = Utility_2.findCorrelations(this);
					if (correlations.contains(prefix)) {
						attr = prefix + "." + attr;
					}

					while (st.hasMoreTokens()) {
						attr = attr + "." + st.nextToken();
					}
					// The prefix is shown only for correlated tables
					j.setText(aggregationFunctions[k] + "(" + attr + ")");
					j.addItemListener(this);
					j.setActionCommand("AGGREGATE " + aggregationFunctions[k] + " " + attrtable);
				}
				// Add then entry "Enter expression"
				thisFunctionMenu.add(new JSeparator());
				j = new JCheckBoxMenuItem();
				j.setText("Enter Expression");
				j.setActionCommand("AGGEXPR " + aggregationFunctions[k]);
				j.addItemListener(this);
				thisFunctionMenu.add(j);
			}

			// The DISTINCT submenu covers every function except the last two.
			for (int k = 0; k < len - 2; k++) {
				JMenu thisFunctionMenu = new JMenu();
				thisFunctionMenu.setText(aggregationFunctions[k] + " DISTINCT");
				aggd.add(thisFunctionMenu);
				// The first two functions take only integer attributes
				if (k < 2) {
					i = intAttributes.iterator();
				} else {
					i = menuAttributes.iterator();
				}

				while (i.hasNext()) {
					attrtable = i.next();

					// Skip attributes of the form _AGGREGATE that are not renamed
					if (Utility_2.prefix(attrtable).startsWith("_AGGREGATE")) {
						if (Utility_2.findOriginal(attrtable, this).equals(attrtable)) {
							continue;
						}
					}

					j = new JCheckBoxMenuItem();
					thisFunctionMenu.add(j);

					st = new StringTokenizer(attrtable, ".");
					prefix = st.nextToken();
					attr = st.nextToken();
					LinkedList<String> correlations = Utility_2.findCorrelations(this);
					if (correlations.contains(prefix)) {
						attr = prefix + "." + attr;

					}

					while (st.hasMoreTokens()) {
						attr = attr + "." + st.nextToken();
					}
					// The prefix is shown only for correlated tables
					j.setText(aggregationFunctions[k] + "(DISTINCT " + attr + ")");
					j.addItemListener(this);
					j.setActionCommand("D_AGGREGATE " + aggregationFunctions[k] + " " + attrtable);
				}
				// Add then entry "Enter expression"
				thisFunctionMenu.add(new JSeparator());
				j = new JCheckBoxMenuItem();
				j.setText("Enter Expression");
				j.setActionCommand("D_AGGEXPR " + aggregationFunctions[k]);
				j.addItemListener(this);
				thisFunctionMenu.add(j);
			}

			popupMenu_1.add(sep);
			popupMenu_1.add(AS);
		}
	}

	@Override
	public LinkedList<String> attributesTypeResult() {
		// Rebuilds three lists on each call: select items, grouping items and aggregation items.
		// Each item is either a name or "<source> AS <name>".
		LinkedList<String> AttributesThis = getAttributes();
		stringaAttrRaggruppamento = new LinkedList<String>();
		stringaAttrAggregazioni = new LinkedList<String>();
		stringaSelect = new LinkedList<String>();
		attributesResult = new LinkedList<String>();
		String thisAttr;
		String suffixattrThis;
		LinkedList<String> attrOperando = new LinkedList<String>();
		// Retrieve the attributes of the child
		String AttributoRinominato = "";
		if (right != null) {
			attrOperando = right.attributesTypeResult();
		}
		// When both children exist, the left one's result is used, since it is assigned last.
		if (left != null) {
			attrOperando = left.attributesTypeResult();
		}
		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);
		// For every node attribute
		Iterator<String> i = AttributesThis.iterator();
		while (i.hasNext()) {
			thisAttr = i.next();
			suffixattrThis = Utility_2.suffix(thisAttr);
			// The child has an attribute with the same suffix
			if (attrOperandoSuffix.contains(suffixattrThis)) {
				// An attribute the child has under the same qualified name stays qualified and is
				// grouped on directly.
				if ((attrOperando.contains(thisAttr))) {
					attributesResult.add(thisAttr);
					stringaSelect.add(thisAttr);
					stringaAttrRaggruppamento.add(thisAttr);
				} else {
					attributesResult.add(suffixattrThis);
					AttributoRinominato = Utility_2.getAlias(suffixattrThis, this);
					
					// A name that resolves to an aggregate goes to the aggregation list; anything
					// else becomes a grouping column. If alias s resolves to
					// "_AGGREGATE7.SUM(T.x)", the entry is "SUM(T.x) AS s".
					if ((Utility_2.prefix(AttributoRinominato).startsWith("_AGGREGATE"))) {
						AttributoRinominato = Utility_2.suffix(AttributoRinominato);
						stringaAttrAggregazioni.add(AttributoRinominato + " AS " + suffixattrThis);
					}
					else {
						stringaAttrRaggruppamento.add(suffixattrThis);
					}
					
					// An empty result means no rename, and the name is selected as it is.
					if (AttributoRinominato.equals("")) {
						stringaSelect.add(suffixattrThis);
					} else{	
						if(attrOperando.contains(AttributoRinominato)) {
							stringaSelect.add(AttributoRinominato + " AS " + suffixattrThis);
						}
						else
						{
							stringaSelect.add(Utility_2.suffix(AttributoRinominato) + " AS " + suffixattrThis);
						}
					}
				}
			}
			
			// Otherwise take the suffix
			// Always insert it in the select list
			else {
				attributesResult.add(suffixattrThis);
				AttributoRinominato = Utility_2.getAlias(suffixattrThis, this);
				
				if ((Utility_2.prefix(AttributoRinominato).startsWith("_AGGREGATE"))) {
					AttributoRinominato = Utility_2.suffix(AttributoRinominato);
					
					if (attrOperando.contains(AttributoRinominato)) {
						stringaAttrRaggruppamento.add(AttributoRinominato + " AS " + suffixattrThis );
					}
					else {
						stringaAttrAggregazioni.add(AttributoRinominato + " AS " + suffixattrThis);
					}
				} else if (attrOperando.contains(AttributoRinominato)) {
					stringaAttrRaggruppamento.add(AttributoRinominato + " AS " + suffixattrThis);
				} else {	
				stringaAttrRaggruppamento.add(Utility_2.suffix(AttributoRinominato)+ " AS " + suffixattrThis);
				
				}
								
				if (AttributoRinominato.equals("")) {
					stringaSelect.add(suffixattrThis);
				} else{	
					if(attrOperando.contains(AttributoRinominato)) {
						stringaSelect.add(AttributoRinominato + " AS " + suffixattrThis);
					}
					else
					{
						stringaSelect.add(Utility_2.suffix(AttributoRinominato) + " AS " + suffixattrThis);
					}
				}
			}
		}
		return attributesResult;
	}

	@Override
	public LinkedList<String> getAttributesResult() {
		LinkedList<String> AttributesThis = getAttributes();

		LinkedList<String> attributesResult = new LinkedList<String>();
		String thisAttr;
		String suffixattrThis;
		LinkedList<String> attrOperando = new LinkedList<String>();
		// Retrieve the attributes of the child
		left = getLeft();
		right = getRight();
		// Here the left child is preferred, and the right one is used only when there is no left.
		if (left != null) {
			attrOperando = left.getAttributesResult();
		} else if (right != null) {
			attrOperando = right.getAttributesResult();
		}
		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);
		// For every node attribute
		Iterator<String> i = AttributesThis.iterator();
		while (i.hasNext()) {
			thisAttr = i.next();
			suffixattrThis = Utility_2.suffix(thisAttr);
			// The child has an attribute with the same suffix
			if (attrOperandoSuffix.contains(suffixattrThis)) {
				if ((attrOperando.contains(thisAttr))) {
					attributesResult.add(thisAttr);

				} else {
					attributesResult.add(suffixattrThis);
				}
			}
			// Otherwise take the suffix
			else {
				attributesResult.add(suffixattrThis);

			}
		}
		return attributesResult;
	}

	/**
	 * Each getter reruns attributesTypeResult, so the lists reflect the node's current state.
	 */
	public LinkedList<String> getRaggruppamenti() {
		attributesResult = attributesTypeResult();
		return stringaAttrRaggruppamento;
	}
	
	public LinkedList<String> getAggregazioni() {
		attributesResult = attributesTypeResult();
		return stringaAttrAggregazioni;
	}
	
	/**
	 * For example, ["a", "SUM(x) AS s"] becomes ["a", ", ", "SUM(x) AS s"].
	 */
	public LinkedList<String> getStringaSelect() {
		attributesResult = attributesTypeResult();
		LinkedList<String> res = new LinkedList<String>();
		Iterator<String> i = stringaSelect.iterator();
		while(i.hasNext()){
			res.add(i.next());
			res.add(", ");
		}
		// Drop the trailing separator
		if (!res.isEmpty()) {
			res.removeLast();
		}
		return res;
	}
}
