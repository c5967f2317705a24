/*
 * Exercises B-tree indexes built over heap files. Each test starts from an emptied data directory
 * and a fresh database. It builds tables of string records with tabella, creates or opens indexes,
 * and checks key order, ranges and rids through ScanIndex. riavvia stops and restarts the system
 * between steps, so the checks run on what was written to disk. permutazione feeds keys in
 * scrambled order, and s2 pads string keys so that their text order matches their numeric order.
 */
package DrateRel.BTalberoPersistente;

import static org.junit.Assert.*;

import DrateRel.GSalbero.GSexception;

import GestConc.TransId;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import TorvoLor.GestoreRecord.Record;
import TorvoLor.HeapFile;
import TorvoLor.Rid;

import Utility.BD;
import Utility.Elemento;
import Utility.K;
import Utility.Sistema;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Indici B-albero: creazione, riapertura, scansione, inserimenti, cancellazioni, drop. */
public class IndexTest {

	static final String P = "p", DB = "db";
	static final TransId T = new TransId("-1");

	@Before
	public void avvia() throws Exception {
		// Stops whatever a previous test left running before its directory is deleted; ferma does
		// the same afterwards.
		Sistema.terminate();
		cancella(new File("JRS_directory"));
		Sistema.start();
		BD.createBD(P, DB);
	}

	@After
	public void ferma() throws Exception {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
	}

	static void cancella(File f) {
		// Children are deleted first because File.delete does not remove a non-empty directory.
		// listFiles returns null for a plain file or a missing path.
		File[] figli = f.listFiles();
		if (figli != null)
			for (File c : figli) cancella(c);
		f.delete();
	}

	static void riavvia() throws Exception {
		Sistema.terminate();
		Sistema.start();
	}

	/** tabella di record (a, b): ritorna i rid nell'ordine delle righe */
	static Rid[] tabella(String nome, String[][] righe) {
		HeapFile.HF_create(P, DB, nome);
		HeapFile hf = new HeapFile(P, DB, nome);
		Rid[] rid = new Rid[righe.length];
		for (int i = 0; i < righe.length; i++)
			rid[i] = hf.HF_insertRecord(new Record(righe[i]));
		hf.HF_close();
		return rid;
	}

	static Vector attributi(BTattributo... a) {
		return new Vector(Arrays.asList(a));
	}

	static Vector chiave(String... v) {
		return (v == null) ? null : new Vector(Arrays.asList(v));
	}

	/** le chiavi restituite dalla scansione, valori uniti da "," */
	static List<String> scansione(Index idx, Vector sx, Vector dx) throws Exception {
		List<String> r = new ArrayList<String>();
		ScanIndex s = new ScanIndex(idx, sx, dx);
		while (!s.IS_isDone()) {
			r.add(String.join(",", s.IS_getCurrent().getChiave()));
			s.IS_next();
		}
		s.IS_close();
		return r;
	}

	/**
	 * 37 is prime and n is not a multiple of it, so i*37 mod n visits each of 0..n-1 exactly once.
	 * For n = 400 the order starts 0, 37, 74, and p[11] = 407 mod 400 = 7.
	 */
	static int[] permutazione(int n) {
		int[] p = new int[n];
		for (int i = 0; i < n; i++) p[i] = (i * 37) % n; // n non multiplo di 37
		return p;
	}

	static String s2(int v) {
		// Two-digit padding keeps text order equal to numeric order: k07 sorts before k10, where
		// an unpadded k7 would sort after it.
		return (v < 10 ? "k0" : "k") + v;
	}

	@Test
	public void creaRiapreEScandisceInOrdine() throws Exception {
		int n = 400;
		int[] p = permutazione(n);
		String[][] righe = new String[n][];
		for (int i = 0; i < n; i++) righe[i] = new String[] { "" + p[i], s2(p[i] % 50) };
		Rid[] rid = tabella("T", righe);
		// IA indexes field 1 as an integer, ascending and unique. IB indexes field 2 as a string
		// descending, then field 1 ascending, and is not unique; the expected orders below check
		// this.
		Index.I_createIndex(P, DB, "T", "IA", attributi(new BTattributo(1, 'i', 'c')), true, 0.7f, T);
		Index.I_createIndex(P, DB, "T", "IB", attributi(new BTattributo(2, 's', 'd'), new BTattributo(1, 'i', 'c')), false, 1f, T);
		riavvia();

		// intero crescente, unico: intervallo chiuso, rid dell'ennupla giusta
		Index ia = new Index(P, DB, "IA", T);
		ScanIndex s = new ScanIndex(ia, chiave("100"), chiave("250"));
		HeapFile hf = new HeapFile(P, DB, "T");
		int atteso = 100;
		// Both bounds, 100 and 250, are included, so the loop sees 151 keys and atteso ends at
		// 251.
		for (; !s.IS_isDone(); s.IS_next(), atteso++) {
			Elemento e = s.IS_getCurrent();
			assertEquals("" + atteso, e.getChiave().elementAt(0));
			assertEquals("" + atteso, hf.HF_getRecord(e.getRid()).getField(1));
		}
		assertEquals(251, atteso);
		int riga = 0;
		while (p[riga] != 123) riga++;
		assertEquals(rid[riga], ia.I_getRid(chiave("123")));
		hf.HF_close();
		ia.I_close();

		// stringa decrescente + intero crescente, non unico: ordine dell'indice e prefisso
		Index ib = new Index(P, DB, "IB", T);
		List<String> tutte = new ArrayList<String>();
		// Expected IB order runs from suffix k49 down to k00. Within one suffix, the field 1
		// values that share it come in ascending order. With n = 400 each suffix has 8 values; k07
		// has 7, 57, and so on up to 357.
		for (int b = 49; b >= 0; b--)
			for (int a = b; a < n; a += 50) tutte.add(s2(b) + "," + a);
		assertEquals(tutte, scansione(ib, null, null));
		assertEquals(Arrays.asList("k07,7", "k07,57", "k07,107", "k07,157", "k07,207", "k07,257", "k07,307", "k07,357"),
				scansione(ib, chiave("k07"), chiave("k07")));
		ib.I_close();
	}

