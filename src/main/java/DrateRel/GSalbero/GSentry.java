package DrateRel.GSalbero;

/** Questa classe costituisce la base per una entry in un GS.
  * Contiene un campo <i>key</i> che implementa la chiave, il livello
  * a cui la entry e' memorizzata, un puntatore al nodo figlio e gli eventuali dati foglia.
  * La maggior parte della descrizione della chiave (ad esempio, attributi di cui
  *  si compone (nome, tipo, posizione)) e' memorizzata nell'oggetto
  * che eredita da GSpageZero.
  */
public abstract class GSentry
{
  /**
   * Livello di un <b>Nodepage</b> a cui  questa <b>Gsentry</b> e' memorizzata. 0 conta per le foglie.
    */

   private int level;

   /**
   * Oggetto che descrive la chiave; dovrebbe essere istanziato in una sottoclasse..
    */

   private GSkey key;   // Deve essere implementata nelle sottoclassi

   /**
   * Puntatore al nodo figlio riferito da questa entry (null nelle entry foglia).
    */

   public Object ptr;

   /**
   * I dati associati alla entry foglia.
    */

   private Object data;

  /**
   * Crea una entry vuota
    */

  public GSentry()
  {
    // An entry with no arguments is a leaf entry at level 0 with no child.
    this.level = 0;
    this.ptr = null;
  }

   /**
   * Crea una entry con i parametri indicati.
    *
    * @param  _level Il livello di un <I>Nodepage</I> a cui entry e' memorizzato.
    * @param  _ptr   Il puntatore contenuto in questo entry.
    */

  public GSentry(int _level, Object _ptr)
  {
    level = _level;
    ptr = _ptr;
    // Internal entries carry no leaf data.
    data = null;
  }

   /**
   * Crea un oggetto GSentry foglia con i dati specificati.
    *
    * @param _data I dati foglia.
   */

   public GSentry(Object _data)
   {
      level = 0;
      ptr = null;
      // Leaf entries have no child pointer.
      data = _data;
   }

   /**
   * Ritorna il livello a cui questa entry viene memorizzata.
    *
    * <b>Post:</b> Viene ritornato un intero che rappresenta il livello.
    *
    * @return    Il livello di questa entry nell'albero
   */

   public int getLevel()
   {
      return level;
   }

   /**
   * Ritorna il puntatore alla prossima page.
    *
    * @return    Il <b>NodePage</b> riferito da questa entry.
   */

   public GSnodePage getPtr()
   {
     // The cast fails if ptr holds anything other than a GSnodePage.
     return (GSnodePage)ptr;
   }

   /**
   * Ritorna la chiave di questa entry.
    *
    * <b>Post:</b> Viene ritornato un riferimento al oggetto GSKey che
    * descrive la chiave di questo entry.
    *
    * @return    L'oggetto <b>GSKey</b>.
    * @see       DrateRel.GSalbero.GSkey
    */

   public GSkey getKey()
   {
      return key;
   }

   /**
   * Ritorna i dati per questa entry foglia, se esistente.
    *
    * @return I dati foglia.
   */

   public Object getData()
   {
      return data;
   }

   /**
   * Calcola la dimensione di una entry.
    *
    * <b>Pre:</b> L'oggetto GS e' allocato
    * <b>Post:</b> La dimensione viene ritornata in bytes
    *
    * @param R L'oggetto che implementa la classe astratta GS
    * @return  La dimensione della entry in bytes
    */

   public int computeEntrySize(GS R)
   {
    // The size is the key length plus a 14-byte header; both header constants are 14, so the level
    // does not change the total.
    int result = getKey().computeKeySize(R);

    if(getLevel() == 0)
    {
      result += GSconstants.GSentryHeaderSizeLessRid;
    }

    else result += GSconstants.GSentryHeaderSizeLessPtr;

    return result;
   }

   /**
   * Confronta questa entry con la Gsentry data;
   * nell'implementazione di base ritorna sempre false.
    *
    * @param E Second Operando
    * @param R        L'oggetto che implementa la classe GS
    * @return Sempre false.
    */

   public boolean compare(GSentry E, GS R)
   {
    // Subclasses that need ordering must override this method.
    return false;
   }

   /**
   * Ritorna <i>true</i> solo se questa <i>GSentry</i> e' identica a della Gsentry data. 
    *
    * @param  E L'entry che verra' paragonata a questa.
    * @param  R L'oggetto che implementa la classe GS
   */

   public boolean equal(GSentry E, GS R)
   {
    // Subclasses must override this to match by value; otherwise getNode and delete find only the
    // same object instance.
    if (this == E) return true;

    else return false;
   }

   /**
   * Ritorna la penalita' di inserire la Gsentry specificata. 
    * La penalita' e' usata per determinare dove inserire la entry dentro l'albero;
    * Aiuta a trovare la regola di scendere l'albero (choose-subtree) il migliore
    * percorso, e le decisioni di split dell'albero. Tali decisioni hanno grande effetto su
    * la prestazione dell'albero come una struttura di ricerca.
    *
    * <b>Nota:</b> Il range dei valori di penalita' dipende dalle decisioni fatte dalla
    * Specializzazione di questa classe; Quindi, questo campo deve essere dichiarato
    * Nella sottoclasse che implementa questa astratta.
    *
    * @param E La prima  Gsentry. La seconda e' quella ricevuta.
    * @param R        L'oggetto che implementa la classe GS
    * @return La penalita' nell'uso della 1st entry contro la seconda.
   */

   public abstract GSpenalty Penalty(GSentry E, GS R);

   // Metodi Modificatori

   /**
   * Setta un nuovo valore per il livello di questa Gsentry.
    *
    * <b>Post:</b> Il livello viene modificato con il nuovo valore.
   */

   public void setLevel(int _level)
   {
      level = _level;
   }

   /**
   * Setta la nuova chiave della Gsentry.
    *
    * <b>Post:</b> KEY riceve il nuvo valore.
   */

   public void setKey(GSkey _key)
   {
      key = _key;
   }

   /**
   * Setta il valore dell'oggetto data.
    * <b>Post:</b> Il membro data settato a data.
   */

   public void setData(Object _data)
   {
      data = _data;
   }

   /**
   * Setta il valore dell'oggetto puntatore.
    *
    * <b>Post:</b> Il membro PTR riceve il nuovo valore.
   */

   public void setPtr(Object _ptr)
   {
      ptr = _ptr;
   }

   /**
   * Crea un nuovo oggetto GSentry a partire da valori.
   *
   * @param newNode Il valores del puntatore del nuovo obbggetto.
   * @param newKey La nuova chiave.
    * @return Un Gsentry creato a partire dai valori.
   */

   public abstract GSentry newEntry(Object newNode, GSkey newKey);
}
