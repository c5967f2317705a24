/*
 * Wraps another Select to add DISTINCT. It shares the inner select's reference table, projection,
 * grouping and HAVING condition, and passes condition retrieval, normalization, FROM tables,
 * ORDER-BY and printing on to it. StrutturaChiave is filled only by check and read by
 * translateToQuery, so check has to run first for the key structure to be non-empty.
 * translateToQuery builds the inner query and marks it distinct. When query transformation is on,
 * it clears that flag if the extended attribute list from computeL covers every grouping attribute
 * or a unique key of every FROM table. Otherwise it lists each projected attribute with an
 * ascending criterion.
 */
package phrase.sqlCommand;

import GestoreOrdinamento.ProprietaAttributo;

import environment.TyEnvType;

import java.util.Hashtable;
import java.util.Vector;

import opt.OptimizerOptions;
import opt.QueryInfo;

import phrase.AggregFunction;
import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.NullConst;

import meldaLio.Misc;
import meldaLio.StringPair;

import type.IntType;
import type.RelType;
import type.Type;

import windows.MyPrintWriter;

/** 
    la SelectDistinct contiene una Select
*/

public class SelectDistinct extends Select {

    /**
     * The wrapped select, which supplies the condition, normalization, FROM tables and the text
     * after SELECT.
     */
    Select selectFrom;

    /**
     * True when the projection list is empty at construction, that is, when no attributes are
     * named between SELECT and FROM.
     */
    boolean star = false;

    boolean containsAKey = false;

    boolean withSetOperators = false; 

    /** struttura-chiave calcolata nel check statico */

	public Vector StrutturaChiave = new Vector(0,1);

		/** querydistinct serve per avere la possibilità di rimuovere il distinct nella traduzione */
	public QueryInfo query = null;


	/**
	 * These assignments copy references, so prjAttrs, attrGroup and table are the same objects as
	 * in selectFrom. havingCond is fixed here and later returned by giveConditionHaving.
	 */
	public SelectDistinct (Select selectFrom, boolean withSetOperators, MyPrintWriter output ) throws Exception{
       this.withSetOperators=withSetOperators;
       this.output = output;
  	   this.selectFrom=selectFrom;
       table = selectFrom.table;
	   prjAttrs = selectFrom.prjAttrs;
	   
	   attrGroup = selectFrom.attrGroup; 
	   havingCond = selectFrom.havingCond; 
	   if (havingCond instanceof NullConst ) 
	       isWithHaving = false;
		
           if ( prjAttrs.size() == 0)
        	   star = true;     
 	} 

    public void setAttrOrderBy(Vector attrCriterio){
        this.attrOrderBy = attrCriterio;
        // Passed on so the inner select holds the same ORDER-BY pairs.
        this.selectFrom.setAttrOrderBy(attrCriterio);
    }

    public String toString(){
        StringBuffer SB=new StringBuffer();
        SB.append("SELECT DISTINCT ");
        SB.append(" "+selectFrom.toStringWithoutSelect());
        return SB.toString();
    }

    /** scrive */
    public void toPrint(int dist, MyPrintWriter output) {
		  
        // Indents by dist spaces before the keyword; the inner select writes everything after it.
        StringBuffer SB=new StringBuffer();
        for(int x = 0 ; x<dist; x++)
                SB.append(" "); // add blank space
	    String spazi = SB.toString();

	    output.append(spazi + "SELECT   DISTINCT ");         
         
	    selectFrom.toPrintWithoutSelect(dist, output);

	};

    /**
     * Returns true when every attribute of Key appears, quoted, among the projected attributes.
     * For an AS alias its body counts, not its name. An empty Key gives true.
     */
    public boolean controllaKeyInProiezione(Vector<String> Key) throws Exception{

	 boolean esiste = true;

		Vector<String> attrPro = new Vector<String>(0,1);

		for(int i=0;i< prjAttrs.size();i++){
                    if(  prjAttrs.elementAt(i) instanceof AsIdeExp ){
                        attrPro.addElement( Misc.quotedString( ( (AsIdeExp) prjAttrs.elementAt(i) ).corpo.toString() ) );
                    }else{
                         attrPro.addElement(Misc.quotedString(prjAttrs.elementAt(i).toString()));                         
                    }
		}

		// Printed on every call, whatever the value of OptimizerOptions.DEBUG.
		System.out.println("\n************SELECT-DISTINCT test se DISTINCT superfluo caso 1   \n attrPro "+
			attrPro+"\n attributiChiave "+Key);

		for(int i = 0;i< Key.size();i++){

			if (!Misc.contains(attrPro,Key.elementAt(i))){
				esiste = false;
				break;
			}
		}
	 return esiste;
	 }

         /*
il check statico di una SELECT distinct: calcola anche la struttura-chiave degli attributi proiettati */
	public Type check(TyEnvType tenv) throws Exception {

	    Type tiporel = selectFrom.check(tenv);
		// Taken again from the inner select after its check, in case that check replaced its
		// projection vector.
		prjAttrs =	selectFrom.prjAttrs;	
		Vector attrOrdOnly = new Vector(0,1);
		for (int i=0;i<prjAttrs.size(); i++) {
			String attributo;
			// Aliased items are matched by alias name, others by their own text.
			if ( prjAttrs.elementAt(i) instanceof AsIdeExp )
				attributo = ((AsIdeExp) prjAttrs.elementAt(i)).name;
			else 
				attributo = ((IdeExp) prjAttrs.elementAt(i)).toString();
				attrOrdOnly.addElement(attributo);
		}

		Vector attributiTipoRel = ((RelType)tiporel).attrRel;
	  	Vector tipiAttributiTipoRel = ((RelType)tiporel).tipoattr;
		for (int i=0;i<attrOrdOnly.size(); i++)
			for (int j=0;j<attributiTipoRel.size(); j++)
				if (attrOrdOnly.elementAt(i).equals(attributiTipoRel.elementAt(j))) { 
					// Positions are 1-based. With relation attributes (x, y) and projected y, j is
					// 1 and the entry gets position 2, with 'i' for an IntType column and 's'
					// otherwise. Entries are only appended here.
					StrutturaChiave.addElement (new ProprietaAttributo(j+1,(tipiAttributiTipoRel.elementAt(j) instanceof IntType)?'i':'s',new Character('c'))); 
				}
        return tiporel;
	}


