package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.StringPair;

import type.Type;

import windows.MyPrintWriter;

/**
 * Operatore fisico per INSERT ... SELECT: all'apertura tutti i record della select vengono letti
 * (cosi' la select non vede i record che inserisce, anche se legge la stessa tabella), poi ogni
 * next ne inserisce uno con gli stessi controlli di PhyOp_Insert. next restituisce un record vuoto.
 */
public class PhyOp_InsertSelect extends PhysicalOperator {

    String tabName;
    PhysicalOperator select;
    Vector daInserire = new Vector();
    int posizione = 0;

    public PhyOp_InsertSelect(StringPair tableName, PhysicalOperator select, MyPrintWriter output)
            throws DeadlockException {
        this.tabName = tableName.first();
        this.select = select;
        this.output = output;
        attributes = GC_SYSCOLS.getAttrRel(tabName);
        type = GC_SYSCOLS.getTypeRel(tabName);
    }

    public void open(Expression condOpen, TyEnvVal venv) throws Exception {
        this.condOpen = condOpen;
        daInserire = new Vector();
        select.open(condOpen, venv);
        while (!select.isDone())
            daInserire.addElement(select.next(venv));
        select.close();
        posizione = 0;
        nextRecord = new Record("");
        if (posizione < daInserire.size())
            nextRecord = (Record) daInserire.elementAt(posizione);
    }

    public Record next(TyEnvVal venv) throws Exception {
        Record rec = nextRecord;
        posizione++;
        nextRecord = new Record("");
        if (posizione < daInserire.size())
            nextRecord = (Record) daInserire.elementAt(posizione);
        PhyOp_Insert.inserisci(tabName, rec);
        countResult++;
        return new Record("");
    }

    public boolean isDone() {
        return nextRecord.isNull();
    }

    public int[] printHeader(Type tipo, MyPrintWriter output) {
        output.append(lineSeparator);
        int[] dimFrames = null;
        return dimFrames;
    }

    public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {

    }

    public int printFooter(int[] dimFrames, MyPrintWriter output) {
        output.append("\t" + countResult + (countResult > 1 ? " records have" : " record has ") + " been inserted");
        return countResult;
    }
}
