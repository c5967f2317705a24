package Utility;

/**
 * Costanti comuni del gestore della memoria: delimitatori delle pagine e dei record, marcatori
 * dei rid, segnaposto per i campi nulli o vuoti, valori sentinella delle chiavi, e alcune
 * funzioni di utilita' sulle stringhe.
 */
public class K {

	/** Dimensione di una pagina in caratteri (su disco 2 byte per carattere). */
	private static final int PAGE_SIZE = 500;

	/** Separa i campi della pagina; e' anche il carattere di riempimento fino a PAGE_SIZE. */
	public static final String DATA_DLM = "\u0001";
	/** Separa i record di una pagina, le entry dei nodi e gli attributi. */
	public static final String RECORD_DLM = "\u0002";
	/** Separa i campi di un record. */
	public static final String FIELD_DLM = "\u0003";

	/** Valore NULL di un campo. */
	public static final String NULL_FLD = "\u0004";
	/** Stringa vuota (un campo vuoto sparirebbe nella tokenizzazione). */
	public static final String VOID_FLD = "\u0005";

	public static final Integer MIN_VAL_INT = Integer.valueOf(Integer.MIN_VALUE);
	public static final Integer MAX_VAL_INT = Integer.valueOf(Integer.MAX_VALUE);
	public static final String MIN_VAL_STR = "\u0000";
	public static final String MAX_VAL_STR = "\uffff\uffff\uffff";

	/** Marcatori (primo carattere) dei record memorizzati nelle pagine del heap file. */
	public static final String RID_STRT = "R";        // record con rid (o rid di inoltro)
	public static final String RID_STRT_MV = "M";     // copia spostata di un record corto
	public static final String RID_STRT_BLR = "B";    // inizio di record lungo
	public static final String RID_STRT_BLR_MV = "b"; // inizio di record lungo spostato
	public static final String RID_STRT_PLR = "P";    // parte intermedia di record lungo
	public static final String RID_STRT_ELR = "E";    // ultima parte di record lungo
	public static final String RID_STRT_SLF = "S";    // inizio di campo lungo
	public static final String RID_STRT_PLF = "F";    // parte di campo lungo
	public static final String RID_STRT_BLF = "C";    // campo lungo all'inizio del record
	public static final String RID_STRT_BLF_MV = "c"; // idem, spostato

	/** Vero quando il programma gira come server: niente finestre di dialogo. */
	public static boolean server = false;

	private static int contatoreNomi = 0;

	/**
	 * Allinea s a destra su n caratteri riempiendo di '0' (il segno resta in testa);
	 * non tronca mai, il risultato viene riletto con Integer.parseInt.
	 */
	public static String fixedString(String s, int n) {
		String segno = "";
		if (s.startsWith("-")) {
			segno = "-";
			s = s.substring(1);
		}
		StringBuffer ris = new StringBuffer(segno);
		for (int i = s.length() + segno.length(); i < n; i++) {
			ris.append('0');
		}
		ris.append(s);
		return ris.toString();
	}

	/** Riempie la pagina con DATA_DLM fino a PAGE_SIZE caratteri. */
	public static void extendToPageSize(StringBuffer pagina) {
		while (pagina.length() < PAGE_SIZE) {
			pagina.append(DATA_DLM);
		}
	}

	/** Suffisso unico per i nomi dei file temporanei. */
	public static synchronized String nameRnd() {
		contatoreNomi++;
		return System.currentTimeMillis() + "_" + contatoreNomi;
	}
}
