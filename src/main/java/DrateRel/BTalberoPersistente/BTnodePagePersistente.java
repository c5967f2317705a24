/*
 * Node page of the persistent B-tree, whose keys are ranges derived from upper bounds. union spans
 * a node's entries, and display takes its range from the parent entry, or from extreme values at
 * the root. decompressKey rebuilds lower bounds: leaves copy each upper bound, interior entries
 * take the previous entry's upper bound, and the first interior entry takes the parent's lower
 * bound or an extreme at the root. pickSplit moves tail entries into a new sibling, and insert
 * re-derives interior lower bounds after each insertion. Parent and child pages fetched here are
 * unpinned once read.
 */
package DrateRel.BTalberoPersistente;

import TorvoLor.Pid;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSalberoPersistente.GSentryPersistente;
import DrateRel.GSalbero.GSalberoPersistente.GSnodePagePersistente;
import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSkey;
import DrateRel.GSalbero.GSnodePage;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;

public class BTnodePagePersistente extends GSnodePagePersistente
{
      public BTnodePagePersistente(StringTokenizer paginaComeStringa, Pid pid)
      {  super(paginaComeStringa, pid); }

      /**
       * The range runs from the first entry's lower bound to the last entry's upper bound, so it
       * relies on entries being in key order and needs at least one entry.
       */
      public GSkey union(GS R)
      {
       BTkeyField k = ((BTkeyPersistente)((GSentry)getEntries().elementAt(0)).getKey()).getLowerBound();
       // Both bounds of unionKey refer to the entries' own BTkeyField objects; nothing is copied
       // here.
       BTkeyPersistente unionKey = new BTkeyPersistente(k, k);
       unionKey.setUpperBound( ((BTkeyPersistente)((GSentry)getEntries().elementAt(getNumEntries()-1)).getKey()).getUpperBound() );

       return (GSkey) unionKey;
      }

      public void display(GS R) // stampa del nodo
      {
       GSnodePage tempNode = null;
       GSnodePage tempNode2 = null;
       GSnodePage tempNode3 = null;
       BTkeyField tempVectMin = new BTkeyField();
       BTkeyField tempVectMax = new BTkeyField();

               // Fallback range for the root: the extreme values of the first attribute only,
               // swapped under descending order so the minimum always sorts first. Example: a
               // descending integer attribute gives [MAX_VAL_INT, MIN_VAL_INT].
               BTattributo PrimoAttributo = ((BTattributo)((BTpersistente)R).getPageZero().GSPZ_getAttributi().elementAt(0)); // nella pagina zero, prendo attributo di posizione 0 (il primo)

		     if (PrimoAttributo.getTipo() == 's')  // if sugli attributi: caso attributo String
			 {
			  if (PrimoAttributo.getCriterio() == 'c') // if sul criterio
			     { tempVectMin.addElement(K.MIN_VAL_STR);
				   tempVectMax.addElement(K.MAX_VAL_STR);
			     }
			  else {  tempVectMin.addElement(K.MAX_VAL_STR);
				      tempVectMax.addElement(K.MIN_VAL_STR);
		           }
			 }// fine gestione attributo String
		 else  {   // gestione attributo Integer
			    if (PrimoAttributo.getCriterio() == 'c')
			       { tempVectMin.addElement(Integer.valueOf(K.MIN_VAL_INT));
				     tempVectMax.addElement(Integer.valueOf(K.MAX_VAL_INT));
			       }
			    else { tempVectMin.addElement(Integer.valueOf(K.MAX_VAL_INT));
				       tempVectMax.addElement(Integer.valueOf(K.MIN_VAL_INT));
		             }
			   }

       BTkeyPersistente k = new BTkeyPersistente(tempVectMin, tempVectMax);

       tempNode3 = getParent(); // torna il puntatore al parent Node

       // A node with a parent shows instead the bounds of the parent entry whose pointer is this
       // page; each child page looked up is unpinned after the check.
       if (tempNode3 != null)
       {
for (int i = 0; i < tempNode3.getNumEntries(); i++) 
	  { tempNode = tempNode3.getEntry(i).getPtr();
        if (this == tempNode)  
		   { tempNode2 = (BTnodePagePersistente)getParent();
             k.setUpperBound(((BTkeyPersistente)tempNode2.getEntry(i).getKey()).getUpperBound());
             k.setLowerBound(((BTkeyPersistente)tempNode2.getEntry(i).getKey()).getLowerBound());
			 tempNode2.unpinNode();
           } 
		if (tempNode != null)
           tempNode.unpinNode();
      }
	  tempNode3.unpinNode();
       }

       int sommaProg = 0;
       System.out.println();
        // Two dots per level below five; levels five and above get no indent.
        for (int i=0; i<(5-getLevel()); i++)	  
            { System.out.print("..");	// rientro in base al livello
		   }
       System.out.print(new StringBuilder("[").append(k.getLowerBound()).append(", ").append(k.getUpperBound()).append(")").append(" ; level : ").append(getLevel()).toString());
       System.out.print(new StringBuilder("; entries : ").append(getNumEntries()).toString());
       System.out.println(new StringBuilder(" Spazio occupato ").append(getSpazioOccupato()).toString() );
      }

      public GSentryPersistente creaEntry(StringTokenizer strEntry, Vector attributi, int _level)
      {  return new BTentryPersistente(strEntry, attributi, _level); }

