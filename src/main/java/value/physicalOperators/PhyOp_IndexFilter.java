package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import Utility.Elemento;
import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AndExp;
import phrase.AsIdeExp;
import phrase.BinOpExp;
import phrase.EqExp;
import phrase.Expression;
import phrase.GeOp;
import phrase.GtOp;
import phrase.IdeExp;
import phrase.LeOp;
import phrase.LtOp;
import phrase.Phrase;

import meldaLio.Between;
import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Selezione attraverso un indice: l'intervallo di chiavi da scandire viene ricavato dalla
 * condizione (uguaglianze e confronti fra un attributo chiave e un valore), i rid letti
 * dall'indice e i record dall'heap file. Ogni record deve soddisfare sia condOpen sia la
 * condizione dell'indice (condIdxFilter), quindi l'intervallo puo' essere piu' largo del
 * necessario. mod "f" segue l'ordine dell'indice, altrimenti l'ordine inverso.
 */
public class PhyOp_IndexFilter extends PhysicalOperator {

	protected StringPair tabName;
	protected String indice;
	protected String mod;
	protected String nameTab;

	protected GenericHeapFile hf = null;
	protected Index idx = null;
	protected ScanIndex scanIdx = null;

	protected Expression condIdxFilter;

	// intervallo di scansione [leftKey, rightKey] e chiavi minima e massima dell'indice
	protected Vector leftKey = null;
	protected Vector rightKey = null;
	protected Vector leftKeyMin = null;
	protected Vector rightKeyMax = null;

	// attributi della chiave: semplici, prefissati con il correlation name e con la tabella
	protected Vector key = new Vector();
	protected Vector keyCor = new Vector();
	protected Vector keyTab = new Vector();
	// tipi degli attributi chiave e, per ciascuno, Boolean.TRUE se il criterio e' desc
	protected Vector keyType = new Vector();
	protected Vector keyDesc = new Vector();

	// [Boolean condizione insoddisfacibile, Vector leftKey, Vector rightKey]
	protected Vector global = new Vector();
	protected boolean conditionEmpty = false;

	// con mod diverso da "f": gli elementi dell'intervallo in ordine inverso
	private Vector elementiIndietro = null;
	private int posIndietro = 0;

	public PhyOp_IndexFilter(StringPair tableName, String indice, String mod, Expression condition,
			MyPrintWriter output) throws DeadlockException {
		this(tableName, indice, mod, condition);
		this.output = output;
		attributes = GC_SYSCOLS.getAttrRel(nameTab);
		type = GC_SYSCOLS.getTypeRel(nameTab);
		attrTab = Misc.prefissa(attributes, nameTab);
		// Correlation-prefixed names exist only when the table has a correlation name.
		if (tabName.second() != null)
			attrCor = Misc.prefissa(attributes, tabName.second());

		// intervallo iniziale dalle costanti della condizione (le varianti NL lo usano all'apertura)
		Index indiceTmp = new Index(BDConnect.dbPath(), BDConnect.dbName(), indice, KSQL.transId);
		leftKeyMin = indiceTmp.I_getMin();
		rightKeyMax = indiceTmp.I_getMax();
		indiceTmp.I_close();
		impostaIntervallo(makeSearchRange(leftKeyMin, rightKeyMax, key, keyCor, keyTab, condIdxFilter,
				nameTab, new TyEnvVal()));
	}

