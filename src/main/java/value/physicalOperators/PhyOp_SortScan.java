package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Classe PhyOp_SortScan
 * Operatore fisico che implementa l'algoritmo Sort Scan. Estende PhysicalOperator
 * Il campo attributes di PhysicalOperator per PhyOp_SortScan è Vettore di Stringa degli attributi della relazione senza nome relazione,
 * ottenuti attraverso il metodo statico getAttrRel(tableName) della classe GC_SYSCOLS.
 * @see PhysicalOperator#attributes per il tipo
 * Il campo attrTab di PhysicalOperator per PhyOp_SortScan è Vettore di Stringa degli attributi della relazione, ottenuti attraverso applicare
 * il metodo statico prefissa della classe Misc al vettore dei nomi degli attributi e al nome della relazione.
 * @see PhysicalOperator#attrTab per il tipo
 * Il campo attrCor di PhysicalOperator per PhyOp_SortScan è Vettore degli attributi preceduti dal correlation name
 * (o dal nome della relazione se il correlation name manca)
 * @see PhysicalOperator#attrCor per il tipo
 * Il campo type di PhysicalOperator per PhyOp_SortScan è Vettore di stringhe i cui tipi sono 
 * i tipi associati agli attributi della relazione, ottenuti attraverso applicare
 * il metodo statico getTypeRel(tableName) della classe GC_SYSCOLS.
 * @see PhysicalOperator#type per il tipo
 * Il campo env di PhysicalOperator per PhyOp_SortScan è Ambiente ereditato
 * @see PhysicalOperator#env per il tipo
 * Il campo countResult di PhysicalOperator per PhyOp_SortScan è Numero di record fino a quel momento restituiti dall'operatore
 * @see PhysicalOperator#countResult per il tipo
 * Il campo condOpen di PhysicalOperator per PhyOp_SortScan è Condizione passata come parametro al comando open
 * @see PhysicalOperator#condOpen per il tipo
 * Il campo currentRecord di PhysicalOperator per PhyOp_SortScan è Record restituito dall'ultima esecuzione del comando next
 * @see PhysicalOperator#currentRecord per il tipo
 * Il campo nextRecord di PhysicalOperator per PhyOp_SortScan è Record che il comando next dovrà restituire quando riceverà invocazione
 * @see PhysicalOperator#nextRecord per il tipo
 * Il campo output di PhysicalOperator per PhyOp_SortScan è Stampa a video
 * @see PhysicalOperator#output per il tipo
 *   Il campo attrOrd di PhyOp_SortScan è Vettore dei nomi degli attributi della relazione su cui è applicato l'Order By
 *   Il campo nameTable di PhyOp_SortScan è Coppia di Oggetti nome della relazione da ordinare e nome della sua ridenominazione per correlation name
 *   Il campo tabName di PhyOp_SortScan è Nome della relazione da ordinare
 *   Il campo corrName di PhyOp_SortScan è Nome della sua ridenominazione per correlation name
 *   Il campo nomeTempOrdinata di PhyOp_SortScan è Nome del file di appoggio su cui viene effettuato il sort (ordinamento)
 *   Il campo tempSortTable di PhyOp_SortScan è Tabella di appoggio che rappresenta l'operatore tabScan che scansiona sequenzialmente i record di nomeTempOrdinata
 */
public class PhyOp_SortScan extends PhysicalOperator {

  // attrOrd è il vettore di stringhe di attributi su cui devono essere ordinati i record
  Vector attrOrd = new Vector();
  // nomeTempOrdinata è il nome del file su cui fare sort
  String nomeTempOrdinata;
  String tabName;
  String corrName;
  /**
   * nameTable.first() is the stored relation that gets sorted; nameTable.second() is its alias and
   * may be null.
   */
  StringPair nameTable;
  PhyOp_TableScan tempSortTable;

/**
 * Costruttore PhyOp_SortScan
 * @param nomeTable riferimento a un Coppia di Oggetti nome della relazione da ordinare e nome della sua ridenominazione per correlation name di tipo StringPair
 * @param attributi riferimento a un Vettore dei nomi degli attributi della relazione su cui è applicato l'Order By di tipo Vector
 * @param output riferimento a un' output di tipo MyPrintWriter
 */
  public PhyOp_SortScan(StringPair nomeTable, Vector attributi, MyPrintWriter output) throws DeadlockException {
    this.attrOrd = attributi;
    this.nameTable = nomeTable;
    attributes = GC_SYSCOLS.getAttrRel(nameTable.first());
    type = GC_SYSCOLS.getTypeRel(nameTable.first());
    tabName = nameTable.first();
    corrName = nameTable.second();
    // With no alias, the table name doubles as the correlation name. So attrCor is always filled,
    // with table-prefixed names in that case.
    if (corrName == null) {
      corrName = tabName;
    }
    this.output = output;
    attrTab = Misc.prefissa(attributes, tabName);
    if (corrName != null) {
      attrCor = Misc.prefissa(attributes, corrName);
    }
  }

