package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.IndexUtility;
import meldaLio.KSQL;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.NullType;
import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

/**
 * CREATE TABLE t (columns, PRIMARY KEY, UNIQUE, FOREIGN KEY ...). The keys become indexes: the
 * primary key a unique index of kind "P", each UNIQUE a unique index of kind "U", each foreign
 * key an index of kind "F" plus its SYSREFERENCES/SYSFOREIGNKEYS rows. Any active transaction is
 * committed afterwards, as for the other DDL commands.
 */
public class CreateTable extends UtilityCommand {

	private String tabName;
	private Type relType;
	private Vector primaryKey;
	private String namePrimaryKey;
	private Vector allUniqueKey;
	private Vector allUniqueName;
	/** Vector(nome, attributi, tabellaReferenziata, "delete", "S"/"N"/"C") per ogni chiave */
	private Vector allForeignKey;
	private Vector seqAttributes = new Vector();
	private Vector seqType = new Vector();
	MyPrintWriter output;
	TyEnvType tenv;

	public CreateTable(String tabName, Type relType, Vector primaryKey, String namePrimaryKey,
			Vector allUniqueKey, Vector allUniqueName, Vector allForeignKey, MyPrintWriter output) throws Exception {
		// Refused at construction when no database is open.
		if (BDConnect.dbName() == null) Errors.execError();
		this.tabName = tabName;
		this.relType = relType;
		this.primaryKey = primaryKey;
		this.namePrimaryKey = namePrimaryKey;
		this.allUniqueKey = allUniqueKey;
		this.allUniqueName = allUniqueName;
		this.allForeignKey = allForeignKey;
		this.output = output;
	}

	public Type check(TyEnvType tenv) throws Exception {
		// Kept for eval, which hands it to the foreign-key index creation.
		this.tenv = tenv;
		if (GC_SYSTABLE.isIn(tabName))
			Errors.semanticError("The identifier " + tabName, " already exists in the current database");
		// isWellFormed rejects a column declared twice.
		relType.isWellFormed(tenv);
		// relType is cast to RelType. Its attribute and type Vectors, in declaration order, are
		// used by the key checks and by eval.
		seqAttributes = ((RelType) relType).attrRel;
		seqType = ((RelType) relType).tipoattr;

		// nomi delle chiavi: devono essere distinti e non ancora usati da altri indici
		Vector nomi = new Vector();
		// An empty primaryKey means no primary key; its name is then neither checked nor reserved.
		if (primaryKey.size() > 0) {
			checkKey(primaryKey, "PRIMARY KEY " + namePrimaryKey);
			nomi.addElement(namePrimaryKey);
		}
		for (int i = 0; i < allUniqueKey.size(); i++) {
			checkKey((Vector) allUniqueKey.elementAt(i), "UNIQUE " + allUniqueName.elementAt(i));
			nomi.addElement(allUniqueName.elementAt(i));
		}
		// Foreign key names share one namespace with the primary and unique key names, since every
		// key becomes an index.
		nomi.addAll(AlterTable.getNameFK(allForeignKey));
		if (Misc.doppi(nomi))
			Errors.semanticError(" Duplicated key name");
		// Each name must also be new among the indexes already in the database.
		for (int i = 0; i < nomi.size(); i++)
			if (GC_SYSINDEXS.isIn((String) nomi.elementAt(i)))
				Errors.semanticError("The key name " + nomi.elementAt(i), " already exists in the current database");

		// A foreign key of the table on itself is checked against the primary key being declared.
		Vector typePK = new Vector();
		for (int i = 0; i < primaryKey.size(); i++)
			typePK.addElement(Misc.findTypeAttr(seqType, seqAttributes, (String) primaryKey.elementAt(i)));
		IndexUtility.checkForeignKey(allForeignKey, seqAttributes, seqType, tabName,
				primaryKey.size() > 0 ? namePrimaryKey : "", typePK);
		return new NullType();
	}

	/** the key columns belong to the table and appear once */
	private void checkKey(Vector key, String descr) throws Exception {
		if (!Misc.isIn(key, seqAttributes))
			Errors.semanticError("Some attributes of " + descr + " " + key, " are not attributes of the table " + tabName);
		if (Misc.doppi(key))
			Errors.semanticError("The attributes name is repeated", " in " + descr);
	}

	private static Vector ascendenti(Vector attrs) {
		Vector v = new Vector();
		for (int i = 0; i < attrs.size(); i++)
			v.addElement(new StringPair((String) attrs.elementAt(i), "asc"));
		return v;
	}

	public Value eval(TyEnvVal venv) throws Exception {
		GenericHeapFile.HF_create(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
		// SYSTABLES: nome, tipo, colonne, pagine, record, lunghezza del record
		int lreg = 0;
		for (int i = 0; i < seqType.size(); i++)
			lreg += ((Type) seqType.elementAt(i)).size();
		// A new table starts with 0 pages and 0 records.
		String[] campi = {tabName, "T", String.valueOf(seqAttributes.size()), "0", "0", String.valueOf(lreg)};
		GC_SYSTABLE.addInfo(new Record(campi));
		// The table and its columns must be in the catalog before the indexes. CreateIndex.check
		// rejects a table missing from SYSTABLES or a column missing from SYSCOLS.
		GC_SYSCOLS.insertInSYSCOLS(seqAttributes, tabName, primaryKey, seqType, output);

		if (primaryKey.size() > 0)
			creaIndice(new CreateIndex(namePrimaryKey, tabName, ascendenti(primaryKey), true, "P", output), venv);
		for (int i = 0; i < allUniqueKey.size(); i++)
			creaIndice(new CreateIndex((String) allUniqueName.elementAt(i), tabName,
					ascendenti((Vector) allUniqueKey.elementAt(i)), true, "U", output), venv);
		// A true result from createIndexFKey means a foreign key could not be created.
		if (IndexUtility.createIndexFKey(allForeignKey, venv, tenv, tabName, output))
			Errors.execError("Foreign key definition error ");

		// The commit comes only after the table and all its indexes have been created.
		if (KSQL.activeTrans) {
			GestoreAffidabilita.commit(KSQL.transId);
			output.append(KSQL.lineSeparator);
			output.append("Current transaction has been committed ");
			output.append(KSQL.lineSeparator);
			// TransId "-1" together with activeTrans false marks the session as out of any
			// transaction.
			KSQL.transId = new TransId("-1");
			KSQL.activeTrans = false;
			Misc.signalOutOfTransaction();
		}
		return new PhyOp_voidIterator();
	}

	private void creaIndice(SQLCommand indice, TyEnvVal venv) throws Exception {
		// A fresh empty environment is enough: CreateIndex.check reads only the catalog.
		indice.check(new TyEnvType());
		indice.eval(venv);
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		output.append("\n");
		output.append(spazi + "CREATE TABLE " + tabName + " " + relType);
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return "\n" + spazi + "CREATE TABLE " + tabName + " " + relType;
	}
}
