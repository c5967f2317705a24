package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import catalog.BDConnect;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.StringPair;

import windows.MyPrintWriter;

/**
 * Operatore per IndexFilterScanNL.
 *
 */

@SuppressWarnings("all")
public class PhyOp_IndexFilterScanNL extends PhyOp_IndexFilterScan {

    /**
     * COSTRUTTORE.
     *
     * @parametri
     * tableName      il nome della tabella come StringPair
     * indice         il nome dell'indice
     * mod            Id di modifica della tabella
     * condition      condizione combinata del select
     * output         MyPrintWriter per l'output
     */
    public PhyOp_IndexFilterScanNL(StringPair tableName, String indice, String mod,Expression condition, MyPrintWriter output) throws DeadlockException {
        super(tableName, indice, mod, condition, output);
    }

    /**
     * Prepara la lettura di tutti i record, secondo le specifiche dei cammini di accesso.
     *
     * @param condOpen condizione memorizzata in condOpen.
     * @exception en errore di interazione con livello l-file, livello l-record o eccezione.
     */
    @Override
    public void open(Expression condOpen, TyEnvVal venv) throws Exception {
        nextRecord = new Record("");

        currentRecord = new Record("");

        boolean trovato = false;

        hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName.first(), KSQL.transId);
        idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), indice, KSQL.transId);

        // Index key bounds are saved so that reset can pass them to makeSearchRange.
        leftKeyMin = idx.I_getMin();
        rightKeyMax = idx.I_getMax();

        this.condOpen = condOpen;
        // condIdxFilter viene sostituita solo durante la lettura del primo record
        Expression temp = condIdxFilter;
        // For the first read only, the open condition serves as index filter. Line 126 puts the
        // previous filter back.
        condIdxFilter = condOpen;
        if (idx.I_isEmpty() != true) {
            try {
                // If building the scan throws, the previous filter is restored and the exception
                // is passed on.
                scanIdx = new ScanIndex(idx, leftKey, rightKey);
            } catch (Exception e) {
                condIdxFilter = temp;
                throw e;
            }

            // On an empty index no scan is built and nextRecord stays the empty Record.
            nextRecord = getNextRecord(venv);
        }
        condIdxFilter = temp;
    }

    /**
     * Resetta l'operatore.

     * @param
     * condOpen   condizione combinata del select
     * @exception en  errore di interazione con livello l-file, o
     * l-record.
	 */
    @Override
    public void reset( Expression condOpen, TyEnvVal venv ) throws Exception {

        nextRecord = new Record("");

        currentRecord = new Record("");

					 condIdxFilter = condOpen;
					 // Unlike open, reset keeps condOpen as condIdxFilter, so getCondIndexFilterNL
					 // returns it afterwards. The range is computed within the saved min and max
					 // keys.
					 global = makeSearchRange( leftKeyMin, rightKeyMax, key, keyCor, keyTab, condIdxFilter, nameTab, venv );

		// global holds the empty-condition flag, then the left and right key vectors. If global is
		// empty, the previous flag and bounds stay in force.
		if (global.size() != 0) {
			conditionEmpty = ((Boolean)global.elementAt(0)).booleanValue();

			leftKey  = (Vector)global.elementAt(1);
			rightKey = (Vector)global.elementAt(2);
		}


		if (!conditionEmpty) {

			// The previous scan is closed before a new one replaces it.
			if (scanIdx != null)
				scanIdx.IS_close();
			scanIdx = null;

			try {
							 scanIdx = new ScanIndex(idx, leftKey, rightKey);
				} catch (java.lang.Exception e) {
					throw e;
				}


			nextRecord =  this.getNextRecord(venv);

		} else {
		
			
			// An unsatisfiable condition builds no scan, so the operator yields nothing until the
			// next reset.
			nextRecord = new Record("");
			
		}
	}


	//Funzione apposta per NL
	@Override
	public Expression getCondIndexFilterNL() {
		return condIdxFilter;
	}
}
