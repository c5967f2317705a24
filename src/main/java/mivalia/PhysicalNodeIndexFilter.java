/*
 * Models an index-filter leaf of a physical query-plan tree editor: a Swing label whose popup
 * menus let the user pick a table, a tuple variable, an index and a restriction or join condition.
 * From those choices it builds a PhyOp_IndexFilter or PhyOp_IndexFilterNL operator and computes
 * cost estimates. Menu events go through actionPerformed and itemStateChanged, which fill the
 * five-slot parameters list and then call generateTexts to rebuild the label, the tooltip and the
 * condition string. updateMenu rebuilds every menu from the catalog and resets the slots.
 * createPhysicalOp, AccessCost and Erec each parse the condition string that generateTexts leaves
 * behind.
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
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_IndexFilter;
import value.physicalOperators.PhyOp_IndexFilterNL;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodeIndexFilter extends PhysicalTreeNode {

	private static final long serialVersionUID = 575262598057894207L;
	/**
	 * After createPhysicalOp at most one of physop and physopNL is non-null; getPhysicalOp returns
	 * whichever one is set.
	 */
	private transient PhyOp_IndexFilter physop = null;
	private transient PhyOp_IndexFilterNL physopNL = null;
    /**
     * Parsed form of condition, rebuilt on each createPhysicalOp call; it becomes a true constant
     * when parsing fails.
     */
    protected transient phrase.Expression cond;
    /**
     * First is the catalog table name and second is the tuple variable or null; the whole pair is
     * null until a table is chosen from the Table menu.
     */
    protected StringPair tablename = null;
    /**
     * The empty string means no index is chosen; typeToString, getResultAttributes and the JOIN
     * check all test for it.
     */
    protected String index = "";
    /**
     * Passed unchanged to both operator constructors.
     */
    protected String mod = "f";
    
	protected JMenu param1;
	protected JMenu operator;
	protected JMenu param2;
	protected JMenu idx;
	
	/**
	 * joinCondition is set while the join check item is selected. joinUpdated also means
	 * updateJoinCondition has filled slots 0, 1, 2 and 4 from the partner side; updateMenu clears
	 * it.
	 */
	protected boolean joinCondition =  false;
	protected boolean joinUpdated =  false;

	/**
	 * Bare attribute names that occur under more than one prefix, so generateTexts must show them
	 * qualified; updateMenu rebuilds this list.
	 */
	protected LinkedList <String> needsPrefix;
	
    ButtonGroup p1g;
    ButtonGroup o;
    ButtonGroup p2;
    ButtonGroup idxG;
    
    JCheckBoxMenuItem exp;
    
    /**
     * The same item is reused across menu rebuilds, and updateMenu adds this node as its listener
     * on every call. This is why actionPerformed drops repeated _AS events that carry the same
     * timestamp.
     */
    protected JMenuItem AS = new JMenuItem();

    /**
     * Leaf node (arity 0) with five parameter slots: 0 first operand, 1 operator, 2 second
     * operand, 3 free-form condition, 4 qualified join attribute. updateMenu(this) passes the node
     * as its own child, so the first attribute list comes from this node.
     */
    public PhysicalNodeIndexFilter(Font treeFont,
    		PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);     
        arity = 0;
        setHorizontalAlignment(CENTER);

        parameters.add("");
        parameters.add("");
        parameters.add("");
        parameters.add("");
        parameters.add("");
        popupMenu_1 = new JPopupMenu();
        addPopup(this, popupMenu_1);
        updateMenu(this);

    
    }

    /**
     * Prefers the plain operator; before createPhysicalOp runs, both are null and this returns
     * null.
     */
    public PhysicalOperator getPhysicalOp() {
    	if (physop != null)
    		return physop;
    	else
    	  return physopNL;
    }

	/**
	 * Strips qualifiers from identifiers in condition. The tokenizer returns delimiters as tokens,
	 * so spacing and operators are rebuilt unchanged. A token counts as an identifier when it
	 * starts with _AGGREGATE or when Utility_2.findOriginal maps it to something else, and it is
	 * then replaced by its suffix. For example "R.a >= 5" splits into R.a, space, >, =, space, 5;
	 * if R.a is resolved, the result is "a >= 5".
	 */
	protected void refactorCond() {
    	
    	StringTokenizer st = new StringTokenizer (condition,"+-*/^()><=, \n",true);
    	String newCond = "";
    	while (st.hasMoreTokens()) {
    		String thisToken = st.nextToken();
    		if (thisToken.startsWith("_AGGREGATE") || !Utility_2.findOriginal(thisToken,this).equals(thisToken)) { // it's an identifier
    			thisToken = Utility_2.suffix(thisToken);
    		}
    		newCond = newCond + thisToken;
    	}
    	condition = newCond;
    	
    }
    
    /**
     * Parse errors and a condition that parses to a lone identifier both become the constant true,
     * so the operator is built with a usable condition. The nested-loop variant is chosen when the
     * parent is a PhysicalNodeIndexNestedLoop, or a PhysicalNodeFilter whose own tree parent is
     * one; otherwise the plain variant is built.
     */
    public void createPhysicalOp() throws Exception {
    
    	// For a linked join, the text to parse is slot 0, the operator and the quoted literal 'c';
    	// slots "a" and "=" give "a = 'c'".
    	if (joinUpdated) {
    		condition=parameters.get(0)+" "+parameters.get(1)+" 'c'";
    	}

    	refactorCond();
    	
    	InputStream in = new ByteArrayInputStream(condition.getBytes());
		Tokenizer t = new Tokenizer(in);
		
		// Both are cleared so that an operator built earlier under another parent is not returned.
		physopNL = null;
		physop = null;
        MyPrintWriter output = new MyPrintWriter();
		try {
			cond = ParseExpression.parse(t,false,false,output);
		} catch (Exception e) {
			
			cond=new BoolConst(true);
		}
        // A bare identifier alone is not a predicate, so it is replaced by true.
        if (cond instanceof IdeExp)
            cond=new BoolConst(true);    
        if (parent != null) {
        	if (parent instanceof PhysicalNodeIndexNestedLoop) {
        		physopNL = new PhyOp_IndexFilterNL (tablename, index, mod, cond, output);
        	}
        	else 
        		if ((parent.getTreeParent() != null) && (parent instanceof PhysicalNodeFilter) && (parent.getTreeParent() instanceof PhysicalNodeIndexNestedLoop)) {
        			physopNL = new PhyOp_IndexFilterNL (tablename, index, mod, cond, output);
        		}
        }
        
        if (physopNL == null)
    	  physop = new PhyOp_IndexFilter (tablename, index, mod, cond, output);
        
        // The displayed join condition is then restored as slot 0 = slot 4; for example "a" and
        // "S.b" give "a = S.b".
        if (joinUpdated) condition=parameters.get(0)+" = "+parameters.get(4); 
    }
    

    public String getCorrelation() {
        if (tablename != null)
            return tablename.second();
        else
            return null;
    }
    
    public String getTableName() {
        if (tablename != null)
            return tablename.first();
        else
            return null;
    }


    /**
     * Timestamp of the last handled _AS event, used to ignore duplicate deliveries.
     */
    long lastEvent = 0;
    
    /**
     * Two kinds of command arrive here: _AS from the Tuple Variable item, and anything else, which
     * is taken as a table name from the Table menu.
     */
    public void actionPerformed(ActionEvent e) {
    	String upCmd = e.getActionCommand();

    	if (upCmd.equals("_AS")) {
    		// Each repeated registration of this listener delivers the same event again with the
    		// same getWhen, so only the first delivery opens the dialog.
    		if (lastEvent == e.getWhen())
    			return;
    		lastEvent = e.getWhen();
    		String expression = (String)JOptionPane.showInputDialog(this, 
    				"Enter name for tuple variable ", 
    				"Enter Name", 
    				JOptionPane.QUESTION_MESSAGE);
    		if (expression == null)
    			return;

    		if (tablename == null)
    			return;
    		String oldCorr = tablename.second();

    		tablename.updSecond(expression);
    		// When no tuple variable existed yet, the table name itself is the prefix that gets
    		// replaced in the attribute names.
    		if (oldCorr == null) 
    			oldCorr = tablename.first();
    		for (int k = 0; k < attributes.size(); k++) {
    			// replaceFirst treats oldCorr as a regular expression and replaces its first match
    			// anywhere in the string; with oldCorr "R" and new name "X", "R.a" becomes "X.a".
    			String newattr = attributes.get(k).replaceFirst(oldCorr,expression);
    			attributes.set(k,newattr);
    		}
    		// The parent rebuilds its menus against the renamed attributes.
    		if (parent != null) {
    			parent.updateMenu(this);
    		}
    		popupMenu_1.setVisible(true);
    		generateTexts();

    		return;


    	}

    	// Choosing a table resets the tuple variable, the index and the index columns, and reloads
    	// the attribute list from the catalog as table-qualified names; table R with columns a and
    	// b gives R.a and R.b.
    	try {
    		setText(typeToString()+"("+upCmd+")");
    		setToolTipText(typeToStringSimple()+"("+upCmd+")");

    		attributes = new LinkedList<String>();
    		tablename = new StringPair(upCmd,null);
    		index="";
    		indexAttributes = new LinkedList<String>();
    		
       		Vector attributesJRS= GC_SYSCOLS.getAttrRel(upCmd);
			Iterator<String> i = attributesJRS.iterator();
			while (i.hasNext()) {
				attributes.add(upCmd+"."+(String)i.next());
		
    		}


    		// Rebuilding the menus lists the new table's indexes in the Index submenu.
    		updateMenu(this);
 
    		popupMenu_1.setVisible(true);

    		generateTexts();

    	} catch(Exception ex) {

    		// A failure is shown, with its stack trace, in an ExceptionMessageBox; fields already
    		// changed above stay changed.
    		Frame f= new Frame();
    		f.setSize(200,200);
    		StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		ex.printStackTrace(pw);
    		ex.printStackTrace();
    		new ExceptionMessageBox(f, sw.toString());

    	}

    }

    /**
     * Key columns of the chosen index in catalog order, as GC_SYSKEYS returns them; empty until an
     * index is picked.
     */
    protected LinkedList <String> indexAttributes = new LinkedList<String>();

    public boolean isJoin() {
    	return joinCondition;
    }
    /**
     * Returns the raw list when no table is set. Otherwise it returns a new list with each column
     * qualified by the table name, not the tuple variable; columns a and b on R become R.a and
     * R.b.
     */
    public LinkedList<String> getIndexAttributes() {
    	if (tablename == null) {
    		return indexAttributes;
    	}
    	LinkedList<String> withPrefix = new LinkedList<String>();
    	Iterator<String> i = indexAttributes.iterator();
    	while (i.hasNext())
    		withPrefix.add(tablename.first()+"."+i.next());
    	return withPrefix;
    }
    public void setCondition (String cond) {
    	this.condition=cond;
    }
    public boolean isJoinLinked() {
    	return joinUpdated;
    }
    /**
     * An empty attr unlinks the join and clears only slot 2. Otherwise slot 0 gets the first index
     * column, slot 1 the operator, slot 2 the attribute without its prefix and slot 4 the full
     * attribute. For example "=" with "S.b" and index column a gives a, =, b and S.b.
     * indexAttributes must not be empty here, because getFirst throws on an empty list.
     */
    public void updateJoinCondition (String arit, String attr) {
    	if (attr.equals("")) {
        	joinUpdated=false;
        	parameters.set(2,"");
        	generateTexts();
        	return;
    	}
    	joinUpdated = true;
    	parameters.set(2,attr);
    	parameters.set(1,arit);
    	parameters.set(0,indexAttributes.getFirst());
    	if (attr.indexOf('.') != -1) {
    		parameters.set(2,attr.substring(attr.indexOf('.')+1));
    	}
    	parameters.set(4,attr);
    	

    	// The cast sends the call to PhysicalNodeIndexOnlyFilter's own generateTexts. The private
    	// method here cannot be overridden, so a plain call would always run this class's version.
    	if (this instanceof PhysicalNodeIndexOnlyFilter)
    		((PhysicalNodeIndexOnlyFilter)this).generateTexts();
    	else
    		generateTexts();
    }
    
    /**
     * Rebuilds the label, the tooltip and the condition string from the parameter slots. The label
     * is HTML, so comparison operators are escaped, and qualified attributes are shown without
     * their prefix unless their bare name is in needsPrefix. In join mode the text is either the
     * linked equality or the symbol ψ.
     */
    private void generateTexts() {
    	Iterator <String> i = parameters.iterator();
    	String buttonText="";
    	String toolTipText="";
    	String p1="";
    	boolean condTrue=true;
    	// When every slot is empty the condition is the constant true; slot 0 holds "true" only
    	// while the text is built and is cleared again further down.
    	for (int j=0;j<parameters.size();j++) {
    		if (!parameters.get(j).equals("")) {

    			condTrue=false;
    			break;
    		}
    	}
    	if (condTrue) {
    		condition = "true";
    		parameters.set(0,"true");
    	}
    	if (!joinCondition)
    	{ 
    		// A free-form condition in slot 3 takes the place of the three-part condition. It is
    		// escaped for the label but kept raw in the tooltip and in condition, and this path
    		// returns before the indexAttributes check below.
    		if (!parameters.get(3).equals("")) {
    			String txt = typeToString();
    			if (tablename == null) 
    				txt = txt+"(";
    			else
    				txt = txt+", ";
    			String condForHTML = Utility_2.myReplaceAll("<","&lt;",parameters.get(3));
    			condForHTML = Utility_2.myReplaceAll(">","&gt;",condForHTML);
    			setText(txt+condForHTML+")");
    			setToolTipText(txt+typeToStringSimple()+" "+parameters.get(3)+")");
    			condition= parameters.get(3);
    			return;
    		}
    		while (i.hasNext()) {
    			p1 = (String)i.next();
    			// Tokens without a dot, such as operators, constants or typed expressions, are
    			// shown as they are apart from escaping; slots R.a, <=, 5 give a label that reads
    			// a &lt;= 5.
    			if (!p1.contains(".")) {
    				if (p1.equals("<"))
                        buttonText +="&lt; ";
    				else if (p1.equals("<>"))
                        buttonText +="&lt;&gt; ";
    				else if (p1.equals("<="))
                        buttonText +="&lt;= ";
    				else
                        buttonText +=p1+" ";
                    toolTipText +=p1+" ";

    				continue;
    			}
    			// Drops the first dotted segment and keeps the rest, so "R.a" shows as "a" and
    			// "R.a.b" as "a.b", while the tooltip keeps the full text.
    			StringTokenizer st2 = new StringTokenizer(p1,".");
                toolTipText +=p1+" ";
    			st2.nextToken();
    			String txt = st2.nextToken();
    			while (st2.hasMoreTokens()) {
    				txt = txt+"."+st2.nextToken();
    			}
    			if (needsPrefix.contains(txt))
                    buttonText +=p1+" ";
    			else
                    buttonText +=txt+" ";
                
    		}
    	}
    	else
    	{
    		// If both sides have the same bare name, slot 0 is shown in full and the qualified
    		// partner from slot 4 is underlined. Otherwise both sides are shown bare, as in a =
    		// <u>b</u>.
    		if (joinUpdated) {
    			if (Utility_2.suffix(parameters.get(0)).equals(Utility_2.suffix(parameters.get(2))))
    				buttonText = parameters.get(0)+" = "+"<u>"+parameters.get(4)+"</u>";	
    			else {
    				if ( parameters.get(0).indexOf('.') != -1) {
    					buttonText=parameters.get(0).substring(parameters.get(0).indexOf('.')+1);
    				}
    				else
    					buttonText=parameters.get(0);
    				buttonText = buttonText+" = <u>"+parameters.get(2)+"</u>";
    			}
    			toolTipText = parameters.get(0)+" = "+parameters.get(4);
    		}
    		else
    		{
    			// Join mode without a linked partner shows only the symbol ψ and uses it as the
    			// condition.
    			buttonText = "<u>\u03c8</u>";
    			toolTipText = " \u03c8 ";
    			condition = "\u03c8";

    		}
    	}
    	String txt = typeToString();
    	if (tablename == null) 
    		txt = txt+"(";
    	else
    		txt = txt+", ";

        if (condTrue)
        	parameters.set(0,"");
    	// The tooltip with spaces removed, and qualified by the tuple variable if there is one, is
    	// compared with the result attributes. If it matches one, the condition becomes true;
    	// otherwise the tooltip text is the condition that createPhysicalOp and the cost methods
    	// parse. With tuple variable X and tooltip "a " the check looks for "X.a".
    	String conditionSenzaSpazi = toolTipText.replaceAll(" ", "");
    	String TupleVariable = getCorrelation();
    	if (TupleVariable != null)
    		conditionSenzaSpazi = TupleVariable + "." + conditionSenzaSpazi;
    	LinkedList<String> attrPass = getResultAttributes();
    	if(attrPass.contains(conditionSenzaSpazi))
    		condition = "true";
    	else
    		condition = toolTipText;
    	// Without index columns the label and tooltip drop the comma and show only the table part.
    	if (this.indexAttributes.isEmpty()) {
        	setText(txt.replaceAll(",","")+")");
        	setToolTipText(txt.replaceAll(",","")+")");
    	}else {
    		setText(txt+condition+")");
    		setToolTipText(txt+condition+")");
    	}
    }
    
    /**
     * Dispatches on the text of the action command before its first colon. Deselection matters
     * only for JOIN and EXPRESSION. A deselected radio item in a ButtonGroup can be ignored, since
     * its newly selected sibling sends its own SELECTED event.
     */
    public void itemStateChanged(ItemEvent e) {
        try {
            JMenuItem radioButton = (JMenuItem) e.getItem();
            String upCmd = radioButton.getActionCommand();
            StringTokenizer st = new StringTokenizer(upCmd, ":");
            String p1 = st.nextToken();
            if (e.getStateChange() != ItemEvent.SELECTED) {
            	// Leaving join mode re-enables the manual condition menus and clears the operator,
            	// second operand and join attribute slots, keeping slot 0.
            	if (p1.equals("JOIN")) {

            		param1.setEnabled(true);
            		operator.setEnabled(true);
            		param2.setEnabled(true);
            		exp.setEnabled(true);
            		joinCondition =  false;
            		joinUpdated =  false;
            		parameters.set(4,"");
                	parameters.set(1,"");
                	parameters.set(2,"");
               		generateTexts();


            		return;
            	}
            	else if (p1.equals("EXPRESSION")) {
            		// Unchecking Enter Condition discards the free-form condition and lets the
            		// parent refresh its menus.
            		parameters.set(3,"");
            		if (parent != null)
                        parent.updateMenu(this);
                	generateTexts();
            		return;
            	}
            	
                return;
            }
            
            
            // Choosing an index loads its key columns in catalog order and rebuilds the Attribute
            // and Value menus from them. tablename.first() is read here, so with no table chosen
            // the exception is shown in the message box.
            if (p1.equals("_IDX")) {
    
            	index = st.nextToken();
            	
        		Vector<StringTris> v = GC_SYSKEYS.getColNameOrder(index,tablename.first());
        		
                Iterator<StringTris> i =  v.iterator(); 

                indexAttributes = new LinkedList <String> (); 

    			while (i.hasNext()) {

                    String thisAttribute = ((StringTris) i.next()).first();

                    indexAttributes.add(thisAttribute);

                    // Enables the Attribute item that matches this column. In join mode slot 0 is
                    // set on each match, so after the loop it holds the last matching column
                    // without its prefix.
                    for (int jj = 0; jj < param1.getItemCount(); jj++) {
                        JMenuItem cursor = param1.getItem(jj);
                        if (cursor instanceof JRadioButtonMenuItem)
                        	if (cursor.getText().equals(thisAttribute)) {
                        		cursor.setEnabled(true);
                        		if (joinCondition) {
                        			int index = thisAttribute.indexOf('.');
                        			if (index == -1)
                        				parameters.set(0,thisAttribute);
                        			else
                        				parameters.set(0,thisAttribute.substring(index+1));
                        			
                        		}
                        	}

                    }
                    for (int jj = 0; jj < param2.getItemCount(); jj++) {
                        JMenuItem cursor = param2.getItem(jj);
                        if (cursor instanceof JRadioButtonMenuItem) {
                            
                                if (cursor.getText().equals(thisAttribute)  )
                                	cursor.setEnabled(true);
                                if (cursor.getText().equals("Enter Expression")  )
                                	cursor.setEnabled(true);
                        }

                    }
    			}
                // Only the first key column can carry the predicate, so the user is reminded of it
                // when the index has several columns.
                if (indexAttributes.size() > 1) {
                	JOptionPane.showMessageDialog(this,
                			"A predicate must be specified on the first attribute "+indexAttributes.getFirst(),
                			"Attention",
                			JOptionPane.INFORMATION_MESSAGE);
                }

                // Columns are handled in reverse, and each new item is inserted at position 0, so
                // the menus end up in index order. Columns a, b, c are handled as c, b, a and
                // displayed as a, b, c. Only the item for the first index column is selected; the
                // others are disabled.
                LinkedList<String> reversed = new LinkedList<String>(indexAttributes);
                Collections.reverse(reversed);

 		    	Iterator<String> k = reversed.iterator();


		    	boolean withPrefix = false;
                 // The menus are emptied, and the Value menu gets its separator and Enter
                 // Expression item first, so the column items inserted at the top sit above them.
                 param1.removeAll();
                 param2.removeAll();

                 //****EXPRESSION2 BUTTON OVERRIDE
                 param2.add(new JSeparator());
                 JMenuItem j  = new JRadioButtonMenuItem();
 	             param2.add(j);           
 	             p2.add(j);
 	             j.setText("Enter Expression");
 	             j.addItemListener(this);
 	             j.setActionCommand("EP2:Expression");

 		    	while (k.hasNext()) {
                     j  = new JRadioButtonMenuItem();
    	             param1.add(j,0);           
                     p1g.add(j);

 		    		String attrtable = (String)k.next();
 		    		String attr = Utility_2.suffix(attrtable);
                     withPrefix = false; 
                     
 		    		// A column whose bare name is already a current parameter value is shown
 		    		// qualified. Any existing item labelled with that bare name is relabelled with
 		    		// the full name taken from its action command after the colon, and the
 		    		// column's Value item then also uses the qualified name.
 		    		if (parameters.contains(attr)) {
 		    			j.setText(attrtable);
 		                for (int kk = 0; kk < param1.getItemCount(); kk++) {
                            JMenuItem c = param1.getItem(kk);
                            if (c instanceof JMenuItem) {
                        	JMenuItem cursor = param1.getItem(kk);
         		                if (cursor.getText().equals(attr)  ) {
         		                	cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1));
         		                	withPrefix = true;
         		                }
                            }
                        }
 		                for (int kk = 0; kk < param2.getItemCount(); kk++) {
                            JMenuItem c = param2.getItem(kk);
                            if (c instanceof JMenuItem) {
                        	JMenuItem cursor = param2.getItem(kk);
         		                if (cursor.getText().equals(attr)  ) {
         		                	cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1));
         		                	withPrefix = true;
         		                }
                            }
                        }
 		    		}
 		    		else {
                         j.setText(attr);
                    }   
                     if (withPrefix) {
                    	 attr = attrtable;
                        }
                     
    	             // The listener is attached before setSelected, so selecting the first column
    	             // re-enters this method at once with a P1 event that fills slot 0 outside
    	             // join mode.
    	             j.addItemListener(this);
                     j.setActionCommand("P1:"+attrtable);
                     if (!k.hasNext())
                     	j.setSelected(true);
                     else
                     	j.setEnabled(false);
                     j  = new JRadioButtonMenuItem();
    	             p2.add(j);           
                     param2.add(j,0);
                     j.setText(attr);
                     j.addItemListener(this);
                     j.setActionCommand("P2:"+attrtable);
 
 		    		
 		    	}
 		    	// The inherited ordered list is replaced with the index columns in key order.
 		    	ordered.clear();
 		    	ordered.addAll(indexAttributes);
 		    	

            }
            else
            if (p1.equals("EP1")) {
            	// Cancelling the dialog leaves the slot unchanged and skips the text rebuild.
            	String expression = (String)JOptionPane.showInputDialog(this, 
                        "Enter expression for first parameter ", 
                        "Enter Expression", 
                        JOptionPane.QUESTION_MESSAGE);
            	if (expression == null)
            		return;
            	parameters.set(0,expression);
            }
            else if (p1.equals("EP2")) {
            	String expression = (String)JOptionPane.showInputDialog(this, 
                        "Enter expression for second parameter ", 
                        "Enter Expression", 
                        JOptionPane.QUESTION_MESSAGE);
            	if (expression == null)
            		return;
            	parameters.set(2,expression);
            }
            else if (p1.equals("EXPRESSION")) { 
            	// A free-form condition is accepted only if it mentions the first index column by
            	// its full name, by its bare name, or among the bare names of the expression's
            	// attributes. With no index chosen, getFirst throws and the error is shown in the
            	// message box.
            	String expression = (String)JOptionPane.showInputDialog(this, 
                        "Enter expression for restriction condition ", 
                        "Enter Expression", 
                        JOptionPane.QUESTION_MESSAGE);
            	if (expression == null) {
            		radioButton.setSelected(false);
            		return;
            	}
            	String firstIdxAttribute = indexAttributes.getFirst();
            	if (!Utility_2.getExpressionAttributes(expression).contains(firstIdxAttribute)) {
            		if ( !Utility_2.getExpressionAttributes(expression).contains(Utility_2.suffix(firstIdxAttribute)) &&
            		!Utility_2.mapSuffix (Utility_2.getExpressionAttributes(expression)).contains(Utility_2.suffix(firstIdxAttribute)) ) {
                	JOptionPane.showMessageDialog(this,
                			"A predicate must be specified on the first attribute "+indexAttributes.getFirst(),
                			"Error",
                			JOptionPane.ERROR_MESSAGE);
         		    // Unchecking fires a deselect event, and the EXPRESSION branch above then
         		    // clears slot 3.
         		    radioButton.setSelected(false);
         		    return;
         		    	}
            	}

        		parameters.set(3,expression);
            }
            else if (p1.equals("OP")) {

                String op = st.nextToken();
                parameters.set(1,op);
            }
            else if (p1.equals("P1")) {
            	
            	// In join mode slot 0 stays bound to the index column set through _IDX or
            	// updateJoinCondition.
            	if (!joinCondition)
                    parameters.set(0,st.nextToken());
            }
            else if (p1.equals("P2")) {
                parameters.set(2,st.nextToken());
            }
            else if (p1.equals("JOIN")) {
            	// Join mode needs an index. It disables the Attribute, Operator, Value and Enter
            	// Condition controls until the check item is cleared.
            	if (index.equals("")) {
                	JOptionPane.showMessageDialog(this,
                			"Please select an index first.",
                			"Error",
                			JOptionPane.ERROR_MESSAGE);
         		    radioButton.setSelected(false);
         		    return;
            	}
        		param1.setEnabled(false);
        		operator.setEnabled(false);
        		param2.setEnabled(false);
        		exp.setEnabled(false);
        		joinCondition =  true;
            }
            // Keeps the popup open while the three-part condition is incomplete.
            if (parameters.get(0).equals("") || parameters.get(2).equals("") || parameters.get(1).equals("")  )
            	popupMenu_1.setVisible(true); 

            generateTexts();

        } catch (Exception ex) {
    		// Any failure in the handlers above is shown, with its stack trace, in a message box;
    		// slots already set keep their values.
    		Frame f= new Frame();
    		f.setSize(200,200);
    		StringWriter sw = new StringWriter();
    		PrintWriter pw = new PrintWriter(sw);
    		ex.printStackTrace(pw);
    		ex.printStackTrace();
    		new ExceptionMessageBox(f, sw.toString());
        }
    }

    public String typeToString() {
        String type = "<html><b><center>IndexFilter</b>";
        if (tablename == null)
            return type;
        type += "(";
        if (tablename.second() == null)
            type += tablename.first();
        else
                type += tablename.first()+" "+tablename.second();
        if (!index.equals("")) type += ", "+index;

        return type;
    }
    
    /**
     * Plain-text form of typeToString for tooltips, with the same layout and a line break after
     * the name.
     */
    public String typeToStringSimple() {
        String type = "IndexFilter \n";
        if (tablename == null)
            return type;
        type += "(";
        if (tablename.second() == null)
            type += tablename.first();
        else
                type += tablename.first()+" "+tablename.second();
        if (!index.equals("")) type += ", "+index;


        return type;
    }
 
    /**
     * Rebuilds the whole popup: the Table menu from the editor's table list and the Tuple Variable
     * item. When the child has attributes it also adds the Index menu, the Condition menu, Enter
     * Condition and the join check item. Every call clears joinUpdated, resets the parameter slots
     * and asks the parent to rebuild against this node. A null child only runs the superclass
     * update and clears joinUpdated.
     */
    public void updateMenu(PhysicalTreeNode child) {
    	super.updateMenu(child);
    	joinUpdated =  false;
    	if (child == null) 
    		return;
        LinkedList<String> menuAttributes = null;
    	parameters = new LinkedList<String>();

    		needsPrefix = new LinkedList<String>();

    	parameters.add("");
    	parameters.add("");
    	parameters.add("");
    	parameters.add("");
    	parameters.add("");
    	
        LinkedList tables = dialog.tables();
        
        Iterator ii = tables.iterator();

        JMenu tab  = new JMenu();
        tab.setText("Table");
        
        while (ii.hasNext()) {
        
            JMenuItem j  = new JMenuItem();
            tab.add(j);
            String table = (String)ii.next();
            j.setText(table);
            j.addActionListener(this);
            j.setActionCommand(table);

        }

        popupMenu_1.removeAll();
        
        popupMenu_1.add(tab);
        
        AS.setText("Tuple Variable");
        AS.setActionCommand("_AS");
        AS.addActionListener(this);
        popupMenu_1.add(AS);
        
        
        
        
        attributes = child.getAttributes();
        setText(typeToString());
        setToolTipText(typeToStringSimple());
        condition = "";

    	if (parent != null) {
    		parent.updateMenu(this);
    	}
        if (child.getAttributes() != null) {
        	menuAttributes = child.getAttributes();
        	
        	// Attribute and Value items come from indexAttributes, not from the child's
        	// attributes, so before an index is chosen these menus hold only the Enter Expression
        	// items.
        	Iterator<String> i = indexAttributes.iterator();
        	
            
            param1  = new JMenu();
            operator  = new JMenu();
            param2  = new JMenu();
            idx  = new JMenu();
            exp= new JCheckBoxMenuItem();
            
    		param1.setText("Attribute");
    		operator.setText("Operator");
    		param2.setText("Value");
    	    exp.setText("Enter Condition");
    	    exp.setActionCommand("EXPRESSION");
    	    exp.addItemListener(this);
    		idx.setText("Index");
    		
    		JSeparator sep = new JSeparator();
                        
            if (!(this instanceof PhysicalNodeIndexFilterScan)) {
            	popupMenu_1.add(sep);
            	popupMenu_1.add(idx);
            }
            popupMenu_1.add(new JSeparator());
            JMenu cond = new JMenu();
            cond.setText("Condition");
            popupMenu_1.add(cond);
            
            cond.add(param1);
            cond.add(operator);
            cond.add(param2);
            popupMenu_1.add(exp);
        
            sep = new JSeparator();
            popupMenu_1.add(new JSeparator());
            JMenuItem j  = new JCheckBoxMenuItem();
            popupMenu_1.add(j);
            j.setText("Join condition \u03c8");
	    	j.addItemListener(this);
            j.setActionCommand("JOIN:");
            
            p1g = new ButtonGroup();
            p2 = new ButtonGroup();
            o = new ButtonGroup();
            idxG = new ButtonGroup();

        	boolean withPrefix = false;

        	while (i.hasNext()) {

    	             j  = new JRadioButtonMenuItem();
    	             param1.add(j);           
                     p1g.add(j);
    	             String attrtable = i.next();
                     String prefix = Utility_2.prefix(attrtable);
                     String suffix = Utility_2.suffix(attrtable);
                     
                     LinkedList<String> correlations = Utility_2.findCorrelations(this);
         		    // Columns whose prefix is a tuple variable keep the qualified name in the
         		    // label; the others show the bare name.
         		    if (correlations.contains(prefix))
         		    	j.setText(attrtable);
         		    else
         		    	j.setText(suffix);
                     
 		    		withPrefix = false; 
 		   		    // parameters grows by one bare name per column below, so a bare name seen a
 		   		    // second time is caught here. For R.a then S.a, the second item is labelled
 		   		    // S.a, the earlier a items are relabelled R.a from their action commands, and
 		   		    // a goes into needsPrefix.
 		   		    if (parameters.contains(suffix)) {
 		    			j.setText(attrtable);
 		                for (int k = 0; k < param1.getItemCount(); k++) {
                            JMenuItem c = param1.getItem(k);
                            if (c instanceof JMenuItem) {
                        	JMenuItem cursor = param1.getItem(k);
                        		if (cursor.getText().equals(suffix)  ) {
         		                	cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1));
         		                	withPrefix = true;
         		                }
                            }
                        }
 		                for (int k = 0; k < param2.getItemCount(); k++) {
                            JMenuItem c = param2.getItem(k);
                            if (c instanceof JMenuItem) {
                        	JMenuItem cursor = param2.getItem(k);
                        	if (cursor.getText().equals(suffix)  ) {
                                		cursor.setText(cursor.getActionCommand().substring(cursor.getActionCommand().indexOf(':')+1));
                                		withPrefix = true;
                                	}
                            }
                        }
 		    		}
                         parameters.add(suffix);
                         if (withPrefix) {
                         	needsPrefix.add(suffix);
                         	suffix = attrtable;
                         }
                         
        	             j.addItemListener(this);
                         j.setActionCommand("P1:"+attrtable);
                         j  = new JRadioButtonMenuItem();
                         param2.add(j);
        	             p2.add(j);           
        	             if (correlations.contains(prefix))
         		    	j.setText(attrtable);
         		    else
         		    	j.setText(suffix);
                         j.addItemListener(this);
                         j.setActionCommand("P2:"+attrtable);
        	}
               sep = new JSeparator();
               param2.add(sep);

        	//****EXPRESSION2 BUTTON
        	 j  = new JRadioButtonMenuItem();
	             param2.add(j);           
	             p2.add(j);
	             j.setText("Enter Expression");
	             j.addItemListener(this);
	             j.setActionCommand("EP2:Expression");
	             
	           //****EXPRESSION1 BUTTON
	             sep = new JSeparator();
	             param1.add(sep);
	             j  = new JRadioButtonMenuItem();
	             param1.add(j);           
	             p1g.add(j);
	             j.setText("Enter Expression");
	             j.addItemListener(this);
	             j.setActionCommand("EP1:Expression");
	             
	             
            // One Operator item for each entry of Constants.operators except the last; labels come
            // from the inherited operators array, while commands use Constants.operators.
            int k=0; 
            String [] redoperators = Constants.operators;
            for (k=0; k < redoperators.length-1; k++) {
                j  = new JRadioButtonMenuItem();
	             operator.add(j);           
	             o.add(j);
	             j.setText(operators[k]);
	             j.addItemListener(this);
	             j.setActionCommand("OP:"+redoperators[k]);
            }

            // Index-filter scans have no Index menu. They return here keeping the bare names
            // appended to parameters above, whereas other nodes get five fresh slots below.
            if (this instanceof PhysicalNodeIndexFilterScan)
            	return;
        
            // The Index menu lists the indexes the editor reports for the chosen table; nothing is
            // listed until a table is set.
            if (tablename != null && tablename.first()!=null) {
            	LinkedList<String> indexes = dialog.getIndexes(tablename.first());
            	i = indexes.iterator();
            	while (i.hasNext()) {
            		String thisIndex = i.next();
            		
            		j  = new JRadioButtonMenuItem();
            		idx.add(j);           
            		idxG.add(j);
            		j.setText(thisIndex);
            		j.addItemListener(this);
            		j.setActionCommand("_IDX:"+thisIndex);}
            }
            
            
        	// The bare names appended during the column loop are discarded, leaving five empty
        	// slots.
        	parameters = new LinkedList<String>();
        	parameters.add("");
        	parameters.add("");
        	parameters.add("");
        	parameters.add("");
        	parameters.add("");
            
        }
    }
    
    /**
     * Estimated page accesses: index leaves CI = ceil(Nleaf * fs), plus data pages CD = ceil(fs *
     * Nkey) * ceil(Cardenas(ceil(Nreg / Nkey), Npag)), as AccessCostEstimateFormula shows. With fs
     * 0.25, Nleaf 40, Nkey 200 and Nreg 10000, CI is 10 and CD is 50 * ceil(Misc.Cardenas(50,
     * Npag)). An exception is printed; if it occurs before CI is assigned, the result is 0.
     */
    public double AccessCost(){
    	  String relationName = getTableName();
    	  double Nreg = 0.0; //Number of tuples in the relation stored in the system catalog SysTables
    	  double CD= 0.0; // Number of page reads for the output
    	  double nKey=0.0;
    	  double CI=0.0; // Number of index page
    	  double Npag=0.0; //Number of pages of the relation
    	  double selFactor =0.0; //selectivity factor
    	
    	  //we build a vector of names of attributes, from the LinkedList
    	  Vector<String> attrsVector = new Vector<String>(0,1); // Collection of string corresponding to attibutes
    	  LinkedList<String> attrs = getAttributes(); // LinkedList representing the attributes
    	  LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this); // tuple variables
    	  attrsVector = Utility_2.vectorFromLinkedList(attrs);
    	  Hashtable MyTable = new Hashtable(); //hash table from names of attributes to names of tables
    	  String LeftDot=""; //the left part of an AttributoDot
    	  String Attributo=""; //a generic attribute
    	  String AttributoDot=""; //an attributo of the vector
    	  String NOMETABLE="";
    	  // Maps each attribute, both qualified and bare, to its table for selectivity. A
    	  // tuple-variable prefix is resolved through Utility_2.getTableFromCorrelation, and any
    	  // other prefix is used as the table name. A bare name shared by several tables maps to
    	  // the last one put.
    	  for(int i=0; i < attrsVector.size(); i++){
    	    AttributoDot=(String)attrsVector.elementAt(i);
    	    Attributo = Utility_2.suffix(AttributoDot); // right part of the dot
    	    LeftDot = Utility_2.prefix(AttributoDot );
    	    //Here we verify if the left part of the dot is a Tuple Variable
    	    if(CorrelationVars.contains(LeftDot))
    	     {// if it is a tuple variable
    	         NOMETABLE=Utility_2.getTableFromCorrelation(LeftDot,this);
    	         MyTable.put(AttributoDot,NOMETABLE);
    	         MyTable.put(Attributo,NOMETABLE);
    	     } else {// if it is not a tuple variable
    	     MyTable.put(AttributoDot, LeftDot);
             MyTable.put(Attributo,LeftDot);
    	   }
    	 } // for
    
    	  // The condition text built by generateTexts is parsed again here, separately from
    	  // createPhysicalOp.
    	  InputStream COND = new ByteArrayInputStream(condition.getBytes());//Stream for the input to the tokenizer 	
    	  Tokenizer tCOND = new Tokenizer(COND);//Tokenizer of the input 
    	  MyPrintWriter output = new MyPrintWriter();
    	
    	try {
    	  MyCONDExp=ParseExpression.parse(tCOND,false,false,output);	
    	  selFactor=MyCONDExp.selectivity(MyTable);  
    	  nKey= GC_SYSINDEXS.getNKey(index);
    	  Nreg = GC_SYSTABLE.getEreg(relationName);
    	  Npag = GC_SYSTABLE.getNPag(relationName);
    	  // evaluation of the research on the index
    	  CI= Math.ceil(GC_SYSINDEXS.getNLeaf(index)*selFactor);
    	  //evaluation of the reading of pages for the data of the output
    	  CD= Math.ceil(selFactor*nKey)*Math.ceil(Misc.Cardenas((Math.ceil((Nreg/nKey))),Npag));
    	} catch(Exception ex) {System.out.println(ex);}
    	  return CI+CD;
    	}
    
    
    /**
     * Estimated output tuples ceil(Nreg * fs); 10000 tuples with fs 0.25 give 2500. A failure
     * before selFactor is set leaves it at 0, so the estimate is 0.
     */
    public double Erec(){
    	double Nreg=0.0;
  	  	double selFactor=0.0; //selevtivity factor
  	  	double nKey=0.0;
      	String relationName = getTableName(); // name of the table, without repetitions and tuple variables
      	  
      	  
            
      	try {
      	nKey=GC_SYSINDEXS.getNKey(index);
      	} catch(Exception ex) {System.out.println(ex);}
      	
      	 Vector<String> attrsVector = new Vector<String>(0,1); // Collection of string corresponding to the names of the attributes
      	 LinkedList<String> attrs = getAttributes(); // LinkedList corresponding to the list of names of attributes
      	 LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this); // tuple variables 
      	 attrsVector = Utility_2.vectorFromLinkedList(attrs);
      	 Hashtable MyTable = new Hashtable();
      	 String LeftDot="";
           String Attributo="";
           String AttributoDot="";
           String NOMETABLE="";
           // Builds the same attribute-to-table map as AccessCost.
           for(int i=0; i < attrsVector.size(); i++){
        	AttributoDot=(String)attrsVector.elementAt(i); 
             Attributo = Utility_2.suffix(AttributoDot); // right part of the dot
             LeftDot = Utility_2.prefix(AttributoDot );
             //Here we verify if the left part of the dot is a Tuple Variable
             if(CorrelationVars.contains(LeftDot)){ // if it is a tuple variable 
               NOMETABLE=Utility_2.getTableFromCorrelation(LeftDot,this);
               MyTable.put(AttributoDot,NOMETABLE); //inseriamo nmetable
               MyTable.put(Attributo,NOMETABLE);
               } else { //if it is not a tuple variable
                  MyTable.put(AttributoDot, LeftDot);
                  MyTable.put(Attributo,LeftDot);
           } }
           InputStream COND = new ByteArrayInputStream(condition.getBytes()); //input stream from the condition of the node to the tokenizer
           Tokenizer tCOND = new Tokenizer(COND); //tokenizer for the condition
           MyPrintWriter output = new MyPrintWriter();
           try { 
           MyCONDExp=ParseExpression.parse(tCOND,false,false,output);
    	  //Number of tuple from SysTables
    	  Nreg=GC_SYSTABLE.getEreg(relationName);
    	  //conditon usage
    	  selFactor=MyCONDExp.selectivity(MyTable);
      	  } catch (Exception exn) { System.out.println(exn);
      	  }
         
      	  return Math.ceil(Nreg*selFactor);
    	}
    
    /**
     * Returns the table's full tuple count without applying the condition's selectivity; it is 0
     * if the catalog lookup fails.
     */
    public double ErecIINL(){
      	double Nreg=0.0;
    	  	double selFactor=0.0; //selevtivity factor
    	  	double nKey=0.0;
        	String relationName = getTableName();
        	  
      	try {
      	Nreg=GC_SYSTABLE.getEreg(relationName);
      	} catch(Exception ex) {System.out.println(ex);}	 
        	  return Nreg;
      		}
    
 
    /**
     * Formula labels shown next to the numbers that Erec and AccessCost compute.
     */
    public String ErecEstimateFormula(){
    	return "fs(Cond) * Nrec(" + getTableName() + ") = ";
    	}
    public String AccessCostEstimateFormula(){
		 return "fs(Cond) * Nleaf(Idx) + fs(Cond) * Nkey(Idx) * Phi(Nrec(" + getTableName()+ ")/Nkey(Idx), Npag(" +getTableName() +")) = ";
	 }
    /**
     * Result pages are ceil(record size * Erec / 486), with the size from the inherited
     * SizeOfResultType. Erec is a double, so the division is not integer division; size 100 and
     * 2500 tuples give ceil(514.4...) = 515.
     */
    public int NPag() {
    	int nPag=0;
    	int SizeResultRecord=SizeOfResultType(ResultAttributesType);
    	nPag=(int)Math.ceil(SizeResultRecord*Erec()/486);
    	return nPag;  
    }
    
/**
 * Empty until an index is chosen. With a tuple variable the node's attribute list is returned as
 * it is; without one the names are passed through Utility_2.mapSuffix.
 */
public LinkedList<String> getResultAttributes() {
  	LinkedList<String> attr=getAttributes();
    String var = this.getCorrelation();
    LinkedList<String> attributesResult=new LinkedList<String>();
		if(this.index.equals("")) return attributesResult;
		if(var!=null){
	    	attributesResult=attr;
	    }
		else{
			attributesResult=Utility_2.mapSuffix(attr);
		}
		return attributesResult;
  }
}
