/*
 * Concatenates two inputs with the same layout: every record of operandE is emitted first, then
 * every record of operandI, with no duplicate removal. Each operand keeps a one-record lookahead
 * (nextRecordE, nextRecordI), and nextOutputRecord picks from them to fill a further output
 * lookahead, nextRecord, which next hands out and isDone tests. open or reset must run before
 * next, since they prime all three lookaheads.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import phrase.Expression;

import windows.MyPrintWriter;

public class PhyOp_UnionAll extends PhysicalOperator {
                                 //Operatore fisico per la union all

    PhysicalOperator operandE, operandI;
    Record nextRecordE, nextRecordI, currentRecordE, currentRecordI;

    public PhyOp_UnionAll(PhysicalOperator operandE,
                          PhysicalOperator operandI,
                          MyPrintWriter output) {

        this.operandE = operandE;
        this.operandI = operandI;
        // Output schema and names are taken only from operandE, so operandI's records are bound
        // under those names too.
        attributes = operandE.getAttributes();
        attrTab = operandE.getAttributesTab();
        attrCor = operandE.getAttributesCor();
        type = operandE.getType();

    }

    public boolean isDone() {
        return nextRecord.isNull();
    }

    public void open(Expression condOpen,TyEnvVal venv) throws Exception {
        nextRecordE = new Record("");
        nextRecordI = new Record("");

        this.condOpen = condOpen;

        operandE.open(condOpen,venv);
        operandI.open(condOpen,venv);

        if (!operandE.isDone())
            nextRecordE = operandE.next(venv);

        if (!operandI.isDone())
            nextRecordI = operandI.next(venv);

        nextRecord = nextOutputRecord(venv);
    }

    /**
     * Drains the E lookahead before touching I; when both are exhausted it returns the E slot
     * itself, which isDone then reports as finished.
     */
    public Record nextOutputRecord(TyEnvVal venv) throws Exception {

        if (nextRecordE.isNull() && nextRecordI.isNull())
            return nextRecordE;
        else if (!nextRecordE.isNull()) {
            currentRecordE = nextRecordE;
            // Cleared before refilling so that, once operandE is done, the record just returned is
            // not emitted again.
            nextRecordE = new Record("");
            if (!operandE.isDone())
                nextRecordE = operandE.next(venv);

            return currentRecordE;
        } else {
            if (nextRecordI.isNull())
                currentRecordI = new Record("");
            else {
                currentRecordI = nextRecordI;
                nextRecordI = new Record("");
                if (!operandI.isDone())
                    nextRecordI = operandI.next(venv);
            }

            return currentRecordI;
        }
    }

    /**
     * Returns the prefetched record, prefetches the following one, and binds the returned fields
     * into venv under operandE's names.
     */
    public Record next(TyEnvVal venv) throws Exception {
        currentRecord = nextRecord;
        nextRecord = nextOutputRecord(venv);
        insertInEnv(venv,currentRecord);
        countResult++;
        return currentRecord;
    }

    public void reset(Expression condOpen,TyEnvVal venv) throws Exception {
        nextRecordE = new Record("");
        currentRecordE = new Record("");
        nextRecordI = new Record("");
        currentRecordI = new Record("");

        this.condOpen = condOpen;

        operandE.reset(condOpen,venv);
        operandI.reset(condOpen,venv);

        if (!operandE.isDone())
            nextRecordE = operandE.next(venv);

        if (!operandI.isDone())
            nextRecordI = operandI.next(venv);

        nextRecord = nextOutputRecord(venv);
    }

    public void close() throws DeadlockException {
        operandE.close();
        operandI.close();
    }

}
