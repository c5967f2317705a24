/*
 * Checks that aborting a transaction undoes both a file created and dropped inside it and a record
 * deleted from an existing file. It also checks that restarting the system while a transaction is
 * open leaves the file as it was before that transaction. Each test gets an emptied directory and
 * a file named tab holding two records written under the "-1" id. contenuto reads that file back
 * as text such as a=1;b=2;.
 */
package GestAffid;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import Utility.BD;
import Utility.Sistema;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Transazioni sul heap file: file cancellati nella transazione, chiusura con transazione aperta. */
public class GestoreAffidabilitaTest {

	static final String P = "p", DB = "db", F = "tab";
	static final TransId NESSUNA = new TransId("-1");

	GenericHeapFile hf;
	Rid a, b;

	@Before
	public void avvia() throws Exception {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
		Sistema.start();
		BD.createBD(P, DB);
		// These two records are the baseline that every assertion compares against.
		GenericHeapFile.HF_create(P, DB, F, NESSUNA);
		hf = GenericHeapFile.newHeapFile(P, DB, F, NESSUNA);
		a = hf.HF_insertRecord(new Record(new String[] {"a", "1"}));
		b = hf.HF_insertRecord(new Record(new String[] {"b", "2"}));
	}

	@After
	public void ferma() {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
	}

	static void cancella(File f) {
		File[] figli = f.listFiles();
		if (figli != null)
			for (File c : figli) cancella(c);
		f.delete();
	}

	/** Il contenuto del file come "campo1=campo2;" nell'ordine della scansione. */
	String contenuto() {
		StringBuilder s = new StringBuilder();
		for (ScanHeapFile sc = new ScanHeapFile(hf); !sc.HFS_isDone(); sc.HFS_next()) {
			Record r = hf.HF_getRecord(sc.HFS_getCurrent());
			s.append(r.getField(1)).append('=').append(r.getField(2)).append(';');
		}
		return s.toString();
	}

	void riavvia() throws Exception {
		Sistema.terminate();
		Sistema.start();
		// The handle is reopened because the previous one belonged to the system that was just
		// stopped.
		hf = GenericHeapFile.newHeapFile(P, DB, F, NESSUNA);
	}

	@Test
	public void fileCancellatoNellaTransazioneEChiusuraConTransazioneAperta() throws Exception {
		TransId t = GestoreAffidabilita.beginTransaction();
		GenericHeapFile.HF_create(P, DB, "temp", t);
		GenericHeapFile tmp = GenericHeapFile.newHeapFile(P, DB, "temp", t);
		tmp.HF_insertRecord(new Record(new String[] {"t"}));
		// temp is created, written and dropped all inside t, so after the abort neither the file
		// nor its record may remain.
		GenericHeapFile.HF_drop(P, DB, "temp", t);
		// hf was opened under the "-1" id, yet the test expects this deletion to be undone by
		// aborting t.
		hf.HF_deleteRecord(a);
		GestoreAffidabilita.abort(t);
		assertFalse(new File("JRS_directory/p/db/temp").exists());
		assertEquals("a=1;b=2;", contenuto());

		// The returned id is not kept, and this transaction stays open until riavvia.
		GestoreAffidabilita.beginTransaction();
		hf.HF_deleteRecord(b);
		riavvia();                                          // terminate annulla la transazione aperta
		assertEquals("a=1;b=2;", contenuto());
	}
}