  public Expression selectConditionIndex(Vector tab,  String indice,  Vector attributi, Hashtable table){ 
    return new NullConst();
  } 

  public Expression giveConditionSelect(){ 
    return selectFrom.giveConditionSelect();
  } 
  
  public Expression giveConditionHaving(){ 
    // Returns the HAVING condition captured at construction rather than asking selectFrom again.
    return havingCond;
  } 

  public void normalizeCondition() throws Exception { 
  	selectFrom.normalizeCondition();
  }

	public Vector tablesInFrom(){ 
	 	return selectFrom.tablesInFrom();
	}    
     
    public QueryInfo translateToQuery(){
    	
		query = selectFrom.translateToQuery();
		String criterio;

		// Reset before computeL, which increments it once for each FROM table whose unique key it
		// finds in L.
		chiaveRelInL = 0;
		query.distinct = true;
		
		// Without transformation, distinct is kept and each projected item gets an "asc"
		// criterion. An aggregate under an alias is named by its alias; other aliases are named by
		// their body.
		if (!OptimizerOptions.QueryTransformation) {
			criterio="asc";
			Vector L = new Vector();

                        String attributo;
			for(int k=0;k<query.prjAttrs.size();k++){
			    if(  query.prjAttrs.elementAt(k) instanceof AsIdeExp ){
				if( ( (AsIdeExp) query.prjAttrs.elementAt(k) ).corpo instanceof AggregFunction ){
                                    attributo = ( (AsIdeExp) query.prjAttrs.elementAt(k) ).name;
				}else{
                                    attributo = ( (AsIdeExp) query.prjAttrs.elementAt(k) ).corpo.toString();      
				}
			     }else{
                                    attributo = ( (IdeExp) query.prjAttrs.elementAt(k) ).toString() ;	
			     }
                             StringPair Coppia = new StringPair(attributo,criterio);
                             query.attrOrdDistinct.addElement(Coppia);
			}

			query.StrutturaChiaveDistinct = StrutturaChiave;
		    
			return query;
				
		}

		if (OptimizerOptions.QueryTransformation) {
			
			// L holds the projected non-aggregate attributes, extended through equality links and
			// through the columns of tables whose key is covered.
			Vector<IdeExp> L = computeL(query,query.prjAttrs);
		
		 	/* con group by: se tutti gli attributi di raggruppamento sono in L --> tolgo il distinct
			senza group by: se ogni tabella ha una chiave in L --> tolgo il distinct
		*/
                    
                    if (query.withGroupBy) {
                        boolean distinctInutile = true;
			// With an empty grouping list the loop is skipped, so distinct is dropped.
			if (query.attrGroup.size() > 0) {

			      for(int g=0;g<query.attrGroup.size();g++) {

						String AttrGBY = ((StringPair)query.attrGroup.elementAt(g)).first();
						if (!Misc.Lcontains(L,AttrGBY)) {
							distinctInutile = false;
							break;
				      		}         
							
					 }   //fine for
                        } // fine if attrGroup
				
			    if (distinctInutile) {
                               query.distinct = false;
                             return query;
			    }
                    } else {
				// Example: for FROM R, S where computeL covered a key of both tables, 2 equals 2
				// and distinct is dropped; with only R covered, 1 differs from 2 and distinct
				// stays.
				if (chiaveRelInL == query.seqTab.size()){
                               query.distinct = false;
                            return query;
                    }   
                }
		} //if query transformation

                // Reached when distinct is kept. Here every AsIdeExp is named by its alias and an
                // IntConst by its text.
                criterio="asc";     
		String attributo;
                for(int k=0;k<query.prjAttrs.size();k++){
					if(  query.prjAttrs.elementAt(k) instanceof AsIdeExp ){
						attributo = ( (AsIdeExp) query.prjAttrs.elementAt(k) ).name;
					}
					else if(  query.prjAttrs.elementAt(k) instanceof IntConst ){
												attributo = ( (IntConst) query.prjAttrs.elementAt(k) ).toString();
					}
					 else {
                        attributo = ( (IdeExp) query.prjAttrs.elementAt(k) ).toString() ;	
					 }
					StringPair Coppia = new StringPair(attributo,criterio);
                    query.attrOrdDistinct.addElement(Coppia);
				}

               // StrutturaChiave comes from check and stays empty if check has not run.
               query.StrutturaChiaveDistinct = StrutturaChiave;
                    
               return query;
	}
        
    /**
     * Builds the same text as toPrint, indented by dist spaces, but returns it as a String instead
     * of writing it.
     */
    public String toWindow(int dist) {

			String output = "";           
        	StringBuffer SB=new StringBuffer();
        	for(int x = 0 ; x<dist; x++)
        		SB.append(" "); // add blank space
        	String spazi = SB.toString();

			output += spazi + "SELECT   DISTINCT ";         
        	output += selectFrom.toWindowWithoutSelect(dist);
        	
			return output; 
	}

}
