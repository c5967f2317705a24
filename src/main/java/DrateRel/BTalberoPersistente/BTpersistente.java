/*
 * Keeps a paged, persistent B-tree index over the key attributes of a relation, on top of the
 * generic tree in GSpersistente. Each key is a BTkeyPersistente with a lower and an upper bound.
 * Level-0 entries hold a Rid as their data, and entries above level 0 hold a child pointer. Page
 * zero stores the root, the attribute list, the counters and the per-attribute min/max values.
 * createIndex loads a whole relation: it writes key+rid lines to a temporary heap file, sorts them
 * with MergeSort, and inserts them in sorted order. Lookups use an operation-2 predicate whose key
 * has equal bounds. Non-root pages reached during a walk are unpinned once read, while the root is
 * left pinned.
 */
package DrateRel.BTalberoPersistente;

import GestConc.TransId;

import TorvoLor.GestoreRecord.Record;
import TorvoLor.HeapFile;
import TorvoLor.Rid;

import DrateRel.GSalbero.GSalberoPersistente.GSnodePagePersistente;
import DrateRel.GSalbero.GSalberoPersistente.GSpersistente;
import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSexception;
import DrateRel.GSalbero.GSlist;
import DrateRel.GSalbero.GSnodePage;
import DrateRel.GSalbero.GSpredicate;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import Utility.K;

import java.io.IOException;
import java.util.Vector;

/**
 * The seven-argument constructor passes the key layout, uniqueness, order flag and fill factor to
 * the superclass together with the fixed "D" and "I" arguments. The three-argument constructor
 * passes only the location and the index name.
 */
public class BTpersistente extends GSpersistente
{

    /* *************************************
       costruttori

       BTpersistente(String path, String bd, String indexname,
       Vector struttAttributiChiave, boolean isUnique,
       boolean isOrder, float fattRiemp)
       @param String path;
       @param String bd;
       @param String indexname;
       @param Vector struttAttributiChiave;
       @param boolean isUnique;
       @param boolean isOrder;
       @param float fattRiemp;

       BTpersistente(String path, String bd, String indexName)
       @param String path;
       @param String bd;
       @param String indexName;
       ******************************************/

    public BTpersistente(String path, String bd, String indexname, Vector struttAttributiChiave, boolean isUnique, boolean isOrder, float fattRiemp)
    { super(path, bd, indexname, struttAttributiChiave, isUnique, isOrder, fattRiemp, "D", "I"); }

    public BTpersistente(String path, String bd, String indexName)
    { super(path, bd, indexName); }

    /**
     * Reads the key counter kept on page zero; no tree walk is done.
     */
    public int getNKey()
    { return getPageZero().GSPZ_getNumeroChiavi(); }

    /* ************************************************
       getNLeaf: ritorna il numero di foglie presenti

       @return int
       ************************************************/
    public int getNLeaf()
    { return getPageZero().GSPZ_getNumeroFoglie(); }

    /* ************************************************
       getNEnnuple: ritorna il numero di ennuple

       @return int
       ************************************************/
    public int getNEnnuple()
    { return getPageZero().GSPZ_getNumeroEnnuple(); }

    /**
     * Follows the first entry of each level down to level 0 and returns that entry's lower bound
     * as strings, e.g. key (5,"ab") gives ["5","ab"]. It returns null when the root has no
     * entries.
     */
    public Vector getMin()
        { BTentryPersistente entryMin = entryMostLeft(null);
        if (entryMin == null)
          return null;
        else
          return vectOfString(((BTkeyPersistente)(entryMin.getKey())).getLowerBound());
      }

    /**
     * Takes the upper bound of the root's last entry as the largest key, without descending, and
     * returns null on an empty root.
     */
    public Vector getMax()
      { BTkeyField chiave;
        if   (getPageZero().GSPZ_getRoot().getNumEntries() == 0)
          return null;
        else
        { chiave = ((BTkeyPersistente)getPageZero().GSPZ_getRoot().getEntry(getPageZero().GSPZ_getRoot().getNumEntries()-1).getKey()).getUpperBound();
          return vectOfString(chiave);
        }
      }
    /**
     * Returns null instead of an empty vector while no key has been recorded yet; the min vector
     * is only filled by aggiorValMinMaxAttr.
     */
    public Vector getMinValAttr()
    { return ((BTpageZeroPersistente)getPageZero()).GSPZ_getMinValAttr().size() == 0 ? null :((BTpageZeroPersistente)getPageZero()).GSPZ_getMinValAttr(); }

