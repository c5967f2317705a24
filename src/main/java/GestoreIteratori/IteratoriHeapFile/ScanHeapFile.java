package GestoreIteratori.IteratoriHeapFile;

import TorvoLor.GenericHeapFile;
import TorvoLor.Rid;

/**
 * Scansione in avanti, nell'ordine del file (ordine di inserimento per un file appena riempito).
 */
public class ScanHeapFile extends IteratoreHeapFile {

	public ScanHeapFile(GenericHeapFile hf) {
		this.hf = hf;
		HFS_reset();
	}

	/** Parte dal rid indicato, compreso. */
	public ScanHeapFile(GenericHeapFile hf, Rid inizio) {
		// A null inizio makes the scan done at once. The rid is not checked.
		this.hf = hf;
		corrente = inizio;
	}

	public void HFS_next() {
		if (corrente != null) {
			// The scan ends when HF_getNextRid gives null.
			corrente = hf.HF_getNextRid(corrente);
		}
	}

	/** Torna al primo record del file. */
	public void HFS_reset() {
		corrente = hf.HF_getFirstRid();
	}
}
