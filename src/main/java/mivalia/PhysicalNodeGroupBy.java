/*
 * Implements the group-by node of a physical query tree editor: a Swing node whose popup menu lets
 * the user pick grouping attributes from its single child, add aggregations (optionally with
 * DISTINCT) over attributes, over * or over typed-in expressions, and give aliases. It then turns
 * that choice into a PhyOp_Group operator, wrapped in a PhyOp_Rename when aliases exist.
 * updateMenu builds the menu from the child's attributes and resets all node state;
 * itemStateChanged reacts to the check boxes and calls actionPerformed to ask for aliases; both
 * refresh the label through generateTexts and ask the parent to rebuild its menu. State is kept as
 * space-separated strings in lists: aggregations and aggregationAttributes share indexes, aliases
 * hold "old new prefix" triples, and the inherited parameters and attributes hold shown and
 * qualified grouping names in the same order. The cost methods derive estimates from the child's
 * figures and from catalog index key counts.
 */
package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.AsIdeExp;
import phrase.IdeExp;

import type.BoolType;
import type.IntType;
import type.StrType;

import value.physicalOperators.PhyOp_Group;
import value.physicalOperators.PhyOp_Rename;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Node for grouping in the physical tree */
public class PhysicalNodeGroupBy extends PhysicalTreeNode {

	private static final long serialVersionUID = 4939929480871234740L;
	/**
	 * A list of all the aggregations
	 */
	private LinkedList<String> aggregations;
	
	/**
	 * A list of all the aggregation attributes, renamed as fake attributes
	 * to implement the algorithm for group by
	 */
	private LinkedList<String> aggregationAttributes;
	
	/**
	 * Menu for renaming attributes and aggregations
	 */
	protected JMenu AS;
	
	/**
	 * Aliases, each stored as "oldname newname prefix"
	 */
	LinkedList<String> aliases = new LinkedList<String>(); 

	/**
	 * Sub menu for grouping attributes
	 */
	protected JMenu groupings;
	
	/**
	 * A reference to the expression environment
	 */
	private Environment exprEnv;
	
	/** Constructor */
	public PhysicalNodeGroupBy(Font treeFont, PhysicalTreeEditor _dialog, Environment _exprEnv) {
		super(treeFont,_dialog);
		// A group-by has exactly one operand; createPhysicalOp and the estimates take left if it
		// is set, otherwise right.
		arity = 1;
		this.setHorizontalAlignment( CENTER );
		// Entry i of aggregations, e.g. "SUM R.b", belongs to entry i of aggregationAttributes,
		// e.g. _AGGREGATE7.SUM(R.b), which becomes _AGGREGATE7.tot once it is aliased tot.
		aggregations = new LinkedList<String>();
		aggregationAttributes = new LinkedList<String>();
		exprEnv = _exprEnv;
		// uniqueId tags the expressions and aliases this node registers in exprEnv, so that later
		// getExprId comparisons can tell this node's entries from those of other nodes.
		uniqueId = expressionSeqNumber();
		// Before anything is chosen the label is only the bold heading; generateTexts later
		// appends the grouping and aggregation lists.
		setText (typeToString());
		setToolTipText (typeToStringSimple());
	}

	/**
	 * The 0 initializer runs after super() and before the rest of the constructor body, so the
	 * value assigned in the constructor is the one that stays.
	 */
	private int uniqueId = 0;

	
	/**
	 * Physical operator of the child, read again on each createPhysicalOp; transient, so it is not
	 * serialized with the node.
	 */
	private transient PhysicalOperator operand;
	
	/**
	 * Result of the last createPhysicalOp, either the group operator or a rename over it; null
	 * until a build has run, and transient like operand.
	 */
	private transient PhysicalOperator physop;

	/**
	 * Builds the operator from the current menu state. Each aggregation string is rebuilt as text
	 * and parsed back into an expression tree, each grouping attribute is mapped back to its name
	 * before renaming, and if any alias exists the output columns become a rename list over the
	 * group. With no child it returns and leaves physop as it was; parser errors propagate to the
	 * caller.
	 */
	@Override
	public void createPhysicalOp() throws Exception {
		// reprocess the phrases for aggregations like DISTINCT and alias
		if (left!=null) operand = left.getPhysicalOp();
		else if(right!=null) operand = right.getPhysicalOp();
		else return;
		
		// One writer collects the messages of every parse call and of both operators built below.
		MyPrintWriter output = new MyPrintWriter();
		
		// Filled in the same order as aggregations, one parsed expression per entry.
		Vector<phrase.Expression> aggExpr = new Vector<phrase.Expression>();
		
		// convert the aggregations  
		Iterator<String> i = aggregations.iterator();
		String thisAgg, aggName, s_arg, arg, arg2, aggFunction;
		while (i.hasNext()){
		  thisAgg = i.next();
		  StringTokenizer st = new StringTokenizer(thisAgg);
		  // Entries read "F arg" or "F D arg", e.g. "SUM R.b" or "COUNT D _Projection4.a+b", where
		  // D marks DISTINCT. Spaces are stripped from typed expressions when they are added,
		  // which keeps the argument a single token here.
		  aggName = st.nextToken();
		  s_arg = st.nextToken();
		  
		  arg = s_arg;
		  // For an expression argument the _Projection prefix is dropped so the parser sees the
		  // expression itself, e.g. _Projection4.a+b becomes a+b.
		  if (
			  Utility_2.prefix(arg).
			  	startsWith("_Projection")
		  ){
			  arg = Utility_2.suffix(arg);
		  }
		  aggFunction = "";
		  arg2 = "";
		  // With DISTINCT the real argument is the third token, and the keyword is put back in
		  // front of it, giving for example DISTINCT a+b.
		  if (arg.equals("D")){
			  arg2 = st.nextToken();
			  if (
			    Utility_2.prefix(arg2).
			  	  startsWith("_Projection")
				){
				arg2 = Utility_2.suffix(arg2);
			  }
			  arg = "DISTINCT " + arg2;
		  }
		  arg = Utility_2.removeAggPrefix(arg);
		  // The argument is wrapped in parentheses and run through the lexer, so parseAgg can
		  // build the aggregation for function aggName over it, e.g. SUM over (a+b).
		  aggFunction = "(" + arg + ")";
		  // move through the tokens and recreate an expression tree
		  String input = aggFunction;
		  InputStream in = new ByteArrayInputStream(input.getBytes());
		  Tokenizer t = new Tokenizer(in);
		  phrase.Expression expr = ParseExpression.parseAgg(t, aggName, output, this);
		  aggExpr.add(expr);
		}
		// Grouping attributes go to the group operator under their names before renaming; any
		// aliases are applied afterwards by the rename operator.
		Vector attributi = new Vector();
		// convert the attributes
		
		i = attributes.iterator();
		String thisAttr;
		while (i.hasNext()){
		  thisAttr = i.next();
		  // If the suffix is an alias, getAlias gives the old name and the prefix is kept: R.a2,
		  // renamed from a, becomes R.a.
		  if (!getAlias(Utility_2.suffix(thisAttr)).equals("")){
			  thisAttr = Utility_2.prefix(thisAttr) + "." + getAlias(Utility_2.suffix(thisAttr));
		  }
		  // Aggregate attributes keep only the part after their prefix.
		  if (thisAttr.startsWith("_AGGREGATE")){
			  thisAttr = Utility_2.suffix(thisAttr);
		  } 
		  attributi.add(thisAttr);
		}
		

		// A rename is placed over the group only when some alias exists; otherwise the group alone
		// is the result.
		if (aliases.size() > 0){
		  // getAttributes yields the grouping attributes followed by the aggregation attributes,
		  // and the rename list is built in that order.
		  i = getAttributes().iterator();
		  String thisAttribute, alias;
		  Vector renameAttrs = new Vector();		  
		  while (i.hasNext()){
		  	thisAttribute = i.next();
		  	if (!getAlias(Utility_2.suffix(thisAttribute)).equals("")){
		  		alias = getAlias(Utility_2.suffix(thisAttribute));
		  	    // The name found here is the old one; it passes through refactorText before
		  	    // tokenizing.
		  	    String input = refactorText(alias);
		  	    InputStream in = new ByteArrayInputStream(input.getBytes());
		  	    Tokenizer t = new Tokenizer(in);
		  	    AsIdeExp aside;
		  	    // For an aggregate column the old name is itself an expression such as SUM(R.b),
		  	    // so it is parsed; a plain attribute becomes the identifier prefix.oldname. In
		  	    // both cases the AsIdeExp pairs it with the new name.
		  	    if (
		  	    	Utility_2.prefix(thisAttribute).
	  	    		startsWith("_AGGREGATE")
  	    		){
		  	    	phrase.Expression e = ParseExpression.parse(t, true, false, output);
		  	    	aside = new AsIdeExp(refactorText(Utility_2.suffix(thisAttribute)),e);
		  	    } else aside = new AsIdeExp(refactorText(Utility_2.suffix(thisAttribute)),
		  	    		new IdeExp(Utility_2.prefix(thisAttribute)+"."+refactorText(alias)));
		  	    
		  	    // The type is looked up for prefix.oldname and mapped to IntType for integer,
		  	    // StrType for any varchar length and BoolType for boolean; any other type leaves
		  	    // the AsIdeExp untyped.
		  	    LinkedList<String> thisattrlist = new LinkedList<String>();
		  	    thisattrlist.add(Utility_2.prefix(thisAttribute)+"."+alias);
		  	    String thisType = (String) Utility_2.getAttributeTypes(thisattrlist, this).getFirst();
		  	    if (thisType.equals("integer")) {
		  	    	aside.setType(new IntType());
		  	    } else if (thisType.startsWith("varchar")) {
		  	    	aside.setType(new StrType());
		  	    } else if (thisType.equals("boolean")) {
		  	    	aside.setType(new BoolType());
		  	    }
		  	    renameAttrs.add(aside);
		  	    
		  	  } else  {
		  	  	if (thisAttribute.startsWith("_AGGREGATE")){
		  		  thisAttribute = Utility_2.suffix(thisAttribute);
		  	  	}
		  	  	renameAttrs.add(thisAttribute);
		  	  }
		  }
		  // The group is built first and the rename wraps it, so physop ends up pointing at the
		  // rename.
		  physop = new PhyOp_Group(operand,aggExpr,attributi,output);
		  PhyOp_Rename rename = new PhyOp_Rename(physop, renameAttrs, output);
		  physop = rename;
		} else {
		  physop = new PhyOp_Group(operand,aggExpr,attributi,output);
		}
		
	}