	/**
	 * Parte comune con PhyOp_IndexOnlyFilter: tabella, indice, modo, condizione dell'indice e
	 * attributi della chiave.
	 */
	protected PhyOp_IndexFilter(StringPair tableName, String indice, String mod, Expression condition)
			throws DeadlockException {
		tabName = tableName;
		this.indice = indice;
		this.mod = mod;
		condIdxFilter = condition;
		nameTab = tabName.first();
		// Key columns come in index order; a second part "desc" marks a descending criterion.
		Vector colonne = GC_SYSKEYS.getColNameOrder(indice, nameTab);
		for (int i = 0; i < colonne.size(); i++) {
			String nome = ((StringPair) colonne.elementAt(i)).first();
			key.addElement(nome);
			keyType.addElement(GC_SYSCOLS.getType(nome, nameTab));
			keyDesc.addElement(Boolean.valueOf("desc".equals(((StringPair) colonne.elementAt(i)).second())));
		}
		keyTab = Misc.prefissa(key, nameTab);
		if (tabName.second() != null)
			keyCor = Misc.prefissa(key, tabName.second());
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		this.condOpen = condOpen;
		nextRecord = new Record("");
		currentRecord = new Record("");
		hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), nameTab, KSQL.transId);
		idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), indice, KSQL.transId);
		// Read again at open because the index may have changed since construction.
		leftKeyMin = idx.I_getMin();
		rightKeyMax = idx.I_getMax();
		// ora i valori non costanti della condizione si possono valutare nel venv
		impostaIntervallo(makeSearchRange(leftKeyMin, rightKeyMax, key, keyCor, keyTab, condIdxFilter,
				nameTab, venv));
		scanIdx = null;
		elementiIndietro = null;
		// Empty index or unsatisfiable condition: scanIdx stays null and getNextRecord returns the
		// empty record at once.
		if (!idx.I_isEmpty() && !conditionEmpty)
			apriScansione();
		nextRecord = getNextRecord(venv);
	}

	/**
	 * Un global vuoto lascia in vigore l'intervallo precedente.
	 */
	protected void impostaIntervallo(Vector g) {
		global = g;
		// An empty result (empty index) keeps conditionEmpty, leftKey and rightKey from before.
		if (global.size() != 0) {
			conditionEmpty = ((Boolean) global.elementAt(0)).booleanValue();
			leftKey = (Vector) global.elementAt(1);
			rightKey = (Vector) global.elementAt(2);
		}
	}

	/**
	 * Apre la scansione dell'indice su [leftKey, rightKey]; all'indietro gli elementi vengono
	 * prima raccolti tutti.
	 */
	protected void apriScansione() throws Exception {
		scanIdx = new ScanIndex(idx, leftKey, rightKey);
		elementiIndietro = null;
		if (!mod.equals("f")) {
			elementiIndietro = new Vector();
			while (!scanIdx.IS_isDone()) {
				// Inserting at position 0 reverses the scan order; the whole range is held in
				// memory.
				elementiIndietro.insertElementAt(scanIdx.IS_getCurrent(), 0);
				scanIdx.IS_next();
			}
			posIndietro = 0;
		}
	}

	/**
	 * Chiude la scansione in corso e la riapre su [leftKey, rightKey], se l'indice non e' vuoto
	 * e la condizione e' soddisfacibile.
	 */
	protected void riapriScansione() throws Exception {
		if (scanIdx != null)
			scanIdx.IS_close();
		scanIdx = null;
		elementiIndietro = null;
		if (!idx.I_isEmpty() && !conditionEmpty)
			apriScansione();
	}

	/**
	 * Il prossimo elemento dell'intervallo nell'ordine di scansione, null alla fine.
	 */
	protected Elemento prossimoElemento() throws Exception {
		Elemento e;
		if (elementiIndietro != null) {
			if (posIndietro >= elementiIndietro.size())
				return null;
			e = (Elemento) elementiIndietro.elementAt(posIndietro);
			posIndietro++;
		} else {
			if (scanIdx == null || scanIdx.IS_isDone())
				return null;
			e = scanIdx.IS_getCurrent();
			scanIdx.IS_next();
		}
		return e;
	}

	/**
	 * Il prossimo record dell'intervallo che soddisfa condOpen e condIdxFilter, o un record vuoto;
	 * rid e' quello del record restituito.
	 */
	protected Record getNextRecord(TyEnvVal venv) throws Exception {
		Elemento e;
		while ((e = prossimoElemento()) != null) {
			Rid r = e.getRid();
			Record theRecord = hf.HF_getRecord(r);
			// Both conditions are tested again because the range can be wider: strict comparisons,
			// skipped conjuncts and key attributes after the first unfixed one do not narrow it.
			if (testCondition(theRecord, condOpen, venv) && testCondition(theRecord, condIdxFilter, venv)) {
				// rid changes only for a record that is returned.
				rid = r;
				return theRecord;
			}
		}
		return new Record("");
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		nextRecord = getNextRecord(venv);
		// Inserted after the look-ahead, so venv ends holding currentRecord, not the record read
		// ahead.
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
		// The range is not recomputed: leftKey and rightKey stay as set at open.
		riapriScansione();
		nextRecord = getNextRecord(venv);
	}

	public void close() throws DeadlockException {
		if (scanIdx != null)
			scanIdx.IS_close();
		scanIdx = null;
		// open must have run first: idx and hf are set only there.
		idx.I_close();
		idx = null;
		hf.HF_close();
		hf = null;
	}

	/**
	 * Intervallo di chiavi per cond: [Boolean insoddisfacibile, leftKey, rightKey], vuoto se
	 * l'indice e' vuoto (min o max null).
	 */
	protected Vector makeSearchRange(Vector min, Vector max, Vector key, Vector keyCor, Vector keyTab,
			Expression cond, String nameTab, TyEnvVal venv) {
		return searchRange(min, max, key, keyCor, keyTab, keyType, keyDesc, cond, venv);
	}

	/**
	 * Per ogni attributo chiave si restringe [basso, alto] con i congiunti di cond della forma
	 * attributo op valore (op fra =, <, <=, >, >=; il valore e' valutato in venv, e se non si
	 * puo' valutare il congiunto e' ignorato). Le chiavi sinistra e destra sono prefissi della
	 * chiave: i valori delle uguaglianze iniziali, poi gli estremi del primo attributo che non e'
	 * fissato. Con il criterio desc gli estremi si scambiano. Senza estremi si usano min e max.
	 * Es.: indice (a,b), a = 3 AND b > 5 da' [3,5] .. [3]; a > 3 da' [3] .. max.
	 */
	static Vector searchRange(Vector min, Vector max, Vector key, Vector keyCor, Vector keyTab,
			Vector keyType, Vector keyDesc, Expression cond, TyEnvVal venv) {
		Vector risultato = new Vector();
		// Empty index: the empty result leaves the previous range in force (see
		// impostaIntervallo).
		if (min == null || max == null)
			return risultato;
		int n = key.size();
		String[] basso = new String[n];
		String[] alto = new String[n];
		boolean vuota = false;

		Vector congiunti = new Vector();
		congiunti(cond, congiunti);
		for (int c = 0; c < congiunti.size(); c++) {
			Object congiunto = congiunti.elementAt(c);
			Phrase sx, dx;
			// Operator codes: '=', '<', 'l' for <=, '>', 'g' for >=.
			char op;
			if (congiunto instanceof EqExp) {
				sx = ((EqExp) congiunto).a;
				dx = ((EqExp) congiunto).b;
				op = '=';
			} else if (congiunto instanceof BinOpExp) {
				BinOpExp b = (BinOpExp) congiunto;
				sx = b.a;
				dx = b.b;
				if (b.op instanceof LtOp) op = '<';
				else if (b.op instanceof LeOp) op = 'l';
				else if (b.op instanceof GtOp) op = '>';
				else if (b.op instanceof GeOp) op = 'g';
				else continue;
			} else
				continue;
			int i = posizioneChiave(sx, key, keyCor, keyTab);
			if (i < 0) {
				// attributo a destra: valore op attributo
				i = posizioneChiave(dx, key, keyCor, keyTab);
				if (i < 0)
					continue;
				Phrase t = sx;
				sx = dx;
				dx = t;
				// The operator is mirrored along with the swap: 5 < a becomes a > 5.
				if (op == '<') op = '>';
				else if (op == 'l') op = 'g';
				else if (op == '>') op = '<';
				else if (op == 'g') op = 'l';
			}
			// Integer keys compare numerically; others compare as strings, where "10" sorts before
			// "9".
			boolean intero = keyType.elementAt(i).toString().equals("integer");
			String val = valore(dx, venv, intero);
			if (val == null)
				continue;
			// Strict bounds are kept inclusive: a > 3 gives low 3, and a = 3 is then dropped by
			// condIdxFilter. Each side keeps its tightest value: a > 3 AND a > 7 gives 7.
			if (op == '=' || op == '>' || op == 'g')
				if (basso[i] == null || confronta(val, basso[i], intero) > 0)
					basso[i] = val;
			if (op == '=' || op == '<' || op == 'l')
				if (alto[i] == null || confronta(val, alto[i], intero) < 0)
					alto[i] = val;
		}

		Vector sinistra = new Vector();
		Vector destra = new Vector();
		for (int i = 0; i < n; i++) {
			boolean intero = keyType.elementAt(i).toString().equals("integer");
			// Bounds that cross, e.g. a >= 7 AND a <= 4, make the condition unsatisfiable, and
			// open starts no scan.
			if (basso[i] != null && alto[i] != null
					&& new Between(basso[i], alto[i], intero ? "integer" : "string", true, true).isEmpty())
				vuota = true;
		}
		for (int i = 0; i < n; i++) {
			boolean intero = keyType.elementAt(i).toString().equals("integer");
			// Leading attributes fixed to one value extend both keys; the first attribute that is
			// not fixed adds its bounds and ends the loop, so later attributes never narrow the
			// range.
			if (basso[i] != null && alto[i] != null && confronta(basso[i], alto[i], intero) == 0) {
				sinistra.addElement(basso[i]);
				destra.addElement(alto[i]);
				continue;
			}
			boolean desc = ((Boolean) keyDesc.elementAt(i)).booleanValue();
			// On a desc attribute the index runs from high to low, so the upper bound starts the
			// scan.
			String primo = desc ? alto[i] : basso[i];
			String ultimo = desc ? basso[i] : alto[i];
			Vector s = (Vector) sinistra.clone();
			Vector d = (Vector) destra.clone();
			if (primo != null)
				s.addElement(primo);
			if (ultimo != null)
				d.addElement(ultimo);
			sinistra = s;
			destra = d;
			break;
		}
		// A side with no bound at all uses the index's own min or max.
		if (sinistra.size() == 0)
			sinistra = min;
		if (destra.size() == 0)
			destra = max;
		risultato.addElement(Boolean.valueOf(vuota));
		risultato.addElement(sinistra);
		risultato.addElement(destra);
		return risultato;
	}

	private static void congiunti(Expression cond, Vector v) {
		// Only top-level AND is split; an OR stays one conjunct and is ignored later. A null cond
		// gives no conjuncts.
		if (cond instanceof AndExp) {
			congiunti(((AndExp) cond).getLeftOperand(), v);
			congiunti(((AndExp) cond).getRightOperand(), v);
		} else if (cond != null)
			v.addElement(cond);
	}

	private static int posizioneChiave(Phrase p, Vector key, Vector keyCor, Vector keyTab) {
		// Aliases and aggregate references are never key attributes.
		if (!(p instanceof IdeExp) || p instanceof AsIdeExp || ((IdeExp) p).isAggregFunction())
			return -1;
		String nome = ((IdeExp) p).name;
		for (int i = 0; i < key.size(); i++)
			if (nome.equals(key.elementAt(i)) || nome.equals(keyTab.elementAt(i))
					|| (keyCor.size() > i && nome.equals(keyCor.elementAt(i))))
				return i;
		return -1;
	}

	// valore come stringa; null se non valutabile, nullo o non intero per un attributo intero
	private static String valore(Phrase p, TyEnvVal venv, boolean intero) {
		if (!(p instanceof Expression))
			return null;
		try {
			Value v = ((Expression) p).eval(venv);
			if (v == null || v instanceof NullVal)
				return null;
			String s = v.toString();
			if (s.equals(K.NULL_FLD))
				return null;
			// la stringa vuota sta nell'indice come VOID_FLD
			if (s.length() == 0)
				return K.VOID_FLD;
			if (intero)
				Integer.parseInt(s);
			return s;
		} catch (Exception e) {
			return null;
		}
	}

	private static int confronta(String x, String y, boolean intero) {
		// Both strings come from valore, which has already checked that they parse.
		if (intero)
			return Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
		return x.compareTo(y);
	}
}