    public Vector getMaxValAttr()
    {
      return ((BTpageZeroPersistente)getPageZero()).GSPZ_getMaxValAttr().size() == 0 ? null : ((BTpageZeroPersistente)getPageZero()).GSPZ_getMaxValAttr(); }
    /* ************************************************
       private Vector vectofString: trasforma un oggetto
       Vector, i cui campi possono essere (String o Integer)
       in un vettore di Stringhe

       @return Vector
       @param:Vector
       ************************************************/
    private Vector vectOfString(Vector chiave)
     { Vector chiaveString = new Vector();
       // Integer elements become their decimal text and every other element is copied as it is, so
       // Integer 42 becomes "42".
       for (int i =0; i < chiave.size(); i++)
        if (chiave.elementAt(i) instanceof Integer)
           chiaveString.addElement((((Integer)(chiave.elementAt(i))).toString()));
        else
           chiaveString.addElement(chiave.elementAt(i));
       return chiaveString;
     }

    /* *****************************************
       display

       Questo metodo usato per il debuggin
       fa la stampa di tutti gli elementi
       presenti nello pagine dell's-albero.

       ******************************************/
    public void display()
    {
      BTnodePagePersistente q = (BTnodePagePersistente)getPageZero().GSPZ_getRoot();

      displayTree(q);
    }

    /* ***************************************************
       private void displayTree: Questo metodo è usato
       per il debuggin effettua la stampa di tutti gli
       elementi presenti nei nodi dell's-albero.

       @param N:BTnodePagePersistente

       **************************************************/
    private void displayTree(BTnodePagePersistente N)
    {
       BTnodePagePersistente tempNode = null;
       // The root's [lower, upper] pairs are printed only when N is the root, so the header
       // appears once at the top of the recursion.
       if (N == getPageZero().GSPZ_getRoot())
        {
           System.out.print("Root : ");
           for(int i=0; i < N.getNumEntries(); i++)
            {
              System.out.print("["+((BTkeyPersistente)(N.getEntry(i).getKey())).getLowerBound());
              System.out.print(", "+((BTkeyPersistente)(N.getEntry(i).getKey())).getUpperBound()+"], ");
            }
           System.out.println();
        }
       N.display(this);
       // Level 0 is the leaf level: it prints each lower bound with its Rid. Higher levels recurse
       // into each child and unpin the child once its whole subtree has been printed.
       if(N.getLevel() == 0)
        {
           System.out.print("............ children : ");
           for(int i=0; i < N.getNumEntries(); i++)
             System.out.print(((BTkeyPersistente)(N.getEntry(i).getKey())).getLowerBound()+" "+(Rid)(N.getEntry(i).getData())+" ");
           System.out.println();
        }
       else
        {
          for(int i=0; i < N.getNumEntries(); i++)
           { tempNode = (BTnodePagePersistente)(((GSentry)(N.getEntry(i))).getPtr());
             displayTree(tempNode);
             tempNode.unpinNode();
          }
        }
    }


    /**
     * Wraps the key in a point key [k,k] and searches with operation 2 (EQUAL). If several entries
     * match, only the Rid of the first one in the result list is returned, and an empty result
     * becomes NotFoundKeyException.
     */
    public Rid getRid(Vector key) throws GSexception.InvalidKeyException, GSexception.NotFoundKeyException
    {
       // The key must have exactly one value per indexed attribute, otherwise it is rejected
       // before any search.
       if (key.size() != getPageZero().GSPZ_getAttributi().size())
          throw new GSexception.InvalidKeyException("chiave con numero errato di attributi!");

       BTkeyField chiave = new BTkeyField(key,  this);
       BTkeyPersistente keySearch = new BTkeyPersistente(chiave, chiave);

       BTpredicatePersistente predSearch = new BTpredicatePersistente(2, keySearch);

       GSlist nodiTovati = (GSlist)search(predSearch);
       if  (!nodiTovati.isEmpty())
       { BTentryPersistente entry  = (BTentryPersistente)nodiTovati.getFirst();
         return (Rid)entry.getData();
       }
       else throw new GSexception.NotFoundKeyException("chiave non presente nell'indice");
    }