	/** return the original name of an attribute renamed to a certain alias 
	 * @param attribute alias
	 * @return original attribute name; empty string if no alias found  
	 */
	public String getAlias(String attribute) {
	  // get ATTR aliases for this node
	  Iterator<String> i = aliases.iterator();
	  // Each entry reads "old new prefix". An old aggregate name with DISTINCT, e.g.
	  // COUNT(DISTINCT R.a), contains a space and spans two tokens, so they are joined before the
	  // new name is read. Matching ignores case and the first match wins: for the entry
	  // COUNT(DISTINCT R.a) cnt _AGGREGATED5, input cnt returns COUNT(DISTINCT R.a).
	  String aliaspair;
	  StringTokenizer aliasst;
	  String oldname;
	  while (i.hasNext()){
    	aliaspair = i.next();
    	aliasst = new StringTokenizer(aliaspair);
    	oldname = aliasst.nextToken();
		  if (oldname.contains("DISTINCT")){
			  oldname += " " + aliasst.nextToken();
		  }
    	if (aliasst.nextToken().equalsIgnoreCase(attribute)){
    		return oldname;
    	}
	  }
	  return "";
	}
	
	/**
	 * Tells whether an entry has oldname as its first token and oldprefix as its third, ignoring
	 * case, with the new name in between skipped; it is used to refuse a second rename of the same
	 * attribute.
	 */
	private boolean hasAlias(String oldname, String oldprefix) {
	  // get ATTR aliases for this node
	  Iterator<String> i = aliases.iterator();
	  String aliaspair;
	  StringTokenizer aliasst;
	  while (i.hasNext()){
	    aliaspair = i.next();
	    aliasst = new StringTokenizer(aliaspair);
	    if (aliasst.nextToken().equalsIgnoreCase(oldname)){
	      aliasst.nextToken();
	      if (aliasst.nextToken().equalsIgnoreCase(oldprefix)){
	        return true;
	      }
	    }
	  }
	  return false;
	}
	
	/** get the attribute alias for a certain attribute name given the old name before being renamed
	 * @param attribute attribute old name
	 * @return attribute new name, or empty string if no alias can be found 
	 */
	public String getAliasFromOldName(String attribute) {
	  // get ATTR aliases for this node
	  Iterator<String> i = aliases.iterator();
	  // Reverse of getAlias: the old name, joined over two tokens when it holds DISTINCT, is
	  // compared ignoring case, and the token after it is returned, so the cnt entry maps
	  // COUNT(DISTINCT R.a) back to cnt.
	  String aliaspair;
	  StringTokenizer aliasst;
	  String oldname;
	  while (i.hasNext()){
    	aliaspair = i.next();
    	aliasst = new StringTokenizer(aliaspair);
    	oldname = aliasst.nextToken();
		  if (oldname.contains("DISTINCT")){
			  oldname += " " + aliasst.nextToken();
		  }
    	if (oldname.equalsIgnoreCase(attribute)){
    		return aliasst.nextToken();
    	}
	  }
	  return "";
	}
	
	/** get the prefix for a certain alias
	 * @param attribute attribute alias
	 * @return attribute new prefix, or empty string if no alias can be found 
	 */
	String getAliasPrefix(String attribute) {
	  // get ATTR aliases for this node
	  Iterator<String> i = aliases.iterator();
	  // Skips the old name, both of its tokens for a DISTINCT aggregate, and returns the third
	  // field of the first entry whose new name matches; for the cnt entry the result is
	  // _AGGREGATED5.
	  String aliaspair;
	  StringTokenizer aliasst;
	  while (i.hasNext()){
	    aliaspair = i.next();
	    aliasst = new StringTokenizer(aliaspair);
	    if (aliasst.nextToken().contains("DISTINCT")){
	    	aliasst.nextToken();
	    }
	    if (aliasst.nextToken().equalsIgnoreCase(attribute)){
	      return aliasst.nextToken();
	    }
	  }
	  return "";
	}
	
	/** from PhysicalTreeNode */
	public PhysicalOperator getPhysicalOp() {
		// Returns whatever the last createPhysicalOp built; nothing is rebuilt here.
		return physop;
	}

	/** from PhysicalTreeNode */
	public String typeToString() {
		// HTML makes the node label bold and centred; generateTexts appends the argument list to
		// it.
		return "<html><b><center>GroupBy</b>";
	}

	/** from PhysicalTreeNode */
	public String typeToStringSimple() {
		return "GroupBy";
	}

