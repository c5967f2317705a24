package TorvoLor;

import BeldeRel.GMP;

import GestConc.DeadlockException;
import GestConc.TransId;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.GestorePagine.HeapFilePage;
import TorvoLor.GestorePagine.HeapFilePageZero;
import TorvoLor.GestoreRecord.ParteRecordLungo;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.GestoreRecord.RecordLungo;

import Utility.K;

import java.util.Vector;

/**
 * Heap file: pagina 0 di intestazione (HeapFilePageZero) e una catena di pagine di dati
 * (HeapFilePage). Ogni record e' memorizzato con un campo rid in testa (RID_STRT FIELD_DLM campi);
 * HF_getRecord restituisce solo i campi dell'utente. Un record che non sta in una pagina vuota e'
 * diviso da RecordLungo e scritto dall'ultima parte alla prima, ciascuna con il rid della
 * successiva. Un aggiornamento che non sta piu' nel suo posto scrive una copia spostata altrove
 * e lascia al posto originale un rinvio, cosi' il rid resta valido.
 * Le pagine passano sempre dal buffer e nessuna resta bloccata fra una chiamata e l'altra.
 */
public class GenericHeapFile {

	/** Un record memorizzato di questa dimensione o piu' non sta in una pagina vuota. */
	private static final int SIZE_LUNGO = 484;

	protected String path;

	protected String bd;

	protected String nome;

	protected int fileIde;

	protected GenericHeapFile(String path, String bd, String nome) {
		// Every method locks GestoreDelBuffer.class, so each operation on the file and its pages
		// runs as one unit.
		synchronized (GestoreDelBuffer.class) {
			this.path = path;
			this.bd = bd;
			this.nome = nome;
			this.fileIde = GMP.GM_openFile(path, bd, nome);
		}
	}

	/** Apre un heap file esistente. */
	public static GenericHeapFile newHeapFile(String path, String bd, String nome, TransId transId) throws DeadlockException {
		// transId is not used.
		return new GenericHeapFile(path, bd, nome);
	}

	public static void HF_create(String path, String bd, String nome, TransId transId) throws DeadlockException {
		HeapFile.HF_create(path, bd, nome);
	}

	public static void HF_drop(String path, String bd, String nome, TransId transId) throws DeadlockException {
		HeapFile.HF_drop(path, bd, nome);
	}

	public static String[] showDBHeapFiles(String path, String bd, TransId transId) throws DeadlockException {
		return GMP.GM_SYSDB_showDBTables(path, bd);
	}

	/** Le pagine stanno nel buffer, che le scrive alla fine o al commit: qui non c'e' nulla da rilasciare. */
	public void HF_close() {
	}

