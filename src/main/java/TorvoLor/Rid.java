package TorvoLor;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

/**
 * Identificatore di record: numero di pagina e posizione (da 1) nella pagina; il file non ne fa
 * parte. Come testo e' un marcatore seguito da 6 caratteri in base 36 (4 per la pagina, 2 per la
 * posizione); un marcatore senza indirizzo indica nessun rid.
 * Un Rid e' anche il record memorizzato in una pagina: il campo 0 e' il rid, gli altri campi sono
 * i dati dell'utente. Un Rid con il solo campo 0 e un indirizzo e' un rinvio alla copia spostata.
 */
public class Rid extends Record {

	private int pageNumber;

	private int posizione;

	public Rid(int pageNumber, int posizione) {
		// Page 1, position 2 give RID_STRT plus "0001" and "02", which the text constructor parses
		// back to 1 and 2.
		super(K.RID_STRT + indirizzo(pageNumber, posizione));
		this.pageNumber = pageNumber;
		this.posizione = posizione;
	}

	private Rid(String testo) {
		super(testo);
		// Any marker is accepted, since only the first character is dropped; with no fields the
		// address stays empty.
		String ind = (campi == null) ? "" : campi[0].substring(1);
		// A shorter address leaves page and position at 0, which haIndirizzo reads as no rid.
		if (ind.length() >= 6) {
			pageNumber = Integer.parseInt(ind.substring(0, 4), 36);
			posizione = Integer.parseInt(ind.substring(4, 6), 36);
		}
	}

	/** Accetta un rid nudo o un intero record memorizzato, con qualunque marcatore in testa. */
	public static Rid toRid(String testo) {
		return new Rid(testo);
	}

	private static String indirizzo(int pageNumber, int posizione) {
		// Padding never truncates, so pages must stay below 36^4 (1679616) and positions below
		// 36^2 (1296) to fit four and two characters.
		return K.fixedString(Integer.toString(pageNumber, 36), 4) + K.fixedString(Integer.toString(posizione, 36), 2);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPosizione() {
		return posizione;
	}

	/** Vero se il testo del rid porta un indirizzo. */
	public boolean haIndirizzo() {
		return pageNumber != 0;
	}

	/** Confronta prima la pagina, poi la posizione: -1, 0 o +1. */
	public int compares(Rid altro) {
		if (pageNumber != altro.pageNumber) {
			return (pageNumber < altro.pageNumber) ? -1 : 1;
		}
		if (posizione != altro.posizione) {
			return (posizione < altro.posizione) ? -1 : 1;
		}
		return 0;
	}

	public boolean equals(Object o) {
		// Only page and position count; the marker and user fields are ignored.
		return (o instanceof Rid) && compares((Rid) o) == 0;
	}

	public int hashCode() {
		return pageNumber * 1297 + posizione;
	}

	/** Un rid nudo non ha FIELD_DLM in coda; un record con dati si riscrive come e' stato letto. */
	public String toString() {
		if (fieldCount == 0) {
			return K.FIELD_DLM;
		}
		StringBuffer ris = new StringBuffer();
		// The marker is rebuilt from isMoved, so only RID_STRT or RID_STRT_MV is written back.
		ris.append((isMoved() ? K.RID_STRT_MV : K.RID_STRT) + campi[0].substring(1));
		for (int i = 1; i < fieldCount; i++) {
			ris.append(K.FIELD_DLM + campi[i]);
		}
		if (fieldCount > 1) {
			ris.append(K.FIELD_DLM);
		}
		return ris.toString();
	}

	public String toPrint() {
		return "(" + pageNumber + "," + posizione + ")";
	}
}
