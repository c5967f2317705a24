package InterpreteSQL;

import GestConc.TransId;
import Utility.K;
import Utility.Sistema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meldaLio.KSQL;

import windows.MyPrintWriter;
import windows.StrInStream;

/**
 * Runs SQL scripts through Main.go on a system started in a fresh JRS_directory of the working
 * folder, without dialogs (server mode).
 */
public class SqlTestSupport {

	/** interpreter messages (errors) of the last run */
	public static String errors = "";

	public static void startFresh() throws Exception {
		Sistema.terminate();
		delete(new File("JRS_directory"));
		// Server mode must be set before Sistema.start, so that nothing opens a dialog.
		K.server = true;
		// This clears transaction state that an earlier test class may have left in the static
		// fields.
		KSQL.transId = new TransId("-1");
		KSQL.activeTrans = false;
		Sistema.start();
	}

	public static void stop() {
		Sistema.terminate();
		delete(new File("JRS_directory"));
	}

	/** stops and starts the system, then connects to db again */
	public static void restart(String db) throws Exception {
		// JRS_directory is kept here, so the data read afterwards comes from disk. The connection
		// does not survive the restart.
		Sistema.terminate();
		Sistema.start();
		run("connect " + db + ";");
	}

	/** runs the script; returns what the statements printed, errors are kept in {@link #errors} */
	public static String run(String sql) throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		MyPrintWriter output = new MyPrintWriter();
		// Messages go to a separate stream. Only the last run is kept in errors, so it must be
		// checked right after the statement it concerns.
		Main.go(new StrInStream(sql), new PrintStream(err, true), false, null, output);
		errors = err.toString();
		return output.getString();
	}

	/** the rows printed by a query, fields joined by one blank, sorted */
	public static List<String> rows(String select) throws Exception {
		List<String> r = new ArrayList<String>();
		int lines = 0;
		for (String l : run(select).split("\n")) {
			// Rules made of underscores frame the rows. Only lines after the first rule and before
			// the second count, so headers and footers are skipped.
			if (l.trim().matches("_+")) { lines++; continue; }
			if (lines == 1 && l.trim().length() > 0) r.add(l.trim().replaceAll("\\s+", " "));
		}
		// Sorting makes comparisons independent of scan order; list() sorts its values the same
		// way.
		Collections.sort(r);
		return r;
	}

	public static List<String> list(String... v) {
		List<String> r = new ArrayList<String>();
		Collections.addAll(r, v);
		Collections.sort(r);
		return r;
	}

	static void delete(File f) {
		File[] sub = f.listFiles();
		if (sub != null)
			for (File s : sub) delete(s);
		f.delete();
	}
}
