/*
 * Holds one data page of a heap file in memory. The constructor parses the page's text form: the
 * previous page number, the next page number, then a delimited list of records. It turns that list
 * into a Vector of Record objects, and toString writes the same layout back, padded to page size.
 * Positions taken and returned by the public methods are 1-based indexes into that Vector. Deleted
 * records stay in place as null slots that later inserts reuse, and the state-changing methods
 * call setDirty so the buffer manager writes the page back. Free space is not stored in the text;
 * each parse derives it again from the record list's length.
 */
package TorvoLor.GestorePagine;

import TorvoLor.GestoreRecord.BeginCampoLungo;
import TorvoLor.GestoreRecord.BeginRecordLungo;
import TorvoLor.GestoreRecord.EndRecordLungo;
import TorvoLor.GestoreRecord.InizioCampoLungo;
import TorvoLor.GestoreRecord.ParteCampoLungo;
import TorvoLor.GestoreRecord.ParteRecordLungo;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Pid;
import TorvoLor.Rid;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;

public class HeapFilePage extends Page {

	/**
	 * Page number of the previous data page in the chain; 0 means this is the first page. While
	 * the page sits on the header page's free list, this field instead links to the next free
	 * page.
	 */
	private int prevPage;

	/**
	 * Page number of the following data page; 0 marks the last page.
	 */
	private int nextPage;

	/**
	 * Free space on the page. The insert, delete, replace and update methods adjust it by
	 * arithmetic instead of measuring the text again.
	 */
	private int spazioLibero;

	/**
	 * Count of records. Null slots left by deletions and plain Records met while parsing are not
	 * counted, so it can be smaller than dati.size().
	 */
	private int numRecord;

	private String listaRecord;

	private Vector dati;

	public HeapFilePage(StringTokenizer paginaComeStringa, Pid pid) {
		super();
		stringToHeapFilePage(paginaComeStringa, pid);
	}

