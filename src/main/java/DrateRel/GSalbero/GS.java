package DrateRel.GSalbero;

import java.util.Vector;

/**
 * Questa classe implementa algoritmi generici per Indici ad Albero (Generalized Search Trees,
  * in breve GiST).  La classe può essere adattata per implementare svariati indici ad albero
  * specificando i metodi dichiarati "abstract" in GS.
  * Per implementare qualunque indice, i suoi chiavi devono essere derivate come sottoclassi da GSelemento,
  * e i predicati d'inserimento e ricerca devono essere derivati come sottoclassi da GSpredicate.
  *
  * @see DrateRel.GSalbero.GSalbero
  * @see DrateRel.GSalbero.GSelemento
 */

public abstract class GS implements GSconstants
{
  /* Variabili istanza di class GiST */

  /**
   * Riferimento all'oggetto GSpageZero dell'albero.
    * @see DrateRel.GSalbero.GSpageZero
   */
    private GSpageZero pageZero;

   /**
   * Fattore di riempimento dei nodi durante il caricamento dell'albero.
    */
    private float fillFactorLoader;

   /**
   * Costruttore vuoto della classe GS: non crea ne' il page zero ne' la radice.
    */

  public GS()
  {
  }

   /**
   * Costruttore della classe GS.
    * Costruisce un Indice ad Albero Generico.<p>
    * <b>Pre:</b>  I parametri sono inizializzati correttamente dalla classe
    *              di livello piu' alto (ad es.: GSalbero)
    * <b>Post:</b> Viene ritornato un nuovo oggetto GS
    *
    * @param  struttAttributiChiave Un vettore dei tipi di dato degli attributi della chiave
    * @param  isUnique Parametro passato per specificare se l'indice e' unico o meno
    * @param  isOrder Parametro passato per specificare se i tipi di dato della chiave sono
    *                 TypeWithOrderAccess (true) o TypeWithOpClass (false)
    * @param  fattRiemp Fattore di riempimento dei nodi durante il caricamento bulk
    * @see    DrateRel.drateRel.struct.TypeWithOrderAccess
    * @see    DrateRel.drateRel.struct.TypeWithOpClass
    * @see    DrateRel.GSalbero.GSpageZero
    * @see    DrateRel.GSalbero.GSnodePage
    */

  public GS(Vector struttAttributiChiave, boolean isUnique, boolean isOrder, float fattRiemp)
  {

  	// Crea e inizializza il page zero
    	pageZero = this.creaPageZero(struttAttributiChiave, isUnique, isOrder);


    	// Crea il nodo radice inizialmente vuoto ed inserisce il riferimento nel page zero
    	GSnodePage root = this.CreateNode();
    	pageZero.GSPZ_updRoot(root);

    	// The root page is sized as GSnodeSize bytes; free space is that size minus the
    	// GSnodeHeaderSize header, so 500 - 46 = 454 bytes are usable for entries.
    	pageZero.GSPZ_getRoot().setMaxSize(GSnodeSize);
    	// The minimum equals GSnodeMinSize, about half of the 454 usable bytes (454 / 2 = 227),
    	// and tooFew() compares a node's occupied space against it.
    	pageZero.GSPZ_getRoot().setMinSize(GSnodeMinSize);
    	pageZero.GSPZ_getRoot().setFreeSize(GSnodeSize-GSnodeHeaderSize);

    	fillFactorLoader = fattRiemp;

    	// The page zero is marked as loaded only after the root exists and its sizes are set.
    	pageZero.GSPZ_updCaricato(true);
  }

   /**
   * Costruttore della classe GS con numero minimo e massimo di entries per nodo.
    * Costruisce un Indice ad Albero Generico.<p>
    * <b>Pre:</b>  I parametri sono inizializzati correttamente dalla classe
    *              di livello piu' alto (ad es.: GSalbero)
    * <b>Post:</b> Viene ritornato un nuovo oggetto GS
    *
    * @param  struttAttributiChiave Un vettore dei tipi di dato degli attributi della chiave
    * @param  isUnique Parametro passato per specificare se l'indice e' unico o meno
    * @param  isOrder Parametro passato per specificare se i tipi di dato della chiave sono
    *                 TypeWithOrderAccess (true) o TypeWithOpClass (false)
    * @param  fattRiemp Fattore di riempimento dei nodi durante il caricamento bulk (non usato)
    * @param  maxEntry Numero massimo di entries in un nodo senza sforare lo spazio di memoria
    * @param  minEntry Numero minimo di entries in un nodo affinche' non vada in underflow
    * @see    DrateRel.drateRel.struct.TypeWithOrderAccess
    * @see    DrateRel.drateRel.struct.TypeWithOpClass
    * @see    DrateRel.GSalbero.GSpageZero
    * @see    DrateRel.GSalbero.GSnodePage
    */

