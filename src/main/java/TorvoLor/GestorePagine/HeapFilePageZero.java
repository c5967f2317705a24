/*
 * Holds the header page of a heap file. It stores page ids for the head of the free-page list and
 * for the first and last data pages, plus a record count and an occupied-page count, all parsed
 * from and written back to text. Data pages form a doubly linked chain through their previous and
 * next numbers. Freed pages form a stack linked only through their previous-page field, with
 * paginaLibera as its top. HFPZ_addToFreeList unlinks a page from the chain and pushes it, and
 * HFPZ_allocaPagina pops one or asks the buffer manager for a new page; both mark the header
 * dirty.
 */
package TorvoLor.GestorePagine;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.Pid;

import Utility.Debug;
import Utility.K;

import java.util.StringTokenizer;

public class HeapFilePageZero extends Page {


	/**
	 * Top of the free-page stack, or null when the stack is empty; null is written as page number
	 * 0.
	 */
	private Pid paginaLibera;

	private Pid primaPagina;

	private Pid ultimaPagina;

	private int numeroRecord;

	/**
	 * Raised by HFPZ_allocaPagina and lowered when a page is pushed onto the free stack.
	 */
	private int numPagineOccupate;

	public HeapFilePageZero(StringTokenizer strDaPage, Pid pid) {
		super();
		stringToHeapFilePageZero(strDaPage, pid);
	}

	private void stringToHeapFilePageZero(StringTokenizer strDaPage, Pid pid) {
		if (Debug.level > 0) {
			Debug.stampa("stringToHeapFilePageZero inizio ");
		}

		this.updCurrentPid(pid);

		int paginaLiberaHFId = Integer.parseInt(strDaPage.nextToken());

		int paginaLiberaPageNumber = Integer.parseInt(strDaPage.nextToken());

		// Each Pid is stored as a file id followed by a page number; page number 0 decodes to null
		// whatever the file id.
		if (paginaLiberaPageNumber != 0) {
			paginaLibera = new Pid(paginaLiberaHFId, paginaLiberaPageNumber);
		} else {
			paginaLibera = null;
		}

		int primaPaginaHFId = Integer.parseInt(strDaPage.nextToken());

		int primaPaginaPageNumber = Integer.parseInt(strDaPage.nextToken());

		if (primaPaginaPageNumber != 0) {
			primaPagina = new Pid(primaPaginaHFId, primaPaginaPageNumber);
		} else {
			primaPagina = null;
		}

		int ultimaPaginaHFId = Integer.parseInt(strDaPage.nextToken());

		int ultimaPaginaPageNumber = Integer.parseInt(strDaPage.nextToken());

		if (ultimaPaginaPageNumber != 0) {
			ultimaPagina = new Pid(ultimaPaginaHFId, ultimaPaginaPageNumber);
		} else {
			ultimaPagina = null;
		}

		// The field order here has to match the order toString writes.
		numeroRecord = Integer.parseInt(strDaPage.nextToken());

		numPagineOccupate = Integer.parseInt(strDaPage.nextToken());
	}

