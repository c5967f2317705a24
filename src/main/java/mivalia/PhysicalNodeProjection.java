/*
 * Models a projection step in an editable physical query tree: a single-operand node whose popup
 * menu lets the user tick operand attributes, type free expressions and give aliases, and which
 * turns those choices into a project or rename operator. Three structures carry the selection:
 * parameters holds display names, attributes holds 'prefix.name' keys, and aliases holds 'old new
 * table' triples. Expressions typed here are also stored in the shared Environment, tagged with
 * this node's uniqueId. updateMenu rebuilds the menu from the child's attributes and discards
 * earlier choices; the two listeners edit the lists and refresh the label through generateTexts;
 * createPhysicalOp reads the lists to build the operator.
 */
package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.AsIdeExp;
import phrase.IdeExp;

import type.BoolType;
import type.IntType;
import type.StrType;

import value.physicalOperators.PhyOp_Project;
import value.physicalOperators.PhyOp_Rename;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Projection node. 
 */
public class PhysicalNodeProjection extends PhysicalTreeNode {

	private static final long serialVersionUID = 7506216816533495767L;
	
	/**
	 * Submenu with one item per selected column, whose action command '_AS prefix.name' drives
	 * actionPerformed. It is created only in updateMenu when the child has attributes, and both
	 * listeners use it, so the menu must be built before any item or action event arrives.
	 */
	private JMenu AS;
	
	// list of aliases introduced in this node.
	// for each alias a String is inserted composed by three strings separated by spaces: the original attribute, the new name, the table name.
	// for example this relation: Employee(id, name) project[id -> Identifier, *]
	// Inserts the String 'id Identifier Employee'
	private LinkedList<String> aliases = new LinkedList<String>();
	
	// object containing all expressions for the whole expression tree
	private Environment exprEnv;
	
	// id used to tell apart the expressions created by different projections in the expression tree
	private int uniqueId;
	
	// physical operator
	private transient PhysicalOperator physop;
	
	public PhysicalNodeProjection(Font _f,PhysicalTreeEditor _dialog,
			Environment _exprEnv) {
		super(_f,_dialog);
		// A projection has one operand, read from left or, if left is null, from right.
		arity=1;
		exprEnv=_exprEnv;
		// A fresh sequence number, so expressions this node adds to the environment can be told
		// apart from those of other projections and removed by remove and updateMenu.
		uniqueId=expressionSeqNumber();
		this.setHorizontalAlignment(JLabel.CENTER);
	}