    // restituisce la foglia che contiene la entry E, cercando a partire dal nodo N (la radice se null)
    @Override
    public GSnodePage getNode(GSentry E, GSnodePage N)
    {
      GSnodePage tempNode   = null;
      GSnodePage resultNode = null;
      // Searches with an EQUAL predicate on E's key. Above level 0 it enters each entry whose
      // range covers the key; at level 0 it tests each entry with equal(). The leaf that is found
      // is returned still pinned, so the caller must unpin it unless it is the root.
      GSpredicate q    = new BTpredicatePersistente(2,(BTkeyPersistente)(E.getKey()));

      if (N == null)
        { N = (GSnodePagePersistente)getPageZero().GSPZ_getRoot();
        }

      for(int i=0; i < N.getNumEntries(); i++)
        if(N.getLevel() != 0)
         { if(q.consistent(N.getEntry(i), this))
           { tempNode = ((GSentry)(N.getEntry(i))).getPtr();
             resultNode = getNode(E, (GSnodePage)tempNode);
             // A null result means E was not under that child, so the loop goes on to the next
             // covering entry.
             if(resultNode != null)

                 { if (N != getPageZero().GSPZ_getRoot())
                     N.unpinNode();

                   return resultNode;
                 }
           }
         }
         else{
           if(N.getEntry(i).equal(E, this))
             return N;
         }
      // Reached only when nothing was found, so resultNode is null here.
      if (N != getPageZero().GSPZ_getRoot())  N.unpinNode();
      return resultNode;
    }


 /**
  * Finds where a scan that starts from currentLeftKey begins. Ascending: it builds an operation-3
  * (GREATER_OR_EQUAL) predicate on currentLeftKey, or an EQUAL predicate on the minimum key when
  * the minimum is already above currentLeftKey. Descending: it builds an operation-4 (GREATER)
  * predicate and then steps one entry back from what findMin returns. It returns null on an empty
  * root.
  */
 public BTentryPersistente getFirstEntry(BTkeyPersistente currentLeftKey, boolean versoCrescente)
 { if   (getPageZero().GSPZ_getRoot().getNumEntries() == 0)
     return null;
   BTpredicatePersistente predSearch;
   BTkeyPersistente chiaveMassima = null;
   BTkeyPersistente chiaveMinima = null;
   if (versoCrescente)
   { Vector chiaveString = getMin();
     BTkeyField chiave = null;
     try{ chiave = new BTkeyField(chiaveString, this);} catch(Exception e){}
     chiaveMinima                 = new BTkeyPersistente(chiave, chiave);
     // A positive result means the smallest key is greater than currentLeftKey, so the search is
     // anchored on that smallest key instead.
     if(chiaveMinima.sec_compares(currentLeftKey, this) > 0)
        predSearch = new BTpredicatePersistente(2, chiaveMinima);
     else
        predSearch = new BTpredicatePersistente(3, currentLeftKey);
   }else
     { BTkeyField chiave = ((BTkeyPersistente)getPageZero().GSPZ_getRoot().getEntry(getPageZero().GSPZ_getRoot().getNumEntries()-1).getKey()).getUpperBound();
       chiaveMassima = new BTkeyPersistente(chiave, chiave);
       // If the largest key is at or below currentLeftKey, the descending scan starts at the
       // rightmost entry (see the early return further down).
       if(chiaveMassima.sec_compares(currentLeftKey, this) <=0)
           predSearch = new BTpredicatePersistente(2, chiaveMassima);
       else
           predSearch = new BTpredicatePersistente(4, currentLeftKey);
     }
   // chiaveMassima is set only in the descending branch; the !versoCrescente test comes first, so
   // it is not read when ascending.
   if  (!versoCrescente && (chiaveMassima.sec_compares(currentLeftKey, this) <= 0 )) return entryMostRight(null);

   BTentryPersistente entry =  (BTentryPersistente)findMin((BTnodePagePersistente)getPageZero().GSPZ_getRoot(), predSearch);
   if(entry == null)
       return null;
   else{
        if (versoCrescente)
           return entry;
        else
        { GSnodePage node = getNode(entry, null);   // trova il nodo che contiene la entry
          int elementPosition = node.getPosition(entry, this);
          BTnodePagePersistente nodeBrotherLeft = null;
          if (elementPosition == 0)
          { nodeBrotherLeft = (BTnodePagePersistente)prevOnLevel(0, node);  // nodo sinistro
            if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
            node = nodeBrotherLeft;
            if (node != null)
            { entry = (BTentryPersistente)node.getEntry(node.getNumEntries() -1);
              // The sibling is never the root, because it came from prevOnLevel on level 0, so it
              // is always unpinned.
              node.unpinNode();
            }
            else  entry = null;
          }
          else
          { entry = (BTentryPersistente)node.getEntry(elementPosition-1);
            if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
          }
        }
        return entry;
      }
 }

