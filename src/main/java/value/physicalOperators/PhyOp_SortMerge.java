package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import meldaLio.Misc;

import windows.MyPrintWriter;

/**
 * Classe PhyOp_SortMerge
 * Operatore di join fisico che implementa l'algoritmo Sort Merge Join. Estende PhysicalOperator
 * Il campo attributes di PhysicalOperator per PhyOp_SortMerge è Vettore di Stringa degli attributi degli operandi senza nome relazione,
 * che vengono ottenuti da fare l'unione dei vettori degli attributi degli operandi attraverso il metodo statico vectorUnion della classe Misc.
 * @see PhysicalOperator#attributes per il tipo
 * Il campo attrTab di PhysicalOperator per PhyOp_SortMerge è Vettore di Stringa degli attributi degli operandi, che vengono ottenuti da fare
 * l'unione dei vettori degli attributi degli operandi attraverso il metodo statico vectorUnion della classe Misc.
 * @see PhysicalOperator#attrTab per il tipo
 * Il campo attrCor di PhysicalOperator per PhyOp_SortMerge è Vettore di Stringa degli attributi degli operandi preceduti dal nome della relazione e
 * dal nome della sua ridenominazione per correlation name, che vengono ottenuti da fare
 * l'unione dei vettori degli attributi degli operandi attraverso il metodo statico vectorUnion della classe Misc.
 * @see PhysicalOperator#attrCor per il tipo
 * Il campo type di PhysicalOperator per PhyOp_SortMerge è Vettore di stringhe i cui tipi sono i tipi
 * associati agli attributi degli operandi, ottenuti da fare
 * l'unione dei vettori dei tipi degli operandi attraverso il metodo statico vectorUnion della classe Misc.
 * @see PhysicalOperator#type per il tipo
 * Il campo env di PhysicalOperator per PhyOp_SortMerge è Ambiente ereditato
 * @see PhysicalOperator#env per il tipo
 * Il campo countResult di PhysicalOperator per PhyOp_SortMerge è Numero di record fino a quel momento restituiti dall'operatore
 * @see PhysicalOperator#countResult per il tipo
 * Il campo condOpen di PhysicalOperator per PhyOp_SortMerge è Condizione passata come parametro al comando open
 * @see PhysicalOperator#condOpen per il tipo
 * Il campo currentRecord di PhysicalOperator per PhyOp_SortMerge è Record restituito dall'ultima esecuzione del comando next
 * @see PhysicalOperator#currentRecord per il tipo
 * Il campo nextRecord di PhysicalOperator per PhyOp_SortMerge è Record che il comando next dovrà restituire quando riceverà invocazione
 * @see PhysicalOperator#nextRecord per il tipo
 * Il campo output di PhysicalOperator per PhyOp_SortMerge è Stampa a video
 * @see PhysicalOperator#output per il tipo
 * Il campo externalOperand di PhyOp_SortMerge è Operando esterno dell'operatore di join
 * Il campo internalOperand di PhyOp_SortMerge è Operando interno dell'operatore di join
 * Il campo joinCond di PhyOp_SortMerge è Condizione di join
 * Il campo internalRecord di PhyOp_SortMerge è Record restituito dall'operando interno all'ultima esecuzione del comando next
 * Il campo externalRecord di PhyOp_SortMerge è Record restituito dall'operando esterno all'ultima esecuzione del comando next
 * Il campo nextRecordJoinOI di PhyOp_SortMerge è per capire se al prossimo giro invocare il comando next sull'operando interno
 * Il campo nextRecordOE di PhyOp_SortMerge è per capire se al prossimo giro invocare il comando next sull'operando esterno
 */
public class PhyOp_SortMerge extends PhysicalOperator {

  /**
   * Both operands must deliver records sorted ascending on the join attributes, in the order that
   * fstLessThanSnd compares. The merge moves only one side per step and never rewinds.
   */
  protected PhysicalOperator externalOperand;
  protected PhysicalOperator internalOperand;

  protected Expression joinCond;
  protected Expression joinCondSenzaASAtt = null;

  /**
   * These start as empty records and hold the current head of each input. They stay set after an
   * input runs out, so the last head can still be compared.
   */
  protected Record internalRecord = new Record("");
  protected Record externalRecord = new Record("");

