/*
 * Sequentially scans the single relation in logicProps().tables, forward ("f") or backward (any
 * other mode). applyAlg gives the optimizer two clones, one per direction.
 * generatePhysicalOperatorTree hands the (table, qualifier) pair and the mode to PhyOp_TableScan.
 * The display methods ask the catalogue for column types, the primary key and the row count.
 * Catalogue errors there are printed or ignored, so the text is still built, with empty parts
 * where a lookup failed.
 */
package algoritmi;

import GestConc.DeadlockException;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.util.Vector;

import operatori.Operator;

import opt.SearchStrategy;

import meldaLio.LTree;
import meldaLio.StringPair;
import meldaLio.StringTris;

import value.physicalOperators.PhyOp_TableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/** Table Scan: scansione sequenziale di una relazione, in avanti ("f") o
 * all'indietro ("b"), eseguita da PhyOp_TableScan
 */
public class TableScanAlgo extends Algorithm {

	/**
	 * Default is forward; only the exact value "f" counts as forward in toWindow and toDisplay.
	 */
	public String mod = "f";

	public TableScanAlgo(SearchStrategy opt) {
		this.opt = opt;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public PhysicProp makePhysicProp() throws Exception {
		return new PhysicProp(this);
	}

	/** Due alternative: la scansione in avanti e quella all'indietro.
	 */
	public Vector applyAlg(Operator logic, Algorithm[] inputs) throws Exception {
		// This object's own mode does not matter: each call returns one forward and one backward
		// scan.
		Vector algos = new Vector(0,1);
		TableScanAlgo newTableScan = (TableScanAlgo)this.clone();
		newTableScan.setMod("f");
		algos.addElement(newTableScan);
		// A fresh clone is needed here; calling setMod on the first object would turn it backward
		// too.
		newTableScan = (TableScanAlgo)this.clone();
		newTableScan.setMod("b");
		algos.addElement(newTableScan);
		return algos;
	}

	public Object clone() {
		// Only opt and mod are copied into the new scan.
		TableScanAlgo newTableScan = new TableScanAlgo(opt);
		newTableScan.setMod(mod);
		return newTableScan;
	}

	/** Vero se la relazione scandita ha una chiave primaria.
	 */
	public boolean RelazioneConChiave() {
		// The relation name is first() of the first pair in the logical tables.
		String relationName = ((StringPair)logicProps().tables.elementAt(0)).first();
		try {
			// An empty key definition means no primary key, and any catalogue exception also gives
			// false.
			return !GC_SYSKEYS.getPkDef(relationName).equals("");
		}
		catch (Exception e) {
			return false;
		}
	}

	public String toString() {
		return "TableScan "+mod;
	}

	public String sdeb0() {
		return "TableScan";
	}

	public PhysicalOperator generatePhysicalOperatorTree(Vector param) throws DeadlockException {
		// The scan reads the first table pair only, as every other method here does.
		StringPair SP = (StringPair)logicProps().tables.elementAt(0);
		MyPrintWriter output = (MyPrintWriter)param.elementAt(0);
		return new PhyOp_TableScan(SP,mod,output);
	}

	public String toWindow(int dist) {
		String testoOut = "";
		StringBuffer SB = new StringBuffer();
		for (int x=0; x<dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		StringPair SP = (StringPair)logicProps().tables.elementAt(0);
		testoOut += "\n" + spazi + "TableScan(";
		testoOut += "\n" + spazi + "          " + SP;
		// Only non-forward scans get the extra "backwards" line.
		if (!mod.equals("f"))
			testoOut += "\n" + spazi + "          " + "backwards";
		testoOut += "\n" + spazi + "         )";
		return testoOut;
	}

	/**
	 * Gli attributi delle proprieta' fisiche, come coppie "nome tipo" separate da ", ".
	 */
	public String ResultType() {
		String testoOut = "";
		String Attributo = "";
		String AttributoVar = "";
		String TipoAttributo = "";
		StringPair SP = (StringPair)logicProps().tables.elementAt(0);
		// Lists the attributes of the physical properties, not every column of the relation.
		for (int i = 0; i < phyProps().attributi.size(); i++) {
			Attributo = ((StringTris)phyProps().attributi.elementAt(i)).first();
			// For the pair (EMP, e) and attribute id this gives "e.id"; with a null second element
			// it gives just "id".
			if (SP.second() != null)
				AttributoVar = SP.second() + "." + Attributo;
			else
				AttributoVar = Attributo;
			try  {
				// A failed type lookup is printed and the loop moves on to the next attribute.
				TipoAttributo = GC_SYSCOLS.getType(Attributo, SP.first()).toString();
			}
			catch (Exception e) {
				System.out.println("ERRORE nel metodo ResultType di TableScanAlgo : " + e);
			}
			// For two attributes the result reads like "e.id integer, e.name varchar(20)".
			if (i==0)
				testoOut += AttributoVar + " " + TipoAttributo;
			else
				testoOut += ", " + AttributoVar + " " + TipoAttributo;
		}
		return testoOut;
	}

	public LTree toDisplay() {
		String testoOut = "";
		StringPair SP = (StringPair)logicProps().tables.elementAt(0);
		// In the logical tree there is no operator line, so the text starts with the table line.
		if (!BDConnect.mostraAlberoLogico())
			testoOut = "Operator    : TableScan";
		testoOut += "\nTable       : " + SP;
		String testoOutTest = "";
		String ChiaveRel = "";
		String relationName = SP.first();
		Vector attrRelazione = new Vector(0,1);

		try {
			// Unlike ResultType, all catalogue columns of the relation are listed; on an exception
			// the list stays empty and no columns appear.
			attrRelazione = GC_SYSCOLS.getAttrRel(relationName);
		}
		catch (Exception e) {
		}

		for (int i = 0; i < attrRelazione.size(); i++) {
			String Attributo = (String)attrRelazione.elementAt(i);
			String TipoAttributo = "";
			String AttributoVar;
			try  {
				TipoAttributo = GC_SYSCOLS.getType(Attributo, relationName).toString();
			}
			catch (Exception e) {
				System.out.println("\n+++++++++TableScanAlgo ResultType() exception : " + e);
			}
			if (SP.second() != null)
				AttributoVar = SP.second() + "." + Attributo;
			else
				AttributoVar = Attributo;
			if (i==0)
				testoOutTest += AttributoVar + " " + TipoAttributo;
			else
				testoOutTest += ", " + AttributoVar + " " + TipoAttributo;
		}

		try {
			// On an exception ChiaveRel stays "", so the type is shown with double braces.
			ChiaveRel = GC_SYSKEYS.getPkDef(relationName);
		}
		catch (Exception e) {
		}

		// graffe doppie senza chiave primaria, singole con la chiave
		if (ChiaveRel.equals("")) testoOut += "\nResult Type : {{(" + testoOutTest + ")}}";
		else testoOut += "\nResult Type : {(" + testoOutTest + ")}";
		if (!BDConnect.mostraAlberoLogico()) {
			if (!mod.equals("f"))
				testoOut += "\nScan mode   : backwards";
			// A heap scan promises no order, whichever direction it runs.
			testoOut += "\nOrder       : none";
			try {
				// The cardinality comes from the catalogue's stored figure for the relation, not
				// from the logical properties.
				testoOut += "\nCardinality : " + GC_SYSTABLE.getEreg(relationName) + " Records";
			}
			catch (DeadlockException e) {
				System.out.println("ERRORE nel metodo toDisplay di TableScan : " + e);
			}
			testoOut += "\nCost        : " + (int) phyProps().costo + " Logical Reads";
		}
		if (BDConnect.mostraAlberoLogico())
			return new LTree(SP.toString(), testoOut);
		return new LTree("TableScan", testoOut);
	}

}
