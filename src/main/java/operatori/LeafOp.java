/*
 * Represents a base table as a leaf of the operator tree. applyOp walks the query's table
 * sequence, keeps the names the catalog reports as tables, and makes one leaf per table through
 * copy. compose then binds each leaf with no inputs and returns the leaves as the starting trees.
 * When IndexOnlyFilterAvailable is set, copy also appends a (table, columns) entry to
 * opt.query.attrTable. toDisplayLogicPlan reads columns, types and the primary key from the
 * catalog and stores the formatted type list in TipoRisultato, which ResultType returns; before
 * that call ResultType returns a single space.
 */
package operatori;

import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import phrase.IdeExp;

import meldaLio.LTree;
import meldaLio.StringPair;

// Operator that represents "leaves" of logical operator
// composition trees.  The LeafOp objects are used as place
// holders for (possibly aliased) table names through the course
// of query plan composition.
public class LeafOp extends Operator
{

  public LeafOp(SearchStrategy opt, Vector algoritmi)
  {
    algorithms = algoritmi;
    this.opt   = opt;
  }

  /**
   * Pair of table name (first) and alias (second, null when absent); the constructor leaves it
   * null, and only copy and clone set it, so relation() and NomeTabella depend on one of them
   * having run.
   */
  private StringPair table;

  public StringPair relation() {
    return table;
  }
  
  public String NomeTabella()
  { return relation().first(); }
  
  public LogicProp bindLogicProp() throws Exception
  {   return new LogicProp(this); }


  /*
   * Apply this operator to any valid tables in 'query'; return
   * a vector containing one new operator (LeafOp) for each
   * base table in 'query'.
   */
  public Vector applyOp() throws Exception
  {
    Vector opsToApply = new Vector();
    StringPair newTable;
    String tabName;
    // Leaves come out in seqTab order; names the catalog does not know are skipped, so the result
    // can be shorter than the query's table list. Each leaf counts as one table, and JoinOp adds
    // the counts of its two inputs.
    for (int i=0; i<opt.query.seqTab.size(); i++)
       {
	   newTable = (StringPair) opt.query.seqTab.elementAt(i);
	   tabName = newTable.first();
	   if (GC_SYSTABLE.isTable(tabName))
	      {
	      LeafOp newLeaf = (LeafOp) copy(newTable);
		  newLeaf.numTabelle = 1;
		  opsToApply.addElement(newLeaf);
	      }
       }
    return opsToApply;
  }

  /*
   * Create a new Vector of operators rooted by tree which has
   * composed them using the compose method.
   */
  public Vector compose() throws Exception
  {
    Vector newLogicTree = new Vector(0,1);
    Vector opsToApply = applyOp();

    if (OptimizerOptions.DEBUG)
      System.out.println("==compose di Leaf==");

    // Clears isCompleteQuery before the single-table trees are returned.
    isCompleteQuery = false;
    for (int i=0; i<opsToApply.size(); i++)
    {
	  LeafOp newLeaf = (LeafOp) opsToApply.elementAt(i);

	  if (OptimizerOptions.DEBUG)
	    System.out.println("modo di applicare Leaf "+i+" invoca bindToTree" );

	  // A leaf has no children, so it is bound with an empty input array.
	  newLeaf.bindToTree(new Operator[] {});
	  newLogicTree.addElement(newLeaf);
    }

    return newLogicTree;
  }

