package DrateRel.GSalbero;

/**
 * Penalty held as a String; the default one is the empty string.
 */
public class GSpenalty implements GSconstants {

	/**
	 * Classe utilizzata per quantificare l'utilita' di mettere un elemento come
	 * figlio di un sotto-albero o di un altro. This class will be derived from
	 * extended GiST implementation classes. (If you don't have opinions on how
	 * penalties are calculated, you won't need to use this class much.)
	 * 
	 */

	private String amount;

	public GSpenalty() {
		amount = "";
	}

	public GSpenalty(String _amount) {
		amount = _amount;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * Always false, so no penalty ever ranks below another and any choice based on it keeps the
	 * first candidate.
	 */
	public boolean lessThan(GSpenalty p){
		// per ora restituisce sempre false
		//QUI E DA RIFARE SU MISURA PER NOI
		return false;
	}

	public void setAmount(String _amount) {
		this.amount = _amount;
	}
}
