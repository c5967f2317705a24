package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import environment.TyEnvVal;

import java.util.Iterator;
import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;
import phrase.NullConst;

import meldaLio.Misc;
import meldaLio.PrintUtility;

import type.RelType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Base iterator: open, call next while isDone is false, then close. Subclasses keep one record of
 * lookahead in nextRecord, and an empty (isNull) record means exhausted.
 */
public abstract class PhysicalOperator extends Value {
    protected Expression condOpen;
    protected Expression condOpenSenzaASAtt;

    protected Vector attributes = new Vector(); //attributi reali, quelli non correlati
    protected Vector attrTab = new Vector(); //attributi prefissati con il nome della tabella
    protected Vector attrCor = new Vector(); //attributi con la as specificata (di solito sono vuoti, ma a volte sono presenti)
    protected Vector type = new Vector(); //tipi degli attributi di attributes (tipo base)
    protected Vector resultType = new Vector();

    protected Rid rid;
    protected int countResult = 0;
    protected String lineSeparator = "\n";

    protected Record nextRecord = new Record(""); //usato nei vari operatori per prendere il prossimo item (sono record)
    protected Record currentRecord = new Record("");
    protected MyPrintWriter output;

    public void open(Expression condOpen, TyEnvVal venv) throws Exception {}

    /**
     * Opening without a condition is the same as opening with the constant true.
     */
    public void open(TyEnvVal venv) throws Exception {
        open(new BoolConst(true), venv);
    }

    public Record next(TyEnvVal venv) throws Exception {
        return new Record("");
    }

    public boolean isDone() throws DeadlockException {
                    return nextRecord.isNull();
    }

    public void close() throws DeadlockException {}

    public void reset(Expression condOpen, TyEnvVal venv) throws Exception {}

    /**
     * Binds the record's values into venv, then evaluates the condition. Any non-boolean result
     * counts as false.
     */
    protected boolean testCondition(Record record, Expression condition, TyEnvVal venv) throws Exception {
        //esaminiamo se l'item compreso nell'iteratore passa il controllo esteso
        insertInEnv(venv, record);

        Value conditionValue = condition.eval(venv);
        if (conditionValue instanceof BoolVal)
            return ((BoolVal) conditionValue).val;
        else
            return false;
    }

    public int[] printHeader(Type tipo, MyPrintWriter output) {
        return PrintUtility.printHeader((RelType) tipo, output);
    }

    public void printVal(int[] dimFrames, Record rec, MyPrintWriter output) {
        PrintUtility.printVal(dimFrames, rec, output);
    }

    public int printFooter(int[] dimFrames, MyPrintWriter output) {
        PrintUtility.printLine(dimFrames, output);
        output.append("\tNo of records " + countResult + lineSeparator);
        return 0;
    }

    /**
     * Binds each field value under its plain name, its table-prefixed name, and its correlation
     * name when there is one, so expressions can use any form. A name list whose size differs from
     * the number of values is not bound.
     */
    public void insertInEnv(TyEnvVal venv, Record rec) {
        Vector valori = new Vector(0, 1);

        // When the field count does not match the type vector, the getters are retried, since
        // subclasses may override them. If there is still no match, nothing is bound.
        if (rec.getNFields() != type.size()) { //controllo se il tipo è sbagliato


            if (rec.getNFields() != getType().size()) {

                return;

            }else{
            valori = Misc.createValues(rec, getType());
            Iterator i = getAttributes().iterator();
            Vector toExtend = new Vector();

            while (i.hasNext())
                toExtend.add(i.next().toString());
            if (toExtend.size()==valori.size()) {
                venv.extend(toExtend, valori);
            }else{
                System.out.println("Fix failed : toExtend : "+toExtend+"valori : "+valori);
            }

            i = getAttributesTab().iterator();

           toExtend = new Vector();

            while (i.hasNext())
                toExtend.add(i.next().toString());
            if (toExtend.size() == valori.size()) {
                venv.extend(toExtend, valori);
            } else {
                System.out.println("Fix failed : toExtend : "+toExtend+"valori : "+valori);
            }
                if (getAttributesCor().size() > 0) {
                i = getAttributesCor().iterator();

                toExtend = new Vector();

                while (i.hasNext())
                        toExtend.add(i.next().toString());
                if (toExtend.size()==valori.size()){
                venv.extend(toExtend, valori);
            }else{
            System.out.println("Fix failed : toExtend : "+toExtend+"valori : "+valori);
            }

            }
        }
            return;
        }
        // The second pass below binds the same values again under the toString form of each name
        // element.
        valori = Misc.createValues(rec, type);
        if (attributes.size() == valori.size())  //venv è una "struttura" speciale e modificabile, posso gestirla e fare una sua extend di una collezione
            venv.extend(attributes, valori);       //si preoccupa lui ovviamente di estrarre i valori, sono 1-a-1

        if (attrTab.size() == valori.size())
            venv.extend(attrTab, valori);
        if (attrCor.size() > 0 && attrCor.size() == valori.size())
            venv.extend(attrCor, valori);


        Iterator i = attributes.iterator();
        Vector toExtend = new Vector(); //voglio estendere un venv con questi attributi

        while (i.hasNext())
            toExtend.add(i.next().toString()); //... che saranno i nomi degli attributi
        if (toExtend.size() == valori.size())
            venv.extend(toExtend, valori); //mi estendo aggiungendo toExtend (i nomi degli attributi) ai valori (in Misc)

        i = attrTab.iterator();
        toExtend = new Vector();

        while (i.hasNext())
            toExtend.add(i.next().toString());
        if (toExtend.size() == valori.size())
            venv.extend(toExtend, valori);

        if (attrCor.size() > 0) {
            i = attrCor.iterator();

            toExtend = new Vector();

            while (i.hasNext())
                toExtend.add(i.next().toString());

            if (toExtend.size()==valori.size())
            venv.extend(toExtend, valori);
        }
    }

