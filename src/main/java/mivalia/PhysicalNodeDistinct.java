/*
 * Builds the physical Distinct operator over a single child node and estimates its row count,
 * pages and cost from the system catalog. createPhysicalOp wraps the child's operator, taking left
 * before right, in a PhyOp_Distinct. Access cost and result attributes pass straight through from
 * the child. Erec looks for catalog indexes on the node's attributes to get a distinct-key count,
 * then caps the result at half the child's estimate.
 */
package mivalia;

import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSTABLE;

import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import value.physicalOperators.PhyOp_Distinct;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodeDistinct extends PhysicalTreeNode {
	private static final long serialVersionUID = -5360531420653898021L;
	private transient PhyOp_Distinct physop;
		
	public PhysicalNodeDistinct(Font treeFont, PhysicalTreeEditor _dialog){
		super(treeFont,_dialog);
		// Distinct has exactly one operand.
		arity = 1;
	}
	
	public void createPhysicalOp(){
		PhysicalOperator operand;

		// The left child takes precedence; with no child the method returns early and physop keeps
		// its previous value, null if it was never built.
		if (left != null)
			operand = left.getPhysicalOp();
		else if (right != null)
			operand = right.getPhysicalOp();
		else
			return;

		MyPrintWriter output = new MyPrintWriter();
		physop = new PhyOp_Distinct(operand,output);
	}
	
	public PhysicalOperator getPhysicalOp(){
		return physop;
	}
	
	public String typeToString()		{	return "<html><b>Distinct</b>";   }
	public String typeToStringSimple()	{	return "Distinct ";   }
	public void updateMenu(PhysicalTreeNode child){  
		super.updateMenu(child);
		if (child == null)
			return;
		// The node exposes the same attribute list as its child.
		attributes = child.getAttributes();
	}

	@Override
	public double AccessCost() {
		// Distinct adds no access cost of its own: the child's cost is returned, or 0 with no
		// child.
		if (left != null)
			return left.AccessCost();
		else if (right != null)
			return right.AccessCost();
		return 0;
	}
	@Override
	public double Erec() {
		Vector<String> attributi=new Vector<String>();
		Vector<String> AttrRggruppamento=new Vector<String>();
		// Aggregate attributes are reduced to their suffix before they are matched against the
		// catalog.
		Iterator<String> i = attributes.iterator(); // Attributi che dovranno comunque esserci	  
		LinkedList<String> CorrelationVars = Utility_2.findCorrelations(this);
		while(i.hasNext()){
			String thisAttr = i.next();
			if(thisAttr.startsWith("_AGGREGATE"))
				thisAttr=Utility_2.suffix(thisAttr);
		    attributi.add (thisAttr);
		}
		
		double Nrec=1; // Dimensione totale della relazione considerata
		double NKEY=1; // Dimensione totale della relazione considerata eliminando le ennuple che hanno attributi uguali (per come formulata la query)
		boolean NOTtrovato=true;
		String idxName="";
	    String AttributoDot="";
	    String Attributo="";
		String LeftDot="";
		String NOMETABLE="";
		boolean FineControlloAttrRagg=false;
		
		// AttrRggruppamento holds the bare column name of every attribute; an index that covers
		// exactly this set gives the distinct count for all of them at once.
		for(int j=0;j<attributi.size();j++){
			AttributoDot = attributi.elementAt(j);
			Attributo = Utility_2.suffix(AttributoDot);
			AttrRggruppamento.add(Attributo);
		}
		
		// The prefix is mapped to its real table when it is a correlation variable; otherwise it
		// is taken as the table name.
		for(int j=0;j<attributi.size() && !FineControlloAttrRagg;j++){
			AttributoDot = attributi.elementAt(j);
		    Attributo = Utility_2.suffix(AttributoDot);
		    LeftDot   = Utility_2.prefix(AttributoDot);
		    if (CorrelationVars.contains(LeftDot))
		    	NOMETABLE = Utility_2.getTableFromCorrelation(LeftDot, this);
		    else
		    	NOMETABLE = LeftDot;
		    NOTtrovato=true;
		    try {
		    	Vector<String> indexs= GC_SYSINDEXS.getAllIndexs(NOMETABLE);
				Nrec = GC_SYSTABLE.getEreg(NOMETABLE);
				// A composite index whose column set equals AttrRggruppamento (both containsAll
				// checks, so order is ignored) sets NKEY and ends both loops. A single-column
				// index on this attribute multiplies its key count into NKEY. For example, single
				// indexes with 10 and 5 keys give NKEY = 50.
				for (int x=0;x < indexs.size() && NOTtrovato ; x++){
					idxName = indexs.elementAt(x);
					Vector<String> attrs = GC_SYSKEYS.getColName(idxName);
					if(attrs.containsAll(AttrRggruppamento) && AttrRggruppamento.containsAll(attrs)){
						NKEY = GC_SYSINDEXS.getNKey(idxName);						
						NOTtrovato = false;
						FineControlloAttrRagg = true;
					}
					
					else if(attrs.size()==1 && attrs.elementAt(0).equals(Attributo)){
						NKEY *= GC_SYSINDEXS.getNKey(idxName);
						NOTtrovato = false;
						
					}
					
				}
				// When no index is found for this attribute, NKEY is set to the table's record
				// count, replacing any product built so far.
				if (NOTtrovato)
					NKEY = Nrec;
			}
			catch (Exception ex) {
		    	// A catalog failure is printed, and the attribute leaves NKEY unchanged.
		    	System.out.println(ex);
		    }
			
		}
		
		// The zero guard keeps the result at least 1. For example, a child estimate of 300 with
		// NKEY 50 gives ceil(min(150, 50)) = 50. With no child the result is 1.
		if (NKEY == 0) NKEY = 1;
		if (left != null)
			return Math.ceil(  Math.min(left.Erec()/2, NKEY)  );
		else if (right != null )
			return Math.ceil( Math.min(right.Erec()/2, NKEY) );
		return 1;
	}

	@Override
	public String ErecEstimateFormula() {
		return "Erec(O) = ";
	}
	@Override
	public String AccessCostEstimateFormula() {
		return "C(O) = ";
	}

	@Override
	public int NPag() {
		int Nreg=0;
		int nPag=0;
		int SizeResultRecord=SizeOfResultType(this.ResultAttributesType);
		// For example, a record size of 20 and an Erec of 50 give ceil(1000 / 486) = 3 pages.
		nPag=(int) Math.ceil( ((SizeResultRecord*Erec())/486) );
		return nPag;
	}

	@Override
	public LinkedList<String> getResultAttributes() {
		getAttributes();
		LinkedList<String> attributesResult = new LinkedList<String>();
		// The result attributes are the child's list, or an empty list when there is no child.
		if(left != null)
			attributesResult=left.getResultAttributes();
		else if (right != null)
			attributesResult=right.getResultAttributes();	
		return attributesResult;
	}
}
