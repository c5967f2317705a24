package catalog;

import Utility.K;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import windows.GUIJRS;

/**
	Un segnaposto per le informazioni di connessione (parametri globali)
	associate a una connessione corrente alla base di dati (se ce n'è una).

	Caricamenti e salvataggi sono necessari quando si passa da una connessione
	all'altra.
*/
public class BDConnect {

	/**
	 * Per-connection saved state, keyed by ID, stored in the order s, stack, seqTabDoppie, search,
	 * limit; loadConn and saveConn rely on this index order.
	 */
	private Hashtable bdconns1 = new Hashtable(); // Hashtable di connessioni
	/**
	 * Per-connection database name at index 0 and path at index 1.
	 */
	private Hashtable bdconns2 = new Hashtable(); // Informazioni "statiche"
	private static boolean debug = false;

	public BDConnect () {
		if ( debug )
			System.out.println("creata bdconnect");
	}

	/**
	 * A new connection starts with the same defaults as the static fields: empty text, empty
	 * stack, search "g" and limit 100.
	 */
	public void addConn ( int ID ) {
		// Aggiunge la connessione associata al corrente ID
		Vector v1 = new Vector();
		v1.addElement ( "" );							// 0
		v1.addElement ( new Stack() );					// 1
		v1.addElement ( new Vector() );															// 2
		v1.addElement ( "g" );							// 3
		v1.addElement ( new Integer(100) );					// 4
		bdconns1.put( new Integer(ID), v1 );
		Vector v2 = new Vector();
		v2.addElement("");
		v2.addElement("");
		bdconns2.put( new Integer(ID), v2 );
		if ( debug )
			System.out.println("aggiunta connessione " + ID);
	}

	/**
	 * Copies the saved state into the shared static fields; an ID that was never added makes v1
	 * null and throws.
	 */
	public void loadConn ( int ID ) {
		// Carica la connessione associata al corrente ID
		Vector v1 = (Vector) bdconns1.get ( new Integer(ID) );
		Vector v2 = (Vector) bdconns2.get ( new Integer(ID) );
		s = (String) v1.elementAt ( 0 );
		stack = (Stack) v1.elementAt ( 1 );
		seqTabDoppie = (Vector) v1.elementAt ( 2 );
		search = (String) v1.elementAt ( 3 );
		limit = ( (Integer) v1.elementAt ( 4 ) ).intValue();
		dbName = (String) v2.elementAt(0);
		dbPath = (String) v2.elementAt(1);
		if ( debug )
			System.out.println("caricata connessione " + ID +
							" (" + dbName + "," + dbPath + ")"
							);
	}

	/**
	 * The Stack and Vector are stored by reference, so later changes to the static fields also
	 * reach the saved entry until another load replaces them.
	 */
	public void saveConn ( int ID ) {
		// Salva i parametri della corrente connessione
		Vector v1 = new Vector();
		v1.addElement ( s );
		v1.addElement ( stack );
		v1.addElement ( seqTabDoppie );
		v1.addElement ( search );
		v1.addElement ( new Integer(limit) );
		Vector v2 = new Vector();
		v2.addElement(dbName);
		v2.addElement(dbPath);
		bdconns1.remove( new Integer(ID) );
		bdconns1.put( new Integer(ID), v1 );
		bdconns2.remove( new Integer(ID) );
		bdconns2.put( new Integer(ID), v2 );
		if ( debug )
			System.out.println("salvata connessione " + ID +
							" (" + dbName + "," + dbPath + ")"
							);
	}

	public void removeConn ( int ID ) {
		// Rimuove la connessione associata al corrente ID
		bdconns1.remove( new Integer(ID) );
		bdconns2.remove( new Integer(ID) );
		if ( debug )
			System.out.println("rimossa connessione " + ID);
	}

    ////////////////////////////////
// Variabili globali dell'intera connessione:
// - nome e path della base di dati corrente (se c'e' una connessione)
// - s, contenente testo da inviare all'output pane
// - variabili utilizzate dalla pila per la ricerca iterata (f,d,g,n)
// - variabili relative al formato deli limiti dei valori numerici
// - limite seconda stampa in funzione di un numero di listing
	


	/**
	* s contiene il testo da inviare all' <em>output</em>.
	*/

	public static String s = "";
	
	

	/**
	* sxPianoFisico contiene il testo sx dell' <em>output</em> relativo al piano fisico.
	*/

	public static String sxPianoFisico = "";
	
	/**
	* sxPianoLogico contiene il testo sx dell' <em>output</em> relativo al piano logico.
	*/

	public static String sxPianoLogico = "";

	/**
	* mostraPianoFisico è vero sse il flag relativo a mostra piano fisico è attivato
	*/

	public static boolean mostraPianoFisico = false;

	/**
	* mostraSoloPianoFisico è vero sse il flag relativo a mostra solo piano fisico è attivato
	*/

	public static boolean mostraSoloPianoFisico = false;
	
	/**
	* mostraPianoLogico è vero sse il flag relativo a mostra piano logico è attivato
	*/

	public static boolean mostraPianoLogico = false;

	/**
	* mostraSoloPianoLogico è vero sse il flag relativo a mostra solo piano logico è attivato
	*/

	public static boolean mostraSoloPianoLogico = false;

	/**
* 	eseguiQuery è vero sse non ci sono flag attivi che non prevedano l'esecuzione della query
*/

	public static boolean eseguiQuery(){
		// A query runs unless one of the "only" flags is set.
		if (!mostraSoloPianoFisico && !mostraSoloPianoLogico) return true;
		else return false;
	}

/**
* 	mostraAlbero è vero sse un qualunque dei flag relativi ai piani è attivo
*/

	public static boolean mostraAlbero(){
		if (!mostraPianoFisico && !mostraPianoLogico && !mostraSoloPianoFisico && !mostraSoloPianoLogico) return false;
		else return true;
	}

	/**
* 	mostraAlberoFisico è vero sse un qualunque dei flag relativi al piano fisico è attivo
*/

	public static boolean mostraAlberoFisico(){
		if (!mostraPianoFisico && !mostraSoloPianoFisico) return false;
		else return true;
	}

/**
* 	mostraAlberoLogico è vero sse un qualunque dei flag relativi al piano logico è attivo
*/

	public static boolean mostraAlberoLogico(){
		if (!mostraPianoLogico && !mostraSoloPianoLogico) return false;
		else return true;
	}

	public static Stack stack = new Stack();
	public static Vector seqTabDoppie = new Vector();
	public static String search = "g";
	public static int limit = 100;

	public static String dbName()
	{
		return dbName;
	}

	public static String dbPath()
	{
		return dbPath;
	}

	/**
	 * In server mode there is no GUI status bar to update.
	 */
	public static void connect( String name, String path )
	throws Exception
	{
			dbName = name;
			dbPath = path;
			if ( !K.server )
				GUIJRS.status.setPrefix1( "Current database is " + name );
	}

	public static void disconnect()
	{
			dbName = null;
			dbPath = null;
			if ( !K.server )
				GUIJRS.status.removePrefix1();
	}

	private static String dbName, dbPath;
}
