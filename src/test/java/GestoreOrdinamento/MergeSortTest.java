/*
 * Checks the external sort MergeSort.sortInto on heap files. Each test starts from an empty
 * JRS_directory and a fresh database, writes a table with tabella, and sorts it into a new file
 * whose name sortInto returns. The result is read back with leggi in scan order. The cases are
 * integer and string keys in ascending and descending order, a table larger than the buffer, null
 * and void fields, a secondary key and an empty table. The first test also checks that the source
 * file is left unchanged.
 */
package GestoreOrdinamento;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreBuffer.GestoreDelBuffer;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import TorvoLor.GestoreRecord.Record;
import TorvoLor.HeapFile;

import Utility.BD;
import Utility.K;
import Utility.Sistema;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Ordinamento esterno di heap file con MergeSort.sortInto. */
public class MergeSortTest {

	/**
	 * P and DB name the path and database passed to every HeapFile call; T is the transaction id
	 * handed to sortInto.
	 */
	static final String P = "p", DB = "db";
	static final TransId T = new TransId("-1");

	@Before
	public void avvia() throws Exception {
		// Terminating before wiping JRS_directory and starting again gives each test an empty
		// system, whatever an earlier test left behind.
		Sistema.terminate();
		cancella(new File("JRS_directory"));
		Sistema.start();
		BD.createBD(P, DB);
	}

	@After
	public void ferma() {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
	}

	/**
	 * Deletes depth first. listFiles returns null for a plain or missing file, which ends the
	 * recursion, and a failed delete is ignored.
	 */
	static void cancella(File f) {
		File[] figli = f.listFiles();
		if (figli != null)
			for (File c : figli) cancella(c);
		f.delete();
	}

	/**
	 * Creates the heap file, inserts the rows as records in array order, then closes it.
	 */
	static void tabella(String nome, String[][] righe) {
		HeapFile.HF_create(P, DB, nome);
		HeapFile hf = new HeapFile(P, DB, nome);
		for (String[] r : righe) hf.HF_insertRecord(new Record(r));
		hf.HF_close();
	}

	/** i record del file in ordine di scansione, campi uniti da "|" */
	static List<String> leggi(String nome) {
		// Fields are joined with "|", so the tests split on "\\|" to get a single field back.
		List<String> r = new ArrayList<String>();
		HeapFile hf = new HeapFile(P, DB, nome);
		ScanHeapFile s = new ScanHeapFile(hf);
		for (; !s.HFS_isDone(); s.HFS_next())
			r.add(String.join("|", hf.HF_getRecord(s.HFS_getCurrent()).getCampi()));
		s.HFS_close();
		hf.HF_close();
		return r;
	}

	/**
	 * Argument order is key priority: the second key only breaks ties on the first, as the
	 * expected order in the null test shows.
	 */
	static Vector chiavi(ProprietaAttributo... p) {
		return new Vector(Arrays.asList(p));
	}

	@Test
	public void ordinaUnFilePiuGrandeDelBuffer() {
		// un record per pagina: piu' pagine di quante ne tenga il buffer
		int n = GestoreDelBuffer.MAX_PAGINE + 100;
		// The 300-character third field only makes each record large; it plays no part in the sort
		// keys.
		char[] riempi = new char[300];
		Arrays.fill(riempi, 'x');
		String[][] righe = new String[n][];
		for (int i = 0; i < n; i++)
			righe[i] = new String[] { "" + ((i * 37) % n - 50), "s" + (i * 53) % n, new String(riempi) };
		tabella("R", righe);
		List<String> prima = leggi("R");

		// Field 1, type 'i', order 'c' (ascending).
		String crescente = MergeSort.sortInto(P, DB, "R", chiavi(new ProprietaAttributo(1, 'i', 'c')), T);
		List<String> ris = leggi(crescente);
		for (int i = 0; i < n; i++)
			assertEquals("" + (i - 50), ris.get(i).split("\\|")[0]);

		// Strict > also demands that no two "s" fields are equal.
		String decrescente = MergeSort.sortInto(P, DB, "R", chiavi(new ProprietaAttributo(2, 's', 'd')), T);
		List<String> ris2 = leggi(decrescente);
		for (int i = 1; i < n; i++)
			assertTrue(ris2.get(i - 1).split("\\|")[1].compareTo(ris2.get(i).split("\\|")[1]) > 0);

		// stessi record, file di partenza invariato
		assertEquals(prima, leggi("R"));
		// Sorted copies compare the two files as multisets, so the descending result must hold
		// exactly the original records.
		List<String> a = new ArrayList<String>(prima), b = new ArrayList<String>(ris2);
		Collections.sort(a);
		Collections.sort(b);
		assertEquals(a, b);
	}

	@Test
	public void nullInBassoChiaviSecondarieEFileVuoto() {
		// K.NULL_FLD and K.VOID_FLD are the markers stored for a null field and a void field.
		String N = K.NULL_FLD, V = K.VOID_FLD;
		tabella("R", new String[][] { { "2", "b" }, { N, "c" }, { "10", "a" }, { V, "d" }, { "2", "a" }, { "-3", N } });
		// intero crescente, a parita' stringa decrescente; null e vuoto negli interi valgono null
		List<String> r = leggi(MergeSort.sortInto(P, DB, "R",
				chiavi(new ProprietaAttributo(1, 'i', 'c'), new ProprietaAttributo(2, 's', 'd')), T));
		// Trace: V and N both count as null and sort lowest on the integer key. Between them the
		// descending string key puts "d" before "c". Then -3 comes before 2, the two 2 rows are
		// ordered b before a, and 10 is last, which a text comparison of "10" and "2" would not
		// give.
		assertEquals(Arrays.asList(V + "|d", N + "|c", "-3|" + N, "2|b", "2|a", "10|a"), r);
		// stringa decrescente: il null va in fondo
		r = leggi(MergeSort.sortInto(P, DB, "R", chiavi(new ProprietaAttributo(2, 's', 'd')), T));
		// Index 5 is the last of the six rows: in descending string order the null field sorts
		// after "a".
		assertEquals("-3|" + N, r.get(5));

		// A table with no rows must still give a file name that scans as empty.
		tabella("E", new String[0][]);
		assertTrue(leggi(MergeSort.sortInto(P, DB, "E", chiavi(new ProprietaAttributo(1, 'i', 'c')), T)).isEmpty());
	}
}
