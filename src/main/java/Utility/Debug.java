package Utility;

/**
 * Tracce di debug: stampate solo quando level e' maggiore di 0 (i chiamanti controllano il livello).
 */
public class Debug {

	/**
	 * Public and mutable; stampa itself never tests it and always prints to System.err.
	 */
	public static int level = 0;

	public static void stampa(String messaggio) {
		System.err.println(messaggio);
	}
}