	public int HF_getNreg() {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			int n = zero.HFPZ_getNumeroRecord();
			zero.unpinPage();
			return n;
		}
	}

	public int HF_getNpag() {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			int n = zero.HFPZ_getNumPagineOccupate();
			zero.unpinPage();
			return n;
		}
	}

	public Rid HF_insertRecord(Record rec) {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			// The size is measured on the stored form, which includes the leading rid field, not
			// on the user record alone.
			Rid home = Rid.toRid(K.RID_STRT + K.FIELD_DLM + rec.toString());
			Rid ris;
			if (home.getSize() < SIZE_LUNGO) {
				ris = inserisci(zero, home);
			} else {
				ris = inserisciLungo(zero, rec, false);
			}
			// The count grows by one per user record, however many parts it took.
			zero.HFPZ_setNumeroRecord(zero.HFPZ_getNumeroRecord() + 1);
			zero.unpinPage();
			return ris;
		}
	}

	public Record HF_getRecord(Rid rid) {
		synchronized (GestoreDelBuffer.class) {
			Record r = leggi(rid);
			// Only one redirect is followed: an update always points the original slot straight at
			// the newest copy.
			if (eRinvio(r)) {
				r = leggi((Rid) r);
			}
			if (r instanceof ParteRecordLungo) {
				StringBuffer testo = new StringBuffer();
				ParteRecordLungo parte = (ParteRecordLungo) r;
				while (true) {
					testo.append(parte.parteRecordLungoToString());
					Rid succ = parte.getRidContinuazione();
					// The chain ends at the part whose continuation has no address.
					if (!succ.haIndirizzo()) {
						break;
					}
					parte = (ParteRecordLungo) leggi(succ);
				}
				return new Record(testo.toString());
			}
			if (r instanceof Rid) {
				// The leading rid field is dropped: 4 stored fields give 3 user fields.
				String[] campi = new String[r.getNFields() - 1];
				for (int i = 0; i < campi.length; i++) {
					campi[i] = r.getCampi()[i + 1];
				}
				return new Record(campi);
			}
			return r;
		}
	}

	/** Il secondo argomento (sempre null per i chiamanti) non cambia nulla. */
	public Record HF_getRecord(Rid rid, TransId transId) {
		return HF_getRecord(rid);
	}

	public void HF_deleteRecord(Rid rid) {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			Vector posti = postiOccupati(rid);
			for (int i = 0; i < posti.size(); i++) {
				cancella(zero, (Rid) posti.elementAt(i));
			}
			// The count drops by one per user record, however many slots it used.
			zero.HFPZ_setNumeroRecord(zero.HFPZ_getNumeroRecord() - 1);
			zero.unpinPage();
		}
	}

	/** campo e' il numero (da 1) del campo dell'utente. */
	public void HF_updateRecord(Rid rid, int campo, String valore) {
		synchronized (GestoreDelBuffer.class) {
			Record r = leggi(rid);
			Rid posto = rid;
			if (eRinvio(r)) {
				posto = new Rid(((Rid) r).getPageNumber(), ((Rid) r).getPosizione());
				r = leggi(posto);
			}
			// record corto: si prova a cambiare il campo sul posto
			if (r instanceof Rid) {
				HeapFilePage pagina = pin(posto.getPageNumber());
				// campo + 1 because stored field 1 is the rid field.
				if (pagina.HFP_canUpdate(posto.getPosizione(), campo + 1, valore)) {
					pagina.HFP_updateRecord(posto.getPosizione(), campo + 1, valore);
					pagina.unpinPage();
					return;
				}
				pagina.unpinPage();
			}
			// The full user record is rebuilt by following the redirect and the parts.
			Record nuovo = HF_getRecord(rid);
			nuovo.updField(campo, valore);
			HeapFilePageZero zero = pinZero();
			// via la vecchia copia spostata o le parti del record lungo, tranne il posto originale
			Vector posti = postiOccupati(rid);
			// Starts at 1 to keep posti[0], the original slot. It is overwritten below with the
			// redirect, so the caller's rid stays valid.
			for (int i = 1; i < posti.size(); i++) {
				cancella(zero, (Rid) posti.elementAt(i));
			}
			Rid copia = Rid.toRid(K.RID_STRT + K.FIELD_DLM + nuovo.toString());
			Rid dove;
			if (copia.getSize() < SIZE_LUNGO) {
				copia.updToMoved();
				dove = inserisci(zero, copia);
			} else {
				dove = inserisciLungo(zero, nuovo, true);
			}
			HeapFilePage home = pin(rid.getPageNumber());
			// The original slot now holds only the address of the copy, which makes eRinvio true
			// for it.
			home.HFP_replaceRecord(rid.getPosizione(), new Rid(dove.getPageNumber(), dove.getPosizione()));
			home.unpinPage();
			zero.unpinPage();
		}
	}

	/** Primo record del file, null se il file e' vuoto. */
	public Rid HF_getFirstRid() {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			Pid prima = zero.HFPZ_getPrimaPagina();
			zero.unpinPage();
			if (prima == null) {
				return null;
			}
			// Position 0 means from the start of the page.
			return primoDa(prima.getPageNumber(), 0);
		}
	}

	/** Record che segue rid nell'ordine del file, null alla fine. */
	public Rid HF_getNextRid(Rid rid) {
		synchronized (GestoreDelBuffer.class) {
			return primoDa(rid.getPageNumber(), rid.getPosizione());
		}
	}

	/** Ultimo record del file, null se il file e' vuoto. */
	public Rid HF_getLastRid() {
		synchronized (GestoreDelBuffer.class) {
			HeapFilePageZero zero = pinZero();
			Pid ultima = zero.HFPZ_getUltimaPagina();
			zero.unpinPage();
			if (ultima == null) {
				return null;
			}
			// Position -1 means from the end of the page.
			return ultimoDa(ultima.getPageNumber(), -1);
		}
	}

	/** Record che precede rid nell'ordine del file, null all'inizio. */
	public Rid HF_getPrevRid(Rid rid) {
		synchronized (GestoreDelBuffer.class) {
			return ultimoDa(rid.getPageNumber(), rid.getPosizione());
		}
	}

	/* ---------------------------------------------------------------- */

	private HeapFilePageZero pinZero() {
		return (HeapFilePageZero) GestoreDelBuffer.GB_getAndPinPage(new Pid(fileIde, 0));
	}

	private HeapFilePage pin(int pageNumber) {
		return (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(new Pid(fileIde, pageNumber));
	}

	private Record leggi(Rid rid) {
		HeapFilePage pagina = pin(rid.getPageNumber());
		Record r = pagina.HFP_getRecord(rid.getPosizione());
		pagina.unpinPage();
		return r;
	}

	/** Un Rid con il solo campo rid e un indirizzo rinvia alla copia spostata. */
	private static boolean eRinvio(Record r) {
		return (r instanceof Rid) && r.getNFields() == 1 && ((Rid) r).haIndirizzo();
	}

	/** Primo record visibile dopo la posizione pos (0 = dall'inizio) della pagina, poi nelle pagine seguenti. */
	private Rid primoDa(int pageNumber, int pos) {
		// Page 0 is the header, so 0 marks the end of the chain in both directions.
		while (pageNumber != 0) {
			HeapFilePage pagina = pin(pageNumber);
			int trovato = (pos == 0) ? pagina.HFP_getFirstPosition() : pagina.HFP_getNextPosition(pos);
			// The next page number is read before unpinning.
			int succ = pagina.HFP_isLast() ? 0 : pagina.HFP_getPidNextPage().getPageNumber();
			pagina.unpinPage();
			if (trovato != -1) {
				return new Rid(pageNumber, trovato);
			}
			pageNumber = succ;
			pos = 0;
		}
		return null;
	}

	/** Ultimo record visibile prima della posizione pos (-1 = dalla fine) della pagina, poi nelle precedenti. */
	private Rid ultimoDa(int pageNumber, int pos) {
		while (pageNumber != 0) {
			HeapFilePage pagina = pin(pageNumber);
			int trovato = (pos == -1) ? pagina.HFP_getLastPosition() : pagina.HFP_getPrevPosition(pos);
			int prec = pagina.HFP_isFirst() ? 0 : pagina.HFP_getPidPrevPage().getPageNumber();
			pagina.unpinPage();
			if (trovato != -1) {
				return new Rid(pageNumber, trovato);
			}
			pageNumber = prec;
			pos = -1;
		}
		return null;
	}

	/** Mette il record nell'ultima pagina se c'e' posto, altrimenti in una pagina nuova. */
	private Rid inserisci(HeapFilePageZero zero, Record rec) {
		HeapFilePage pagina = null;
		Pid ultima = zero.HFPZ_getUltimaPagina();
		if (ultima != null) {
			pagina = pin(ultima.getPageNumber());
			// Only the last page is tried. Pages in the free list are not reused here.
			if (!pagina.HFP_canInsert(rec)) {
				pagina.unpinPage();
				pagina = null;
			}
		}
		if (pagina == null) {
			pagina = nuovaPagina(zero);
		}
		int pos = pagina.HFP_insertRecord(rec);
		Rid ris = new Rid(pagina.getCurrentPid().getPageNumber(), pos);
		pagina.unpinPage();
		return ris;
	}

	/** HFPZ_allocaPagina non collega la pagina: qui la si aggancia in fondo alla catena. */
	private HeapFilePage nuovaPagina(HeapFilePageZero zero) {
		Pid vecchiaUltima = zero.HFPZ_getUltimaPagina();
		HeapFilePage nuova = zero.HFPZ_allocaPagina();
		int numero = nuova.getCurrentPid().getPageNumber();
		nuova.HFP_setNextPage(0);
		if (vecchiaUltima == null) {
			nuova.HFP_setPrevPage(0);
		} else {
			nuova.HFP_setPrevPage(vecchiaUltima.getPageNumber());
			HeapFilePage prec = pin(vecchiaUltima.getPageNumber());
			prec.HFP_setNextPage(numero);
			prec.unpinPage();
		}
		// The first page is set only when the chain was empty.
		if (zero.HFPZ_getPrimaPagina() == null) {
			zero.HFPZ_setPrimaPagina(nuova.getCurrentPid());
		}
		return nuova;
	}

	/** Scrive le parti dall'ultima alla prima; ritorna il rid della prima. */
	private Rid inserisciLungo(HeapFilePageZero zero, Record rec, boolean spostato) {
		Vector parti = new RecordLungo(rec).partiDelRecord();
		Rid succ = null;
		// Written backwards, because each part carries the rid of the next, which is known only
		// after that part is inserted. With 3 parts: part 2 goes in first with no continuation,
		// then part 1 points to part 2, then part 0 to part 1. The rid of part 0 is returned.
		for (int i = parti.size() - 1; i >= 0; i--) {
			ParteRecordLungo parte = (ParteRecordLungo) parti.elementAt(i);
			if (succ != null) {
				parte.updRidContinuazione(succ);
			}
			// Only the first part of a relocated record is marked as moved.
			if (i == 0 && spostato) {
				parte.updToMoved();
			}
			succ = inserisci(zero, parte);
		}
		return succ;
	}

	/** Tutti i posti occupati dal record: il suo, la copia spostata, le parti del record lungo. */
	private Vector postiOccupati(Rid rid) {
		Vector posti = new Vector();
		// The record's own slot is always first. HF_updateRecord relies on this order.
		posti.addElement(rid);
		Record r = leggi(rid);
		if (eRinvio(r)) {
			Rid copia = new Rid(((Rid) r).getPageNumber(), ((Rid) r).getPosizione());
			posti.addElement(copia);
			r = leggi(copia);
		}
		while (r instanceof ParteRecordLungo) {
			Rid succ = ((ParteRecordLungo) r).getRidContinuazione();
			if (!succ.haIndirizzo()) {
				break;
			}
			Rid parte = new Rid(succ.getPageNumber(), succ.getPosizione());
			posti.addElement(parte);
			r = leggi(parte);
		}
		return posti;
	}

	/** Cancella un posto; una pagina rimasta vuota va nella lista libera. */
	private void cancella(HeapFilePageZero zero, Rid rid) {
		HeapFilePage pagina = pin(rid.getPageNumber());
		pagina.HFP_deleteRecord(rid.getPosizione());
		// A slot emptied this way puts its page on the free list.
		if (pagina.HFP_isEmpty()) {
			zero.HFPZ_addToFreeList(pagina);
		}
		pagina.unpinPage();
	}
}
