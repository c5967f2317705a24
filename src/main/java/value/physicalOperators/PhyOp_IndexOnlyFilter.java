package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import DrateRel.BTalberoPersistente.Index;

import Utility.Elemento;
import Utility.K;

import catalog.BDConnect;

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
 * L'intervallo di chiavi si ricava dalla condizione e si scandisce come in PhyOp_IndexFilter
 * (condIdxFilter e' la condizione applicata alle chiavi lette: quella del costruttore, o quella
 * del reset nella variante NL). mod "f" segue l'ordine dell'indice, altrimenti l'ordine inverso.
 */
public class PhyOp_IndexOnlyFilter extends PhyOp_IndexFilter {

	protected Expression condition;
	protected Vector attrProject;

	// posizione (base 0) nella chiave di ogni attributo in uscita
	protected Vector posizioni = new Vector();

	public PhyOp_IndexOnlyFilter(StringPair rel, String index, String mod, Expression cond, MyPrintWriter output)
			throws DeadlockException {
		this(new Vector(), rel, index, mod, cond, output);
	}

	public PhyOp_IndexOnlyFilter(Vector attrProject, StringPair rel, String index, String mod, Expression cond,
			MyPrintWriter output) throws DeadlockException {
		super(rel, index, mod, cond);
		this.attrProject = attrProject;
		condition = cond;
		this.output = output;

		// An empty attrProject outputs every key attribute in key order.
		if (attrProject.size() == 0) {
			for (int i = 0; i < key.size(); i++)
				posizioni.addElement(Integer.valueOf(i));
		} else {
			for (int i = 0; i < attrProject.size(); i++) {
				Object a = attrProject.elementAt(i);
				// An AsIdeExp is matched by its body, not by its alias.
				String nome = (a instanceof AsIdeExp) ? ((AsIdeExp) a).corpo.toString() : a.toString();
				// A name that is not a key attribute is left out of the output without any error.
				int pos = key.indexOf(Misc.quotedString(nome));
				if (pos >= 0)
					posizioni.addElement(Integer.valueOf(pos));
			}
		}
		// The schema follows the order of posizioni, the same order getNextRecord uses to build
		// each output record.
		for (int i = 0; i < posizioni.size(); i++) {
			int pos = ((Integer) posizioni.elementAt(i)).intValue();
			attributes.addElement(key.elementAt(pos));
			type.addElement(keyType.elementAt(pos));
		}
		attrTab = Misc.prefissa(attributes, nameTab);
		if (rel.second() != null)
			attrCor = Misc.prefissa(attributes, rel.second());
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		nextRecord = new Record("");
		currentRecord = new Record("");
		// Only the index is opened; no heap file is read, so close has only the index to release.
		idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), indice, KSQL.transId);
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
		impostaIntervallo(searchRange(leftKeyMin, rightKeyMax, key, keyCor, keyTab, keyType, keyDesc,
				condIdxFilter, venv));
		riapriScansione();
	}

	/**
	 * La prossima chiave che soddisfa condOpen e condIdxFilter, ridotta agli attributi in uscita.
	 */
	protected Record getNextRecord(TyEnvVal venv) throws Exception {
		Elemento e;
		while ((e = prossimoElemento()) != null) {
			Vector chiave = e.getChiave();
			// The record covers the whole key so insertKeyInEnv can bind every key attribute
			// before the conditions run. It is cut down to posizioni only after it passes them.
			String[] campi = new String[key.size()];
			for (int i = 0; i < campi.length; i++) {
				String v = chiave.elementAt(i).toString();
				// un intero nullo sta nell'indice come il minimo intero
				if (v.equals(K.MIN_VAL_INT.toString()) && keyType.elementAt(i).toString().equals("integer"))
					v = K.NULL_FLD;
				// An empty key value becomes K.VOID_FLD.
				if (v.length() == 0)
					v = K.VOID_FLD;
				campi[i] = v;
			}
			Record chiaveRec = new Record(campi);
			insertKeyInEnv(venv, chiaveRec, key, keyType, keyCor, keyTab);
			// condOpen and the key condition must both be true.
			if (vero(condOpen, venv) && vero(condIdxFilter, venv)) {
				// The rid comes from the index entry, although the record is never read from the
				// heap file.
				rid = e.getRid();
				String[] uscita = new String[posizioni.size()];
				for (int i = 0; i < uscita.length; i++)
					uscita[i] = campi[((Integer) posizioni.elementAt(i)).intValue()];
				return new Record(uscita);
			}
		}
		// An empty record marks the end of the range.
		return new Record("");
	}

	/**
	 * Any result that is not a BoolVal counts as false.
	 */
	private boolean vero(Expression cond, TyEnvVal venv) throws Exception {
		Value v = cond.eval(venv);
		return (v instanceof BoolVal) && ((BoolVal) v).val;
	}

	/**
	 * Riscandisce lo stesso intervallo con la nuova condOpen.
	 */
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// The range is computed again and the scan restarts from its beginning.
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
