/*
 * Keeps the SYSKEYS catalogue heap file, where each record ties one attribute to one index with
 * its position, ordering, min/max bounds and a type string. Every method opens SYSKEYS with the
 * current database path, name and KSQL.transId, does its work, and closes the file before
 * returning. Lookups scan the whole file and compare field 1 with the index name and field 2 with
 * the attribute name. insertInSYSKEYS writes the rows for a new index. getColName supplies the
 * ordered attribute list that removeAttrOf, getAttrPrimaryKey, getPkDef and getUkDef build on.
 */
package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import Utility.K;

import java.util.Vector;

import meldaLio.KSQL;
import meldaLio.StringPair;
import meldaLio.StringTris;
import meldaLio.VectorUtility;

import type.Type;

import windows.MyPrintWriter;

public class GC_SYSKEYS
{

  /**
   * Registers SYSKEYS itself in the catalogue: one row goes into SYSTABLE for the table, and one
   * row per column goes into SYSCOLS, seven in all.
   */
  public static void insertCatalogueInfo()
    throws DeadlockException
  {
    Record rec = new Record(KSQL.SYSKEYS_REC);
    GC_SYSTABLE.addInfo(rec);
  
    rec =  new Record(KSQL.REC_IDXNAME2);
								 
    GC_SYSCOLS.addInfo(rec);

    rec = new Record(KSQL.REC_COLNAME);

    GC_SYSCOLS.addInfo(rec);

    rec =  new Record(KSQL.REC_COLSEQ);

    GC_SYSCOLS.addInfo(rec);

    rec =   new Record(KSQL.REC_ORDERING);

    GC_SYSCOLS.addInfo(rec);

    rec =  new Record(KSQL.REC_MINVAL);

    GC_SYSCOLS.addInfo(rec);

    rec =  new Record(KSQL.REC_MAXVAL);

    GC_SYSCOLS.addInfo(rec);

    rec =  new Record(KSQL.REC_TYPEKEYS);

    GC_SYSCOLS.addInfo(rec);
  
  }


  /**
   * Returns the index's attribute names placed by their 1-based position in field 3, so element 0
   * is the first key attribute. Records can arrive in any order. For example, if position 2 ("b")
   * comes before position 1 ("a"), the vector grows to [null,"b"] and then becomes ["a","b"]. A
   * missing position leaves a null gap, and a repeated position keeps the name read last. An empty
   * vector means no rows match.
   */
  public static Vector getColName(String idxName)
    throws DeadlockException
  {
    Record rec = new Record("");

    Vector attributiIndice = new Vector();

    String AttrName = null;
    String criterio = null;
    boolean trovato = false;

    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);

    ScanHeapFile scan = new ScanHeapFile(rel);