    /**
     * Reads the child pointer from the first entry before unpinning the node, then recurses into
     * that child; the root is skipped when unpinning. It returns null when the root has no
     * entries.
     */
    private BTentryPersistente entryMostLeft(BTnodePagePersistente node)
     {
       if   (getPageZero().GSPZ_getRoot().getNumEntries() == 0)
            return null;
       if (node==null)  node = (BTnodePagePersistente)getPageZero().GSPZ_getRoot();
       if (node.getLevel() == 0)
          { BTentryPersistente entry = (BTentryPersistente)node.getEntries().elementAt(0);
            if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
            return entry;
          }
       else
          // chiamate ricorsive
        { BTentryPersistente minEntry = (BTentryPersistente)node.getEntries().elementAt(0);
          if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
          return entryMostLeft((BTnodePagePersistente)(minEntry.getPtr()));
        }
     }

                 /**
                  * Mirror of entryMostLeft: it follows the last entry of each node down to level 0
                  * and returns the leaf's last entry.
                  */
                 private BTentryPersistente entryMostRight(BTnodePagePersistente node)
                  {
                    if   (getPageZero().GSPZ_getRoot().getNumEntries() == 0)
                         return null;
                    if (node==null)  node = (BTnodePagePersistente)getPageZero().GSPZ_getRoot();
                    if (node.getLevel() == 0)
                       { BTentryPersistente entry = (BTentryPersistente)node.getEntries().elementAt(node.getNumEntries()-1);
                         if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
                         return entry;
                       }
                    else
                       // chiamate ricorsive
                     { BTentryPersistente maxEntry = (BTentryPersistente)node.getEntries().elementAt(node.getNumEntries()-1);
                       if (node != getPageZero().GSPZ_getRoot())  node.unpinNode();
                       return entryMostRight((BTnodePagePersistente)(maxEntry.getPtr()));
                     }
                  }

    // controlla che ci siano elementi omonimi nel nodo specificato
    @Override
    public boolean omonimous(GSnodePage N, GSentry E)
    { boolean omunimusNelNodo = super.omonimous(N, E);  // controllo per la super classe
      // se non sono presenti elementi omonimi nel nodo specificato allora controlla nei nodi fratelli sopra e sotto
      if  (!omunimusNelNodo)
          // controlla sopra
        { BTnodePagePersistente brotherNode  = (BTnodePagePersistente)nextOnLevel(N.getLevel(), N);
          if  (brotherNode != null)
              if (((BTkeyPersistente)(brotherNode.getEntry(0).getKey())).getUpperBound().sec_compares(((BTkeyPersistente)(E.getKey())).getUpperBound(), this) == 0)
                      omunimusNelNodo = true;
         if (brotherNode != null)
              brotherNode.unpinNode();
    // controlla sotto se non omonimi in quella sopra
        if (!omunimusNelNodo)
        { brotherNode  = (BTnodePagePersistente)prevOnLevel(N.getLevel(), N);
          if  (brotherNode != null)
              if (((BTkeyPersistente)(brotherNode.getEntry(brotherNode.getNumEntries()-1).getKey())).getUpperBound().sec_compares(((BTkeyPersistente)(E.getKey())).getUpperBound(), this)  == 0)
                      omunimusNelNodo = true;
          if (brotherNode != null)  brotherNode.unpinNode();
       }
      }
      return omunimusNelNodo;
    }