  /**
   * Both flags start true, so the first pass of nextJoinRecord reads one record from each operand.
   */
  protected boolean nextRecordJoinOI = true;
  protected boolean nextRecordOE = true;

/**
 * Costruttore PhyOp_SortMerge 
 * @param opEsterno riferimento all'operando esterno di join fisico di tipo PhysicalOperator
 * @param opInterno riferimento all'operando interno di join fisico di tipo PhysicalOperator
 * @param joinCond riferimento ad una joinCond di tipo Expression
 * @param output riferimento a un' output di tipo MyPrintWriter
 */
  public PhyOp_SortMerge(PhysicalOperator opEsterno, PhysicalOperator opInterno,
                         Expression joinCond, MyPrintWriter output) {
    externalOperand = opEsterno;
    internalOperand = opInterno;
    this.joinCond = joinCond;
    joinCondSenzaASAtt = null;
    this.output = output;
    attributes = Misc.vectorUnion(externalOperand.getAttributes(),
                                  internalOperand.getAttributes());
    attrTab = Misc.vectorUnion(externalOperand.getAttributesTab(),
                               internalOperand.getAttributesTab());
    // Each side contributes its correlation-prefixed names when it has any, otherwise its
    // table-prefixed names. So attrCor lists the external attributes first and then the internal
    // ones, in the same order as the concatenated join record.
    if (externalOperand.getAttributesCor().size() > 0) {
      if (internalOperand.getAttributesCor().size() > 0) {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),
                                   internalOperand.getAttributesCor());
      }
      else {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),
                                   internalOperand.getAttributesTab());
      }
    }
    else {
      if (internalOperand.getAttributesCor().size() > 0) {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(),
                                   internalOperand.getAttributesCor());
      }
      else {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(),
                                   internalOperand.getAttributesTab());
      }
    }
    type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());
  }
  
/**
 * Seconda versione costruttore PhyOp_SortMerge
 * @param opEsterno riferimento all'operando esterno di join fisico di tipo PhysicalOperator
 * @param opInterno riferimento all'operando interno di join fisico di tipo PhysicalOperator
 * @param joinCond riferimento ad una joinCond di tipo Expression
 * @param output riferimento a un' output di tipo MyPrintWriter
 */
  public PhyOp_SortMerge(PhysicalOperator opEsterno, PhysicalOperator opInterno,
                         Expression joinCond, Expression joinCondSenzaASAtt, MyPrintWriter output) {
    externalOperand = opEsterno;
    internalOperand = opInterno;
    this.joinCond = joinCond;
    this.joinCondSenzaASAtt = joinCondSenzaASAtt;
    this.output = output;
    attributes = Misc.vectorUnion(externalOperand.getAttributes(),
                                  internalOperand.getAttributes());
    attrTab = Misc.vectorUnion(externalOperand.getAttributesTab(),
                               internalOperand.getAttributesTab());
    if (externalOperand.getAttributesCor().size() > 0) {
      if (internalOperand.getAttributesCor().size() > 0) {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),
                                   internalOperand.getAttributesCor());
      }
      else {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),
                                   internalOperand.getAttributesTab());
      }
    }
    else {
      if (internalOperand.getAttributesCor().size() > 0) {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(),
                                   internalOperand.getAttributesCor());
      }
      else {
        attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(),
                                   internalOperand.getAttributesTab());
      }
    }
    type = Misc.vectorUnion(externalOperand.getType(), internalOperand.getType());
  }

