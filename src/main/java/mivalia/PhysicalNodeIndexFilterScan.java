package mivalia;

import catalog.GC_SYSINDEXS;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;

import lexer.Tokenizer;

import parser.ParseExpression;

import value.physicalOperators.PhyOp_IndexFilterScan;
import value.physicalOperators.PhyOp_IndexFilterScanNL;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Class representing a Physical Index Filter Scan Node. */
public class PhysicalNodeIndexFilterScan extends PhysicalNodeIndexFilter  {
	
	private static final long serialVersionUID = 4834529613457771620L;

	// Corresponding physical op for this node in the tree.
	private transient PhyOp_IndexFilterScan physop = null;
	
	private transient PhyOp_IndexFilterScanNL physopNL= null;
	
	/** 
	 * Class constructor specifying the font to use for the
	 * node caption in the visual tree display (Physical Plan panel) and
	 * the physical tree editor to which this node belongs to.  
	 */
	public PhysicalNodeIndexFilterScan(Font treeFont,PhysicalTreeEditor _dialog){
		super(treeFont,_dialog);
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#getPhysicalOp()
	 */
	public PhysicalOperator getPhysicalOp(){
		// Exactly one of the two operators is set after createPhysicalOp, so the non-null one is
		// returned; before the first call both are null.
		if(physop != null)
			return physop;
		else
			return physopNL;
	}
	
	/* (non-Javadoc)
	 * @see mivalia.PhysicalTreeNode#createPhysicalOp()
	 */
	public void createPhysicalOp() throws Exception{
		// Reset internal variables.
  		InputStream in=new ByteArrayInputStream(condition.getBytes());
		Tokenizer t=new Tokenizer(in);	
		new Vector<Object>();
		
		// Both fields are cleared first so a node moved in the tree cannot keep an operator built
		// for its old position.
		physopNL = null;
		physop = null;
		// Create output stream to record errors (if any).
		MyPrintWriter output= new MyPrintWriter();
		
		// Parse the condition expression
		cond = ParseExpression.parse(t,false,false,output);
		
		// The nested-loop variant is chosen when this node is the inner operand of an index nested
		// loop, either directly or wrapped in one Filter node under it.
		if(parent != null){
			if(parent instanceof PhysicalNodeIndexNestedLoop)
				physopNL = new PhyOp_IndexFilterScanNL(this.tablename, this.index, this.mod, this.cond, output);
			else if(parent.getTreeParent() != null && parent instanceof PhysicalNodeFilter
					&& parent.getTreeParent() instanceof PhysicalNodeIndexNestedLoop)
				physopNL = new PhyOp_IndexFilterScanNL(this.tablename, this.index, this.mod, this.cond, output);
		}
		// Any other position, including no parent, falls back to the plain scan operator.
		if(physopNL == null)
			physop = new PhyOp_IndexFilterScan(this.tablename, this.index, this.mod, this.cond, output);
	}
	
	/**
	 * Returns the correlation part of the table name pair, or null when no table is set.
	 */
	public String getCorrelation(){
		if (tablename!=null){
			return tablename.second();
		}
		return null;
	}	
	/**
	 * Returns the table name part of the pair, or null when no table is set.
	 */
	public String getTableName(){
		if (tablename!=null){
			return tablename.first();
		}
		return null;
	}
	
	/**
	 * With no table set the caption is only the bold operator name; otherwise the table, optional
	 * correlation and a non-empty index follow in parentheses.
	 */
	public String typeToString(){
		String type="<html><b><center>"+"IndexFilterScan"+"</b>";
		if (tablename==null)
			return type;
		type+="(";
		if (tablename.second()==null){
			type+=tablename.first();
		}
		else{
			type+=tablename.first()+" "+tablename.second();
		}
				
		// An empty index string means no index is chosen, so nothing is appended.
		if (!index.equals("")){
			type+=", "+index;
		}
		return type;	
	}
	public String typeToStringSimple(){
		String type="IndexFilterScan \n";
		if (tablename==null)
			return type;
		type+="(";
		if (tablename.second()==null){
			type+=tablename.first();
		}
		else{
			type+=tablename.first()+" "+tablename.second();
		}
				
		if (!index.equals("")){
			type+=", "+index;
		}
		return type;	
	}
	
	public void updateMenu(PhysicalTreeNode child){		
				
		super.updateMenu(child);
		
		// The index submenu is added only when a child is given and the table is chosen (the
		// constructor of PhysicalNodeIndexFilter calls this before any table); otherwise only the
		// inherited menu is rebuilt.
		if (child==null || tablename==null) return;
		
		LinkedList<String> indexes=dialog.getIndexes(tablename.first());
		
		// Update the menu		
		
		// get indexes for this table..		
		Iterator<String> i=indexes.iterator();
		JMenu idx=new JMenu();		
		ButtonGroup idxG=new ButtonGroup();
		JSeparator sep = new JSeparator();
		popupMenu_1.add(sep);
		popupMenu_1.add(idx);
		idx.setText("Index");
		while(i.hasNext()){
			String thisIndex=(String) i.next();
			
			// If index is not clustered skip it...
			try {
				// Only clustered indexes are offered; an index whose lookup throws is skipped the
				// same way.
				if (!GC_SYSINDEXS.isClustered(thisIndex))
				   	continue;
			}catch(Exception e){continue;}
			
			JMenuItem j=new JRadioButtonMenuItem();
			idx.add(j);
			idxG.add(j);
			
			j.setText(thisIndex);
			j.addItemListener(this);
			// The "_IDX:" prefix lets the item listener tell index choices apart from other menu
			// commands.
			j.setActionCommand("_IDX:"+thisIndex);
		}						
		
	}	
}