	/**
	 * Creates the physical operator. 
	 * The method takes the physical operator of the operand and builds a projection or rename operator on it.
	 */
	public void createPhysicalOp() throws Exception {
		// Collects one phrase expression per entry of attributes, in list order: an AsIdeExp for
		// renamed or computed columns, an IdeExp for plain ones, or a parsed aggregate call.
		Vector attributi=new Vector();
		PhysicalOperator operand=null;
		// The left operand wins when both are set; with no operand nothing is built and physop
		// keeps its previous value.
		if (left!=null) {
			operand=left.getPhysicalOp();
		}
		else if (right!=null)
			operand=right.getPhysicalOp();
		else
			return;
		// Becomes true as soon as any column is an expression or has an alias; the whole list then
		// goes to PhyOp_Rename instead of PhyOp_Project.
		boolean withRename=false;
  		MyPrintWriter output=new MyPrintWriter();
		for (int i=0;i<attributes.size();i++) {
			
			// native expressions are parsed into phrase.Expression objects
			String thisAttribute=(String) attributes.get(i);
			// Expression column: its text is fetched from exprEnv by key, tokenized and parsed,
			// then wrapped as an AsIdeExp under the column name.
			if (thisAttribute.startsWith("_Projection")) {
				String name=Utility_2.suffix(thisAttribute);
				String prefix=Utility_2.prefix(thisAttribute);
				// For a renamed expression, name is the new name and getAlias returns the old one,
				// so the type lookup below uses prefix plus the old name; without an alias it uses
				// prefix.name.
				String alias=getAlias(name);
				if (alias.equals(""))
					alias=name;
				thisAttribute=exprEnv.getExpression(thisAttribute);
				InputStream in=new ByteArrayInputStream(thisAttribute.getBytes());
				Tokenizer t=new Tokenizer(in);
				phrase.Expression e=ParseExpression.parse(t,false,false,output);
				withRename=true;
				AsIdeExp aside=new AsIdeExp(name,e);
				LinkedList thisattrlist=new LinkedList();
				thisattrlist.add(prefix+"."+alias);
				// Only integer, varchar and boolean map to a phrase type; any other type string
				// leaves the AsIdeExp untyped.
				String thisType=(String) Utility_2.getAttributeTypes(thisattrlist,this).getFirst();
				if (thisType.equals("integer"))
					aside.setType(new IntType());
				else if (thisType.startsWith("varchar"))
					aside.setType(new StrType());
				else if (thisType.equals("boolean"))
					aside.setType(new BoolType());
				attributi.add(aside);
				continue;
			}
			// everything except aggregate functions calculated in this node is projected or renamed here
			if (!thisAttribute.startsWith("_AGGREGATE") || !thisAttribute.equals(Utility_2.findOriginal(thisAttribute,this))) {
				// A non-empty result means the column was renamed here: the output name is the new
				// suffix and the source is the old name, bare for aggregates and qualified with
				// the table prefix otherwise.
				String alias=getAlias(Utility_2.suffix(thisAttribute));
				if (!alias.equals("")) {
					AsIdeExp aside;
					if (Utility_2.prefix(thisAttribute).startsWith("_AGGREGATE"))
						aside=new AsIdeExp(Utility_2.suffix(thisAttribute),new IdeExp(alias));
					else
						aside=new AsIdeExp(Utility_2.suffix(thisAttribute),new IdeExp(Utility_2.prefix(thisAttribute)+"."+alias));
					LinkedList thisattrlist=new LinkedList();
					thisattrlist.add(Utility_2.prefix(thisAttribute)+"."+alias);
					String thisType=(String) Utility_2.getAttributeTypes(thisattrlist,this).getFirst();
					if (thisType.equals("integer"))
						aside.setType(new IntType());
					else if (thisType.startsWith("varchar"))
						aside.setType(new StrType());
					else if (thisType.equals("boolean"))
						aside.setType(new BoolType());
					attributi.add(aside);
					withRename=true;
				}
				else {
					// When findOriginal maps the key to another name, only its suffix becomes the
					// identifier, e.g. '_AGGREGATE1.SUM(x)' becomes 'SUM(x)'; otherwise the full
					// key is used.
					if (!Utility_2.findOriginal(thisAttribute,this).equals(thisAttribute))
					// an aggregate function that is just calculated previously in an aggregate node
						thisAttribute=Utility_2.suffix(thisAttribute);
					attributi.add(new IdeExp(thisAttribute));
				}
			}
			else {
				// aggregate function non projected before but calculated in this node
				String agg=thisAttribute.substring(thisAttribute.indexOf('.')+1,thisAttribute.length());
				String aggName=agg.substring(0,agg.indexOf('('));
				String arg=agg.substring(agg.indexOf("("),agg.indexOf(")")+1);
				InputStream in=new ByteArrayInputStream(arg.getBytes());
				Tokenizer t=new Tokenizer(in);
				phrase.Expression expr=ParseExpression.parseAgg(t,aggName,output,this);
				attributi.add(expr);
			}
			
		}
		// Construction errors are shown with their stack trace in an ExceptionMessageBox and not
		// rethrown, so physop then keeps whatever it held before.
		try {
			if (withRename)
				physop=new PhyOp_Rename(operand,attributi,output);
			else
				physop=new PhyOp_Project(operand,attributi,output);
		}
		catch(Exception ex) {
			Frame f=new Frame();
			f.setSize(200,200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f,sw.toString());
		}
	}
	
	/**
	 * returns the physical operator
	 */
	public PhysicalOperator getPhysicalOp() {
		return physop;
	}
	
	/**
	 * Given an alias, it's checked whether it was introduced in this node.
	 * @param attribute alias name.
	 * @return an String containing the original name of the attribute renamed as <b>attribute</b> or "" 
	 * if no such alias was introduced
	 */
	public String getAlias(String attribute) {
		for (Iterator i=aliases.iterator();i.hasNext();) {
			// Each entry splits on whitespace into old name, new name and table; the match is on
			// the new name, ignoring case, and the first matching entry wins.
			StringTokenizer aliasst=new StringTokenizer((String) i.next());
			String oldname=aliasst.nextToken();
			if (aliasst.nextToken().equalsIgnoreCase(attribute))
				return oldname;
		}
		return "";
	}
	
