package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.UpdateUtility;

import type.Type;

import windows.MyPrintWriter;

//operatore fisico per l'Update (all'interno si nasconde l' UPDATE vero e proprio)
                                        //eredita da PhysicalOperator

public class PhyOp_Update extends PhysicalOperator {
    /**
     * Filter operator over tabName. It yields the rows to update, and its rid identifies each row.
     */
    private PhysicalOperator operand;
    String tabName;
    Vector attrNames = new Vector(); //nomi degli attributi da aggiornare (valori in valExp)
    Vector valExp = new Vector();
    Expression condition;

    public PhyOp_Update(PhysicalOperator operand,
                        String tabName,Vector attrNames,Vector valExp,Expression cond,
                        MyPrintWriter output)
            throws DeadlockException {

        this.operand = operand;
        this.tabName = tabName;
        condition = cond;
        // A NullConst condition means there is no WHERE clause. It becomes true so every row of
        // the table is updated.
        if (condition instanceof NullConst) condition = new BoolConst(true);
        this.output = output;
        this.attrNames = attrNames;
        this.valExp = valExp;
    }

    public void open(Expression condOpen,TyEnvVal venv) throws Exception  {
        // The operand is opened with this operator's own condition. The condOpen argument is not
        // used.
        operand.open(condition,venv); //operand è l'operatore di filtro, per accedere alla tabella su cui devo fare l'Update

        if (!operand.isDone()){
            // The rid must be read before operand.next, because next advances the operand. The rid
            // belongs to nextRecord.
            rid = operand.getRid(); //prendo il rid
            nextRecord = operand.next(venv); //mi preparo un prossimo record restituito dal filtro
        }

    }
    //reperire gli attributi di tabName in posizione adeguata, e aggiornare tutti quegli attributi
    public Record next(TyEnvVal venv) throws Exception  {

        Record newRecord = new Record("");


        // posAtts[i] is paired with valExp element i, so attrNames and valExp must have the same
        // length and order.
        int[] posAtts = GC_SYSCOLS.getAttrsPosition(tabName,attrNames); //passo già il fatto che cerco posizioni di attributi in tabName


        Vector stringValAttrs = new Vector();

        for (int i=0; i<valExp.size(); i++) {
            String val = ((Expression)valExp.elementAt(i)).eval(venv).toString();
            stringValAttrs.addElement(val.length() == 0 ? K.VOID_FLD : val);
        }

        newRecord = new Record(nextRecord.toString());
                                //creo il nuovo record da modificare come copia di quello corrente

        for (int i=0; i<posAtts.length; i++) //va ad aggiornare i vari campi del record
            newRecord.updField(posAtts[i], (String)stringValAttrs.elementAt(i));

        // An unchanged record skips the key checks, is not written, and is not counted.
        if (!nextRecord.equalsTo(newRecord)) {

            // Checks run in order: primary key, unique key, foreign key. The first failure reports
            // an error and the record is not written. countResult counts only written records.
            if (!UpdateUtility.testPkeyOnUpdate(tabName, nextRecord, newRecord))
                Errors.semanticError(
                        "UPDATE Failure: The new record breaks primary key integrity",
                        newRecord.toPrint());

            else if (!UpdateUtility.testUkeyOnUpdate(tabName, nextRecord,newRecord))
                Errors.semanticError(
                        "UPDATE Failure: The new record breaks an unique key integrity",
                        newRecord.toPrint());

            else if (!UpdateUtility.testFkeyOnUpdate(tabName, nextRecord, newRecord))
                Errors.semanticError(
                        "UPDATE Failure: The new record breaks the referential integrity",
                        newRecord.toPrint());

            else {
                UpdateUtility.doUpdate(tabName, rid, nextRecord, newRecord);
                countResult++;
            } //modfica dopo aver fatto tutti i check!
        }
        // An empty record ends the loop through isDone when the filter has no more rows.
        nextRecord = new Record("");
        if (!operand.isDone()) { //operand is done solo quando l'insieme dei record è terminato
             rid = operand.getRid();
             nextRecord = operand.next(venv);
        }
        // Always returns an empty record. The outcome is reported through countResult in
        // printFooter.
        return new Record("");
    }

    public boolean isDone() {
        return nextRecord.isNull();
    }

    public void close() throws DeadlockException {
        operand.close();
    }

    public int[] printHeader(Type tipo, MyPrintWriter output) {
        output.append(lineSeparator);
         int[] dimFrames = null;
         return dimFrames;
    }

    public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {

    }

    public int printFooter(int[] dimFrames, MyPrintWriter output) {
        // For example, a countResult of 0 or 1 prints the singular "record has".
        output.append("\t" + countResult + (countResult > 1 ? " records have" : " record has ") + " been updated");
        output.append(lineSeparator);
        return countResult;

    }

}
