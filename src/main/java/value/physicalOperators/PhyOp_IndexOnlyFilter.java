package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import Utility.Elemento;
import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AsIdeExp;
import phrase.Expression;

import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Selezione che legge solo l'indice, senza accedere all'heap file: ogni record e' fatto dei
 * valori della chiave, viene filtrato con la condizione e con condOpen sugli attributi chiave e
 * poi ridotto agli attributi di attrProject (tutti gli attributi chiave se attrProject e' vuoto).
 * L'intervallo di chiavi si ricava dalla condizione come in PhyOp_IndexFilter. mod "f" segue
 * l'ordine dell'indice, altrimenti l'ordine inverso.
 */
public class PhyOp_IndexOnlyFilter extends PhysicalOperator {

	protected StringPair tabName;
	protected String nameTab;
	protected String index;
	protected String mod;
	protected Expression condition;
	// condizione applicata alle chiavi lette (quella del costruttore, o quella del reset nella variante NL)
	protected Expression condIdxFilter;
	protected Vector attrProject;

	protected Vector key = new Vector();
	protected Vector keyCor = new Vector();
	protected Vector keyTab = new Vector();
	protected Vector keyType = new Vector();
	protected Vector keyDesc = new Vector();
	// posizione (base 0) nella chiave di ogni attributo in uscita
	protected Vector posizioni = new Vector();

	protected Index idx = null;
	protected ScanIndex scanIdx = null;
	protected Vector leftKey = null;
	protected Vector rightKey = null;
	protected Vector leftKeyMin = null;
	protected Vector rightKeyMax = null;
	protected boolean conditionEmpty = false;

	// con mod diverso da "f": gli elementi dell'intervallo in ordine inverso
	private Vector elementiIndietro = null;
	private int posIndietro = 0;

	public PhyOp_IndexOnlyFilter(StringPair rel, String index, String mod, Expression cond, MyPrintWriter output)
			throws DeadlockException {
		this(new Vector(), rel, index, mod, cond, output);
	}

	public PhyOp_IndexOnlyFilter(Vector attrProject, StringPair rel, String index, String mod, Expression cond,
			MyPrintWriter output) throws DeadlockException {
		this.attrProject = attrProject;
		tabName = rel;
		nameTab = rel.first();
		this.index = index;
		this.mod = mod;
		condition = cond;
		condIdxFilter = cond;
		this.output = output;

		Vector colonne = GC_SYSKEYS.getColNameOrder(index, nameTab);
		for (int i = 0; i < colonne.size(); i++) {
			String nome = ((StringPair) colonne.elementAt(i)).first();
			key.addElement(nome);
			keyType.addElement(GC_SYSCOLS.getType(nome, nameTab));
			keyDesc.addElement(Boolean.valueOf("desc".equals(((StringPair) colonne.elementAt(i)).second())));
		}
		keyTab = Misc.prefissa(key, nameTab);
		if (rel.second() != null)
			keyCor = Misc.prefissa(key, rel.second());

		if (attrProject.size() == 0) {
			for (int i = 0; i < key.size(); i++)
				posizioni.addElement(Integer.valueOf(i));
		} else {
			for (int i = 0; i < attrProject.size(); i++) {
				Object a = attrProject.elementAt(i);
				String nome = (a instanceof AsIdeExp) ? ((AsIdeExp) a).corpo.toString() : a.toString();
				int pos = key.indexOf(Misc.quotedString(nome));
				if (pos >= 0)
					posizioni.addElement(Integer.valueOf(pos));
			}
		}
		for (int i = 0; i < posizioni.size(); i++) {
			int pos = ((Integer) posizioni.elementAt(i)).intValue();
			attributes.addElement(key.elementAt(pos));
			type.addElement(keyType.elementAt(pos));
		}
		attrTab = Misc.prefissa(attributes, nameTab);
		if (rel.second() != null)
			attrCor = Misc.prefissa(attributes, rel.second());
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		nextRecord = new Record("");
		currentRecord = new Record("");
		idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), index, KSQL.transId);
		leftKeyMin = idx.I_getMin();
		rightKeyMax = idx.I_getMax();
		cercaIntervallo(venv);
		nextRecord = getNextRecord(venv);
	}

	/**
	 * Ricava l'intervallo da condIdxFilter e vi apre la scansione, se la condizione e'
	 * soddisfacibile e l'indice non e' vuoto.
	 */
	protected void cercaIntervallo(TyEnvVal venv) throws Exception {
		Vector global = PhyOp_IndexFilter.searchRange(leftKeyMin, rightKeyMax, key, keyCor, keyTab, keyType,
				keyDesc, condIdxFilter, venv);
		if (global.size() != 0) {
			conditionEmpty = ((Boolean) global.elementAt(0)).booleanValue();
			leftKey = (Vector) global.elementAt(1);
			rightKey = (Vector) global.elementAt(2);
		}
		if (scanIdx != null)
			scanIdx.IS_close();
		scanIdx = null;
		elementiIndietro = null;
		if (idx.I_isEmpty() || conditionEmpty)
			return;
		scanIdx = new ScanIndex(idx, leftKey, rightKey);
		if (!mod.equals("f")) {
			elementiIndietro = new Vector();
			while (!scanIdx.IS_isDone()) {
				elementiIndietro.insertElementAt(scanIdx.IS_getCurrent(), 0);
				scanIdx.IS_next();
			}
			posIndietro = 0;
		}
	}

	/**
	 * La prossima chiave che soddisfa condOpen e condIdxFilter, ridotta agli attributi in uscita.
	 */
	protected Record getNextRecord(TyEnvVal venv) throws Exception {
		while (true) {
			Elemento e;
			if (elementiIndietro != null) {
				if (posIndietro >= elementiIndietro.size())
					break;
				e = (Elemento) elementiIndietro.elementAt(posIndietro);
				posIndietro++;
			} else {
				if (scanIdx == null || scanIdx.IS_isDone())
					break;
				e = scanIdx.IS_getCurrent();
				scanIdx.IS_next();
			}
			Vector chiave = e.getChiave();
			String[] campi = new String[key.size()];
			for (int i = 0; i < campi.length; i++) {
				String v = chiave.elementAt(i).toString();
				// un intero nullo sta nell'indice come il minimo intero
				if (v.equals(K.MIN_VAL_INT.toString()) && keyType.elementAt(i).toString().equals("integer"))
					v = K.NULL_FLD;
				if (v.length() == 0)
					v = K.VOID_FLD;
				campi[i] = v;
			}
			Record chiaveRec = new Record(campi);
			insertKeyInEnv(venv, chiaveRec, key, keyType, keyCor, keyTab);
			if (vero(condOpen, venv) && vero(condIdxFilter, venv)) {
				rid = e.getRid();
				String[] uscita = new String[posizioni.size()];
				for (int i = 0; i < uscita.length; i++)
					uscita[i] = campi[((Integer) posizioni.elementAt(i)).intValue()];
				return new Record(uscita);
			}
		}
		return new Record("");
	}

	private boolean vero(Expression cond, TyEnvVal venv) throws Exception {
		Value v = cond.eval(venv);
		return (v instanceof BoolVal) && ((BoolVal) v).val;
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		nextRecord = getNextRecord(venv);
		insertInEnv(venv, currentRecord);
		countResult++;
		return currentRecord;
	}

	/**
	 * Riscandisce lo stesso intervallo con la nuova condOpen.
	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		cercaIntervallo(venv);
		nextRecord = getNextRecord(venv);
	}

	public void close() throws DeadlockException {
		if (scanIdx != null)
			scanIdx.IS_close();
		scanIdx = null;
		idx.I_close();
		idx = null;
	}
}
