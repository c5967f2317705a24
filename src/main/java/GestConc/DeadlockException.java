package GestConc;

/**
 * Sollevata quando l'attesa di un lock chiuderebbe un ciclo (stallo).
 */
public class DeadlockException extends Exception {

	/**
	 * This is a checked exception, so callers must catch or declare it.
	 */
	public DeadlockException() {
		super();
	}

	public DeadlockException(String messaggio) {
		super(messaggio);
	}
}
