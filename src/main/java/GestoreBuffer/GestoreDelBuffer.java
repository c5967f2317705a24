package GestoreBuffer;

import BeldeRel.GMP;

import GestAffid.GestoreAffidabilita;

import TorvoLor.GestorePagine.Page;
import TorvoLor.Pid;

import Utility.K;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Gestore del buffer: tiene in memoria un solo oggetto Page per ogni pagina letta, con il numero
 * di pin e l'indicatore di pagina modificata. Oltre MAX_PAGINE pagine scarta la meno usata di
 * recente fra quelle non bloccate (scrivendola prima se modificata); se sono tutte bloccate il
 * buffer cresce. Tutti i metodi sincronizzano su GestoreDelBuffer.class, come il heap file e
 * il gestore dell'affidabilita'.
 */
public class GestoreDelBuffer {

	/**
	 * This is a soft limit: if every page is pinned, the buffer grows past it.
	 */
	public static final int MAX_PAGINE = 1000;

	private static class Elemento {
		Page pagina;
		int pin;
		boolean dirty;

		Elemento(Page pagina) {
			this.pagina = pagina;
		}
	}

	/** Pid -> Elemento, in ordine di accesso (il primo e' il meno usato di recente). */
	private static LinkedHashMap buffer = new LinkedHashMap(16, 0.75f, true);

	/** Identificatori dei file di cui il buffer ha letto o creato pagine (da chiudere alla fine). */
	private static Hashtable fileUsati = new Hashtable();

	public static synchronized Page GB_getAndPinPage(Pid pid) {
		// get moves the entry to the most recently used end.
		Elemento e = (Elemento) buffer.get(pid);
		if (e == null) {
			String testo = GMP.GM_readBlock(pid);
			e = new Elemento(Page.decodifica(testo, pid));
			buffer.put(pid, e);
			// Remembers the file so that GB_terminate closes it.
			fileUsati.put(Integer.valueOf(pid.getFileIde()), Boolean.TRUE);
			// The page is pinned before scarta runs, so the page just read cannot be evicted.
			e.pin++;
			scarta();
			return e.pagina;
		}
		e.pin++;
		return e.pagina;
	}

	public static synchronized void GB_unpinPage(Pid pid) {
		Elemento e = (Elemento) buffer.get(pid);
		// An unknown pid or an already unpinned page is ignored, so the pin count never goes
		// negative.
		if (e != null && e.pin > 0) {
			e.pin--;
		}
	}

	/** Prima di marcare la pagina avvisa il gestore dell'affidabilita' (immagine precedente). */
	public static synchronized void GB_setDirty(Pid pid) {
		Elemento e = (Elemento) buffer.get(pid);
		// A page not in the buffer is ignored, and no image is saved for it.
		if (e != null) {
			GestoreAffidabilita.paginaModificata(pid);
			e.dirty = true;
		}
	}

	/** Crea in fondo al file una pagina vuota del tipo indicato e la restituisce bloccata. */
	public static synchronized Page GB_getNewPage(int fileIde, String tag) {
		// Builds the layout of an empty page. It holds the tag, then a number of zero fields of
		// width 5, then a number of empty lists (each a lone RECORD_DLM). For "D" that is 15
		// fields and 3 lists. An unknown tag gives just the tag.
		StringBuffer testo = new StringBuffer(tag + K.DATA_DLM);
		int numeri = 0;
		int liste = 0;
		if (tag.equals("R")) {
			numeri = 2;
			liste = 1;
		} else if (tag.equals("Z")) {
			numeri = 8;
		} else if (tag.equals("I")) {
			numeri = 7;
			liste = 1;
		} else if (tag.equals("D")) {
			// intestazione, attributi, minimi e massimi
			numeri = 15;
			liste = 3;
		}
		for (int i = 0; i < numeri; i++) {
			testo.append(K.fixedString("0", 5) + K.DATA_DLM);
		}
		for (int i = 0; i < liste; i++) {
			testo.append(K.RECORD_DLM + K.DATA_DLM);
		}
		K.extendToPageSize(testo);
		Pid pid = GMP.GM_newBlock(fileIde, testo.toString());
		Page pagina = Page.decodifica(testo.toString(), pid);
		Elemento e = new Elemento(pagina);
		// Pinned before scarta, as in GB_getAndPinPage.
		e.pin = 1;
		buffer.put(pid, e);
		fileUsati.put(Integer.valueOf(fileIde), Boolean.TRUE);
		scarta();
		return pagina;
	}

	/** Toglie la pagina dal buffer senza scriverla; la pagina non serve piu' alle transazioni. */
	public static synchronized void GB_invalidatePage(Pid pid) {
		// Unlike GB_dropPage, this also discards any saved transaction images of the page.
		buffer.remove(pid);
		GestoreAffidabilita.paginaEliminata(pid);
	}

	/** Toglie la pagina dal buffer senza scriverla (ripristino di una transazione). */
	public static synchronized void GB_dropPage(Pid pid) {
		// Saved images are kept, because abort writes the image right after this call.
		buffer.remove(pid);
	}

	/** Scrive su disco tutte le pagine modificate. */
	public static synchronized void GB_flushAll() {
		// Iterating does not change the access order. Written pages count as clean from then on.
		Iterator it = buffer.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry voce = (Map.Entry) it.next();
			Elemento e = (Elemento) voce.getValue();
			if (e.dirty) {
				GMP.GM_writeBlock((Pid) voce.getKey(), e.pagina.toString());
				e.dirty = false;
			}
		}
	}

	/** Svuota il buffer (all'avvio del sistema). */
	public static synchronized void GB_start() {
		// Nothing is written here. GB_terminate flushes before calling this.
		buffer = new LinkedHashMap(16, 0.75f, true);
		fileUsati = new Hashtable();
	}

	/** Scrive le pagine modificate, chiude i file usati e svuota il buffer. */
	public static synchronized void GB_terminate() {
		GB_flushAll();
		Enumeration ide = fileUsati.keys();
		while (ide.hasMoreElements()) {
			// Each file is closed once, whatever open counts other components hold.
			GMP.GM_closeFile(((Integer) ide.nextElement()).intValue());
		}
		GB_start();
	}

	/** Oltre MAX_PAGINE scarta le pagine non bloccate meno usate, preferendo quelle pulite. */
	private static void scarta() {
		if (buffer.size() <= MAX_PAGINE) {
			return;
		}
		// Iteration runs from least to most recently used, so both lists keep that order.
		Vector pulite = new Vector();
		Vector sporche = new Vector();
		Iterator it = buffer.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry voce = (Map.Entry) it.next();
			Elemento e = (Elemento) voce.getValue();
			if (e.pin == 0) {
				(e.dirty ? sporche : pulite).addElement(voce.getKey());
			}
		}
		// For example, with 1003 pages, two clean and five dirty unpinned pages: both clean pages
		// are removed, then the least recent dirty page is written and removed.
		int daTogliere = buffer.size() - MAX_PAGINE;
		for (int i = 0; i < pulite.size() && daTogliere > 0; i++, daTogliere--) {
			buffer.remove(pulite.elementAt(i));
		}
		for (int i = 0; i < sporche.size() && daTogliere > 0; i++, daTogliere--) {
			Pid pid = (Pid) sporche.elementAt(i);
			Elemento e = (Elemento) buffer.remove(pid);
			// The image was already saved when the page was marked dirty, so writing it here needs
			// no notice.
			GMP.GM_writeBlock(pid, e.pagina.toString());
		}
	}
}