  public GS(Vector struttAttributiChiave, boolean isUnique, boolean isOrder, float fattRiemp, int minEntry, int maxEntry)
  {


        // minEntry is capped near half of maxEntry so that a split node can still fill both
        // halves; for example, minEntry 8 with maxEntry 10 exceeds (10+1)/2 = 5 and becomes 10/2 =
        // 5.
        if (minEntry > ((maxEntry+1)/2))
                  minEntry = maxEntry/2;

  	// Crea e inizializza il page zero
    	pageZero = this.creaPageZero(struttAttributiChiave, isUnique, isOrder);

        // This constructor always turns off the ordered mode, so condenseTree takes the
        // reinsertion path rather than redistribution.
        pageZero.GSPZ_updOrdinato(false);


    	// Crea il nodo radice inizialmente vuoto ed inserisce il riferimento nel page zero
    	GSnodePage root = this.CreateNode();
    	pageZero.GSPZ_updRoot(root);

        pageZero.GSPZ_getRoot().setFreeSize(GSnodeSize-GSnodeHeaderSize);

        // Each of the maxEntry slots gets an equal share of the usable bytes; with maxEntry 10,
        // that is 454 / 10 = 45 bytes per entry.
        int spazioLibero = GSnodeSize-GSnodeHeaderSize;
        int spazio = spazioLibero / maxEntry;

        int mammaEntryHeaderSize = 14;
        // The key size is the slot minus the 14-byte entry header, so 45 - 14 = 31 bytes for a key
        // when maxEntry is 10.
        int entrySize = spazio - mammaEntryHeaderSize;

        // The minimum occupied space is minEntry slots; with minEntry 5 and 45-byte slots it is
        // 225 bytes.
        int spazioMin = spazio * minEntry;

        pageZero.GSPZ_updMinEntry(minEntry);
        pageZero.GSPZ_updMaxEntry(maxEntry);
        pageZero.GSPZ_updKeySize(entrySize);

    	pageZero.GSPZ_getRoot().setMinSize(spazioMin);
        pageZero.GSPZ_getRoot().setMaxSize(GSnodeSize);

    	pageZero.GSPZ_updCaricato(true);
  }

  public float getFillFactorLoader()
  {
        return fillFactorLoader;
  }


   /**
   * Sistema l'oggetto <i>GSpageZero</i> passato come parametro
    * come il pagezero dell'intero indice ad albero
    * Esso deve essere stato correttamente allocato, inizializzato
    * e settato da una sottoclasse di alto livello.
    *
    * @param  _pageZero Il riferimento al pageZero dell'indice ad albero
    *
    */

   public void setPageZero(GSpageZero _pageZero)
   {
    this.pageZero = _pageZero;
   }

   /**
   * Ritorna la GSpageZero.
    * <b>Pre:</b> "pageZero" allocato e settato
    * <b>Post:</b> viene ritornata la GSpageZero
    *
    * @return Il riferimento al PageZero dell'indice ad albero
    *
    */

  public GSpageZero getPageZero()
  {
    return this.pageZero;
  }

  /* Altri metodi di class GiST */

  // RICERCA

   /**
   * Cerca il nodo foglia che contiene l'entry passata come parametro,
    * a partire dal nodo passato come parametro.
    *
    * <b>Pre:</b> L'entry E e' ben definita e contiene almeno un attributo valido
    * <b>Post:</b> Viene ritornato il nodo foglia che contiene l'entry se trovata, altrimenti null
    *
    * @param E L'entry da trovare nell'albero
    * @param N Il nodo di partenza per la RICERCA dell'entry E (null per la radice)
    * @return Il nodo foglia che contiene l'entry se trovata, altrimenti null
    * @see    DrateRel.GSalbero.GSpageZero
    * @see    DrateRel.GSalbero.GSnodePage
    */

  public GSnodePage getNode(GSentry E, GSnodePage N)
  {

    GSnodePage tempNode=null,resultNode=null;

    // A null start node means the search begins at the root.
    if (N==null) N = (GSnodePage) this.getPageZero().GSPZ_getRoot();

       for (int i = 0; i < N.getNumEntries(); i++)
         {


               // Internal nodes are explored depth first without any predicate, so every subtree
               // is visited until the leaf holding E is found.
               if (N.getLevel() != 0)
               {
                   tempNode = (N.getEntry(i)).getPtr();

                   if ((resultNode = this.getNode(E, tempNode)) != null)


                     {

                       // The root stays pinned for the life of the tree; every other visited node
                       // is unpinned before returning.
                       if (N != this.getPageZero().GSPZ_getRoot())

                       N.unpinNode();

                       return resultNode;

                     }

                }

               else  // Foglia
               {

                // equal() in GSentry is reference identity unless a subclass overrides it, so the
                // match is on the same entry object.
                if ((N.getEntry(i)).equal(E,this))
                  {

                     return N;
                  }

               }
         }

     if (N != this.getPageZero().GSPZ_getRoot())

       N.unpinNode();

       return resultNode;  // null, per il ritorno dalla chiamata ricorsiva
  }


   /**
   * Cerca la Entry dell'Albero a partire dal nodo N passato come parametro
    * per la quale il predicato di ricerca q e' soddisfatto
    * <b>Pre:</b> L'Entry di Ricerca <I>q</I> e' ben definita
    * <b>Post:</b> Ritorna la prima Entry che soddisfa il predicato, altrimenti null
    *
    * @param N Nodo da cui iniziare la ricerca
    * @param q L'entry di ricerca che rappresenta il predicato
    * @return La prima entry dell'albero che soddisfa il predicato, altrimenti null
    */

