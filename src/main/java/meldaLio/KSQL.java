package meldaLio;

import GestConc.TransId;
import Utility.K;

/**
 * Costanti e stato globale dell'interprete SQL.
 * transId e' la transazione in cui lavorano catalogo e heap file: TransId("-1") vuol dire
 * nessuna transazione. newtransId e' riempito da BEGIN TRANSACTION; l'interprete lo copia in
 * transId e accende activeTrans.
 * I record *_REC e REC_* descrivono le relazioni di catalogo in SYSTABLES e SYSCOLUMNS
 * (insertCatalogueInfo delle classi GC_SYS*), con i campi separati da K.FIELD_DLM.
 */
public class KSQL {

	// transazioni
	public static TransId transId = new TransId("-1");
	public static TransId newtransId = new TransId("-1");
	public static boolean activeTrans = false;

	/**
	 * The fallback "\n" applies only when the property is not set.
	 */
	public static String lineSeparator = System.getProperty("line.separator", "\n");

	// prompt dell'interprete (prompt2 per le righe che continuano un comando)
	public static String prompt = "SQL> ";
	public static String prompt2 = "  -> ";

	// parole riservate usate dai parser
	public static final String[] SET_OPERATORS = {"union", "intersect", "except"};
	public static final String[] BOOLVALS = {"true", "false"};
	public static final String[] AGGR_FUN = {"count", "min", "max", "sum", "avg"};
	public static final String[] KIND_OF_KEY = {"primary", "foreign", "unique"};

	// relazioni di catalogo
	public static final String[] SYSTABLES = {"SYSTABLES", "SYSCOLUMNS", "SYSVIEWS", "SYSINDEXES",
		"SYSKEYS", "SYSREFERENCES", "SYSFOREIGNKEYS"};

	// dimensioni in byte dei tipi base
	public static final int INTEGER_SIZE = 4;
	public static final int BOOL_SIZE = 1;