    /**
     * Same point search as getRid, but it reports presence as a boolean instead of throwing when
     * the key is absent.
     */
    public boolean isKey(Vector key) throws GSexception.InvalidKeyException
    { if (key.size() != getPageZero().GSPZ_getAttributi().size()) throw new GSexception.InvalidKeyException("chiave con numero errato di attributi!");
      BTkeyField chiave = new BTkeyField(key,  this);
      BTkeyPersistente keySearch = new BTkeyPersistente(chiave, chiave);
       BTpredicatePersistente predSearch = new BTpredicatePersistente(2, keySearch);
       GSlist nodiTovati = (GSlist)search(predSearch);
       if  (!nodiTovati.isEmpty())
              return true;
       else
              return false;
    }

  /**
   * Builds an index from scratch. It writes one text record per tuple to a temporary heap file
   * named "temp"+current millis, in the form key fields, rid page, rid slot, then rid text, each
   * followed by K.FIELD_DLM. It sorts that file and inserts each sorted line into the tree. On any
   * failure the index file and the temporary files are removed before the exception is rethrown.
   */
  public static void createIndex(String path, String bd, String relName, String indexname, Vector struttAttributiChiave,
                                 boolean isUnique, boolean isOrder, float fattRiemp, TransId transaction) throws IOException,
                                 GSexception.InvalidKeyException, GSexception.DuplicateKeysException, GSexception.LongKeyException
    { BTpersistente tree = new BTpersistente(path, bd, indexname, struttAttributiChiave, isUnique, isOrder,fattRiemp);
//crea la tabella temporanea sulla quale si effettua l'ordinamento
      String tempStr = ("temp"+String.valueOf(System.currentTimeMillis()));
      HeapFile.HF_create(path, bd, tempStr);
      HeapFile temp = new HeapFile(path, bd, tempStr);
//apre la relazione i cui attributi generano le chiavi
      HeapFile tab = new HeapFile(path, bd, relName);
      ScanHeapFile scanTab = new ScanHeapFile(tab);
      int h=0;
/** Creazione della struttura per l'ordinamento **/
      Vector struttAttributiChiaveOrdinamento = new Vector();
      // Sort fields are numbered from 1 in key order; after the loop h equals the attribute count
      // n, so the two rid fields become sort fields n+1 and n+2.
      for (h=0; h < tree.getPageZero().GSPZ_getAttributi().size(); h++)
          struttAttributiChiaveOrdinamento.addElement(new ProprietaAttributo(h+1, ((BTattributo)tree.getPageZero().GSPZ_getAttributi().elementAt(h)).getTipo(), ((BTattributo)tree.getPageZero().GSPZ_getAttributi().elementAt(h)).getCriterio()));
// questi due ultimi attributi servono ai fini dell ordinamento, non saranno riportati nell is-albero
      struttAttributiChiaveOrdinamento.addElement(new ProprietaAttributo(h+1, 'i', 'c'));  // il numero di pagina del rid come intero per ordinare ascendentemente
      struttAttributiChiaveOrdinamento.addElement(new ProprietaAttributo(h+2, 'i', 'c')); // il numero della ennupla nella pagina
   /** ************************************ **/

      Record rec;
      Rid r;
      String keyValue;
//scansiona ogni ennupla della tabella
      while (!scanTab.HFS_isDone())
       {//estrae la ennupla
        r = scanTab.HFS_getCurrent();
        rec = tab.HF_getRecord(r);

    //inserimento della chiave e del rid nella tabella temporanea

        Rid relRid =  r;
        BTkeyField chiave = new BTkeyField();
        try
           { chiave = tree.costruisciVettoreChiave(rec); }
        catch(GSexception.InvalidKeyException e)
           { tab.HF_close();
             temp.HF_close();
             HeapFile.HF_drop(path, bd, tempStr);
             tree.close();
             dropIndex(path, bd, (indexname+".idx"));
             throw e;
           }
        // The rid parts are appended as Integers after the key values, matching the two extra sort
        // fields.
        chiave.addElement(new Integer(relRid.getPageNumber()));
        chiave.addElement(new Integer(relRid.getPosizione()));
        keyValue = "";
        for(int j=0; j<chiave.size(); j++)
         keyValue = keyValue + chiave.elementAt(j) + K.FIELD_DLM;
        String coppia = (keyValue+relRid.toString()+K.FIELD_DLM);
        Record keyRid = new Record(coppia);
        temp.HF_insertRecord(keyRid);
        scanTab.HFS_next();
       }
      tab.HF_close();
      temp.HF_close();

     // sortInto writes the ordered lines to a new heap file whose name it returns, so the unsorted
     // file can be dropped straight away.
     String tempStrOrd = MergeSort.sortInto(path,  bd, tempStr, struttAttributiChiaveOrdinamento,  transaction);
     HeapFile.HF_drop(path, bd, tempStr);
     HeapFile sortedTemp = new HeapFile(path, bd, tempStrOrd);
     ScanHeapFile scanTabOrd = new ScanHeapFile(sortedTemp);
     Rid ordRid;
     while (!scanTabOrd.HFS_isDone())
     { ordRid = scanTabOrd.HFS_getCurrent();
       rec = sortedTemp.HF_getRecord(ordRid);
       // The rid text is field n+3; for example, with 2 key attributes, fields 1-2 are the key,
       // 3-4 are the page and slot sort fields, and 5 is the rid.
       Rid relRid = Rid.toRid(rec.getField(tree.getPageZero().GSPZ_getAttributi().size() + 3));
       BTkeyField chiave = new BTkeyField();
       // The key is rebuilt from text: 's' attributes stay Strings and every other type is parsed
       // back to Integer. The page and slot fields are not put into the key.
       for (int j = 0; j < tree.getPageZero().GSPZ_getAttributi().size(); j++)
         if (((BTattributo)tree.getPageZero().GSPZ_getAttributi().elementAt(j)).getTipo() == 's')
            chiave.addElement(rec.getField(j+1));
         else
            chiave.addElement(new Integer(Integer.parseInt(rec.getField(j+1))));
       try
          { BTkeyPersistente key_value = new BTkeyPersistente(chiave, chiave);
            BTentryPersistente entry = new BTentryPersistente(key_value, relRid);
            // The page-zero min/max statistics are updated before each insert.
            tree.aggiorValMinMaxAttr(chiave);
            tree.insert(entry, 0);
            }
         catch(GSexception.DuplicateKeysException e)
              { tree.close();
                dropIndex(path, bd, (indexname+".idx"));
                System.out.println("Creazione dell'indice fallita: duplicate keys");
                System.out.println("Non e' possibile creare un indice su chiave primaria con chiavi omonime ");
                sortedTemp.HF_close();
                HeapFile.HF_drop(path, bd, tempStrOrd);
                throw new GSexception.DuplicateKeysException(e.message);
              }
         catch(GSexception.LongKeyException e)
              { tree.close();
                dropIndex(path, bd, (indexname+".idx"));
                System.out.println("Creazione dell'indice fallita: chiave troppo lunga");
                sortedTemp.HF_close();
                HeapFile.HF_drop(path, bd, tempStrOrd);
                throw new GSexception.LongKeyException(e.message);
              }
        scanTabOrd.HFS_next();
     }
     sortedTemp.HF_close();
     HeapFile.HF_drop(path, bd, tempStrOrd);
     tree.close();
    }