    while ((!(scan.HFS_isDone())))
      {
	Rid rid = scan.HFS_getCurrent();

	rec = rel.HF_getRecord(rid);

	if (rec.getField(1).equals(idxName))
	  {
	    AttrName = (String)rec.getField(2);
	    // il campo 3 e' la posizione (base 1) dell'attributo nell'indice
	    if (Integer.parseInt(rec.getField(3),10) > attributiIndice.size())
 	      {
		attributiIndice.setSize(Integer.parseInt(rec.getField(3),10));
	      }
	    attributiIndice.setElementAt(AttrName, Integer.parseInt(rec.getField(3),10)-1);
	  }
      scan.HFS_next();
      }
    scan.HFS_close();
    rel.HF_close();
    return attributiIndice;
  }


  /**
   * Works like getColName, but each slot holds a StringTris of attribute, "asc" or "desc", and the
   * given table name, filled by the same 1-based position rule.
   */
  public static Vector getColNameOrder(String idxName, String tabName)
    throws DeadlockException
  {
    Record rec = new Record("");

    Vector attributiIndice = new Vector();

    String attrName = null;
    String criterio = null;

    boolean trovato = false;

    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);

    ScanHeapFile scan = new ScanHeapFile(rel);

    while ((!(scan.HFS_isDone())))
      {
	Rid rid = scan.HFS_getCurrent();

	rec = rel.HF_getRecord(rid);

	if (rec.getField(1).equals(idxName))
	  {
	    attrName = (String)rec.getField(2);
	    criterio = rec.getField(4);

	    // Only "A" maps to "asc". Any other stored value, not just "D", is reported as "desc".
	    if (criterio.equals("A"))
	      {
		criterio = "asc";
	      }
	    else
	      {
		criterio = "desc";
	      }


	    StringTris terna = new StringTris(attrName,criterio,tabName);

	    if (Integer.parseInt(rec.getField(3),10) > attributiIndice.size())
	      {
		attributiIndice.setSize(Integer.parseInt(rec.getField(3),10));
	      }
	    attributiIndice.setElementAt(terna, Integer.parseInt(rec.getField(3),10)-1);
	  }
	scan.HFS_next();
      }

    scan.HFS_close();
    rel.HF_close();

    return attributiIndice;
  }




  /**
   * Returns field 6 of the matching row. The scan does not stop at the first match, so with
   * duplicates the last row read wins, and the result is "" when nothing matches.
   */
  public static String getMax(String idxName, String attr)
    throws DeadlockException
  {
    Record rec = new Record("");
    String max = "";
    boolean trovato = false;

    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
  
    ScanHeapFile scan = new ScanHeapFile(rel);
  
    while (!(scan.HFS_isDone()))
      {
	Rid rid = scan.HFS_getCurrent();

	rec = rel.HF_getRecord(rid);
      
	if ((rec.getField(1).equals(idxName)) && (rec.getField(2).equals(attr)))
	  {
	    max = rec.getField(6);
	  }
      
	scan.HFS_next();
      }
  
    scan.HFS_close();
    rel.HF_close();
  
    return max;
  }


  /**
   * Mirror of getMax reading field 5. The same rules apply: the last match wins and "" is returned
   * if none is found.
   */
  public static String getMin(String idxName, String attr)
    throws DeadlockException
  {
    Record rec = new Record("");
    String min = "";
    boolean trovato = false;
  
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
    
    ScanHeapFile scan = new ScanHeapFile(rel);
  
    while (!(scan.HFS_isDone()))
      {
	Rid rid = scan.HFS_getCurrent();

	rec = rel.HF_getRecord(rid);
    
	if ((rec.getField(1).equals(idxName)) && (rec.getField(2).equals(attr)))
	  {
	    min = rec.getField(5);
	  }
      
	scan.HFS_next();
      }
      
    scan.HFS_close();
    rel.HF_close();
      
    return min;
  }




  /**
   * Deletes only the first row matching both index and attribute. The loop stops on the match, so
   * rid still points at that row even though HFS_next runs once more.
   */
  public static void removeInfo(String colName,String indName)
    throws DeadlockException
  {
    Rid rid = null;
    boolean trovato = false;
      
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
  
    ScanHeapFile scan = new ScanHeapFile(rel);
  
    while ((!trovato) && (!(scan.HFS_isDone())))
      {
	rid = scan.HFS_getCurrent();

	Record rec = rel.HF_getRecord(rid);

	if ((rec.getField(2).equals(colName))&&(rec.getField(1).equals(indName)))
	  {
	    trovato = true;
	  }

	scan.HFS_next();
      }

    // The scan is closed before the delete, so the record is removed outside the iteration.
    scan.HFS_close();
  
    if (trovato)
      {
	rel.HF_deleteRecord(rid);
      }

    rel.HF_close();
  }



  /**
   * Stops scanning at the first row matching both attribute and index name.
   */
  public static boolean isIn(String colName,String idxName)
    throws DeadlockException
  {
    boolean trovato = false;
      
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
  
    ScanHeapFile scan = new ScanHeapFile(rel);
  
    while ((!trovato) && (!(scan.HFS_isDone())))
      {
	Rid rid = scan.HFS_getCurrent();
      
	Record rec = rel.HF_getRecord(rid);
      
	if ((rec.getField(2).equals(colName))&&(rec.getField(1).equals(idxName)))
	  {
	    trovato = true;
	  }

	scan.HFS_next();
      }
  
    scan.HFS_close();
  
    rel.HF_close();
  
    return trovato;
  }


  public static void addInfo(Record rec)
    throws DeadlockException
  {
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
  
    rel.HF_insertRecord(rec);
  
    rel.HF_close();
  }



  /**
   * Returns the first row matching attribute and index. When nothing matches, it returns the
   * placeholder Record(" ") built below, which callers cannot tell apart from a real row without
   * inspecting it.
   */
  public static Record getInfo(String colName,String idxName)
    throws DeadlockException
  {
    Record rec = new Record(" ");
    boolean trovato = false;
    Record record = new Record(" ");
      
    GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId);
  
    ScanHeapFile scan = new ScanHeapFile(rel);
  
    while ((!trovato) && (!(scan.HFS_isDone())))
      {
	Rid rid = scan.HFS_getCurrent();
      
	rec = rel.HF_getRecord(rid);
      
	if ((rec.getField(2).equals(colName))&&(rec.getField(1).equals(idxName)))
	  {
	    trovato = true;
	    record = rec;
	  }

	scan.HFS_next();
      }
    scan.HFS_close();
    scan = null;
  
    rel.HF_close();
    return record;
  }
  
  
 
  
  
  /**
   * Returns field 3, the 1-based position as a string, taken from the row getInfo finds.
   */
  public static String getPosition(String colName, String idxName)
    throws DeadlockException
  {
    Record rec = new Record("");
    rec = getInfo(colName,idxName);
  
    String colSeq = rec.getField(3);
  
    return colSeq;
  }
   
  
  
  
  /**
   * Returns field 4 exactly as stored ("A" or "D" when the row came from insertInSYSKEYS), not the
   * "asc"/"desc" form used by getColNameOrder.
   */
  public static String getOrdering(String colName,String idxName)
    throws DeadlockException
  {
    Record rec = new Record("");

    rec = getInfo(colName,idxName);
  
    String ordering = rec.getField(4);

    return ordering;
  }
  
  /**
   * Writes one row per element of seqAttr, a vector of StringPair (attribute, "asc"/"desc"), and
   * numbers them 1, 2, ... in vector order. For example, [(a,asc),(b,desc)] gives rows
   * (indName,a,"1","A",…) and (indName,b,"2","D",…). The min and max bounds depend on the
   * attribute's type in SYSCOLS, and type1 is stored as the last field.
   */
  public static void insertInSYSKEYS(Vector seqAttr,String type1,String tabName,String indName,MyPrintWriter output)
	throws DeadlockException
{
	GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(),BDConnect.dbName(),"SYSKEYS",KSQL.transId); 
	
	int positionInIndex = 0;

	for(int i = 0; i < seqAttr.size(); i++)
	{
   		String nomeAttr = ((StringPair)seqAttr.elementAt(i)).first();
		
		positionInIndex = i +1;
		String criterio = ((StringPair)seqAttr.elementAt(i)).second();
		
		Type tipo = GC_SYSCOLS.getType(nomeAttr,tabName);
		String stringTipo = new String(tipo.toString());
		
		String c ;
		
		// Only the exact string "asc" gives "A". Anything else, including "ASC", is stored as "D".
		if (criterio.equals("asc"))
		{
			c = "A";
		}
		else
		{
			c = "D";
		}
		
		// Integer attributes get the K integer bounds written as strings, and every other type
		// gets the K string bounds.
		if (stringTipo.equals("integer"))
		{
			String[] campiKey = {indName,nomeAttr,(new Integer(positionInIndex)).toString(),c,(K.MIN_VAL_INT).toString(),(K.MAX_VAL_INT).toString(),type1};
												 
												 
			Record record = new Record(campiKey);
			
			hf.HF_insertRecord(record);
		}
		else
		{
			String[] campiKey = {indName,nomeAttr,(new Integer(positionInIndex)).toString(),c,K.MIN_VAL_STR,K.MAX_VAL_STR,type1};
			
												 
			Record record = new Record(campiKey);
		
			hf.HF_insertRecord(record);
		}
    
	} 
	
	hf.HF_close();
}

