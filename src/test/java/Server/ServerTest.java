/*
 * Runs the server in a child JVM with the same classpath and working folder, listening on a free
 * loopback port. A reader thread copies the child's merged output into uscita, and aspetta waits
 * on it for expected text. Clients built on ClientIO send command bytes and serialized strings and
 * check the reply bytes. Each test stops the server with "quit" on standard input or with
 * CMD_QUITSERVER, and finito checks that it exited cleanly. The database is prepared in-process
 * and the system is terminated before the child starts. Afterwards the in-process system can be
 * restarted to check that the server saved its data.
 */
package Server;

import static InterpreteSQL.SqlTestSupport.*;
import static org.junit.Assert.*;

import NorroRix.ClientIO;
import NorroRix.JDBMSDef;

import Utility.Sistema;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Server (modi s e c) raggiunto da client costruiti su ClientIO; il server gira in un processo figlio. */
public class ServerTest {

	/**
	 * uscita is shared by the reader thread and the test thread, and both lock on it; clienti
	 * collects every client for cleanup.
	 */
	Process server;
	StringBuffer uscita = new StringBuffer();
	Thread lettore;
	int porta;
	List<ClientIO> clienti = new ArrayList<ClientIO>();

	@Before
	public void preparaBaseDiDati() throws Exception {
		startFresh();
		run("create database db in p; create table t (n integer, s varchar(10)); insert into t values (1, 'uno');");
		// The in-process system is stopped before the child process starts a server on the same
		// JRS_directory.
		Sistema.terminate();
	}

	@After
	public void pulisci() throws Exception {
		// Failures are ignored because the server may already be gone.
		for (ClientIO c : clienti)
			try { c.quitS(); } catch (Exception e) { }
		// waitFor makes sure the child has ended before the system starts again in-process and
		// stop deletes the directory.
		if (server != null && server.isAlive()) {
			server.destroyForcibly();
			server.waitFor();
		}
		Sistema.start();
		stop();
	}