    /**
     * The rid given by the caller is stored as the data of the point-key entry passed to delete.
     */
    public void deleteEntry(Vector key, Rid rid) throws GSexception.InvalidKeyException, GSexception.NotFoundKeyException
   { if (key.size() != getPageZero().GSPZ_getAttributi().size()) throw new GSexception.InvalidKeyException("chiave con numero errato di attributi!");
     BTkeyField chiave = new BTkeyField(key,  this);
     BTkeyPersistente keyDel = new BTkeyPersistente(chiave, chiave);
     BTentryPersistente e = new BTentryPersistente(keyDel, rid);
     delete(e);
   }

   /**
    * Validates the attribute count, updates the min/max statistics, then inserts a point-key entry
    * with the rid at level 0.
    */
   public void insertEntry(Vector key, Rid rid) throws GSexception.DuplicateKeysException,
                                                      GSexception.InvalidKeyException, GSexception.LongKeyException
   { if (key.size() != getPageZero().GSPZ_getAttributi().size()) throw new GSexception.InvalidKeyException("chiave con numero errato di attributi!");
     BTkeyField chiave = new BTkeyField(key,  this);
     BTkeyPersistente key_value = new BTkeyPersistente(chiave, chiave);
     BTentryPersistente entry = new BTentryPersistente(key_value, rid);
     aggiorValMinMaxAttr(chiave);
     insert(entry, 0);
   }