   public GSentry findMin(GSnodePage N, GSpredicate q)
   {
    if (N == null) return null;

    GSnodePage tempNode=null;

       GSentry resultEntry=null;


       for (int i = 0; i < N.getNumEntries(); i++)
         {

               if (N.getLevel() != 0)
               {
                 // Only subtrees whose key is consistent with q are descended, and the first match
                 // in left-to-right order is returned.
                 if ((q.consistent(N.getEntry(i),this)))
                  {
                   tempNode = N.getEntry(i).getPtr();

                   if ((resultEntry = this.findMin(tempNode, q)) != null) {
           if (N != this.pageZero.GSPZ_getRoot())
                         N.unpinNode();
                         return resultEntry;
           }
                  }
               }


               else  // Foglia
               {
                 if ((q.consistent(N.getEntry(i),this)))
                  {
                   resultEntry = N.getEntry(i);

           if (N != this.pageZero.GSPZ_getRoot())
                     N.unpinNode();
                     return resultEntry;
                  }
               }

         }

         if (N != this.pageZero.GSPZ_getRoot())
                     N.unpinNode();
             return resultEntry;  // null, per il ritorno dalla chiamata ricorsiva
   }

  /**
   * Ritorna il NodePage di livello 'level' successivo al nodo passato come N
    * dato tale ordine lessicografico
    * <b>Pre:</b> -
    * <b>Post:</b> Ritorna il NodePage successivo al nodo passato come parametro,
    * se tale nodo non esiste ritorna <i>null</i>.
    *
    * @param level il livello al quale deve trovarsi il Nodo successivo a N
    * @param N il Nodo per il quale si vuole trovare il successivo
    * @return Il NodePage successivo al NodePage N
  */

 public GSnodePage nextOnLevel(int level, GSnodePage N)
 {


                GSnodePage tempNode = null, leftMostChild = null;

    GSnodePage parent = N.getParent();



    int position = 0, currentLevel;

    if (parent == null)
      {

     return null;  // Vuol dire che N e' radice ed e' unica

      }

    for (int i = 0; i < parent.getNumEntries(); i++)
     {

            // The position defaults to 0 if N is not found among the parent's children.
            if (N.like(parent.getEntry(i).ptr))
      {

          position = i;

          break;

      }

     }

       // If N is not the last child, the next node is the leftmost descendant of the following
       // sibling, reached by always taking entry 0 down to the requested level.
       if (position != parent.getNumEntries() - 1)
      {

                    tempNode = parent.getEntry(position + 1).getPtr();

            leftMostChild = tempNode;


       currentLevel = leftMostChild.getLevel();


                while (currentLevel > level)
                {



                     tempNode = leftMostChild.getEntry(0).getPtr();


                     // Each intermediate node is unpinned as soon as the descent moves past it.
                     leftMostChild.unpinNode();


                     leftMostChild = tempNode;

                     currentLevel = leftMostChild.getLevel();

                 }


      }


        else leftMostChild = nextOnLevel(level, parent);

    if (parent != null) {



     parent.unpinNode();


    }

       return leftMostChild;
 }


 /**
  * Ritorna il NodePage di livello 'level' precedente al nodo passato come N
    * dato tale ordine lessicografico
    * <b>Pre:</b> -
    * <b>Post:</b> Ritorna il NodePage precedente al nodo passato come parametro,
    * se tale nodo non esiste ritorna <i>null</i>.
    *
    * @param level il livello al quale deve trovarsi il Nodo precedente a N
    * @param N il Nodo per il quale si vuole trovare il precedente
    * @return Il NodePage precedente al NodePage N
 */

 public GSnodePage prevOnLevel(int level, GSnodePage N)
 {


                GSnodePage tempNode = null, rightMostChild = null;

    GSnodePage parent = N.getParent();



    int position = 0, currentLevel;

    if (parent == null)
      {

     return null;  // Vuol dire che N e' radice ed e' unica

      }

    for (int i = 0; i < parent.getNumEntries(); i++)
     {

            if (N.like(parent.getEntry(i).ptr))
      {

          position = i;

          break;

      }

     }

       // This mirrors nextOnLevel: the previous node is the rightmost descendant of the preceding
       // sibling, reached by always taking the last entry.
       if (position != 0)
      {

        tempNode = parent.getEntry(position - 1).getPtr();

        rightMostChild = tempNode;

        currentLevel = rightMostChild.getLevel();


                while (currentLevel > level)
                {


                     tempNode = rightMostChild.getEntry(rightMostChild.getNumEntries()-1).getPtr();


                     rightMostChild.unpinNode();


                     rightMostChild = tempNode;

                     currentLevel = rightMostChild.getLevel();

                 }


      }


        else rightMostChild = prevOnLevel(level, parent);

    if (parent != null)

     parent.unpinNode();



       return rightMostChild;
 }


