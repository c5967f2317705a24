package Server;

import InterpreteSQL.Main;

import NorroRix.ClientIO;
import NorroRix.JDBMSDef;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSDB;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import meldaLio.KSQL;

import opt.OptimizerOptions;

import type.BoolType;
import type.IntType;
import type.RelType;
import type.Type;

import windows.MyPrintWriter;
import windows.StrInStream;

/**
 * Thread di una connessione del server: legge i comandi del client (JDBMSDef) e risponde.
 * Lo stato del motore (BDConnect, KSQL, Main) e' statico, quindi i comandi di tutte le
 * connessioni girano uno alla volta; ogni comando gira fra loadConn e saveConn della
 * propria connessione. Una sola transazione aperta: la connessione che la possiede sta in
 * ServerMain.trans_client e le altre aspettano che finisca.
 */
public class communicate extends Thread {

	/**
	 * Monitor guarding occupato and ServerMain.trans_client. Every wait and notifyAll goes through
	 * it.
	 */
	private static final Object motore = new Object();
	// vero mentre un comando e' in esecuzione
	private static boolean occupato = false;

	private Socket socket;
	private ClientIO io;
	private int id = 0; // 0 finche' il login non riesce
	private String utente = "";
	// modo dei piani della connessione: CMD_EXEC, CMD_EXECSHOW o CMD_SHOW
	private boolean mostraPiano = false;
	private boolean soloPiano = false;
	// tipo del risultato e numero di record toccati dall'ultimo comando eseguito da questa connessione
	private Type tipoRisultato = null;
	private int conteggio = 0;

	public communicate(Socket socket) {
		this.socket = socket;
	}

	public void run() {
		try {
			io = new ClientIO(socket);
			// The loop also ends when an exception is thrown, for example when the connection is
			// lost. fine runs in both cases.
			while (esegui(io.receiveByte()))
				;
			ServerMain.println("connection " + id + " (" + utente + ") closed");
		} catch (Exception e) {
			ServerMain.println("connection " + id + " (" + utente + ") lost: " + e);
		}
		fine();
	}

	/** Esegue un comando del client; false quando la connessione finisce. */
	private boolean esegui(byte comando) throws Exception {
		if (comando == JDBMSDef.CMD_HELLO) {
			// The three strings arrive in the order user, password, database name.
			login((String) io.receiveObject(), (String) io.receiveObject(), (String) io.receiveObject());
			return true;
		}
		if (comando == JDBMSDef.CMD_QUIT)
			return false;
		// A connection that has not logged in falls through and gets "not logged in". The exit
		// happens while holding motore, so no other command can start.
		if (comando == JDBMSDef.CMD_QUITSERVER && id != 0) {
			ServerMain.println("connection " + id + " (" + utente + ") stops the server");
			synchronized (motore) {
				while (occupato)
					motore.wait();
				ServerMain.closeAll();
				System.exit(0);
			}
		}
		// gli altri comandi portano un testo solo se sono QUERY o JDBC
		String testo = null;
		// The text is read before the login check, so that the stream stays aligned even when the
		// command is refused.
		if (comando == JDBMSDef.CMD_QUERY || comando == JDBMSDef.CMD_JDBC_QUERY || comando == JDBMSDef.CMD_JDBC_UPDATE)
			testo = (String) io.receiveObject();
		if (id == 0) {
			rispondi(JDBMSDef.CMD_RESULTERR, "not logged in");
			return true;
		}
		switch (comando) {
		case JDBMSDef.CMD_QUERY:
			sql(testo);
			break;
		case JDBMSDef.CMD_SHOWDB:
		case JDBMSDef.CMD_SHOWTABLES:
			elenco(comando == JDBMSDef.CMD_SHOWDB);
			break;
		case JDBMSDef.CMD_BEGINTRANSAC: {
			String[] esito = interpreta("begin transaction;", null);
			// An empty error text means success.
			if (esito[1].length() == 0)
				io.sendByte(JDBMSDef.CMD_OK_BEGUN);
			else
				rispondi(JDBMSDef.CMD_RESULTERR, esito[1]);
			break;
		}
		case JDBMSDef.CMD_OK_COMMIT:
		case JDBMSDef.CMD_OK_ROLLBACK:
			sql(comando == JDBMSDef.CMD_OK_COMMIT ? "commit;" : "rollback;");
			break;
		case JDBMSDef.CMD_EXEC:
		case JDBMSDef.CMD_EXECSHOW:
		case JDBMSDef.CMD_SHOW:
			// The mode is only stored here. It takes effect in the next entra.
			mostraPiano = comando == JDBMSDef.CMD_EXECSHOW;
			soloPiano = comando == JDBMSDef.CMD_SHOW;
			rispondi(JDBMSDef.CMD_RESULT, mostraPiano ? "execute and show plan" : soloPiano ? "show plan only" : "execute");
			break;
		case JDBMSDef.CMD_GREEDY:
		case JDBMSDef.CMD_HEURI:
		case JDBMSDef.CMD_LHEURI: {
			// la strategia di ricerca fa parte dello stato della connessione (BDConnect.search)
			entra();
			BDConnect.search = comando == JDBMSDef.CMD_GREEDY ? "g" : comando == JDBMSDef.CMD_HEURI ? "h" : "l";
			esce();
			rispondi(JDBMSDef.CMD_RESULT, "search strategy: " + (comando == JDBMSDef.CMD_GREEDY ? "greedy"
					: comando == JDBMSDef.CMD_HEURI ? "heuristic (IDP)" : "left-deep heuristic (IDP)"));
			break;
		}
		case JDBMSDef.CMD_JDBC_QUERY:
			jdbcQuery(testo);
			break;
		case JDBMSDef.CMD_JDBC_UPDATE: {
			String[] esito = interpreta(testo, null);
			if (esito[1].length() != 0)
				rispondi(JDBMSDef.CMD_RESULTERR, esito[1]);
			else {
				io.sendByte(JDBMSDef.CMD_JDBC_RESULT);
				// The count of the last command in the text, taken from Main.ultimoConteggio in
				// interpreta.
				io.sendObject(Integer.valueOf(conteggio));
			}
			break;
		}
		default:
			rispondi(JDBMSDef.CMD_RESULTERR, "unknown command " + comando);
		}
		return true;
	}

