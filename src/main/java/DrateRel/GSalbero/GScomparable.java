package DrateRel.GSalbero;

/**
 * Interfaccia per il confronto di secondo livello tra chiavi.
  */

public interface GScomparable {

   /**
   * Ritorna uno tra 1, 0, -1, a seconda del confronto di secondo livello tra le chiavi
    * <b>Pre:</b> La struttura dati che implementa GS ben allocata
    * <b>Post:</b> Viene ritornato un valore intero che rappresenta il risultato del confronto tra i due elementi
    *
    * @param Key Secondo operando
    * @param R   La struttura dati che implementa GS
    */

  public int sec_compares(GScomparable Key, GS R);

     /**
   *  Ritorna vero se questa chiave e' minore della chiave d'inserimento
    * <b>Pre:</b> <I>key</I> non e' null e deve essere dello stesso tipo del valore usato per l'operazione
    * <b>Post:</b> Ritorna true se questa chiave e' minore di <I>key</I>, altrimenti false
    *
    * @param  key La Chiave d'inserimento
    * @param  R   La struttura dati che implementa GS
    */

  public boolean sec_lessThan(GScomparable key,  GS R);
}
