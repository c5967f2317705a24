package catalog;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;

import BeldeRel.GenericBD;

import java.util.Enumeration;

import meldaLio.KSQL;

public class GC_SYSDB{

	/**
	 * Each call runs under the current KSQL transaction ID and may throw DeadlockException.
	 */
	public static boolean isIn(String dbName) throws DeadlockException{
				return GenericBD.BDisIn(dbName, KSQL.transId);
	}


	/** Fornisce il percorso nel file system che permette di accedere al database
	@param dbName  String contenete il nome della base di dati di cui vogliamo conoscere il percorso
	@return String contenente il percorso nella memoria fisica */
	public static String getInfo(String dbName) throws DeadlockException{
				return GenericBD.BDpath(dbName, KSQL.transId);
	}


	public static Enumeration showDB() throws DeadlockException{
		return GenericBD.showBD(KSQL.transId);

	}

	public static String[] showDBTables(String dbPath, String dbName) throws DeadlockException{
		return GenericHeapFile.showDBHeapFiles(dbPath, dbName, KSQL.transId);
	}


}
