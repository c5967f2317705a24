package Utility;

/**
 * Segnala gli errori di ingresso/uscita del gestore dei file (GMP). Ritorna sempre normalmente:
 * GMP prosegue dopo la segnalazione.
 */
public class GestoreErroriGMR {

	public static void ioError(String dove) {
		// Only prints; nothing is thrown, so the calling operation goes on after a failure.
		System.err.println("Errore di I/O in " + dove);
	}
}