  public Object clone()
  {
    LeafOp node = new LeafOp(opt, algoritmi());
    // The clone refers to the same StringPair object as the original.
    node.table = table;
    return node;
  }
  // Nota il vettore attrTab contiene le tabelle con le colonne necessarie
  // nella query
  public Object copy(StringPair newTable)
  {
    // Runs the attribute collection on every call, so calling copy twice for one table appends two
    // entries to attrTable.
    LeafOp node = new LeafOp(opt, algoritmi());
    node.table = newTable;
    
     // memorizza per ogni tabella gli attributi presenti nelle
     // clausole where, select (e group by se esiste)
   if (OptimizerOptions.IndexOnlyFilterAvailable){
   
    String relationName = newTable.first();
    		//recupera solo gli attributi che occorrono nella query
    	     //per l'uso degli indici 
    	     //memorizza tutte le colonne
    	     Vector allAttrInQuery=new Vector(0,1);
    // Gathers attribute strings from the WHERE condition, from aggregate arguments, and then from
    // GROUP BY attributes if any exist, otherwise from the projection list; duplicates are kept.
    Vector attrWhere = opt.query.condition.selectAttributes();
   for (int i=0;i<attrWhere.size(); i++){
   		allAttrInQuery.addElement(attrWhere.elementAt(i).toString());
   	     	 }
   	 
   	for(int l=0; l<opt.query.aggregFun.size(); l++) {
     	 Vector attrFzAggr = ((IdeExp)opt.query.aggregFun.elementAt(l)).getAttribute();
   	  for(int m=0;m<attrFzAggr.size(); m++)
   	     	 {allAttrInQuery.addElement(attrFzAggr.elementAt(m).toString());
   	      	 }
    }
    	     	 
   if(opt.query.attrGroup.size() > 0) {
   for( int i=0; i<opt.query.attrGroup.size(); i++)
   allAttrInQuery.addElement(((StringPair)opt.query.attrGroup.elementAt(i)).first().toString());
   }
  else {
   for(int i=0; i<opt.query.prjAttrs.size(); i++){
    Vector attrP = ((IdeExp)opt.query.prjAttrs.elementAt(i)).selectAttributes();
   for (int j=0;j<attrP.size();j++)
   		allAttrInQuery.addElement(attrP.elementAt(j).toString());
   	     	}
   	     	 }
   	     	
   	     	     // A qualified name "p.col" is kept as "col" when p equals the table name, or, if
   	     	     // the table is aliased, the alias or the table name. With table EMP aliased E,
   	     	     // "E.sal" gives "sal" and "DEPT.id" is dropped. A name with no dot after the
   	     	     // first character is checked against the catalog instead.
   	     	     String relationVar=newTable.second();
   	     	     Vector allAttrOfRelation = new Vector(0,1);
   	     	     for (int i=0;i<allAttrInQuery.size();i++){
   	     	         if (relationVar==null){
   	     	     		String attr = (String) allAttrInQuery.elementAt(i);
   	     	    		if (attr.indexOf(".")>0){
   	     	    			String attrVar = attr.substring(0,attr.indexOf("."));
   	     	    			if (attrVar.equals(relationName))
   	     	    				allAttrOfRelation.addElement(attr.substring(attr.indexOf(".")+1,
   	     	    													attr.length()));
   	     			        }
   	     			       else{
   	     				        //bisogna che l'attributo appartenga alla relazione
   	     				try{
   	     				    // A catalog exception drops the attribute rather than aborting the
   	     				    // copy.
   	     				    if ( GC_SYSCOLS.isIn((String)allAttrInQuery.elementAt(i),relationName))
   	     				    	allAttrOfRelation.addElement(allAttrInQuery.elementAt(i));
   	     				} catch (Exception e){//non fare niente
   	     				    	}
   	     				    }
   	     			    }
   	     			    else{
   	     			            String attr = (String) allAttrInQuery.elementAt(i);
   	     				    if (attr.indexOf(".")>0){
   	     					String attrVar = attr.substring(0,attr.indexOf("."));
   	     					if (attrVar.equals(relationVar)||attrVar.equals(relationName))
   	     						allAttrOfRelation.addElement(attr.substring(attr.indexOf(".")+1,
   	     				                                                        attr.length()));
   	     				    }
   	     				    else{
   	     					//bisogna che l'attributo appartenga alla relazione
   	     					try{
   	     					    if ( GC_SYSCOLS.isIn(attr,relationName))
   	     						allAttrOfRelation.addElement(attr);
   	     					} catch (Exception e){//non fare niente
   	     					    }
   	     				    }
   	     			    }
   	     	    }
   	     	    // Each attrTable entry is a two-element vector: the table pair, then the vector of
   	     	    // its column names.
   	     	    Vector attrTab = new Vector(0,1);
   	     		attrTab.addElement(newTable);
   	     	    attrTab.addElement(allAttrOfRelation);
   	     		opt.query.attrTable.addElement(attrTab);
   }

    return node;
  }

  public String toString()
  {
    return "Leaf " + table;
  }

