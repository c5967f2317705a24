package value.physicalOperators;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import opt.OptimizerOptions;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.IntConst;
import phrase.NullConst;
import phrase.StrConst;

import type.IntType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

public class PhyOp_IndexNestedLoop extends PhyOp_NestedLoop {

    public Expression  CondFilterExternalOpIndOnlyFilter;

    /**
     * COSTRUTTORE.
     *
     * @param xPhysicalOpEst  operatore esterno
     * @param yPhysicalOpInt  operatore interno
     * @param condition  predicato di join
     * @param op operatore
     */
    public PhyOp_IndexNestedLoop(PhysicalOperator xPhysicalOpEst,
                                 PhysicalOperator yPhysicalOpInt,
                                 Expression condition,MyPrintWriter op) {
        super(xPhysicalOpEst, yPhysicalOpInt, condition, op);
        if (OptimizerOptions.DEBUG)
            System.out.println("\n+++++++++++++PhyOp_IndexNestedLoop COSTRUTTORE  \n opEsterno = "+ xPhysicalOpEst.getClass().getName() +
                "\n opInterno = "+ yPhysicalOpInt.getClass().getName() + "\n joinCond = " + condition);
        //SOLO PER IndexOnlyFilterNestedLoop
        if(xPhysicalOpEst  instanceof PhyOp_IndexOnlyFilterNL){
            // An IndexOnlyFilterNL outer operand gets its own filter condition installed as its
            // open condition.
            this.CondFilterExternalOpIndOnlyFilter = xPhysicalOpEst.getCondFilter();
            xPhysicalOpEst.changecondOpen(this.CondFilterExternalOpIndOnlyFilter);
        } //if

    }//end costruttore


    /**
     * Builds attr = value equalities joined by AND. The i-th attribute of the inner index-filter
     * condition pairs with the i-th type and value, so all three must share order, and type1 and
     * val must be at least as long. Example: attributes [a, b], types [int, str], values ["3",
     * "x"] give (a = 3) AND (b = "x").
     */
    private Expression conditionIndexFilterNL(Vector type1, Vector val) {
        //type1 -> tipi dei valori
        //val -> singoli valori

        // attrjoinCond contiene gli attributi della condizione di indexfilter
        Vector attrjoinCond = internalOperand.getCondIndexFilterNL().selectAttributes();
        if (OptimizerOptions.DEBUG)
            System.out.println("\n++PhyOp_IndexNestedLoop INIZIO conditionIndexFilterNL  \n attrjoinCond = " + attrjoinCond);
        IntType intType = new IntType();
        // NullConst marks "no conjunct yet". It is returned unchanged when the inner condition has
        // no attributes.
        Expression internalJoinCond = new NullConst();
        Expression newCond = new NullConst();
        for (int i = 0; i < attrjoinCond.size(); i++) {
            String attrIntOp = (String) attrjoinCond.elementAt(i);
            // An integer-typed value that is not numeric makes parseInt throw
            // NumberFormatException.
            if (intType.isEquivTo((Type) type1.elementAt(i))) {
                int valInt = Integer.parseInt((String) val.elementAt(i));
                newCond = new EqExp(new IdeExp(attrIntOp), new IntConst(valInt));
                if (internalJoinCond instanceof NullConst)
                    internalJoinCond = newCond;
                else {
                    internalJoinCond = new AndExp(internalJoinCond, newCond);
                } //end if else
            } else {
                //caso non intero: il valore resta stringa
                newCond = new EqExp(new IdeExp(attrIntOp), new StrConst((String) val.elementAt(i)));
                if (internalJoinCond instanceof NullConst)
                    internalJoinCond = newCond;
                else {
                    internalJoinCond = new AndExp(internalJoinCond, newCond);
                } //end if else
            }//endif if else
        }//end for

        if (OptimizerOptions.DEBUG)
            System.out.println("\n++PhyOp_IndexNestedLoop  FINE conditionIndexFilterNL  \n internalJoinCond = " + internalJoinCond);
        return internalJoinCond;
    }//end conditionINDEXFILTERNL