 public GSentry next(GSpredicate q, GSentry E)
 {

  GSnodePage n, nextNode = null;

  // E must be present in the tree; getNode returns null otherwise and the loop below would fail.
  n = this.getNode(E, null);

  int  position = 0;

  for (int i = 0; i < n.getNumEntries(); i++)

     {

      if ((n.getEntry(i)).equal(E, this))
       {
        position = i;

        break;

       }

     }

  // Only the immediately following entry is checked against q; if it does not satisfy q, null is
  // returned without looking further.
  if (position != n.getNumEntries() - 1) /*l'entry successiva si trova
                                        * nello stesso nodo*/
   {
    GSentry nextEntry = n.getEntry(position + 1);

    if (n != pageZero.GSPZ_getRoot()) n.unpinNode();

    if (q.consistent(nextEntry, this)) return nextEntry ;

    else return null;
   }



  else /*l'entry e' l'ultima del nodo n: la successiva e' nel nodo seguente*/

  {

   // A root leaf has no next node on its level.
   if (n == pageZero.GSPZ_getRoot()) return null;

   nextNode = this.nextOnLevel(n.getLevel(), n);

   n.unpinNode();

   if (nextNode == null) return null;

   // Only the first entry of the next leaf is examined.
   if (q.consistent(nextNode.getEntry(0), this))
    {
     GSentry tempEntry = nextNode.getEntry(0);

     nextNode.unpinNode();

     return tempEntry;
    }

   else
    {
     nextNode.unpinNode();

     return null;
    }
  }

 }



   /**
   * Ritorna una lista contenente tutte le Entries dell'albero che soddsfano
    * il predicato di ricerca <i>q</i>.<p>
    * <b>Pre:</b> L'Entry di ricerca <i>q</i> e' ben definita
    * <b>Post:</b> Viene ritornata una GSlist che puo' contenere una o piu' entries.
    * Tale lista e' una lista vuota se nessuna entry soddisfa la query q
    *
    * @param q L'Entry di ricerca
    * @return Una lista di entries che soddisfano la query q
   */
  public GSlist search(GSpredicate q)
  {


    GSlist L = pageZero.GSPZ_getRoot().search(q, this);

       return L;
  }

  // INSERIMENTO


   /**
   * Scende nell'albero da un livello a scelta.
    * <b>Pre:</b> -
    * <b>Post:</b> Restituisce il sottoalbero di livello <i>level</i> migliore dove potrebbe essere
    * inserita l'entry di inserimento <i>E</i>
    *
    * @param R Il Nodo radice
    * @param E L'entry di inserimento
    * @param level Il livello da cui tornare il sottoalbero
    * @return Un puntatore al miglior sottoalbero trovato
    */

  public GSnodePage chooseSubtree
  (GSnodePage R, GSentry E, int level)
  {
    if (R.getLevel() == level) return R;

       else  {

         // The descent follows the child with the smallest penalty, and ties keep the earliest
         // entry.
         GSentry minEntry = searchMinPenalty(R,E);

    //CHIAMATA RICORSIVA TERMINALE

         if (R != this.getPageZero().GSPZ_getRoot()) R.unpinNode();

               return chooseSubtree
           (minEntry.getPtr(), E, level);                // Ricorsivita' terminale
         }
  }

   /* Cerca e ritorna l'entry con la penalita' minima per inserire
    * la nuova entry di inserimento */

    private GSentry searchMinPenalty(GSnodePage N, GSentry E)
    {
    // PRE: N is guaranteed to be not an empty node

       GSentry minEntry = N.getEntry(0);

       // The node must hold at least one entry; entry 0 seeds the minimum.
       GSpenalty minPenalty = (N.getEntry(0)).Penalty(E,this);

       GSentry entry;

       GSpenalty penalty;


       for (int i = 1; i < N.getNumEntries(); i++)
     {

            entry = N.getEntry(i);

            penalty = entry.Penalty(E,this);

            if (penalty.lessThan(minPenalty))
            {
          minEntry = N.getEntry(i);

                minPenalty = penalty;
            }

      }
     return minEntry;
    }

   /**
   * Controlla se nel nodo specificato c'e' un entry uguale all'entry di inserimento
    * presa come parametro
    * <b>Pre:</b> Entry di inserimento E ben definita
    * <b>Post:</b> Ritorna vero se c'e' un'entry uguale a <i>E</i>, altrimenti falso
    *
    * @param N Il nodo in cui RICERCARE entry uguali a <i>E</i>
    * @param E L'entry di inserimento
    * @return true se c'e' un'entry uguale a E, altrimenti falso
    */

  public boolean omonimous(GSnodePage N, GSentry E)
  {
    /* Pre: il nodo fornito e' un nodo foglia */
    if ((N == null) || (N.getLevel() != 0)) return false;

    for (int i=0; i < N.getNumEntries(); i++)
      {
       GSentry entry = N.getEntry(i);

       // Equality here uses the key's second-level comparison, not entry identity.
       if (entry.getKey().sec_compares(E.getKey(), this) == 0)

       return true;
      }

    return false;
  }

  // ELIMINAZIONE

   /**
   * Elimina da un nodo foglia un'entry da esso contenuta.<p>
    * <b>Pre:</b> Entry di eliminazione E ben definita
    * <b>Post:</b> L'entry viene eliminata se trovata, altrimenti viene sollevata un'eccezione
    *
    * @param E L'entry di eliminazione
    * @exception GSexception.NotFoundKeyException Viene lanciata se nessuna entry e' da cancellare
    * @see    DrateRel.GSalbero.GSexception
  */

