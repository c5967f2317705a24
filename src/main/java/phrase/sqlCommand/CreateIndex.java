package phrase.sqlCommand;

import DrateRel.BTalberoPersistente.BTattributo;
import DrateRel.BTalberoPersistente.Index;
import DrateRel.GSalbero.GSexception;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringPair;

import type.IntType;
import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

/**
 * CREATE [UNIQUE] INDEX i ON t (a [ASC|DESC], ...). Also used by CREATE TABLE for the primary and
 * unique keys and by the foreign keys (IndexUtility.createIndexFKey). The kind is recorded in
 * SYSINDEXES and SYSKEYS: "P" primary key, "U" unique key or CREATE INDEX, "F" foreign key.
 * The index is built over the records already in the table.
 */
public class CreateIndex extends UtilityCommand {

	private String indName;
	private String tabName;
	/** StringPair(attributo, "asc"/"desc") */
	private Vector seqAttr;
	private boolean isUnique;
	private String type;
	MyPrintWriter output;

	public CreateIndex(String indName, String tabName, Vector seqAttr, boolean isUnique, String type, MyPrintWriter output) throws Exception {
		// Refused at construction when no database is open.
		if (BDConnect.dbName() == null) Errors.execError();
		this.indName = indName;
		this.tabName = tabName;
		this.seqAttr = seqAttr;
		this.isUnique = isUnique;
		this.type = type;
		this.output = output;
	}

	/**
	 * The table must exist and be a table, the index name must be new, the columns must belong to
	 * the table and appear once.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		// Existence is tested first, so isTable is asked only about a known name.
		if (!GC_SYSTABLE.isIn(tabName))
			Errors.semanticError("The table " + tabName, " does not exist in the current database");
		if (!GC_SYSTABLE.isTable(tabName))
			Errors.semanticError(tabName, " is a view and not a table");
		if (GC_SYSINDEXS.isIn(indName))
			Errors.semanticError("The index " + indName, " already exists in the current database");
		Vector nomi = new Vector();
		for (int i = 0; i < seqAttr.size(); i++) {
			String attr = ((StringPair) seqAttr.elementAt(i)).first();
			if (!GC_SYSCOLS.isIn(attr, tabName))
				Errors.semanticError("The attribute " + attr, " does not exist in the table " + tabName);
			// nomi collects the columns seen so far, so a column named twice is caught at its
			// second mention.
			if (nomi.contains(attr))
				Errors.semanticError("The attribute " + attr, " is repeated in the index " + indName);
			nomi.addElement(attr);
		}
		return new NullType();
	}

	/**
	 * Creates the index file over the table (a duplicate key in a unique index is an error and no
	 * index is left), then the SYSINDEXES row and the SYSKEYS rows.
	 */
	public Value eval(TyEnvVal venv) throws Exception {
		Vector struttChiave = new Vector();
		for (int i = 0; i < seqAttr.size(); i++) {
			StringPair coppia = (StringPair) seqAttr.elementAt(i);
			// One key element per column: its position in the record, 'i' for an integer column,
			// and 'd' or 'c' for the order.
			int pos = GC_SYSCOLS.getAttrPosition(tabName, coppia.first());
			char tipo = (GC_SYSCOLS.getType(coppia.first(), tabName) instanceof IntType) ? 'i' : 's';
			// Any value other than "desc" is taken as ascending.
			char criterio = coppia.second().equals("desc") ? 'd' : 'c';
			struttChiave.addElement(new BTattributo(pos, tipo, criterio));
		}
		try {
			Index.I_createIndex(BDConnect.dbPath(), BDConnect.dbName(), tabName, indName, struttChiave, isUnique, 0.7f, KSQL.transId);
		} catch (GSexception.DuplicateKeysException e) {
			Errors.execError("The index " + indName + " cannot be created: duplicate keys in " + tabName);
		} catch (GSexception.LongKeyException e) {
			Errors.execError("The index " + indName + " cannot be created: the key is too long");
		}
		// The catalog rows come after I_createIndex. The SYSINDEXES row and the SYSKEYS rows share
		// the same kind, type.
		GC_SYSINDEXS.insertInSYSINDEXS(indName, tabName, isUnique, false, type);
		GC_SYSKEYS.insertInSYSKEYS(seqAttr, type, tabName, indName, output);
		output.append("The index " + indName + " has been created");
		output.append(KSQL.lineSeparator);
		// The command yields no rows.
		return new PhyOp_voidIterator();
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		output.append("\n");
		// Only the name and the table are printed; the columns and their order are not.
		output.append(spazi + "CREATE " + (isUnique ? "UNIQUE " : "") + "INDEX " + indName + " ON " + tabName);
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return "\n" + spazi + "CREATE " + (isUnique ? "UNIQUE " : "") + "INDEX " + indName + " ON " + tabName;
	}
}