	private void stringToHeapFilePage(StringTokenizer strDaPage, Pid pid) {

		prevPage = Integer.parseInt(strDaPage.nextToken());

		nextPage = Integer.parseInt(strDaPage.nextToken());

		listaRecord = strDaPage.nextToken();

		int listaRecordLength = listaRecord.length();

		// The pid is stored before anything else because setDirty and unpinPage address the buffer
		// by it.
		updCurrentPid(pid);

		// A 486-character list fills the page. Otherwise one more character is reserved: a
		// 100-character list leaves 486 - 100 - 1 = 385.
		if (listaRecordLength == 486) {
			spazioLibero = 0;
		} else {
			spazioLibero = 486 - listaRecordLength - 1;
		}

		// A one-character list is the lone delimiter that toString writes for a page with no
		// records, so it is treated as empty.
		if (listaRecordLength != 1) {

			StringTokenizer recordTokenizer = new StringTokenizer(listaRecord,
					K.RECORD_DLM);

			numRecord = recordTokenizer.countTokens();

			dati = new Vector();

			int numRecordGenerici = 0;
			for (int indice = 0; indice < numRecord; indice++) {
				String stringaRecord = recordTokenizer.nextToken();

				Record record;

				// The first character selects the record kind; each _MV marker builds the same
				// kind as its plain marker and then flags it as moved.
				if (stringaRecord.charAt(0) == K.RID_STRT.charAt(0)) {
					record = Rid.toRid(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_MV.charAt(0)) {
					record = Rid.toRid(stringaRecord);
					record.updToMoved();
				} else if (stringaRecord.charAt(0) == K.RID_STRT_BLR.charAt(0)) {
					record = new BeginRecordLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_BLR_MV.charAt(
						0)) {
					record = new BeginRecordLungo(stringaRecord);
					record.updToMoved();
				} else if (stringaRecord.charAt(0) == K.RID_STRT_PLR.charAt(0)) {
					record = new ParteRecordLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_ELR.charAt(0)) {
					record = new EndRecordLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_SLF.charAt(0)) {
					record = new InizioCampoLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_PLF.charAt(0)) {
					record = new ParteCampoLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_BLF.charAt(0)) {
					record = new BeginCampoLungo(stringaRecord);
				} else if (stringaRecord.charAt(0) == K.RID_STRT_BLF_MV.charAt(
						0)) {
					record = new BeginCampoLungo(stringaRecord);
					record.updToMoved();
				} else {
					// Any other first character gives a plain Record, which is kept in dati but
					// not counted in numRecord.
					record = new Record(stringaRecord);

					numRecordGenerici++;
				}
				dati.addElement(record);
			}
			// For example, 5 tokens of which 2 are plain Records leave numRecord at 3.
			numRecord = numRecord - (numRecordGenerici);
		} else {
			numRecord = 0;
			dati = new Vector();
		}
	}

	public String toString() {
		StringBuffer ris = new StringBuffer();

		// The tag R is what Page.decodifica switches on to rebuild this class.
		ris.append(("R" + K.DATA_DLM));

		ris.append((K.fixedString(String.valueOf(prevPage), 5) + K.DATA_DLM));
		
		ris.append((K.fixedString(String.valueOf(nextPage), 5) + K.DATA_DLM));
		
		int numEle = dati.size();

		if (numEle != 0) {

			for (int indice = 0; indice < numEle; indice++) {

				Object ele = (Object) dati.elementAt(indice);

				Record r = (Record) ele;
				String sr = r.toString();

				ris.append((sr + K.RECORD_DLM));
			}
		} else {

			// An empty page still writes one delimiter, which the parser reads back as a
			// one-character list.
			ris.append(K.RECORD_DLM);
		}

		K.extendToPageSize(ris);

		return ris.toString();
	}

	/**
	 * Combines this page's file id with the stored number. A Pid is returned even when nextPage is
	 * 0, so the end of the chain is detected with HFP_isLast.
	 */
	public Pid HFP_getPidNextPage() {

		return new Pid(this.getCurrentPid().getFileIde(), this.nextPage);
	}

	public Pid HFP_getPidPrevPage() {

		return new Pid(this.getCurrentPid().getFileIde(), this.prevPage);
	}

	public void HFP_setNextPage(int nextPageNumber) {
		nextPage = nextPageNumber;
		setDirty();
	}

	public void HFP_setPrevPage(int prevPageNumber) {
		prevPage = prevPageNumber;
		setDirty();
	}

	public boolean HFP_isEmpty() {
		if (numRecord == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean HFP_isLast() {
		if (nextPage == 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean HFP_isFirst() {
		if (prevPage == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int HFP_getRecNo() {
		return numRecord;
	}

	/**
	 * Returns the 1-based position of the first record a scan should yield, or -1 if there is
	 * none. It skips null and moved slots, and pieces of a long record other than its beginning.
	 */
	public int HFP_getFirstPosition() {

		if (HFP_isEmpty()) {
			return -1;
		}

		int dimVettore = dati.size();

		int pos = -1;

		for (int indice = 0; indice < dimVettore; indice++) {

			Object ele = (Object) dati.elementAt(indice);

			Record r = (Record) ele;

			if (r.isNull() || r.isMoved()) {
			} else if ((r instanceof ParteRecordLungo) && !(r instanceof BeginRecordLungo)) {
			} else {
				pos = indice + 1;

				// Pushing indice past the end stops the loop once a match is found.
				indice = dimVettore + 1;
			}
		}
		return pos;
	}

	public int HFP_getLastPosition() {

		if (HFP_isEmpty()) {
			return -1;
		}

		int dimVettore = dati.size();

		int pos = -1;


		for (int indice = 0; indice < dimVettore; indice++) {
			Object ele = (Object) dati.elementAt((dimVettore - 1) - indice);

			Record r = (Record) ele;

			if (r.isNull() || r.isMoved()) {
			} else if ((r instanceof ParteRecordLungo) && !(r instanceof BeginRecordLungo)) {
			} else {
				// Scanning backwards, indice 0 reads the last element, so size minus indice is the
				// 1-based position: with size 5 and indice 1 this gives 4.
				pos = dimVettore - (indice);
				indice = dimVettore + 1;
			}
		}
		return pos;
	}

	public int HFP_getNextPosition(int posizione) {

		if (HFP_isEmpty()) {
			return -1;
		}

		int dimVettore = dati.size();

		int pos = -1;

		// posizione is the current 1-based position, so index posizione is the element right after
		// it: from position 2 the scan starts at index 2, which is position 3.
		int numRecUtili = posizione;

		// No element follows the last one.
		if (dimVettore <= posizione) {
			return -1;
		}

		for (int indice = numRecUtili; indice < dimVettore; indice++) {

			Object ele = (Object) dati.elementAt(indice);

			Record r = (Record) ele;

			if (r.isNull() || r.isMoved()) {
			} else if ((r instanceof ParteRecordLungo) && !(r instanceof BeginRecordLungo)) {
			} else {
				pos = indice + 1;
				indice = dimVettore + 1;
			}
		}
		return pos;
	}

	public int HFP_getPrevPosition(int posizione) {

		if (HFP_isEmpty()) {
			return -1;
		}

		int dimVettore = dati.size();

		int pos = -1;

		int numRecUtili = posizione;

		if (posizione == 1) {
			return -1;
		}

		// The first element read is index posizione - 2, the slot just before the current one.
		// With size 5 and posizione 3, indice starts at 3, reads index 1 and gives pos 5 - 3 = 2.
		// The scan then walks down to index 0.
		for (int indice = dimVettore - numRecUtili + 1; indice < dimVettore; indice++) 
		{
			Object ele = (Object) dati.elementAt((dimVettore - 1) - indice);

			Record r = (Record) ele;

			if (r.isNull() || r.isMoved()) {
			} else if ((r instanceof ParteRecordLungo) && !(r instanceof BeginRecordLungo)) {
			} else {
				pos = dimVettore - (indice);

				indice = dimVettore + 1;
			}
		}
		return pos;
	}

	public Record HFP_getRecord(int recNum) {

		// Converts the 1-based position to a Vector index; a position outside 1..size makes
		// Vector.elementAt throw.
		Record rec = (Record) dati.elementAt(recNum - 1);

		return rec;
	}

	public void HFP_deleteRecord(int posizione) {

		Record rec = HFP_getRecord(posizione);

		int size = rec.getSize();

		// The size minus 2 goes back to free space. The record is marked null rather than removed,
		// so other positions stay valid and the slot can be reused.
		spazioLibero = spazioLibero + size - 2;

		numRecord--;

		rec.updToNull();

		setDirty();
	}

	public boolean HFP_isRecordNull(int posizione) {

		Record rec = HFP_getRecord(posizione);

		return rec.isNull();
	}

	public boolean HFP_canInsert(Record rec) {

		int recSize = rec.getSize();

		// Requires strictly more room than the record's size.
		if (spazioLibero > recSize) {
			return true;
		} else {
			return false;
		}
	}

	public boolean HFP_canUpdate(int posizione, int fieldNum, String newField) {

		Record rec = HFP_getRecord(posizione);

		int lungOldCampo = (rec.getField(fieldNum)).length();

		int lungNewCampo = newField.length();

		// Only growth of the field counts, so a new field no longer than the old one always
		// passes.
		if ((lungNewCampo - lungOldCampo) <= spazioLibero) {
			return true;
		} else {
			return false;
		}
	}

	public void HFP_replaceRecord(int posizione, Record newRec) {

		Record rec = HFP_getRecord(posizione);

		int sizeOldRec = rec.getSize();

		int sizeNewRec = newRec.getSize();

		dati.setElementAt(newRec, posizione - 1);

		// Free space moves by the size difference: replacing a 30-byte record with a 45-byte one
		// takes 15. Filling a null slot raises the count again.
		spazioLibero = spazioLibero - sizeNewRec + sizeOldRec;

		if (rec.isNull()) {
			numRecord++;
		}

		setDirty();
	}

	/**
	 * Does no space check itself; HFP_canUpdate computes the same length difference.
	 */
	public void HFP_updateRecord(int posizione, int fieldNum, String newField) {

		Record rec = HFP_getRecord(posizione);

		int lungOldCampo = (rec.getField(fieldNum)).length();

		int lungNewCampo = newField.length();

		rec.updField(fieldNum, newField);

		spazioLibero = spazioLibero + lungOldCampo - lungNewCampo;

		setDirty();
	}

	public int HFP_insertRecord(Record rec) {


		boolean inseritoPrima = false;

		int dimVettore = dati.size();

		int recSize = rec.getSize();

		// Each insert charges at least 10, so a 6-byte record still takes 10.
		if (recSize > 10) {
			spazioLibero = spazioLibero - recSize;
		} else {
			spazioLibero = spazioLibero - 10;
		}

		int dove = 0;

		for (int indice = 0; indice < dimVettore; indice++) 
		{
			Object recEsistente = (Object) dati.elementAt(indice);

			Record ro = (Record) recEsistente;

			// The first null slot left by a deletion is reused, so the other records keep their
			// positions.
			if (ro.isNull()) {
				dati.setElementAt(rec, indice);

				inseritoPrima = true;

				dove = indice + 1;

				indice = dimVettore + 1;
			}
		}

		if (!inseritoPrima) 
		{
			dati.addElement(rec);

			// An appended record gets position size + 1, using the size read before the add.
			dove = dimVettore + 1;
		}

		numRecord++;

		setDirty();

		return dove;
	}

	public void HFP_setToEmpty()
	{
		dati = new Vector();


		// Free space is set to a fixed 484. The previous and next links are left as they are, for
		// the caller to set.
		spazioLibero = 484;

		setDirty();
	}

}