  public void delete(GSentry E) throws NullPointerException , GSexception.NotFoundKeyException
  {
    /* Pre: Entry da cancellare e' ben definita */
    /* Post: Se la foglia in cui c'era l'entry da cancellare va in underflow,
       la entry viene eliminata e le altre entries riinserite. Altrimenti tra
       le entries vengono eliminati gli spazi vuoti */

    GSnodePage L;
    int  position;

    if (E == null)
    throw new java.lang.NullPointerException("Cannot delete a null entry");


    if ((L = this.getNode(E, null)) == null)
    throw new GSexception.NotFoundKeyException("delete : Entry not found in tree - not deleting therefore.");

    position = L.getPosition(E, this);

    // The size is computed before deleting so that the freed bytes can be credited to the leaf.
    int dimEntry = (L.getEntry(position)).computeEntrySize(this);

    L.setFreeSize(L.getFreeSize()+dimEntry);

    L.delete(position);

    L.setNumEntries(L.getNumEntries() - 1);

       this.decNumeroEnnuple();

    // Aggiornamento numero di chiavi nel pageZero

       if (pageZero.GSPZ_getUnico()) {this.decNumeroChiavi();}
    else if (!this.omonimous(L, E)) {this.decNumeroChiavi();}


    // Condensing can remove L's parent entries, so the root check follows it.
    this.condenseTree(L);

    // A non-leaf root with one child is replaced by that child, shortening the tree by one level.
    if ((pageZero.GSPZ_getRoot().getNumEntries() == 1)&&(pageZero.GSPZ_getRoot().getLevel()!= 0))
    {


    	GSnodePage tempNode = pageZero.GSPZ_getRoot().getEntry(0).getPtr();

    	pageZero.GSPZ_getRoot().delete(0);

    	pageZero.GSPZ_addToFreeList((GSnodePage)pageZero.GSPZ_getRoot());

    	pageZero.GSPZ_getRoot().unpinNode();

    	pageZero.GSPZ_updRoot(tempNode);

    	pageZero.GSPZ_getRoot().setParent(null);
  }

  if(L != (GSnodePage)this.getPageZero().GSPZ_getRoot())

       L.unpinNode();

  }

