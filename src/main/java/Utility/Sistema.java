package Utility;

import BeldeRel.GMP;

import GestAffid.GestoreAffidabilita;

import GestoreBuffer.GestoreDelBuffer;

import java.io.File;

/**
 * Avvio e chiusura del gestore della memoria.
 */
public class Sistema {

	private static boolean avviato = false;

	/** Crea JRS_directory, legge $SYSDB$ e prepara buffer e transazioni; una seconda chiamata non fa nulla. */
	public static void start() {
		// start and terminate share this lock and the avviato flag, so they never run interleaved.
		synchronized (GestoreDelBuffer.class) {
			if (avviato) {
				return;
			}
			// mkdirs creates missing parents and just returns false when the directory already
			// exists.
			new File("JRS_directory").mkdirs();
			GMP.GM_start();
			GestoreDelBuffer.GB_start();
			GestoreAffidabilita.start();
			avviato = true;
		}
	}

	/**
	 * Annulla la transazione aperta, scrive le pagine modificate e chiude i file; GM_terminate
	 * per ultimo, perche' dopo GMP non conosce piu' i file.
	 */
	public static void terminate() {
		synchronized (GestoreDelBuffer.class) {
			if (!avviato) {
				return;
			}
			// Shutdown runs the start steps in reverse order.
			GestoreAffidabilita.terminate();
			GestoreDelBuffer.GB_terminate();
			GMP.GM_terminate();
			avviato = false;
		}
	}
}
