/*
 * Static helpers for the optimizer: showTime formats a millisecond count, legato and legatoMia
 * test whether an attribute reaches a binding entry by walking attribute pairs, and changeOrder
 * uses legato on the query's WHERE and HAVING binding tables to decide whether the requested sort
 * order can be rewritten. changeOrder reads all its inputs from algo.opt.query and, as a side
 * effect, removes the split-off binding entries from the vectors returned by getTabellaLegami.
 */
package opt;

import algoritmi.Algorithm;

import java.util.Vector;

import phrase.AsIdeExp;

import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

public class OptUtility  {
	
	/**
	 * Splits the count into ms, seconds and minutes, each reduced modulo its unit, so whole hours
	 * never appear in the text; e.g. 3725042 gives ms 42, then 3725 s so sec 5, then 62 min so min
	 * 2, hence "(min: 2, sec: 5, ms: 42)".
	 */
	public static String showTime(long time){
    	long startime = time;
        String output = "";
        long ms = time%1000;
		time = (long)Math.floor(time/1000);		
        long sec = 0;
        if (time>=60) sec = time%60;
        else sec = time;
        time = (long)Math.floor(time/60);
        long min = 0;
        if (time>=60) min = time%60;
        else min = time;
        long hrs = (long)Math.floor(time/60);
		output = output + "(min: " + min +", sec: " + sec +", ms: " + ms + ")";
		return output;
    }
	
