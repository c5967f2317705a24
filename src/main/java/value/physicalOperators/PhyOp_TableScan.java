package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import opt.OptimizerOptions;

import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Classe PhyOp_TableScan
 * Operatore di base fisico che estende PhysicalOperator
 * Il campo attributes di PhysicalOperator per PhyOp_TableScan è il vettore dei nomi degli attributi della relazione
 * Il campo attrTab di PhysicalOperator per PhyOp_TableScan punta al vettore
 * degli attributi, prefissati con il nome della tabella
 * Il campo attrCor di PhysicalOperator per PhyOp_TableScan è il vettore degli attributi prefissati con il correlation name,
 * se presente
 * Il campo type di PhysicalOperator per PhyOp_TableScan è un vettore di stringhe, con i tipi
 * dei suddetti attributi
 * Il campo env di PhysicalOperator per PhyOp_TableScan è environment ereditato
 * Il campo countResult di PhysicalOperator per PhyOp_TableScan è numero di record restituiti fino a quel momento
 * Il campo condOpen di PhysicalOperator per PhyOp_TableScan è la condizione passata al comando open
 * Il campo currentRecord di PhysicalOperator per PhyOp_TableScan è il record fin lì restituito
 * Il campo nextRecord di PhysicalOperator per PhyOp_TableScan è il record che sarà restituito alla prossima iterazione del comando next
 * Il campo output di PhysicalOperator per PhyOp_TableScan è stampa a video
 * Il campo argTab di PhyOp_TableScan è una coppia di stringhe, ciascuna stringa dipendendo dalla presenza o assenza di un alias
 * Il campo correlationIde di PhyOp_TableScan è il secondo dei nomi di relazione della suddetta coppia
 * Il campo tableName di PhyOp_TableScan è il primo dei nomi di relazione della suddetta coppia
 */
public class PhyOp_TableScan extends PhysicalOperator {

  // coppia (nome tabella, correlation name)
  private StringPair argTab;
  // iteratore sui record
  IteratoreHeapFile scanHF = null;
  // manda le chiamate all'HF
  GenericHeapFile hf = null;
  /**
   * May be null, in which case the first two constructors leave attrCor unassigned.
   */
  String correlationIde;
  String tableName;
  /**
   * "f" scans forward; any other value scans backward.
   */
  String mod;

/**
 * Primo costruttore di PhyOp_TableScan
 * @param nameTablCorrIde riferimento a un oggetto di tipo StringPair: Contiene una coppia di
 * stringhe, ciascuna stringa dipendendo dalla presenza o assenza di un alias: ad es. ("orders", "o") o ("orders", null)
 * @param mod riferimento a un oggetto di tipo String: Definisce l'ordine di scansione dei record della relazione: "f" (forward), altrimenti backward
 * @param output riferimento a un oggetto di tipo MyPrintWriter:  Punta all'oggetto encapsulato che realizza la stampa a video
 */
  public PhyOp_TableScan(StringPair nameTablCorrIde, String mod,  MyPrintWriter output)
    throws DeadlockException {
    // Attributes and types are read from the catalog under tableName.
    argTab = nameTablCorrIde;
    this.mod = mod;
    tableName = argTab.first();
    attributes = GC_SYSCOLS.getAttrRel(tableName);  // Chiede al catalogo gli attributi della relazione
    type = GC_SYSCOLS.getTypeRel(tableName);        // Chiede al catalogo i tipi degli attributi della relazione
    correlationIde = argTab.second();
    this.output = output;

    attrTab = Misc.prefissa(attributes, tableName);
    if (correlationIde != null)
      attrCor = Misc.prefissa(attributes, correlationIde);
  }

	/**
 * Costruttore di PhyOp_TableScan
 * @param nameTablCorrIde riferimento a un oggetto di tipo StringPair: Contiene una coppia di
 * stringhe, ciascuna stringa dipendendo dalla presenza o assenza di un alias: ad es. ("orders", "o") o ("orders", null)
 * @param attributes riferimento a un oggetto di tipo Vector: contiene i nomi degli attributi della relazione
 * @param mod riferimento a un oggetto di tipo String: Definisce l'ordine di scansione dei record della relazione: "f" (forward), altrimenti backward
 * @param output riferimento a un oggetto di tipo MyPrintWriter:  Punta all'oggetto encapsulato che realizza la stampa a video
 */
  public PhyOp_TableScan(StringPair nameTablCorrIde, Vector attributes,
                         Vector type, String mod,  MyPrintWriter output) {
    // Here the caller supplies the column names and types; PhyOp_SortScan uses this form for its
    // sorted temporary file.
    argTab = nameTablCorrIde;
    this.mod = mod;
    tableName = argTab.first();
    this.attributes = attributes; // passato dal chiamante invece che letto dal catalogo
    this.type = type; // passato dal chiamante invece che letto dal catalogo
    correlationIde = argTab.second();
    this.output = output;

    attrTab = Misc.prefissa(attributes, tableName);
    if (correlationIde != null)
      attrCor = Misc.prefissa(attributes, correlationIde);
  }

