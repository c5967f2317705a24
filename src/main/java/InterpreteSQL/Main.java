package InterpreteSQL;

import GestAffid.GestoreAffidabilita;
import GestConc.DeadlockException;
import GestConc.TransId;
import TorvoLor.GestoreRecord.Record;
import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.StreamTokenizer;
import java.util.Vector;

import lexer.Tokenizer;

import meldaLio.KSQL;
import meldaLio.LTreeDesktop;
import meldaLio.Misc;
import meldaLio.PrintUtility;
import meldaLio.RecordTableDisplay;

import parser.Parser;

import phrase.sqlCommand.Abort;
import phrase.sqlCommand.BeginTransaction;
import phrase.sqlCommand.Commit;
import phrase.sqlCommand.Delete;
import phrase.sqlCommand.SQLCommand;
import phrase.sqlCommand.Select;

import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;
import value.physicalOperators.PhysicalOperator;

import windows.GUIJRS;
import windows.MyPrintWriter;

/**
 * Interprete SQL: esegue un testo di comandi separati da ';', uno alla volta (analisi, controllo
 * dei tipi, valutazione, iterazione del piano, stampa). Dopo un errore riprende dal ';' seguente.
 * Ogni comando (tranne BEGIN TRANSACTION, COMMIT e ROLLBACK) gira in una transazione propria,
 * confermata alla fine del comando e annullata se il comando fallisce: fuori da una transazione
 * esplicita e' quella corrente (KSQL.transId), dentro una transazione esplicita vi e' annidata,
 * cosi' un errore annulla solo le modifiche del comando.
 */
public class Main {

	/** numero delle interrogazioni eseguite */
	public static int queryNo = 0;

	/** finestra dei piani dell'interrogazione corrente (azzerata per ogni comando) */
	public static LTreeDesktop currentLTreeDesktop = null;

	/** se vero, ogni SelectFrom.check aggiunge il suo tipo a TipoRisultato */
	public static boolean TableFROM = false;

	/** tipi dei blocchi SELECT del comando corrente */
	public static Vector<RelType> TipoRisultato = new Vector<RelType>();

	/** tipo del comando corrente */
	public static Type tipoParseTree = null;

	/** se non e' null, run vi aggiunge i record del risultato (risposte JDBC del server) */
	public static Vector<Record> righeRisultato = null;

	/** valore di printFooter dell'ultimo comando eseguito (per INSERT, UPDATE, DELETE i record toccati) */
	public static int ultimoConteggio = 0;

	/** viste temporanee (WITH) da eliminare alla fine del comando */
	private static Vector<String> temporaryViews = new Vector<String>();

	public static void addTemporaryViewName(String viewName) {
		temporaryViews.addElement(viewName);
	}

	/**
	 * Esegue tutti i comandi letti da in.
	 * @param in testo dei comandi
	 * @param out messaggi dell'interprete (errori, prompt)
	 * @param interactive se vero stampa i prompt (uso da console)
	 * @param mode "silent": nessuna finestra per i risultati
	 * @param output risultati dei comandi
	 */
	public static void go(InputStream in, PrintStream out, boolean interactive, String mode, MyPrintWriter output)
			throws Exception {
		Tokenizer tokens = new Tokenizer(in);
		if (interactive)
			tokens.eolIsSignificant(true);
		boolean silent = "silent".equals(mode);

		while (true) {
			// Per-command state is reset before parsing. TableFROM must be true while check runs,
			// so that every SelectFrom.check adds its type to TipoRisultato.
			TipoRisultato = new Vector<RelType>();
			TableFROM = true;
			BDConnect.stack.clear();
			TransId comando = null;

			if (interactive) {
				out.print(KSQL.prompt);
				out.flush();
			}
			try {
				SQLCommand tree = Parser.parse(tokens, output);
				// A null tree means the input is over. The loop ends only here, or at EOF after an
				// error.
				if (tree == null)
					break;
				if (BDConnect.mostraAlbero())
					currentLTreeDesktop = null;

				// Transaction control commands get no statement transaction of their own: they act
				// on KSQL.transId themselves.
				if (!(tree instanceof BeginTransaction) && !(tree instanceof Commit) && !(tree instanceof Abort)) {
					comando = GestoreAffidabilita.beginTransaction();
					// Outside an explicit transaction, the statement transaction also becomes the
					// current one. endStatement clears it again afterwards.
					if (!KSQL.activeTrans)
						KSQL.transId = comando;
				}

				TyEnvType tenv = new TyEnvType();
				Type tipo = tree.check(tenv);
				tipoParseTree = tipo;
				// Turned off after check, so later work on the tree adds no more types.
				TableFROM = false;

				boolean query = tree instanceof Select;
				if (query)
					queryNo++;

				long inizio = System.currentTimeMillis();
				TyEnvVal venv = new TyEnvVal();
				Value radice = tree.eval(venv);
				// con un "mostra solo il piano" si esegue solo un comando senza piano
				if (radice instanceof PhysicalOperator && (BDConnect.eseguiQuery() || radice instanceof PhyOp_voidIterator))
					run((PhysicalOperator) radice, tree, tipo, venv, query, silent, output);
				if (query && !silent)
					PrintUtility.showTime("Execution time: ", System.currentTimeMillis() - inizio, output);

				// BeginTransaction.eval ha solo creato la transazione: da qui e' quella corrente
				if (tree instanceof BeginTransaction) {
					KSQL.transId = KSQL.newtransId;
					KSQL.activeTrans = true;
					Misc.signalInTransaction();
				}

				dropTemporaryViews();
				if (comando != null) {
					// comando is cleared before endStatement and commit, so that if commit throws,
					// the catch block does not abort the same transaction again.
					TransId t = comando;
					comando = null;
					endStatement(t);
					GestoreAffidabilita.commit(t);
				}
			}
			catch (Exception e) {
				out.println(e.getMessage() != null ? e.getMessage() : e.toString());
				try {
					if (comando != null) {
						endStatement(comando);
						GestoreAffidabilita.abort(comando);
					}
					// A deadlock rolls back the whole explicit transaction, not only the command's
					// nested one, and leaves no current transaction ("-1").
					if (KSQL.activeTrans && e instanceof DeadlockException) {
						GestoreAffidabilita.abort(KSQL.transId);
						KSQL.transId = new TransId("-1");
						KSQL.activeTrans = false;
						Misc.signalOutOfTransaction();
						output.append("Current transaction has been rolled back ");
						output.append(KSQL.lineSeparator);
					}
					// Temporary views are dropped after a failure too, so that they do not survive
					// into the next command.
					dropTemporaryViews();
				}
				catch (Exception e2) {
					out.println(e2.getMessage() != null ? e2.getMessage() : e2.toString());
				}
				// si riprende dopo il ';' del comando sbagliato
				while (tokens.ttype != ';' && tokens.ttype != StreamTokenizer.TT_EOF)
					tokens.nextToken();
				// At EOF there is no further command to resume from.
				if (tokens.ttype == StreamTokenizer.TT_EOF)
					break;
			}
		}
		TableFROM = false;
	}

