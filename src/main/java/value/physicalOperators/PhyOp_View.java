/*
 * Evaluates a view by materialising it: open runs the view's operand to completion, copies every
 * record into a temporary heap file, then reads that file back through a PhyOp_TableScan. The
 * schema comes from the catalog under the view name, and rows are bound in the environment under
 * plain, view-qualified and correlation-qualified names. next and reset work only on the temporary
 * scan, so reset rereads the stored rows without rerunning the operand. close drops the file, so
 * open must come first and nothing may follow close.
 */
package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;

import environment.TyEnvVal;

import java.util.Vector;

import opt.OptimizerOptions;

import phrase.BoolConst;
import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import windows.MyPrintWriter;

public class PhyOp_View extends PhysicalOperator {

    private PhysicalOperator operand;
    String correlationName;
    String viewName;
    String nomeTemp;
    GenericHeapFile hf;
    Record rec;
    PhyOp_TableScan tempIteratore;
    Vector seqAttributes;
    Vector tipi;

    public PhyOp_View(PhysicalOperator operand,
                         StringPair vName,
                         MyPrintWriter output)
            throws DeadlockException {

        if (OptimizerOptions.DEBUG)
            System.out.println("\nPhyOp_View  INIZIO creazione \nvName " + vName + "\noperand " + operand);

        this.operand = operand;
        this.output = output;
        if (OptimizerOptions.DEBUG)
            System.out.println("\nPhyOp_View  \nvName  " + vName );

        attributes = GC_SYSCOLS.getAttrRel(vName.first());
        if (OptimizerOptions.DEBUG)
           System.out.println("\nPhyOp_View  \nattributes " + attributes );

        type = GC_SYSCOLS.getTypeRel(vName.first());
        if (OptimizerOptions.DEBUG)
           System.out.println("\nPhyOp_View  \ntype " + type);

        viewName = vName.first();
        correlationName = vName.second();
        if (OptimizerOptions.DEBUG)
           System.out.println("\nPhyOp_View  \ncorrelationName " + correlationName);

        attrTab = Misc.prefissa(attributes, viewName);
        if (OptimizerOptions.DEBUG)
           System.out.println("\nPhyOp_View  \nattrTab " + attrTab);

        // Without an AS name the correlation names fall back to the view name, so attrCor is
        // filled either way.
        if (correlationName != null)
            attrCor = Misc.prefissa(attributes, correlationName);
        else
            attrCor = Misc.prefissa(attributes, viewName);

        if (OptimizerOptions.DEBUG)
            System.out.println("\nPhyOp_View  attributes " + attributes + "\n type " + type);
    }

    public boolean isDone() {
        return nextRecord.isNull();
    }

    int lReg = 0;
    GenericHeapFile rel;
    public void open(Expression condOpen,TyEnvVal venv) throws Exception {

        if (OptimizerOptions.DEBUG)
          System.out.println("\nPhyOp_View OPEN operand = " + operand.getClass().getName());
        boolean trovato = false;

         nextRecord = new Record("");
         currentRecord = new Record("");
         this.condOpen = condOpen;
         // Name of the temporary heap file for this open; close drops the file by the same name.
         nomeTemp = "STMP" + K.nameRnd();

         if (OptimizerOptions.DEBUG)
             System.out.println("\nPhyOp_View prima di GenericHeapFile.HF_create ");

       GenericHeapFile.HF_create(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);

            if (OptimizerOptions.DEBUG)
                System.out.println("\nPhyOp_View prima di GenericHeapFile.newHeapFile ");


       hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);

            if (OptimizerOptions.DEBUG)
                System.out.println("\nPhyOp_View prima di operand.open ");
      // Opened with a true condition, so every view row is materialised whatever condOpen holds.
      operand.open(new BoolConst(true), venv);
            if (OptimizerOptions.DEBUG)
                System.out.println("\nPhyOp_View  operand condOpen  " + condOpen);

        while (!operand.isDone()) {
            rec = operand.next(venv);
            if (OptimizerOptions.DEBUG)
                System.out.println("\nPhyOp_View  !operand.isDone()  " + rec );
            hf.HF_insertRecord(rec);
        }
         // Both the heap file and the operand are closed once loading ends; only the temporary
         // scan is read from here on.
         hf.HF_close();
         operand.close();

         String varCorrelazione = null;
         String mod = "f";
         StringPair nomeRel = new StringPair(nomeTemp,varCorrelazione);
         if (OptimizerOptions.DEBUG)
             System.out.println("\nPhyOp_View new PhyOp_TableScan attrCor.size() =" + attrCor.size());

         // The scan carries the view's attributes, correlation names and types, so its records are
         // bound under the view's names, not the temporary file's.
         tempIteratore = new PhyOp_TableScan(nomeRel, attributes, attrCor, type, mod , output);

         tempIteratore.open(new BoolConst(true), venv);
         if (!tempIteratore.isDone())
         nextRecord = tempIteratore.next(venv);
            if (OptimizerOptions.DEBUG)
                System.out.println("\nPhyOp_View OPEN nextRecord" + nextRecord.toPrint());


    }

    /**
     * Same one-record lookahead as the other operators: the prefetched record is returned and the
     * next one is fetched from the temporary scan.
     */
    public Record next(TyEnvVal venv) throws Exception {
                //viene inserito un valore nel venv
        currentRecord = nextRecord;
        // Cleared first so that, once the scan is done, the last record is not returned twice.
        nextRecord = new Record("");

        if (!tempIteratore.isDone())
            nextRecord = tempIteratore.next(venv);


        insertInEnv(venv,currentRecord);

        countResult++;
        return currentRecord;


    }

    /**
     * Passes the new condition to the temporary scan and reprimes the lookahead; the operand is
     * not run again.
     */
    public void reset(Expression condOpen,TyEnvVal venv) throws Exception {
        nextRecord = new Record("");
        currentRecord = new Record("");

        this.condOpen = condOpen;
        tempIteratore.reset(condOpen,venv);

        if (!tempIteratore.isDone())
            nextRecord = tempIteratore.next(venv);
    }

    /**
     * The scan is closed before the file is dropped.
     */
    public void close() throws DeadlockException {
        tempIteratore.close();
        GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);
    }
}
