package GestoreIteratori.IteratoriHeapFile;

import TorvoLor.GenericHeapFile;
import TorvoLor.Rid;

/**
 * Iteratore sui record di un heap file. Tiene solo il rid corrente, cosi' il file puo' essere
 * modificato durante la scansione; HFS_isDone e' vero quando non c'e' un record corrente.
 */
public abstract class IteratoreHeapFile {

	protected GenericHeapFile hf;

	/**
	 * null means the scan is finished.
	 */
	protected Rid corrente;

	public boolean HFS_isDone() {
		return corrente == null;
	}

	public Rid HFS_getCurrent() {
		return corrente;
	}

	public abstract void HFS_next();

	public abstract void HFS_reset();

	/** Il file resta aperto: lo chiude chi l'ha aperto. */
	public void HFS_close() {
		// This only clears the position. In the shown subclasses, a later HFS_reset starts the
		// scan again.
		corrente = null;
	}
}