  /**
   * Done means the lookahead record is empty. An empty relation, or a condition no record
   * satisfies, makes the operator done right after open.
   */
  public boolean isDone() {
    return nextRecord.isNull();
  }

  /**
   * Turns the ORDER BY list into sort key descriptors, in list order, so the first entry is the
   * major key. Each column whose plain, table-prefixed or correlation-prefixed name matches an
   * entry adds a ProprietaAttributo holding the 1-based column position, 'i' or 's' for the type,
   * and 'c' or 'd' for the direction. An entry that names no column adds nothing.
   */
  private static Vector buildKeyIndexScan(Vector attrOrdin, Vector attrCor,Vector attributes, Vector type,
                                                Vector attrTab) throws Exception {
    // Each element is read below as a StringPair of attribute name and direction.
    Vector attrOrd = Misc.vectorQuotedStringPair(attrOrdin);

    Vector StrutturaChiave = new Vector();

    // costruisco il vettore StrutturaChiave
    for (int i = 0; i < attrOrd.size(); i++) {

      // The two branches differ only in which names are tried. In the second branch attrCor,
      // attrTab, attributes and type are indexed together, so they must have the same length.
      if (attrCor.size() == 0) {// in questo caso non ho il correlation name
        for (int k = 0; k < attributes.size(); k++) {
          // se l'attributo di ordinamento è uguale all'attributo del catalogo
          if (String.valueOf(((StringPair) attrOrd.elementAt(i)).first()).
              equals(String.valueOf(attributes.elementAt(k)))
              || String.valueOf(((StringPair) attrOrd.elementAt(i)).first()).
              equals(String.valueOf(attrTab.elementAt(k)))) {
            Object x = type.elementAt(k);
            String s = x.toString();
            String p = new String(s);
            char[] vettTipi = p.toCharArray();
            // Only a type string starting with 'i' is keyed as integer; every other type is keyed
            // as string.
            if (vettTipi[0] == 'i') {
              // in ASC ordine crescente
              if (String.valueOf(((StringPair) attrOrd.elementAt(i)).second()).
                  equals("asc")) {
                // For example, ORDER BY on the third column ascending, with a type starting with
                // 'i', yields ProprietaAttributo(3, 'i', 'c').
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 'i',
                    'c'));
              } else { // DESC ordine decrescente
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 'i',
                    'd'));
              }
            } else {
              if (String.valueOf(((StringPair) attrOrd.elementAt(i)).second()).
                  equals("asc")) {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 's',
                    'c'));
              } else {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 's',
                    'd'));
              }
            }
          }
        }

      } else {// qui ho il correlation name
        for (int k = 0; k < attrCor.size(); k++) {
          if (String.valueOf(((StringPair) attrOrd.elementAt(i)).first()).
              equals(String.valueOf(attrCor.elementAt(k)))
              || String.valueOf(((StringPair) attrOrd.elementAt(i)).first()).
              equals(String.valueOf(attrTab.elementAt(k)))
              || String.valueOf(((StringPair) attrOrd.elementAt(i)).first()).
              equals(String.valueOf(attributes.elementAt(k)))) {
            Object x = type.elementAt(k);
            String s = x.toString();
            String p = new String(s);
            char[] vettTipi = p.toCharArray();
            if (vettTipi[0] == 'i') {
              if (String.valueOf(((StringPair) attrOrd.elementAt(i)).second()).
                  equals("asc")) {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 'i',
                    'c'));
              } else {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 'i',
                    'd'));
              }
            } else {
              if (String.valueOf(((StringPair) attrOrd.elementAt(i)).second()).
                  equals("asc")) {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 's',
                    'c'));
              } else {
                StrutturaChiave.addElement(new ProprietaAttributo(k + 1, 's',
                    'd'));
              }
            }
          }
        }
      }
    }
    return StrutturaChiave;
  }