	/** HELLO: utente, password e base di dati; il client puo' riprovare dopo un rifiuto. */
	private void login(String user, String password, String dbName) throws Exception {
		byte risposta;
		synchronized (motore) {
			// Waits only for a running command, not for another connection's open transaction.
			while (occupato)
				motore.wait();
			if (!ServerMain.authenticate(user, password))
				risposta = JDBMSDef.CMD_NOLOGIN;
			else if (!GC_SYSDB.isIn(dbName))
				risposta = JDBMSDef.CMD_NODB;
			else {
				// The id is assigned once. A repeated login keeps it and only changes the
				// database.
				if (id == 0) {
					id = ++ServerMain.connections;
					ServerMain.bdconnect.addConn(id);
				}
				// The connection state is loaded before connect and saved after it, so the new
				// database belongs to this connection only.
				ServerMain.bdconnect.loadConn(id);
				BDConnect.connect(dbName, GC_SYSDB.getInfo(dbName));
				ServerMain.bdconnect.saveConn(id);
				utente = user;
				risposta = JDBMSDef.CMD_LOGIN;
			}
		}
		io.sendByte(risposta);
		if (risposta == JDBMSDef.CMD_LOGIN)
			ServerMain.println("connection " + id + ": " + user + " logged in to " + dbName);
		else
			ServerMain.println("login refused: " + user + " to " + dbName);
	}

	/** QUERY: RESULT con il testo prodotto, RESULTERR con i messaggi d'errore. */
	private void sql(String testo) throws Exception {
		String[] esito = interpreta(testo, null);
		if (esito[1].length() != 0)
			rispondi(JDBMSDef.CMD_RESULTERR, esito[1]);
		else
			rispondi(JDBMSDef.CMD_RESULT, esito[0]);
	}