	/**
	 * Finds an alias by its new name, ignoring case, and returns the table recorded with it, or an
	 * empty string if this node introduced none; for 'id Identifier Employee',
	 * getAliasPrefix("identifier") gives 'Employee'.
	 */
	String getAliasPrefix(String attribute) {
		for (Iterator i=aliases.iterator();i.hasNext();) {
			StringTokenizer aliasst=new StringTokenizer((String) i.next());
			aliasst.nextToken();
			if (aliasst.nextToken().equalsIgnoreCase(attribute))
				return aliasst.nextToken();
		}
		return "";		
	}
	
	/**
	 * Given the original name of an attribute, it's checked whether an alias was introduced for this attribute.
	 * @param attribute attribute's original name.
	 * @return an String containing the alias for this attribute or the null string <b>""</b> 
	 * if no alias was introduced
	 */
	public String getAliasFromOldName(String attribute) {
		// Matches on the old name only, so with the same old name aliased under several tables the
		// first entry in list order is returned whatever its table.
		for (Iterator i=aliases.iterator();i.hasNext();) {
			StringTokenizer aliasst=new StringTokenizer((String) i.next());
			String oldname=aliasst.nextToken();
			if (oldname.equalsIgnoreCase(attribute))
				return aliasst.nextToken();
		}
		return "";
	}
	
