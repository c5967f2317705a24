package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AndExp;
import phrase.BoolConst;
import phrase.Expression;

import meldaLio.Misc;

import windows.MyPrintWriter;

/**
 * Page nested loop join. For each pair of pages (external page, internal page), every external
 * record of the page is matched against the internal page's records. Both operands are cast to
 * PhyOp_PageTableScan, so any other operand type fails with ClassCastException.
 */
public class PhyOp_PageNestedLoop extends PhysicalOperator {

	private PhysicalOperator externalOperand;  // equal to a scan 
	private PhysicalOperator internalOperand;  // equal to a scan 
	
	private Expression joinCond;
	private Record externalRecord=new Record("");
	
	// costruttore
	public PhyOp_PageNestedLoop (PhysicalOperator opEsterno, PhysicalOperator opInterno, 
			                     Expression joinCondition, MyPrintWriter output) 
	{
		externalOperand = opEsterno;
		internalOperand = opInterno;
		joinCond        = joinCondition;   
		this.output     = output;

		attributes = Misc.vectorUnion(externalOperand.getAttributes(),internalOperand.getAttributes());
		attrTab = Misc.vectorUnion(externalOperand.getAttributesTab(),internalOperand.getAttributesTab());
		// Correlation-qualified names are built only when at least one side has them; the side
		// without them contributes its table-qualified names. When neither side has them, attrCor
		// is not assigned here.
		if (externalOperand.getAttributesCor().size()>0) {
			if (internalOperand.getAttributesCor().size()>0)  //non dovrebbe capitare
			   attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),internalOperand.getAttributesCor());
			else //caso tipico: uno dei due record là internamente con correlation name e l'altro usato senza correlation name
				attrCor = Misc.vectorUnion(externalOperand.getAttributesCor(),internalOperand.getAttributesTab());
		}else {
		   if (internalOperand.getAttributesCor().size()>0) //caso tipico: uno dei due record là internamente con correlation name e l'altro usato senza correlation name
                attrCor = Misc.vectorUnion(externalOperand.getAttributesTab(),internalOperand.getAttributesCor());
		}
		
		type = Misc.vectorUnion(externalOperand.getType(),internalOperand.getType());
		
	}
	
	
	//apro l'operando esterno
	//apro l'operando interno
	// prendo il record che soddisfa la condizione di join, in quanto l'uscita di questo operatore
	@Override
	public void open(Expression condOpen, TyEnvVal venv) throws Exception{		
		 this.condOpen=condOpen;
		 // Both scans open with a true condition. The join condition is applied later, once per
		 // external record, when the internal page is rescanned.
		 externalOperand.open(new BoolConst(true), venv); 
	     // nextRecord stays this empty record unless both first pages hold a record, so with an
	     // empty side isDone() is true right after open.
	     nextRecord=new Record("");
	     internalOperand.open(new BoolConst(true), venv);
	     //se entrambe le scan hanno ancora record nella pagina corrente si calcola il primo record di join
	     if((!((PhyOp_PageTableScan) externalOperand).isDoneWithPage())&&(!((PhyOp_PageTableScan) internalOperand).isDoneWithPage()))
	    	 nextRecord=nextJoinRecord(venv);
	}
	
	
	/**
	 * Returns the next joined record, or an empty Record once both scans have no further page. The
	 * internal scan moves through all its pages while the external page stays fixed. Only then
	 * does the external scan move to its next page and the internal scan restart from its first
	 * page. Each skipped record or page change takes one more pass of the loop.
	 */
	private Record nextJoinRecord(TyEnvVal venv) throws Exception{      
		Vector posizioni;
		int pos;
		String val;
		Record internalRecord = new Record("");
		Record nextJRecord = new Record("");

		joinLoop:
		while (true) {
		//caso in cui la scan esterna è in fine pagina
		if(((PhyOp_PageTableScan) externalOperand).isDoneWithPage()){
			//caso in cui la scan esterna è in fine pagina e la scan interna non ha altre pagine
			if(((PhyOp_PageTableScan) internalOperand).isDone()){
				//e la scan esterna non ha altre pagine
				//ovvero caso di fine della Page Nested Loop
				if(((PhyOp_PageTableScan) externalOperand).isDone()){
					// Both scans are on their last page and the external page is exhausted: end of
					// the join.
					return nextJRecord;
				}
				//l'esterno passa alla pagina successiva e l'interno riparte dall'inizio
				else{
					((PhyOp_PageTableScan) externalOperand).nextPage(venv);
					((PhyOp_PageTableScan) internalOperand).reset(new AndExp(joinCond,condOpen),venv);
				}
				// The internal reset carries AndExp(joinCond, condOpen), so both the join and the
				// caller's condition filter internal records.
				continue;
			}
			// caso in cui la scan esterna è in fine pagina e la scan interna ha altre pagine:
			// l'esterno riparte dall'inizio della sua pagina e l'interno passa alla pagina successiva
			((PhyOp_PageTableScan) externalOperand).resetPage(new BoolConst(true), venv);
			((PhyOp_PageTableScan) internalOperand).nextPage(venv);
			continue;
		}
		// nextWithinPage also puts the external record into venv, where the join condition finds
		// its fields when the internal page is rescanned below.
		externalRecord=((PhyOp_PageTableScan) externalOperand).nextWithinPage(venv);
		// A NULL in any field at the positions findPosition returns cannot satisfy the join, so
		// that external record is skipped without rescanning the internal page.
		if (!(joinCond instanceof BoolConst))
		{
			posizioni = findPosition(joinCond, externalOperand);
			for (int i = 0; i < posizioni.size(); i++)
			{
				pos=((Integer) posizioni.elementAt(i)).intValue();
				val=externalRecord.getField(pos);
				if (val.equals(K.NULL_FLD))  //value nullo in external 
					continue joinLoop;
			}
		}

		//l'interno riparte dall'inizio della sua pagina con la condizione di join
		((PhyOp_PageTableScan) internalOperand).resetPage(new AndExp(joinCond,condOpen),venv);

		//nessun record interno della pagina soddisfa la condizione: si passa al record esterno successivo
		if(((PhyOp_PageTableScan) internalOperand).isDoneWithPage()){
			continue;
		}

		internalRecord=((PhyOp_PageTableScan) internalOperand).nextWithinPage(venv);
		if(!internalRecord.isNull()){
			// A joined record is the concatenation of the two string forms, external fields first,
			// the same order used for attributes and type.
			nextJRecord=new Record(externalRecord.toString()+internalRecord.toString());
			return nextJRecord;	
		}
		}
	}     



	@Override
	public Record next(TyEnvVal venv) throws Exception{		
		// next() returns the record computed on the previous call; this call only prepares the
		// following one.
		this.currentRecord=this.nextRecord;
		//caso in cui la scan interna è in fine pagina
		if ((((PhyOp_PageTableScan) internalOperand).isDoneWithPage())){
			// No more matches on this internal page for the current external record: move on to
			// the next external record or page pair.
			nextRecord=nextJoinRecord(venv);
		}
		else{
		    // aggiungo nell'env il currentRecord dato che la nextWithinPage me lo toglie
		    insertInEnv(venv,currentRecord);
            // externalRecord is unchanged, so the next result pairs it with the next matching
            // internal record of the same page.
            nextRecord=new Record(externalRecord.toString()+((PhyOp_PageTableScan) internalOperand).nextWithinPage(venv).toString());
		}
		insertInEnv(venv,currentRecord);
		countResult++;
		return this.currentRecord;
	}     
	//il conditionOpen deriva dal select e non ha nulla a che fare con la condizione JoinCond
	@Override
	public void reset(Expression condOpen, TyEnvVal venv) throws Exception{		
		nextRecord=new Record("");
		currentRecord=new Record("");
		// condOpen must be stored before nextJoinRecord, which reads it when rescanning the
		// internal page.
		this.condOpen=condOpen;
		externalRecord=new Record("");
	    // si reinizializzano le PageTableScan
	    // e mettiamo come condizione true e la reinizializzazione avviene all'inizio del file
		((PhyOp_PageTableScan) internalOperand).reset(new BoolConst(true),venv);
		((PhyOp_PageTableScan) externalOperand).reset(new BoolConst(true),venv);
		// facciamo un nuovo join 
		nextRecord=nextJoinRecord(venv);	    
	}     

	@Override
	public void close() throws DeadlockException{
		((PhyOp_PageTableScan) externalOperand).close();
		((PhyOp_PageTableScan) internalOperand).close();

	} 

	@Override
	public Vector getProjAttributes() {
		// Correlation-qualified names take precedence whenever any exist.
		if (attrCor.size() == 0)
		   return attrTab;
		else
		   return attrCor;
	}


	@Override
	public boolean isDone() {
		return nextRecord.isNull();
	}
}
