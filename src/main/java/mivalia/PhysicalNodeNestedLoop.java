package mivalia;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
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
import javax.swing.SwingConstants;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_NestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * A join operation, the parameters of which must be filled in the menu.
 *
 * @see phrase.IdeExp
 * @see phrase.Expression
 * @see ParseExpression
 * @see lexer.Tokenizer
 */
public class PhysicalNodeNestedLoop extends PhysicalTreeNode {

    //Constructor
    /**
     * Constructor.
     *
     * @param treeFont Tree font inherited by Outer class
     * @param _dialog Editor containing this node
     * @see PhysicalTreeEditor
     */
    public PhysicalNodeNestedLoop(Font treeFont, PhysicalTreeEditor _dialog) {
	super(treeFont, _dialog);
	arity = 2;
	this.setHorizontalAlignment(SwingConstants.CENTER);
	//Initializes default parameters list
	parameters = new LinkedList<String>();
	parameters.add("");
	parameters.add("");
	parameters.add("");
	parameters.add("");
    }


    //PhysicalNodeNestedLoop's methods-
    //***************************************** serialization
    private static final long serialVersionUID = -1214192405314608624L;

    @Override
    public PhysicalOperator getPhysicalOp() {
	return physop;
    }




    //converts "identifier" in both condition and restrictionCond
    //into the correct form if it references to an aggregate-function result
    /**
     * Replaces in the <code>condition</code> String all references
     * to subquery or correlation variable with <code>SELECT</code>
     * result name from the form <code>_AGGREGATE&lt;number&gt;_</code>
     * to its original name
     *
     */
    private void refactorCond() {
	StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true);
	String newCond = "";
	while (st.hasMoreTokens()) {
	    String thisToken = st.nextToken();
	    // A token is rewritten only if it is an aggregate reference or has an original name
	    // different from itself, and only when both forms share the same prefix.
	    if (thisToken.startsWith("_AGGREGATE") || ! Utility_2.findOriginal(thisToken,this).equals(thisToken)) {
		if (Utility_2.prefix(Utility_2.findOriginal(thisToken,this)).equals(Utility_2.prefix(thisToken))) {
		    thisToken = Utility_2.suffix(thisToken);
		}
	    }
	    // Delimiters are returned as tokens, so operators, parentheses and spaces are copied back
	    // unchanged.
	    newCond += thisToken;
	}
	condition = newCond;
    }

    private String joinCondWithNoInternalAS() {
	StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true);
	String newCond = "";
	boolean foundEq = false;
	while (st.hasMoreTokens()) {
	    String thisToken = st.nextToken();
	    // Tokens after the first "=" are replaced by their original attribute names; tokens before
	    // it keep the form the user wrote.
	    if(thisToken.equals("=")){
		foundEq = true;
		newCond += thisToken;
		continue;
	    }
	    String originalAttribute = Utility_2.findOriginal(thisToken,this);
	    /* controllare questi casi :
	     * -- originalAttribute è un alias e quindi o ci levo l'alias oppure occorre proiettare...non solo
	     * ma la condizione di join potrebbe diventare sempre a vero...
	     * -- thisToken contiene l'alias ma questo punta ad un attributo presente in entrambi gli operandi
	     * occorre scrive TabellaEsterna.AliasEsterno !!!!
	     * -- thisToken contiene l'alias ma questo punta ad un attributo presente nell'operando esterno
	     * (occorre scrivere TabellaEsterna.NomeEsterno) 	 */
	    Utility_2.getAlias(thisToken, this);
	    Utility_2.prefix(thisToken);
	    Utility_2.prefix(originalAttribute);
	    Utility_2.suffix(thisToken);
	    if(foundEq && ! thisToken.equals(originalAttribute)){
		newCond += originalAttribute;
	    }else
		newCond += thisToken;
	}
	return newCond;
    }

    /**
     * Creates the physical operator associated with this node, interpreting
     * the string contained in <code>condition</code>
     * as the condition to be evaluated by the operator.
     *
     * @throws Exception
     */
    @Override
    public void createPhysicalOp() throws Exception{
	// refactorCond rewrites condition in place, so it must run before both the tokenizer for
	// condition and the rewritten join condition are built.
	refactorCond();
	String newJoinCondWithNoInternalAS = joinCondWithNoInternalAS();
	//puts condition in an input stream
	InputStream in = new ByteArrayInputStream(condition.getBytes());
	Tokenizer t = new Tokenizer(in);
	InputStream in2 = new ByteArrayInputStream(newJoinCondWithNoInternalAS.getBytes());
	Tokenizer t2 = new Tokenizer(in2);
	//creates physical operators
	if(left != null && right != null){
	    operandE = left.getPhysicalOp();
	    operandI = right.getPhysicalOp();
	    MyPrintWriter output = new MyPrintWriter();
	    //condition parsing
	    try{cond = ParseExpression.parse(t, false, false, output);
	    }catch(Exception e){
		// A condition that cannot be parsed is treated as always true, so the join becomes a cross
		// product.
		cond = new BoolConst(true);
	    }
	    // A condition that is a single identifier is not a comparison and is also replaced by
	    // true.
	    if (cond instanceof IdeExp) {
		cond = new BoolConst(true);
	    }
	    phrase.Expression newJoinCondWithNoInternalASExpr;
	    try{ newJoinCondWithNoInternalASExpr = ParseExpression.parse(t2, false, false, output);
	    }catch(Exception e){
		newJoinCondWithNoInternalASExpr = new BoolConst(true);
	    }
	    if (newJoinCondWithNoInternalASExpr instanceof IdeExp) {
		newJoinCondWithNoInternalASExpr = new BoolConst(true);
	    }

	    //creates a physical operator to execute the nestedloop
	    cond.toString();
	    newJoinCondWithNoInternalASExpr.toString();
	    physop = new PhyOp_NestedLoop(
		    operandE, operandI,
		    cond,newJoinCondWithNoInternalASExpr,
		    output);

	}
    }

    /**
     * Physical operator.
     */
    private transient PhyOp_NestedLoop physop;
    /**
     * Parsed condition of the join.
     */
    protected transient phrase.Expression cond;
    /**
     * Internal operand.
     */
    private transient PhysicalOperator operandI;
    /**
     * External operand.
     */
    private transient PhysicalOperator operandE;

    //Menu: p1, op, p2
    /**
     * Menu used to choose first parameter for restriciton condition.
     */
    protected JMenu param1;
    /**
     * Menu used to choose second parameter for restriction condition.
     */
    protected JMenu param2;
    /**
     * Menu used to choose operator for restriction condition.
     */
    protected JMenu operator;

    //Buttons
    /**
     * Button group used for first parameter.
     */
    protected ButtonGroup p1;
    /**
     * Button group used for operator.
     */
    protected ButtonGroup o;
    /**
     * Button group used for second parameter.
     */
    protected ButtonGroup p2;
    /**
     * Button group used for Equi-join option.
     */
    protected ButtonGroup eje;


    /**
     * Positions, in the attribute lists of the operands, of the attributes
     * used by the equi-join condition (left and right alternately).
     */
    public LinkedList<Integer> corr;

    /**
     * Puts in a text the general name of the physical operator to which this
     * node is associated, and puts as parameters the logical connection of the
     * strings of the two parameters of the predicate in the
     * <code>parameters</code> list or the restriction condition was written
     * directly. It also updates the
     * <code>condition</code> string.
     *
     *
     */
    protected void generateTexts(){
	//Puts the condition directly inserted
	if(!parameters.get(3).equals("")){
	    // The label is HTML, so angle brackets in the condition are escaped; the tooltip and the
	    // condition keep the raw text.
	    String condForHTML = Utility_2.myReplaceAll("<", "&lt;", parameters.get(3));
	    condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
	    this.setText(typeToString() +"("+condForHTML+")");
	    this.setToolTipText(typeToString() +"("+parameters.get(3)+")");
	    condition = parameters.get(3);
	    return;
	}
	//Else
	//checks if either one of three parameters is empty and then pops up
	//joinCondition's menu
	if(parameters.get(0).equals("")|| parameters.get(2).equals("") || parameters.get(1).equals("")) {
	    popupMenu_1.setVisible(true);
	}
	//Puts all parameters in the correct predicate form
	Iterator<String> i = parameters.iterator();
	String buttonText = "";
	String toolTipText = "";
	String p1 = "";
	while(i.hasNext()){
	    p1 = i.next();  //p1
	    // Tokens without a dot are operators or literals; the comparison operators starting with
	    // "<" are escaped for the HTML label.
	    if(!p1.contains(".")){
		if(p1.equals("<"))
		    buttonText += "&lt; ";
		else if(p1.equals("<>"))
		    buttonText += "&lt;&gt; ";
		else if(p1.equals("<="))
		    buttonText += "&lt;= ";
		else buttonText += p1+" ";
		toolTipText += p1+" ";
	    }else {
		// A qualified name that is not a correlation variable is shortened to its bare attribute
		// when its alias resolves back to the same table prefix.
		if(p1.contains(".") && !Utility_2.findCorrelations(this).contains(Utility_2.prefix(p1))){
		    String p1DopoDot = Utility_2.suffix(p1);
		    String dopoAS = Utility_2.getAlias(p1DopoDot,this);
		    if(dopoAS.contains(".")) {
			if(Utility_2.prefix(p1).equals(Utility_2.prefix(dopoAS)))
			    p1 = Utility_2.suffix(p1);
		    }
		}
		    toolTipText += p1+" ";
		    buttonText += p1+" ";
	    }  //endelse
	}
	this.setText(typeToString() +"("+buttonText+")");
	this.setToolTipText(typeToString() +"("+toolTipText+")");
	// The condition keeps the tooltip form: space-separated raw tokens with a trailing space.
	condition = toolTipText;
    }

    /**
     * Handles the selection and deselection of the items of the menu used to
     * build the restriction condition of the join.
     *
     * @param e A <code>java.awt.event.ItemEvent</code>
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
	try{
	    //Tests which component of the menu is selected
	    JMenuItem checkBox = (JMenuItem)e.getItem();
	    String upCmd = checkBox.getActionCommand();

	    //Equi-join option is selected
	    if(upCmd.equals("EQUIJ_NESTED:")){

		//Option deselected, empties all parameters
		if (e.getStateChange() != ItemEvent.SELECTED){
		    // Clearing all four slots removes both the predicate built from parameters 0 to 2 and
		    // the free condition held in slot 3.
		    parameters.set(3, ""); parameters.set(1, ""); parameters.set(2, ""); parameters.set(0, "");
		    param1.setEnabled(true); operator.setEnabled(true); param2.setEnabled(true);
		    if(parent !=null) parent.updateMenu(this);
		    generateTexts();
		    return;
		} else {
		    //Option selected, deselects other restriction conditions and
		    //fills parameters with field values

		//Deselects all other restriction conditions

		for(int w=0; w<popupMenu_1.getComponentCount(); w++){
		    if(popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem){
			JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem)popupMenu_1.getComponent(w);
			if(thisCheckBox != checkBox)
			    thisCheckBox.setSelected(false);
		    }
		}

		// Each selected radio item is swapped for a fresh copy with the same text, command and
		// listener, at the same index, so the three menus keep their entries while showing nothing
		// as chosen once they are disabled.
		for(int z=0; z<param1.getMenuComponentCount(); z++){
			if (param1.getMenuComponent(z) instanceof JRadioButtonMenuItem){
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem)param1.getMenuComponent(z);
				if(thisRadio.isSelected()){
				    String text = thisRadio.getText();
				    String cmd = thisRadio.getActionCommand();
				    param1.remove(thisRadio);
				    thisRadio = new JRadioButtonMenuItem();
				    param1.insert(thisRadio, z);
				    thisRadio.setText(text);
				    thisRadio.setActionCommand(cmd);
				    thisRadio.addItemListener(this);
				    p1.add(thisRadio);

				}
			}
		    }
		    for(int z=0; z<param2.getMenuComponentCount(); z++){
			if (param2.getMenuComponent(z) instanceof JRadioButtonMenuItem){
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem)param2.getMenuComponent(z);
				if(thisRadio.isSelected()){
				    String text = thisRadio.getText();
				    String cmd = thisRadio.getActionCommand();
				    param2.remove(thisRadio);
				    thisRadio = new JRadioButtonMenuItem();
				    param2.insert(thisRadio, z);
				    thisRadio.setText(text);
				    thisRadio.setActionCommand(cmd);
				    thisRadio.addItemListener(this);
				    p2.add(thisRadio);

				}
			}
		    }
		    for(int z=0; z<operator.getMenuComponentCount(); z++){
			if (operator.getMenuComponent(z) instanceof JRadioButtonMenuItem){
				JRadioButtonMenuItem thisRadio = (JRadioButtonMenuItem)operator.getMenuComponent(z);
				if(thisRadio.isSelected()){
				    String text = thisRadio.getText();
				    String cmd = thisRadio.getActionCommand();
				    operator.remove(thisRadio);
				    thisRadio = new JRadioButtonMenuItem();
				    operator.insert(thisRadio, z);
				    thisRadio.setText(text);
				    thisRadio.setActionCommand(cmd);
				    thisRadio.addItemListener(this);
				    o.add(thisRadio);

				}
			}
		    }
		    // While equi-join is on, the manual parameter menus are disabled; deselecting the
		    // option enables them again.
		    param1.setEnabled(false); operator.setEnabled(false); param2.setEnabled(false);


		    //Fills parameter fields
		    LinkedList<StringPairComp> equiCond = null;

		    if ( this instanceof PhysicalNodeMergeJoin){

		    	// The external operand of a merge join may not itself be a merge join; the option
		    	// stops here without changing parameters.
		    	if ( left instanceof PhysicalNodeMergeJoin) {
		    		JOptionPane.showMessageDialog(this,"The external operand cannot be a MergeJoin",
                            "MergeJoin",
                            JOptionPane.INFORMATION_MESSAGE);
		    		return;
		    	}
		    	equiCond = Utility_2.generateEquiJoinConditionMJ(left, right, this);
		    	// A null result from the merge-join generator means its sort and key preconditions
		    	// do not hold, so no condition is filled in.
		    	if ( equiCond == null) {
		    		JOptionPane.showMessageDialog(this,"The records of the operands must be sorted on the join attributes and the external operand join attribute must be a key",
		    				"MergeJoin",
		    				JOptionPane.INFORMATION_MESSAGE);
		    		return;
		    	}
		    } else {
		    	equiCond = Utility_2.generateEquiJoinCondition(left, right, this);
		    }
		    // An empty pair list stops the option with a message and leaves the parameters
		    // unchanged.
		    if ( equiCond.size() == 0 ) {
		    	JOptionPane.showMessageDialog(this, "The equi-join option requires that the tables have primary and foreign keys.", "Error", JOptionPane.ERROR_MESSAGE);
		    	return;
		    }
		    if (equiCond.size() == 1 ) {
		    	// With a single equi-join pair, corr holds the left index at position 0 and the
		    	// right index at position 1.
		    	String leftParam = left.getAttributes().get(((Integer)corr.get(0)).intValue());
		    	String rightParam = right.getAttributes().get(((Integer)corr.get(1)).intValue());

		    	parameters.set(0, leftParam);
		    	parameters.set(1, "=");
		    	parameters.set(2, rightParam);

		    	generateTexts();
		    	return;
		    }
		    if (equiCond.size() > 1 ) {
		    	Iterator<StringPairComp> p = equiCond.iterator();
		    	String cond = "";
		    	int idx = 0;
		    	while ( p.hasNext() ) {
		    		StringPairComp sp = p.next();
		    		// The corr list alternates left and right positions, so pair idx uses entries
		    		// 2*idx and 2*idx+1; with two pairs the indices read are 0,1 and then 2,3.
		    		String leftParam = left.getAttributes().get(((Integer)corr.get(idx*2)).intValue());
		    		String rightParam = right.getAttributes().get(((Integer)corr.get(idx*2+1)).intValue());

		    		cond += leftParam + " = " + rightParam + " " + "AND" + " ";
		    		idx++;
		    	}
		    	// The last five characters are the trailing " AND " that the loop appends after
		    	// every pair.
		    	parameters.set(3, cond.substring(0, cond.length() - 5));
		    	generateTexts();
		    	return;
		    }
		}
	    }

	    // Commands have the form "KIND:value", for example "P1:T.A" or "OP:=".
	    StringTokenizer st = new StringTokenizer(upCmd,":");
	    String p1 = st.nextToken();
	    //Deselects radio button
	    if (e.getStateChange() != ItemEvent.SELECTED){
		// Only the free-condition item needs work on deselection; radio items in the same group
		// are deselected automatically when another is chosen.
		if(p1.equals("EXPRESSION")){
		    parameters.set(3, "");
		    if(parent !=null)
			parent.updateMenu(this);
		    generateTexts();
		    return;
		}else
		    return; //This never happens, because selecting another radio button involves the automatic deselection of the previous one
	    }
	    //Selects radio button
	    JMenuItem radioButton = (JMenuItem)e.getItem();
	    if(p1.equals("EP1")){
		String expression = JOptionPane.showInputDialog(this, "Enter expression for first parameter ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog returns null and leaves the parameters and text unchanged.
		if(expression == null) return;
		parameters.set(0, expression);
	    }else if(p1.equals("EP2")){
		String expression = JOptionPane.showInputDialog(this, "Enter expression for second parameter ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
		if(expression == null) return;
		parameters.set(2, expression);
	    }else if(p1.equals("EXPRESSION")){
		//Assures that all other restriction conditions are deselected
		for(int w=0; w<popupMenu_1.getComponentCount(); w++){
		    if(popupMenu_1.getComponent(w) instanceof JCheckBoxMenuItem){
			JCheckBoxMenuItem thisCheckBox = (JCheckBoxMenuItem)popupMenu_1.getComponent(w);
			if(thisCheckBox != checkBox)
			    thisCheckBox.setSelected(false);
		    }
		}
		String expression = JOptionPane.showInputDialog(this, "Enter expression for restriction condition ", "Enter Expression", JOptionPane.QUESTION_MESSAGE);
		if(expression == null) return;
		parameters.set(3, expression);
	    }else if(p1.equals("OP")){
		String op = st.nextToken();
		parameters.set(1, op);
	    }else if(p1.equals("P1")){
		parameters.set(0, st.nextToken());
	    }else if(p1.equals("P2")){
		parameters.set(2, st.nextToken());
	    }

	    //gives the correct text to the node
	    generateTexts();

		}
		catch(Exception ex){

			// Any failure in handling the menu event is shown in a message box with the full stack
			// trace instead of being raised to Swing.
			Frame f = new Frame();
			f.setSize(200,200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox( f, sw.toString());
	    }
    }

    /**
     * Returns the string "&lt;html&gt;&lt;b&gt;&lt;center&gt;NestedLoop&lt;/b&gt;" for tree
     *
     * @see #typeToStringSimple()
     */
    @Override
    public String typeToString() {
	return "<html><b><center>NestedLoop</b>";
    }

    /**
     * Returns the string "NestedLoop" for popup menu
     *
     * @see #typeToString()
     */
    @Override
    public String typeToStringSimple() {
	return "NestedLoop "+"\n";
    }

    /**
     * When a child of this node is changed, uptades list of attributes and
     * condition of this node, if children have null attributes, sets empty list
     * to this node attributes list and prohibits the creation of menu of
     * operator, else creates new menu of operator (tipically because one of its
     * children has changed and the old menu is not represents its condition).
     *
     * Selectable fields of this menu are attributes of both operands and some
     * common aggregate and comparing functions.
     *
     * @param child Node firing the <code>updateMenu</code> command.
     */
    @Override
    public void updateMenu(PhysicalTreeNode child){
	// The superclass update runs first so that aggregate references are resolved before the menu
	// is rebuilt.
	super.updateMenu(child); //to manage the AGGREGATE references

	//If child is not defined, the menu can not be created
	if(child == null) return;

	condition = "";
	p1 = new ButtonGroup();
	p2 = new ButtonGroup();
	o = new ButtonGroup();
	eje = new ButtonGroup();

	//Tests if there are some attributes with same name in the two children.
	//If yes, prohibits condition do the query
	if ( left !=null && right != null){

		// Duplicate attribute names in the two operands would make references ambiguous, so the
		// node clears its attributes and builds no menu.
		Iterator<String> i = left.getAttributes().iterator();
		while(i.hasNext()){
			if( right.getAttributes().contains(i.next())){
				JOptionPane.showMessageDialog(this, "The two relations must have distinct attributes. Use tuple variables.", "Error", JOptionPane.ERROR_MESSAGE);
				this.setText(typeToString());
				this.setToolTipText(this.typeToString());
				attributes = new LinkedList<String>();
				return;
			}
		}
	}

	if (left == null || right == null) {
	    //No children (at least one of them had no attributes (or it is still empty)) --> prohibits condition
	    attributes = new LinkedList<String>();
	    setText(typeToString());
	    setToolTipText(typeToString());
	    return;
	}

	//attributes are found
	attributes = new LinkedList<String>(left.getAttributes());
	attributes.addAll(right.getAttributes());
	//if current child is itself returns because the menu has been already created when updating attributes lisr
	if(child == this){
	    //updates menu in parent node
	    if(parent != null) parent.updateMenu(this);
	    return;
	}
	//updates menu in parent node
	if(parent != null) parent.updateMenu(this);

        //Initializes parameters list
	parameters = new LinkedList<String>();
	parameters.add("");
	parameters.add("");
	parameters.add("");
	parameters.add("");

	//Creates restriction condition menu
	LinkedList<String> menuAttributes = new LinkedList<String>(left.getAttributes());
	menuAttributes.addAll(right.getAttributes());
	Iterator<String> i = menuAttributes.iterator();
	JMenuItem j;
	popupMenu_1 = new JPopupMenu();
	param1  = new JMenu();
	operator = new JMenu();
	param2  = new JMenu();
	param1.setText("First Parameter");
	operator.setText("Operator");
	param2.setText("Second Parameter");

	//"Enter Condition" option
	j = new JCheckBoxMenuItem();
	j.setText("Enter Condition");
	j.setActionCommand("EXPRESSION");
	j.addItemListener(this);

	//creates separator in popup
	JSeparator sep = new JSeparator();

	//creates main menu
	JMenu cond = new JMenu();
	cond.add(param1);
	cond.add(operator);
	cond.add(param2);
	cond.setText("Condition");
	popupMenu_1.add(cond);
	popupMenu_1.add(sep);
	//adds "Enter Condition" and "Equi-join" menu items if current node is not an index join,
	//because the join condition is "=" and can be selected only one field for left/right operand
	//so the condition will be a columns equivalence (that is an equi-join)
	if(! (this instanceof PhysicalNodeIndexNestedLoop)){
	    popupMenu_1.add(j);
	}
	addPopup(this, popupMenu_1);
	//add all combinable attributes in submenu
	while(i.hasNext()){
	    JRadioButtonMenuItem jm = new JRadioButtonMenuItem();
	    param1.add(jm);
	    p1.add(jm);
	    String attrtable = i.next();
	    String prefix = Utility_2.prefix(attrtable);
	    String suffix = Utility_2.suffix(attrtable);

	    LinkedList<String> correlations = Utility_2.findCorrelations(this);
	    if (correlations.contains(prefix))
		jm.setText(refactorText(attrtable));
	    else
		jm.setText(refactorText(suffix));

	    //if current parameter is already inserted in text of another menu, changes text to "table.field" form
	    if(parameters.contains(suffix)){
		jm.setText(attrtable);
		//and removes it from other menu
		for(int k=0; k<param1.getItemCount(); k++){
		    Component c = param1.getItem(k);
		    if(c instanceof JMenuItem){
			JMenuItem cursor = (JMenuItem)param1.getItem(k);
			if(cursor.getText().equals(suffix))
			    cursor.setText(refactorText(cursor.getActionCommand().substring(3)));
		    }
		}
	    }


	    // Bare names are collected in parameters during this loop only to detect repeats; the list
	    // is reset to four empty slots afterwards.
	    parameters.add(suffix);
	    jm.addItemListener(this);
	    jm.setActionCommand("P1:"+attrtable);

	    //Adds item to second parameter list
	    jm = new JRadioButtonMenuItem();
	    param2.add(jm);
	    p2.add(jm);

	    if(correlations.contains(prefix)){
		//addcondition only if in this node no columns name in "Pi.X = Pj.X" form appear before
		if (Utility_2.getAlias(attrtable,this).equals(""))
		    jm.setText(refactorText(attrtable));
		else
		    jm.setText(refactorText(suffix));
	    }else
		jm.setText(refactorText(suffix));

	    //if current parameter is already inserted in text of another menu, changes text to "table.field" form
	    if(parameters.contains(suffix)){
		jm.setText(attrtable);
		//and removes it from other menu
		for(int k=0; k<param2.getItemCount(); k++){
		    Component c = param2.getItem(k);
		    if(c instanceof JMenuItem){
			JMenuItem cursor = (JMenuItem)param2.getItem(k);
			if(cursor.getText().equals(suffix))
			    cursor.setText(refactorText(cursor.getActionCommand()));
		    }
		}
	    }

	    jm.addItemListener(this);
	    jm.setActionCommand("P2:"+attrtable);
	}
	// The parameter list must be exactly four empty slots again before any item is selected.
	parameters = new LinkedList<String>();
	parameters.add("");
	parameters.add("");
	parameters.add("");
	parameters.add("");

	//adds all operators to third submenu
	int k=0;
	for(k=0;k<operators.length;k++){
	    j = new JRadioButtonMenuItem();
	    operator.add(j);
	    o.add(j);
	    j.setText(operators[k]);
	    j.addItemListener(this);
	    j.setActionCommand("OP:"+operators[k]);
	}

	//adds Equi-Join menu item
	if(! (this instanceof PhysicalNodeIndexNestedLoop)){
	    JCheckBoxMenuItem equij = new JCheckBoxMenuItem();
	    equij.setText("Equi-join");
	    equij.setActionCommand("EQUIJ_NESTED:");
	    equij.addItemListener(this);
	    popupMenu_1.add(equij);
	}

	//computes the node display names
	this.setText(typeToString());
	this.setToolTipText(typeToStringSimple());
    }

    /* l'accesso costa il tempo di avere in memoria i dati che sono in modo sequenziale.
       Poi per ogni tupla in memoria bisogna leggere la tabella interna*/

    @Override
    /**
     * Computes access cost for nested loop, that is the access cost for the
     * external operand plus the product of expected records resulted by the
     * external operand and the access cost of internal operand.
     *
     * @return Estimated access cost for nested loop
     */
    public double AccessCost(){
	double CE   = left.AccessCost();
	double CI   = right.AccessCost();
	double ErecE = left.Erec();
	// Each record of the external operand costs one full access of the internal operand; for
	// example CE = 10, ErecE = 100 and CI = 5 give ceil(10 + 100 * 5) = 510.
	return Math.ceil(CE+ErecE*CI);
    }

    /**
     * Computes number of expected resulted records of the nested loop, that is
     * product of estimated rows resulted by operands and selectivity factor
     * given by a (multy-condition) equi-join
     *
     * @return Estimated records resulted
     */
    @Override
    public double Erec(){
	double ErecE = left.Erec();
	double ErecI = right.Erec();
	//Computes selectivity Factor using Utility_2 method
	double selFactor=0;


	Vector<String> attrsVector = new Vector<String>(0,1);


	LinkedList<String> attrs = getAttributes();
	LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);

	int i;

	    attrsVector = Utility_2.vectorFromLinkedList(attrs);

	    // la Table è il nome della tabella
	    // senza operatore di correlazione
	    // l'hashtable tiene accoppiati: ID ---> Table
	    Hashtable MyTable = new Hashtable();
	    String LeftDot   ="";
	    String Attributo   ="";
	    String AttributoDot ="";
	    String NOMETABLE = "";

	    for(i=0; i<attrsVector.size(); i++) {
		AttributoDot = attrsVector.elementAt(i);
		Attributo = Utility_2.suffix(AttributoDot);
		LeftDot = Utility_2.prefix(AttributoDot);
		// A prefix that is a correlation variable is mapped to its underlying table, so
		// selectivity is computed against the real table whether the condition uses the qualified
		// or the bare attribute name.
		if(CorrelationVars.contains(LeftDot)) {
		    //found a correlation variable
		    NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
		    // Both the qualified and the bare name are keys, so a condition written either way
		    // finds its table; if two attributes share a bare name, the one seen later wins.
		    MyTable.put(AttributoDot, NOMETABLE);
		    MyTable.put(Attributo, NOMETABLE);
		} else {
		    //no correlation variable
		    MyTable.put(AttributoDot, LeftDot);
		    MyTable.put(Attributo, LeftDot);
		}
	    }

	InputStream COND = new ByteArrayInputStream(condition.getBytes());
	Tokenizer tCOND = new Tokenizer(COND);
	MyPrintWriter output = new MyPrintWriter();
	try{
	    MyCONDExp = ParseExpression.parse(tCOND, false, false, output);
	    selFactor = MyCONDExp.selectivity(MyTable);
	}catch(Exception ex){
		System.out.println(ex);
	}
	// The estimate is the product of both operand estimates and the selectivity, rounded up; if
	// parsing or selectivity throws, selFactor stays 0 and the estimate becomes 0.
	return Math.ceil(ErecE * ErecI * selFactor);
    }

    /**
     *
     * @return <code>String</code> with an estimation formula for expected
     * resulted records
     */
    @Override
    public String ErecEstimateFormula() {
    	return "fs(CondJoin) * Erec(Oe) * Erec(Oi) = ";
	}

    /**
     *
     * @return <code>String</code> with an estimation formula for access cost
     */
    @Override
    public String AccessCostEstimateFormula() {
    	return "C(Oe) + Erec(Oe) * C(Oi) = ";
	}

    /**
     * Computes estimated resulted pages of the join, that is resulted
     * Erec multiplied for resulted tuple size.
     *
     * @return Estimated pages resulted
     */
    @Override
    public int NPag() {
    	int nPag = 0;
    	int SizeResultRecord = SizeOfResultType(ResultAttributesType);
    	// Result pages are rounded up, so any positive record count gives at least one page; for
    	// example 20-byte records and an Erec of 100 give ceil(2000 / 486.0) = 5 pages.
    	nPag = (int)Math.ceil((double)(SizeResultRecord) * Erec() / 486.0);
    	return nPag;
    }

    /**
     * Adds to list of result attributes the concatenation of attributes of both
     * operands, returning a list containing all attributes kept in
     * a linked list.
     *
     * @return list with attributes resulted from the join operation
     */
    @Override
    public LinkedList<String> getResultAttributes(){

	LinkedList<String> attributes       = getAttributes();
	LinkedList<String> attributesRightOp = right.getAttributes();
	LinkedList<String> leftOperand      = left.getResultAttributes();
	LinkedList<String> rightOperand     = right.getResultAttributes();
	LinkedList<String> attributesResult = new LinkedList<String>();
        LinkedList<String> attrsLeftUgualiAttrsRight=new LinkedList<String>();
        String attrLeftOperand = "";
        String attribute = "";
        Iterator<String> n =  leftOperand.iterator();
        Iterator<String> nn = attributes.iterator();
        // Left attributes found in the right operand take this node's name at the same position;
        // the position relies on the left attributes coming first.
        while (n.hasNext()) {
        	    attrLeftOperand = n.next();
        	    if (nn.hasNext() ) attribute = nn.next();
        	    if (rightOperand.contains(attrLeftOperand)) {
        	    	attributesResult.add(attribute);
                    attrsLeftUgualiAttrsRight.add(attrLeftOperand);
                    // questo attributo è nell'operando destro
        	    } else {
        	    	attributesResult.add(attrLeftOperand);
                    // questo attributo non è nell'operando destro
        	    }
        }
        Iterator<String> i =  rightOperand.iterator();
        Iterator<String> jj =  attributesRightOp.iterator();
        String attrRightOperand="";
        String attributeRightOp = "";
        while (i.hasNext()) {
            attrRightOperand = i.next();
            attributeRightOp = jj.next();
            // Right attributes that also occur on the left take the right operand's own attribute
            // name at the same position.
            if (attrsLeftUgualiAttrsRight.contains(attrRightOperand)) {
                attributesResult.add(attributeRightOp);
                // questo attributo è anche nell'operando sinistro
            } else {
            	attributesResult.add(attrRightOperand);
                // questo attributo non è nell'operando sinistro
            }
        }
        attributes = attributesResult;

	return attributesResult;
    }

}
