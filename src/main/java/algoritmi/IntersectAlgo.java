/*
 * Models an intersection of two child plans: the constructor fixes both children and a row
 * estimate, generatePhysicalOperatorTree turns the subtree into PhyOp_Intersect over the
 * children's operators, and the display methods render it as indented text or an LTree whose
 * layout depends on BDConnect.mostraAlberoLogico().
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;

import java.util.Vector;

import meldaLio.LTree;
import meldaLio.LTreeWindow;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_Intersect;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class IntersectAlgo extends BinaryAlgorithm{
  	/**
  	 * Stored and handed on to each clone.
  	 */
  	String ottim="";
  	public double numTuples;

	public IntersectAlgo(Algorithm left,Algorithm right,String ottim){
    	// The child slots are sized to two before either child is set.
    	initFigli(2);
  		setLeftFiglio(left);
  		setRightFiglio(right);
		this.ottim=ottim;
		double numTuplesLeft=0;
		// Set-operation children carry their estimate in a public numTuples field, so it is read
		// directly; any other child uses logicProps().numTuples().
		if (left instanceof ExceptAlgo)
			numTuplesLeft=((ExceptAlgo)left).numTuples;
		else if (left instanceof IntersectAlgo)
			numTuplesLeft=((IntersectAlgo)left).numTuples;
		else if (left instanceof UnionAlgo)
			numTuplesLeft=((UnionAlgo)left).numTuples;
		else if (left instanceof UnionAllAlgo)
			numTuplesLeft=((UnionAllAlgo)left).numTuples;
		else
			numTuplesLeft=left.logicProps().numTuples();

		double numTuplesRight=0;
		if (right instanceof ExceptAlgo)
			numTuplesRight=((ExceptAlgo)right).numTuples;
		else if (right instanceof IntersectAlgo)
			numTuplesRight=((IntersectAlgo)right).numTuples;
		else if (right instanceof UnionAlgo)
			numTuplesRight=((UnionAlgo)right).numTuples;
		else if (right instanceof UnionAllAlgo)
			numTuplesRight=((UnionAllAlgo)right).numTuples;
		else
			numTuplesRight=right.logicProps().numTuples();

		// The estimate is the sum of both sides, e.g. 100 left rows and 40 right rows give 140.
		numTuples=numTuplesLeft+numTuplesRight;
	}
    
  	public PhysicProp makePhysicProp() throws Exception{
    	return (new PhysicProp(this));
  	}
  
  	public String toString(){
    	if(figli.length>0)
      		return "Intersect  {"+leftInput()+","+rightInput()+"}";
    	else
      	return "Intersect 0";
	}
   
 	public String sdeb0(){
    	return "IntersectAlgo";
  	}  
  
	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException{
		// Builds the left subtree first, then the right, handing both the same param vector whose
		// element 0 must be a MyPrintWriter.
		return new PhyOp_Intersect((PhysicalOperator)leftInput().generatePhysicalOperatorTree(param),(PhysicalOperator)rightInput().generatePhysicalOperatorTree(param),(MyPrintWriter) param.elementAt(0));
	}

	public Object clone(){
		// Reruns the constructor, so numTuples is recomputed from the same two children.
		IntersectAlgo newInt = new IntersectAlgo(leftInput(),rightInput(),ottim);
		return (Object) newInt;
  	}
  
	public String toWindowLeo(long time, String query, String tipo){
		String testoOut="";
    	LTree t = toDisplay();
    	// Returns an empty string; the only effect is the tree window, opened with the extra true
    	// flag in logical-tree mode.
    	if(!BDConnect.mostraAlberoLogico())
			new LTreeWindow(t,query,tipo);
    	else
			new LTreeWindow(t,query,tipo,true);
	  	return testoOut;
	}
	
  	public String toWindow(int dist){
    	String testoOut="";
    	StringBuffer SB = new StringBuffer();
    	for(int x=0; x < dist; x++) SB.append(" ");
    	String spazi = SB.toString();
    	testoOut=testoOut+"\n"+spazi+"Intersect(";
		// Children are indented by 10 more, the width of "Intersect(".
		testoOut=testoOut+leftInput().toWindow(dist+10);
		testoOut=testoOut+rightInput().toWindow(dist+10);
    	testoOut=testoOut+"\n"+spazi+"          )";
    	return testoOut;
  	}
	
	
  	public String ResultType(){
    	// The result layout is taken from the left input alone.
    	return leftInput().ResultType();
  	}
  
	public LTree toDisplay(){
    	LTree nodo=null, figlioSx=null, figlioDx=null;
    	String testoOut="";
    	testoOut="Operator    : Intersect";
    	testoOut=testoOut+"\nResult Type : {{("+ResultType()+")}}";
    	if(!BDConnect.mostraAlberoLogico()){
      		testoOut+="\nOrder       : ";
      		// The order shown is the left input's if it has one, else the right's, else "none";
      		// each entry prints its first and second parts, entries joined by ", ".
      		if(leftInput().phyProps().order.size()>0){
				for(int i=0;i<leftInput().phyProps().order.size(); i++)
					testoOut+=i==0?((StringTris)leftInput().phyProps().order.elementAt(i)).first()+" "+((StringTris)leftInput().phyProps().order.elementAt(i)).second():", "+((StringTris)leftInput().phyProps().order.elementAt(i)).first()+" "+((StringTris)leftInput().phyProps().order.elementAt(i)).second();
		  	}
		  	else if(rightInput().phyProps().order.size()>0){
				for(int i=0;i<rightInput().phyProps().order.size(); i++)
					testoOut+=i==0?((StringTris)rightInput().phyProps().order.elementAt(i)).first()+" "+((StringTris)rightInput().phyProps().order.elementAt(i)).second():", "+((StringTris)rightInput().phyProps().order.elementAt(i)).first()+" "+((StringTris)rightInput().phyProps().order.elementAt(i)).second();
			}
			else testoOut+="none";
			// The (int) casts truncate, so 140.7 rows shows as 140.
			testoOut+="\nCardinality : "+new Integer((int)numTuples)+" Records";
			testoOut+="\nCost        : "+new Integer((int)phyProps().costo)+" Logical Reads";
	    }
    	if(BDConnect.mostraAlberoLogico())
    		nodo=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u2229 </font></font><font size=-1>",testoOut);
    	else
      		nodo=new LTree("Intersect",testoOut);
  		// In logical-tree mode an OrderByAlgo child is skipped and its own input is shown in its
  		// place.
  		if(leftInput() instanceof OrderByAlgo && BDConnect.mostraAlberoLogico())
      		figlioSx=leftInput().input().toDisplay();
    	else
      	figlioSx=leftInput().toDisplay();
    	figlioSx.makeChildOf(nodo);
    	if(rightInput() instanceof OrderByAlgo && BDConnect.mostraAlberoLogico())
      		figlioDx=rightInput().input().toDisplay();
    	else
			figlioDx=rightInput().toDisplay();
    	figlioDx.makeChildOf(nodo);
    	return nodo;
  	}
}// Fine IntersectAlgo
