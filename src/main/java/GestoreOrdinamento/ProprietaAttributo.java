package GestoreOrdinamento;

/**
 * Un attributo della chiave di ordinamento: posizione del campo nel record (da 1),
 * tipo ('s' stringa, altrimenti intero) e criterio ('c' crescente, altrimenti decrescente).
 */
public class ProprietaAttributo {

	private int posizione;
	private char tipo;
	private char criterio;

	/**
	 * No check on the values: any tipo other than 's' counts as integer and any criterio other
	 * than 'c' as descending.
	 */
	public ProprietaAttributo(int posizione, char tipo, char criterio) {
		this.posizione = posizione;
		this.tipo = tipo;
		this.criterio = criterio;
	}

	public int getPosizione() {
		return posizione;
	}

	public char getTipo() {
		return tipo;
	}

	public char getCriterio() {
		return criterio;
	}
}
