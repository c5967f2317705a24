package mivalia;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;

import lexer.Tokenizer;

import parser.ParseExpression;

import phrase.BoolConst;
import phrase.IdeExp;

import value.physicalOperators.PhyOp_IndexNestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Physical Node of type Indexed Nested Loop. Extends Physical Node of type Nested Loop. */
public class PhysicalNodeIndexNestedLoop extends PhysicalNodeNestedLoop  {		
	private static final long serialVersionUID = 7118033155513860515L;

	// Physical operator for this node.
	 private transient PhyOp_IndexNestedLoop physop;	 
	 
	// Physical node of type Index Filter that will be used on the inner join op.
	private PhysicalNodeIndexFilter myIndexFilter=null;
	
	// Checkbox to generate an equi join condition.
	private JCheckBoxMenuItem equij=null;		
	
	/** 
	 * Class constructor specifying the font to use for the
	 * node caption in the visual tree display (Physical Plan panel) and
	 * the physical tree editor to which this node belongs to.  
	 */
	public PhysicalNodeIndexNestedLoop(Font treeFont,
			PhysicalTreeEditor _dialog){
		super(treeFont,_dialog);
		
		// An index nested loop always has two operands: the outer on the left and the inner on the
		// right.
		arity=2;
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#getPhysicalOp()
	 */
	public PhysicalOperator getPhysicalOp(){
		return physop;
	}

	// Change the condition exchanging table names with correlations...
	private void refactorCond(){
		// Delimiters are returned as tokens so the rebuilt string keeps every operator,
		// parenthesis and space in place.
		StringTokenizer st=new StringTokenizer(condition,"+-*/^()><=, \n",true);
		String newCond="";
		while(st.hasMoreTokens()){
			String thisToken=st.nextToken();
			
			// Aggregate tokens and names that resolve to a different original are cut down to
			// their suffix, so the condition names attributes the way the joined operands expose
			// them.
			if(thisToken.startsWith("_AGGREGATE") || !Utility_2.findOriginal(thisToken,this).equals(thisToken))
				thisToken=Utility_2.suffix(thisToken);
			newCond=newCond+thisToken;
		}
		
		condition=newCond;
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#createPhysicalOp()
	 */
	public void createPhysicalOp() throws Exception{		
		// Adjust condition to reflect correlation...
		refactorCond();
		  		InputStream in=new ByteArrayInputStream(condition.getBytes());
				Tokenizer t=new Tokenizer(in);	
				
				// Without both operands no operator is built and physop keeps its previous value.
				if (left==null || right ==null)
					return;
				PhysicalOperator operandE=left.getPhysicalOp();				
				PhysicalOperator operandI=right.getPhysicalOp();		
						
				// Create output stream to record errors (if any).
				MyPrintWriter output= new MyPrintWriter();
	
				// Parse the condition expression
				try {
				// An unparsable condition becomes the constant true, so the join degrades to a
				// cross product instead of failing.
				cond=ParseExpression.parse(t,false,false,output);
				}catch(Exception e){ cond=new BoolConst(true); }
				// A bare identifier is not a usable join predicate and is replaced by true as
				// well.
				if (cond instanceof IdeExp) cond=new BoolConst(true);
				cond.toString();
				
				
				physop=new PhyOp_IndexNestedLoop(operandE,operandI,cond,output);
			
	}
	
	public String typeToString(){
		return "<html><b><center>"+"IndexNestedLoop"+"</b>";
	}
	public String typeToStringSimple(){
		return "IndexNestedLoop \n";
	}
	
	public void itemStateChanged(ItemEvent e){		
		super.itemStateChanged(e);
		
		
		JMenuItem checkBox=(JMenuItem)e.getItem();
		String upCmd=checkBox.getActionCommand();		
		
		// Handle check on equi join checkbox...
		if (upCmd.equals("EQUIJ:")){
			if(e.getStateChange()==ItemEvent.DESELECTED){
									
				// First if it is deselected clear the join condition fields...
				parameters.set(0,"");
				parameters.set(1,"");
				parameters.set(2,"");				
				
				param1.setEnabled(true);				
				operator.setEnabled(true);				
				param2.setEnabled(true);
				
				if (parent!=null) 
					parent.updateMenu(this);
				generateTexts();
				
				return;
			}
			
			// If it is selected then we want to get the join conditions from the previous levels and verify them...
			
			// disable menu items..
			param1.setEnabled(false);				
			operator.setEnabled(false);				
			param2.setEnabled(false);
			// generate the join condition from joined tables...
			Utility_2.generateEquiJoinCondition(left,right,this);			
			
			// run through param1 menuItems and replace the selected RadioButtons.
			for(int z=0;z<param1.getMenuComponentCount();z++){
				if (param1.getMenuComponent(z) instanceof JRadioButtonMenuItem){
					JRadioButtonMenuItem thisRadio=(JRadioButtonMenuItem)param1.getMenuComponent(z);
					if (thisRadio.isSelected()){
						String text=thisRadio.getText();
						String cmd=thisRadio.getActionCommand();
						param1.remove(thisRadio);
						thisRadio=new JRadioButtonMenuItem();
						param1.insert(thisRadio, z);
						thisRadio.setText(text);
						thisRadio.setActionCommand(cmd);
						thisRadio.addItemListener(this);
						p1.add(thisRadio);
					}
				}
			}
			// run through param2 menuItems and replace the selected RadioButtons.
			for(int z=0;z<param2.getMenuComponentCount();z++){
				if (param2.getMenuComponent(z) instanceof JRadioButtonMenuItem){
					JRadioButtonMenuItem thisRadio=(JRadioButtonMenuItem)param2.getMenuComponent(z);
					if (thisRadio.isSelected()){
						String text=thisRadio.getText();
						String cmd=thisRadio.getActionCommand();
						param2.remove(thisRadio);
						thisRadio=new JRadioButtonMenuItem();
						param2.insert(thisRadio, z);
						thisRadio.setText(text);
						thisRadio.setActionCommand(cmd);
						thisRadio.addItemListener(this);
						p2.add(thisRadio);
					}
				}
			}
			// run through operator menuItems and replace the selected RadioButtons.
			for(int z=0;z<operator.getMenuComponentCount();z++){
				if (operator.getMenuComponent(z) instanceof JRadioButtonMenuItem){
					JRadioButtonMenuItem thisRadio=(JRadioButtonMenuItem)operator.getMenuComponent(z);
					if (thisRadio.isSelected()){
						String text=thisRadio.getText();
						String cmd=thisRadio.getActionCommand();
						operator.remove(thisRadio);
						thisRadio=new JRadioButtonMenuItem();
						operator.insert(thisRadio, z);
						thisRadio.setText(text);
						thisRadio.setActionCommand(cmd);
						thisRadio.addItemListener(this);
						o.add(thisRadio);
					}
				}
			}
			
			
			
			// corr holds the keys of the matched attributes in the left and right operands'
			// attribute lists, as set by the equi join generation.
			String leftParam=(String) left.getAttributes().get(corr.get(0));
			String rightParam=(String) right.getAttributes().get(corr.get(1));
						
			parameters.set(0,leftParam);
			parameters.set(1,"=");
			parameters.set(2,rightParam);			
			generateTexts();
		}
		
		// Notify selected IndexFilters...
		if (e.getStateChange()==ItemEvent.DESELECTED)
			return;
		
		if(myIndexFilter!=null){				
			// When the left parameter does not belong to the index filter, the right parameter is
			// the inner attribute and its suffix must be among the filter's index attribute
			// suffixes.
			if (!myIndexFilter.getAttributes().contains(parameters.get(0))&&!parameters.get(2).equals("")){				
				
				String sufx=Utility_2.suffix(parameters.get(2));
				LinkedList<String> msufx=Utility_2.mapSuffix(myIndexFilter.getIndexAttributes());
				if(!msufx.contains(sufx)){						
					JOptionPane.showMessageDialog(this,"IndexFilter must have an index on the join attribute.","Error",JOptionPane.ERROR_MESSAGE);	
					// On a mismatch the filter's join condition is cleared and the rejection stops
					// further handling.
					myIndexFilter.updateJoinCondition("","");
					if (parent != null)
						parent.updateMenu(this);
					super.generateTexts();
					return;
				}
				
				if (!parameters.get(1).equals("") && !parameters.get(0).equals("")){	
					
					// send update
					myIndexFilter.updateJoinCondition(parameters.get(1),parameters.get(0));
					if (parent != null)
						parent.updateMenu(this);
					super.generateTexts();
				}
			}
			// Mirror case: the left parameter is the inner attribute and must appear as an index
			// attribute as-is.
			if (!myIndexFilter.getAttributes().contains(parameters.get(2))&&!parameters.get(0).equals("")){
				if(!myIndexFilter.getIndexAttributes().contains(parameters.get(0))){	
					JOptionPane.showMessageDialog(this,"IndexFilter must have an index on the join attribute.","Error",JOptionPane.ERROR_MESSAGE);
					myIndexFilter.updateJoinCondition("","");
					if (parent != null)
						parent.updateMenu(this);
					super.generateTexts();
					return;
				}
				if (!parameters.get(1).equals("") && !parameters.get(2).equals("")){	
					
					// send update
					myIndexFilter.updateJoinCondition(parameters.get(1),parameters.get(2));
					if (parent != null)
						parent.updateMenu(this);
					super.generateTexts();
				}
				
			}
		}
	}
	
	// Attributes are exposed only once the join with the IndexFilter is complete.
	public LinkedList<String> getAttributes(){
		// Until the inner filter is linked and all three join fields are set, the node exposes no
		// attributes, so parents cannot build on an incomplete join.
		if (myIndexFilter!=null && myIndexFilter.isJoinLinked() && !parameters.get(0).equals("") && !parameters.get(1).equals("") && !parameters.get(2).equals("") )
			return super.getAttributes();
		else
			return new LinkedList<String>();
	}
	
	// Swap left and right subtrees.
	private void swap(){
		
		PhysicalTreeNode oleft=left;
		left=right;
		right=oleft;
	}
	
	// Returns true if indexfilter has the join condition and an index set.
	private boolean verify(PhysicalNodeIndexFilter indexFilter){
		
		if(!indexFilter.isJoin()){	
			JOptionPane.showMessageDialog(this,"IndexFilter needs to be set to have the join condition.","Error",JOptionPane.ERROR_MESSAGE);	
			// myIndexFilter is recorded even when the check fails, so later item events still
			// validate against it.
			myIndexFilter=indexFilter;
			return false;
		}else if (indexFilter.getIndexAttributes().isEmpty()){				
			JOptionPane.showMessageDialog(this,"IndexFilter needs to have an index set.","Error",JOptionPane.ERROR_MESSAGE);
			myIndexFilter=indexFilter;
			return false;
		}	
		
		myIndexFilter=indexFilter;
		
		return true;
	}
	// Returns true if indexfilter has the join condition and an index set, without showing messages.
	private boolean verifySilent(PhysicalNodeIndexFilter indexFilter){
		
		if(!indexFilter.isJoin()){	
			myIndexFilter=indexFilter;
			return false;
		}else if (indexFilter.getIndexAttributes().isEmpty()){				
			myIndexFilter=indexFilter;
			return false;
		}	
		
		myIndexFilter=indexFilter;			
		
		return true;
	}
	
	public void updateMenu(PhysicalTreeNode child){
		
		// There is an Equi Join option that can be checked...
		if(equij != null)
			popupMenu_1.remove(equij);
		super.updateMenu(child);
		
		// The linked filter is forgotten on every rebuild and found again below.
		myIndexFilter=null;		
		if (child==null)
			return;
		equij=new JCheckBoxMenuItem();
		equij.setText("Equi Join");
		equij.setActionCommand("EQUIJ:");
		equij.addItemListener(this);
		popupMenu_1.add(equij);
		if(left!=null && right!=null){
			
			// Find relevant IndexFilters.
			PhysicalNodeIndexFilter indexFilter=null;
			
			// check right
			if (right instanceof PhysicalNodeIndexFilter){
				verify((PhysicalNodeIndexFilter)right);
				return;
			}
			// Only one child of a right Filter is inspected: the right child is tried only when
			// the left child is null.
			if (right.getLeft()!=null){
				if(right instanceof PhysicalNodeFilter && right.getLeft() instanceof PhysicalNodeIndexFilter){
					indexFilter=(PhysicalNodeIndexFilter)right.getLeft();
					verify(indexFilter);
					return;
				}
			}else if (right.getRight()!=null){
				if(right instanceof PhysicalNodeFilter && right.getRight() instanceof PhysicalNodeIndexFilter){
					indexFilter=(PhysicalNodeIndexFilter)right.getRight();
					verify(indexFilter);
					return;
				}
			}
			
			// Check left
			if (left instanceof PhysicalNodeIndexFilter){				
				// If the filter sits on the left, the subtrees may be swapped on confirmation so
				// it becomes the inner operand; a confirm value of 0 is the first option.
				int confirm=JOptionPane.showConfirmDialog(this,"There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?","IndexFilter found",JOptionPane.OK_OPTION);
				if (confirm==0){
					swap();					
					verify((PhysicalNodeIndexFilter)right);
					return;
				}				
			}else if (left.getLeft()!=null){
				if(left instanceof PhysicalNodeFilter && left.getLeft() instanceof PhysicalNodeIndexFilter){
					int confirm=JOptionPane.showConfirmDialog(this,"There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?","IndexFilter found",JOptionPane.OK_OPTION);
					if (confirm==0){
						swap();
						verify((PhysicalNodeIndexFilter)right.getLeft());
						return;
					}
				}
			}else if (left.getRight()!=null){
				if(left instanceof PhysicalNodeFilter && left.getRight() instanceof PhysicalNodeIndexFilter){
					int confirm=JOptionPane.showConfirmDialog(this,"There is an IndexFilter on the left subtree. Do you want to swap the subtrees ?","IndexFilter found",JOptionPane.OK_OPTION);
					if (confirm==0){
						swap();
						verify((PhysicalNodeIndexFilter)right.getRight());
						return;
					}	
				}
			}
			
			// No usable IndexFilter found on the inner operand.
			attributes=new LinkedList<String>();
			JOptionPane.showMessageDialog(this,"The internal operand needs to be IndexFilter or Filter(IndexFilter)","Error",JOptionPane.ERROR_MESSAGE);	
			setText(typeToString());
			setToolTipText(typeToString());
			super.updateMenu(null);
		}
	}
	
	public double Erec(){
		// f(o,i) * Erec(o_e) * Erec(o_i) ;
		double ErecE=left.Erec(); 
		// The inner side uses its per-lookup estimate instead of the full record count.
		double ErecI=right.ErecIINL();
		double selFactor=0.0;
		
		Vector<String> attrsVector = new Vector<String>(0,1);
		LinkedList<String> attrs=this.getAttributes();
		LinkedList<String> CorrelationVars=Utility_2.findCorrelations(this);
		
		// we have the attributes, return them in a vector
		attrsVector=Utility_2.vectorFromLinkedList(attrs);
				
		// get the attrs String[] by scrolling the vector and making a hash table (attributo, tabella)
		Hashtable<String,String> MyTable = new Hashtable<String,String>();
		
		String LeftDot;
		String Attributo="";
		String AttributoDot="";
		String NOMETABLE="";
		//needed by selectivity Method...
		for (int i=0; i < attrsVector.size();i++)
		{
			AttributoDot=(String) attrsVector.elementAt(i);
			Attributo= Utility_2.suffix(AttributoDot);
			LeftDot= Utility_2.prefix(AttributoDot);
			// A prefix that is a correlation is mapped to its real table; both the dotted and bare
			// attribute names map to that table, as selectivity expects.
			if(CorrelationVars.contains(LeftDot)){			
				// This means that the attribute is the combination of 	
				// correlation dot attribute
				// get the corresponding table...						
				NOMETABLE=Utility_2.getTableFromCorrelation(LeftDot, this);
				
				MyTable.put(AttributoDot,NOMETABLE);
				MyTable.put(Attributo,NOMETABLE);
			}
			else{
				// Otherwise the prefix is the table name itself
				MyTable.put(AttributoDot,LeftDot);
				MyTable.put(Attributo,LeftDot);  			
			}
		}
		// now compute the Conditional expression
		InputStream COND=new ByteArrayInputStream(this.condition.getBytes());
		Tokenizer tCOND=new Tokenizer(COND);
		// Create output stream to record errors (if any).
		MyPrintWriter output= new MyPrintWriter();	
		// A parse or selectivity error is printed and leaves the factor at 0, so the estimate
		// becomes 0.
		try{	
			MyCONDExp=ParseExpression.parse(tCOND,false,false,output);
			selFactor = MyCONDExp.selectivity(MyTable);
		}   	
    	catch(Exception ex){ System.out.println(ex);}
		
    	
		// Rounded up: 100 outer records, 3 per lookup and selectivity 0.1 give ceil(30.0) = 30.
		return Math.ceil(ErecE * ErecI * selFactor);
	}
	
	public String ErecEstimateFormula(){
		return "fs(CondJoin) * Erec(Oe) * Erec(Oi) = ";
	}
}