	/** from PhysicalTreeNode */
	public LinkedList<String> getAttributes() {
		// With neither grouping attributes nor aggregations the node falls back to
		// PhysicalTreeNode's getAttributes. Otherwise it returns a new list of the grouping
		// attributes followed by the aggregation attributes, or only the latter when nothing is
		// grouped, so callers can change the result without touching the node's lists.
		LinkedList<String> result;
		if (attributes.isEmpty()){
			if (aggregations.isEmpty()) return super.getAttributes();
			result = new LinkedList<String>();
		} else result = new LinkedList<String>(attributes);
		result.addAll(aggregationAttributes);
		return result;
	}
	
	
	// actionPerformed method, to handle renaming and aggregations
    public void actionPerformed(ActionEvent e) {
      // Handles the rename commands, both those from the AS menu and those itemStateChanged sends
      // directly: "_AS q" renames grouping attribute q, "_ASAGG F arg" and "_ASAGG F D arg" rename
      // an aggregation, and "_ASAGGEXPR" and "_ASAGGEXPR_D" do the same for aggregations over
      // typed expressions. The four prefixes are such that at most one startsWith test matches.
      // Each branch refuses a second rename, asks for the new name, records "old new prefix" in
      // aliases and refreshes the label and the parent's menu.
      try {
          String upCmd = e.getActionCommand();
    	  // The second token is taken as oldname for every command and split on dots; only the _AS
    	  // branch uses this split, the others tokenize upCmd again.
    	  StringTokenizer st = new StringTokenizer(upCmd);
    	  st.nextToken();
          st = new StringTokenizer(st.nextToken());
          String oldname = st.nextToken();
          st = new StringTokenizer(oldname,".");
          if (upCmd.startsWith("_AS ")){
        	  // The first dot part is the prefix and the rest is joined back, so R.a gives R and
        	  // a, and _Projection.R.a+1 gives _Projection and R.a+1.
        	  String oldprefix = st.nextToken();
        	  String oldparam = st.nextToken();
        	  while(st.hasMoreTokens()){
        		  oldparam += "." + st.nextToken();
        	  }
        	  // was the attribute already renamed? 
        	  if (hasAlias(oldparam, oldprefix) || !getAlias(oldparam).equals("")) {
        		  JOptionPane.showMessageDialog(this,
        				  "Attributes can be only renamed once per node","Error", JOptionPane.ERROR_MESSAGE);
        		  return;
          	  }
        	  String newname;
        		newname = JOptionPane.showInputDialog(this,"Enter name for alias of " + refactorText(oldparam),"Enter Name",JOptionPane.QUESTION_MESSAGE);
        	  // Cancelling leaves everything unchanged; for aggregations the loops in
        	  // itemStateChanged then ask again.
        	  if (newname == null) return;
              // eliminate white spaces
              st = new StringTokenizer(newname," ");
              // Spaces are removed because the alias is stored as a single token of the
              // space-separated alias entry, so "my name" becomes myname.
              String nospace = "";
              while (st.hasMoreTokens()) nospace += st.nextToken();
              newname = nospace;
        	  // projection attribute name have to be checked with the environment
        	  if (oldprefix.equals("_Projection")){
        		  // A new name for an expression attribute must be free both as an expression name
        		  // in the shared environment and as an alias of this node.
        		  String check = exprEnv.getExpression(newname);
        		  if (! check.equals("") || ! getAlias(newname).equals("")) {
            		  JOptionPane.showMessageDialog(this,
        				  "That name is already used","Error", JOptionPane.ERROR_MESSAGE);
            		  return;
            	  }
        		  // get the original name (e.g. Q1L.foo)
        		  String expr = exprEnv.getExpression(oldname);
        		  // parameters holds the expression text when this node registered the expression
        		  // (its id equals uniqueId) and the short name otherwise; the matching form is
        		  // removed.
        		  if (exprEnv.getExprId(oldname)==uniqueId){
        			  parameters.remove(expr);
        		  } else {
            		  parameters.remove(oldparam);
        		  }
        		  // replace the old name in parameters and add the attribute
            	  parameters.add(newname);
            	  // The new name is appended to both parameters and attributes and the old one
            	  // leaves both, so the two lists stay aligned for generateTexts.
            	  attributes.add(oldprefix + "." + newname);
            	  
            	  // add old name and new name to the aliases
            	  aliases.add(oldparam + " " + newname + " " + oldprefix);
            	  // store on exprEnv the new name (e.g. Q1L.foo2)
            	  exprEnv.addAlias(oldname,oldprefix + "." + newname);
            	  // change also the menu
            	  MenuElement[] m = groupings.getPopupMenu().getSubElements();
            	  JCheckBoxMenuItem cursor;
            	  for (int i = 0; i < m.length; i++){
            		  try{
            			  cursor= (JCheckBoxMenuItem)m[i];
            		  } catch (java.lang.ClassCastException p) {
            			  continue;
            		  }
            		  if (cursor.getActionCommand().equals(oldname)){
            			  cursor.setActionCommand(oldprefix + "." + newname);
            		  }
            	  }
            	  JMenuItem cursor2;
            	  for (int i =0; i < AS.getItemCount(); i++){
            		  cursor2 = AS.getItem(i);
            		  if (cursor2.getActionCommand().equals(
            			"_AS " + oldname)
        			  ) {
            			  cursor2.setActionCommand(
            					  "_AS " + oldprefix + "." + newname
            					  );
            		  }
            	  }
        	  } else {
        		  // not Projection
              	  if (! getAlias(newname).equals("")) {
            		  JOptionPane.showMessageDialog(this,
        				  "That name is already used","Error", JOptionPane.ERROR_MESSAGE);
            		  return;
            	  }
        		  // replace the old name in parameters and add the attribute
	          	  parameters.remove(oldparam);
	              // The attribute may be in parameters under its short or its qualified name,
	              // depending on how itemStateChanged added it, so both forms are removed.
	              parameters.remove(oldname);
	              parameters.add(newname);
	              attributes.add(oldprefix + "." + newname);
	              // add old name and new name to the map
	              aliases.add(oldparam + " " + newname + " " + oldprefix);
        	  }
           	  // Runs for both branches: the qualified old name leaves attributes after the new one
           	  // was added.
           	  attributes.remove(oldname);
            // update the text
          	  generateTexts();
              // The parent's menu is rebuilt because this node's output names changed.
              if (parent != null) parent.updateMenu(this);
          }
          // The command reads "_ASAGG F arg" or "_ASAGG F D arg"; a fourth token means DISTINCT,
          // and that token is then the argument.
          if (upCmd.startsWith("_ASAGG ")){
        	  boolean withDistinct = false;
        	  st = new StringTokenizer(upCmd);
        	  st.nextToken();
        	  String aggFunction = st.nextToken();
        	  oldname = st.nextToken();
        	  if (st.hasMoreTokens()){
        		  withDistinct = true;
            	  oldname = st.nextToken();
        	  }
        	  int a;
        	  if (!withDistinct){
        		// The index in aggregations is also the index in aggregationAttributes, since
        		// itemStateChanged adds to both lists together.
        		a = aggregations.indexOf(aggFunction+" "+oldname);
        	  } else {
          		a = aggregations.indexOf(aggFunction+" D "+oldname);
        	  }
        	  // A missing entry means the menu and the lists disagree; the exception is shown by
        	  // the handler below.
        	  if (a == -1) throw new Exception("internal data error");
        	  // The old name is everything after the first dot, joined back because the argument
        	  // holds dots itself: _AGGREGATE7.SUM(R.b) splits into _AGGREGATE7, SUM(R and b) and
        	  // gives prefix _AGGREGATE7 and old name SUM(R.b).
        	  st = new StringTokenizer(aggregationAttributes.get(a), ".");
        	  String oldprefix = st.nextToken();
        	  String oldparam = st.nextToken();
        	  while(st.hasMoreTokens()){
        		  oldparam += "." + st.nextToken();
        	  }
        	  // was the attribute already renamed? 
        	  if (hasAlias(oldparam, oldprefix) || (! getAlias(oldparam).equals(""))) {
        		  JOptionPane.showMessageDialog(this,
				   		  "Attributes can be only renamed once per node"
				   		  ,"Error", JOptionPane.ERROR_MESSAGE);
        		  return;
          	  }
        	  String newname;
	          newname = JOptionPane.showInputDialog(this,
	        		  "Enter name for alias of " + refactorText(oldparam),
	        		  "Enter Name",JOptionPane.QUESTION_MESSAGE);
	          if (newname == null) return;
	          // eliminate white spaces
	          st = new StringTokenizer(newname," ");
	          String nospace = "";
	          while (st.hasMoreTokens()) nospace += st.nextToken();
	          newname = nospace;
	          // An aggregation alias must differ from every alias and every grouping parameter of
	          // this node.
	          if (! getAlias(newname).equals("") || parameters.contains(newname)) {
				  JOptionPane.showMessageDialog(this,
						   "That name is already used",
						   "Error", JOptionPane.ERROR_MESSAGE);
				  return;
	          }
        	  
        	  // add old name and new name to the map
        	  aliases.add(oldparam + " " + newname + " " + oldprefix);
        	  
        	  // and also update exprEnv
        	  exprEnv.addAlias(aggregationAttributes.get(a),oldprefix + "." + newname);
        	  // change also names of the expressions
        	  aggregationAttributes.set(a,oldprefix + "." + newname);
              // update the text
        	  generateTexts();
              // By now aggregationAttributes holds _AGGREGATE7.tot while the aggregations entry
              // still reads SUM R.b, so createPhysicalOp parses the original function and getAlias
              // maps tot back to SUM(R.b).
              if (parent != null) parent.updateMenu(this);
              return;
          }
          // The command reads "_ASAGGEXPR F _ProjectionN.expr"; the remaining tokens are joined
          // without spaces, matching the space-free expression stored in aggregations.
          if (upCmd.startsWith("_ASAGGEXPR ")){
        	  st = new StringTokenizer(upCmd);
        	  st.nextToken();
        	  String aggFunction = st.nextToken();
        	  oldname = st.nextToken();
        	  while (st.hasMoreTokens()){
        		  oldname += st.nextToken();
        	  }
        	  int a = aggregations.indexOf(aggFunction+" "+oldname);
        	  if (a == -1) throw new Exception("internal data error");
        	  
        	  // Same split as for _ASAGG: _AGGREGATE9.SUM(_Projection4.a+b) gives the old name
        	  // SUM(_Projection4.a+b).
        	  st = new StringTokenizer(aggregationAttributes.get(a), ".");
        	  String oldprefix = st.nextToken();
        	  String oldparam = st.nextToken();
        	  while(st.hasMoreTokens()){
        		  oldparam += "." + st.nextToken();
        	  }
        	  // was the attribute already renamed? 
        	  if (hasAlias(oldparam, oldprefix) || (! getAlias(oldparam).equals(""))) {
        		  JOptionPane.showMessageDialog(this,
				   		  "Attributes can be only renamed once per node"
				   		  ,"Error", JOptionPane.ERROR_MESSAGE);
        		  return;
          	  }
        	  String newname;
	          newname = JOptionPane.showInputDialog(this,
	        		  "Enter name for alias of " + refactorText(oldparam),
	        		  "Enter Name",JOptionPane.QUESTION_MESSAGE);
	          if (newname == null) return;
	          // eliminate white spaces
	          st = new StringTokenizer(newname," ");
	          String nospace = "";
	          while (st.hasMoreTokens()) nospace += st.nextToken();
	          newname = nospace;

	          if (! getAlias(newname).equals("") || parameters.contains(newname)) {
				  JOptionPane.showMessageDialog(this,
						   "That name is already used",
						   "Error", JOptionPane.ERROR_MESSAGE);
				  return;
	          }
        	  
        	  // add old name and new name to the map
        	  aliases.add(oldparam + " " + newname + " " + oldprefix);
        	  
        	  // and also update exprEnv
        	  exprEnv.addAlias(aggregationAttributes.get(a),oldprefix + "." + newname);
        	  // change also names of the expressions
        	  aggregationAttributes.set(a,oldprefix + "." + newname);
              // update the text
        	  generateTexts();
              if (parent != null) parent.updateMenu(this);
              return;
          }
          // The command reads "_ASAGGEXPR_D F D _ProjectionN.expr"; the D token is skipped and the
          // aggregations entry is looked up with the " D " marker.
          if (upCmd.startsWith("_ASAGGEXPR_D")){
        	  st = new StringTokenizer(upCmd);
        	  st.nextToken();
        	  String aggFunction = st.nextToken();
        	  st.nextToken();
        	  oldname = st.nextToken();
        	  while (st.hasMoreTokens()){
        		  oldname += st.nextToken();
        	  }
        	    	  
        	  int a = aggregations.indexOf(aggFunction+" D "+oldname);
        	  if (a == -1) throw new Exception("internal data error");
        	  
        	  // The DISTINCT attribute name holds a space, e.g. _AGGREGATED9.COUNT(DISTINCT
        	  // _Projection4.a+b); splitting on dots keeps it, so the old name stored in aliases
        	  // spans two tokens, which getAlias and getAliasFromOldName join again.
        	  st = new StringTokenizer(aggregationAttributes.get(a), ".");
        	  String oldprefix = st.nextToken();
        	  String oldparam = st.nextToken();
        	  while(st.hasMoreTokens()){
        		  oldparam += "." + st.nextToken();
        	  }
        	  // was the attribute already renamed? 
        	  if (hasAlias(oldparam, oldprefix) || (! getAlias(oldparam).equals(""))) {
        		  JOptionPane.showMessageDialog(this,
				   		  "Attributes can be only renamed once per node"
				   		  ,"Error", JOptionPane.ERROR_MESSAGE);
        		  return;
          	  }
        	  String newname;
	          newname = JOptionPane.showInputDialog(this,
	        		  "Enter name for alias of " + refactorText(oldparam),
	        		  "Enter Name",JOptionPane.QUESTION_MESSAGE);
	          if (newname == null) return;
	          // eliminate white spaces
	          st = new StringTokenizer(newname," ");
	          String nospace = "";
	          while (st.hasMoreTokens()) nospace += st.nextToken();
	          newname = nospace;
	          // TODO: check that the alias is not already used together with the prefix
	          if (! getAlias(newname).equals("") || parameters.contains(newname)) {
				  JOptionPane.showMessageDialog(this,
						   "That name is already used",
						   "Error", JOptionPane.ERROR_MESSAGE);
				  return;
	          }
        	  
        	  // add old name and new name to the map
        	  aliases.add(oldparam + " " + newname + " " + oldprefix);
        	  
        	  // and also update exprEnv
        	  exprEnv.addAlias(aggregationAttributes.get(a),oldprefix + "." + newname);
        	  // change also names of the expressions
        	  aggregationAttributes.set(a, oldprefix + "." + newname);
              // update the text
        	  generateTexts();
              if (parent != null) parent.updateMenu(this);
              return;
          }
        }catch(Exception ex){
    		// Failures are shown with their stack trace in an ExceptionMessageBox owned by a new
    		// 200 by 200 Frame, and are also printed to standard error.
    		Frame f = new java.awt.Frame();
    		f.setSize(200,200);
    		java.io.StringWriter sw = new java.io.StringWriter();
    		java.io.PrintWriter pw=new PrintWriter(sw);
    		ex.printStackTrace(pw);
    		ex.printStackTrace();
    		new ExceptionMessageBox(f, sw.toString());
        }
    }
    
    
    // itemStateChanged method, handles grouping attributes and aggregations
    public void itemStateChanged(ItemEvent e) {
    	// Reacts to the menu check boxes, told apart by their action command: "D_AGGREGATE F q"
    	// and "AGGREGATE F q" add or drop an aggregation over attribute q or *, "AGGEXPR F" and
    	// "D_AGGEXPR F" ask for an expression to aggregate, and any other command is a qualified
    	// grouping attribute. Selecting an aggregation registers it in aggregations,
    	// aggregationAttributes, exprEnv and the AS menu, then forces an alias; deselecting undoes
    	// these steps.
    	try {
    		JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem) e.getItem();
    		String upCmd = checkBox.getActionCommand();
    		// This dot split is only a default; each branch builds the tokenizer it needs.
    		StringTokenizer st = new StringTokenizer(upCmd,".");
    		if (upCmd.startsWith("D_AGGREGATE")){
    			st = new StringTokenizer(upCmd);
    			st.nextToken();
    			// E.g. "D_AGGREGATE COUNT R.a" gives the function COUNT and the attribute R.a.
    			String aggFunction = st.nextToken();
    			String attr = st.nextToken();
    			st = new StringTokenizer(attr,".");
    			st.nextToken();
    			String projAttr = st.nextToken();
    			while (st.hasMoreTokens()){
    				projAttr += "." + st.nextToken();
    			}
    			if (e.getStateChange() == ItemEvent.SELECTED){
    				// Stored as "COUNT D R.a" with the attribute _AGGREGATED<n>.COUNT(DISTINCT
    				// R.a), where n comes from expressionSeqNumber; the _AGGREGATED prefix still
    				// starts with _AGGREGATE, so prefix tests elsewhere treat it like the others.
    				aggregations.add(aggFunction+" D "+attr);
    				String aggattrname = "_AGGREGATED"+
						expressionSeqNumber()+"."+aggFunction+
						"(DISTINCT "+attr+")";
    				aggregationAttributes.add(aggattrname);
    				// Registered under this node's uniqueId, mapping the readable form
    				// COUNT(DISTINCT R.a) to the internal attribute name.
    				exprEnv.addExpression(aggFunction + "(DISTINCT "+attr+")",aggattrname, uniqueId);
    				JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction+"(DISTINCT "+refactorText(attr)+")");
					renamed.setActionCommand("_ASAGG " + aggFunction + " D " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);
					// The rename is started here instead of waiting for a click on the AS item; if
					// the user cancels or is refused, the loop repeats the request, so the branch
					// finishes only once getAliasFromOldName finds an alias for this aggregation.
					ActionEvent a = new ActionEvent(this,0,"_ASAGG " + aggFunction + " D " + attr);
    				this.actionPerformed(a);
    				while (
    					getAliasFromOldName(
    							Utility_2.suffix(aggattrname)
    						).equals("")){
						JOptionPane.showMessageDialog(this,
						     "Aggregation functions require an alias",
						     "Error",
						     JOptionPane.ERROR_MESSAGE);
						this.actionPerformed(a);
					}
    			} else {
    				// The index found in aggregations is used for aggregationAttributes too; the
    				// attribute name is read before it is removed there, because afterwards index
    				// a would point at the next entry.
    				int a = aggregations.indexOf(aggFunction +" D " +attr);
    				aggregations.remove(a);
    				exprEnv.removeExpression(aggregationAttributes.get(a));
    				String aggattrname = aggregationAttributes.get(a);
    				aggregationAttributes.remove(a);
    				JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_ASAGG " + aggFunction + " D " + attr))
    						AS.remove(cursor);
    				}
    				Iterator<String> j = aliases.iterator();
    				String aliaspair;
    				StringTokenizer aliasst;
    				String newname;
    				// Once renamed, the aggregation attribute is prefix.alias, so its suffix is
    				// the alias; the entry whose new name and prefix match is removed. The
    				// DISTINCT join of the first tokens keeps the new name in its place.
    				String suffix = Utility_2.suffix(aggattrname);
    				// w counts entries, so the match can be removed by position after the loop
    				// instead of changing the list while it is being iterated.
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				while (j.hasNext()){
    					// remove alias name
    					aliaspair = j.next();
    					aliasst = new StringTokenizer(aliaspair);
    					String oldname = aliasst.nextToken();
		              	if (oldname.contains("DISTINCT")){
		              		oldname += " " + aliasst.nextToken();
		              	}
    					newname = aliasst.nextToken();
    					if (newname.equalsIgnoreCase(suffix)) {
    						String thisPrefix = aliasst.nextToken();
    						if (thisPrefix.equalsIgnoreCase(
    								Utility_2.prefix(aggattrname))){
    							found = true;
    							where = w;
    						}
    					}
    					w++;
    				}
    				if (found) aliases.remove(where);
    				
    			}
    		} else if (upCmd.startsWith("AGGREGATE")){
    			// The command reads "AGGREGATE F q", where q is a qualified attribute or *, the
    			// latter built by updateMenu only for the third function.
    			st = new StringTokenizer(upCmd);
    			st.nextToken();
    			String aggFunction = st.nextToken();
    			String attr = st.nextToken();
    			String pre = "";
    			String projAttr = "";
    			if (!attr.equals("*")){
    				st = new StringTokenizer(attr,".");
    				pre = st.nextToken();
    				projAttr = st.nextToken();
    				while (st.hasMoreTokens()){
    					projAttr += "." + st.nextToken();
    				}
    			} else {
    				projAttr = "*";
    			}
    			if (e.getStateChange() == ItemEvent.SELECTED){
    				// update aggregations
    				aggregations.add(aggFunction+" "+attr);
    				// E.g. SUM over R.b gives the entry "SUM R.b" and the attribute
    				// _AGGREGATE<n>.SUM(R.b); for * the attribute is _AGGREGATE<n>.F(*).
    				String aggattrname = "_AGGREGATE"+
    					expressionSeqNumber()+"."+aggFunction+
						"("+attr+")";
	  				aggregationAttributes.add(aggattrname);
	  				exprEnv.addExpression(aggFunction + "("+attr+")",aggattrname, uniqueId);
    				
					JMenuItem renamed = new JMenuItem();
					renamed.setText(aggFunction+"("+refactorText(attr)+")");
					renamed.setActionCommand("_ASAGG " + aggFunction + " " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);
					ActionEvent a = new ActionEvent(this,0,"_ASAGG " + aggFunction + " " + attr);
	  				this.actionPerformed(a);
	  				while (
	  					getAliasFromOldName(
	  							Utility_2.suffix(aggattrname)
	  						).equals("")){
							JOptionPane.showMessageDialog(this,
							     "Aggregation functions require an alias",
							     "Error",
							     JOptionPane.ERROR_MESSAGE);
							this.actionPerformed(a);
					}
    			} else {
    				// remove the item from the aggregation vector
    				int a = aggregations.indexOf(aggFunction +" " +attr);
    				aggregations.remove(a);
    				exprEnv.removeExpression(aggregationAttributes.get(a));
    				String aggattrname = aggregationAttributes.get(a);
    				aggregationAttributes.remove(a);
    				JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_ASAGG " + aggFunction + " " + attr))
    						AS.remove(cursor);
    				}
    				Iterator<String> j = aliases.iterator();
    				String aliaspair;
    				StringTokenizer aliasst;
    				String newname;
    				String suffix = Utility_2.suffix(aggattrname);
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				while (j.hasNext()){
    					// remove alias name
    					aliaspair = j.next();
    					aliasst = new StringTokenizer(aliaspair);
    					// Without DISTINCT the old name is one token, so a single token is skipped
    					// before the new name.
    					aliasst.nextToken();
    					newname = aliasst.nextToken();
    					if (newname.equalsIgnoreCase(suffix)) {
    						String thisPrefix = aliasst.nextToken();
    						if (thisPrefix.equalsIgnoreCase(
    								Utility_2.prefix(aggattrname))){
    							found = true;
    							where = w;
    						}
    					}
    					w++;
    				}
    				if (found) aliases.remove(where);
    				
    			}
    			// Showing the popup again keeps the menu open after the change; invalidate marks
    			// its layout as needing to be redone.
    			popupMenu_1.invalidate();
    			popupMenu_1.setVisible(true);
    		}  else if (upCmd.startsWith("AGGEXPR")){
    			// Two kinds of check box share this prefix: the Enter Expression box, whose
    			// command is just "AGGEXPR F", and a box already bound to an expression, whose
    			// command carries the aggregation attribute name after F. Selecting asks for an
    			// expression; deselecting undoes a bound expression.
    			st = new StringTokenizer(upCmd);
    			st.nextToken();
    			String aggFunction = st.nextToken();
    			if (e.getStateChange() == ItemEvent.SELECTED){
    				String expression = JOptionPane.showInputDialog(this,
							"Enter expression as argument for " +
							aggFunction+"(<Expression>)","Aggregation", JOptionPane.QUESTION_MESSAGE);
        			if (expression == null) {
        				checkBox.setSelected(false);
    				  	return;
        			}
        			// An empty answer is treated like cancel and the box is unchecked again.
        			if (expression.length()==0) {
        				checkBox.setSelected(false);
        				return;
        			}
        			// eliminate white spaces
        			String nospace = "";
        			StringTokenizer elimSpace = new StringTokenizer(expression, " ");
        			while (elimSpace.hasMoreTokens()) nospace += elimSpace.nextToken();
        			expression = nospace;
        			// checkExpression returns a name it cannot bind, or an empty string when it
        			// finds none.
        			String wrongAttribute = Utility_2.checkExpression(expression, this);
        			if (! wrongAttribute.equals("")){
        			  	JOptionPane.showMessageDialog(this,
        			  			"Unbound attribute " + wrongAttribute,
        			  			"Enter Expression error", JOptionPane.ERROR_MESSAGE);
        			  	checkBox.setSelected(false);
        			  	return;
        			}
        			
        			// add the expression attribute
    				String attr = "_Projection"
	  				+expressionSeqNumber()+"."+expression;
    				// The expression becomes attribute _Projection<n>.expr, e.g. _Projection4.a+b,
    				// registered in exprEnv under this node's id; the aggregation over it is then
    				// stored like any other, as "SUM _Projection4.a+b" with the attribute
    				// _AGGREGATE<m>.SUM(_Projection4.a+b).
    				exprEnv.addExpression(expression, attr, uniqueId);
    				// add aggregation and aggregation attribute
    				aggregations.add(aggFunction+" "+attr);
    				String aggattrname = "_AGGREGATE"
					+expressionSeqNumber()+"."+aggFunction+"("+attr+")";
    				aggregationAttributes.add(aggattrname);
	  				exprEnv.addExpression(aggFunction + "("+attr+")",aggattrname, uniqueId);
    				
    				JMenuItem renamed = new JMenuItem();
    				renamed.setText(aggFunction+"("+refactorText(attr)+")");
					renamed.setActionCommand("_ASAGGEXPR " + aggFunction + " " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);
					
					// The checked box becomes the entry for this expression: its text shows
					// F(expr) and its command gains the aggregation attribute name, which the
					// deselect path needs. A new Enter Expression box with the bare command is
					// appended to the same function menu, found as the invoker of the box's popup,
					// so further expressions can be added.
					JCheckBoxMenuItem exprCheckBox = new JCheckBoxMenuItem();
					checkBox.setText(aggFunction+"("+expression+")");
					checkBox.setActionCommand("AGGEXPR " + aggFunction + " " + aggattrname);
					exprCheckBox.setText("Enter Expression");
					exprCheckBox.setActionCommand("AGGEXPR " + aggFunction);
			    	exprCheckBox.addItemListener(this);
			    	JPopupMenu thisAggPopupMenu = (JPopupMenu) checkBox.getParent();
			    	JMenu thisAggMenu  = (JMenu) thisAggPopupMenu.getInvoker();
			    	thisAggMenu.add(exprCheckBox, thisAggMenu.getItemCount());

	  				// As for attribute aggregations, the rename is repeated until an alias exists.
	  				ActionEvent a = new ActionEvent(this,0,
	  						"_ASAGGEXPR " + aggFunction + " " + attr);
	  				this.actionPerformed(a);
	  				while (
	  					getAliasFromOldName(
	  							Utility_2.suffix(aggattrname)
  							).equals(""))								
	  				{
							JOptionPane.showMessageDialog(this,
							     "Aggregation functions require an alias",
							     "Error",
							     JOptionPane.ERROR_MESSAGE);
							this.actionPerformed(a);
					}
    			} else {
    				// The aggregation attribute name is rebuilt from the command tokens after F;
    				// the handling stops when its suffix is empty.
    				String aggattrname = ""; 
    				while (st.hasMoreTokens()) aggattrname += st.nextToken();
    				// attribute to remove. 
    				String suffix = Utility_2.suffix(aggattrname);
    				
    				if (suffix.equals("")) return;
    				
    				// The bound box is removed from its function menu, so an expression stays in
    				// the menu only while it is selected.
    				JPopupMenu thisAggPopupMenu = (JPopupMenu) checkBox.getParent();
			    	JMenu thisAggMenu  = (JMenu) thisAggPopupMenu.getInvoker();
			    	thisAggMenu.remove(checkBox);
    				// The command keeps the name before renaming,
    				// _AGGREGATE9.SUM(_Projection4.a+b); once an alias such as tot exists the list
    				// holds _AGGREGATE9.tot instead, rebuilt here from the alias and
    				// getAliasPrefix.
    				String alias = getAliasFromOldName(suffix);
    				if (alias.equals("")){
    					aggregationAttributes.remove(
    							aggattrname
						);
    				} else
    					aggregationAttributes.remove(
    						getAliasPrefix(alias)+"."+alias
						);
    				
    				
    				// The text between the first ( and the last ) is the projection attribute,
    				// _Projection4.a+b in the example, which keys both the aggregations entry and
    				// the expression registered in exprEnv.
    				String attr = suffix.substring(
    					suffix.indexOf('(') + 1,
    					suffix.lastIndexOf(')'));
    				aggregations.remove(aggFunction+" "+attr);
    				exprEnv.removeExpression(attr);
    				JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_ASAGGEXPR " + aggFunction + " " + attr))
    						AS.remove(cursor);
    				}
    				
    				// Here the alias entry is matched by its old name, the suffix from the
    				// command, together with the prefix.
    				Iterator<String> j = aliases.iterator();
    				String aliaspair;
    				StringTokenizer aliasst;
    				String oldname;
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				while (j.hasNext()){
    					// remove alias name
    					aliaspair = j.next();
    					aliasst = new StringTokenizer(aliaspair);
    					oldname = aliasst.nextToken();
    					if (oldname.equalsIgnoreCase(suffix)) {
    						aliasst.nextToken();
    						String thisPrefix = aliasst.nextToken();
    						if (thisPrefix.equalsIgnoreCase(
    								Utility_2.prefix(aggattrname))){
    							found = true;
    							where = w;
    						}
    					}
    					w++;
    				}
    				if (found) aliases.remove(where);
    			}
    		}  else if (upCmd.startsWith("D_AGGEXPR")){
    			// Same flow as AGGEXPR with DISTINCT: entries use the " D " marker, attribute
    			// names start with _AGGREGATED and hold DISTINCT, and renaming goes through
    			// _ASAGGEXPR_D.
    			st = new StringTokenizer(upCmd);
    			st.nextToken();
    			String aggFunction = st.nextToken();
    			if (e.getStateChange() == ItemEvent.SELECTED){
    				String expression = JOptionPane.showInputDialog(this,
							"Enter expression as argument for " +
							aggFunction+"(DISTINCT <Expression>)","Aggregation", JOptionPane.QUESTION_MESSAGE);
        			if (expression == null) {
        				checkBox.setSelected(false);
    				  	return;
        			}
        			if (expression.length()==0) {
        				checkBox.setSelected(false);
        				return;
        			}
        			// eliminate white spaces
        			String nospace = "";
        			StringTokenizer elimSpace = new StringTokenizer(expression, " ");
        			while (elimSpace.hasMoreTokens()) nospace += elimSpace.nextToken();
        			expression = nospace;
        			String wrongAttribute = Utility_2.checkExpression(expression, this);
        			if (! wrongAttribute.equals("")){
        			  	JOptionPane.showMessageDialog(this,
        			  			"Unbound attribute " + wrongAttribute,
        			  			"Enter Expression error", JOptionPane.ERROR_MESSAGE);
        			  	checkBox.setSelected(false);
        			  	return;
        			}
        			
        			// add the expression attribute
    				String attr = "_Projection"
	  				+expressionSeqNumber()+"."+expression;
    				exprEnv.addExpression(expression, attr, uniqueId);
    				// add aggregation and aggregation attribute
    				aggregations.add(aggFunction+" D "+attr);
    				String aggattrname = "_AGGREGATED"
					+ expressionSeqNumber()+"."+aggFunction+"(DISTINCT "+attr+")";
    				aggregationAttributes.add(aggattrname);
	  				exprEnv.addExpression(aggFunction + "(DISTINCT "+attr+")",aggattrname, uniqueId);
    				JMenuItem renamed = new JMenuItem();
    				renamed.setText(aggFunction+"(DISTINCT "+refactorText(attr)+")");
					renamed.setActionCommand("_ASAGGEXPR_D "
							                 + aggFunction  + " D " + attr);
					renamed.addActionListener(this);
					AS.add(renamed);
					
					JCheckBoxMenuItem exprCheckBox = new JCheckBoxMenuItem();
					checkBox.setText(aggFunction+"(DISTINCT "+expression+")");
					checkBox.setActionCommand("D_AGGEXPR " + aggFunction + " " + aggattrname);
					exprCheckBox.setText("Enter Expression");
					exprCheckBox.setActionCommand("D_AGGEXPR " + aggFunction);
			    	exprCheckBox.addItemListener(this);
			    	JPopupMenu thisAggPopupMenu = (JPopupMenu) checkBox.getParent();
			    	JMenu thisAggMenu  = (JMenu) thisAggPopupMenu.getInvoker();
			    	thisAggMenu.add(exprCheckBox, thisAggMenu.getItemCount());
	  				ActionEvent a = new ActionEvent(this,0,
	  						"_ASAGGEXPR_D " + aggFunction + " D " + attr);
	  				this.actionPerformed(a);
	  				while (
	  					getAliasFromOldName(
	  							Utility_2.suffix(aggattrname)
  							).equals(""))								
	  				{
							JOptionPane.showMessageDialog(this,
							     "Aggregation functions require an alias",
							     "Error",
							     JOptionPane.ERROR_MESSAGE);
							this.actionPerformed(a);
					}
    			} else {
    				// attribute to remove. 
    				String aggattrname = "";
    				// The attribute name is everything after F and one space, which keeps the
    				// space inside COUNT(DISTINCT ...). For a bare command such as D_AGGEXPR
    				// COUNT, 15 characters long, the start index is 10 + 5 + 1 = 16, past the end,
    				// so substring throws and the handler returns without change.
    				try{
	    				aggattrname = upCmd.substring(
	    					upCmd.indexOf(aggFunction)+aggFunction.length()+1
						);
    				} catch (Exception ee){
    					return;
    				}
    				
    				String suffix = Utility_2.suffix(aggattrname);
    				
    				if (suffix.equals("")) return;
    				
    				JPopupMenu thisAggPopupMenu = (JPopupMenu) checkBox.getParent();
			    	JMenu thisAggMenu  = (JMenu) thisAggPopupMenu.getInvoker();
			    	thisAggMenu.remove(checkBox);
    				
    				// remove alias from aggregationAttributes
    				String alias = getAliasFromOldName(suffix);

    				if (alias.equals("")){
    					aggregationAttributes.remove(
    							aggattrname
						);
    				} else aggregationAttributes.remove(
    						getAliasPrefix(alias)+"."+alias
					);
					
    				// From COUNT(DISTINCT _Projection4.a+b) the text in parentheses is DISTINCT
    				// _Projection4.a+b, and removing the keyword leaves the projection attribute.
    				String attr = suffix.substring(
    					suffix.indexOf('(') + 1,
    					suffix.lastIndexOf(')'));
    				attr = Utility_2.myReplaceAll("DISTINCT ", "", attr);
    				aggregations.remove(aggFunction+" D "+attr);
    				exprEnv.removeExpression(attr);
    		    	JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_ASAGGEXPR_D " + aggFunction + " D " + attr))
    						AS.remove(cursor);
    				}
    				Iterator<String> j = aliases.iterator();
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				String oldname;
    				while (j.hasNext()){
    					// remove alias name
    					StringTokenizer aliasst = new StringTokenizer(j.next());
    					oldname = aliasst.nextToken();
		              	if (oldname.contains("DISTINCT")){
		              		oldname += " " + aliasst.nextToken();
		              	}
    					if (oldname.equalsIgnoreCase(suffix)) {
    						aliasst.nextToken();
    						String thisPrefix = aliasst.nextToken();
    						if (thisPrefix.equalsIgnoreCase(
    								Utility_2.prefix(aggattrname))){
    							found = true;
    							where = w;
    						}
    					}
    					w++;
    				}
    				if (found) aliases.remove(where);
    				
    			}
    		} else {
    			// The remaining commands are qualified grouping attributes such as R.a or
    			// _Projection.x; prefix and p1 hold their two parts.
    			String prefix  = Utility_2.prefix(upCmd);
    			String p1 = Utility_2.suffix(upCmd);
    			// An expression attribute registered under this node's id is being unchecked: it
    			// is dropped from parameters, attributes and exprEnv, together with its alias and
    			// its AS item.
    			if (
    					upCmd.startsWith("_Projection.")
    					&& e.getStateChange() != ItemEvent.SELECTED
    					&& exprEnv.getExprId(upCmd)==uniqueId
					){
    				st = new StringTokenizer(upCmd, ".");
    				st.nextToken();
    				String exprAttr = st.nextToken();
    				while (st.hasMoreTokens()){
    					exprAttr+="."+st.nextToken();
    				}
    				// parameters holds either the short expression or the expression text kept in
    				// exprEnv; if it holds neither, an exception reports it.
    				if (parameters.contains(exprAttr)) {
    					parameters.remove(exprAttr);
    				} else if (parameters.contains(exprEnv.getExpression(upCmd))) {
    					parameters.remove(exprEnv.getExpression(upCmd));
    				} else throw new Exception("Unreachable code");
    				
    				attributes.remove(upCmd);
    				exprEnv.removeExpression(upCmd);
    				Iterator<String> j = aliases.iterator();
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				while (j.hasNext()){
    					// remove alias name
    					StringTokenizer aliasst = new StringTokenizer(j.next());
    					aliasst.nextToken();
    					String newname = aliasst.nextToken();
    					if (newname.equalsIgnoreCase(p1)) {
    						String thisPrefix = aliasst.nextToken();
    						if (thisPrefix.equalsIgnoreCase(
    								prefix)){
    							found = true;
    							where = w;
    						}
    					}
    					w++;
    				}
    				if (found) aliases.remove(where);
    				JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_AS " + upCmd))
    						AS.remove(cursor);
    				}
    				popupMenu_1.setVisible(true);
    			} else if (e.getStateChange() != ItemEvent.SELECTED){

    				// remove the item
    				if (
    						checkBox.getText().contains(".")
    						&& !prefix.startsWith("_AGGREGATE")
					) {
    					// A check box text with a dot means the qualified name was put in
    					// parameters, so that is removed and the text is cut to its second
    					// dot-separated part, e.g. R.a back to a; otherwise the short name is
    					// removed.
    					parameters.remove(upCmd);
    					String oldtext = checkBox.getText();
    					st = new StringTokenizer(oldtext,".");
    					st.nextToken();
    					checkBox.setText(st.nextToken());
    					popupMenu_1.invalidate();
    					popupMenu_1.setVisible(true);
    				} else 
    					parameters.remove(p1);
    				attributes.remove(upCmd);
    				popupMenu_1.setVisible(true);
    				JMenuItem cursor;
    				for (int i = 0; i < AS.getItemCount(); i++){
    					cursor = AS.getItem(i);
    					if (cursor.getActionCommand().equals(
    							"_AS " + upCmd))
    						AS.remove(cursor);
    				}
    				Iterator<String> j = aliases.iterator();
    				String aliaspair;
    				StringTokenizer aliasst;
    				int w = 0;
    				int where = 0;
    				boolean found = false;
    				// does the attribute belong to an expression?
    				if (upCmd.startsWith("_Projection.")){
    					// For an expression attribute the alias entry is found by its new name,
    					// and the check box command, which the rename had switched to the new
    					// name, is set back to prefix.oldname.
    					while (j.hasNext()){
    						// remove alias name
    						aliaspair = j.next();
    						aliasst = new StringTokenizer(aliaspair);
    						String oldname = aliasst.nextToken();
    						String newname = aliasst.nextToken();
    						if (newname.equalsIgnoreCase(p1)) {
    							String thisPrefix = aliasst.nextToken();
    							if (thisPrefix.equalsIgnoreCase(
    									prefix)){
    								found = true;
    								where = w;
    								checkBox.setActionCommand(prefix+"."+oldname);
    							}
    						}
    						w++;
    					}
    				} else {
    					// For a table attribute the entry is found by its old name, and the new
    					// name the rename added to parameters and attributes is removed as well.
    					while (j.hasNext()){
    						// remove alias name
    						aliasst = new StringTokenizer(j.next());
    						if (aliasst.nextToken().equalsIgnoreCase(p1)) {
    							String newname = aliasst.nextToken();
    							String thisPrefix = aliasst.nextToken();
    							if (thisPrefix.equalsIgnoreCase(
    									prefix)){
    								parameters.remove(newname);
    								attributes.remove(thisPrefix+"."+newname);
    								found = true;
    								where = w;
    							}
    						}
    						w++;
    					}
    				}
    				
    				if (found) aliases.remove(where);
    				
    				
    			} else {
    				// Change text and button
    				if (attributes.contains(upCmd)){
        				JOptionPane.showMessageDialog(this,
        						"That attribute has an ambigious name",
        						"Error", JOptionPane.ERROR_MESSAGE);
    					return;
    				}
    				// When another attribute with the same short name is already grouped, the
    				// qualified name goes into parameters and onto the check box so the two stay
    				// distinguishable; if that qualified name is already there, nothing changes.
    				JMenuItem renamed = new JMenuItem();
    				if (parameters.contains(p1)){
    					// already a prefix
    					if (parameters.contains(upCmd)) return;
    					parameters.add(upCmd);
    					checkBox.setText(upCmd);
    					renamed.setText(refactorText(upCmd));
    					popupMenu_1.invalidate();
    					popupMenu_1.setVisible(true);
    				} else {
    					// Otherwise the qualified name is used only when the check box already
    					// shows one, as updateMenu does for correlation variables and repeated
    					// suffixes.
    					if (
    							checkBox.getText().indexOf('.') !=- 1
    							&& !prefix.startsWith("_AGGREGATE")
    					){
    						// already a prefix
    						parameters.add(upCmd);
    					} else parameters.add(p1);
    					renamed.setText(refactorText(p1));
    				}
    				// In both cases attributes gets the qualified name, one entry per parameter,
    				// keeping the two lists aligned.
    				attributes.add(upCmd);
    				popupMenu_1.setVisible(true);
    				// actionPerformed splits this _AS q command into prefix and old name.
    				renamed.setActionCommand("_AS " + upCmd);
					renamed.addActionListener(this);
					AS.add(renamed);
					PhysicalTreeNode child;
					if (left != null) child = left;
			        else if (right != null) child = right;
			        else return;
			        // If the grouping attributes, in selection order, form a prefix of the child's
			        // sort order, the output keeps that order; otherwise ordered is emptied and
			        // the user is asked to make sure the operand is sorted on them.
			        if (Utility_2.isPrefixOf(attributes, child.ordered))
			        	ordered = new LinkedList<String>(attributes);
	        		else {
	        			ordered = new LinkedList<String>();
	        			JOptionPane.showMessageDialog(this, "Are you sure that the records of the operand are sorted on the grouping attributes?", "Warning", JOptionPane.INFORMATION_MESSAGE);
	        		}
    			}
    		}
    		
    		// Reached by every branch that did not return early.
    		generateTexts();
            
    		if (parent != null) parent.updateMenu(this);
            
    	} catch(Exception ex){
    		Frame f = new java.awt.Frame();
    		f.setSize(200,200);
    		java.io.StringWriter sw = new java.io.StringWriter();
    		java.io.PrintWriter pw=new PrintWriter(sw);
    		ex.printStackTrace(pw);
    		ex.printStackTrace();
    		new ExceptionMessageBox(f, sw.toString());
    	}
    } 

	/**
	 * Rebuilds label and tooltip from the node state. E.g. grouping R.a renamed a2, plus SUM over
	 * R.b aliased tot, with R not a correlation variable, appends ({a AS a2}, {SUM(b) AS tot}) to
	 * the label heading and gives the tooltip GroupBy({R.a AS a2}, {SUM(R.b) AS R.tot}). The
	 * grouping part walks parameters and attributes in step, so both lists must have the same
	 * length and order.
	 */
	private void generateTexts(){
	  String buttonText = "";
	  String toolTipText = "";
	  String a;
	  Iterator<String> param = parameters.iterator();
	  Iterator<String> attr = attributes.iterator();
	  String thisattr, p, prefix, p2, a2;
	  if (param.hasNext()) {
		  buttonText += "{";
		  toolTipText += "{";
	  }
	  // parameters of the groupby expression
	  while(param.hasNext()){
		  p = param.next();
		  // a looks up the shown name as an alias and a2 the suffix of the qualified name; when
		  // the first finds nothing, the second is used.
		  a = this.getAlias(p);
		  thisattr = attr.next();
		  prefix = Utility_2.prefix(thisattr);
		  p2 = Utility_2.suffix(thisattr);
		  a2 = this.getAlias(p2);
		  if (a.equals("")) a = a2;
		  // A renamed expression attribute shows its expression text from exprEnv, then AS and the
		  // new name.
		  if (prefix.equals("_Projection") && !a2.equals("")){
			  buttonText += exprEnv.getExpression(thisattr)+ " AS "+p2+ " ";
		  } else {
			  if (! a.equals("")){
				if (
					a.equals(p) ||
					Utility_2.findCorrelations(this).contains(prefix)){
					buttonText += prefix+"."+a2+" AS "+p2;
				} else buttonText += a+ " AS "+p;
			  }
			  else buttonText += p;
		  }
		  if (! a2.equals("")){
			  toolTipText += prefix + "." + a2 + " AS "+p2;
		  } else toolTipText += thisattr;
		  buttonText += ", ";
		  toolTipText += ", ";
	  }
	  // The length test removes the trailing ", " and closes the brace only when something was
	  // written; with no parameters this part stays empty.
	  if (buttonText.length()>2){
		  buttonText = buttonText.substring(0,buttonText.length()-2);
		  buttonText += "}";
	  }
	  if (toolTipText.length()>2){
		  toolTipText = toolTipText.substring(0,toolTipText.length()-2);
		  toolTipText += "}";
	  }
	  String buttonText1 = buttonText;
	  String toolTipText1 = toolTipText;
	  toolTipText = "";
	  buttonText = "";
	  Iterator<String> agg = aggregations.iterator();
	  int idx = 0;
	  StringTokenizer st;
	  String aggFunction, aggregation, att, distinct, a3, aggPrefix, aggParam;
	  if (agg.hasNext()) {
		  // The separating comma is added only when a grouping part exists.
		  if (buttonText1.length()>2) buttonText += ", ";
		  if (toolTipText1.length()>2) toolTipText += ", ";
		  buttonText += "{";
		  toolTipText += "{";
	  }
	  // aggregations of the groupby expression
	  while(agg.hasNext()){
		  aggregation = agg.next();
		  st = new StringTokenizer(aggregation);
		  aggFunction = st.nextToken();
		  att = st.nextToken();
		  distinct = "";
		  // The label shows the argument without its prefix, e.g. R.b as b, while the tooltip
		  // keeps R.b; * has no prefix.
		  if (att.equals("D")){
		    att = st.nextToken();
		    distinct = "DISTINCT ";
		  }
		  aggPrefix = "";
		  aggParam = "";
		  if (!att.equals("*")){
			  st = new StringTokenizer(att,".");
			  aggPrefix = st.nextToken();
			  aggParam = st.nextToken();
			  while (st.hasMoreTokens()){
				  aggParam += "." + st.nextToken();
			  }
		  } else {
			  aggParam = "*";
		  }
		  buttonText += aggFunction + "("+distinct+aggParam+") ";
		  toolTipText += aggFunction + "("+distinct+att+") ";
		  // The alias is looked up by the old name built as it was stored, F(arg) or F(DISTINCT
		  // arg); an argument of *.* is reduced to * first.
		  if (att.equals("*.*")) att="*";
		  a3 = this.getAliasFromOldName(aggFunction+"("+distinct+att+")");
		  if (!a3.equals(""))
		    {buttonText += "AS " + a3;
		     toolTipText += "AS " + aggPrefix + "." + a3;}
		  idx++;
		  buttonText += ", ";
		  toolTipText += ", ";
	  }
	  if (buttonText.length()>2){
		  buttonText = buttonText.substring(0,buttonText.length()-2);
		  buttonText += "}";
	  }
	  if (toolTipText.length()>2){
		toolTipText = toolTipText.substring(0,toolTipText.length()-2);
		toolTipText += "}";
	  }
	  this.setText(
	      typeToString()
	      + "(" + buttonText1 
	      + buttonText
	      + ")"
	      );
	      
	    this.setToolTipText(
	           typeToStringSimple()
	           + "(" + toolTipText1 
	           + toolTipText 
	           + ")"
	      );
	  }
    
	/** add a check box menu for every parameter, plus a "AS" menu to rename the att */
	public void updateMenu(PhysicalTreeNode child) {
		// Rebuilds the node for the given child: attributes this node registered in exprEnv are
		// dropped, all grouping, alias and aggregation state is cleared, so earlier choices are
		// lost, and the popup is rebuilt from the child's attributes. The parent is told before
		// the menu is built, since this node's attributes have just been reset.
		Iterator<String> a = attributes.iterator();
		String thisAttr;
		int id;
		while (a.hasNext()){
			thisAttr = a.next();
			id = exprEnv.getExprId(thisAttr);
			if (id == uniqueId){
				exprEnv.removeExpression(thisAttr);
			}
		}
		super.updateMenu(child);
		LinkedList<String> menuAttributes = null;
		parameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		aliases = new LinkedList<String>(); 
		aggregations = new LinkedList<String>();
		aggregationAttributes = new LinkedList<String>();
		// With no child the node keeps its emptied lists and gets no new menu.
		if (child == null) return;
		this.setText(typeToString());
		this.setToolTipText(typeToStringSimple());
		if (parent != null) parent.updateMenu(this);
		if (child.getAttributes()== null) return;
		LinkedList<String> attrTypes = null;
		// put the child attributes in a LinkedList
	    menuAttributes = child.getAttributes();
	    // oldattributes keeps a copy of the child's attributes as they were when this menu was
	    // built.
	    oldattributes=new LinkedList<String>(menuAttributes);
	    // get an iterator for these attributes
	    Iterator<String> i = menuAttributes.iterator();
	    String attrtable;
	    String prefix;
	    String suffix;
	    // init the popup menu
	    JMenuItem j_cursor = null;
	    popupMenu_1 = new JPopupMenu();
       	addPopup(this, popupMenu_1);
       	// init sub menu for grouping attributes
       	groupings = new JMenu();
       	groupings.setText("Groupings");
       	popupMenu_1.add(groupings);
       	// Each child attribute gets a Groupings check box whose command is the qualified name,
       	// which itemStateChanged reads back.
       	while(i.hasNext()){
       		j_cursor = new JCheckBoxMenuItem();
          	groupings.add(j_cursor);
          	attrtable = i.next();
          	prefix = Utility_2.prefix(attrtable);
          	suffix = Utility_2.suffix(attrtable);
          	// check if this attribute source table is a variable of correlation
          	LinkedList<String> correlations =
          		Utility_2.findCorrelations(this);
          	// and if there is not an alias
          	if (
          		correlations.contains(prefix)
      			&& Utility_2.getAlias(attrtable,this).equals(""))
          		{j_cursor.setText(refactorText(attrtable));}
          	else	
          		{j_cursor.setText(refactorText(suffix));}
          	// parameters is borrowed here to remember the suffixes seen so far; on a repeated
          	// suffix, such as a from both R.a and S.a, the new box and earlier boxes showing a
          	// switch to the qualified names. It is emptied again after the loop.
          	if (parameters.contains(suffix)){
          		// the suffix is ambiguous: show the full name
        		j_cursor.setText(attrtable);
        		// change also the name of the item already added
        		JMenuItem cursor_as;
        		for (int k = 0; k < groupings.getItemCount(); k++){
        			Component c = groupings.getItem(k);
        			if (c instanceof JMenuItem){
        				cursor_as = groupings.getItem(k);
        				if (cursor_as.getText().equals(suffix)){
                			cursor_as.setText(refactorText(cursor_as.getActionCommand()));
        				}
        			}
      			}
          	}
          	parameters.add(suffix);
          	j_cursor.addItemListener(this);
          	j_cursor.setActionCommand(attrtable);
       	}
       	parameters = new LinkedList<String>();

       	// ADD A MENU FOR "AS" ALIASES
       	j_cursor = new JCheckBoxMenuItem();
       	AS = new JMenu();
       	AS.setText("AS");
       	
       	JSeparator sep = new JSeparator();
		// One submenu per function in Constants.aggregationFunctions: the first two offer only
		// integer attributes, the third also has a (*) item, and all but the last two get a
		// DISTINCT variant.
		String[] aggregationFunctions = Constants.aggregationFunctions;
		int len = aggregationFunctions.length;
		JMenu agg  = new JMenu();
      	agg.setText("Aggregations");
      	popupMenu_1.add(agg);
      	JMenu aggd  = new JMenu();
      	aggd.setText("Aggregations with DISTINCT");
      	agg.add(aggd);
      	// GET OLD ATTRIBUTES TYPES 
		try{
			// The loop below pairs each type with the attribute at the same index of
			// menuAttributes.
			attrTypes = Utility_2.getAttributeTypes(
					menuAttributes,
					this
				);
		} catch (Exception ex){
    		Frame f = new java.awt.Frame();
    		f.setSize(200,200);
    		java.io.StringWriter sw = new java.io.StringWriter();
    		java.io.PrintWriter pw=new PrintWriter(sw);
    		ex.printStackTrace(pw);
    		ex.printStackTrace();
    		new ExceptionMessageBox(f, sw.toString());
		}
		LinkedList<String> intAttributes = new LinkedList<String>();
		for (int l=0; l < attrTypes.size(); l++){
			if(
				attrTypes.get(l).equals("integer")
			)
			{
				intAttributes.add(menuAttributes.get(l));
			}
		}
		JMenu thisFunction;
		for (int k=0; k<len;k++){
			thisFunction = new JMenu();
			thisFunction.setText(aggregationFunctions[k]);
			agg.add(thisFunction);
			if (k<2){//integer only aggregation
				i = intAttributes.iterator();
			} else {
				i = menuAttributes.iterator();
			}
			if (k ==2){
				j_cursor = new JCheckBoxMenuItem();
				thisFunction.add(j_cursor);
				j_cursor.setText(aggregationFunctions[k]+"(*)");
				j_cursor.setActionCommand("AGGREGATE "+aggregationFunctions[k]+" *");
				j_cursor.addItemListener(this);
			}
			while(i.hasNext()){
				attrtable = i.next();
				// Aggregate attributes for which findOriginal returns the name unchanged are not
				// offered as arguments.
				if (
					Utility_2.prefix(attrtable).
						startsWith("_AGGREGATE")
					&& Utility_2.findOriginal(attrtable, this).equals(attrtable)
				) continue;
				j_cursor = new JCheckBoxMenuItem();
				thisFunction.add(j_cursor);
				StringTokenizer st = new StringTokenizer(attrtable,".");
				st.nextToken();
				String attr = st.nextToken();
				while (st.hasMoreTokens()){
					attr += "." + st.nextToken();
				}
				j_cursor.setText(aggregationFunctions[k]+"("+attr+")");
				j_cursor.addItemListener(this);
				// The command carries the qualified name, while the text shows only what follows
				// the first dot.
				j_cursor.setActionCommand(
						"AGGREGATE "
						+ aggregationFunctions[k]
						+ " " + attrtable 
				);
			}
		}
		for (int k=0; k<len-2;k++){
			thisFunction = new JMenu();
			thisFunction.setText(aggregationFunctions[k]+" DISTINCT");
			aggd.add(thisFunction);
			if (k<2){//integer only aggregation
				i = intAttributes.iterator();
			} else {
				i = menuAttributes.iterator();
			}

			while(i.hasNext()){
				attrtable = i.next();
				if (
					Utility_2.prefix(attrtable).
						startsWith("_AGGREGATE")
					&& Utility_2.findOriginal(attrtable, this).equals(attrtable)
				) continue;
				j_cursor = new JCheckBoxMenuItem();
				thisFunction.add(j_cursor);
				StringTokenizer st = new StringTokenizer(attrtable,".");
				st.nextToken();
				String attr = st.nextToken();
				while (st.hasMoreTokens()){
					attr += "." + st.nextToken();
				}
				j_cursor.setText(aggregationFunctions[k]
					+"(DISTINCT "+attr+")");
				j_cursor.addItemListener(this);
				// Handled by the D_AGGREGATE branch of itemStateChanged.
				j_cursor.setActionCommand(
						"D_AGGREGATE "
						+aggregationFunctions[k]+" "+ attrtable);
			}
		}

		
		// ADD ADDITIONAL ITEMS TO POPUP MENU
    	popupMenu_1.add(sep);
    	// AS starts empty; items are appended as attributes and aggregations are selected.
    	popupMenu_1.add(AS);
    }

    /**
     * Grouping adds no access cost of its own: the child's cost is returned, or 0 without a child.
     */
    @Override
    public double AccessCost() {
        if (left != null)
            return left.AccessCost();
        else if (right != null)
            return right.AccessCost();
        else
            return 0;
    }

    /**
     * Estimates result records as half the child's estimate or the number of distinct grouping
     * keys, whichever is smaller, rounded up. An index whose columns equal the grouping columns
     * gives the key count directly; otherwise one-column indexes on each grouping column multiply
     * their counts, and a column with no usable index sets the count to its table's record count.
     * E.g. child 1000 records, grouping on R.a with a one-column index of 50 keys: ceil(min(500,
     * 50)) = 50.
     */
    @Override
    public double Erec() {
    	
        // Grouping attributes are mapped to their names before renaming, as in createPhysicalOp.
        Vector<String> attributi = new Vector<String>();
        Vector<String> AttrRggruppamento = new Vector<String>();
        Iterator<String> i = attributes.iterator();
        LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		String thisAttr;
		while (i.hasNext()){
			thisAttr = i.next();
			if (
				!getAlias(Utility_2.suffix(thisAttr)).
					equals("")
			){
				thisAttr =
				    Utility_2.prefix(thisAttr)
					+"."+getAlias(Utility_2.suffix(thisAttr));
			} 
			if (thisAttr.startsWith("_AGGREGATE")){
				thisAttr = Utility_2.suffix(thisAttr);
			} 
			attributi.add(thisAttr);
		}
		
        String LeftDot="";
        String Attributo="";
        String AttributoDot="";
        String NOMETABLE="";
        String idxName="";
        double Nrec=1.0;
        double NKEY=1.0;
        // diventa true quando si trova un indice con esattamente
        // gli attributi di raggruppamento
        boolean FineControlloAttrRagg=false;
        
        // The set compared with each index holds only the column suffixes.
        for(int j=0;j<attributi.size();j++){
          AttributoDot = (String)attributi.elementAt(j);
          Attributo = Utility_2.suffix(AttributoDot);
          AttrRggruppamento.add(Attributo);
        }
        
        // The loop ends at the first exact index match.
        for(int j=0;j<attributi.size() && !FineControlloAttrRagg;j++){
          
          AttributoDot = (String)attributi.elementAt(j);
          Attributo = Utility_2.suffix(AttributoDot);
          
          // A correlation variable prefix is mapped to its table before the catalog lookup.
          LeftDot = Utility_2.prefix(AttributoDot);
          // check if this attribute source table is a variable of correlation
          if(CorrelationVars.contains(LeftDot))
            NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
          else
            NOMETABLE = LeftDot;
          // cerca un indice che abbia come chiave gli attributi
          // di raggruppamento o il singolo attributo
          boolean NOTtrovato = true;
          // Catalog errors are printed and leave NKEY as it was for this column.
          try{
            // restituisce tutti gli indici
            // relativi ad una tabella.
            Vector indexs = GC_SYSINDEXS.getAllIndexs(NOMETABLE);
            Nrec = (double)GC_SYSTABLE.getEreg(NOMETABLE);
            
            for (int x=0;x<indexs.size() && NOTtrovato;x++){
              idxName = (String)indexs.elementAt(x);
              // attrs contiene tutti gli attributi dell'indice
              Vector attrs=GC_SYSKEYS.getColName(idxName);
              // indice che ha colonne = AttrRggruppamento
              
              if(attrs.containsAll(AttrRggruppamento) && AttrRggruppamento.containsAll(attrs))
              {
                NKEY=(double)GC_SYSINDEXS.getNKey(idxName);
                NOTtrovato = false;
                FineControlloAttrRagg = true;
              }
              else if(attrs.size()==1)
              {
                // indice che ha come sola chiave l'attributo
                // preso in questo ciclo
                if(((String)attrs.elementAt(0)).equals(Attributo))
                {
                  NKEY*=(double)GC_SYSINDEXS.getNKey(idxName);
                  NOTtrovato =false;
                }
                else
                  NOTtrovato = true;
              }
              else NOTtrovato = true;
            }
            // nessun indice trovato: si prende l'ereg
            if(NOTtrovato)
              NKEY = Nrec;
          }catch(Exception ex)
          {System.out.println(ex);}
        }
        // With no grouping attributes NKEY stays 1, so the estimate is at most 1; a zero key count
        // is raised to 1 as well.
        if(NKEY==0)
          NKEY=1;
        // Without a child the estimate is 1.
        if (left  != null){
          return java.lang.Math.ceil(
              Math.min((double)left.Erec()/2,(double)NKEY)
          );
        } else if(right  != null){
          return java.lang.Math.ceil(
              Math.min((double)right.Erec()/2,(double)NKEY)
          );
        } else {
          return 1;
        }   
    }

    @Override
    public String ErecEstimateFormula() {
    	return "Erec(O) = ";
    	
    }
    
    @Override
    public String AccessCostEstimateFormula() {
    	return "C(O) = ";
    }
    
    /**
     * Pages are the result record size times Erec, divided by 486 and rounded up; the product is a
     * double, so nothing is truncated before ceil. E.g. size 30 and 50 records give ceil(1500 /
     * 486) = 4.
     */
    @Override
    public int NPag() {
        int Nreg=0;
        int nPag=0;
        int SizeResultRecord=SizeOfResultType(ResultAttributesType);
        nPag=(int)Math.ceil((SizeResultRecord*Erec()/486));
        return nPag;
    }

    /**
     * Names each output column as the parent will see it: an attribute whose full name the operand
     * also produces keeps it, any other keeps only its suffix. E.g. with operand result R.a and
     * S.b, R.a stays R.a while _AGGREGATE7.tot becomes tot.
     */
    @Override
    public LinkedList<String> getResultAttributes() {
        LinkedList<String> AttributesThis=getAttributes();
        // attributi che saranno nel risultato di questo nodo
        LinkedList<String> attributesResult = new LinkedList<String>();
        LinkedList<String> attrOperando = new LinkedList<String>();
        if(left != null)
            attrOperando=left.getResultAttributes();
        else if(right != null)
            attrOperando=right.getResultAttributes();
        LinkedList<String> attrOperandoSuffix=Utility_2.mapSuffix(attrOperando);
        Iterator<String> i = AttributesThis.iterator();
        String attrThis;
        String suffixattrThis;
        while (i.hasNext()){
          attrThis = i.next();
          suffixattrThis = Utility_2.suffix(attrThis);
        // cerco se l'attributo è presente nell'operando
        if(attrOperandoSuffix.contains(suffixattrThis)){
          if (attrOperando.contains(attrThis)){
            // presente nell'operando con lo stesso nome completo
            attributesResult.add(attrThis);
          } else {
          // aggiunge solo il suffisso
          attributesResult.add(suffixattrThis);
          }
        } else {
           attributesResult.add(suffixattrThis);
        }
      }
      return attributesResult;
    }
}
