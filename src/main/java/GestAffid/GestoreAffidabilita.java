package GestAffid;

import BeldeRel.GMP;

import GestConc.TransId;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.Pid;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Gestore dell'affidabilita': alla prima modifica di una pagina dentro una transazione ne salva
 * l'immagine su disco (che e' quella di inizio transazione, perche' beginTransaction scrive prima
 * tutte le pagine modificate). commit scrive le pagine e dimentica le immagini, abort rimette
 * su disco le immagini e toglie quelle pagine dal buffer. Una transazione iniziata dentro
 * un'altra fa da punto di salvataggio: abort annulla solo le sue modifiche, commit passa le sue
 * immagini a quella esterna. TransId("-1") e identificatori sconosciuti non fanno nulla.
 */
public class GestoreAffidabilita {

	/**
	 * Holds the disk image of each page as it was before the transaction's first change, with only
	 * one image per page.
	 */
	private static class Transazione {
		TransId ide;
		LinkedHashMap immagini = new LinkedHashMap(); // Pid -> testo della pagina

		Transazione(TransId ide) {
			this.ide = ide;
		}
	}

	/** Transazioni aperte, la piu' interna in fondo. */
	private static Vector aperte = new Vector();

	private static int contatore = 0;

	public static TransId beginTransaction() {
		// This is the same lock as the buffer's synchronized static methods. The lock is
		// reentrant, so a call from GB_setDirty into paginaModificata does not block.
		synchronized (GestoreDelBuffer.class) {
			// Writing every dirty page first makes the disk match the starting state that
			// paginaModificata later reads as the image.
			GestoreDelBuffer.GB_flushAll();
			contatore++;
			Transazione t = new Transazione(new TransId(String.valueOf(contatore)));
			aperte.addElement(t);
			return t.ide;
		}
	}

	public static void commit(TransId ide) {
		synchronized (GestoreDelBuffer.class) {
			// All changes reach disk before the images are dropped or handed on.
			GestoreDelBuffer.GB_flushAll();
			int i = cerca(ide);
			if (i < 0) {
				return;
			}
			// le transazioni interne ancora aperte terminano con questa
			while (aperte.size() > i + 1) {
				passaImmagini(aperte.size() - 1);
			}
			// An inner transaction hands its images to the outer one. The outermost one simply
			// forgets them.
			if (i > 0) {
				passaImmagini(i);
			} else {
				aperte.removeElementAt(i);
			}
		}
	}

	public static void abort(TransId ide) {
		synchronized (GestoreDelBuffer.class) {
			int i = cerca(ide);
			if (i < 0) {
				return;
			}
			// Unwinds from the innermost transaction out to i. A page saved at several levels gets
			// the outer, older image written last, so it ends in its oldest state.
			while (aperte.size() > i) {
				Transazione t = (Transazione) aperte.lastElement();
				aperte.removeElementAt(aperte.size() - 1);
				Iterator it = t.immagini.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry voce = (Map.Entry) it.next();
					Pid pid = (Pid) voce.getKey();
					// The buffer copy is dropped before the image is written, so the changed
					// in-memory page cannot be flushed over it later.
					GestoreDelBuffer.GB_dropPage(pid);
					GMP.GM_writeBlock(pid, (String) voce.getValue());
				}
			}
		}
	}

	/** Chiamato dal buffer a ogni GB_setDirty: salva l'immagine alla prima modifica. */
	public static void paginaModificata(Pid pid) {
		synchronized (GestoreDelBuffer.class) {
			if (aperte.isEmpty()) {
				return;
			}
			Transazione t = (Transazione) aperte.lastElement();
			// Only the first change is saved. Later reads could see a disk block already flushed
			// with changes.
			if (!t.immagini.containsKey(pid)) {
				t.immagini.put(pid, GMP.GM_readBlock(pid));
			}
		}
	}

	/** Chiamato quando la pagina non esiste piu' (file cancellato): nessun ripristino. */
	public static void paginaEliminata(Pid pid) {
		synchronized (GestoreDelBuffer.class) {
			for (int i = 0; i < aperte.size(); i++) {
				((Transazione) aperte.elementAt(i)).immagini.remove(pid);
			}
		}
	}

	/** All'avvio del sistema: nessuna transazione aperta. */
	public static void start() {
		synchronized (GestoreDelBuffer.class) {
			aperte = new Vector();
		}
	}

	/** Alla chiusura del sistema: annulla la transazione aperta. */
	public static void terminate() {
		synchronized (GestoreDelBuffer.class) {
			if (!aperte.isEmpty()) {
				// Aborting the outermost transaction also ends every nested one.
				abort(((Transazione) aperte.firstElement()).ide);
			}
		}
	}

	private static int cerca(TransId ide) {
		for (int i = 0; i < aperte.size(); i++) {
			if (((Transazione) aperte.elementAt(i)).ide.equals(ide)) {
				return i;
			}
		}
		return -1;
	}

	/** La transazione i termina e le sue immagini passano a quella che la contiene. */
	private static void passaImmagini(int i) {
		Transazione interna = (Transazione) aperte.elementAt(i);
		Transazione esterna = (Transazione) aperte.elementAt(i - 1);
		Iterator it = interna.immagini.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry voce = (Map.Entry) it.next();
			// The outer transaction keeps its own image, which is the older one.
			if (!esterna.immagini.containsKey(voce.getKey())) {
				esterna.immagini.put(voce.getKey(), voce.getValue());
			}
		}
		aperte.removeElementAt(i);
	}
}
