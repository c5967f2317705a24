package operatori;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import meldaLio.LTree;
import meldaLio.StringPair;

/**
 * Binary join node built during plan enumeration; condition holds the join predicate chosen in
 * applyOp, or BoolConst true for a cross product.
 */
public class JoinOp extends BinaryOperator
{

  public Expression condition; 	/* join condition */

  public JoinOp(SearchStrategy opt, Vector algoritmi)
  {
    algorithms = algoritmi;
    this.opt   = opt;
  }

  /*
   * Apply this operator to 'left' and 'right'; return a vector
   * containing the new join operator, or an empty vector if the
   * join is not valid.
  */
  public Vector applyOp(Operator left, Operator right) throws Exception
  {
    // An empty result means the pair is rejected; callers get at most one join per left/right
    // pair.
    Vector ops = new Vector(0,1);
    
	// left deep: il sottoalbero destro deve essere una singola tabella di base
    if (OptimizerOptions.leftDeep && !(right instanceof LeafOp) && !(right instanceof ViewOp) 
    		&& !(right.logicProps().tables.size()==1))
	return ops;
	// right deep: il sottoalbero sinistro deve essere una singola tabella di base
    if (OptimizerOptions.rightDeep && !(left instanceof LeafOp) && !(left instanceof ViewOp) 
    		&& !(left.logicProps().tables.size()==1))
	return ops;
	// -----------------------------------------------------------
    if (left == null || right == null)
	return ops;
	
	
    // Each table is a StringPair of table name and optional alias (second may be null).
    Vector leftTables = left.logicProps().tables;
	Vector rightTables = right.logicProps().tables;
	
	//---------------------------------
	// CONTROLLO DELLA VALIDITA' DI ACCESS PATHS
	//---------------------------------
	// sommo i nomi di tabella di left e right
    Vector Relazioni = new Vector();
    // Tables from both operands are gathered so doppi can reject a join that would use the same
    // table or alias twice.
    for (int x=0;x<leftTables.size();x++) {

    Relazioni.addElement((StringPair)(leftTables.elementAt(x)));
	}
	for (int x=0;x<rightTables.size();x++) {
		Relazioni.addElement((StringPair)(rightTables.elementAt(x)));
}
   // controllo se il join viola un access path quindi 2 tabelle uguali
	if (doppi(Relazioni)) return ops;


			// Se non esiste una condizione di join tra gli operandi, il join viene
			// scartato quando l'operando sinistro ha una condizione di join con
			// le tabelle residue della query
		   Expression totalCondition = (Expression)(opt.query.condition.selectCondition(opt.query.seqTab, opt.query.rifTable));
	       // Only the part of the query condition linking left tables to right tables is kept;
	       // NullConst means no predicate connects them.
	       Expression  joinCond = totalCondition.condJoin(leftTables, rightTables, rifTable());
		   if (joinCond instanceof NullConst) {
			    // A cross product is allowed only when the left operand has no join predicate
			    // toward the tables not yet placed, so a connected join order is always preferred.
			    Vector tabelleResidue = new Vector(0,1);
		       //creo una tavola con le tabelle residue
               for(int i=0; i<opt.query.seqTab.size(); i++)				
				 if(!this.isIn(((StringPair) opt.query.seqTab.elementAt(i)), leftTables)
					 && !this.isIn(((StringPair) opt.query.seqTab.elementAt(i)), rightTables)
				 ) tabelleResidue.addElement(opt.query.seqTab.elementAt(i));
			    // When no tables remain the cross product is the only way to finish the plan, so
			    // it is kept.
			    if(tabelleResidue.size()!=0) {
				   Expression joinCondResL = (Expression)(totalCondition.condJoin(leftTables, tabelleResidue, rifTable()));
       			    if(!(joinCondResL instanceof NullConst)) return ops;
                    }
		   }

       boolean verifica = false;
	    // A missing predicate becomes the constant true, so the new node always has a non-null
	    // condition.
	    if (joinCond instanceof NullConst)
		joinCond = new BoolConst(true);
		
	    // clone copies only strategy and algorithms; condition and table count are set on the copy
	    // so this template stays unchanged.
	    JoinOp newJoin = (JoinOp) clone();
	    newJoin.condition = joinCond;
	    // Table count of the result, e.g. a 2-table left and a 1-table right give 3.
	    newJoin.numTabelle = left.numTabelle + right.numTabelle;
  
	   ops.addElement(newJoin);
	     
	    return ops;

    }
	
	// controllo se una tabella pervenuta come parametro fa parte dell'insieme
    // di tabelle di un altro parametro
    private boolean isIn(StringPair tabella, Vector tabelle){
    boolean trovato=false;
	StringPair locTab = new StringPair("","");
	// A null list contains nothing.
	if (tabelle==null) return trovato;
	for (int i=0;i<tabelle.size();i++){
	locTab = (StringPair) (tabelle.elementAt(i));
	 // stesso nome di tabella e alias compatibili (assenti o uguali)
	if(tabella.first().equals(locTab.first()))
		 if (tabella.second()==null || locTab.second()==null
		     || tabella.second().equals(locTab.second())){
		 	 trovato=true;
		 	 break;
		 }
        
	} // for i
	return trovato;
}
    public LogicProp bindLogicProp() throws Exception
    {
	   return new LogicProp(this);
    }

