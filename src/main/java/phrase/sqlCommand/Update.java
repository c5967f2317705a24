/*
 * Models an SQL UPDATE of one table: the constructor stores the target table, the assigned
 * columns, their value expressions and the condition, and check validates them against the
 * catalog. check binds the table's columns in the type environment under both plain and
 * Misc.prefissa-built names, so value expressions and the condition can refer to either. eval
 * builds an UpdateAlgo plan, optionally prints it with its build time, and returns the physical
 * operator tree the plan generates. toPrint and toWindow render the same UPDATE/SET/WHERE text, to
 * a writer and to a string.
 */
package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.UpdateAlgo;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.StringPair;

import type.BoolType;
import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class Update extends ChangeCommand {

	/**
	 * attrName and valExp are parallel: element h of valExp is the new value for column h of
	 * attrName, so valExp needs at least as many elements as attrName.
	 */
	private String tabName;
    private Vector attrName;
    private Vector valExp;
    private Expression cond;
    
    /**
     * Filled by check with the table's column names and their types from GC_SYSCOLS, in matching
     * order.
     */
    Vector attr = new Vector();
    Vector type = new Vector();
    
    MyPrintWriter output;
    /**
     * Table name paired with the literal string "null", in the form UpdateAlgo takes.
     */
    StringPair tableName;
    Vector indiciSuTab = new Vector();

    public Update(String tabName, Vector attrName, Vector val, Expression cond, MyPrintWriter output) throws Exception{
        // Fails through Errors.execError when no database is selected.
        if (BDConnect.dbName() == null) Errors.execError();
        this.tabName = tabName;
        this.attrName = attrName;
        this.valExp = val;
        this.cond = cond;
        this.output = output;
        tableName = new StringPair(tabName, "null");
    }

    
    public Type check(TyEnvType tenv) throws Exception{
		
		if(!GC_SYSTABLE.isIn(tabName))
			Errors.semanticError("The table "+tabName+" does not exist in the current database");
	    
	    // A column may appear only once in the SET list; when Misc.doppi reports the list, the
	    // statement is rejected as "Duplicated attributes".
	    if(Misc.doppi(attrName))
    	    Errors.semanticError("Duplicated attributes");
	    
	    attr = GC_SYSCOLS.getAttrRel(tabName);
	    type = GC_SYSCOLS.getTypeRel(tabName);
	    
	    // The same column types are bound twice, under bare names and under names built from the
	    // table name, so either form resolves during the checks below.
	    tenv.extend(attr,type);
	    tenv.extend(Misc.prefissa(attr, tabName),type);
	    
	    for(int h=0; h<attrName.size(); h++){
			Type tipoattr = tenv.fetchIde((String)attrName.elementAt(h));
			Expression appoggio = (Expression)valExp.elementAt(h);
			
			// Each value's type must be equivalent to its column's type; on a mismatch the value
			// is checked again only to put its type in the error message.
			if(!appoggio.check(tenv).isEquivTo(tipoattr)){
			    Errors.typeError((String)attrName.elementAt(h),
			    	tipoattr.toString(),
			        appoggio.check(tenv).toString());
			}
		}
	    
	    Type tipoCA = cond.check(tenv);
		// The condition must type as boolean, and a NullType condition is accepted as well.
		if (!((tipoCA instanceof BoolType) || (tipoCA instanceof NullType)))
			Errors.typeError(cond.toString(), "boolean", tipoCA.toString());
		// An UPDATE yields no relation, so its type is NullType.
		return new NullType();
    }

    
    public Value eval(TyEnvVal venv) throws Exception{
		
    	// The time between these two readings covers the condition's evalSottoselect call and plan
    	// construction; the difference in milliseconds is passed to the printed plan.
    	long timeStart = System.currentTimeMillis();
		cond.evalSottoselect(venv);
		Algorithm piano = new UpdateAlgo(tableName, attrName, valExp, cond);
    	long timeFinish = System.currentTimeMillis();
    	
    	if(piano==null)
    		System.out.println("OPT non ha generato un piano");
    	else{
    		if(BDConnect.mostraAlbero()){
	    		// The plan is printed only when BDConnect.mostraAlbero() is true, headed by this
	    		// statement's own toWindow(0) text.
	    		String pianoDaStampare= piano.toWindowLeo(timeFinish-timeStart, this.toWindow(0), "");
	    		this.output.append("\n"+pianoDaStampare+"\n");
	    	}
    	}
	
	    // The output writer is the only parameter handed to the plan when it builds its operator
	    // tree.
	    Vector param = new Vector(0,1);	    

	    param.addElement(output);
		PhysicalOperator  alberoIteratori = piano.generatePhysicalOperatorTree(param);
	    return alberoIteratori;
    }
    
    
    
    /**
     * UPDATE contributes no index-selection condition, so a NullConst is returned whatever the
     * arguments.
     */
    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable Tabella) {
    	return new NullConst();
    }
    
    
    
    /**
     * Each line is indented by dist spaces; with dist 2, columns a and b and values 1 and 2, the
     * lines are "  UPDATE   T" and "  SET      a = 1, b = 2".
     */
    public void toPrint(int dist, MyPrintWriter output) {

    	StringBuffer SB = new StringBuffer();
    	
    	for(int x=0;x<dist; x++)
		    SB.append(" ");
    	String spazi = SB.toString();
    	output.append("\n");
		output.append(spazi+"UPDATE   "+tabName);
				
    	SB = new StringBuffer();
    	
     	for (int i=0; i<attrName.size(); i++){
	    	SB.append((String)attrName.elementAt(i));
	    	SB.append(" = ");
	    	SB.append(((Expression)valExp.elementAt(i)).toString());
	    	// The separator is skipped after the last assignment, so the list ends without a
	    	// trailing comma.
	    	if (i!=attrName.size() - 1) SB.append(", ");
	    }
     	output.append("\n");
     	output.append(spazi+"SET      "+ SB.toString());
     	// The WHERE line appears only when the condition is not a NullConst, and the condition
     	// prints itself at the same indent.
     	if(!(cond instanceof NullConst)){
     		output.append("\n");
	    	output.append(spazi+"WHERE    ");
	    	cond.toPrint(dist, output);
	    }
    }
        
   
    /**
     * Builds the same text as toPrint but returns it; eval uses it with dist 0 as the header of
     * the printed plan.
     */
    public String toWindow(int dist) {
    	String output = "";
    	StringBuffer SB = new StringBuffer();
    	
    	for(int x=0;x<dist; x++)
		    SB.append(" ");
    	String spazi = SB.toString();
    	
		output+="\n"+spazi+"UPDATE   "+tabName;
				
    	SB = new StringBuffer();
    	
     	for (int i=0; i<attrName.size(); i++){
	    	SB.append((String)attrName.elementAt(i));
	    	SB.append(" = ");
	    	SB.append(((Expression)valExp.elementAt(i)).toString());
	    	if (i!=attrName.size() - 1) SB.append(", ");
	    }
     	output+="\n"+spazi+"SET      "+ SB.toString();
     	if(!(cond instanceof NullConst)){
	    	output+="\n"+spazi+"WHERE    ";
	    	output+=cond.toWindow(dist);
	    }
    	
    	return output;
    }
}
