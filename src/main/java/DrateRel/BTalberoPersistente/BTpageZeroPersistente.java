package DrateRel.BTalberoPersistente;

import TorvoLor.Pid;

import DrateRel.GSalbero.GSalberoPersistente.GSpageZeroPersistente;
import DrateRel.GSalbero.GSattributo;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Dizionario (pagina 0, tipo "D") di un indice B-albero. Dopo i campi comuni di
 * GSpageZeroPersistente conserva, per ogni attributo della chiave, il valore minimo e il
 * massimo inseriti (come stringhe, liste separate da RECORD_DLM, un RECORD_DLM solo se vuote)
 * e il fattore di riempimento dell'albero, che alla riapertura non si potrebbe riavere altrimenti.
 * Se minimi e massimi non stanno nella pagina, i valori stringa vengono accorciati; gli interi
 * restano interi.
 */
public class BTpageZeroPersistente extends GSpageZeroPersistente {

	private Vector minValAttr;
	private Vector maxValAttr;
	private float fattRiemp;

	public BTpageZeroPersistente(StringTokenizer paginaComeStringa, Pid pid) {
		super(paginaComeStringa, pid);
		// The minimum list comes first and the maximum list second, in the same order toString
		// writes them. Both follow the common fields that the super constructor has already
		// consumed.
		minValAttr = leggiLista(paginaComeStringa);
		maxValAttr = leggiLista(paginaComeStringa);
		// la pagina vuota costruita dal buffer non ha il fattore di riempimento: resta 0
		if (paginaComeStringa.hasMoreTokens())
			fattRiemp = Float.parseFloat(paginaComeStringa.nextToken());
		else
			fattRiemp = 0;
	}

	/**
	 * Returns an empty list when no token is left or when the token is a lone RECORD_DLM. For
	 * example, the sequence a, delimiter, delimiter, b, delimiter gives three values: a, an empty
	 * value, and b.
	 */
	private static Vector leggiLista(StringTokenizer strDaPage) {
		Vector lista = new Vector();
		if (!strDaPage.hasMoreTokens())
			return lista;
		String testo = strDaPage.nextToken();
		if (testo.equals(K.RECORD_DLM))
			return lista;
		// ogni valore, anche vuoto, e' chiuso da RECORD_DLM
		StringTokenizer valori = new StringTokenizer(testo, K.RECORD_DLM, true);
		String valore = "";
		while (valori.hasMoreTokens()) {
			String tok = valori.nextToken();
			if (K.RECORD_DLM.indexOf(tok) >= 0) {
				lista.addElement(valore);
				valore = "";
			} else
				valore = tok;
		}
		// A last value with no closing delimiter is still kept. An empty tail adds nothing.
		if (valore.length() > 0)
			lista.addElement(valore);
		return lista;
	}

	public String toString() {
		// la parte comune, senza il riempimento fino alla fine della pagina
		String comune = super.toString();
		int fine = comune.length();
		while ((fine > 0) && comune.substring(fine - 1, fine).equals(K.DATA_DLM))
			fine--;
		String fattore = K.DATA_DLM + String.valueOf(fattRiemp) + K.DATA_DLM;
		// Space left for the two lists. The 2 covers the two DATA_DLM written before min and
		// before max. For example, if the common part ends at 300 and fattore is 5 characters
		// long, spazio is 500 - 300 - 5 - 2 = 193.
		int spazio = 500 - fine - fattore.length() - 2;

		// lunghezza massima dei valori stringa: la piu' grande con cui tutto sta nella pagina
		int lungMax = 0;
		for (int i = 0; i < minValAttr.size(); i++)
			lungMax = Math.max(lungMax, ((String) minValAttr.elementAt(i)).length());
		for (int i = 0; i < maxValAttr.size(); i++)
			lungMax = Math.max(lungMax, ((String) maxValAttr.elementAt(i)).length());
		String min = scriviLista(minValAttr, lungMax);
		String max = scriviLista(maxValAttr, lungMax);
		// Shortens every string value by one character per step until both lists fit. The loop
		// stops at 1, so each string keeps at least one character.
		while ((min.length() + max.length() > spazio) && (lungMax > 1)) {
			lungMax--;
			min = scriviLista(minValAttr, lungMax);
			max = scriviLista(maxValAttr, lungMax);
		}

		StringBuffer ris = new StringBuffer(comune.substring(0, fine));
		ris.append(K.DATA_DLM + min + K.DATA_DLM + max + fattore);
		K.extendToPageSize(ris);
		return ris.toString();
	}

	private String scriviLista(Vector lista, int lungMax) {
		if (lista.size() == 0)
			return K.RECORD_DLM;
		StringBuffer ris = new StringBuffer();
		for (int i = 0; i < lista.size(); i++) {
			String valore = (String) lista.elementAt(i);
			// A position beyond the key's attribute count is not a string, so it is never cut.
			if (eStringa(i) && (valore.length() > lungMax))
				valore = valore.substring(0, lungMax);
			ris.append(valore + K.RECORD_DLM);
		}
		return ris.toString();
	}

	/**
	 * Position i in the min and max lists is the i-th attribute of GSPZ_getAttributi.
	 */
	private boolean eStringa(int i) {
		return (i < GSPZ_getAttributi().size()) && (((BTattributo) GSPZ_getAttributi().elementAt(i)).getTipo() == 's');
	}

	public String getIdePageZero() {
		return "D";
	}

	public GSattributo GSPZ_creaAttributo(StringTokenizer strAttributo) {
		return new BTattributo(strAttributo);
	}

	public Vector GSPZ_getMinValAttr() {
		return minValAttr;
	}

	public Vector GSPZ_getMaxValAttr() {
		return maxValAttr;
	}

	/**
	 * The vector is stored as given, not copied. setDirty makes the new value get written.
	 */
	public void GSPZ_updMinValAttr(Vector _minValAttr) {
		minValAttr = _minValAttr;
		setDirty();
	}

	public void GSPZ_updMaxValAttr(Vector _maxValAttr) {
		maxValAttr = _maxValAttr;
		setDirty();
	}

	public float GSPZ_getFattRiemp() {
		return fattRiemp;
	}

	public void GSPZ_updFattRiemp(float _fattRiemp) {
		fattRiemp = _fattRiemp;
		setDirty();
	}
}