 /**
  * Keeps per-attribute min and max values as strings on page zero. It works on copies of the
  * stored vectors and writes both back at the end.
  */
 private void aggiorValMinMaxAttr(BTkeyField chiave)
 { BTpageZeroPersistente tempPageZero = (BTpageZeroPersistente)getPageZero();
   Vector tempMin = new Vector();
   Vector tempMax = new Vector();
   for(int i = 0; i < (tempPageZero.GSPZ_getMinValAttr()).size(); i++)
    { tempMin.addElement(tempPageZero.GSPZ_getMinValAttr().elementAt(i));
      tempMax.addElement(tempPageZero.GSPZ_getMaxValAttr().elementAt(i));
    }
   // First key ever: both vectors are seeded from it. A K.MIN_VAL_INT value, which
   // costruisciVettoreChiave stores for null or empty integer fields, seeds the min as
   // K.MAX_VAL_INT, so the first real value replaces it.
   if (tempMin.size() == 0)
        for (int i = 0; i < chiave.size(); i++)
        { if  (chiave.elementAt(i).toString().compareTo(K.MIN_VAL_INT.toString()) == 0)
              tempMin.addElement(K.MAX_VAL_INT.toString());
          else
              tempMin.addElement(chiave.elementAt(i).toString());
          tempMax.addElement(chiave.elementAt(i).toString());
        }
   for (int i = 0; i < chiave.size(); i++)
      { char tipo = ((BTattributo)tempPageZero.GSPZ_getAttributi().elementAt(i)).getTipo();
        // 's' attributes use String.compareTo, so "b" replaces a min of "c".
        if (tipo == 's')
          {
            if (((String)(chiave.elementAt(i))).compareTo((String)(tempMin.elementAt(i))) < 0)
                   { tempMin.setElementAt(chiave.elementAt(i),i);
                   }
             if (((String)(chiave.elementAt(i))).compareTo((String)(tempMax.elementAt(i))) > 0)
                  tempMax.setElementAt(chiave.elementAt(i),i);
           } else
              { Integer minIntAttr = new Integer(Integer.parseInt((String)(tempMin.elementAt(i))));
                if  ((((Integer)(chiave.elementAt(i))).intValue() < minIntAttr.intValue()) && (((Integer)(chiave.elementAt(i))).intValue() != K.MIN_VAL_INT.intValue()))
                     tempMin.setElementAt(chiave.elementAt(i).toString(), i);
                Integer maxIntAttr = new Integer(Integer.parseInt((String)(tempMax.elementAt(i))));
                if  ((((Integer)(chiave.elementAt(i))).intValue() > maxIntAttr.intValue()) && (((Integer)(chiave.elementAt(i))).intValue() != K.MAX_VAL_INT.intValue()))
                     tempMax.setElementAt(chiave.elementAt(i).toString(), i);
              }
       }
  tempPageZero.GSPZ_updMinValAttr(tempMin);
  tempPageZero.GSPZ_updMaxValAttr(tempMax);
 }


  /**
   * Reads each indexed attribute from the record at its stored position. 's' fields are kept as
   * text, and other fields become an Integer, with K.NULL_FLD or K.VOID_FLD mapped to
   * K.MIN_VAL_INT. Any exception, such as non-numeric text, becomes InvalidKeyException.
   */
  private BTkeyField costruisciVettoreChiave(Record rec) throws GSexception.InvalidKeyException 
    {
      BTkeyField temp = new BTkeyField();
      try{
           for(int i = 0; i < getPageZero().GSPZ_getAttributi().size(); i++)
             { int pos = ((BTattributo)(getPageZero().GSPZ_getAttributi().elementAt(i))).getPosizione();
               char tipo = ((BTattributo)(getPageZero().GSPZ_getAttributi().elementAt(i))).getTipo();
               if (tipo == 's') temp.addElement(rec.getField(pos));
               else
                   if ((rec.getField(pos).compareTo(K.NULL_FLD) == 0) | (rec.getField(pos).compareTo(K.VOID_FLD) == 0))
                      temp.addElement(K.MIN_VAL_INT);
                      else
                      temp.addElement(new Integer(Integer.parseInt(rec.getField(pos))));
              }
           return temp;
         }catch(Exception e){ throw new GSexception.InvalidKeyException("chiave con tipo di attributo errato!");}
    }
}