	/**
	 * Alla fine della transazione di un comando fuori da una transazione esplicita non resta
	 * nessuna transazione corrente.
	 */
	private static void endStatement(TransId comando) {
		// Reference comparison: only the statement's own TransId object is replaced. Inside an
		// explicit transaction KSQL.transId is a different object and stays.
		if (KSQL.transId == comando)
			KSQL.transId = new TransId("-1");
	}

	/**
	 * Itera il piano come fa DropTable e stampa il risultato.
	 */
	private static void run(PhysicalOperator radice, SQLCommand tree, Type tipo, TyEnvVal venv,
			boolean query, boolean silent, MyPrintWriter output) throws Exception {
		// The table window is built only for queries with a relational type, when not silent, not
		// in the server, and when a GUI window exists.
		boolean tabella = query && !silent && !K.server && GUIJRS.window != null && tipo instanceof RelType;
		Vector righe = new Vector();

		int[] dim = radice.printHeader(tipo, output);
		radice.open(venv);
		while (!radice.isDone()) {
			Record r = radice.next(venv);
			radice.printVal(dim, r, output);
			if (righeRisultato != null)
				righeRisultato.addElement(r);
			if (tabella) {
				// la prima colonna della tabella e' il numero del record
				String[] campi = new String[r.getNFields() + 1];
				// Record numbers start at 1: the first record gets "1", the second "2".
				campi[0] = String.valueOf(righe.size() + 1);
				// getField is 1-based, so campi[i] is field i of the record and campi[0] stays
				// free for the number.
				for (int i = 1; i < campi.length; i++)
					campi[i] = r.getField(i);
				righe.addElement(new Record(campi));
			}
		}
		int n = radice.printFooter(dim, output);
		// Read by the server after go to answer JDBC updates. For a text with several commands it
		// holds the last command's value.
		ultimoConteggio = n;
		radice.close();

		if (tree instanceof Delete) {
			output.append("\t" + n + (n == 1 ? " record has" : " records have") + " been deleted");
			output.append(KSQL.lineSeparator);
		}
		if (tabella) {
			RecordTableDisplay finestra = new RecordTableDisplay(PrintUtility.tableHeader((RelType) tipo), righe, queryNo);
			GUIJRS.window.addWindow(finestra);
			finestra.pack();
			finestra.setVisible(true);
		}
	}

	/**
	 * Elimina dal catalogo le viste create da WITH per il comando appena eseguito.
	 */
	private static void dropTemporaryViews() throws DeadlockException {
		// The list is swapped out before the check, so the names are forgotten even when no
		// database is connected or a removal throws.
		Vector<String> viste = temporaryViews;
		temporaryViews = new Vector<String>();
		if (BDConnect.dbName() == null)
			return;
		for (String viewName : viste) {
			// Names no longer in the catalog are skipped.
			if (!GC_SYSTABLE.isIn(viewName))
				continue;
			// Column entries are removed first, then the table and view entries.
			Vector attr = GC_SYSCOLS.getAttrRel(viewName);
			for (int i = 0; i < attr.size(); i++)
				GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
			GC_SYSTABLE.removeInfo(viewName);
			GC_SYSVIEW.removeInfo(viewName);
		}
	}
}
