package value.physicalOperators;

import GestConc.DeadlockException;

import GestoreOrdinamento.MergeSort;
import GestoreOrdinamento.ProprietaAttributo;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.BoolConst;
import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;
import meldaLio.StringTris;

import windows.MyPrintWriter;

/**
 * Ordina un operando qualsiasi (non una relazione memorizzata): all'open i record
 * dell'operando vengono materializzati in un heap file temporaneo come fa PhyOp_View,
 * il file viene ordinato con MergeSort.sortInto come fa PhyOp_SortScan e poi letto
 * con una scansione sequenziale. Lo schema e' quello dell'operando.
 * La chiave e' data come struttura di ProprietaAttributo (posizioni nel record) oppure
 * dagli attributi di ordinamento (StringPair attributo, criterio); senza chiave
 * si ordina su tutti i campi in modo crescente.
 */
public class PhyOp_Sort extends PhysicalOperator {

	/**
	 * Opened in close and dropped there; until open runs it is null, so close or reset before open
	 * would fail.
	 */
	private PhysicalOperator operand;
	private Vector attrOrd;
	private Vector strutturaChiave;
	private String nomeTempOrdinata;
	private PhyOp_TableScan tempSortTable;

	public PhyOp_Sort(PhysicalOperator operand, Vector attrOrd, Vector strutturaChiave, MyPrintWriter output) {
		this.operand = operand;
		this.attrOrd = attrOrd;
		this.strutturaChiave = strutturaChiave;
		this.output = output;
		attributes = operand.getAttributes();
		attrTab = operand.getAttributesTab();
		attrCor = operand.getAttributesCor();
		type = operand.getType();
	}

	public PhyOp_Sort(PhysicalOperator operand, Vector attrOrd, MyPrintWriter output) {
		this(operand, attrOrd, null, output);
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	// posizione (da 1) del campo che corrisponde all'attributo di ordinamento, 0 se nessuno
	private int posizione(StringPair attr) {
		String nome = attr.first();
		for (int k = 0; k < attributes.size(); k++) {
			if ((attrCor.size() > k && nome.equals(attrCor.elementAt(k).toString()))
					|| (attrTab.size() > k && nome.equals(attrTab.elementAt(k).toString())))
				return k + 1;
		}
		if (attr instanceof StringTris && ((StringTris) attr).third() != null) {
			String nomeTab = ((StringTris) attr).third() + "." + Misc.quotedString(nome);
			for (int k = 0; k < attrTab.size(); k++)
				if (nomeTab.equals(attrTab.elementAt(k).toString()))
					return k + 1;
		}
		for (int k = 0; k < attributes.size(); k++)
			if (nome.equals(attributes.elementAt(k).toString()))
				return k + 1;
		for (int k = 0; k < attributes.size(); k++)
			if (Misc.quotedString(nome).equals(Misc.quotedString(attributes.elementAt(k).toString())))
				return k + 1;
		return 0;
	}

	private char tipo(int pos) {
		// Only types starting with 'i' compare as integers; every other type compares as a string.
		return type.elementAt(pos - 1).toString().charAt(0) == 'i' ? 'i' : 's';
	}

	private Vector costruisciChiave() {
		// A given key structure wins over attrOrd.
		if (strutturaChiave != null && strutturaChiave.size() > 0)
			return strutturaChiave;
		Vector chiave = new Vector();
		if (attrOrd != null)
			for (int i = 0; i < attrOrd.size(); i++) {
				StringPair attr = (StringPair) attrOrd.elementAt(i);
				int pos = posizione(attr);
				if (pos > 0)
					chiave.addElement(new ProprietaAttributo(pos, tipo(pos), "desc".equals(attr.second()) ? 'd' : 'c'));
			}
		if (chiave.size() == 0)
			for (int pos = 1; pos <= type.size(); pos++)
				chiave.addElement(new ProprietaAttributo(pos, tipo(pos), 'c'));
		return chiave;
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;

		// materializzazione dell'operando
		String nomeTemp = "STMP" + K.nameRnd();
		GenericHeapFile.HF_create(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);
		GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);
		// The operand is read unfiltered so that reset can apply a different condOpen to the
		// sorted file without sorting again.
		operand.open(new BoolConst(true), venv);
		while (!operand.isDone())
			hf.HF_insertRecord(operand.next(venv));
		hf.HF_close();
		operand.close();
		// Read again after the operand has run, because costruisciChiave takes the key types from
		// this value.
		type = operand.getType();

		// ordinamento in un nuovo file; quello materializzato non serve piu'
		nomeTempOrdinata = MergeSort.sortInto(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp,
																					costruisciChiave(), KSQL.transId);
		// Only the sorted file is left after this; close drops it.
		GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTemp, KSQL.transId);

		tempSortTable = new PhyOp_TableScan(new StringPair(nomeTempOrdinata, null), attributes, type, "f", output);
		tempSortTable.open(new BoolConst(true), venv);
		// One-record look-ahead: nextRecord is the record next() will return, and an empty record
		// means the end.
		nextRecord = getNextRecord(venv);
	}

	// il prossimo record del file ordinato che soddisfa condOpen (con i nomi dell'operando)
	private Record getNextRecord(TyEnvVal venv) throws Exception {
		while (!tempSortTable.isDone()) {
			Record theRecord = tempSortTable.next(venv);
			if (testCondition(theRecord, condOpen, venv))
				return theRecord;
		}
		return new Record("");
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		nextRecord = getNextRecord(venv);
		insertInEnv(venv, currentRecord);
		countResult++;
		return currentRecord;
	}

	/**
	 * Rilegge il file ordinato all'open con la nuova condizione, senza riordinare.
	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// The scan itself has no condition; condOpen is applied in getNextRecord.
		tempSortTable.reset(new BoolConst(true), venv);
		nextRecord = getNextRecord(venv);
	}

	public void close() throws DeadlockException {
		tempSortTable.close();
		// After this the sorted file is gone, so reset cannot follow close.
		GenericHeapFile.HF_drop(BDConnect.dbPath(), BDConnect.dbName(), nomeTempOrdinata, KSQL.transId);
	}
}
