/*
 * Implements UPDATE STATISTICS, refreshing the catalog's statistics for indexes, for tables, or
 * for both. check turns the two constructor flags into onlyIndex and onlyTable, and eval reads
 * only those derived flags, so eval does no refresh work unless check has run first. For indexes,
 * eval walks SYSINDEXES and SYSKEYS and writes leaf and key counts and per-column minimum and
 * maximum values. For tables, it walks SYSTABLES and writes page and record counts. Values are
 * stored as strings in fixed field positions, and a confirmation message is written in every case.
 */
package phrase.sqlCommand;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriHeapFile.ScanHeapFile;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.KSQL;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class UpdateStatistics extends SQLCommand{
	
	/**
	 * Scopes requested by the statement; onlyTable and onlyIndex below are what check derives from
	 * them and what eval acts on.
	 */
	private boolean table;
	private boolean index;
	MyPrintWriter output;
	boolean onlyTable = false;
	boolean onlyIndex = false;
	
	public UpdateStatistics(boolean boolTables, boolean boolIndexs, MyPrintWriter output) throws Exception{
		this.table = boolTables;
		this.index = boolIndexs;
		this.output = output;
	}

	
	public Type check(TyEnvType tenv) throws Exception{
		// Statistics need a selected database; without one the command fails through
		// Errors.execError.
		if(BDConnect.dbName()==null)
			Errors.execError();
		
		// Neither flag set means both indexes and tables are refreshed.
		if(!this.table && !this.index){
			this.onlyTable = true;
			this.onlyIndex = true;		
		}
		else if(this.table){
			this.onlyTable = true;
		}
		else if(this.index){
			// Index-only refresh is rejected when SYSINDEXES has no first record, that is, when it
			// holds no rows.
			GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSINDEXES", KSQL.transId);	
			Rid rid = rel.HF_getFirstRid();
			if(rid == null)
				Errors.semanticError("No indexes in the current database");
			onlyIndex = true;
			rel.HF_close();
		}
		
		
		return new NullType();
	}
	
	
	public Value eval(TyEnvVal venv) throws Exception {
		Record recKey = new Record("");
		
		if(onlyIndex){
			GenericHeapFile relInd = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSINDEXES", KSQL.transId); 
			GenericHeapFile relKey = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSKEYS", KSQL.transId); 
			
			
			
			ScanHeapFile scanRelKey = new ScanHeapFile(relKey);
			ScanHeapFile scanRelInd = new ScanHeapFile(relInd);
			
			
			// For each SYSINDEXES row, field 1 names the index; the opened Index supplies its leaf
			// count, written to field 5, and its key count, written to field 6.
			while(!scanRelInd.HFS_isDone()){
				Rid ridKey = scanRelKey.HFS_getCurrent();
				Rid rid = scanRelInd.HFS_getCurrent();
				Record rec = relInd.HF_getRecord(rid, null);
				
				String indName = rec.getField(1);
				Index indUpdate = new Index(BDConnect.dbPath(), BDConnect.dbName(), indName, KSQL.transId);
				
				String nKey = new Integer(indUpdate.I_getNKey()).toString();
				String nLeaf = new Integer(indUpdate.I_getNLeaf()).toString();
				relInd.HF_updateRecord(rid, 5, nLeaf);
				relInd.HF_updateRecord(rid, 6, nKey);
				
				Vector minVal = indUpdate.I_getMinValAttr();
				Vector maxVal = indUpdate.I_getMaxValAttr();
				String min,max;
				int colSeq;
				
				
				// When the index reports both minimum and maximum vectors, every SYSKEYS row
				// naming this index takes its values by field 3, a 1-based column position; for
				// example, colSeq 2 reads element 1 of each vector into fields 5 and 6.
				if(minVal!=null && maxVal!=null){
					while(!scanRelKey.HFS_isDone()){
						ridKey = scanRelKey.HFS_getCurrent();
						recKey = relKey.HF_getRecord(ridKey, null);
	
						
						if(indName.equals(recKey.getField(1))){
							colSeq = Integer.parseInt(recKey.getField(3));
							min = (String)(minVal.elementAt(colSeq-1));
							max = (String)(maxVal.elementAt(colSeq-1));
							
							relKey.HF_updateRecord(ridKey, 5, min);
							relKey.HF_updateRecord(ridKey, 6, max);
						}
						scanRelKey.HFS_next();
					}
				}
				scanRelInd.HFS_next();
				// The key scan is rewound after each index, because the inner loop leaves it at
				// the end and the next index must search SYSKEYS from the start.
				scanRelKey.HFS_reset();
				indUpdate.I_close();
			}
			relInd.HF_close();
			relKey.HF_close();
			scanRelInd.HFS_close();
			scanRelKey.HFS_close();
			scanRelInd = null;
			scanRelKey = null;
		}
		if(onlyTable){
			GenericHeapFile relTab;
			ScanHeapFile scanRelTab;
			Record recOut;
			Rid ridOut;
			
			relTab = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), "SYSTABLES", KSQL.transId);
			scanRelTab = new ScanHeapFile(relTab);
			
			while(!scanRelTab.HFS_isDone()){
				ridOut = scanRelTab.HFS_getCurrent();
				recOut = relTab.HF_getRecord(ridOut, null);
				
				String tabName = recOut.getField(1);
				String type = recOut.getField(2);
				// Only rows whose type field 2 is "T" are refreshed, with the page count in field
				// 4 and the record count in field 5; both branches advance the scan so the loop
				// ends.
				if(type.equals("T")){
					GenericHeapFile relUpdate = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
					
					String numRec = new Integer(relUpdate.HF_getNreg()).toString();
					String numPage = new Integer(relUpdate.HF_getNpag()).toString();
					
					relTab.HF_updateRecord(ridOut, 4, numPage);
					relTab.HF_updateRecord(ridOut, 5, numRec); 

					scanRelTab.HFS_next();
					relUpdate.HF_close();
				}
				else{
					scanRelTab.HFS_next();
				}
			}
			relTab.HF_close();
			scanRelTab.HFS_close();
			scanRelTab = null;
		}
		// The message is written whichever scopes were refreshed.
		output.append("Statistics have been updated");
		output.append(KSQL.lineSeparator);
		return new PhyOp_voidIterator();
	}
	
	
	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable Tabella) {
		return new NullConst();
	}
	
	/**
	 * Only the statement keyword is printed; the table and index flags are not shown.
	 */
	public void toPrint(int dist, MyPrintWriter output){
    	StringBuffer SB = new StringBuffer();
    	
    	for(int x=0;x<dist; x++)
		    SB.append(" ");
		String spazi = SB.toString();
				
		output.append("\n");
		output.append(spazi+"UPDATE STATISTICS ");
	}
	
	
	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
    	
    	for(int x=0;x<dist; x++)
		    SB.append(" ");
		String spazi = SB.toString();
				
		return "\n"+spazi+"UPDATE STATISTICS ";
	}
}