	public Object clone()
	{
	    JoinOp node = new JoinOp(opt, algoritmi());
	    return node;
	}
	
		   // CONTROLLA ESISTENZA ACCESS PATH
	// SERVE AD ESCLUDERE I JOIN PATH PRESENTI NELLA QUERY
	// NON RIPETI PIU VOLTE LA STESSA TABELLA NEI POSSIBILI JOIN PATH
	// restituisce true se ci sono tabelle doppie altrimenti false
	private boolean doppi(Vector vector) {
		boolean trovato = false;
		String tab;
		boolean corrName; // true = tabella senza correlation name/alias
		for (int i=0; i<vector.size(); i++ ) {
			// scelta della stringa confrontata
			// in base alla presenza di correlation name/alias
			corrName = (((StringPair)(vector.elementAt(i))).second() == null);
			if (corrName) tab = ((StringPair)(vector.elementAt(i))).first();
			else tab = (((StringPair)(vector.elementAt(i))).second());

			// The loop stops early once a duplicate is found; trovato stays true for the rest of
			// the outer loop.
			for (int j=i+1; j<vector.size() && !trovato; j++ ) {
				// confronto con il nome di tabella
				if (corrName) {
						if (((StringPair)(vector.elementAt(j))).first().equals(tab))
							trovato = true;
				}
				else {
					// confronto con correlation name/alias, saltando le tabelle che non ne hanno
					if (((StringPair)(vector.elementAt(j))).second() == null) continue;
					if ((((StringPair)(vector.elementAt(j))).second()).equals(tab))
						trovato = true; // DOPPIO TROVATO

				}
			}
		}
		return trovato;
	}

   public String toString()
   {
	String cond = "";
	String child = "";
	// A true condition, as set for cross products, prints as an empty bracket.
	if (logicProps() != null && !(logicProps().condition instanceof BoolConst))
	    cond = logicProps().condition.toString();

	if (inputs != null && inputs.length > 0)
	    child = "\n(" + leftInput().toString() + "), " +
		    "\n(" + rightInput().toString() + ")\n";
	return "Join [" + cond + "]" + child;
    }
	
	
	   public String sdeb0()
	   {
			// NullConst is skipped like null, so a missing condition prints just "join".
			return "join" +
 			(condition != null && !(condition instanceof NullConst)
	        ? "[" + condition + "]" : "");
	   }
	   
	   
			public  String ResultType()
		{
			return leftInput().ResultType()+", "+ rightInput().ResultType();
	
		}
				
		public LTree toDisplayLogicPlan(){
				String testoOut = "";
					LTree nodo = null;
					LTree figlioSx = leftInput().toDisplayLogicPlan();
					LTree figlioDx = rightInput().toDisplayLogicPlan();
					  
					    String cond = "";
						// Unlike toString, logicProps() is not checked for null here, so it must
						// be bound before display.
						if  (!(logicProps().condition instanceof BoolConst))
								cond = logicProps().condition.toString();
						testoOut="Operator    : Join";
						testoOut=testoOut+"\nCondition   : ("+cond+")";
						testoOut=testoOut+"\nResult type : {{("+leftInput().ResultType()+", "+ rightInput().ResultType()+")}}";
						
						nodo = new LTree("<html><font face=\"Times New Roman\">"+
     								"<font size=+1> \u22c8 </font>",
    								testoOut);
		 				
						 // Children are attached after the node is built, left then right, giving
						 // the display order.
						 figlioSx.makeChildOf(nodo);
	   			    	 figlioDx.makeChildOf(nodo);
						 return nodo;
		}
			public String toWindow(int dist)
		    {
				String cond = "";
				
			 if  (!(logicProps().condition instanceof BoolConst))
					cond = logicProps().condition.toString();				    
				String testoOut="";
				StringBuffer SB = new StringBuffer();
				for (int x=0;x<dist;x++)
					SB.append(" ");
					String spazi = SB.toString();				
					 
					// Leaf inputs print bare; composite inputs are parenthesized, each nested
					// level indented two more spaces.
					if(leftInput() instanceof LeafOp)
				 		testoOut=testoOut+leftInput().toWindow(dist+2);					
					else  
					 testoOut=testoOut+"("+leftInput().toWindow(dist+2)+")";					
					  
				  testoOut=testoOut+"\n"+spazi+"\u22c8 {"+cond+"}"; 

					 if(rightInput() instanceof LeafOp)
					testoOut=testoOut+"\n"+spazi+ rightInput().toWindow(dist+2);  
					else 
					testoOut=testoOut+"\n"+spazi+("(")+ rightInput().toWindow(dist+2)+")";  					
					
		        return testoOut;
		    }
			
			
		
}
