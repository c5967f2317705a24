package GestoreIteratori.IteratoriIndiciB;

import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.BTentryPersistente;
import DrateRel.BTalberoPersistente.BTkeyField;
import DrateRel.BTalberoPersistente.BTkeyPersistente;
import DrateRel.BTalberoPersistente.BTpersistente;
import DrateRel.BTalberoPersistente.Index;
import DrateRel.GSalbero.GSexception;
import DrateRel.GSalbero.GSnodePage;
import DrateRel.GSalbero.IteratoreIndex;

import Utility.Elemento;
import Utility.K;

import java.util.Vector;

/**
 * Scansione di un indice B-albero sulle entry con chiaveSx <= chiave <= chiaveDx, estremi
 * compresi, nell'ordine dell'indice (il criterio 'd' di un attributo rovescia il confronto).
 * Una chiave con meno attributi dell'indice vale come prefisso; una chiave null lascia aperto
 * quel lato. Le entry che soddisfano l'intervallo si raccolgono all'apertura (e a IS_reset),
 * cosi' le modifiche fatte all'indice durante la scansione non la disturbano.
 */
public class ScanIndex extends IteratoreIndex {

	private Vector entries;
	private int posizione;

	public ScanIndex(Index idx, Vector leftKey, Vector rightKey) throws GSexception.InvalidKeyException {
		super(idx, leftKey, rightKey);
		currentIndex = idx;
		// A null key stays null and leaves that side of the range open.
		currentLeftKey = creaChiave(idx.getIndice(), leftKey);
		currentRightKey = creaChiave(idx.getIndice(), rightKey);
		IS_reset();
	}

	private static BTkeyPersistente creaChiave(BTpersistente albero, Vector chiave) throws GSexception.InvalidKeyException {
		if (chiave == null)
			return null;
		// More attributes than the index has is rejected. Fewer are allowed and act as a prefix.
		if (chiave.size() > albero.getPageZero().GSPZ_getAttributi().size())
			throw new GSexception.InvalidKeyException("chiave con numero errato di attributi!");
		BTkeyField campo = new BTkeyField(chiave, albero);
		// The same field is used as both bounds, so the key is a single point.
		return new BTkeyPersistente(campo, campo);
	}

	public void IS_reset() {
		entries = new Vector();
		BTpersistente albero = ((Index) currentIndex).getIndice();
		// The whole result is collected now. Later changes to the index do not reach this scan
		// until the next reset.
		raccogli(albero, albero.getPageZero().GSPZ_getRoot());
		posizione = 0;
		currentElement = entries.isEmpty() ? null : (BTentryPersistente) entries.elementAt(0);
	}

	public void IS_next() {
		if (currentElement == null)
			return;
		// Once the scan is past the end, currentElement stays null.
		posizione++;
		currentElement = (posizione < entries.size()) ? (BTentryPersistente) entries.elementAt(posizione) : null;
	}

	public Elemento IS_getCurrent() {
		if (currentElement == null)
			return null;
		BTkeyField campo = ((BTkeyPersistente) currentElement.getKey()).getUpperBound();
		Vector chiave = new Vector();
		for (int i = 0; i < campo.size(); i++) {
			Object valore = campo.elementAt(i);
			// l'intero null sta nell'indice come MIN_VAL_INT
			if ((valore instanceof Integer) && (((Integer) valore).intValue() == K.MIN_VAL_INT.intValue()))
				chiave.addElement(K.NULL_FLD);
			else
				chiave.addElement(valore.toString());
		}
		return new Elemento(chiave, (Rid) currentElement.getData());
	}

	/**
	 * Visita in ordine il sottoalbero di N; salta i figli che finiscono prima di chiaveSx e
	 * restituisce false appena una foglia supera chiaveDx (le entry seguenti la superano tutte).
	 */
	private boolean raccogli(BTpersistente albero, GSnodePage N) {
		BTkeyField sx = (currentLeftKey == null) ? null : ((BTkeyPersistente) currentLeftKey).getLowerBound();
		// Both bounds are built from one field, so the lower bound equals the upper bound.
		BTkeyField dx = (currentRightKey == null) ? null : ((BTkeyPersistente) currentRightKey).getLowerBound();
		for (int i = 0; i < N.getNumEntries(); i++) {
			BTentryPersistente entry = (BTentryPersistente) N.getEntry(i);
			BTkeyField chiave = ((BTkeyPersistente) entry.getKey()).getUpperBound();
			// In an inner node the key ends the child's range, so a child lying wholly before
			// chiaveSx is skipped.
			if ((sx != null) && (chiave.sec_compares(sx, albero) < 0))
				continue;
			if (N.getLevel() == 0) {
				// The first leaf key past chiaveDx stops the whole visit, because false propagates
				// up to every caller.
				if ((dx != null) && (chiave.sec_compares(dx, albero) > 0))
					return false;
				entries.addElement(entry);
			} else {
				GSnodePage figlio = entry.getPtr();
				boolean continua = raccogli(albero, figlio);
				// The child is unpinned even when the visit stops early.
				figlio.unpinNode();
				if (!continua)
					return false;
			}
		}
		return true;
	}
}
