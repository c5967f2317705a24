package GestoreIteratori.IteratoriHeapFile;

import TorvoLor.GenericHeapFile;
import TorvoLor.Rid;

/**
 * Scansione all'indietro, dall'ultimo record del file al primo.
 */
public class BackScanHeapFile extends IteratoreHeapFile {

	public BackScanHeapFile(GenericHeapFile hf) {
		this.hf = hf;
		HFS_reset();
	}

	/** Parte dal rid indicato, compreso, e va all'indietro. */
	public BackScanHeapFile(GenericHeapFile hf, Rid inizio) {
		this.hf = hf;
		corrente = inizio;
	}

	public void HFS_next() {
		if (corrente != null) {
			// The scan ends when HF_getPrevRid gives null.
			corrente = hf.HF_getPrevRid(corrente);
		}
	}

	/** Torna all'ultimo record del file. */
	public void HFS_reset() {
		corrente = hf.HF_getLastRid();
	}
}
