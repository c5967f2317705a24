package BeldeRel;

import GestConc.DeadlockException;
import GestConc.TransId;

import Utility.BD;

import java.util.Enumeration;

public class GenericBD{

  public static void createBD(String path, String nome, TransId transId) throws DeadlockException{
/** aggiungere il codice che garantisce l'unicita del DB */
    BD.createBD(path, nome);
  } /*fine di createBD*/

  public static void destroyBD(String path, String nome, TransId transId) throws DeadlockException{
/** controllare i problemi di sincronizzazione */
    BD.destroyBD(path, nome);
  } /*fine di destroyBD*/

  /**
   * These lookups read GMP's in-memory nameToPath table. They only reflect databases while GMP is
   * started, between GM_start and GM_terminate.
   */
  public static boolean BDisIn(String nome,TransId transId) throws DeadlockException{
    return GMP.GM_SYSDB_isIn(nome);
  }

  public static Enumeration showBD(TransId transId) throws DeadlockException{
    return GMP.GM_SYSDB_showDB();
  }

  public static String BDpath(String BDName,TransId transId) throws DeadlockException{
    return GMP.GM_SYSDB_getInfo(BDName);
  }
/** per la lista delle tabelle usare GMP.GM_SYSDB_showDBTables(String dbPath, String dbname)*/
} /*fine classe GenericBD*/