	/** avvia il server nel modo dato (programma o classe) su una porta libera di loopback */
	void avvia(String classe, String modo) throws Exception {
		// Port 0 lets the OS pick a free port. The socket is closed at once so the child can bind
		// that port.
		ServerSocket s = new ServerSocket(0);
		porta = s.getLocalPort();
		s.close();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Merging standard error into the output lets finito see any exception trace in uscita.
		server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), classe, modo, "" + porta)
				.directory(new File(".")).redirectErrorStream(true).start();
		final BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Each line is appended under the lock, and notifyAll wakes aspetta; the loop ends when
		// the child's output closes.
		lettore = new Thread() {
			public void run() {
				try {
					for (String l; (l = r.readLine()) != null;)
						synchronized (uscita) { uscita.append(l).append('\n'); uscita.notifyAll(); }
				} catch (Exception e) { }
			}
		};
		lettore.start();
	}

	/** aspetta che il server scriva testo */
	void aspetta(String testo) throws Exception {
		// The deadline is 30 s. wait(500) releases the lock so the reader can append, and the
		// assertion message carries the output so far.
		long fine = System.currentTimeMillis() + 30000;
		synchronized (uscita) {
			while (uscita.indexOf(testo) < 0) {
				assertTrue("il server non ha scritto '" + testo + "':\n" + uscita, System.currentTimeMillis() < fine);
				uscita.wait(500);
			}
		}
	}

	/**
	 * Connects, records the client for cleanup and checks the reply to init, for example
	 * CMD_LOGIN.
	 */
	ClientIO entra(String db, byte attesa) throws Exception {
		ClientIO c = new ClientIO("127.0.0.1", porta);
		clienti.add(c);
		assertEquals(attesa, c.init("u", "pw", db));
		return c;
	}

	/**
	 * Protocol round trip: a command byte, an optional text object, a reply byte checked against
	 * attesa, then a string object.
	 */
	static String comando(ClientIO c, byte cmd, String testo, byte attesa) throws Exception {
		c.sendByte(cmd);
		if (testo != null)
			c.sendObject(testo);
		assertEquals(attesa, c.receiveByte());
		return (String) c.receiveObject();
	}

	static String query(ClientIO c, String sql) throws Exception {
		return comando(c, JDBMSDef.CMD_QUERY, sql, JDBMSDef.CMD_RESULT);
	}

	/** "quit" sull'input standard ferma il server in modo s */
	void ferma() throws Exception {
		// Writes to the child's standard input.
		OutputStream in = server.getOutputStream();
		in.write("quit\n".getBytes());
		in.flush();
		finito();
	}

	/** il server e' uscito con 0 dopo aver salvato, senza eccezioni */
	void finito() throws Exception {
		// waitFor returns false if the child is still running after 30 s.
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, server.exitValue());
		// The join lets the reader append the last lines before uscita is checked.
		lettore.join(10000);
		assertTrue(uscita.toString(), uscita.indexOf("SERVER STOPPED") >= 0 && uscita.indexOf("Exception") < 0);
	}

	@Test
	public void dueClientEQuitSalva() throws Exception {
		avvia("Server.ServerExec", "s");
		aspetta("listening");
		ClientIO a = entra("db", JDBMSDef.CMD_LOGIN), b = entra("db", JDBMSDef.CMD_LOGIN);
		query(a, "create table u (k integer, v varchar(5)); insert into u values (7, 'sette'); insert into u values (8, 'otto');");
		// Client b must see the rows that client a just inserted.
		String righe = query(b, "select v from u where k > 6;");
		assertTrue(righe, righe.contains("sette") && righe.contains("otto"));
		a.quit();
		ferma();

		// After the server has exited, the data is read in-process to show that the server wrote
		// it to disk.
		Sistema.start();
		run("connect db;");
		assertEquals(list("7 sette", "8 otto"), rows("select * from u;"));
	}

	@Test
	public void baseInesistenteEdErroreSQL() throws Exception {
		avvia("Server.ServerExec", "s");
		aspetta("listening");
		ClientIO c = new ClientIO("127.0.0.1", porta);
		clienti.add(c);
		// An unknown database gives CMD_NODB, and the same client can then log in with init again.
		assertEquals(JDBMSDef.CMD_NODB, c.init("u", "pw", "nessuna"));
		assertEquals(JDBMSDef.CMD_LOGIN, c.init("u", "pw", "db"));
		// A failing statement is answered with CMD_RESULTERR and a non-empty message.
		String errore = comando(c, JDBMSDef.CMD_QUERY, "select * from nessuna;", JDBMSDef.CMD_RESULTERR);
		assertTrue(errore.length() > 0);
		// The connection still works after the error.
		assertTrue(query(c, "select s from t;").contains("uno"));
		ferma();
	}

	/** in background o sotto nohup l'input standard e' chiuso: il server resta in servizio */
	@Test
	public void inputChiusoNonFermaIlServer() throws Exception {
		avvia("Server.ServerExec", "s");
		// Closing stdin before the server reads it shows that end of input alone doesn't stop it;
		// cleanup then kills the process.
		server.getOutputStream().close();
		aspetta("listening");
		assertTrue(query(entra("db", JDBMSDef.CMD_LOGIN), "select s from t;").contains("uno"));
	}

	@Test
	public void elenchiETransazioni() throws Exception {
		avvia("Server.ServerExec", "s");
		aspetta("listening");
		final ClientIO a = entra("db", JDBMSDef.CMD_LOGIN), b = entra("db", JDBMSDef.CMD_LOGIN);
		// SHOWDB must list only db.
		assertEquals(Arrays.asList("db"), Arrays.asList(comando(a, JDBMSDef.CMD_SHOWDB, null, JDBMSDef.CMD_RESULT).trim().split("\\s+")));
		assertTrue(Arrays.asList(comando(a, JDBMSDef.CMD_SHOWTABLES, null, JDBMSDef.CMD_RESULT).split("\\s+")).contains("t"));

		// annullata: la riga non resta
		a.sendByte(JDBMSDef.CMD_BEGINTRANSAC);
		assertEquals(JDBMSDef.CMD_OK_BEGUN, a.receiveByte());
		query(a, "insert into t values (2, 'due');");
		comando(a, JDBMSDef.CMD_OK_ROLLBACK, null, JDBMSDef.CMD_RESULT);
		assertFalse(query(b, "select s from t;").contains("due"));

		// confermata: b aspetta la fine della transazione di a, poi vede la riga
		a.sendByte(JDBMSDef.CMD_BEGINTRANSAC);
		assertEquals(JDBMSDef.CMD_OK_BEGUN, a.receiveByte());
		query(a, "insert into t values (3, 'tre');");
		final String[] visto = new String[1];
		// b's query runs in its own thread because it blocks while a's transaction is open.
		Thread altro = new Thread() {
			public void run() {
				try { visto[0] = query(b, "select s from t;"); } catch (Exception e) { visto[0] = e.toString(); }
			}
		};
		altro.start();
		altro.join(1500);
		// After 1.5 s the query must still be waiting.
		assertTrue(altro.isAlive());
		comando(a, JDBMSDef.CMD_OK_COMMIT, null, JDBMSDef.CMD_RESULT);
		// Once a commits, b's query completes and must see the new row.
		altro.join(30000);
		assertTrue(visto[0], visto[0].contains("tre"));
		ferma();
	}

	@Test
	public void jdbcQueryEUpdate() throws Exception {
		avvia("Server.ServerExec", "s");
		aspetta("listening");
		ClientIO c = entra("db", JDBMSDef.CMD_LOGIN);
		c.sendByte(JDBMSDef.CMD_JDBC_UPDATE);
		c.sendObject("update t set s = null where n = 1;");
		assertEquals(JDBMSDef.CMD_JDBC_RESULT, c.receiveByte());
		// The update count arrives as an object equal to 1.
		assertEquals(1, c.receiveObject());

		c.sendByte(JDBMSDef.CMD_JDBC_QUERY);
		c.sendObject("select n, s from t;");
		// The expected stream is a name and a type byte per column, CMD_END_HEADER,
		// CMD_BEGIN_DATA, then the values.
		assertEquals(JDBMSDef.CMD_JDBC_RS, c.receiveByte());
		assertEquals("n", c.receiveObject());
		assertEquals(JDBMSDef.TYPE_INTEGER, c.receiveByte());
		assertEquals("s", c.receiveObject());
		assertEquals(JDBMSDef.TYPE_VARCHAR, c.receiveByte());
		assertEquals(JDBMSDef.CMD_END_HEADER, c.receiveByte());
		assertEquals(JDBMSDef.CMD_BEGIN_DATA, c.receiveByte());
		assertEquals(1, c.receiveObject());
		assertEquals("1", c.receiveObject());
		// The null set by the update arrives as JDBMSDef.NULL.
		assertEquals(JDBMSDef.NULL, c.receiveObject());
		// QUITSERVER ferma il server
		c.sendByte(JDBMSDef.CMD_QUITSERVER);
		// No ferma here: the command itself must end the process.
		finito();
	}

	@Test
	public void modoCConsoleEQuit() throws Exception {
		// Mode c opens a window, so the test is skipped without a display.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Runs the nested Console class, by its binary name, as the child's main class.
		avvia("Server.ServerTest$Console", "c");
		aspetta("listening");
		entra("db", JDBMSDef.CMD_LOGIN);
		// "logged in" is console text that Console relays to its standard output.
		aspetta("logged in");
		server.getOutputStream().write("quit\n".getBytes());
		server.getOutputStream().flush();
		finito();
	}

	/**
	 * Processo del modo c: avvia il programma, riporta sull'uscita il testo della console e,
	 * a "quit" sull'input, preme Quit e poi Yes nella conferma.
	 */
	public static class Console {
		/**
		 * Starts the server in the same JVM and polls every 100 ms for a showing ServerGUI to get
		 * its console. It then copies only the new console text to standard output until stdin has
		 * input. letti counts the characters already copied, and Math.min guards against text that
		 * has shrunk. Finally it presses Quit and confirms the dialog.
		 */
		public static void main(String[] args) throws Exception {
			ServerExec.main(args);
			TextArea console = null;
			while (console == null) {
				Thread.sleep(100);
				for (Frame f : Frame.getFrames())
					if (f instanceof ServerGUI && f.isShowing())
						console = ((ServerGUI) f).getConsole();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			int letti = 0;
			while (!in.ready()) {
				String testo = console.getText();
				System.out.print(testo.substring(Math.min(letti, testo.length())));
				System.out.flush();
				letti = testo.length();
				Thread.sleep(100);
			}
			premi(ServerGUI.class, "Quit");
			// The label must match exactly, blanks included.
			premi(Dialog.class, " Yes ");
		}

		/** preme il bottone con l'etichetta data nella finestra visibile della classe data */
		static void premi(Class finestra, String etichetta) throws Exception {
			while (true) {
				for (Window w : Window.getWindows())
					if (finestra.isInstance(w) && w.isShowing())
						for (Button b : bottoni(w))
							if (b.getLabel().equals(etichetta)) {
								b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, etichetta));
								return;
							}
				Thread.sleep(100);
			}
		}

		/**
		 * Collects buttons depth first through nested containers.
		 */
		static List<Button> bottoni(java.awt.Container c) {
			List<Button> r = new ArrayList<Button>();
			for (java.awt.Component x : c.getComponents()) {
				if (x instanceof Button)
					r.add((Button) x);
				if (x instanceof java.awt.Container)
					r.addAll(bottoni((java.awt.Container) x));
			}
			return r;
		}
	}
}