	/**
	 * Every field is followed by K.FIELD_DLM, the last one too, so a record of n fields ends with
	 * the delimiter. An empty array gives an empty string.
	 */
	private static String rec(String[] campi) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < campi.length; i++)
			s.append(campi[i] + K.FIELD_DLM);
		return s.toString();
	}

	/**
	 * A table record is: name, type "T", column count, pages 0, records 0, record length. For
	 * example, SYSTABLES gets 30+1+3*4+4 = 47 bytes and SYSCOLUMNS gets 30+30+4+20+1+1 = 86.
	 */
	private static String tab(String nome, int nCol, int lReg) {
		return rec(new String[] {nome, "T", String.valueOf(nCol), "0", "0", String.valueOf(lReg)});
	}

	/**
	 * A column record is: name, table, 1-based position, type text, null allowed ("T"/"F"), part
	 * of the key ("T"/"F").
	 */
	private static String col(String nome, String tabella, int pos, String tipo, String isNull, String isKey) {
		return rec(new String[] {nome, tabella, String.valueOf(pos), tipo, isNull, isKey});
	}

	// SYSTABLES: nome, tipo, colonne, pagine, record, lunghezza record
	public static final String SYSTABLE_REC = tab("SYSTABLES", 6, 30 + 1 + 3 * INTEGER_SIZE + INTEGER_SIZE);
	/**
	 * The positions 1..6 must match the column count given to tab for the same relation.
	 */
	public static final String REC_TABNAME = col("TABNAME", "SYSTABLES", 1, "varchar(30)", "F", "T");
	public static final String REC_TYPE = col("TYPE", "SYSTABLES", 2, "varchar(1)", "F", "F");
	public static final String REC_COLCOUNT = col("COLCOUNT", "SYSTABLES", 3, "integer", "F", "F");
	public static final String REC_NPAG = col("NPAGES", "SYSTABLES", 4, "integer", "F", "F");
	public static final String REC_NREG = col("NRECORDS", "SYSTABLES", 5, "integer", "F", "F");
	public static final String REC_LREG = col("RECLENGTH", "SYSTABLES", 6, "integer", "F", "F");

	// SYSCOLUMNS: nome, tabella, posizione, tipo, null ammesso, chiave
	public static final String SYSCOLS_REC = tab("SYSCOLUMNS", 6, 30 + 30 + INTEGER_SIZE + 20 + 1 + 1);
	public static final String REC_NAME = col("COLNAME", "SYSCOLUMNS", 1, "varchar(30)", "F", "T");
	public static final String REC_TABLE = col("TABNAME", "SYSCOLUMNS", 2, "varchar(30)", "F", "T");
	public static final String REC_COLNUM = col("COLNO", "SYSCOLUMNS", 3, "integer", "F", "F");
	public static final String REC_COLTYPE = col("COLTYPE", "SYSCOLUMNS", 4, "varchar(20)", "F", "F");
	public static final String REC_ISNULL = col("NULLS", "SYSCOLUMNS", 5, "varchar(1)", "F", "F");
	public static final String REC_ISKEY = col("ISKEY", "SYSCOLUMNS", 6, "varchar(1)", "F", "F");

	// SYSVIEWS: nome, testo della definizione
	public static final String SYSVIEW_REC = tab("SYSVIEWS", 2, 30 + 1000);
	public static final String REC_VIEWNAME = col("VIEWNAME", "SYSVIEWS", 1, "varchar(30)", "F", "T");
	public static final String REC_TEXT = col("TEXT", "SYSVIEWS", 2, "varchar(1000)", "F", "F");

	// SYSINDEXES: nome, tabella, unico, clustered, foglie, chiavi distinte, specie (P/U/F)
	public static final String SYSINDEX_REC = tab("SYSINDEXES", 7, 30 + 30 + 1 + 1 + 2 * INTEGER_SIZE + 1);
	public static final String REC_IDXNAME = col("IDXNAME", "SYSINDEXES", 1, "varchar(30)", "F", "T");
	public static final String REC_IDXTABNAME = col("TABNAME", "SYSINDEXES", 2, "varchar(30)", "F", "F");
	public static final String REC_UNIQUE = col("UNIQUERULE", "SYSINDEXES", 3, "varchar(1)", "F", "F");
	public static final String REC_CLUSTERED = col("CLUSTERED", "SYSINDEXES", 4, "varchar(1)", "F", "F");
	public static final String REC_NLEAF = col("NLEAF", "SYSINDEXES", 5, "integer", "F", "F");
	public static final String REC_NKEY = col("NKEYS", "SYSINDEXES", 6, "integer", "F", "F");
	public static final String REC_IDXKIND = col("KIND", "SYSINDEXES", 7, "varchar(1)", "F", "F");

	// SYSKEYS: indice, colonna, sequenza, ordinamento, minimo, massimo, tipo
	public static final String SYSKEYS_REC = tab("SYSKEYS", 7, 30 + 30 + INTEGER_SIZE + 1 + 30 + 30 + 20);
	/**
	 * The column is also called IDXNAME, but the constant needs a name distinct from REC_IDXNAME
	 * of SYSINDEXES.
	 */
	public static final String REC_IDXNAME2 = col("IDXNAME", "SYSKEYS", 1, "varchar(30)", "F", "T");
	public static final String REC_COLNAME = col("COLNAME", "SYSKEYS", 2, "varchar(30)", "F", "T");
	public static final String REC_COLSEQ = col("COLSEQ", "SYSKEYS", 3, "integer", "F", "F");
	public static final String REC_ORDERING = col("ORDERING", "SYSKEYS", 4, "varchar(1)", "F", "F");
	/**
	 * MINVALUE and MAXVALUE are the only catalogue columns declared nullable.
	 */
	public static final String REC_MINVAL = col("MINVALUE", "SYSKEYS", 5, "varchar(30)", "T", "F");
	public static final String REC_MAXVAL = col("MAXVALUE", "SYSKEYS", 6, "varchar(30)", "T", "F");
	public static final String REC_TYPEKEYS = col("TYPEKEY", "SYSKEYS", 7, "varchar(20)", "F", "F");

	// SYSREFERENCES: tabella, chiave esterna, tabella riferita, chiave riferita, on delete, on update
	public static final String SYSREF_REC = tab("SYSREFERENCES", 6, 4 * 30 + 1 + 1);
	/**
	 * In SYSREFERENCES only KEYNAME is flagged as key; TABNAME is not.
	 */
	public static final String REC_TABNAMEREF = col("TABNAME", "SYSREFERENCES", 1, "varchar(30)", "F", "F");
	public static final String REC_KEYNAME = col("KEYNAME", "SYSREFERENCES", 2, "varchar(30)", "F", "T");
	public static final String REC_REFTABNAME = col("REFTABNAME", "SYSREFERENCES", 3, "varchar(30)", "F", "F");
	public static final String REC_REFKEYNAME = col("REFKEYNAME", "SYSREFERENCES", 4, "varchar(30)", "F", "F");
	public static final String REC_ONDELETE = col("DELETERULE", "SYSREFERENCES", 5, "varchar(1)", "F", "F");
	public static final String REC_ONUPDATE = col("UPDATERULE", "SYSREFERENCES", 6, "varchar(1)", "F", "F");

	// SYSFOREIGNKEYS: tabella, chiave esterna, numero colonne, posizione colonna, colonna, sequenza
	public static final String SYSFOREIGNKEYS_REC = tab("SYSFOREIGNKEYS", 6, 30 + 30 + INTEGER_SIZE + INTEGER_SIZE + 30 + INTEGER_SIZE);
	public static final String REC_FKTABNAME = col("TABNAME", "SYSFOREIGNKEYS", 1, "varchar(30)", "F", "F");
	/**
	 * In SYSFOREIGNKEYS both FKNAME and COLNAME are flagged as key, so one key name repeats once
	 * per column.
	 */
	public static final String REC_FKNAME = col("FKNAME", "SYSFOREIGNKEYS", 2, "varchar(30)", "F", "T");
	public static final String REC_FKCOLCOUNT = col("COLCOUNT", "SYSFOREIGNKEYS", 3, "integer", "F", "F");
	public static final String REC_FKCOLNO = col("COLNO", "SYSFOREIGNKEYS", 4, "integer", "F", "F");
	public static final String REC_FKCOLNAME = col("COLNAME", "SYSFOREIGNKEYS", 5, "varchar(30)", "F", "T");
	public static final String REC_FKCOLSEQ = col("COLSEQ", "SYSFOREIGNKEYS", 6, "integer", "F", "F");
}