      public void decompressKey(Vector attributi)
      {
        if (getNumEntries() > 0)
           {
    	   // In a leaf each lower bound is set to the entry's own upper bound object.
    	   if (getLevel() == 0)      
    	      {  // nelle foglie il lower bound coincide con l'upper bound
    	         for (int i = 0; i < getNumEntries(); i++)
    	              ((BTkeyPersistente)getEntry(i).getKey()).setLowerBound(((BTkeyPersistente)getEntry(i).getKey()).getUpperBound());
    		   return;
    	      }
           else   // decomprimo i nodi interni tranne la prima entry
              { for (int i = 1; i < getNumEntries(); i++) 
        	            ((BTkeyPersistente)getEntry(i).getKey()).setLowerBound(((BTkeyPersistente)getEntry(i-1).getKey()).getUpperBound());
        	      BTkeyField tempVectMin = new BTkeyField();

        	      // la prima entry prende il lower bound dal parent, o il minimo se e' la radice
                   BTattributo PrimoAttributo = ((BTattributo)attributi.elementAt(0));
        	     if (PrimoAttributo.getTipo() == 's')  // if sugli attributi: caso attributo String
        	         {  if (PrimoAttributo.getCriterio() == 'c') // if sul criterio
        		         { tempVectMin.addElement(K.MIN_VAL_STR);
        		         }
        		        else { tempVectMin.addElement(K.MAX_VAL_STR); }
        	          }                                  // fine gestione attributo String
        	      else { // gestione attributo Integer
        	             if (PrimoAttributo.getCriterio() == 'c')
        	                 { tempVectMin.addElement(Integer.valueOf(K.MIN_VAL_INT)); }
        	              else { tempVectMin.addElement(Integer.valueOf(K.MAX_VAL_INT)); }
        	            }
        	      // The first entry inherits the lower bound of the parent entry pointing at this
        	      // page, found with like; at the root it gets the extreme in tempVectMin.
        	      BTnodePagePersistente parentNode = (BTnodePagePersistente)getParent();
		          int position = -1;
		          if (parentNode != null)
		             for (int i = 0; i < parentNode.getNumEntries(); i++)
			             if (like(parentNode.getEntry(i).ptr))
			                { position = i; break; }

               	if (parentNode != null)
		            { parentNode.unpinNode();
                      ((BTkeyPersistente)getEntry(0).getKey()).setLowerBound(((BTkeyPersistente)parentNode.getEntry(position).getKey()).getLowerBound());
                    }
            	       else ((BTkeyPersistente)getEntry(0).getKey()).setLowerBound(tempVectMin);
                  }

      }
      }

      public GSnodePage pickSplit(GS R)
      {
       // The new sibling has this node's level and parent; the parent page is unpinned once
       // linked.
       BTnodePagePersistente node2 = (BTnodePagePersistente)newNode(this.getLevel(), R);
       BTnodePagePersistente tempNode = (BTnodePagePersistente)getParent();
       node2.setParent(tempNode);
	   if (tempNode != null)
	      tempNode.unpinNode();      

       node2.setFreeSize(node2.getMaxSize() - GSnodeHeaderSize);

       int spazio_temp_N = 0;
       int entries_rimangono_N = 0;
       int removalAmount;
       int size = 0;

	   // Target space kept in this node: a fill-factor share of the new node's free space when the
	   // tree is marked as loaded, otherwise the minimum size. Example: free size 4000 and fill
	   // factor 0.7 give 2800.
	   if (R.getPageZero().GSPZ_getCaricato())
          { size = (int) (node2.getFreeSize() * R.getFillFactorLoader());
           }
		else
          { size = getMinSize(); }

       // Counts entries from the front until their sizes reach the target. If they fit in the new
       // node's free space they all stay; otherwise the last one counted moves too, and
       // removalAmount is the rest of the entries.
       while (spazio_temp_N < size)
         {
          spazio_temp_N = spazio_temp_N + getEntry(entries_rimangono_N).computeEntrySize(R);
          entries_rimangono_N++;
         }; // esco dal ciclo quando le entry che restano occupano almeno size

       // A causa delle diverse dimensioni delle entry, escono due casi di spazio
       if (spazio_temp_N < node2.getFreeSize())
          { removalAmount = getNumEntries() - entries_rimangono_N; }
       else { removalAmount = getNumEntries() - (entries_rimangono_N - 1); }

       // lavoro a ritroso e pulisco le entry da 'this' e le inserisco in 'node2'

       int posizione = getNumEntries()-1;
       // Entries move from the last one backwards, so deleting at posizione never shifts an index
       // still to be read. Example: 10 entries with 6 kept gives removalAmount 4 and moves indices
       // 9 down to 6.
       for (int i = 0; i < removalAmount; i++)
           { node2.insert(this.getEntry(posizione), R);
             int dimEntry = getEntry(posizione).computeEntrySize(R);
             this.setFreeSize(getFreeSize() + dimEntry);  // libero dello spazio nel vecchio nodo

             this.delete(posizione);

             posizione--;
            }

             this.setNumEntries(getNumEntries() - removalAmount);
             // Children under moved interior entries get node2 as parent, so their later getParent
             // calls reach the new page.
             if (node2.getLevel() !=0)
                { for (int i = 0; i < node2.getNumEntries(); i++)
                         { tempNode = (BTnodePagePersistente)node2.getEntry(i).getPtr();
                           tempNode.setParent(node2);
				           tempNode.unpinNode(); } }
       return node2;
    }  // fine metodo

      /**
       * An insertion into an interior node shifts its neighbours, so every lower bound after the
       * first is rederived from the previous upper bound; leaves need nothing.
       */
      public void insert(GSentry E, GS R)
      { super.insert(E, R);
        if (this.getLevel() > 0)
           { for (int i = 1; i < this.getNumEntries(); i++)
        	     ((BTkeyPersistente)getEntry(i).getKey()).setLowerBound(((BTkeyPersistente)getEntry(i-1).getKey()).getUpperBound()); }
        else
           return;
      }

      public String getIdeNodePage()
      { return "I"; }
}