/**
   Permette la rimozione di tutti gli attributi associati all'indice.
   @param indName nome dell'indice.
   */

public static void removeAttrOf(String indName) throws DeadlockException
{
	// Each removeInfo call rescans SYSKEYS, so the cost grows with the number of index attributes
	// times the number of rows.
	Vector colName = getColName(indName);
	
	for(int i = 0; i < colName.size(); i++)
	{
		removeInfo((String)colName.elementAt(i),indName);
	}
}


//dalla tupla di tabName, vado a pescare il nome della chiave primaria e qundi  pescare tutti gli attributi che sono associati alla chiave primaria

public static Vector getAttrPrimaryKey(String tableName)throws DeadlockException
{
	// Resolves the primary-key index name from SYSINDEXS, then returns its attributes ordered by
	// position.
	return getColName(GC_SYSINDEXS.getPrimaryKey(tableName));
}

//view della chiave primaria "   primary key pkName attributiChiave"

public static String getPkDef(String tabName)throws DeadlockException
   {
    String pkName = GC_SYSINDEXS.getPrimaryKey(tabName);

    // An empty primary-key name means the table has none, so no definition line is produced.
    if(pkName.equals(""))
      {
	return "";
      }
		
    String stampa = new String("   primary key "+pkName+VectorUtility.attrsList(getColName(pkName)));

    return stampa;
  }

// view dell'unicita' di attributi   " unique nomeAttributi"  

public static Vector getUkDef(String tabName)throws DeadlockException
  {
	// Collects the indexes reported as unique and skips the one whose name equals the primary key.
	// That one is already shown by getPkDef, so without the check it would appear twice.
	Vector ukNames = GC_SYSINDEXS.getUniqueIndexs(tabName);
 	
	String pkName = GC_SYSINDEXS.getPrimaryKey(tabName);
	
	Vector risultato = new Vector();

    	for(int j = 0; j < ukNames.size(); j++)
      {
	String ukName = (String)ukNames.elementAt(j);
		
	if(!(pkName.equals(ukName)))       //salta l'indice della chiave primaria
	  {
	  	String stampa = new String("   unique "+ukName+VectorUtility.attrsList(getColName(ukName)));
						       

	 
	risultato.addElement(stampa);	 
	  }
      }

    return risultato;
  }
}