    /**
     * Binds only key fields. rec must hold exactly the key values in typeKey order. keyCor is
     * bound only when it is non-empty.
     */
    public void insertKeyInEnv(TyEnvVal venv, Record rec, Vector key, Vector typeKey, Vector keyCor, Vector keyTab) {
        Vector valori = new Vector();
        valori = Misc.createValues(rec, typeKey);
        venv.extend(key, valori);
        venv.extend(keyTab, valori);

        if (keyCor.size() > 0)
            venv.extend(keyCor, valori);
    }

    public Vector getProjAttributes() {
        return attributes;
    }

    public Vector getAttributes() {
        return attributes;
    }

    public Vector getAttributesCor() {
        return attrCor;
    }

    public Vector getAttributesTab() {
        return attrTab;
    }

    public Vector getType() {
        return type;
    }

    public Expression getCondIndexFilterNL() {
        return null;
    }

    public Expression getCondFilter() {
        return new NullConst(); //passo in pipeline una condizione nulla
    }

    public void changecondOpen(Expression CondFilterExternalOpIndOnlyFilter) {

        condOpen = new NullConst();
    }

    public Rid getRid() {
        return rid;
    }

    /**
     * Compares field by field and the first differing field decides. A field pair where both parse
     * as int compares numerically: "9" vs "10" gives true. Otherwise the pair compares as strings:
     * "9" vs "1a" gives false. Equal records and records with zero fields return true. sndRecord
     * needs at least as many fields.
     */
    public boolean fstLessThanSnd(Record fstRecord, Record sndRecord) {
        boolean compareInt = true;
        boolean ELessThanI = true;
        int feInt = 0,
                fiInt = 0;
        //ad ogni giro: prendo l' i-esimo elemento del record: se è un intero faccio il cmp diretto,
        //                                          se è una stringa faccio un cmp "standard" tra stringhe
        for (int i = 0; i < fstRecord.getNFields(); i++)
        {
            String fe = fstRecord.getField(i + 1);
            String fi = sndRecord.getField(i + 1);

            compareInt = true;

            try {
                feInt = Integer.parseInt(fe);
            } catch (NumberFormatException e) {
                compareInt = false;
            }

            try {
                fiInt = Integer.parseInt(fi);
            } catch (NumberFormatException e) {
                compareInt = false;
            }

            if (compareInt)
                ELessThanI = (feInt == fiInt);
            else {
                ELessThanI = (fe.compareTo(fi) == 0);
            }
            if (ELessThanI) { //campi uguali --> devo passare al prox elemento del record
                continue;
            } else {
                if (compareInt)
                    ELessThanI = (feInt < fiInt); //qui si fa il vero confronto, con relazione d'ordine propria

                else
                    ELessThanI = (fe.compareTo(fi) < 0);

                break;//il primo campo diverso decide il confronto
            }

        }
        return ELessThanI;
    }

    /**
     * For each attribute used in joinCond, adds the 1-based position of the first externalOperand
     * attribute whose plain, correlation or table-prefixed name matches. With attributes [A,B] and
     * a join on B, the result is [2]. Unmatched attributes add nothing, so the result can be
     * shorter.
     */
    public Vector findPosition(Expression joinCond, PhysicalOperator externalOperand) {
        Vector posizioniVectNew = new Vector();
        Vector externalOperandAttrCor = new Vector();
        Vector externalOperandAttr = new Vector();
        // prendo gli attributi su cui si svolge il join
        Vector attrCondJoin = joinCond.selectAttributes();
        // definisco gli attributi su cui faccio il join dell'outer
        if (externalOperand.getAttributesCor().size() == 0) {
            // When there are no correlation names, the table-prefixed names are used in their
            // place.
            externalOperandAttrCor = externalOperand.getAttributesTab();
        } else {
            externalOperandAttrCor = externalOperand.getAttributesCor();
        } // fine else
        externalOperandAttr = externalOperand.getAttributes();
        // trovo le posizioni degli attributi del join
        for (int ii = 0; ii < attrCondJoin.size(); ii++) {
            String attrJoin = (String) attrCondJoin.elementAt(ii);
            for (int iii = 0; iii < externalOperand.getAttributes().size(); iii++) {
                String nameAttrExtOp = externalOperandAttr.elementAt(iii).toString();//nomi realmente riconosciuti
                String nameAttrExtOpCor = externalOperandAttrCor.elementAt(iii).toString();
                //nomi con la as
                String nameAttrExtOpTab = externalOperand.getAttributesTab().elementAt(iii).toString();
                if (attrJoin.equals(nameAttrExtOp) || attrJoin.equals(nameAttrExtOpCor) || attrJoin.equals(nameAttrExtOpTab)) {
                    posizioniVectNew.addElement(new Integer(iii + 1));
                    break;
                } // fine if
            } // fine for
        } // fine for
        return posizioniVectNew;
    } // fine findPosition()
}
