/*
 * Lets the user build a restriction condition for a single child, either as first operand,
 * operator and second operand picked from popup menus, or as free text. It then turns that
 * condition into a PhyOp_Filter and estimates rows from its selectivity. updateMenu rebuilds the
 * menus and resets the condition whenever the child changes. itemStateChanged stores each choice
 * in the four parameters slots and calls generateTexts, which renders the button and writes
 * condition. createPhysicalOp then rewrites and parses condition, and Erec reparses it to compute
 * selectivity.
 */
package mivalia;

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
import javax.swing.JButton;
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

import value.physicalOperators.PhyOp_Filter;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodeFilter extends PhysicalTreeNode {
	private static final long serialVersionUID = 8440033441425491560L;
	private transient PhyOp_Filter physop;
	/**
	 * Bare column names that occur under more than one prefix among the child's attributes, so
	 * they must be shown with their prefix.
	 */
	private LinkedList<String> needsPrefix;

	transient private phrase.Expression cond;

	public PhysicalNodeFilter(Font treeFont, PhysicalTreeEditor _dialog) {
		super(treeFont, _dialog);
		arity = 1;
		this.setHorizontalAlignment(JButton.CENTER);
		// Four slots used by index throughout: 0 is the first operand, 1 the operator, 2 the
		// second operand, 3 the free-text condition.
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
	}
	
	public PhysicalOperator getPhysicalOp() {
		return physop;
	}
	
    public String getCorrelation(){
        String S = "";
        if (left != null) S = left.getCorrelation();
        else if (right != null) S = right.getCorrelation();
        return S;
    }

	private void refactorCond(){
		// The delimiters are returned as tokens, so concatenating the tokens rebuilds the string;
		// for example "X.a >= 3" yields "X.a", " ", ">", "=", " ", "3". Aggregate tokens, and
		// tokens that findOriginal maps to a different name, are reduced to their suffix.
		StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n", true); 
		String newCond = "";
		while (st.hasMoreTokens()) { 
			String thisToken = st.nextToken();
			if (thisToken.startsWith("_AGGREGATE")
					|| !Utility_2.findOriginal(thisToken,this).equals(thisToken))
				thisToken = Utility_2.suffix(thisToken);
			newCond += thisToken;
		}
		condition = newCond;
	}

	public void createPhysicalOp() throws Exception{
		// condition is rewritten before the child check, so it is changed even when no operator is
		// built.
		refactorCond();
		InputStream in = new ByteArrayInputStream(this.condition.getBytes());
		Tokenizer t = new Tokenizer(in);
		PhysicalOperator operand;

		if (left != null)
			operand = left.getPhysicalOp();
		else if (right != null)
			operand = right.getPhysicalOp();
		else
			return;

		MyPrintWriter output = new MyPrintWriter();
		try{
			// A condition that fails to parse, or that is only a bare identifier, is replaced by
			// the constant true.
			cond = ParseExpression.parse(t, false, false, output);
		}
		catch (Exception e){cond = new BoolConst(true);}
		if (cond instanceof IdeExp)
			cond = new BoolConst(true);
		// A non-empty result names the offending attribute; the error is shown, but the operator
		// is still built.
		String TestAttrCond = Utility_2.checkExpression(condition, this);
		if (!TestAttrCond.equals("")){
			JOptionPane.showMessageDialog(this,
					"<html>The node <b>Filter</b> condition contains a wrong attribute "+TestAttrCond,  
					"Error",JOptionPane.ERROR_MESSAGE);
		}
		physop = new PhyOp_Filter(operand,cond,output);
	}
	private void generateTexts() {
		// A free-text condition in slot 3 overrides the three menu slots. The < and > signs are
		// escaped because the button text is HTML, while the tooltip keeps the raw text.
		if (!parameters.get(3).equals("")) {
			String condForHTML = Utility_2.myReplaceAll("<", "&lt;", parameters
					.get(3));
			condForHTML = Utility_2.myReplaceAll(">", "&gt;", condForHTML);
			setText(typeToString() + "(" + condForHTML + ")");

			setToolTipText(typeToStringSimple() + "(" + parameters.get(3) + ")");

			condition = parameters.get(3);
			return;
		}

		// If any of the three menu slots is still empty, the popup is shown again so the user can
		// finish the condition.
		if (parameters.get(0).equals("") || parameters.get(2).equals("")
				|| parameters.get(1).equals(""))
			popupMenu_1.setVisible(true);

		Iterator<String> i = parameters.iterator();
		String buttonText = "";
		String toolTipText = "";
		String p1 = "";

		while (i.hasNext()) {
			p1 = i.next();
			// Tokens without a dot are operators or typed expressions; only <, <> and <= are
			// escaped for the button label.
			if (!p1.contains(".")) {
				if (p1.equals("<")) {
					buttonText += "&lt; ";
				} else if (p1.equals("<>")) {
					buttonText += "&lt;&gt; ";
				} else if (p1.equals("<=")) {
					buttonText += "&lt;= ";
				} else {
					buttonText += p1 + " ";
				}

				toolTipText += p1 + " ";
				continue;
			}
			// For a dotted attribute the first segment is dropped and the rest are rejoined; for
			// example "T.x.y" becomes "x.y". The full name is kept when the column is ambiguous or
			// the prefix is a correlation variable.
			StringTokenizer st2 = new StringTokenizer(p1, ".");
			toolTipText += p1 + " ";
			st2.nextToken();

			String txt = st2.nextToken();

			while (st2.hasMoreTokens())
				txt += "." + st2.nextToken();

			if (needsPrefix.contains(txt)
					|| Utility_2.findCorrelations(this).contains(
							Utility_2.prefix(p1)))
				buttonText += p1 + " ";
			else
				buttonText += txt + " ";
		}
		setText(typeToString() + "(" + buttonText + ")");
		setToolTipText(typeToString() + "(" + toolTipText + ")");

		// The condition is the space-separated full names and operators, with a trailing space.
		condition = toolTipText;
	}

	// Mi serve per notificare che uno dei radio button è stato premuto
	public void itemStateChanged(ItemEvent e) {
		try {

		JMenuItem radioButton = (JMenuItem) e.getItem();

		// Action commands have the form "KIND:value". EP1, EP2 and EXPRESSION open a text prompt,
		// and cancelling it (null) leaves the parameters and the button unchanged. OP, P1 and P2
		// store the token after the colon.
		String upCmd = radioButton.getActionCommand();
		StringTokenizer st = new StringTokenizer(upCmd, ":");
		String p1 = st.nextToken();

		// Gestione per la condizione immessa come espressione testuale
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (p1.equals("EP1")) { // First Parameter inserito come Espressione
				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for first parameter ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);

				if(expression == null)
					return;
				parameters.set(0,expression);
			}
			else if (p1.equals("EP2")) { // Second Parameter inserito come Espressione
				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for second parameter ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);

				if (expression == null)
					return;
				parameters.set(2,expression);
			}
			else if (p1.equals("EXPRESSION")) { // Condizione di restrizione immessa come espressione

				String expression = JOptionPane.showInputDialog(this,
						"Enter expression for restriction condition ",
						"Enter Expression", JOptionPane.QUESTION_MESSAGE);

				if (expression == null)
					return;
				parameters.set(3,expression);
			}
			else if (p1.equals("OP"))
				parameters.set(1,st.nextToken()); // include just the operator													

			else if (p1.equals("P1")) { // include just the attribute
				parameters.set(0,st.nextToken());
			}
			else if (p1.equals("P2")) { //include just the attribute
				parameters.set(2,st.nextToken());
			}
		} /* fine di if selected*/
		else { // NOT SELECTED
			// On deselection only the Enter Condition check box has an effect: it clears slot 3,
			// notifies the parent and redraws. Deselected radio items are ignored because the
			// newly selected item in the same group sends its own event.
			if (p1.equals("EXPRESSION")) { // Se volevo gestire unchecked anche per le espressioni
				parameters.set(3,"");
				if (parent != null)
					parent.updateMenu(this);
				this.generateTexts();
				return;
			}
			return;
		}

		this.generateTexts();
		}catch(Exception ex)
		{
			// Any failure is printed and also shown with its full stack trace in a message box.
			Frame f = new Frame();
			f.setSize(200,200);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f,sw.toString());
		}
	}

	public String typeToString() {
		return "<html><b><center>Filter</b></center>";
	}

	public String typeToStringSimple() {
		return "Filter ";
	}

	public void updateMenu(PhysicalTreeNode child) {
		// With a null child only the superclass update runs. Otherwise the slots, the prefix list,
		// the condition and the button text are reset before the parent is notified, and then the
		// popup is rebuilt.
		super.updateMenu(child);
		if (child == null)
			return;
		LinkedList<String> menuAttributes = null;

		parameters = new LinkedList<String>();
		needsPrefix = new LinkedList<String>();

		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");

		attributes = (LinkedList<String>) child.getAttributes();

		setText(typeToString());
		setToolTipText(typeToString());

		condition = "";
		
		if (parent != null)
			parent.updateMenu(this);

		// Without child attributes the node stays reset and gets no popup.
		if (child.getAttributes() != null) {
			menuAttributes = child.getAttributes();
		}
		else
			return;

		Iterator<String> i = (Iterator<String>) menuAttributes.iterator();
		popupMenu_1 = new JPopupMenu();

		JMenu param1 = new JMenu();
		JMenu operator = new JMenu();
		JMenu param2 = new JMenu();

		param1.setText("First Parameter");

		operator.setText("Operator");

		param2.setText("Second Parameter");

		JMenuItem j = new JCheckBoxMenuItem();
		j.setText("Enter Condition");
		j.setActionCommand("EXPRESSION");
		j.addItemListener(this);

		JSeparator sep = new JSeparator();

		JMenu cond = new JMenu();
		sep = new JSeparator();

		// Inserisco i 3 sottomenu' dentro il menu'
		cond.add(param1);
		cond.add(operator);
		cond.add(param2);

		cond.setText("Condition");


		popupMenu_1.add(cond);

		popupMenu_1.add(sep);
		popupMenu_1.add(j);


		addPopup(this, popupMenu_1);

		ButtonGroup p1 = new ButtonGroup();
		ButtonGroup p2 = new ButtonGroup();
		ButtonGroup o = new ButtonGroup();

		boolean withPrefix = false;

		// Each child attribute adds one radio item to First Parameter and one to Second Parameter;
		// the action command carries the full dotted name.
		while (i.hasNext()) {

			// Primi elementi
			j = new JRadioButtonMenuItem();
			param1.add(j);
			p1.add(j);

			String attrtable = i.next();
			String prefix;
			String suffix;
			prefix=Utility_2.prefix(attrtable);
			suffix=Utility_2.suffix(attrtable);
			LinkedList<String> correlations=Utility_2.findCorrelations(this);
			// The label shows the full name for a correlation prefix without an alias, and the
			// bare column otherwise.
			if(correlations.contains(prefix) && Utility_2.getAlias(attrtable,this).equals("")){
				j.setText(attrtable);
			}
			else{
				j.setText(suffix);
			}

			withPrefix = false;

			// Within this loop, parameters temporarily collects the suffixes seen so far, so a
			// repeat means an ambiguous column. For example, after R.id, the attribute S.id is
			// labelled "S.id", and the earlier item labelled "id" is relabelled from its command
			// as "R.id".
			if (parameters.contains(suffix) ) {
				j.setText(attrtable);
				for (int k = 0; k < param1.getItemCount(); k++) {
					JMenuItem c = param1.getItem(k);
					if (c instanceof JMenuItem) {

						JMenuItem cursor = (JMenuItem) param1.getItem(k);
						if (cursor.getText().equals(suffix)) {
							cursor.setText(cursor.getActionCommand()
									.substring(cursor.getActionCommand().indexOf(':') + 1));
							withPrefix = true;
						}
					}
				}

				for (int k = 0; k < param2.getItemCount(); k++) {
					JMenuItem c = param2.getItem(k);
					if (c instanceof JMenuItem) {

						JMenuItem cursor = (JMenuItem) param2.getItem(k);
						if (cursor.getText().equals(suffix)) {
							cursor.setText(cursor.getActionCommand()
									.substring(cursor.getActionCommand().indexOf(':') + 1));
							withPrefix = true;
						}
					}
				}

			}

			parameters.add(suffix);

			if (withPrefix) {
				needsPrefix.add(suffix);
				// suffix now holds the full name, so the Second Parameter label below also shows
				// the prefix.
				suffix=attrtable;
			}

			j.addItemListener(this);
			j.setActionCommand("P1:" + attrtable);

			// Secondi elementi
			j = new JRadioButtonMenuItem();
			param2.add(j);
			p2.add(j);
			// For the second operand, a correlation prefix always gives the full name, whatever
			// the alias.
			if(correlations.contains(prefix)){
				j.setText(attrtable);
			}
			else{
				j.setText(suffix);
			}
			j.addItemListener(this);
			j.setActionCommand("P2:" + attrtable);

		}

		// Elementi finali

		sep = new JSeparator();
		// Each parameter menu ends with an Enter Expression item whose EP1 or EP2 command opens a
		// text prompt.
		param2.add(sep);
		j = new JRadioButtonMenuItem();
		param2.add(j);
		p2.add(j);
		j.setText("Enter Expression");
		j.addItemListener(this);
		j.setActionCommand("EP2:Expression");

		sep = new JSeparator();
		param1.add(sep);
		j = new JRadioButtonMenuItem();
		param1.add(j);
		p1.add(j);
		j.setText("Enter Expression");
		j.addItemListener(this);
		j.setActionCommand("EP1:Expression");



		int k = 0;
		// Popolazione operators
		for (k = 0; k < operators.length; k++) {
			j = new JRadioButtonMenuItem();
			operator.add(j);
			o.add(j);
			j.setText(operators[k]);
			j.addItemListener(this);
			j.setActionCommand("OP:" + operators[k]);
		}
		// Resets the four empty slots, discarding the suffixes collected for duplicate detection.
		parameters = new LinkedList<String>();
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("");
	}

	@Override
	public double AccessCost() {
		// The filter adds no access cost: the child's cost is returned, or 0 with no child.
		if(left != null)
			return left.AccessCost();
		else if(right != null)
			return right.AccessCost();
		return 0;
	}

	/**
	 * Works like Erec but recurses through the children's ErecIINL estimates.
	 */
	public double ErecIINL(){
		double ErecOpE=0;
		double selFactor=0;
		Vector<String> attrsVector=new Vector<String>(0,1);
		LinkedList<String> attrs=this.getAttributes();
		LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		attrsVector=Utility_2.vectorFromLinkedList(attrs);		
		 
		if(left != null)
			ErecOpE=left.ErecIINL();
		else if(right!= null)
			ErecOpE=right.ErecIINL();
		Hashtable MyTable= new Hashtable();
		  String LeftDot="";
		  String Attributo="";
		  String AttributoDot="";
		  String NOMETABLE="";
		// Correlation attributes are keyed by their full dotted name to the real table. Others are
		// keyed by bare suffix and by dotted name to their prefix; equal suffixes overwrite each other.
		for(int i=0;i<attrsVector.size();i++){
			AttributoDot = attrsVector.elementAt(i);
			Attributo = Utility_2.suffix(AttributoDot);
			LeftDot   = Utility_2.prefix(AttributoDot);
			if (CorrelationVars.contains(LeftDot)){
			    NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
			    MyTable.put(AttributoDot, NOMETABLE);}
			else {
				MyTable.put(Attributo, LeftDot);
				MyTable.put(AttributoDot, LeftDot);
			}
			  
		}		  
		  // Parses the condition again on every call. If parsing or selectivity fails, selFactor
		  // stays 0 and the estimate becomes 0.
		  InputStream COND = new ByteArrayInputStream(this.condition.getBytes());
		  Tokenizer tCOND= new Tokenizer(COND);
		  MyPrintWriter output = new MyPrintWriter();  
		  try{
			  MyCONDExp=(ParseExpression.parse(tCOND, false, false, output));
			  selFactor= this.MyCONDExp.selectivity(MyTable);
		  }catch(Exception ee){
			  MyCONDExp = new BoolConst(true);
		  }
		  return Math.ceil((selFactor*ErecOpE));
	  }
	
	@Override
	public double Erec(){
		double ErecOpE=0;
		double selFactor=0;
		Vector<String> attrsVector=new Vector<String>(0,1);
		LinkedList<String> attrs=this.getAttributes();
		LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		attrsVector=Utility_2.vectorFromLinkedList(attrs);		

		if(left != null)
			ErecOpE=left.Erec();
		else if(right!= null)
			ErecOpE=right.Erec();
		Hashtable MyTable= new Hashtable();
		String LeftDot="";
		String Attributo="";
		String AttributoDot="";
		String NOMETABLE="";
		// Builds the same name-to-table map as ErecIINL, which selectivity uses to resolve the
		// attributes in the condition.
		for(int i=0;i<attrsVector.size();i++){
			AttributoDot = attrsVector.elementAt(i);
			Attributo = Utility_2.suffix(AttributoDot);
			LeftDot   = Utility_2.prefix(AttributoDot);
			if (CorrelationVars.contains(LeftDot)){
				NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
				MyTable.put(AttributoDot, NOMETABLE);}
			else {
				MyTable.put(Attributo, LeftDot);
				MyTable.put(AttributoDot, LeftDot);
			}

		}		  
		  InputStream COND = new ByteArrayInputStream(this.condition.getBytes());
		  Tokenizer tCOND= new Tokenizer(COND);
		  MyPrintWriter output = new MyPrintWriter();  
		  try{
			  MyCONDExp=(ParseExpression.parse(tCOND, false, false, output));
			  selFactor= this.MyCONDExp.selectivity(MyTable);
		  }catch(Exception ee){
			  MyCONDExp = new BoolConst(true);
		  }
		  // For example, a selectivity of 0.1 over 95 child rows gives ceil(9.5) = 10.
		  return Math.ceil(selFactor*ErecOpE);
	  }

	@Override
	public String ErecEstimateFormula() {
		return "fs(Cond) * Erec(O) = ";
	}
	@Override
	public String AccessCostEstimateFormula() {
		return "C(O) = ";
	}
	@Override
	public int NPag() {
		int nPag=0;
		int SizeResultRecord=SizeOfResultType(this.ResultAttributesType);
		// For example, a record size of 40 and an Erec of 10 give ceil(400 / 486) = 1 page.
		nPag=(int) Math.ceil( ((SizeResultRecord*Erec())/486) );
		return nPag;
	}

	@Override
	public LinkedList<String> getResultAttributes() {
		getAttributes();
		LinkedList<String> attributesResult = new LinkedList<String>();
		// The filter keeps the child's result attributes unchanged; with no child an empty list is
		// returned.
		if(left != null)
			attributesResult=left.getResultAttributes();
		else if (right != null)
			attributesResult=right.getResultAttributes();	
		return attributesResult;
	}
}
