package DrateRel.GSalbero.GSalberoPersistente;

import BeldeRel.GMP;

import TorvoLor.Pid;

import DrateRel.BTalberoPersistente.BTpageZeroPersistente;
import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSnodePage;
import DrateRel.GSalbero.GSpageZero;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Albero GS persistente: il page zero e' la pagina 0 del file "nomeIndice.idx" e i nodi
 * sono le altre pagine, lette e scritte attraverso il buffer (GStoGestoreMemoria).
 * Finche' l'albero e' aperto il page zero e la radice restano fissati nel buffer.
 */
public abstract class GSpersistente extends GS {

	/**
	 * Numero di alberi aperti per ogni file indice (chiave path/bd/file): GMP tiene un solo
	 * descrittore per file, che si chiude solo quando l'ultimo albero aperto su quel file viene chiuso.
	 */
	private static Hashtable aperture = new Hashtable();

	private String path;
	private String bd;
	private String fileName;
	private int fileIde;
	private String tipoPageZero;
	private String tipoNodo;

	/**
	 * Crea il file indice vuoto: dizionario in pagina 0 e radice foglia vuota
	 * (come il costruttore GS(struttAttributiChiave, isUnique, isOrder, fattRiemp)).
	 */
	public GSpersistente(String path, String bd, String indexName, Vector struttAttributiChiave,
			boolean isUnique, boolean isOrder, float fattRiemp, String tagPageZero, String tagNode) {
		super();
		this.path = path;
		this.bd = bd;
		this.fileName = indexName + ".idx";
		// Both tags must be set before creaPageZero and CreateNode, which pass them to the buffer.
		tipoPageZero = tagPageZero;
		tipoNodo = tagNode;
		GMP.GM_createFile(path, bd, fileName);
		fileIde = apri(path, bd, fileName);

		// il file e' vuoto, quindi il dizionario e' la pagina 0
		GSpageZeroPersistente pageZero = (GSpageZeroPersistente) creaPageZero(struttAttributiChiave, isUnique, isOrder);
		// Must come before CreateNode, because CreateNode allocates through getPageZero().
		setPageZero(pageZero);
		pageZero.GSPZ_updNumeroChiavi(0);
		pageZero.GSPZ_updNumeroEnnuple(0);
		pageZero.GSPZ_updNumeroFoglie(1);
		pageZero.GSPZ_updMaxSize(GSnodeSize);
		pageZero.GSPZ_updMinSize(GSnodeMinSize);

		// The root is allocated after the dictionary, so it never takes page 0.
		GSnodePage root = CreateNode();
		root.setLevel(0);
		root.setMaxSize(GSnodeSize);
		root.setMinSize(GSnodeMinSize);
		// Free space in an empty node is its size minus the header.
		root.setFreeSize(GSnodeSize - GSnodeHeaderSize);
		pageZero.GSPZ_updRoot(root);

		// The dictionary stores the value read back from the tree, not the argument.
		setFillFactorLoader(fattRiemp);
		// il fattore di riempimento si conserva nel dizionario, per riaverlo alla riapertura
		((BTpageZeroPersistente) pageZero).GSPZ_updFattRiemp(getFillFactorLoader());
		pageZero.GSPZ_updCaricato(true);
	}

	/**
	 * Apre un indice esistente: fissa il page zero e la radice e riprende dal dizionario
	 * le dimensioni dei nodi (statiche in GSnodePage) e il fattore di riempimento.
	 */
	public GSpersistente(String path, String bd, String indexName) {
		super();
		this.path = path;
		this.bd = bd;
		this.fileName = indexName + ".idx";
		fileIde = apri(path, bd, fileName);

		// Stays pinned until close(). The type tag is taken from the stored page itself.
		GSpageZeroPersistente pageZero = (GSpageZeroPersistente) GStoGestoreMemoria.getAndPinPage(new Pid(fileIde, 0));
		setPageZero(pageZero);
		tipoPageZero = pageZero.getIdePageZero();

		GSnodePage root = (GSnodePage) GStoGestoreMemoria.getAndPinPage(pageZero.GSPZ_getRootPid());
		// The node sizes come from the dictionary. They are static in GSnodePage, so this sets
		// them for every node.
		root.setMaxSize(pageZero.GSPZ_getMaxSize());
		root.setMinSize(pageZero.GSPZ_getMinSize());
		pageZero.GSPZ_updRoot(root);
		tipoNodo = ((GSnodePagePersistente) root).getIdeNodePage();

		// A dictionary page with no stored factor gives 0 here.
		setFillFactorLoader(((BTpageZeroPersistente) pageZero).GSPZ_getFattRiemp());
	}

	public GSpageZero creaPageZero(Vector struttAttributiChiave, boolean isUnique, boolean isOrder) {
		GSpageZeroPersistente pageZero = (GSpageZeroPersistente) GStoGestoreMemoria.getNewPage(fileIde, tipoPageZero);
		pageZero.GSPZ_updAttributi(struttAttributiChiave);
		pageZero.GSPZ_updUnico(isUnique);
		pageZero.GSPZ_updOrdinato(isOrder);
		return pageZero;
	}

	public GSnodePage CreateNode() {
		return ((GSpageZeroPersistente) getPageZero()).GSPZ_allocaNodo(tipoNodo);
	}

	/**
	 * Rilascia radice e page zero; le pagine modificate restano nel buffer, che le scrive
	 * quando le scarica o alla terminazione del sistema.
	 */
	public void close() {
		GSpageZeroPersistente pageZero = (GSpageZeroPersistente) getPageZero();
		// Undoes the two pins taken when the tree was opened or created: the root first, then page
		// zero.
		pageZero.GSPZ_getRoot().unpinNode();
		pageZero.unpinPage();
		chiudi(path, bd, fileName, fileIde);
	}

	// fileName comprende gia' il suffisso ".idx"
	public static void dropIndex(String path, String bd, String fileName) {
		// Once the count is forgotten, a chiudi on a tree still open on this file finds no count
		// and closes the descriptor at once.
		synchronized (aperture) {
			aperture.remove(path + "/" + bd + "/" + fileName);
		}
		GMP.GM_destroyFile(path, bd, fileName);
	}

	private static int apri(String path, String bd, String fileName) {
		synchronized (aperture) {
			String chiave = path + "/" + bd + "/" + fileName;
			Integer n = (Integer) aperture.get(chiave);
			// For example, two trees on the same file give a count of 2. The first close brings it
			// to 1 and keeps the file open; the second close closes it.
			aperture.put(chiave, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
			return GMP.GM_openFile(path, bd, fileName);
		}
	}

	private static void chiudi(String path, String bd, String fileName, int fileIde) {
		synchronized (aperture) {
			String chiave = path + "/" + bd + "/" + fileName;
			Integer n = (Integer) aperture.get(chiave);
			// A missing count (after dropIndex) or the last opener closes the GMP descriptor.
			if ((n == null) || (n.intValue() <= 1)) {
				aperture.remove(chiave);
				GMP.GM_closeFile(fileIde);
			} else
				aperture.put(chiave, Integer.valueOf(n.intValue() - 1));
		}
	}
}
