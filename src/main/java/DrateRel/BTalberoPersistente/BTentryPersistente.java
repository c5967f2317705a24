/*
 * Entry of the persistent B-tree whose key carries a lower and an upper bound of BTkeyField
 * values, compared attribute by attribute through the index definition in R's page zero. Penalty
 * tells insertion whether a new entry falls left, right or centre of this entry's range, and
 * compare orders entries by upper bound. On a non-unique index compare breaks ties by descending
 * from both entries to leaf level and comparing the Rid stored there as data.
 */
package DrateRel.BTalberoPersistente;

import TorvoLor.Pid;
import TorvoLor.Rid;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSalberoPersistente.GSentryPersistente;
import DrateRel.GSalbero.GSalberoPersistente.GSkeyPersistente;
import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSkey;
import DrateRel.GSalbero.GSpenalty;

import java.util.StringTokenizer;
import java.util.Vector;

public class BTentryPersistente extends GSentryPersistente
{
    // Classe derivata di GSentryPersistente

    public BTentryPersistente(Pid _ptr, BTkeyPersistente _key)
    { super(_ptr, _key);
      setKey(_key);
    }

    public BTentryPersistente(BTkeyPersistente _key)
    { setKey(_key);
    }

    public BTentryPersistente(BTkeyPersistente _key, Object _data)
     // creo un'entry di una foglia
    { super(_key, _data);
	  setKey(_key);
	  setData(_data);
    }

    public BTentryPersistente(StringTokenizer tokenizer, Vector attributi, int _level)
    { super(tokenizer, attributi, _level); }

    // Override dei metodi di default
    public GSpenalty Penalty(GSentry E, GS R)
     // utilizzato per decidere in quale sotto-albero inserire ("assegnare") l'entry.
     // Restituisce la quantita' di "penalty" incorsa per inserire la entry "E" nel sotto-albero con radice in "this"
     { BTpenalty p = new BTpenalty("");
       BTentryPersistente e = (BTentryPersistente) E;
       String penaltyAmount = ""; // "sx", "dx" oppure "ce"

      // controllo i bound delle chiavi
      int confrontoLow = ((BTkeyPersistente)e.getKey()).getLowerBound().sec_compares(((BTkeyPersistente)getKey()).getLowerBound(), R);
      int confrontoUpp = ((BTkeyPersistente)e.getKey()).getUpperBound().sec_compares(((BTkeyPersistente)getKey()).getUpperBound(), R);

      // The checks run in sequence, so an entry that lies both below the lower bound and above the
      // upper bound ends as "dx", because the later assignment wins.
      if (confrontoLow < 0)  // la entry precede il lower bound: va a sx
         { penaltyAmount = "sx"; }

      if (confrontoUpp > 0)
         { penaltyAmount = "dx"; }

      // Inside the range, E.compare(this, R) is true when this entry's upper bound sorts at or
      // before E's, with the Rid deciding ties; that sends E right, otherwise it stays centre.
      if ( (confrontoLow >= 0) && (confrontoUpp <= 0))
         {
          if (E.compare(this,R))  // in caso di equivalenza, decide il rid
          { penaltyAmount = "dx"; }

          else { penaltyAmount = "ce"; }
         }

      p.setAmount(penaltyAmount);

      return p;
     }

     public void display()
     {
         System.out.print(new StringBuilder(String.valueOf(getLevel())).append(", ").append(getPtr()).append(" : ").toString());
         ((BTkeyPersistente)getKey()).display();
     }

	public String GUI_getKey()
     { return new String(new StringBuilder("[").append(((BTkeyPersistente)getKey()).getLowerBound()).append(", ").append(((BTkeyPersistente)getKey()).getUpperBound()).append("]").toString()); }

     /**
      * Returns true when E's upper bound sorts at or before this entry's, under each attribute's
      * ascending or descending order. Example on a unique index with ascending integers: E upper 5
      * against this upper 7 gives -1, so true.
      */
     public boolean compare(GSentry E, GS R)
     { boolean minore = true;
	   int tmp = ((BTkeyPersistente)E.getKey()).getUpperBound().sec_compares(((BTkeyPersistente)getKey()).getUpperBound(), R);

       // Only an exact tie on a non-unique index needs the Rid, so minore stays true in every
       // other case.
       if (R.getPageZero().GSPZ_getUnico() == false && tmp == 0)
	     // passo questi controlli solo se l'indice non e' unico
	     { BTentryPersistente entryThis = this;
	       BTentryPersistente entryE = (BTentryPersistente)E;

           // Each pass follows the child pointer and takes the child's last entry, stopping at a
           // level-0 entry whose data is a Rid. An empty child is swapped for its right neighbour
           // on the same level, or its left one when there is none; each child is unpinned after
           // its entry is read.
           while (entryThis.getLevel() != 0)
              { BTnodePagePersistente figlio = (BTnodePagePersistente)entryThis.getPtr();

                if (figlio.getNumEntries() == 0)
                   { figlio.unpinNode();

                     BTnodePagePersistente tempFiglio = null;
                     tempFiglio = (BTnodePagePersistente)R.nextOnLevel(figlio.getLevel(), figlio); // cerco a dx

                     if (tempFiglio == null)
                        { tempFiglio = (BTnodePagePersistente)R.prevOnLevel(figlio.getLevel(), figlio); }

                     figlio = tempFiglio;
                   }

                entryThis = (BTentryPersistente)figlio.getEntry(figlio.getNumEntries()-1);
                figlio.unpinNode();
              }  // fine while

            // Same descent for E, ending at its leaf entry.
            while (entryE.getLevel() != 0)
              { BTnodePagePersistente figlio = (BTnodePagePersistente)entryE.getPtr();

                if (figlio.getNumEntries() == 0)
                   { figlio.unpinNode();

                     BTnodePagePersistente tempFiglio = null;
                     tempFiglio = (BTnodePagePersistente)R.nextOnLevel(figlio.getLevel(), figlio); // cerco a dx

                     if (tempFiglio == null)
                        { tempFiglio = (BTnodePagePersistente)R.prevOnLevel(figlio.getLevel(), figlio); }

                     figlio = tempFiglio;
                   }

                entryE = (BTentryPersistente)figlio.getEntry(figlio.getNumEntries()-1);
                figlio.unpinNode();
              }  // fine while

            int tmpRid = ((Rid)entryThis.getData()).compares((Rid)entryE.getData());
            // minore is true when comparing this entry's Rid with E's gives zero or less.
            minore = (tmpRid <= 0 ? true: false);
	     }

	   if (tmp <= 0 && minore)
	      return true;
       else
          return false;
     }

     /**
      * Holds only when each entry compares at or before the other: equal upper bounds and, on a
      * non-unique index, Rid checks passing both ways.
      */
     public boolean equal(GSentry E, GS R)
     { if (compare(E, R) && E.compare(this, R))
	      return true;
	   else
          return false;
	 }

     /**
      * _ptr must be a BTnodePagePersistente; the new entry keeps that page's current Pid, not the
      * page object.
      */
     public GSentry newEntry(Object _ptr, GSkey _key)
     { return new BTentryPersistente(((BTnodePagePersistente)_ptr).getCurrentPid(), (BTkeyPersistente)_key); }

     public GSkeyPersistente creaKey(StringTokenizer tokenizer, Vector attributi)
     {  return new BTkeyPersistente(tokenizer, attributi);  }
}