/**
 * Inizializza l'operatore ordinando  la relazione attraverso il metodo sortInto della classe MergeSort
 * @param condOpen condizione booleana di open
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {

    nextRecord = new Record("");
    currentRecord = new Record("");

    Vector StrutturaChiave = new Vector();
    this.condOpen = condOpen;

    /*
     * Creo la chiave delle proprietà attraverso il metodo buildKeyIndexScan che, a partire
     * da attrOrd (attributi di ordinamento dopo ORDER BY),
     * viene usata da MergeSort.sortInto che è la funzione di ordinamento di questa classe.
     */
    StrutturaChiave = buildKeyIndexScan(attrOrd, attrCor, attributes, type, attrTab);

    // The whole base relation is sorted into a new temporary heap file under the current
    // transaction. condOpen is not applied during the sort, only while the sorted file is read.
    nomeTempOrdinata = MergeSort.sortInto(BDConnect.dbPath(),
                                          BDConnect.dbName(),
                                          nameTable.first(), StrutturaChiave,
                                          KSQL.transId);

    // coppia (relazione temporanea ordinata, correlation name)
    StringPair nomeRel = new StringPair(nomeTempOrdinata, corrName);

    // The temporary file is scanned forward ("f") so the sort order is kept. Attributes and types
    // are passed in rather than looked up in the catalog under the temporary name, and corrName
    // keeps this operator's column prefixes.
    if (attrCor.size() != 0)
      tempSortTable = new PhyOp_TableScan(nomeRel, attributes, attrCor,type, "f", output);
    else
      tempSortTable = new PhyOp_TableScan(nomeRel, attributes, type, "f",
                                          output);
    // inizializzo la tabella di appoggio e la uso solo poi per fare il getNext
    tempSortTable.open(condOpen, venv);

    // se esiste un record, diventa il primo nextRecord
    if (!tempSortTable.isDone()) {
      // Primes the lookahead with the first sorted record that the scan accepted under condOpen.
      nextRecord = tempSortTable.next(venv);
    }
  }

/**
 * Restituisce il prossimo record della relazione su cui è applicato l'Order By
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  private Record getNextRecord(TyEnvVal venv) throws Exception {
    boolean trovato = false;
    Record theRecord = new Record("");

    // Records failing condOpen are skipped. When the sorted file runs out an empty record is
    // returned, which makes isDone true.
    while (!tempSortTable.isDone()) {
      theRecord = tempSortTable.next(venv);
      if (this.testCondition(theRecord, condOpen, venv)) {
        trovato = true;
        break;
      }
    }

    if (trovato)
      return theRecord;
    else
      return new Record("");
  }

/**
 * Restituisce il successivo record della relazione su cui è applicato l'Order By, se la ha; altrimenti restituisce un record nullo
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public Record next(TyEnvVal venv) throws Exception{
    // il next ruota i nextRecord
    currentRecord = nextRecord;
    nextRecord = getNextRecord(venv);
    this.insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

/**
 * Riesegue la scansione della tabella di appoggio dal primo record chiamandone il metodo reset() 
 * @param condOpen condizione booleana dopo un reset
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {

    nextRecord = new Record("");
    currentRecord = new Record("");

    this.condOpen = condOpen;

    /*
     * Usiamo il metodo di reset della tabella di appoggio:
     * rimette il cursore sul primo record e poi lo restituisce
     */

    tempSortTable.reset(condOpen, venv);
    // The file sorted at open is reused rather than sorted again; only the new condOpen differs.
    nextRecord = getNextRecord(venv);
  }
/**
 * Cancella il file ordinato dalla memoria secondaria
 */
  public void close() throws DeadlockException {
    // The scan is closed before its file is dropped. close needs a prior open, since tempSortTable
    // and nomeTempOrdinata are both set there.
    tempSortTable.close();
    /*
     * In fase di apertura abbiamo creato un file ordinato in memoria secondaria.
     * Ora tutto il sort è stato fatto e va cancellato.
     */
    GenericHeapFile.HF_drop(BDConnect.dbPath(),
                            BDConnect.dbName(),
                            nomeTempOrdinata,
                            KSQL.transId);
  }

}
