/*
 * Projects each record of a child operator onto a list of output expressions. The constructor
 * turns every projection entry into three name lists: bare names, table-qualified names and
 * correlation-qualified names. It does this by matching the entry's suffix against the child's
 * names, and the attribute getters return these lists instead of the child's. open and reset load
 * a one-record lookahead from the child. next returns that record after advancing the child,
 * putting it into venv and building the output row with Misc.createRec. isDone reports an empty
 * lookahead, so open or reset must run before next.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import mivalia.Utility_2;

import opt.OptimizerOptions;

import phrase.AsIdeExp;
import phrase.Expression;

import meldaLio.Misc;

import type.Type;

import windows.MyPrintWriter;

public class PhyOp_Project extends PhysicalOperator {

	private    PhysicalOperator operand;
    /**
     * Projection entries as received; they may be plain names, qualified names or AsIdeExp
     * objects, and getType relies on the latter for entries that match no child attribute.
     */
    private    Vector prjAttributes = new Vector() ;
    private   Vector prjAttrTab = new Vector() ;
    private   Vector prjAttrCor = new Vector() ;
    /**
     * Names returned by getAttributes, one per projection entry, in the same order as
     * prjAttributes.
     */
    private   Vector prjAttr = new Vector() ;

	public PhyOp_Project ( PhysicalOperator operand, Vector attributiProject, 
			                                           MyPrintWriter output) 
	{	
		// The child's name and type lists are copied first because the loop below reads attrTab
		// and attrCor to resolve qualified entries.
		if (OptimizerOptions.DEBUG) { System.out.println("\nPhyOp_Project costruttore, attributiProject "+
				attributiProject+ "\n++operand = " + operand.getClass().getName()); }
		this.operand           = operand;
		this.prjAttributes     = attributiProject;
		this.output            = output;
		this.attributes = operand.getAttributes(); 
		this.attrTab = operand.getAttributesTab();
		this.attrCor = operand.getAttributesCor();
		this.type = operand.getType();
		if (OptimizerOptions.DEBUG) { System.out.println("\nPhyOp_Project costruttore, prjAttributes "+
				prjAttributes); }
		if (OptimizerOptions.DEBUG) { System.out.println("Creazione PhyOp_Project costruttore "+
				"prjAttributes class "+prjAttributes.elementAt(0).getClass().getName()); }
		if (OptimizerOptions.DEBUG) { System.out.println("Creazione PhyOp_Project costruttore operand.getAttributes() "+
				operand.getAttributes()); }
	    // per ogni elemento di prjAttributes calcolo i nomi in prjAttr, prjAttrTab e prjAttrCor

		Iterator i = prjAttributes.iterator() ;
		while (i.hasNext()) {
			Object nxt = i.next();
	
			int idx = nxt.toString().indexOf('.');
			// AsIdeExp entries and entries without a dot go unchanged into every list; prjAttrCor
			// receives them only when the child has correlation names, so it stays empty
			// otherwise.
			if ((nxt instanceof AsIdeExp) || idx == -1 ) {
				prjAttrTab.add(nxt);
				if (attrCor.size() > 0) 
					prjAttrCor.add(nxt);
		        prjAttr.add(nxt);
			} else {
				
				String thisAttribute = nxt.toString();
				String thisSuffix    = Utility_2.suffix(thisAttribute);
				// When the suffix ends with ")", prjAttr keeps the whole entry text rather than
				// the suffix.
				if (thisSuffix.endsWith(")"))
				    prjAttr.add(thisAttribute); 
				else
				    prjAttr.add(thisSuffix);
				Iterator j = attrTab.iterator();
				LinkedList<String> toAdd = new LinkedList<String>();
				while (j.hasNext()) {
					Object thisTabAttr = j.next();
					// Collects each child table name whose suffix equals this entry's suffix,
					// rebuilt as the bare suffix or as prefix plus "." plus suffix.
					if (Utility_2.suffix(thisTabAttr.toString()).equals(thisSuffix))   {
						// this. or table./..
						if (thisTabAttr.toString().indexOf('.') == -1) {
							toAdd.add(thisSuffix);
						} else {
							toAdd.add(Utility_2.prefix(thisTabAttr.toString()) + "." + thisSuffix);
						}
					}
				}
			    // With zero or several candidates, the entry's own text is used only if it equals
			    // one of them; otherwise the entry object is kept. For example, two candidates and
			    // no exact match leave nxt itself in prjAttrTab.
			    if ( toAdd.size() != 1)  {
				    boolean added = false;
				    j = toAdd.iterator();
				    while (j.hasNext()) {
					    if (j.next().equals(thisAttribute))  {
					    	prjAttrTab.add(thisAttribute);
					    	added = true;
					    	break;
					    }
			        }
				    if (added == false)
					    prjAttrTab.add(nxt);
			    } 
			    else
				    prjAttrTab.add(toAdd.getFirst());
				// correlated
			    if (attrCor.size() > 0)  {
				    toAdd = new LinkedList<String>();
				    j = attrCor.iterator();
				    while (j.hasNext()) {
					    Object thisCorAttr = j.next();
					    if (Utility_2.suffix(thisCorAttr.toString()).equals(thisSuffix))   {
						    // this. or table./..
						    if (thisCorAttr.toString().indexOf('.') == -1)
							   toAdd.add(thisSuffix);
						    else
							   toAdd.add(Utility_2.prefix(thisCorAttr.toString()) + "." + thisSuffix);
					    }
				    }
				   if (toAdd.size() == 1)
					   prjAttrCor.add(toAdd.getFirst());
				   else {
					   boolean added = false;
					   j = toAdd.iterator();
					   while (j.hasNext())
						   if (j.next().equals(thisAttribute))  {
						       prjAttrCor.add(thisAttribute);
						       added = true;
						       break;
				           }
					   if (added == false)
						   prjAttrCor.add(nxt);
			       }
		    }
		} // not this.
	} // while
	
	    if (OptimizerOptions.DEBUG) { System.out.println("PhyOp_Project costruttore, prjAttributes dopo Rossini "+
				prjAttributes); }
		if (OptimizerOptions.DEBUG) { System.out.println("Creazione PhyOp_Project dopo Rossini "+
				"prjAttributes class "+prjAttributes.elementAt(0).getClass().getName()); }
	}   
	
	@Override
	public boolean isDone() {
		return  nextRecord.isNull();
	}
	
	@Override
	public void open(Expression condOpen, TyEnvVal venv) throws Exception {	
		if (OptimizerOptions.DEBUG) { System.out.println("\nPhyOp_Project INIZIO OPEN condOpen \n"+condOpen); }
	    
	    if (OptimizerOptions.DEBUG) { System.out.println("PhyOp_Project INIZIO OPEN  prjAttributes \n"+prjAttributes); }
	    if (OptimizerOptions.DEBUG) { System.out.println("PhyOp_Project INIZIO OPEN STAMPA VENV \n "+venv+
		    		"\n operand Class = " + operand.getClass().getName()); }

		// Clearing both records first makes isDone true right after open when the child yields
		// nothing.
		nextRecord=new Record("");          
		currentRecord=new Record("");      

		this.condOpen = condOpen;
		if (OptimizerOptions.DEBUG) { System.out.println("\n OPEN PhyOp_Project prima di operand.open ENV \n"+
				"venv = "+ venv +"\n condOpen "+ condOpen +"\n Operand.getAttributes() \n"+ operand.getAttributes()); }
		
	    operand.open(condOpen,venv);
	    if (OptimizerOptions.DEBUG) { System.out.println("\n OPEN PhyOp_Project dopo operand.open ENV \n"+
				"venv = "+ venv );  }
	    // rid is read before the child's first next, so it reflects the child's state right after
	    // open.
	    rid = operand.getRid();
	    if (OptimizerOptions.DEBUG) { System.out.println("\n OPEN PhyOp_Project dopo operand.getRid ENV \n"+
				"venv = "+ venv ); }

	    // Loads the lookahead; next always returns the record fetched one call earlier.
	    if (!operand.isDone()) {
		    nextRecord = operand.next(venv);;
	    }
	    if (OptimizerOptions.DEBUG) { System.out.println("FINE OPEN PhyOp_Project nextRecord \n"+ nextRecord); 
	    System.out.println("FINE OPEN PhyOp_Project ENV \n"+ "venv = "+ venv); }
 
	}
	
	@Override
	public Record next(TyEnvVal venv) throws Exception {
		StringBuffer values = new StringBuffer();
		currentRecord = nextRecord;
		// rid is read before the child advances, so it reflects the child's state when
		// currentRecord was its latest record.
		rid = operand.getRid();
		nextRecord = new Record("");
		if (!operand.isDone()) { 
           // Without this check, a finished child would still be asked for a record; the empty
           // Record instead marks the end for isDone.
           nextRecord = operand.next(venv);
		}
		// Once the lookahead is exhausted, the empty record is returned unprojected.
		if (!currentRecord.isNull()) {
			// The child's next may place its own record in venv, so currentRecord is inserted
			// after the advance to make createRec evaluate the entries against the record being
			// returned.
			insertInEnv(venv,currentRecord);
			//esempio di prjAttributes [, ZONAIT.CODICEZ, Z2.CODICE2Z]
            values = Misc.createRec(prjAttributes, venv);
            currentRecord = new Record(values.toString());
		} 
        // The counter grows on every call, including one that returns an empty record.
        countResult++;
		if (OptimizerOptions.DEBUG) { System.out.println("\nnext PhyOp_Project FINE RETURN currentRecord   = \n"+
				currentRecord );   }
		return this.currentRecord;
	}
	
	@Override
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// The child receives the same condition, and the lookahead is reloaded exactly as in open.
		operand.reset(condOpen, venv);
		nextRecord = new Record("");
		if (!operand.isDone()) { 
		    nextRecord = operand.next(venv);
		}
	}

	@Override
	public void close() throws DeadlockException {
		operand.close();
	}
	
    @Override
    public Vector getProjAttributes() {
        return prjAttributes;
    }
    
    @Override
    public Vector getAttributes() {
		// Parent operators see the projected names rather than the child's full attribute list.
		return prjAttr;
     }
 
	@Override
	public Vector getAttributesCor() {
		return prjAttrCor;
	}

	@Override
	public Vector getAttributesTab() {
		return prjAttrTab ;
	}

	   //esempio
	   //prjAttributes=[colcli, cevcli(1234), provcli, z.a, 123, 456]
       // attributes=[colcli, cevcli, provcli, Zzz.z.A O Zzz.A]
	   //type=[CHAR, CHAR, CHAR, CHAR]
	   //ritorna [CHAR, CHAR, CHAR, INTEGER, INTEGER]
	@Override
	public Vector getType() {
		Vector resultType=new Vector();
		String attributo;
		String attr;
		boolean trovato;
		Type astype;
		
		// numero di (asIde) attributi nelle output expression
	    for (int i=0; i<prjAttributes.size(); i++) {
	    	attributo=prjAttributes.elementAt(i).toString();
	    	attr=Misc.quotedString(attributo);
	        //ricerca di ogni elemento in attributes
	    	trovato=false;
	    	// Both sides go through Misc.quotedString before comparing, and the first matching
	    	// child attribute supplies the type at the same index.
	    	for(int j=0; !trovato && (j<attributes.size()); j++){
	            //l'elemento ha il suo tipo nel vettore type alla stessa posizione
	    		if(new String(attr).equals(Misc.quotedString((String) attributes.elementAt(j).toString()))){
	    			trovato=true;
		    	    resultType.addElement((Type) type.elementAt(j));
	    		}
	        }
	    	//se non viene trovato il tipo del sottoattributo, poichè AsIdeExp
	    	if(!trovato){
	    		// Any entry that matches no child attribute must be an AsIdeExp, otherwise this
	    		// cast throws ClassCastException.
	    		astype=((AsIdeExp) prjAttributes.elementAt(i)).getType();
	    		resultType.addElement(astype);
	    	}
	    }
		return resultType;

	}
}