	/**
	 * Given the name of an attribute, it's checked whether an alias was introduced for this attribute
	 * @param oldname attribute's name
	 * @param oldprefix name of attribute's table
	 * @return true if an alias was introduced for oldprefix.oldname, false otherwise
	 */
	public boolean hasAlias(String oldname,String oldprefix) {
		for (Iterator i=aliases.iterator();i.hasNext();) {
			StringTokenizer aliasst=new StringTokenizer((String) i.next());
			// Old name and table must both match, ignoring case; the new name between them is
			// skipped.
			if (aliasst.nextToken().equalsIgnoreCase(oldname)) {
				aliasst.nextToken();
				if (aliasst.nextToken().equalsIgnoreCase(oldprefix))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Rebuilds label and tooltip by walking parameters and attributes in step, so both lists must
	 * hold matching entries in the same order, with attributes at least as long. ordered is first
	 * reset to the operands' ordered attributes restricted to the columns projected here.
	 */
	private void generateTexts() {
		String buttonText="";
		String toolTipText="";
		ordered=new LinkedList();
		if (left!=null)
			ordered.addAll(left.ordered);
		if (right!=null)
			ordered.addAll(right.ordered);
		ordered=intersect(ordered,attributes);
		Iterator param=parameters.iterator();
		Iterator attr=attributes.iterator();
		while (param.hasNext()) {
			String paramName=(String) param.next();
			String alias=getAlias(paramName);
			String thisattr=(String) attr.next();
			StringTokenizer st=new StringTokenizer(thisattr,".");
			String prefix=st.nextToken();
			String suffix=thisattr.substring(thisattr.indexOf('.')+1);
			String suffixAlias=getAlias(suffix);
			// The alias is sought first under the displayed name, then under the attribute's
			// suffix.
			if (alias.equals(""))
				alias=suffixAlias;
			if (!alias.equals("")) {
				// Example: parameter 'Identifier', attribute 'Employee.Identifier' and alias 'id
				// Identifier Employee' give 'id AS Identifier' in the label and 'Employee.id AS
				// Identifier' in the tooltip; for a correlated table, or an alias equal to the
				// name, the label shows the qualified form too.
				if (!alias.equals(paramName) && !Utility_2.findCorrelations(this).contains(prefix))
					buttonText+=alias+" AS "+paramName+", ";
				else
					buttonText+=prefix+"."+suffixAlias+" AS "+suffix+", ";
			}
			else
				buttonText+=paramName+", ";
			if ((!suffixAlias.equals("")))
				toolTipText+=prefix+"."+suffixAlias+" AS "+suffix+", ";
			else
				toolTipText+=thisattr+", ";
		}
		// Every item ends in ', ', so the last two characters are cut; with no items only the bare
		// type text is set.
		if (buttonText.length()>2)
			setText(typeToString()+"({"+buttonText.substring(0,Math.max(0,buttonText.length()-2))+"})");
		else
			setText(typeToString());
		if (toolTipText.length()>2)
			setToolTipText(typeToStringSimple()+"({"+toolTipText.substring(0,Math.max(0,toolTipText.length()-2))+"})");
		else
			setToolTipText(typeToString());		
	}
	
	/**
	 * Action listener used to handle menu activation in order to rename some attributes.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String upCmd=e.getActionCommand();
			// the action is an alias command
			if (upCmd.startsWith("_AS ")) {
				// The command is '_AS prefix.name'; everything after the first dot is rejoined
				// with dots, so dotted names such as aggregate or expression text stay whole.
				StringTokenizer st=new StringTokenizer(upCmd);
				st.nextToken();
				String oldname=st.nextToken();
				st=new StringTokenizer(oldname,".");
				String oldprefix=st.nextToken();
				String oldparam=st.nextToken();
				while (st.hasMoreTokens())
					oldparam+="."+st.nextToken();
				// One rename per column per node: refused if this old name and table already have
				// an alias, or if the name is itself an alias introduced here.
				if (hasAlias(oldparam,oldprefix) || !getAlias(oldparam).equals(""))
				{
					JOptionPane.showMessageDialog(this,"Attributes can be only renamed once per node","Error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				String newname=JOptionPane.showInputDialog(this,"Enter name for alias of "+refactorText(oldname),"Enter Name",JOptionPane.QUESTION_MESSAGE);
				// Cancel leaves everything unchanged. Spaces are stripped because alias entries
				// are space-separated triples, and a name containing spaces would split into
				// several tokens.
				if (newname==null)
					return;
				StringTokenizer elimSpace=new StringTokenizer(newname," ");
				String nospace="";
				while (elimSpace.hasMoreTokens())
					nospace+=elimSpace.nextToken();
				newname=nospace;
				// added list of parameters
				if (oldprefix.startsWith("_Projection")) {
					// Expression column: the new name must not clash with an expression name or an
					// existing alias.
					String check=exprEnv.getExpression(newname);
					if (check!="" || getAlias(newname)!="") {
						JOptionPane.showMessageDialog(this,"That name is already used","Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					String expr=exprEnv.getExpression(oldname);
					// For an expression created in this node, parameters holds its text, which is
					// removed; for one from another node the old name is removed.
					if (exprEnv.getExprId(oldname)==uniqueId) {
						parameters.remove(expr);
					}
					else
						parameters.remove(oldparam);
					parameters.add(newname);
					attributes.add(oldprefix+"."+newname);
					aliases.add(oldparam+" "+newname+" "+oldprefix);
					// The environment maps the old key to the new one, and the checkbox and AS
					// item are pointed at 'prefix.newname' so later untick and rename events find
					// the renamed column.
					exprEnv.addAlias(oldname,oldprefix+"."+newname);
					for (int i=0;i<popupMenu_1.getSubElements().length;i++) {
						JCheckBoxMenuItem cursor;
						try {
							cursor=(JCheckBoxMenuItem) popupMenu_1.getSubElements()[i];
						}
						catch(ClassCastException ex) {
							continue;
						}
						if (cursor.getActionCommand().equals(oldname)) {
							cursor.setActionCommand(oldprefix+"."+newname);
						}
					}
					for (int i=0;i<AS.getItemCount();i++) {
						JMenuItem cursor=(JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS "+oldname)) {
							cursor.setActionCommand("_AS "+oldprefix+"."+newname);
						}
					}
				}
				else {
					if (!getAlias(newname).equals("")) {
						JOptionPane.showMessageDialog(this,"That name is already used","Error",JOptionPane.ERROR_MESSAGE);
						return;
					}
					// For an aggregate over an expression, the alias is registered in exprEnv and
					// oldparam becomes the readable text that itemStateChanged stored in
					// parameters, so the removal below matches it.
					if (oldprefix.startsWith("_AGGREGATE") && oldparam.contains("_Projection")) {
						exprEnv.addAlias(oldname,oldprefix+"."+newname);
						oldparam=Utility_2.parseExpressionsInAggFun(oldparam,exprEnv);
					}
					// Both forms the old entry may have, bare or qualified, are removed.
					parameters.remove(oldparam);
					parameters.remove(oldname);
					parameters.add(newname);
					attributes.add(oldprefix+"."+newname);
					aliases.add(oldparam+" "+newname+" "+oldprefix);
				}
				// end of list
				attributes.remove(oldname);
				generateTexts();
				if (parent!=null)
					parent.updateMenu(this);
				return;
			}
		}
		catch(Exception ex) {
			Frame f=new Frame();
			f.setSize(200,200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f,sw.toString());
		}
	}
	
	/**
	 * Removes the node from the tree.
	 */
	public void remove() {
		super.remove();
		// After detaching, expressions whose id equals uniqueId, i.e. those this node registered,
		// are dropped from the shared environment; other projections' expressions stay.
		for (Iterator attrIt=attributes.iterator();attrIt.hasNext();) {
			String thisAttr=(String) attrIt.next();
			int id=exprEnv.getExprId(thisAttr);
			if (id==uniqueId)
				exprEnv.removeExpression(thisAttr);
		}

	}
	
	/**
	 * Item listener used to handle a click onto items of a popup menu.
	 * The item can be
	 * <ul>
	 * <li> a new expression to be projected. Handled by opening a new dialog 
	 * in order to inser the expression for a new projection.
	 * <li>an attribute to be projected. Handled by inserting this attribute in the projected list
	 * <li>an attribute to be deselectd. Handled by removing this attribute in the projected list
	 * and eventually its alias
	 * </ul>
	 */
	public void itemStateChanged(ItemEvent e) {
		try {
			JCheckBoxMenuItem checkBox=(JCheckBoxMenuItem) e.getItem();
			String upCmd=checkBox.getActionCommand();
			// The command is either a 'prefix.name' key or the literal 'EXPRESSION' of the entry
			// item.
			StringTokenizer st=new StringTokenizer(upCmd,".");
			popupMenu_1.setVisible(true);
			String prefix;
			// New expression: the text is stored in parameters under the key
			// '_Projection<n>.<text>' with a fresh sequence number. The clicked item becomes that
			// expression's checkbox, a new 'Enter Expression' item is appended, and an AS item and
			// an environment entry tagged with uniqueId are added.
			if (upCmd.equals("EXPRESSION")) {
				String projAttr=JOptionPane.showInputDialog(this,"Enter expression","Projection",JOptionPane.QUESTION_MESSAGE);
				if (projAttr==null)
					return;
				if (projAttr.length()==0)
					return;
				String wrongAttribute=Utility_2.checkExpression(projAttr,this);
				// A non-empty result names an unbound attribute and aborts the entry.
				if (!(wrongAttribute.equals(""))) {
					JOptionPane.showMessageDialog(this,"Unbound attribute "+wrongAttribute,"Enter Expression error",JOptionPane.ERROR_MESSAGE);
					return;
				}
				StringTokenizer elimSpace=new StringTokenizer(projAttr," ");
				String nospace="";
				while (elimSpace.hasMoreTokens())
					nospace+=elimSpace.nextToken();
				projAttr=nospace;
				parameters.add(projAttr);
				String attr="_Projection"+expressionSeqNumber()+"."+projAttr;
				attributes.add(attr);
				checkBox.setText(projAttr);
				checkBox.setActionCommand(attr);
				JCheckBoxMenuItem j=new JCheckBoxMenuItem();
				j.setText("Enter Expression");
				j.setActionCommand("EXPRESSION");
				j.addItemListener(this);
				popupMenu_1.add(j);
				popupMenu_1.invalidate();
				JMenuItem renamed=new JMenuItem();
				renamed.setText(refactorText(projAttr));
				renamed.setActionCommand("_AS "+attr);
				renamed.addActionListener(this);
				AS.add(renamed);
				exprEnv.addExpression(projAttr,attr,uniqueId);
			}
			else {
				// The key is split at its first dot into table prefix and name p1; any further
				// dots are rejoined into p1.
				prefix=st.nextToken();
				String p1=st.nextToken();
				while (st.hasMoreTokens())
					p1+="."+st.nextToken();
				// Unticking an expression made by this node deletes it entirely: its parameter,
				// attribute, environment entry, any alias with matching new name and table, its AS
				// item and the checkbox itself.
				if (upCmd.startsWith("_Projection") && e.getStateChange()!=ItemEvent.SELECTED && exprEnv.getExprId(upCmd)==uniqueId) {
					StringTokenizer st2=new StringTokenizer(upCmd,".");
					st2.nextToken();
					String exprAttr=st2.nextToken();
					// The parameter is found as the key's suffix or as the expression text from
					// exprEnv; if neither is present, the thrown exception ends in the message box
					// below.
					if (parameters.contains(exprAttr)) {
						parameters.remove(exprAttr);
					}
					else if (parameters.contains(exprEnv.getExpression(upCmd))){
						parameters.remove(exprEnv.getExpression(upCmd));
					}
					else
						throw new Exception("Unreachable code");
					attributes.remove(upCmd);
					exprEnv.removeExpression(upCmd);
					Iterator j;
					j=aliases.iterator();
					int w=0;
					int where=0;
					boolean found=false;
					// Only the position of the last matching alias is kept, so at most one entry
					// is removed.
					while (j.hasNext()) {
						StringTokenizer aliasst=new StringTokenizer((String) j.next());
						aliasst.nextToken();
						if (aliasst.nextToken().equalsIgnoreCase(p1)) {
							String thisPrefix=aliasst.nextToken();
							if (thisPrefix.equalsIgnoreCase(prefix)) {
								found=true;
								where=w;
							}
						}
						w++;
					}
					if (found)
						aliases.remove(where);
					for (int i=0;i<AS.getItemCount();i++) {
						JMenuItem cursor=(JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS "+upCmd)) {
							AS.remove(cursor);
						}
					}
					popupMenu_1.remove(checkBox);
					popupMenu_1.invalidate();
					popupMenu_1.setVisible(true);
				}
				else 
					if (e.getStateChange()==ItemEvent.SELECTED) {
						// Ticking a key already present in attributes is refused.
						if (attributes.contains(upCmd)) {
							JOptionPane.showMessageDialog(this,"That attribute has an ambigious name","Error",JOptionPane.ERROR_MESSAGE);
							return;
						}
						JMenuItem renamed=new JMenuItem();
						// If another table's column already uses this bare name, this one is
						// stored and labelled fully qualified, e.g. 'Dept.name' next to an
						// existing 'name'.
						if (parameters.contains(p1)) {
							if (parameters.contains(upCmd))
								return;
							parameters.add(upCmd);
							checkBox.setText(upCmd);
							renamed.setText(refactorText(upCmd));
							popupMenu_1.invalidate();
							popupMenu_1.setVisible(true);
						}
						else {
							//aggregate function containing expression
							if (prefix.startsWith("_AGGREGATE") && upCmd.contains("_Projection")) {
								// An aggregate over an expression is stored and shown as the
								// readable text from parseExpressionsInAggFun rather than as its
								// key.
								String parsed=Utility_2.parseExpressionsInAggFun(p1,exprEnv);
								parameters.add(parsed);
								renamed.setText(parsed);
							}
							else {
								// Unqualified labels and aggregates are stored by bare name,
								// qualified labels by the full key, matching how updateMenu
								// labelled the item.
								if (checkBox.getText().indexOf('.')==-1 || prefix.startsWith("_AGGREGATE")) {
									if (!parameters.contains(p1))
										parameters.add(p1);
								}
								else {
									parameters.add(upCmd);
								}
								renamed.setText(refactorText(p1));
							}
						}
						// Every ticked column gets its key in attributes and an AS item whose
						// command is '_AS ' plus the key, so it can be renamed.
						attributes.add(upCmd);
						renamed.setActionCommand("_AS "+upCmd);
						renamed.addActionListener(this);
						AS.add(renamed);
					}
				else { 
					// Unticking removes the parameter in the form it was added; for an aggregate
					// over an expression whose text is no longer in parameters, a renamed form is
					// sought through the expression's aliases and that alias attribute is dropped
					// too.
					if (prefix.startsWith("_AGGREGATE") && upCmd.contains("_Projection")) {
						String parsed=Utility_2.parseExpressionsInAggFun(p1,exprEnv);
						if (!parameters.contains(parsed)) {
							Expression exp=exprEnv.getExprAsExpr(upCmd);
							LinkedList<String> exprAliases=exp.getAliases();
							Iterator<String> exprAliasIt=exprAliases.iterator();
							while (exprAliasIt.hasNext()) {
								String thisAlias=exprAliasIt.next();
								if (parameters.contains(Utility_2.suffix(thisAlias))) {
									parsed=Utility_2.suffix(thisAlias);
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
					for (int i=0;i<AS.getItemCount();i++) {
						JMenuItem cursor=(JMenuItem) AS.getItem(i);
						if (cursor.getActionCommand().equals("_AS "+upCmd)) {
							AS.remove(cursor);
						}
					}
					Iterator j;
					j=aliases.iterator();
					int w=0;
					int where=0;
					boolean found=false;
					String oldname;
					// For expression keys the alias is matched on its new name and the checkbox is
					// pointed back at 'prefix.oldname'; for other keys it is matched on its old
					// name, and the renamed parameter and attribute are removed as well.
					if (upCmd.startsWith("_Projection")) 
						while (j.hasNext()) {
							StringTokenizer aliasst=new StringTokenizer((String) j.next());
							oldname=aliasst.nextToken();
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String thisPrefix=aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {
									found=true;
									where=w;
									checkBox.setActionCommand(prefix+"."+oldname);								
								}
							}
							w++;
						}
					else 
						while (j.hasNext()) {
							StringTokenizer aliasst=new StringTokenizer((String) j.next());
							if (aliasst.nextToken().equalsIgnoreCase(p1)) {
								String newname=aliasst.nextToken();
								String thisPrefix=aliasst.nextToken();
								if (thisPrefix.equalsIgnoreCase(prefix)) {
									parameters.remove(newname);
									attributes.remove(thisPrefix+"."+newname);
									found=true;
									where=w;
								}
							}
							w++;
						}
					if (found)
						aliases.remove(where);
				}
			}
			// Changes that get this far end by refreshing the label and rebuilding the parent's
			// menu.
			generateTexts();
			if (parent!=null)
				parent.updateMenu(this);
		}
		catch(Exception ex) {
			Frame f=new Frame();
			f.setSize(200,200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f,sw.toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#typeToStringSimple()
	 */
	public String typeToStringSimple() {
		// Plain text used as the tooltip prefix in generateTexts.
		return "Project \n";
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#typeToString()
	 */
	public String typeToString() {
		// HTML text for the label; generateTexts appends the column list to it.
		return "<html><b><center>Project</b>";
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#updateMenu(mivalia.PhysicalTreeNode)
	 */
	public void updateMenu(PhysicalTreeNode child) {
		//removes all expressions created in this node
		for (Iterator attrIt=attributes.iterator();attrIt.hasNext();) {
			// Expressions registered by this node are dropped before the lists holding their keys
			// are reset below.
			String thisAttr=(String) attrIt.next();
			int id=exprEnv.getExprId(thisAttr);
			if (id==uniqueId)
				exprEnv.removeExpression(thisAttr);
		}
		
		super.updateMenu(child);
		// Aliases are always reset; with no child the method stops there, leaving parameters and
		// attributes unchanged.
		aliases=new LinkedList();
		if (child==null) {
			return;
		}
		LinkedList menuAttributes=null;
		// All column choices are discarded and the parent is rebuilt from the now empty selection
		// before the popup is recreated.
		parameters=new LinkedList();
		attributes=new LinkedList();
		setText(typeToString());
		setToolTipText(typeToString());
		if (parent!=null) {
			parent.updateMenu(this);
		}
		if (child.getAttributes()!=null) {
			menuAttributes=child.getAttributes();
			Iterator i=menuAttributes.iterator();
			popupMenu_1=new JPopupMenu();
			JMenuItem j=null;
			addPopup(this,popupMenu_1);
			JLabel lbl=new JLabel("<html><b><center> Attributes : ");
			lbl.setHorizontalAlignment(JLabel.CENTER);
			popupMenu_1.add(lbl);
			// One checkbox per child attribute, each with the attribute's 'prefix.name' key as
			// action command.
			while (i.hasNext()) {
				j=new JCheckBoxMenuItem();
				popupMenu_1.add(j);
				String attrtable=(String) i.next();
				String prefix=Utility_2.prefix(attrtable);
				String suffix=Utility_2.suffix(attrtable);
				if (prefix.startsWith("_AGGREGATE") && suffix.contains("_Projection")) {
					String parsed=Utility_2.parseExpressionsInAggFun(suffix,exprEnv);
					j.setText(parsed);
					j.addItemListener(this);
					j.setActionCommand(attrtable);
					continue;
				}
				String attr=suffix;
				LinkedList<String> correlations=Utility_2.findCorrelations(this);
				// A correlated table without an alias is labelled with the full key, anything else
				// with the bare suffix.
				if (correlations.contains(prefix) && Utility_2.getAlias(attrtable,this).equals("")) 
					j.setText(attrtable);
				else
					j.setText(suffix);
				// parameters serves here only as a record of bare names already labelled: on a
				// repeat, both the new item and the earlier item with that text switch to their
				// qualified keys, e.g. 'Emp.name' and 'Dept.name'.
				if (parameters.contains(attr)) {
					j.setText(attrtable);
					for (int k=0;k<popupMenu_1.getComponentCount();k++) {
						Component c=(Component) popupMenu_1.getComponent(k);
						if (c instanceof JMenuItem) {
							JMenuItem cursor=(JMenuItem) popupMenu_1.getComponent(k);
							if (cursor.getText().equals(attr)) {
								cursor.setText(cursor.getActionCommand());
							}
						}
					}
				}
				parameters.add(attr);
				j.addItemListener(this);
				j.setActionCommand(attrtable);
			}
			popupMenu_1.add(new JSeparator());
			//add aliases menu items
			AS=new JMenu();
			AS.setText("AS");
			popupMenu_1.add(AS);
			// The recorded names are discarded so the node starts with nothing selected; the AS
			// submenu starts empty and gains items as columns are ticked.
			parameters=new LinkedList();
			aliases=new LinkedList();
			j=new JCheckBoxMenuItem();
			j.setText("Enter Expression");
			j.setActionCommand("EXPRESSION");
			j.addItemListener(this);
			JSeparator sep=new JSeparator();
			popupMenu_1.add(sep);
			popupMenu_1.add(j);
		}
	}
	/**
	 * The access cost is taken unchanged from the single operand, left before right, and is 0 with
	 * no operand.
	 */
	public double AccessCost() {  
		if (left!=null)
			return left.AccessCost(); 
		else if (right!=null)
			return right.AccessCost();
		else
			return 0; 
	}
	
	/**
	 * The record estimate is likewise the operand's, since projection keeps every record; 0 with
	 * no operand.
	 */
	public double Erec() { 
		if (left!=null)
			return left.Erec(); 
		else if (right!=null)
			return right.Erec(); 
		else
			return 0; 
	}   
	
	public String ErecEstimateFormula() { return "Erec(O) = "; }
	public String AccessCostEstimateFormula() { return "C(O) = "; }
	
	public int NPag() { 
		int Nreg = 0; 
		int nPag = 0;
		int SizeResultRecord = 0;
		SizeResultRecord = SizeOfResultType(ResultAttributesType);
		// Pages = ceil(record size * Erec / 486); e.g. size 54 and Erec 100 give 5400 / 486 =
		// 11.1, so 12 pages.
		nPag = (int)Math.ceil( (double)( (SizeResultRecord * Erec() ) / 486));
		return nPag;
	}    
	
	/**
	 * Lists this node's columns as the operand names them: a column whose suffix the operand also
	 * produces keeps its full key only if the operand has exactly that key, otherwise it becomes
	 * its suffix; e.g. with operand ['staff.int'], 'staff.int' stays and 'x.int' becomes 'int'.
	 */
	public LinkedList<String> getResultAttributes() {
		LinkedList<String> AttributesThis = getAttributes();
		LinkedList<String> attributesResult = new LinkedList();
		LinkedList<String> attrOperando = new LinkedList();

		if ( left != null )
			attrOperando = left.getResultAttributes();
		else if ( right !=  null )
			attrOperando = right.getResultAttributes();

		LinkedList<String> attrOperandoSuffix = Utility_2.mapSuffix(attrOperando);
		
		for (Iterator i = AttributesThis.iterator(); i.hasNext();){
			String attrThis = (String) i.next(); //es. staff.int
			String suffixattrThis = Utility_2.suffix(attrThis);

			// A column whose suffix the operand does not produce also becomes its bare suffix.
			if ( attrOperandoSuffix.contains(suffixattrThis) ) {
				if ( attrOperando.contains(attrThis) )
					attributesResult.add(attrThis);
				else
					attributesResult.add(suffixattrThis);
			}
			else
				attributesResult.add(suffixattrThis);
		}

		return attributesResult;
	}

}