    /**
     * Ricerca il prossimo record del nested loop.
     *
     * @return ritorna il prossimo valore.
     * @exception se errore di interazione con livello l-file, livello l-record o
     * eccezione.
     */
    @Override
    protected Record  nextJoinRecord(TyEnvVal venv) throws Exception {
        joinLoop:
        for (;;) {
        boolean  trovato = false;
        Record internalRecord = new Record("");
        Type type1 = new StrType();
        Vector typeVect = new Vector();
        Vector valVect = new Vector();
        String attrExtOp = "";
        int posizione = 0;
        Record nextRecord = new Record("");
        // l'indice puo' non essere unico: prima gli altri record interni del record esterno corrente
        while (!externalRecord.isNull() && !internalOperand.isDone()) {
            nextRecord = new Record(externalRecord.toString() + internalOperand.next(venv).toString());
            if (testCondition(nextRecord, condOpen, venv))
                return nextRecord;
        }
        nextRecord = new Record("");
        //fine della corrente esterna
        if (!externalOperand.isDone()) {
            externalRecord = externalOperand.next(venv);
            if (OptimizerOptions.DEBUG) {
                System.out.println("\n+++PhyOp_IndexNestedLoop nextJoinRecord DOPO externalOperand.next = \n" +
                    "externalRecord = " + externalRecord);
                System.out.println("\n+++PhyOp_IndexNestedLoop nextJoinRecord DOPO externalOperand.next = \n" +
                    "joinCond = " + joinCond);
            }//endif;
            //trova gli attributi esterni su cui si valuta la internalJoinCond
            Vector posizioni = findPosition(joinCond, externalOperand);

            for (int i = 0; i < posizioni.size(); i++) {
                posizione = (Integer)posizioni.elementAt(i);
                String val = externalRecord.getField(posizione) ;
                valVect.addElement(val); //Creato un vettore con i valori
                // Positions are 1-based: the type vector is read at posizione - 1, while getField
                // takes posizione directly.
                type1 = (Type) externalOperand.type.elementAt(posizione - 1);
                typeVect.addElement(type1); //Creato un vettore con i tipi


                // A null join value skips this outer record: the loop goes on to the next one.
                if (val.equals(K.NULL_FLD)) { //valore nullo: si passa al record esterno successivo
                    externalRecord = new Record("");
                    continue joinLoop;
                }
            }

            Expression internalJoinCond = conditionIndexFilterNL(typeVect, valVect);
            // The inner operand is re-searched with equality on this outer record's values.
            internalOperand.reset(internalJoinCond,venv);
            internalRecord = new Record("");
            // The first matching inner record is taken here; the loop above gives the others.
            if (!internalOperand.isDone())
                internalRecord = internalOperand.next(venv);
            if (OptimizerOptions.DEBUG)
                System.out.println("\n++++PhyOp_IndexNestedLoop nextJoinRecord internalRecord : \n" + internalRecord);
            // condOpen (from a reset as inner operand of a join) must hold on the joined record too.
            if (internalRecord.isNull() != true
                    && testCondition(new Record(externalRecord.toString() + internalRecord.toString()), condOpen, venv)) {
                // The joined record is the outer record's text followed by the inner one's.
                nextRecord = new Record(externalRecord.toString() + internalRecord.toString());
                if (OptimizerOptions.DEBUG)
                    System.out.println("\n+++++++PhyOp_IndexNestedLoop nextJoinRecord RETURN nextRecord : \n" + nextRecord);
                return nextRecord;
            }else {
                // No inner match: loop to the next inner or outer record.
                continue;
            }//end if else
        } else {      // record vuoto
            // Once the outer operand is done, the empty Record signals the end of the join.
            return nextRecord;
        } //endif else
        } //end for
    } //end next


    @Override
    public void reset(Expression condOpen,TyEnvVal venv)  throws Exception {
            nextRecord = new Record("");
        currentRecord = new Record("");
        externalRecord = new Record("");
        this.condOpen = condOpen;           // condOpen e' la condizione disponibile

        // Both operands are reopened with true; condOpen is tested on each joined record.
        externalOperand.open(new BoolConst(true),venv);
        internalOperand.open(new BoolConst(true),venv);
        // Prefetches the first joined record for the lookahead.
        nextRecord = nextJoinRecord(venv);
        if (OptimizerOptions.DEBUG)
            System.out.println("\n+++++++PhyOp_IndexNestedLoop reset  RETURN nextRecord : \n" + nextRecord);



    }//end reset

}
