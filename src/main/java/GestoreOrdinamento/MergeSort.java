package GestoreOrdinamento;

import GestConc.TransId;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import TorvoLor.GestoreRecord.Record;
import TorvoLor.HeapFile;

import Utility.K;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Ordinamento esterno di un heap file. I record si leggono a blocchi di circa PAGINE_RUN
 * pagine, ogni blocco si ordina in memoria e si scrive in un heap file temporaneo (run);
 * i run si fondono poi in un nuovo heap file "SORT..." nello stesso path/bd, il cui nome viene
 * restituito. Il file di partenza non viene modificato.
 * Confronto: gli attributi della chiave nell'ordine del vettore (il primo e' il piu'
 * importante); 's' confronta stringhe, altrimenti interi; 'c' crescente, altrimenti decrescente.
 * Il valore null e' il piu' piccolo; negli attributi interi anche il valore vuoto vale null.
 */
public class MergeSort {

	/**
	 * With SPAZIO_PAGINA, a run closes once its records reach 20 * 486 = 9720 bytes. The record
	 * that crosses the limit stays in that run.
	 */
	private static final int PAGINE_RUN = 20;
	// spazio per i record in una pagina di heap file
	private static final int SPAZIO_PAGINA = 486;

	public static String sortInto(String path, String bd, String relName, final Vector keys, TransId t) {
		Comparator ordine = new Comparator() {
			public int compare(Object a, Object b) {
				return confronta((Record) a, (Record) b, keys);
			}
		};

		// prima fase: run ordinati
		Vector runs = new Vector();
		HeapFile rel = new HeapFile(path, bd, relName);
		ScanHeapFile scan = new ScanHeapFile(rel);
		Vector blocco = new Vector();
		int spazio = 0;
		while (!scan.HFS_isDone()) {
			Record rec = leggi(rel, scan);
			blocco.addElement(rec);
			spazio += rec.getSize();
			// The block is checked after each record is added, so no run is empty except the one
			// made for an empty source.
			if (spazio >= PAGINE_RUN * SPAZIO_PAGINA) {
				runs.addElement(scriviOrdinati(path, bd, blocco, ordine));
				blocco = new Vector();
				spazio = 0;
			}
		}
		scan.HFS_close();
		rel.HF_close();
		// An empty source still gives one empty run, so a SORT file name is always returned.
		if ((blocco.size() > 0) || (runs.size() == 0))
			runs.addElement(scriviOrdinati(path, bd, blocco, ordine));

		// seconda fase: fusione
		if (runs.size() == 1)
			return (String) runs.elementAt(0);
		return fondi(path, bd, runs, ordine);
	}

	private static String scriviOrdinati(String path, String bd, Vector blocco, Comparator ordine) {
		// Collections.sort is stable, so equal keys keep file order inside a run.
		Collections.sort(blocco, ordine);
		String nome = nuovoNome();
		HeapFile.HF_create(path, bd, nome);
		HeapFile run = new HeapFile(path, bd, nome);
		for (int i = 0; i < blocco.size(); i++)
			run.HF_insertRecord((Record) blocco.elementAt(i));
		run.HF_close();
		return nome;
	}

	/**
	 * Fonde i run in un nuovo file; a parita' di chiave vince il run precedente, cosi'
	 * l'ordinamento resta stabile. I run vengono poi cancellati.
	 */
	private static String fondi(String path, String bd, Vector runs, Comparator ordine) {
		String nome = nuovoNome();
		HeapFile.HF_create(path, bd, nome);
		HeapFile uscita = new HeapFile(path, bd, nome);

		int n = runs.size();
		HeapFile[] file = new HeapFile[n];
		ScanHeapFile[] scan = new ScanHeapFile[n];
		Record[] testa = new Record[n];
		for (int i = 0; i < n; i++) {
			file[i] = new HeapFile(path, bd, (String) runs.elementAt(i));
			scan[i] = new ScanHeapFile(file[i]);
			testa[i] = leggi(file[i], scan[i]);
		}
		while (true) {
			// A later run replaces the current choice only when strictly smaller. On ties the
			// earlier run wins.
			int min = -1;
			for (int i = 0; i < n; i++)
				if ((testa[i] != null) && ((min < 0) || (ordine.compare(testa[i], testa[min]) < 0)))
					min = i;
			if (min < 0)
				break;
			uscita.HF_insertRecord(testa[min]);
			testa[min] = leggi(file[min], scan[min]);
		}
		uscita.HF_close();
		// The runs are dropped only after the output file is closed.
		for (int i = 0; i < n; i++) {
			scan[i].HFS_close();
			file[i].HF_close();
			HeapFile.HF_drop(path, bd, (String) runs.elementAt(i));
		}
		return nome;
	}

	// il record corrente della scansione (null a fine file); la scansione avanza
	private static Record leggi(HeapFile hf, ScanHeapFile scan) {
		if (scan.HFS_isDone())
			return null;
		Record rec = hf.HF_getRecord(scan.HFS_getCurrent());
		scan.HFS_next();
		return rec;
	}

	private static String nuovoNome() {
		return "SORT" + K.nameRnd();
	}

	private static int confronta(Record a, Record b, Vector keys) {
		for (int i = 0; i < keys.size(); i++) {
			ProprietaAttributo p = (ProprietaAttributo) keys.elementAt(i);
			int c = confrontaCampo(a.getField(p.getPosizione()), b.getField(p.getPosizione()), p.getTipo());
			if (c != 0)
				return (p.getCriterio() == 'c') ? c : -c;
		}
		return 0;
	}

	private static int confrontaCampo(String x, String y, char tipo) {
		boolean xNull = eNull(x, tipo);
		boolean yNull = eNull(y, tipo);
		// Nulls compare before the criterion is applied, and two nulls are equal.
		if (xNull || yNull)
			return (xNull == yNull) ? 0 : (xNull ? -1 : 1);
		if (tipo == 's')
			return valore(x).compareTo(valore(y));
		// Values that are not null must parse as int. Otherwise parseInt throws
		// NumberFormatException.
		return Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
	}

	private static boolean eNull(String v, char tipo) {
		// For 's', VOID_FLD is the empty string and not null.
		return v.equals(K.NULL_FLD) || ((tipo != 's') && v.equals(K.VOID_FLD));
	}

	// la stringa vuota e' memorizzata come VOID_FLD
	private static String valore(String v) {
		return v.equals(K.VOID_FLD) ? "" : v;
	}
}