  private void condenseTree(GSnodePage L)
  {

    int dimEntry;



    GSnodePage   nextNode = null, tempNode = null, prevNode = null;

    boolean      caso_rightmost = false;

    GSnodePage N = L;
    // The neighbours are looked up before any change, because removing N from its parent would
    // prevent finding them later.
    nextNode = this.nextOnLevel(N.getLevel(), N);

    prevNode = this.prevOnLevel(N.getLevel(), N);

    GSlist Q = new GSlist();


  // The root never underflows; condensing stops once the recursion reaches its level.
  if (N.getLevel() != pageZero.GSPZ_getRoot().getLevel())
  {
         GSnodePage P = N.getParent();

         GSentry E = null;

         int   posizioneNelPadre = 0;

         for (posizioneNelPadre = 0; posizioneNelPadre < P.getNumEntries(); posizioneNelPadre++)
   {
            if (N.like(P.getEntry(posizioneNelPadre).ptr))
      {

           E = P.getEntry(posizioneNelPadre);

           break;

      }

   }

    // Underflow is judged by tooFew(); otherwise only the keys up to the root are refreshed.
    if ((N.tooFew()))
        {


      if (!pageZero.GSPZ_getOrdinato())
      {

       // The sibling chain skips N before N goes to the free list.
       if (prevNode != null) prevNode.setBrother(nextNode);

       /* Copia le entries in Q e ne cancella al tempo stesso */
       for (int i = N.getNumEntries() - 1; i >= 0; i--)
           {
            Q.append(N.getEntry(i));

            N.delete(i);


           }

       pageZero.GSPZ_addToFreeList(N);

       if (N.getLevel() == 0) this.decNumeroFoglie();

        // Cancello l'entry dal padre del nodo in underflow
       int position = posizioneNelPadre;

       dimEntry = (P.getEntry(position)).computeEntrySize(this);

       P.setFreeSize(P.getFreeSize()+dimEntry);

       P.delete(position);



       P.setNumEntries(P.getNumEntries() - 1);


       // The parent's key is recomputed without the removed child before the entries are
       // reinserted.
       this.adjustKeys(P);


       // Reinserisco tutte le entries cancellate

                   while (Q.isNotEmpty())
                     {
                      GSentry rE = (GSentry) Q.getFirst();

                      // Reinsertion failures are ignored, so an entry that fails to be reinserted
                      // is lost.
                      try {this.insert(rE, rE.getLevel()); }
                         catch(Exception ex){}

                        // il reinserimento ha contato di nuovo le entries gia' presenti
                         if (N.getLevel() == 0)
                         {
                  this.decNumeroEnnuple();

        if (pageZero.GSPZ_getUnico()) this.decNumeroChiavi();
                         }
                     }

       // avoid memory leak

       if (nextNode != null) nextNode.unpinNode();
       if (prevNode != null) prevNode.unpinNode();

       // Removing an entry from P may leave P underfull, so condensing continues upward.
       this.condenseTree(P);

      }

      else    //GS AMBIENTATO IN UN CONTESTO STATICO, ORDINATO
       {

          GSnodePage altNode;

          // The rightmost node at its level borrows from its left neighbour instead.
          if (nextNode == null)
          {
           altNode = prevNode;

           caso_rightmost = true;

          }

          else altNode = nextNode;

          /* Redistribuzione delle entries tra N e il nodo adiacente (altNode):
             se lo spazio complessivo basta per due nodi, altNode cede ad N
             le entries mancanti per superare la soglia minima di riempimento,
             altrimenti le entries di N vengono spostate in altNode */
         boolean occoronoDueNodi = false;

         /* calcolo lo spazio occupato da "N" + lo spazio occupato da altNode */

         int spazio_occupato_N = N.getSpazioOccupato();

         int spazio_occupato_altNode = altNode.getSpazioOccupato();

         int spazioOccupato = spazio_occupato_N + spazio_occupato_altNode;

         // Two nodes are kept only if the combined space exceeds twice the minimum; otherwise
         // everything merges into altNode.
         if (spazioOccupato > N.getMinSize()*2)

          occoronoDueNodi = true;

         else if ((prevNode != null) && (!caso_rightmost))
         {
          /* considero lo spazio occupato da N + lo spazio occupato da prevNode */

          int spazio_occupato_prevNode = prevNode.getSpazioOccupato();

          spazioOccupato = spazio_occupato_N + spazio_occupato_prevNode;

          if (spazioOccupato > N.getMinSize()*2)

          {
           occoronoDueNodi = true;

           altNode = prevNode;

           // The previous neighbour becomes the donor, and the rightmost branch takes entries from
           // its tail.
           caso_rightmost = true; // finge che sia rightshift

          }
         }

   if (!occoronoDueNodi) /* le entries di N e altNode stanno in un solo nodo */
   {


    for (int i = N.getNumEntries() - 1; i >= 0; i--)
          {
           altNode.insert(N.getEntry(i),this);

           N.delete(i);

          }

    if (prevNode != null)

             prevNode.setBrother(nextNode);

    if (N.getLevel() == 0) this.decNumeroFoglie();

    pageZero.GSPZ_addToFreeList(N);

    // Cancello l'entry dal padre del nodo in underflow
    int position = posizioneNelPadre;

    dimEntry = (P.getEntry(position)).computeEntrySize(this);

    P.setFreeSize(P.getFreeSize()+dimEntry);


    P.delete(position);

    // Diminuisce di uno il numero di entries nel nodo P

          P.setNumEntries(P.getNumEntries() - 1);


    this.adjustKeys(altNode);

    this.adjustKeys(P);

    if (nextNode != null) nextNode.unpinNode();
    if (prevNode != null) prevNode.unpinNode();

    this.condenseTree(P);


   }


        else  // spazioOccupato > N.getMinSize()*2)
   {
    if (caso_rightmost == false)
    {
     // N takes entries from the front of its right neighbour until it reaches the minimum or the
     // next entry no longer fits.
     while ((N.getSpazioOccupato() < N.getMinSize()) &&
            (((altNode.getEntry(0)).computeEntrySize(this)) <= N.getFreeSize()))
     {
      N.insert((altNode.getEntry(0)), this);

/* aggiorna il freeSize di altNode */

dimEntry = (altNode.getEntry(0)).computeEntrySize(this);

              altNode.setFreeSize(altNode.getFreeSize()+dimEntry);

              altNode.delete(0);

      /* aggiorna il numero di entries di altNode */

altNode.setNumEntries(altNode.getNumEntries() - 1);

     }

    }
    else {    // IF rightmost


     int spazio_temp_nextNode = 0, entries_rimangono_nextNode = 0;

        // It counts how many leading entries altNode must keep to stay at its own minimum; the
        // remainder from its tail moves to N.
        while (spazio_temp_nextNode < altNode.getMinSize())
        {
      spazio_temp_nextNode = spazio_temp_nextNode +
             ((altNode.getEntry(entries_rimangono_nextNode)).computeEntrySize(this));

      entries_rimangono_nextNode++;
  }


     GSnodePage tempNextNode = altNode;

     int giro_da_dare = tempNextNode.getNumEntries() - entries_rimangono_nextNode;

     int posizione = tempNextNode.getNumEntries() - 1;

     for(int y=0; y<giro_da_dare; y++)
     {
      N.insert(tempNextNode.getEntry(posizione),this);

      /* aggiorna il freeSize di altNode */

      dimEntry = (tempNextNode.getEntry(posizione)).computeEntrySize(this);

                      tempNextNode.setFreeSize(tempNextNode.getFreeSize()+dimEntry);

                      tempNextNode.delete(posizione);

                      posizione--;

     }

            /* aggiorna il numero di entries di altNode */

     tempNextNode.setNumEntries(tempNextNode.getNumEntries() - giro_da_dare);

     } /*___else ___if (caso_rightmost == false) ____*/

    this.adjustKeys(altNode);

    this.adjustKeys(N);

    if (nextNode != null) nextNode.unpinNode();
    if (prevNode != null) prevNode.unpinNode();

   }
       }

    } /*___if (.tooFew(______*/

                else // Non è tooFew
    {
         this.adjustKeys(N);

         // avoid memory leak
            if (nextNode != null) nextNode.unpinNode();
         if (prevNode != null) prevNode.unpinNode();

        }

  // The parent was pinned by getParent() and is released here.
  P.unpinNode();

  }

    return;
  }



