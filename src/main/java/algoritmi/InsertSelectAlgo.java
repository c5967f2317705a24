/*
 * Describes inserting the rows of an already built physical operator into a named table: the
 * operator is passed straight through to PhyOp_InsertSelect, and the step is rendered as indented
 * text, a timed plan report with a tree window, and a two-node display tree.
 */
package algoritmi;

import GestConc.DeadlockException;

import java.util.Vector;

import opt.OptUtility;

import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_InsertSelect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class InsertSelectAlgo extends UnaryAlgorithm{
  StringPair tableName;
  PhysicalOperator select;
   
	public InsertSelectAlgo(StringPair tableName, PhysicalOperator iter){
		this.tableName = tableName;
		this.select = iter;
	}    
  
  	public PhysicProp makePhysicProp() throws Exception{
		return null;
	}
  
  	public String toString(){
		return "InsertSelect  {"+tableName+"}";
	}
  
 	public String sdeb0(){
    	return "InsertSelectAlgo "+tableName;
  	}  
  
	/**
	 * No child plan is expanded here; select is used as given, and element 0 of param must be a
	 * MyPrintWriter or the cast throws.
	 */
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException{
    	MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		return new PhyOp_InsertSelect(tableName, select, output);
  	}
  	/**
  	 * The copy receives the same select operator reference, so no new operator is built for the
  	 * clone.
  	 */
  	public Object clone(){
		InsertSelectAlgo newInsert = new InsertSelectAlgo(tableName,select);
		return (Object) newInsert;
	}

  	public String toWindow(int dist){
		String output="";
		StringBuffer SB = new StringBuffer();
		for(int x=0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		output = output+"\n"+spazi+"Insert(";
		output = output+"\n"+spazi+"       TableScan(";
		output = output+"\n"+spazi+"                 "+tableName.first();
		output = output+"\n"+spazi+"                )";
    	output = output+"\n"+spazi+"      ) ";
		return output;
  	}

  	/**
  	 * Side effect: opens an LTreeWindow on the display tree; the returned text holds the time in
  	 * ms, the OptUtility.showTime form and the plan indented by 3 spaces.
  	 */
  	public String toWindowLeo(long time, String query, String tipo){
    	String testoOut="";
    	testoOut +="\n__ EXECUTION PLAN __________ \n\n";
    	testoOut=testoOut+"   Time = "+time+" ms "+OptUtility.showTime(time)+"\n";
    	testoOut=testoOut+toWindow(3);
    	testoOut=testoOut+"\n____________________\n";
		LTree t = toDisplay();
		new LTreeWindow(t,query);
    	return testoOut;
  	}
 	public LTree toDisplay(){
  		String output="";
  		LTree nodo=null, figlio=null;
  		output="Operator : TableScan";
  		output+="\nTable    : "+tableName.first();
  		figlio = new LTree("TableScan",output);    
  		nodo = new LTree("Insert","Operator : Insert");
  		figlio.makeChildOf(nodo);
  		return nodo;
	} 
}// Fine InsertSelectAlgo