	/**
	 * Returns true if attributo equals the first element of a tabellaLegami pair, or if a chain of
	 * tabella pairs, followed in either direction, leads to such an attribute; an empty
	 * tabellaLegami gives false without looking at tabella. Both sides are normalized with
	 * Misc.quotedString before comparing. E.g. tabellaLegami [(a, x)] and tabella [(b, a)]: b is
	 * not in tabellaLegami, matches the first element of tabella's pair, and the recursion on a
	 * succeeds.
	 */
	public static boolean legato(String attributo, Vector tabellaLegami, Vector tabella){
	    boolean legato=false;
	    if (tabellaLegami.size() != 0) {
			for (int i = 0; i< tabellaLegami.size(); i++){
				if ((Misc.quotedString(((StringPair)tabellaLegami.elementAt(i)).first())).equals(Misc.quotedString(attributo))){
				   legato = true;
				   break;
				}
			}
			
			if (!legato && tabella.size() != 0 ) {
			    for (int i = 0; i< tabella.size(); i++){
			        if ((Misc.quotedString(((StringPair)tabella.elementAt(i)).first())).equals(Misc.quotedString(attributo))){
			        	// Each recursive call gets a copy of tabella without the pair just
			        	// followed, so a pair is used once per path and a cycle such as
			        	// (a,b),(b,a) cannot recurse forever; the caller's vector is left
			        	// untouched.
			        	Vector locTab = (Vector) tabella.clone();
			        	locTab.removeElement(tabella.elementAt(i));
			          legato = legato(((StringPair)tabella.elementAt(i)).second(),tabellaLegami,locTab);
			          if (legato) break;
			        }
			       else {
			        	if ((Misc.quotedString(((StringPair)tabella.elementAt(i)).second())).equals(Misc.quotedString(attributo))){
				        	Vector locTab = (Vector) tabella.clone();
				        	locTab.removeElement(tabella.elementAt(i));
					        legato = legato(((StringPair)tabella.elementAt(i)).first(),tabellaLegami,locTab);
					        if (legato) break;
					    }
	        		}
				}
			}
	    }

		return(legato);
	}

/**
 * Same walk as legato, but compares the raw strings with equals and no quotedString normalization,
 * so quoted and unquoted spellings of one name do not match.
 */
public static boolean legatoMia(String attributo, Vector tabellaLegami, Vector tabella){
		
	    boolean legato=false;
	    if (tabellaLegami.size() != 0) {
			for (int i = 0; i< tabellaLegami.size(); i++){
				if ((((StringPair)tabellaLegami.elementAt(i)).first()).equals(attributo)){
				   legato = true;
				   break;
				}
			}
			
			if (!legato && tabella.size() != 0 ) {
			    for (int i = 0; i< tabella.size(); i++){
			        if ((((StringPair)tabella.elementAt(i)).first()).equals(attributo)){
			        	Vector locTab = (Vector) tabella.clone();
			        	locTab.removeElement(tabella.elementAt(i));
			          legato = legatoMia(((StringPair)tabella.elementAt(i)).second(),tabellaLegami,locTab);
			          if (legato) break;
			        }
			       else {
			        	if ((((StringPair)tabella.elementAt(i)).second()).equals(attributo)){
				        	Vector locTab = (Vector) tabella.clone();
				        	locTab.removeElement(tabella.elementAt(i));
					        legato = legatoMia(((StringPair)tabella.elementAt(i)).first(),tabellaLegami,locTab);
					        if (legato) break;
					    }
	        		}
				}
			}
	    }

		return(legato);
	}

/**
 * Returns orderInput unchanged unless the query has ORDER BY attributes and every one of them is
 * bound through the WHERE or HAVING tables; then it returns a fresh Vector of StringTris
 * (attribute, criterion, table looked up in rifTable), one per requested attribute, in the
 * requested order.
 */
public static Vector changeOrder(Vector orderInput, Algorithm algo){
	
	Vector newOrder = orderInput;
	Vector theOrder = new Vector(0,1);
	
	
	if (algo.opt.query.attrOrd.size() > 0){
	   boolean toChange = true;
	   Vector tabellaW = algo.opt.query.condition.getTabellaLegami();
	   //tolgo gli o\legami costanti\costanti
	   Vector tabellaLegamiW = new Vector(0,1);
	   if (tabellaW != null){
	       for (int i=0;i<tabellaW.size();i++){
	          StringPair elemento = (StringPair) tabellaW.elementAt(i);
	          // Pairs whose second element is the empty literal are split off as the binding
	          // entries handed to legato; the remaining pairs stay behind as the
	          // attribute-to-attribute table it walks.
	          if (elemento.second() == ""){	
	             tabellaLegamiW.addElement(elemento);          	
	          }
	       }	          
	       for (int i = 0; i<tabellaLegamiW.size();i++){
	          tabellaW.removeElement(tabellaLegamiW.elementAt(i)) ;        	
	       }
	   }
	   	   
	   Vector tabellaH = algo.opt.query.condHaving.getTabellaLegami();	   
	   //tolgo gli o\legami costanti\costanti
	   Vector tabellaLegamiH = new Vector(0,1);
	   if (tabellaH != null){
	       for (int i=0;i<tabellaH.size();i++){
	          StringPair elemento = (StringPair) tabellaH.elementAt(i);
	          if (elemento.second() == ""){	
	             tabellaLegamiH.addElement(elemento);          	
	          }
	       }	          
	       for (int i = 0; i<tabellaLegamiH.size();i++){
	          tabellaH.removeElement(tabellaLegamiH.elementAt(i)) ;        	
	       }	    
	   }
	   Vector reqOrder = algo.opt.query.attrOrd;
	   //cerco con quale attributo l'ordinamento è richiesto
	   //metto in una tabella tutte le coppie(siglaAttributo,NomeAttributo) delle variabili As
	   Vector attributiAs = new Vector(0,1);
	   Vector prjAttrs = algo.opt.query.prjAttrs;
	   for (int i=0;i<prjAttrs.size();i++){
	       if (prjAttrs.elementAt(i) instanceof AsIdeExp){
		       String varAs = ((AsIdeExp)prjAttrs.elementAt(i)).name;
		       String attAs = ((AsIdeExp)prjAttrs.elementAt(i)).corpo.toString();
		       attributiAs.addElement(new StringPair(varAs, attAs));
	       }
	   }
	   //se l'attributo su cui si appoggia l'ordine è un As lo sostituisco con quello a cui
	   //si riferisce.
	   for (int i=0;i<reqOrder.size();i++){
	   	   String attr = ((StringPair)reqOrder.elementAt(i)).first();
	   	   for (int j=0;j<attributiAs.size();j++){
		   	   // An AS alias is swapped for the text of its expression so the binding test sees
		   	   // the underlying attribute; only the first matching alias is used.
		   	   if (attr.equals(((StringPair)attributiAs.elementAt(j)).first())){
		   	       attr = ((StringPair)attributiAs.elementAt(j)).second();
		   	       break;
		   	   }    	          	       
	   	   }
	       //verifico che l'attributo su cui è richiesto l'ordine sia legato ad una costante
	       //oppure lo sia ad un altro attributo legato ad una costante
	   	   if (tabellaW != null && tabellaH != null){
	   	   	   if (legato(attr,tabellaLegamiW,tabellaW) || legato(attr,tabellaLegamiH,tabellaH)){
		          continue;
		       }
		       else {
		          toChange = false;
		          break;
		       }
	   	   }
	   	   else {
	   	   	   if (tabellaW != null){
		   	   	   if (legato(attr,tabellaLegamiW,tabellaW)){
			          continue;
			       }
			       else {
			          toChange = false;
			          break;
			       }
	   	   	   }
	   	       else {
		   	   	   if (tabellaH != null){
			   	   	   if (legato(attr,tabellaLegamiH,tabellaH)){
				          continue;
				       }
				       else {
				          toChange = false;
				          break;
				       }
		   	   	   }
		   	   	   else {
		   	   	       toChange = false;
		   	   	       break;
		   	   	   }
	   	   	   }
	   	   }                  
	   }	   	  	   
	   if (toChange){
	       for (int i=0;i<reqOrder.size();i++){
	          // The name taken straight from reqOrder is used here, both in the triple and as the
	          // rifTable key, not the alias-resolved name tested in the loop above.
	          String attr = ((StringPair)reqOrder.elementAt(i)).first();
	          String crit = ((StringPair)reqOrder.elementAt(i)).second();
	          String tab = (String)algo.opt.query.rifTable.get(attr);
	          StringTris ST = new StringTris(attr, crit, tab);
	          theOrder.addElement(ST);
	       }       
	       newOrder = theOrder;
	   }
	}
	return newOrder;
}
}