	public String toString() {
		StringBuffer ris = new StringBuffer();

		ris.append(("Z" + K.DATA_DLM));

		if (paginaLibera != null) {
			ris.append((K.fixedString(String.valueOf(paginaLibera.getFileIde()), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(paginaLibera.getPageNumber()), 5) + K.DATA_DLM));
		} else {
			// A null Pid is written as two zeros, which the parser turns back into null.
			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));
		}

		if (primaPagina != null) {
			ris.append((K.fixedString(String.valueOf(primaPagina.getFileIde()), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(primaPagina.getPageNumber()), 5) + K.DATA_DLM));
		} else {
			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));
		}

		if (ultimaPagina != null) {
			ris.append((K.fixedString(String.valueOf(ultimaPagina.getFileIde()), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(ultimaPagina.getPageNumber()), 5) + K.DATA_DLM));
		} else {
			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));

			ris.append((K.fixedString(String.valueOf(0), 5) + K.DATA_DLM));
		}

		ris.append((K.fixedString(String.valueOf(numeroRecord), 5) + K.DATA_DLM));

		ris.append((K.fixedString(String.valueOf(numPagineOccupate), 5) + K.DATA_DLM));

		K.extendToPageSize(ris);

		return ris.toString();
	}

	public int HFPZ_getNumPagineOccupate() {
		return numPagineOccupate;
	}

	public int HFPZ_getNumeroRecord() {
		return numeroRecord;
	}

	public Pid HFPZ_getPaginaLibera() {
		return paginaLibera;
	}

	public Pid HFPZ_getPrimaPagina() {
		return primaPagina;
	}

	public Pid HFPZ_getUltimaPagina() {
		return ultimaPagina;
	}

	public void HFPZ_setPaginaLibera(Pid _paginaLibera) {

		this.paginaLibera = _paginaLibera;

		setDirty();
	}

	public void HFPZ_setNumeroRecord(int _numeroRecord) {

		this.numeroRecord = _numeroRecord;

		setDirty();
	}

	public void HFPZ_setNumPagineOccupate(int _numPagineOccupate) {

		this.numPagineOccupate = _numPagineOccupate;

		setDirty();
	}

	public void HFPZ_setPrimaPagina(Pid _primaPagina) {

		this.primaPagina = _primaPagina;

		setDirty();
	}

	public void HFPZ_setUltimaPagina(Pid _ultimaPagina) {

		this.ultimaPagina = _ultimaPagina;

		setDirty();
	}

	public void HFPZ_addToFreeList(HeapFilePage page) {

		setDirty();

		Pid nextPid = page.HFP_getPidNextPage();
		Pid prevPid = page.HFP_getPidPrevPage();

		// Pages are matched by page number only. The page passed in is not unpinned here;
		// neighbours fetched from the buffer are pinned and unpinned within each branch.
		if ((page.getCurrentPid().getPageNumber() == this.primaPagina.getPageNumber()) && (page.getCurrentPid().getPageNumber()
				== this.ultimaPagina.getPageNumber())) {

			// A page that is both first and last is only emptied. It stays as the only data page
			// and is not pushed, so numPagineOccupate is unchanged.
			page.HFP_setToEmpty();
		} else if (page.getCurrentPid().getPageNumber() == this.primaPagina.getPageNumber()) {
			HeapFilePage nextPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(nextPid);

			nextPage.HFP_setPrevPage(0);

			nextPage.unpinPage();

			// The following page becomes the new first page.
			this.primaPagina = nextPid;

			page.HFP_setToEmpty();

			this.aggiungiListaLibera(page);
		} else if ((page.getCurrentPid().getPageNumber() != this.primaPagina.getPageNumber()) && (
				page.getCurrentPid().getPageNumber() != this.ultimaPagina.getPageNumber())) {

			HeapFilePage nextPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(nextPid);
			HeapFilePage prevPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(prevPid);

			// Links the neighbours past the page, so a chain 3-5-8 with page 5 removed becomes
			// 3-8.
			prevPage.HFP_setNextPage(page.HFP_getPidNextPage().getPageNumber());
			nextPage.HFP_setPrevPage(page.HFP_getPidPrevPage().getPageNumber());

			prevPage.unpinPage();
			nextPage.unpinPage();

			page.HFP_setToEmpty();

			this.aggiungiListaLibera(page);
		} else if (page.getCurrentPid().getPageNumber() == this.ultimaPagina.getPageNumber()) {
			HeapFilePage prevPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(prevPid);

			prevPage.HFP_setNextPage(0);

			prevPage.unpinPage();

			// The previous page becomes the new last page.
			this.ultimaPagina = prevPid;

			page.HFP_setToEmpty();

			this.aggiungiListaLibera(page);
		}
	}

	public HeapFilePage HFPZ_allocaPagina() {

		this.numPagineOccupate++;

		setDirty();

		// When the free stack is empty, a fresh page of type R is requested, which decodes as a
		// HeapFilePage.
		if (paginaLibera == null) {
			HeapFilePage newPage = (HeapFilePage) GestoreDelBuffer.GB_getNewPage(this.getCurrentPid().getFileIde(), "R");

			ultimaPagina = newPage.getCurrentPid();

			return newPage;
		} else {
			HeapFilePage tempPage = this.HFPZ_getFreePage();

			ultimaPagina = tempPage.getCurrentPid();

			// The popped page becomes the last page, so its next link is cleared.
			tempPage.HFP_setNextPage(0);
			return tempPage;
		}
	}

	/**
	 * Pops the top of the free stack and returns it pinned, or null when the stack is empty. The
	 * new top comes from the popped page's previous-page field, and 0 there empties the stack.
	 */
	public HeapFilePage HFPZ_getFreePage() {

		if (paginaLibera == null) {
			return null;
		} else {
			HeapFilePage tempPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(paginaLibera);

			if ((tempPage.HFP_getPidPrevPage()).getPageNumber() == 0) {
				paginaLibera = null;
			} else {
				// The new top is built with this header's file id.
				paginaLibera = new Pid(this.getCurrentPid().getFileIde(), (tempPage.HFP_getPidPrevPage()).getPageNumber());
			}

			setDirty();
			return tempPage;
		}
	}

	/**
	 * Pushes a page onto the free stack: its previous-page field points at the old top (0 if
	 * none), and it becomes paginaLibera. The old top is pinned only to read its page number.
	 */
	private void aggiungiListaLibera(HeapFilePage page) {
		this.numPagineOccupate--;

		setDirty();

		HeapFilePage tempPage;

		if (paginaLibera != null) {
			tempPage = (HeapFilePage) GestoreDelBuffer.GB_getAndPinPage(paginaLibera);
		} else {
			tempPage = null;
		}

		paginaLibera = page.getCurrentPid();

		if (tempPage != null) {
			page.HFP_setPrevPage(tempPage.getCurrentPid().getPageNumber());

			tempPage.unpinPage();
		} else {
			page.HFP_setPrevPage(0);
		}
	}
}