/**
 * Inizializza l'operatore di join fisico
 * @param condOpen condizione booleana di open
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public void open(Expression condOpen, TyEnvVal venv) throws Exception {
    // condOpen is tested on each joined record in nextJoinRecord. The operands are opened with a
    // constant true condition, so every record of both inputs takes part in the merge.
    this.condOpen = condOpen;
    nextRecord = new Record("");
    currentRecord = new Record("");

    // inizializzo l'operandoEsterno
    externalOperand.open(new BoolConst(true), venv);
    // inizializzo l'operandoInterno
    internalOperand.open(new BoolConst(true), venv);

    // se l'esterno ha un prossimo record, invoco nextJoinRecord(venv) poi restituisco la tupla successiva della relazione che contiene le parti comuni
    if (!externalOperand.isDone())
      nextRecord = this.nextJoinRecord(venv);
  }

  /**
 * effettua il join ,implementato come algoritmo Sort Merge Join ,
 * utilizzando la condizione di join memorizzata nel campo joinCond di PhyOp_SortMerge
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  // metodo usato da next
  protected Record nextJoinRecord(TyEnvVal venv) throws Exception {
    Record theRecord;
    theRecord = new Record("");
    int posAttrPKOE, posAttrFKOI;

    // The loop stops as soon as a side that must be advanced has no records left. A side whose
    // flag is false may already be exhausted, because its current head is still in use.
    while (!(nextRecordOE && externalOperand.isDone())
           && !(nextRecordJoinOI && internalOperand.isDone())){

      if (nextRecordOE) {
        if (! externalOperand.isDone()) {
          // se ha un prossimo record allora gli passo un record e faccio operandoEsterno.next(venv)
          externalRecord = externalOperand.next(venv);
        }
      }

      if (nextRecordJoinOI) {
        if (! internalOperand.isDone()) {
          // se ha un prossimo record allora gli passo un record e faccio operandoInterno.next(venv)
          internalRecord = internalOperand.next(venv);
        }
      }

      // creo un nuovo record concatenando il record su cui lavora l'operando esterno e il record su cui lavora l'operando interno
      theRecord = new Record(externalRecord.toString() +
                        internalRecord.toString());
      // A match keeps the external head and advances only the internal side. So one external
      // record pairs with a run of consecutive matching internal records: external key 7 against
      // internal keys 7, 7, 7 yields three joined records.
      if (testCondition(theRecord, joinCond, venv)) {
        nextRecordOE = false;
        nextRecordJoinOI = true;
        if (testCondition(theRecord, condOpen, venv))
          return theRecord;
      }
      else {
        // creo un vettore di posizioniPKOE e uno di posizioniFKOI
        // in modo da isolare i valori dell'attributo PKOE di tabella esterna VS I (ad es.) valori di FKOI nella tabella interna.
        Vector posizioniPKOE = findPosition(joinCond, externalOperand);
        Vector posizioniFKOI = findPosition(joinCond, internalOperand);

        String valAttrPKOE = "";
        String valAttrFKOI = "";

        for (int i = 0; i < posizioniPKOE.size(); i++) {
          posAttrPKOE = ( (Integer) posizioniPKOE.elementAt(i)).intValue();
          posAttrFKOI = ( (Integer) posizioniFKOI.elementAt(i)).intValue();
          // Each key is its join fields joined with K.FIELD_DLM. With one join attribute, external
          // value 3 and internal value 5 give the keys 3 and 5, each followed by the delimiter,
          // and the external key is the smaller.
          valAttrPKOE += externalRecord.getField(posAttrPKOE) + K.FIELD_DLM;
          valAttrFKOI += internalRecord.getField(posAttrFKOI) + K.FIELD_DLM;
        }

        // The side with the smaller key is advanced, since in sorted inputs it cannot match any
        // later record of the other side. When the keys are equal or the internal key is smaller,
        // the internal side moves on.
        if (this.fstLessThanSnd(new Record(valAttrPKOE), new Record(valAttrFKOI))) {
          nextRecordOE = true;
          nextRecordJoinOI = false;
        }
        else {
          nextRecordOE = false;
          nextRecordJoinOI = true;
        }
      }

      // loop di ricerca di tutte le combinazioni, finchè nextRecordOE e nextRecordJoinOI e end-of-tupoli di operandoEsterno e operandoInterno di join
    }
    // fuori dal while
    return new Record("");
  }

/**
 * Restituisce il successivo record della relazione risultante, se lo ha; altrimenti restituisce un record nullo
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
  public Record next(TyEnvVal venv) throws Exception{

    // This is a one-record lookahead: the record returned now was computed by the previous call.
    // Once the internal operand is exhausted no further match can follow, because the lookahead
    // would have to advance it first.
    currentRecord = nextRecord;

    // se l'operando interno è esaurito non ci sono altri record di join
    if(internalOperand.isDone())
      nextRecord = new Record("");
    else {
      this.insertInEnv(venv, currentRecord);
      nextRecord = nextJoinRecord(venv);
    }

    // Repeated outside the branch so that the exhausted-internal case also puts currentRecord in
    // the environment.
    this.insertInEnv(venv, currentRecord);
    countResult++;
    return currentRecord;
  }

/**
 * Riesegue gli operatori sottostanti dal primo record chiamandone il metodo open()
 * @param condOpen condizione booleana dopo un reset
 * @param venv riferimento a un ambiente
 * @throws Exception
 */
//chiamata reset
  public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
    // Both inputs are reset, so they are read again from their first record with a constant true
    // condition, and the merge starts again as after open.
    nextRecord = new Record("");
    currentRecord = new Record("");
    this.condOpen = condOpen;
    nextRecordOE = nextRecordJoinOI = true;
    externalOperand.reset(new BoolConst(true), venv);
    internalOperand.reset(new BoolConst(true), venv);
    nextRecord = nextJoinRecord(venv);
  }

  public void close() throws DeadlockException {
    externalOperand.close();
    internalOperand.close();
  }

  /**
   * Falls back to the table-prefixed names when there are no correlation-prefixed ones.
   */
  public Vector getProjAttributes() {
    if (attrCor.size() == 0)
      return attrTab;
    else
      return attrCor;
  }

}
