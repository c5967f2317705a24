/*
 * Represents a nested-loop join of two child plans under a join condition: applyAlg offers a fresh
 * copy of itself as the single candidate, generatePhysicalOperatorTree builds PhyOp_NestedLoop
 * over the children's operators and the condition from logicProps(), and the display methods print
 * the join as text or an LTree, shown as a join symbol in logical-tree mode.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import phrase.BoolConst;

import meldaLio.LTree;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_NestedLoop;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class NestedLoopAlgo extends BinaryAlgorithm{
  public NestedLoopAlgo(SearchStrategy opt){
    this.opt=opt;
  }
  
  public PhysicProp makePhysicProp() throws Exception{
    return (new PhysicProp(this));
  }
	
	/**
	 * The arguments are not read; the result always holds exactly one clone.
	 */
	public Vector applyAlg(Operator logic, Algorithm leftInput, Algorithm rightInput) throws Exception{
		Vector algos = new Vector();
    algos.addElement((NestedLoopAlgo)this.clone());
		return algos;
	}
	
	public Object clone(){
    // The copy carries only opt; children and properties are not passed to it.
    NestedLoopAlgo newNL = new NestedLoopAlgo(opt);
		return (Object) newNL;
	}
  
  public String toString(){
    // Falls back to "NestedLoop 0" until physical properties exist and children are present.
    if(phyProps()!=null && figli.length>0)
      return "NestedLoop "+phyProps().costo+" {"
          +this.leftInput()+","+this.rightInput()+"}";
    else
      return "NestedLoop 0";
  }
  
  public String sdeb0(){
    return "NestedLoop";
  }
  
  public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException{
    // Left subtree is built before the right; both get the same param vector, whose element 0 must
    // be a MyPrintWriter.
    return new PhyOp_NestedLoop((PhysicalOperator)leftInput().generatePhysicalOperatorTree(param),
        (PhysicalOperator)rightInput().generatePhysicalOperatorTree(param),logicProps().condition,
        (MyPrintWriter) param.elementAt(0));
  }
  
  public String toWindow(int dist){
    String testoOut="";
    StringBuffer SB = new StringBuffer();
    for(int x=0; x < dist; x++) SB.append(" ");
    String spazi = SB.toString();
    testoOut=testoOut+"\n"+spazi+"NestedLoop(";
    // Children are indented by 11 more, the width of "NestedLoop(".
    testoOut=testoOut+this.leftInput().toWindow(dist+11);
    testoOut=testoOut+this.rightInput().toWindow(dist+11);
    
	// A BoolConst condition counts as trivial and is left out, so only the closing parenthesis
	// follows the children.
	if(this.logicProps().condition instanceof BoolConst)	//Condizione Banale
		testoOut=testoOut+"\n"+spazi+"          )";
	else{ //una condizione non banale
		testoOut=testoOut+"\n"+spazi+"           ";
		testoOut=testoOut+this.logicProps().condition.toWindow(dist+11);
    	testoOut=testoOut+"\n"+spazi+"          )";
	}
    return testoOut;
  }
  
  public String ResultType(){
    String testoOutMio="";
    String TipoAttr="";
    // Each attribute is a StringTris of name, alias and relation; the type comes from GC_SYSCOLS
    // and any exception from the lookup is caught and ignored.
    for(int i=0;i<phyProps().attributi.size(); i++){
      StringTris attributo =(StringTris) phyProps().attributi.elementAt(i);
      attributo.toString();
      String AttributoFirst=(String)attributo.first();
      String relAlias=(String)attributo.second();
      String RelThird=(String)attributo.third();
      String AttributoResult=RelThird+"."+AttributoFirst;
      try{
        TipoAttr=GC_SYSCOLS.getType(AttributoFirst,RelThird).toString();
      }catch(Exception ee){}
      // A non-null alias replaces the relation as prefix: name id, alias e, relation EMP gives
      // "e.id" followed by the type.
      if(relAlias!=null)
        AttributoResult=relAlias+"."+AttributoFirst;
      if(i==0)
        testoOutMio= (testoOutMio+(AttributoResult)+" "+TipoAttr);
      else
        testoOutMio= (testoOutMio+(", ")+(AttributoResult)+" "+TipoAttr);
    }
    return testoOutMio;
  }
  
  public LTree toDisplay(){
    String testoOut="";
    LTree nodo=null;
    if(!BDConnect.mostraAlberoLogico())
      testoOut="Operator    : NestedLoop";
    else
      testoOut="Operator    : Join";
    testoOut= testoOut+"\nResult Type : {{("+ResultType()+")}}";
    if(this.logicProps().condition instanceof BoolConst)	//Condizione Banale
      testoOut=testoOut+"";
    else //una condizione non banale
      testoOut=testoOut+"\nCondition   : "+this.logicProps().condition.toWindow(14);
    if(!BDConnect.mostraAlberoLogico()){
      testoOut= testoOut+"\nOrder       : ";
      if(phyProps().order.size()!=0){
        for(int i=0;i<phyProps().order.size(); i++)
          testoOut= testoOut+(i==0?((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second():", "+((StringTris)phyProps().order.elementAt(i)).first()+" "+((StringTris)phyProps().order.elementAt(i)).second());
      }
      else testoOut+="none";
      // Cardinality comes from logicProps() rather than a stored field, truncated to an int.
      testoOut=testoOut+"\nCardinality : "+new Integer((int)this.logicProps().numTuples())+" Records";
      testoOut=testoOut+"\nCost        : "+new Integer((int)phyProps().costo)+" Logical Reads";
    }
    if(BDConnect.mostraAlberoLogico())
      nodo=new LTree("<html><font face=\"Times New Roman\"><font size=+1> \u22c8 </font>",testoOut);
    else
      nodo=new LTree("NestedLoop",testoOut);
    
    LTree figlioSx=null, figlioDx=null;
    figlioSx=leftInput().toDisplay();
    figlioDx=rightInput().toDisplay();
    figlioSx.makeChildOf(nodo);
    figlioDx.makeChildOf(nodo);
    return nodo;
  }
 
}// Fine NestedLoopAlgo
