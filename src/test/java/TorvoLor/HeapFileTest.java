/*
 * Exercises GenericHeapFile: inserting, reading, updating and deleting records, forward and
 * backward scans, records longer than a page, and persistence across a restart. Before each test
 * the system is wiped and started, and the file "tab" is created and opened in hf. visita gives
 * the first character of field 1 of each record in scan order, so records are told apart by their
 * first letter. riavvia terminates and restarts the system and reopens hf, to check what reached
 * disk.
 */
package TorvoLor;

import static org.junit.Assert.*;

import GestConc.TransId;

import GestoreIteratori.IteratoriHeapFile.BackScanHeapFile;
import GestoreIteratori.IteratoriHeapFile.IteratoreHeapFile;
import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import TorvoLor.GestoreRecord.Record;

import Utility.BD;
import Utility.Sistema;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Heap file: inserimento, lettura, aggiornamento, cancellazione, scansioni, record lunghi, persistenza. */
public class HeapFileTest {

	static final String P = "p", DB = "db", F = "tab";
	static final TransId T = new TransId("-1");

	GenericHeapFile hf;

	@Before
	public void avvia() throws Exception {
		Sistema.terminate();
		cancella(new File("JRS_directory"));
		Sistema.start();
		BD.createBD(P, DB);
		GenericHeapFile.HF_create(P, DB, F, T);
		// newHeapFile opens the file just created; every test works through hf.
		hf = GenericHeapFile.newHeapFile(P, DB, F, T);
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

	static Record rec(String... campi) {
		return new Record(campi);
	}

	static String x(int n, char c) {
		// String.repeat needs Java 11 or later.
		return String.valueOf(c).repeat(n);
	}

	/** Primo campo di ogni record visitato, separati da virgole. */
	String visita(IteratoreHeapFile s) {
		StringBuilder b = new StringBuilder();
		for (; !s.HFS_isDone(); s.HFS_next())
			b.append(hf.HF_getRecord(s.HFS_getCurrent()).getField(1).charAt(0)).append(',');
		return b.toString();
	}

	void riavvia() throws Exception {
		Sistema.terminate();
		Sistema.start();
		// hf is reassigned because the old handle was opened before the restart.
		hf = GenericHeapFile.newHeapFile(P, DB, F, T);
	}

	@Test
	public void inserisciLeggiAggiornaCancellaScandisci() {
		Rid[] r = new Rid[4];
		for (int i = 0; i < 4; i++)
			r[i] = hf.HF_insertRecord(rec("abcd".charAt(i) + x(99, '.'), "" + i));
		assertEquals("1", hf.HF_getRecord(r[1]).getField(2));
		assertEquals(2, hf.HF_getRecord(r[1]).getNFields());

		hf.HF_updateRecord(r[2], 2, "22");                 // sta nella pagina
		hf.HF_updateRecord(r[0], 1, "a" + x(300, '+'));     // non sta piu': copia spostata e rinvio
		assertEquals("22", hf.HF_getRecord(r[2]).getField(2));
		assertEquals("a" + x(300, '+'), hf.HF_getRecord(r[0]).getField(1));
		assertEquals("0", hf.HF_getRecord(r[0]).getField(2));
		hf.HF_updateRecord(r[0], 2, "zero");                // aggiornamento della copia spostata
		assertEquals("zero", hf.HF_getRecord(r[0]).getField(2));

		hf.HF_deleteRecord(r[1]);
		// Three records remain after one of the four is deleted.
		assertEquals(3, hf.HF_getNreg());
		assertEquals("a,c,d,", visita(new ScanHeapFile(hf)));
		assertEquals("d,c,a,", visita(new BackScanHeapFile(hf)));
		// A scan started from a Rid includes that record: forward from c gives c,d and backward
		// gives c,a.
		assertEquals("c,d,", visita(new ScanHeapFile(hf, r[2])));
		assertEquals("c,a,", visita(new BackScanHeapFile(hf, r[2])));

		hf.HF_deleteRecord(r[0]);                           // cancella anche la copia spostata
		assertEquals("c,d,", visita(new ScanHeapFile(hf)));
	}

	@Test
	public void recordECampiPiuLunghiDiUnaPagina() {
		// molti has four fields of 300, 300, 300 and 4 characters; unCampo has a single
		// 1300-character field between two short ones.
		Record molti = rec(x(300, 'a'), x(300, 'b'), x(300, 'c'), "fine");
		Record unCampo = rec("k", x(1300, 'd'), "z");
		Record multiplo = rec(x(952, 'e'));                 // campo lungo esattamente 2 frammenti
		Rid r1 = hf.HF_insertRecord(molti);
		Rid r2 = hf.HF_insertRecord(unCampo);
		Rid r3 = hf.HF_insertRecord(multiplo);
		assertTrue(molti.equalsTo(hf.HF_getRecord(r1)));
		assertTrue(unCampo.equalsTo(hf.HF_getRecord(r2)));
		assertTrue(multiplo.equalsTo(hf.HF_getRecord(r3)));
		// Long records keep their insertion order in both scan directions.
		assertEquals("a,k,e,", visita(new ScanHeapFile(hf)));
		assertEquals("e,k,a,", visita(new BackScanHeapFile(hf)));

		hf.HF_updateRecord(r1, 4, x(600, 'f'));             // record lungo riscritto altrove
		assertEquals(x(600, 'f'), hf.HF_getRecord(r1).getField(4));
		hf.HF_deleteRecord(r2);
		hf.HF_deleteRecord(r3);
		assertEquals("a,", visita(new ScanHeapFile(hf)));
		hf.HF_deleteRecord(r1);
		// With no records left, getFirstRid returns null.
		assertNull(hf.HF_getFirstRid());
	}

	@Test
	public void tuttoRestaDopoTerminateEStart() throws Exception {
		Rid corto = hf.HF_insertRecord(rec("uno", "1"));
		Rid lungo = hf.HF_insertRecord(rec("due", x(1000, 'L')));
		Rid spostato = hf.HF_insertRecord(rec("tre", "3"));
		for (int i = 0; i < 4; i++)
			hf.HF_insertRecord(rec("q" + i, x(100, 'q')));
		hf.HF_updateRecord(spostato, 2, x(200, '3'));
		hf.HF_close();
		riavvia();
		assertEquals("1", hf.HF_getRecord(corto).getField(2));
		assertEquals(x(1000, 'L'), hf.HF_getRecord(lungo).getField(2));
		assertEquals(x(200, '3'), hf.HF_getRecord(spostato).getField(2));
		// All seven records must still be there after the restart.
		assertEquals(7, hf.HF_getNreg());
		// The update of spostato does not change its place in the scan order: t stays third.
		assertEquals("u,d,t,q,q,q,q,", visita(new ScanHeapFile(hf)));
		assertEquals("q,q,q,q,t,d,u,", visita(new BackScanHeapFile(hf)));
	}

	@Test
	public void paginaPienaPostoRiusatoFileVuoto() throws Exception {
		// On an empty file both scans are done at once.
		assertTrue(new ScanHeapFile(hf).HFS_isDone());
		assertTrue(new BackScanHeapFile(hf).HFS_isDone());

		StringBuilder attesi = new StringBuilder();
		Rid[] r = new Rid[30];
		for (int i = 0; i < 30; i++) {
			// Thirty records of 41 characters each, starting A, B, C and so on, fill more than one
			// page, as the next two asserts show.
			r[i] = hf.HF_insertRecord(rec((char) ('A' + i) + x(40, '-')));
			attesi.append((char) ('A' + i)).append(',');
		}
		assertTrue(hf.HF_getNpag() > 1);
		assertNotEquals(r[0].getPageNumber(), r[29].getPageNumber());
		assertEquals(attesi.toString(), visita(new ScanHeapFile(hf)));

		hf.HF_deleteRecord(r[28]);                          // posto libero nell'ultima pagina
		assertEquals(r[28], hf.HF_insertRecord(rec("nuovo")));

		// This also deletes the record now at r[28], the one that holds "nuovo".
		for (int i = 0; i < 30; i++)
			hf.HF_deleteRecord(r[i]);
		assertTrue(new ScanHeapFile(hf).HFS_isDone());
		assertTrue(new BackScanHeapFile(hf).HFS_isDone());
		assertEquals(0, hf.HF_getNreg());
		riavvia();
		// After the restart the emptied file still has no first record, and it takes new inserts.
		assertNull(hf.HF_getFirstRid());
		hf.HF_insertRecord(rec("dopo"));
		assertEquals("d,", visita(new ScanHeapFile(hf)));
	}

	@Test
	public void paginaLettaConBufferPienoDiPagineModificateRestaNelBuffer() throws Exception {
		// A record is written in a second file, which is closed before the restart, so its page is
		// read from disk later.
		GenericHeapFile.HF_create(P, DB, "altro", T);
		GenericHeapFile a = GenericHeapFile.newHeapFile(P, DB, "altro", T);
		Rid r = a.HF_insertRecord(rec("vecchio"));
		a.HF_close();
		riavvia();
		// oltre MAX_PAGINE pagine modificate e non bloccate nel buffer
		for (int i = 0; i < GestoreBuffer.GestoreDelBuffer.MAX_PAGINE + 100; i++)
			hf.HF_insertRecord(rec(x(400, 'a'), "" + i));
		// altro is reopened while the buffer holds more modified pages than MAX_PAGINE; its page
		// must then be read in, updated and read back.
		a = GenericHeapFile.newHeapFile(P, DB, "altro", T);
		a.HF_updateRecord(r, 1, "nuovo");
		assertEquals("nuovo", a.HF_getRecord(r).getField(1));
		a.HF_close();
	}
}
