package DrateRel.GSalbero.GSalberoPersistente;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.GestorePagine.Page;
import TorvoLor.Pid;

/**
 * Tramite fra le pagine dell'albero GS persistente e il gestore del buffer: le richieste
 * passano direttamente a GestoreDelBuffer, lo stesso buffer su cui GSnodePagePersistente
 * chiama GB_unpinPage.
 */
public class GStoGestoreMemoria {

	// la pagina torna fissata: chi la chiede deve poi rilasciarla
	public static Page getAndPinPage(Pid pid) {
		return GestoreDelBuffer.GB_getAndPinPage(pid);
	}

	/**
	 * Each getAndPinPage or getNewPage needs exactly one unpinPage. The buffer never evicts a
	 * pinned page.
	 */
	public static void unpinPage(Pid pid) {
		GestoreDelBuffer.GB_unpinPage(pid);
	}

	// nuova pagina vuota del tipo indicato ("D" dizionario, "I" nodo) in coda al file
	public static Page getNewPage(int fileIde, String tipo) {
		// The page is returned pinned once.
		return GestoreDelBuffer.GB_getNewPage(fileIde, tipo);
	}
}