   /**
   * Inserisce l'entry di inserimento passata come parametro,
    * nell'albero, in un nodo di livello <i>level</i>
    * <b>Pre:</b> Entry di inserimento <i>E</i> e livello <i>level</i> ben definiti
    * <b>Post:</b> Viene inserita l'entry nel livello level dell'albero oppure
    * viene sollevata un'eccezione
    *
    * @param E L'entry di inserimento
    * @param level Il livello in cui andra' inserita l'entry passata come parametro
    * @exception GSexception.DuplicateKeysException Viene lanciata quando
    * si tenta di inserire una chiave duplicata in un indice unico
    * @exception GSexception.LongKeyException Se la chiave supera la lunghezza massima
    * @see    DrateRel.GSalbero.GSnodePage#insert
    * @see    DrateRel.GSalbero.GSexception
  */


  public void insert(GSentry E, int level)
        throws NullPointerException, GSexception.DuplicateKeysException, GSexception.LongKeyException
  {
    if (E == null)
      {
       throw new NullPointerException("Cannot insert null entry");
      }

       // Keys longer than 214 bytes are rejected; 214 is half of 454 usable bytes minus two
       // 14-byte headers, so two entries still fit in one node.
       if ((E.getKey()).computeKeySize(this) > 214)
       {
        System.out.println("K spaziolibero 456");
        throw new GSexception.LongKeyException("chiave troppo lunga (" +  E.getKey().computeKeySize(this) +
    		                              " caratteri): non puo' superare " + 214 + " caratteri");
       }

       GSnodePage L = this.chooseSubtree(pageZero.GSPZ_getRoot(),E,level);

       // In a non-unique index a repeated key inserted at the leaf level is not counted again,
       // because incNumeroChiavi below adds one back.
       if (this.omonimous(L,E))
   {
         if (pageZero.GSPZ_getUnico())

         {
          throw new GSexception.DuplicateKeysException("chiave gia' presente: inserimento fallito");
         }

         else if (level == 0) this.decNumeroChiavi();
   }

       L.insert(E, this);

    if (level == 0) // Controllato, e' il livello minimo
   {

    this.incNumeroChiavi();

    this.incNumeroEnnuple();

       }
       // The split happens after the insertion, so the full node is divided together with the new
       // entry.
       if (L.isFull()) this.split(L, E);

       // Keys are refreshed up to the root after the split so that each parent covers its grown
       // child.
       this.adjustKeys(L);


        if(L != (GSnodePage)this.getPageZero().GSPZ_getRoot())

           L.unpinNode();


  }


  // ALTRI METODI

   /**
   * Quando un nodo viene split in due,
    * il nuovo nodo "fratello" va riferito dal suo
    * genitore, ed l'entry del padre che puntava al nodo prima dello split
    * deve modificare la chiave per includere tutta la chiave appena inserita
    * (anche se poi uno split avvenisse al di sotto del genitore, in quanto
    * l'entry del genitore deve sempre restituire la chiave del suo figlio piu'
    * l'entry appena inserita in esso)
    * <b>Pre:</b> Nodo <i>N</i> ben formattato
    * <b>Post:</b> Le chiavi da <i>N</i> alla radice sono aggiornate
    * @param N Il nodo di partenza per l'aggiornamento delle keys
   */


  public void adjustKeys(GSnodePage N)
  {

    GSnodePage tempParentNode = N.getParent();

    GSnodePage tempNode = null;


    // An empty node has no union key, so its parent entry is left unchanged.
    if (N.getNumEntries() == 0)
    {
    if (tempParentNode != null) tempParentNode.unpinNode();

       return;

    }

    if (tempParentNode == null)
    {
        return;
    }

    int i = 0;


    while (i < tempParentNode.getNumEntries())
    {
        if ((N.like(tempParentNode.getEntry(i).ptr)))
        {
            tempNode = tempParentNode.getEntry(i).getPtr();

            // puo' causare split

            GSkey k = N.union(this);

            // Free space is updated by adding back the old entry size and then subtracting the new
            // one, because the union key may have a different length.
            int spazioRecuperabile=(tempParentNode.getEntry(i)).computeEntrySize(this);

            tempParentNode.setFreeSize(tempParentNode.getFreeSize()+spazioRecuperabile);

            (tempParentNode.getEntry(i)).setKey(k);

            spazioRecuperabile=(tempParentNode.getEntry(i)).computeEntrySize(this);

            tempParentNode.setFreeSize(tempParentNode.getFreeSize()-spazioRecuperabile);

            // A larger key can overfill the parent, which is then split in turn.
            if (tempParentNode.isFull())

            this.split(tempParentNode, tempParentNode.getEntry(i));

            tempNode.unpinNode();

            break;

        }

        else i++;

    }

    // The recursion goes up to the root, where getParent() returns null.
    this.adjustKeys(tempParentNode);


    tempParentNode.unpinNode();

  }