	/**
 * Costruttore di PhyOp_TableScan
 * @param nameTablCorrIde riferimento a un oggetto di tipo StringPair: Contiene una coppia di
 * stringhe, ciascuna stringa dipendendo dalla presenza o assenza di un alias: ad es. ("orders", "o") o ("orders", null)
 * @param attributes riferimento a un oggetto di tipo Vector: contiene i nomi degli attributi della relazione
 * @param attributesCorIde riferimento a un oggetto di tipo Vector: Contiene gli attributi della relazione,
 * prefissti dal nome della relazione correlata, che può essere uguale o diverso dal nome della relazione
 * @param mod riferimento a un oggetto di tipo String: Definisce l'ordine di scansione dei record della relazione: "f" (forward), altrimenti backward
 * @param output riferimento a un oggetto di tipo MyPrintWriter:  Punta all'oggetto encapsulato che realizza la stampa a video
 */
  public PhyOp_TableScan(StringPair nameTablCorrIde, Vector attributes,
                         Vector attributesCorIde, Vector type, String mod,
                         MyPrintWriter output) {
    argTab = nameTablCorrIde;
    this.mod = mod;
    tableName = argTab.first();
    this.attributes = attributes;
    this.type = type;
    // attrCor is taken as given, not derived from correlationIde, so its prefixes need not match
    // the alias in the pair.
    attrCor = attributesCorIde;
    correlationIde = argTab.second();
    this.output = output;

    attrTab = Misc.prefissa(attributes, tableName);
  }

  /**
   * Done means the lookahead record is empty.
   */
  public boolean isDone() {
    return nextRecord.isNull();
  }
/**
 * Inizializza l'operatore aprendo l'heap file della relazione e il relativo iteratore
* @param condOpen riferimento alla condizione associata alla where
* @param venv riferimento all'ambiente associato alla sottointerrogazione di livello superiore
 * @throws Exception
 */
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {

    if (OptimizerOptions.DEBUG)
      System.out.println("\n TABLESCAN OPEN INIZIO \n");

    this.condOpen = condOpen;
    nextRecord = new Record("");
    currentRecord = new Record("");

    // Every open opens the heap file under the current transaction; close releases it.
    hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),tableName,
                                     KSQL.transId);
    if (mod.equals("f")) {
      scanHF = new ScanHeapFile(hf);
    }
    else {
      scanHF = new BackScanHeapFile(hf);
    }
    // Prefetches the first record that satisfies condOpen, so isDone is correct right after open.
    nextRecord = getNextRecord(venv);

  }

/**
 * Restituisce il successivo record, se ce lo ha; altrimenti restituisce un record nullo
 * @param venv riferimento all'ambiente associato alla sottointerrogazione di livello superiore
 * @throws Exception
 */
  private Record getNextRecord(TyEnvVal venv) throws Exception {
    boolean trovato = false;
    Record theRecord = new Record("");

    if (OptimizerOptions.DEBUG)
      System.out.println("\nPhyOp_TableScan getNextRecord INIZIO");

    // The iterator advances before the condition is tested, so the next call resumes after this
    // record whether it matched or not. rid keeps the position of the last record read.
    while (!scanHF.HFS_isDone()) {
      rid = scanHF.HFS_getCurrent();
      theRecord = hf.HF_getRecord(rid);
      scanHF.HFS_next();

        if (OptimizerOptions.DEBUG)
          System.out.println("\nPhyOp_TableScan getNextRecord testCondition \n theRecord \n" +
                             theRecord + "\n condOpen " + condOpen + "\n venv " + venv);

      if (this.testCondition(theRecord, condOpen, venv)) {
        trovato = true;
        break;
      } // end if(valutazione condizione di base)
    } // end while
      if (trovato)
      return theRecord;
    else
      return new Record("");
  }

/**
 * Restituisce il successivo record, se ce lo ha; altrimenti restituisce un record nullo
 * @param venv riferimento all'ambiente associato alla sottointerrogazione di livello superiore
 * @throws Exception
 */

  public Record next(TyEnvVal venv) throws Exception {
    // This is a one-record lookahead: the returned record was fetched by the previous call and has
    // already passed condOpen. After the last record, next returns an empty one.
    currentRecord = nextRecord;
    nextRecord = getNextRecord(venv);
    // se è done nextRecord = nullrecord
    // se getNextRecord ha restituito un nextRecord, deve essere valido secondo condizione
    this.insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

/**
 * Riesegue la scansione dal primo record chiamando il metodo HFS_reset() dell'iteratore
 * @param condOpen riferimento alla condizione associata alla where
 * @param venv riferimento all'ambiente associato alla sottointerrogazione di livello superiore
 * @throws Exception
 */
  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecord = new Record("");
    currentRecord = new Record("");

    this.condOpen = condOpen;

    // Rewinds the existing iterator while the heap file stays open; the new condOpen applies to
    // every record read from here on.
    this.scanHF.HFS_reset(); //resetta lo scanHF
    nextRecord = getNextRecord(venv);
  }

/**
 * Chiude l'operatore rilasciando l'iteratore e l'heap file aperti dal metodo open
 */
  public void close() throws DeadlockException {
    // Both references are cleared, so the operator must be opened again before next or reset.
    scanHF.HFS_close(); // chiude l'iteratore
    scanHF = null;
    hf.HF_close(); // chiude l'heap file
    hf = null;
  }

}
