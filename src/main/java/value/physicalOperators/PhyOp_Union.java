package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

/**
 * Operatore di Unione fisico che estende PhysicalOperator
 * Il campo env di PhysicalOperator per PhyOp_Union è environment ereditato
 * Il campo attributes di PhysicalOperator per PhyOp_Union è il vettore dei nomi degli attributi delle relazioni del primo operando
 * Il campo attrTab di PhysicalOperator per PhyOp_Union è il vettore dei nomi degli attributi delle relazioni del primo operando, prefissi con il nome della tabella
 * Il campo attrCor di PhysicalOperator per PhyOp_Union è identico a quello di operandE
 * Il campo type di PhysicalOperator per PhyOp_Union punta al vettore dei tipi del primo operando
 * Il campo countResult di PhysicalOperator per PhyOp_Union è numero di record restituiti fino a quel momento
 * Il campo condOpen di PhysicalOperator per PhyOp_Union è la condizione passata al comando open
 * Il campo currentRecord di PhysicalOperator per PhyOp_Union è il record fin lì restituito
 * Il campo nextRecord di PhysicalOperator per PhyOp_Union è il record che sarà restituito alla prossima iterazione del comando next
 * Il campo operandE di PhyOp_Union è l'operando sinistro
 * Il campo operandI di PhyOp_Union è l'operando destro
 */
public class PhyOp_Union extends PhysicalOperator {

  /**
   * Both operands must be sorted in the order fstLessThanSnd uses and must share operandE's
   * layout. The result takes its attributes, names and types from operandE only.
   */
  PhysicalOperator operandE;
  PhysicalOperator operandI;
  Record nextRecordE;
  Record nextRecordI;
  // record su cui lavora l'operando Esterno Record su cui lavora l'operando Interno
  Record currentRecordE;
  Record currentRecordI;

 /**
 * Costruttore PhyOp_Union
 * @param operandE riferimento a un operando sinistro di tipo PhysicalOperator
 * @param operandI riferimento a un operando destro di tipo PhysicalOperator
 * @param output riferimento a un' output di tipo MyPrintWriter
 */
  public PhyOp_Union( PhysicalOperator operandE, PhysicalOperator operandI,
                       MyPrintWriter output) {
    this.operandE = operandE;
    this.operandI = operandI;
    attributes = operandE.getAttributes();
    attrTab = operandE.getAttributesTab();
    attrCor  = operandE.getAttributesCor();
    type = operandE.getType();
  }


  public boolean isDone() {
    return nextRecord.isNull();
  }
  
/**
 * Inizializza l'operatore di unione fisico
 * @param condOpen condizione booleana di open
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecordE = new Record(""); 
    nextRecordI = new Record(""); 
    this.condOpen = condOpen;
    // condOpen is passed to both operands, which filter their own records.
    operandE.open(condOpen, venv);
    operandI.open(condOpen, venv);
    // nextRecordE and nextRecordI are one-record lookaheads on each input; an empty record marks
    // an exhausted input.
    if (!operandE.isDone()) nextRecordE = operandE.next(venv);
    if (!operandI.isDone()) nextRecordI = operandI.next(venv);
    nextRecord = nextOutputRecord(venv);
  }
  
/**
 * effettua l'unione delle due relazioni ottenute dagli operandi
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  // metodo usato da next
  private Record nextOutputRecord(TyEnvVal venv) throws Exception {

    // Both inputs are exhausted, and the empty record returned here ends the union.
    if (nextRecordE.isNull() && nextRecordI.isNull()){
      return nextRecordE;
    }

    if (nextRecordE.isNull()) {
      currentRecordI = nextRecordI;
      nextRecordI = new Record("");
      if (!operandI.isDone()) {
        nextRecordI = operandI.next(venv);
      }
      return currentRecordI;
    }

    if (nextRecordI.isNull()) {
      currentRecordE = nextRecordE;
      nextRecordE = new Record("");
      if (!operandE.isDone()) {
        nextRecordE = operandE.next(venv);
      }
      return currentRecordE;
    }

    // Equal heads are emitted once and both inputs advance, so E = 1, 3 and I = 1, 2 give 1, 2, 3.
    // Repeats within a single input are all emitted, since only the two heads are ever compared.
    if (nextRecordE.equalsTo(nextRecordI)){
      currentRecordE = nextRecordE;
      nextRecordI = new Record("");
      if (!operandI.isDone())  {
        nextRecordI = operandI.next(venv);
      }
      nextRecordE = new Record("");
      if (!operandE.isDone()) {
        nextRecordE = operandE.next(venv);
      }
      return currentRecordE;
    }

    // The smaller head is emitted; when E's head is not smaller, I's head goes first.
    if (this.fstLessThanSnd(nextRecordE, nextRecordI) ) {
      currentRecordE = nextRecordE;
      nextRecordE = new Record("");
      if (!operandE.isDone()) {
        nextRecordE = operandE.next(venv);
      }
      return currentRecordE;
    }
    else {
      currentRecordI = nextRecordI;
      nextRecordI = new Record("");
      if (!operandI.isDone()) {
        nextRecordI = operandI.next(venv);
      }
      return currentRecordI;
    }

  }
/**
 * Restituisce il successivo record della relazione ottenuta dall'operatore, se la ha; altrimenti restituisce un record nullo
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public Record next(TyEnvVal venv) throws Exception{
    currentRecord = nextRecord;
    nextRecord = nextOutputRecord(venv);
    this.insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }
/**
 * Riesegue gli operatori sottostanti dal primo record chiamando il rispettivo metodo reset()
 * @param condOpen condizione booleana dopo un reset
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
    nextRecordE = new Record(""); 
    currentRecordE = new Record("");
    nextRecordI = new Record(""); 
    currentRecordI = new Record("");
    this.condOpen = condOpen;
    // The operands are rewound with reset rather than reopened.
    operandE.reset(condOpen, venv);
    operandI.reset(condOpen, venv);
    if (!operandE.isDone()) nextRecordE = operandE.next(venv);
    if (!operandI.isDone()) nextRecordI = operandI.next(venv);
    nextRecord = nextOutputRecord(venv);
  }
  
  public void close() throws DeadlockException {
    operandE.close();
    operandI.close();
  }
  
}
