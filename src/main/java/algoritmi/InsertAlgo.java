/*
 * Describes a single-record insert into a named table as a plan node: it builds the physical
 * insert operator and renders the step as indented text and as a two-node display tree.
 */
package algoritmi;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import java.util.Vector;

import meldaLio.LTree;
import meldaLio.StringPair;

import value.physicalOperators.PhyOp_Insert;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class InsertAlgo extends UnaryAlgorithm{
  StringPair tableName;
  Record rec = new Record("");
   
	public InsertAlgo(StringPair tableName, Record rec){
		this.tableName = tableName;
		this.rec = rec;
	}    
  
  	public PhysicProp makePhysicProp() throws Exception{
		return null;
	}
  
  	public String toString(){
		return "Insert  {"+rec+"}";
	}
  
 	/**
 	 * Falls back to an empty suffix when tableName is null.
 	 */
 	public String sdeb0(){
    	return "InsertAlgo "+((tableName!=null)?tableName.toString():"");
  	}  
  
	/**
	 * Element 0 of param must be a MyPrintWriter; an empty vector or another type makes the call
	 * throw before the operator is built.
	 */
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException{
    	MyPrintWriter output = (MyPrintWriter) param.elementAt(0);
		return new PhyOp_Insert(tableName, rec, output);
  	}
  	/**
  	 * The copy gets the same tableName and rec references, since the constructor only stores what
  	 * it is given.
  	 */
  	public Object clone(){
		InsertAlgo newInsert = new InsertAlgo(tableName,rec);
		return (Object) newInsert;
	}

  	public String toWindow(int dist){
		String output="";
		StringBuffer SB = new StringBuffer();
		// Builds dist spaces of indentation; with dist 3 the first line reads "   Insert(".
		for(int x=0; x < dist; x++) SB.append(" ");
		String spazi = SB.toString();
		output = output+"\n"+spazi+"Insert(";
		output = output+"\n"+spazi+"       TableScan(";
		output = output+"\n"+spazi+"                 "+tableName.first();
		output = output+"\n"+spazi+"                )";
    	output = output+"\n"+spazi+"      ) ";
		return output;
  	}

  	public String toWindowLeo(long time, String query, String tipo){
    	String testoOut="";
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
}// Fine InsertAlgo