	/**
	 * Esegue il testo con InterpreteSQL.Main nello stato della connessione; se righe non e'
	 * null vi raccoglie i record del risultato. Ritorna {uscita, errori}.
	 */
	private String[] interpreta(String testo, Vector righe) throws Exception {
		MyPrintWriter uscita = new MyPrintWriter();
		ByteArrayOutputStream errori = new ByteArrayOutputStream();
		entra();
		try {
			// Set after entra, so no other connection's run sees this Vector.
			Main.righeRisultato = righe;
			// Reset so that a text failing before any run reports 0.
			Main.ultimoConteggio = 0;
			// Not interactive and mode null: no prompts, not silent. Interpreter messages go to
			// errori, results to uscita.
			Main.go(new StrInStream(testo), new PrintStream(errori, true), false, null, uscita);
		} catch (Exception e) {
			new PrintStream(errori, true).println(e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			// Read before esce releases the engine, because another connection may overwrite these
			// static fields as soon as it does.
			tipoRisultato = Main.tipoParseTree;
			conteggio = Main.ultimoConteggio;
			Main.righeRisultato = null;
			esce();
		}
		return new String[] { uscita.getString(), errori.toString() };
	}

	private void rispondi(byte codice, String testo) throws Exception {
		io.sendByte(codice);
		io.sendObject(testo);
	}

	/** SHOWDB / SHOWTABLES: un nome per riga. */
	private void elenco(boolean basiDiDati) throws Exception {
		Vector nomi = new Vector();
		String errore = null;
		entra();
		try {
			if (basiDiDati) {
				Enumeration e = GC_SYSDB.showDB();
				while (e.hasMoreElements())
					nomi.addElement(e.nextElement());
			} else
				nomi.addAll(Arrays.asList(GC_SYSDB.showDBTables(BDConnect.dbPath(), BDConnect.dbName())));
		} catch (Exception e) {
			errore = e.toString();
		} finally {
			esce();
		}
		if (errore != null) {
			rispondi(JDBMSDef.CMD_RESULTERR, errore);
			return;
		}
		// Names are sorted. An empty list gives an empty text.
		Collections.sort(nomi);
		StringBuffer testo = new StringBuffer();
		for (int i = 0; i < nomi.size(); i++)
			testo.append(nomi.elementAt(i) + JDBMSDef.lineSeparator);
		rispondi(JDBMSDef.CMD_RESULT, testo.toString());
	}

	/**
	 * JDBC_QUERY: JDBC_RS, per ogni colonna nome e TYPE_*, END_HEADER, BEGIN_DATA, il numero
	 * delle righe e poi i valori riga per riga (null come JDBMSDef.NULL).
	 */
	private void jdbcQuery(String testo) throws Exception {
		Vector righe = new Vector();
		String[] esito = interpreta(testo, righe);
		Type tipo = tipoRisultato;
		// A text that runs but has no relational type is still answered as an error.
		if (esito[1].length() == 0 && !(tipo instanceof RelType))
			esito[1] = "not a query";
		if (esito[1].length() != 0) {
			rispondi(JDBMSDef.CMD_RESULTERR, esito[1]);
			return;
		}
		RelType rel = (RelType) tipo;
		io.sendByte(JDBMSDef.CMD_JDBC_RS);
		for (int i = 0; i < rel.attrRel.size(); i++) {
			io.sendObject(rel.attrRel.elementAt(i).toString());
			Object t = rel.tipoattr.elementAt(i);
			// Every type other than integer and boolean is sent as VARCHAR.
			io.sendByte(t instanceof IntType ? JDBMSDef.TYPE_INTEGER : t instanceof BoolType ? JDBMSDef.TYPE_BOOLEAN : JDBMSDef.TYPE_VARCHAR);
		}
		io.sendByte(JDBMSDef.CMD_END_HEADER);
		io.sendByte(JDBMSDef.CMD_BEGIN_DATA);
		// The row count goes before the values, so the client knows how many to read. Record
		// fields are 1-based.
		io.sendObject(Integer.valueOf(righe.size()));
		for (int r = 0; r < righe.size(); r++) {
			Record rec = (Record) righe.elementAt(r);
			for (int c = 1; c <= rec.getNFields(); c++) {
				String v = rec.getField(c);
				// NULL_FLD is sent as JDBMSDef.NULL and VOID_FLD as an empty string.
				io.sendObject(v.equals(K.NULL_FLD) ? JDBMSDef.NULL : v.equals(K.VOID_FLD) ? "" : v);
			}
		}
	}

	/**
	 * Aspetta che il motore sia libero e che nessun'altra connessione abbia una transazione
	 * aperta, poi carica lo stato della connessione e le sue scelte sui piani.
	 */
	private void entra() throws InterruptedException {
		synchronized (motore) {
			// The engine is taken only when no command runs and the open transaction, if any,
			// belongs to this connection.
			while (occupato || (ServerMain.trans_client != 0 && ServerMain.trans_client != id))
				motore.wait();
			occupato = true;
		}
		ServerMain.bdconnect.loadConn(id);
		// The plan and optimizer options are static and shared, so they are set again from this
		// connection on every entry.
		BDConnect.mostraPianoFisico = mostraPiano;
		BDConnect.mostraSoloPianoFisico = soloPiano;
		BDConnect.mostraPianoLogico = false;
		BDConnect.mostraSoloPianoLogico = false;
		OptimizerOptions.UniformCostSearch = false;
		// Search "g" gives greedy, left-deep. "h" gives IDP, not left-deep. "l" gives IDP,
		// left-deep.
		OptimizerOptions.GreedySearch = BDConnect.search.equals("g");
		OptimizerOptions.IDPSearch = !OptimizerOptions.GreedySearch;
		OptimizerOptions.leftDeep = !BDConnect.search.equals("h");
	}

	/** Salva lo stato della connessione; la transazione aperta appartiene a chi l'ha aperta. */
	private void esce() {
		ServerMain.bdconnect.saveConn(id);
		synchronized (motore) {
			// The first connection to leave with an active transaction owns it. It gives ownership
			// back when its transaction is no longer active.
			if (KSQL.activeTrans && ServerMain.trans_client == 0)
				ServerMain.trans_client = id;
			else if (!KSQL.activeTrans && ServerMain.trans_client == id)
				ServerMain.trans_client = 0;
			occupato = false;
			motore.notifyAll();
		}
	}

	/** Fine della connessione: una transazione rimasta aperta viene annullata. */
	private void fine() {
		try {
			if (id != 0) {
				// The rollback clears trans_client, so connections waiting in entra can go on.
				if (ServerMain.trans_client == id)
					interpreta("rollback;", null);
				synchronized (motore) {
					ServerMain.bdconnect.removeConn(id);
				}
			}
			// Errors while closing are ignored.
			io.quitS();
		} catch (Exception e) {
		}
	}
}
