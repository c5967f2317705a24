/*
 * Global optimizer switches held in static mutable fields, so a change made at run time applies to
 * every later read in the JVM: tree shape, debugging, query rewriting, search strategy and which
 * access methods are allowed.
 */
package opt;

public class OptimizerOptions {

	public static boolean leftDeep = true;
	public static boolean rightDeep = false;
	
	public static boolean DEBUG = false;
	public static boolean QueryTransformation = true;
	
	public static boolean QueryToWindow = true;
	// 1) - strategie di ricerca
	public static boolean UniformCostSearch = false;
	public static boolean GreedySearch = true;
	public static boolean IDPSearch	= false;

	//2) - Metodi di accesso sequenziali e indicizzati
	public static boolean IndexFilterAvailable = true;
	public static boolean IndexNestedLoopAvailable = true;
	public static boolean IndexScanAvailable = true;
	public static boolean PageNestedLoopAvailable = true;
	public static boolean SortMergeAvailable = true;
	public static boolean SortScanAvailable = true;
	//3) - Metodi di accesso senza cluster
	public static boolean IndexOnlyFilterAvailable = true;
	public static boolean IndexFilterScanAvailable = true;
   
}
