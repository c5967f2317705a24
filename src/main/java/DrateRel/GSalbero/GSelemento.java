package DrateRel.GSalbero;

import java.util.Vector;

/**

  *Classe di attuazione dell'oggetto elemento necessario per il Generalized Search Tree (GS)
  *Per eventuale specializzazioni basta estenderla e ridefinire le funzioni virtuali.
  */

public class GSelemento
{
  /**
   * Valore chiave
    *
    * @see DrateRel.drateRel.struct.struct
   */

  protected Vector chiave;

  /**
   * Riferimento all'indirizzo in memoria secondaria del record completo.
    *
    * @see        DrateRel.drateRel.record.MemAccess
   */

  protected Object rid;

   /**
   * Inizializza un oggetto <b>GSelemento</b>.<p>
    * <b>Pre:</b>  I parametri sono inizializzati correttamente
    * <b>Post:</b> Viene ritornato un nuovo oggetto <b>GSelemento</b>
    *
    * @param  _key Il valore della chiave.
    * @param  _rid L'identificatore specificato; un puntatore associato unicamente con
    *         il record della tabella del database.
    */

   public GSelemento(Vector _key, Object _rid)
   {
      // The vector is stored by reference, not copied.
      chiave = _key;
      rid = _rid;
   }

  /**
  * Costruttore di default.
   */

   public GSelemento(){}

   /**
   * Ritorna la parte chiave di un tipo.
    *
    * @return    Il valore della chiave.
   */

   public Vector getChiave()
   {
      return chiave;
   }

   /**
   * Ritorna il riferimento al record da cui e' stato ricavato.
    *
    * @return    Il riferimento al record contenente la chiave.
   */

   public Object getRidGS()
   {
      return rid;
   }

}
