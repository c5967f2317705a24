package phrase;

import environment.TyEnvVal;

import phrase.sqlCommand.Select;

import value.BoolVal;
import value.NullVal;
import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Condition of the form "a op ALL (subquery)", the mirror of AnyExp: true when every row of the
 * subquery satisfies the comparison. The subquery must already have been run by evalSottoselect,
 * which stores its operator in iter before eval is called. Only the text and eval differ from
 * AnyExp.
 */
public class AllExp extends AnyExp {
    
	public AllExp(IntValOp op, Expression a, Phrase b){
		super(op, a, b);
	}
    
       
	public String toString(){
		return a.toString()+" "+op+"ALL "+"("+b.toString()+")";
	}
    
	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		// The subquery is indented 9 columns deeper, and the parentheses go one column to its
		// left.
		for (int x = 0; x < dist+9-1; x++) { SB.append(" "); }
		String spazi = SB.toString();
		a.toPrint(dist, output);
		output.append(op.toString());
		output.append("ALL ");
		output.append("\n");
		output.append(spazi+"(");
		output.append("\n");
		b.toPrint(dist+9, output);
		output.append("\n");
		output.append(spazi+")");
	}
    
	/**
	 * An empty subquery gives true, even for a NULL a. Otherwise a false comparison gives false;
	 * with none false, a NULL row (or a NULL a) gives unknown; else true.
	 */
	public Value eval(TyEnvVal venv) throws Exception{
		Value aVal = a.eval(venv);
		// The subquery runs in a copy, so its row bindings do not leak into venv.
		TyEnvVal copiaEnv = (TyEnvVal)venv.clone();

		((PhysicalOperator) iter).open(copiaEnv);
		// Tested before the NULL check, so NULL op ALL over an empty subquery is still true.
		if(((PhysicalOperator) iter).isDone()){
			((PhysicalOperator) iter).close();
			return new BoolVal(true);
		}
		if (aVal instanceof NullVal) {
			((PhysicalOperator) iter).close();
			return new BoolVal();
		}

		// The first projected attribute of the subquery is the value compared.
		IdeExp ideAttr = (IdeExp)((Select)b).prjAttrs.elementAt(0);
		boolean unknown = false;
		BoolVal ok = new BoolVal(true);
		while(!((PhysicalOperator) iter).isDone()){
			((PhysicalOperator) iter).next(copiaEnv);
			Value ideval = ideAttr.eval(copiaEnv);
			if(ideval instanceof NullVal){
				// A NULL row does not stop the scan, since a later false comparison still decides
				// the result.
				unknown = true;
				continue;
			}
			ok = (BoolVal)op.eval(aVal,ideval);
			if(!ok.val)			// un confronto falso basta
				break;
		}
		((PhysicalOperator) iter).close();
		// Example: 5 > ALL over (1, NULL) is unknown; 5 > ALL over (1, 7) is false.
		if (ok.val && unknown)
			return new BoolVal();
		return ok;
	}
    
	public String toWindow(int dist) {
		String output ="";

		StringBuffer SB = new StringBuffer();
		// The subquery is indented 9 columns deeper, and the parentheses are placed one column to
		// its left.
		for (int x = 0; x < dist+9-1; x++) { SB.append(" "); }
		String spazi = SB.toString();
		output += a.toWindow(dist);
		output += op.toString()+"ALL \n";
		output += spazi+"( \n";
		output += b.toWindow(dist+9);
		output += "\n";
		output += spazi+")";

		return output;
	}

}