  /**
   * Divide in due un nodo quando esso e' pieno e va aggiunta una nuovo entry
    * Dipende dalla scelta dei predicati di inserimento se lo split avviene utilizzando
    * iniziali entry di inserimento oppure no
    * <b>Pre:</b> Nodo <i>N</i> e nuova entry di inserimento <i>E</i> ben definiti
    * <b>Post:</b> <i>N</i> viene suddiviso in due, i sottoalberi originali vengono
    * mantenuti separati
    *
    * @param N Il nodo da splittare
    * @param E La nuova entry di inserimento
   */

  private void split(GSnodePage N, GSentry E)
  {
    GSnodePage tempParentNode = (GSnodePage)N.getParent(); // null se N e' la radice

    GSnodePage rightNode = null;

    // pickSplit moves part of N's entries into the returned new node.
    rightNode = N.pickSplit(this);

    if (N.getLevel() == 0) this.incNumeroFoglie();

    // aggiornamento dei fratelli: rightNode si inserisce tra N e il suo vecchio fratello

    rightNode.brother = N.brother; //brother

    // The new node is placed in the sibling chain between N and N's old next sibling.
    N.setBrother(rightNode); // brother

    GSkey leftUnionKey = N.union(this);// Must be called after the node has been split

    GSkey rightUnionKey = rightNode.union(this);  // Must be called after the node has been split

    GSentry rightParentEntry = E.newEntry(rightNode, rightUnionKey);
    rightParentEntry.setLevel(N.getLevel()+1);

    GSentry leftParentEntry = E.newEntry(N, leftUnionKey);
    leftParentEntry.setLevel(N.getLevel()+1);

    // Splitting the root creates a new root one level higher, holding the two entries.
    if(tempParentNode == null)
    {
           GSnodePage newRoot = rightNode.newNode(N.getLevel()+1, this);

           newRoot.insert(leftParentEntry, this); // Entry minima prima
           newRoot.insert(rightParentEntry, this);// Entry massima poi

           N.setParent(newRoot);
           rightNode.setParent(newRoot);

           // The old root is unpinned only if it is internal.
           if (pageZero.GSPZ_getRoot().getLevel() > 0)
           pageZero.GSPZ_getRoot().unpinNode();

           pageZero.GSPZ_updRoot(newRoot);

           rightNode.unpinNode();

           return;
    }

    for (int i = 0; i < tempParentNode.getNumEntries(); i++)
     {
       if (N.like(tempParentNode.getEntry(i).ptr))
      {
       // If N already has an entry in the parent, that existing entry is reused instead of the new
       // one, and only its key is replaced.
       leftParentEntry = tempParentNode.getEntry(i);

       break;
      }
     }

    /* Una riduzione di spazio della chiave della entry di sinistra causa riduzione
       di spazio del fattore di riempimento del nodo padre
       */

    int dimEntry = leftParentEntry.computeEntrySize(this);

    tempParentNode.setFreeSize(tempParentNode.getFreeSize()+dimEntry);

    leftParentEntry.setKey(leftUnionKey);

    dimEntry = leftParentEntry.computeEntrySize(this);

    tempParentNode.setFreeSize(tempParentNode.getFreeSize()-dimEntry);

    tempParentNode.insert(rightParentEntry, this);

    // Adding the right entry can overfill the parent, so the split propagates upward.
    if (tempParentNode.isFull())

    this.split(tempParentNode, rightParentEntry);


    tempParentNode.unpinNode();

    rightNode.unpinNode();
  }

  // I Metodi abstract verranno implementati dalle sottoclassi

   /**
   * PageZero deve essere allocato dai sottotipi
    * @param 	struttAttributiChiave Un vetore di tipi di dato TypeWithOrderAccess o TypeWithOpClass
   */

    public abstract GSpageZero creaPageZero(Vector struttAttributiChiave, boolean isUnique, boolean isOrder);

  /**
   * Inizializza un oggetto GSnodePage
   */


  public abstract GSnodePage CreateNode();

  /*
    Metodi per incrementare o decrementare attributi posseduti
  */

  public void decNumeroFoglie()
  {
     pageZero.GSPZ_updNumeroFoglie(pageZero.GSPZ_getNumeroFoglie() - 1);
  }

  public void decNumeroChiavi()
  {
     pageZero.GSPZ_updNumeroChiavi(pageZero.GSPZ_getNumeroChiavi() - 1);
  }

  public void decNumeroEnnuple()
  {
     pageZero.GSPZ_updNumeroEnnuple(pageZero.GSPZ_getNumeroEnnuple() - 1);
  }

  public void incNumeroFoglie()
  {
     pageZero.GSPZ_updNumeroFoglie(pageZero.GSPZ_getNumeroFoglie() + 1);
  }

  public void incNumeroChiavi()
  {
     pageZero.GSPZ_updNumeroChiavi(pageZero.GSPZ_getNumeroChiavi() + 1);
  }

  public void incNumeroEnnuple()
  {
     pageZero.GSPZ_updNumeroEnnuple(pageZero.GSPZ_getNumeroEnnuple() + 1);
  }

  public void setFillFactorLoader(float _fillFactorLoader)
  {
    // Values outside the range 0.5 to 1 fall back to 1, so nodes are filled completely.
    if ((_fillFactorLoader < 0.5) || (_fillFactorLoader > 1))

    this.fillFactorLoader = 1;
   else
    this.fillFactorLoader = _fillFactorLoader;
  }
} // The end of Class GiST
