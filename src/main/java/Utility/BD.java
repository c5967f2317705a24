package Utility;

import BeldeRel.GMP;

/**
 * Creazione e distruzione delle data base (directory), senza transazioni.
 */
public class BD {

	public static void createBD(String path, String nome) {
		// Delegates straight to GMP; no transaction is opened around the creation.
		GMP.GM_createBD(path, nome);
	}

	/** GM_destroyFile toglie dal buffer le pagine di ogni file cancellato. */
	public static void destroyBD(String path, String nome) {
		GMP.GM_destroyBD(path, nome);
	}
}
