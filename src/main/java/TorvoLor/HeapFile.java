package TorvoLor;

import BeldeRel.GMP;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.GestorePagine.Page;

/**
 * Heap file senza transazioni (come Utility.BD per GenericBD): creazione, cancellazione, apertura.
 */
public class HeapFile extends GenericHeapFile {

	public HeapFile(String path, String bd, String nome) {
		super(path, bd, nome);
	}

	/** Crea il file con la sola pagina 0 di intestazione. */
	public static void HF_create(String path, String bd, String nome) {
		synchronized (GestoreDelBuffer.class) {
			GMP.GM_createFile(path, bd, nome);
			int ide = GMP.GM_openFile(path, bd, nome);
			// The header page 0 is created through the buffer and unpinned at once. The file has
			// no data pages until the first insert.
			Page zero = GestoreDelBuffer.GB_getNewPage(ide, "Z");
			zero.unpinPage();
		}
	}

	/** GM_destroyFile toglie anche le pagine del file dal buffer. */
	public static void HF_drop(String path, String bd, String nome) {
		synchronized (GestoreDelBuffer.class) {
			GMP.GM_destroyFile(path, bd, nome);
		}
	}
}
