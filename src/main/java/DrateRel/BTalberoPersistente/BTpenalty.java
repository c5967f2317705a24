package DrateRel.BTalberoPersistente;

import DrateRel.GSalbero.GSpenalty;

/**
 * Penalita' del B-albero, calcolata da BTentryPersistente.Penalty: "sx" se la chiave
 * precede l'intervallo del figlio, "ce" se vi cade dentro, "dx" se lo segue (o ne
 * raggiunge il limite superiore e va messa dopo).
 * GS.searchMinPenalty scorre i figli in ordine e cambia scelta solo quando lessThan
 * e' vero: vince il primo "ce"; se la chiave sta oltre tutti gli intervalli, ogni "dx"
 * prende il posto del precedente e viene scelto l'ultimo figlio; un "sx" non sostituisce mai.
 */
public class BTpenalty extends GSpenalty {

	public BTpenalty(String _amount) {
		super(_amount);
	}

	/**
	 * "ce" beats "dx" and "sx". "dx" beats only another "dx", so a later "dx" replaces an earlier
	 * one. "sx" never wins.
	 */
	public boolean lessThan(GSpenalty p) {
		if (getAmount().equals("ce"))
			return p.getAmount().equals("dx") || p.getAmount().equals("sx");
		if (getAmount().equals("dx"))
			return p.getAmount().equals("dx");
		return false;
	}
}
