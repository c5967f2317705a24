package DrateRel.GSalbero;

/**
 * Holder for the checked exceptions of the index tree; each keeps its text in a public message
 * field, not in the Throwable message, so getMessage() returns null.
 */
public class GSexception {

	public static class DuplicateKeysException extends Exception{
		//GESTIRE LA TUPLA DENTRO L'ECCEZIONE COME QUALE ATTRIBUTI SONO DUPLICATI
		public String message;
		public DuplicateKeysException(String _message){
			message = _message;
		}
	}

	public static class LongKeyException extends Exception{
		//GESTIRE LA CHIAVE DENTRO L'ECCEZIONE
		public String message;
		public LongKeyException (String _message){
			message = _message;
		}
	}

	public static class InvalidKeyException extends Exception{
		public String message;
		public InvalidKeyException (String _message){
			message = _message;
		}
	}
	
	public static class NotFoundKeyException extends Exception{
		public String message;
		public NotFoundKeyException (String _message){
			message = _message;
		}
	}

}