	@Test
	public void inserimentiECancellazioniDopoLaRiapertura() throws Exception {
		tabella("T", new String[0][]);
		Index.I_createIndex(P, DB, "T", "I", attributi(new BTattributo(1, 'i', 'c')), true, 0.5f, T);
		riavvia();
		int n = 600;
		int[] p = permutazione(n);
		Index idx = new Index(P, DB, "I", T);
		// The rid is derived from the key: 633 gives page 633/10+1 = 64 and slot 633%10+1 = 4,
		// which the later check expects.
		for (int i = 0; i < n; i++) idx.I_insertEntry(chiave("" + p[i]), new Rid(p[i] / 10 + 1, p[i] % 10 + 1));
		idx.I_close();
		riavvia();

		idx = new Index(P, DB, "I", T);
		for (int i = 0; i < n; i++)
			if (p[i] % 10 != 3) idx.I_deleteEntry(chiave("" + p[i]), new Rid(p[i] / 10 + 1, p[i] % 10 + 1));
		for (int i = n; i < n + 100; i++) idx.I_insertEntry(chiave("" + i), new Rid(i / 10 + 1, i % 10 + 1));
		try {
			// Key 13 is still live, so a second entry for it is refused even with a different rid.
			idx.I_insertEntry(chiave("13"), new Rid(99, 9));
			fail("chiave doppia in un indice unico");
		} catch (GSexception.DuplicateKeysException e) {
		}
		List<String> vive = new ArrayList<String>();
		for (int i = 3; i < n; i += 10) vive.add("" + i);
		for (int i = n; i < n + 100; i++) vive.add("" + i);
		assertEquals(vive, scansione(idx, null, null));
		assertEquals(vive.size(), idx.I_getNKey());
		assertEquals(new Rid(64, 4), idx.I_getRid(chiave("633")));
		idx.I_close();

		// creazione unica su valori ripetuti: rifiutata, il file dell'indice non resta
		tabella("U", new String[][] { { "1" }, { "2" }, { "1" } });
		try {
			Index.I_createIndex(P, DB, "U", "IU", attributi(new BTattributo(1, 'i', 'c')), true, 1f, T);
			fail("valori ripetuti in un indice unico");
		} catch (GSexception.DuplicateKeysException e) {
		}
		// The failed unique creation must leave no index file behind.
		assertFalse(new File("JRS_directory/p/db/IU.idx").exists());
	}

	@Test
	public void chiaviNullTabellaVuotaEstremiDellIntervallo() throws Exception {
		// indice su tabella vuota: nessuna entry
		tabella("V", new String[0][]);
		Index.I_createIndex(P, DB, "V", "IV", attributi(new BTattributo(1, 'i', 'c')), false, 1f, T);
		Index iv = new Index(P, DB, "IV", T);
		assertTrue(iv.I_isEmpty());
		assertTrue(scansione(iv, null, null).isEmpty());
		iv.I_close();

		// null intero: il piu' piccolo, restituito come NULL_FLD
		tabella("T", new String[][] { { "5" }, { K.NULL_FLD }, { "3" }, { "7" }, { "5" }, { K.NULL_FLD }, { "9" } });
		Index.I_createIndex(P, DB, "T", "I", attributi(new BTattributo(1, 'i', 'c')), false, 1f, T);
		Index idx = new Index(P, DB, "I", T);
		String N = K.NULL_FLD;
		// Null integer keys come before every value and are returned as the NULL_FLD text itself;
		// each duplicate keeps its own entry.
		assertEquals(Arrays.asList(N, N, "3", "5", "5", "7", "9"), scansione(idx, null, null));
		assertEquals(Arrays.asList(N, N), scansione(idx, chiave(N), chiave(N)));
		// estremi compresi; un estremo null lascia aperto quel lato
		assertEquals(Arrays.asList("3", "5", "5", "7"), scansione(idx, chiave("3"), chiave("7")));
		assertEquals(Arrays.asList("5", "5"), scansione(idx, chiave("4"), chiave("6")));
		assertEquals(Arrays.asList(N, N, "3", "5", "5"), scansione(idx, null, chiave("5")));
		assertEquals(Arrays.asList("7", "9"), scansione(idx, chiave("7"), null));
		// A lower bound above the largest key gives an empty scan, not an error.
		assertTrue(scansione(idx, chiave("10"), null).isEmpty());
		idx.I_close();
	}
}