	public String sdeb0()
  	{ if(table != null)
		return table.toString();
	  else return ("LeafOp" +"(?)");	
	  }
   public String toWindow(int dist)
    {
  	String testoOut="";
  	
  	StringBuffer SB = new StringBuffer();
  		for (int x=0;x<dist;x++)
  		  SB.append(" ");
  		    String spazi = SB.toString();
  	testoOut=testoOut+table.toString();
      return testoOut;
    }					
  
    /**
     * Holds the formatted column list set by toDisplayLogicPlan; until then it is a single space.
     */
    public String TipoRisultato=" ";
    
    public String ResultType()
    {
		return TipoRisultato ;
    }    
    
    // Tipo risultato racchiuso come insieme: {(...)}
       public String ResultTypeSet()
    {
		// Wraps the stored type list, so "a INT" becomes "{(a INT)}".
		return "{("+TipoRisultato+")}";
    }
    

  public LTree toDisplayLogicPlan(){
  	  	      System.out.println("\n+++++++LEAFOP LEAFOP INIZIO toDisplayLogicPlan  table.first()="+table.first());
    String testoOut = "";
    String testoOutTest = "";
     // Display text and alias prefix come from the first table in the logic properties, while
     // catalog lookups use this leaf's own table name.
     StringPair SP = (StringPair) logicProps().tables.elementAt(0);
     testoOut=testoOut+"\nTable       : "+ SP;
     String Attributo = "";
     String AttributoVar = "";
     String TipoAttributo = "";
     String ChiaveRel = "";
     Vector attrRelazione = new Vector(0,1);
     Vector tipoAtrRelazione = new Vector(0,1);
     
     String relationName = table.first();
     String tipoRelazione ="";

		     // If the column lookup throws, attrRelazione stays empty and the result type becomes
		     // an empty list.
		     try{
		     attrRelazione= GC_SYSCOLS.getAttrRel(relationName);
		      System.out.println("\n+++++++LEAFOP LEAFOP  toDisplayLogicPlan  attrRelazione=\n"+attrRelazione + " attrRelazione.size() ="+ attrRelazione.size()); 
		   tipoAtrRelazione= GC_SYSCOLS.getTypeRel(relationName);
		       System.out.println("\n+++++++LEAFOP LEAFOP  toDisplayLogicPlan  tipoAtrRelazione=\n"+tipoAtrRelazione); 
		    	} catch (Exception e){
		    }
	     for (int i=0; i<attrRelazione.size(); i++){
		 Attributo= (String)attrRelazione.elementAt(i);
			try{
				 TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
				}
				catch(Exception e){System.out.println("\n+++++++++TableScanAlgo ResultType() exception : "+ e ); }
			//attributo correlato con il table name
			if (SP.second()!=null) AttributoVar=SP.second()+"."+Attributo;          
			else AttributoVar=Attributo;
		     // Columns are joined with ", " and prefixed by the alias when present; with alias E
		     // and columns id INT, name CHAR the text is "E.id INT, E.name CHAR".
		     if (i == 0)
		     {
			 testoOutTest =testoOutTest+ AttributoVar + " "+ TipoAttributo; 
		     }	
		     else
		     {
			 testoOutTest =testoOutTest+ ", "+AttributoVar + " "+ TipoAttributo; 
		     }
	    } //per i attrRelazione.size()

	    // If the key lookup throws, ChiaveRel keeps its empty start value and is treated as having
	    // no primary key.
	    try{ 
 		  ChiaveRel= GC_SYSKEYS.getPkDef(relationName);
		} catch (Exception e){              
      }
   
  	   // With no primary key the type is wrapped in double braces {{(...)}}, with one it gets
  	   // single braces {(...)}, matching the double-brace form JoinOp prints.
  	   if (ChiaveRel.equals("")){
        testoOut=testoOut+"\nResult Type : {{("+testoOutTest+")}}";
    }
    else
        testoOut=testoOut+"\nResult Type : {("+testoOutTest+")}";
	 // memorizza i tipi restituiti
	 TipoRisultato=testoOutTest;
    LTree nodo = new LTree(table.toString(), testoOut);
    System.out.println("\n+++++++LeafOp FINE toDisplayLogicPlan TipoRisultato= \n"+TipoRisultato+"\nResultType()= \n"+ResultType()); 

    return nodo;
  }			

		
}
