/*
 * Represents the AND of two conditions, a and b, and implements each Expression operation by
 * running it on both operands and then combining the two results. Rewriting passes such as
 * selectCondition, condJoin, findSottoselect and eliminateSottoselect treat a NullConst result as
 * "no condition". An operand that yields NullConst drops out and the other is returned alone; a
 * new AndExp is built only when both results survive. Vector queries merge the operands' vectors
 * through Misc.vectorUnion, and eval applies three-valued logic that skips b when a is false.
 * eliminateCondition is the only method besides the constructor that reassigns the operands.
 */
package phrase;

import GestConc.DeadlockException;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import meldaLio.Errors;
import meldaLio.Misc;

import type.BoolType;
import type.Type;

import value.BoolVal;
import value.Value;

import windows.MyPrintWriter;

public class AndExp extends Expression {
    
    /**
     * Left and right operands. These fields are package-visible, and eliminateCondition overwrites
     * them in place.
     */
    Expression a;
    Expression b;
    
    public AndExp(Expression a, Expression b){
        this.a=a;
        this.b=b;
        
    }
    
    /**
     * Builds a new node from the normalized operands and leaves this node's fields untouched.
     */
    public Expression normalize(){
        Expression op1 = a.normalize();
        Expression op2 = b.normalize();
        return new AndExp(op1,op2);
    }
    
    public Expression EliminaNot() throws Exception {
        Expression op1 = a.EliminaNot();
        Expression op2 = b.EliminaNot();
        return new AndExp(op1,op2);
    }
    
    /**
     * Predicati di SELEZIONE
     * Verifica se la condizione è di selezione.
     * In AndExp verifica se le due condizioni sono di selezione
     */
    public Expression selectCondition(Vector seqTab, Hashtable rifTable){
        Expression condizione1 = new NullConst();
        Expression condizione2 = new NullConst();

        // Both sides are always computed before combining, so every operand is visited even when
        // the other one yields nothing.
        condizione1 = a.selectCondition(seqTab, rifTable);
        condizione2 = b.selectCondition(seqTab, rifTable);
        
        Expression condizione;
        // Four cases: both NullConst gives NullConst, one NullConst gives the other result, and
        // neither gives a new AndExp. For example, a selection predicate on seqTab ANDed with a
        // join predicate reduces to the selection predicate alone.
        if(condizione1 instanceof NullConst){
            if(condizione2 instanceof  NullConst)
                condizione = new NullConst();
            else
               condizione = condizione2;
        }
        else{
            if(condizione2 instanceof  NullConst)
                condizione = condizione1;
            else
                condizione = new AndExp(condizione1,condizione2);
        }
        return condizione;
    }

    /**
     * Restituisce le tabelle relative agli attributi che compongono la condizione di
     * join tra tabelle distinte
     */
    public Vector getConditionVector(){
        Vector v = new Vector();
        Vector v1 = a.getConditionVector();
        Vector v2 = b.getConditionVector();
        v = Misc.vectorUnion(v1,v2);
        return v;
    }

    
    /**
     * Predicati di GIUNZIONE
     * Verifica se la condizione è di joyn ed elimina la condizione di joyn
     */
    public Expression eliminateCondition(Vector seqTab, Hashtable rifTable){
        // The reduced operands replace a and b on this node. When both survive, this node itself
        // is returned rather than a copy, so any caller holding it sees the reduced operands from
        // then on.
        a = a.eliminateCondition(seqTab, rifTable);
        b = b.eliminateCondition(seqTab, rifTable);

        Expression condizione;
        if(a instanceof NullConst){
            if(b instanceof  NullConst)
                condizione = new NullConst();
            else
                condizione = b;
        }
        else{
            if(b instanceof  NullConst){
                condizione = a;
            }else
                condizione = this;
        }
        return condizione;
    }
    
    /**
     * Verifica se la condizione è di joyn ed elimina la condizione di joyn
     */
    public Expression eliminateCondJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
        Expression condizione1 = new NullConst();
        Expression condizione2 = new NullConst();
        Expression condizione = new NullConst();

        // Same four-way combination as selectCondition. Here the branches return directly, and the
        // initial NullConst values are never used.
        condizione1 = a.eliminateCondJoin(EsTables, InTables, rifTable);
        condizione2 = b.eliminateCondJoin(EsTables, InTables, rifTable);
        
        if(condizione1 instanceof NullConst){
            if(condizione2 instanceof  NullConst)
                return new NullConst();
            else
               return condizione2;
        }
        else{
            if(condizione2 instanceof  NullConst)
                return condizione1;
            else
                return new AndExp(condizione1,condizione2);
        }
        
    }

    public Expression condJoin(Vector EsTables, Vector InTables, Hashtable rifTable){
        Expression condizione1 = new NullConst();
        Expression condizione2 = new NullConst();
        Expression condizione = new NullConst();

        // Collects the join conditions from both sides. A side with none yields NullConst and
        // drops out of the result.
        condizione1 = a.condJoin(EsTables, InTables, rifTable);
        condizione2 = b.condJoin(EsTables, InTables, rifTable);
        if(condizione1 instanceof NullConst){
            if(condizione2 instanceof  NullConst)
                condizione = new NullConst();
            else
               condizione = condizione2;
        }
        else{
            if(condizione2 instanceof  NullConst)
                condizione = condizione1;
            else
                condizione = new AndExp(condizione1,condizione2);
        }
        return condizione;
    }
    
    
    public String toString(){
        // Renders flat text with no parentheses. simplify, eliminateSubExpression and
        // eliminaSottoEspressioni compare expressions by this string.
        return a.toString()+" and "+b.toString();
    }

    public void toPrint(int dist, MyPrintWriter output) {
    	StringBuffer SB = new StringBuffer();
        // The indent of dist spaces goes before the AND keyword only. Both operands print at the
        // same dist, with b on the line after a.
        for (int x = 0; x < dist; x++) { SB.append(" "); }
        String spazi = SB.toString();

        a.toPrint(dist, output);
        output.append("\n");
        output.append(spazi+"  AND    ");
        b.toPrint(dist, output);
    }
    
    /**
     * Three-valued AND. Any false operand gives false, and otherwise any unknown gives unknown.
     * Both operands must evaluate to BoolVal, or the casts throw ClassCastException.
     */
    public Value eval(TyEnvVal venv) throws Exception{
        Value aval = a.eval(venv);
        boolean aIsUnknown =((BoolVal)aval).isUnknown();
        boolean aIsTrue = ((BoolVal)aval).isTrue();
        // b is evaluated only when a is true or unknown. A false a returns false at the last line
        // without touching b.
        if (aIsUnknown || aIsTrue){
            Value bval = b.eval(venv);
            if (((BoolVal)bval).isUnknown())
                return new BoolVal();
            // Worked cases: a unknown with b false gives false, a unknown with b true gives
            // unknown, and a true with b true gives true.
            if (!((BoolVal)bval).isTrue()) return new BoolVal(false);
                else 
            //	se aval e' true-> ritorno true
            //	se aval e' unknown->ritorno unknown
                if (aIsUnknown)
                    return new BoolVal();
                else
                    return new BoolVal(true);
        }
        else	return new BoolVal(false);
    }
    
    public Type check(TyEnvType tenv)throws Exception{
        // Both operands are checked, a before b, before the pair is compared. The result is a's
        // type, and null is returned after Errors.typeError reports a non-boolean side.
        Type aRepT = a.check(tenv);
        Type bRepT = b.check(tenv);
        if ((aRepT instanceof BoolType) && (bRepT instanceof BoolType))
            return aRepT;
        else{ Errors.typeError(toString(),"(boolean and boolean)","("+
        aRepT+" "+"and"+" "+bRepT+")"); return null;
        }
    }
    
    public Vector conditionTable(Hashtable rifTable){
        Vector v;
        Vector v1 = a.conditionTable(rifTable);
        Vector v2 = b.conditionTable(rifTable);
		v =  Misc.vectorUnion(v1,v2);
        return v;
    }
    
    /**
     * Ottiene il vettore delle funzioni di aggragazione presenti nell'espressione
     */
    public Vector getAggregFunc(){
        Vector v;
        Vector v1 = a.getAggregFunc();
        Vector v2 = b.getAggregFunc();
		v =  Misc.vectorUnion(v1,v2);
        return v;
    }
    
    /**
     * Restituisce la selettività della condizione utilizzata nella select.
     */
    public double selectivity(Hashtable rifTable) throws DeadlockException{
        double fs=1;
        // The conjunction's selectivity is the product of the operands' selectivities, for example
        // 0.5 × 0.2 = 0.1. The initial value of 1 is always overwritten.
        fs = a.selectivity(rifTable)*b.selectivity(rifTable);
        return fs;
    }
    
    /**
     *simile a SelectCondition
     */
     public Expression selectConditionIndex(Vector tab, String index, Vector attributes, Hashtable rifTable) throws DeadlockException{
        Expression A = a.selectConditionIndex(tab, index, attributes, rifTable);
        Expression B = b.selectConditionIndex(tab, index, attributes, rifTable);
        // Unlike selectCondition, this returns B directly when A is NullConst, and B is itself
        // NullConst when neither side matched.
        if (A instanceof NullConst)
            return B;
        else if (B instanceof NullConst)
            return A;
        else
            return new AndExp(A,B);
        }
     
    /**
     * Restituisce un vettore contenente tutti gli attributi
     * menzionati nell'espressione.
     */
    public Vector selectAttributes(){
        Vector v1 = new Vector();
        Vector v2 = new Vector();
        
        v1 = a.selectAttributes();
        v2 = b.selectAttributes();
        
        Vector newv = Misc.vectorUnion(v1,v2);
        return newv;
    }
        
     /**
     * Restituisce un oggetto 'NullConst'.
     */
    public Expression getExpression(){
        // Always returns NullConst, whatever the operands contain; getExpressionH is the variant
        // that inspects them.
        return new NullConst();
    }
    public Expression getExpressionH(){
        // Prints the operands' classes and expressions to standard output on every call. This
        // calls getExpression on each operand again beyond the calls below.
        System.out.println("\n************  AndExp ************ \n"+
                " getExpression a tipo = "+a.getClass().getName()+
                "\n getExpression a exp = "+a.getExpression()+
                "\n getExpression b tipo = "+b.getClass().getName()+
                "\n getExpression b exp = "+b.getExpression());
       
       Expression bexp = b.getExpression();
       Expression aexp = a.getExpression();
       // && binds tighter than ||, so the test reads (both IntConst) or (both StrConst). Only that
       // case yields NullConst. Every other branch builds an AndExp from the operands'
       // getExpression results.
       if((aexp instanceof IntConst)&&(bexp instanceof IntConst) || (aexp instanceof StrConst)&&(bexp instanceof StrConst))
           return new NullConst();
       else
         if ((aexp instanceof IntConst))
             return new AndExp(aexp, bexp);
         else
            if ((bexp instanceof IntConst))
                return new AndExp(aexp, bexp);
            else return new AndExp(a.getExpression(), b.getExpression());
    }
    
     /**
     * Restituisce il vector degli attributi menzionati nell'espressione.
     */
    public Vector getAttribute(){
        // Delegates to selectAttributes, so both methods return the same merged vector.
        return selectAttributes();
    }
    
    /**
     * Restituisce le condizioni che contengono sottoselect
     * presenti sui due lati dell'and.
     */
    public Expression findSottoselect(){
        Expression A = new NullConst();
        Expression B = new NullConst();
        A = a.findSottoselect();
        B = b.findSottoselect();
         if (A instanceof NullConst){
            if (B instanceof NullConst) return new NullConst();
            else return B;
        }
        else if (B instanceof NullConst)
            return A;
        else
            return new AndExp(A,B);
    }
    
    /**
     * Trova espressioni con sottoselect e restituisce
     * la condizione dopo l'eliminazione.
     */
    public Expression eliminateSottoselect(){
        Expression A = new NullConst();
        Expression B = new NullConst();
        A = a.eliminateSottoselect();
        B = b.eliminateSottoselect();
        if (A instanceof NullConst){
            if (B instanceof NullConst) return new NullConst();
            else return B;
        }
        else if (B instanceof NullConst)
            return A;
        else
            return new AndExp(A,B);
    }
    
    /**
     * Elimina le eventuali sottoespressioni presenti all'interno di una espressione.
     */
    public Expression eliminateSubExpression(Expression subExpression){
        Expression result = null;
        // Matches by rendered text and returns the other operand. For example, with x = 1 and y =
        // 2 and a subExpression of x = 1, the result is y = 2. The result is null when neither
        // side's text matches.
        if (a.toString().equals(subExpression.toString())){
            result = b;
        }else if (b.toString().equals(subExpression.toString())){
            result = a;
        }
        return result;
    }
    
    /**
     * Valuta le espressioni con sottoselect.
     */
    public void evalSottoselect(TyEnvVal venv) throws Exception{
       // Runs the subqueries of a before those of b.
       a.evalSottoselect(venv);
       b.evalSottoselect(venv);
    }

     /**
     * Controlla se l'esercessione contiene una funzione di aggregazione
     */
    public boolean isAggregFunction(){
        // True as soon as either operand contains an aggregate function; b is not asked when a
        // already does.
        if (a.isAggregFunction())
            return true;
        if (b.isAggregFunction())
            return true;
        return false;
    }
    
    /**
     * Controlla se l'esercessione è composta solo da costanti
     */
    public boolean isConst(){
        if (a.isConst() && b.isConst())
            return true;
        return false;
    }
    
    /**
     * Controlla se l'esercessione è composta solo da costanti e dall'attributo group by.
     */
    public boolean isConstWithGby(Vector attrGroup){
        // attrGroup is passed on to both operands.
        if (a.isConstWithGby(attrGroup) && b.isConstWithGby(attrGroup))
            return true;
        return false;
    }
    
     /**
     * Restituisce il numero di operazioni(somma, meno, diviso, per) nell'esercessione
     */
    public int getNumOperations(){
        return a.getNumOperations()+b.getNumOperations();
    }
    
    /**
     * Restituisce il vettore contenente la tabella di legami
     */
    public Vector getTabellaLegami(){
        Vector tabsx = a.getTabellaLegami();
        Vector tabdx = b.getTabellaLegami();
        // A null from either side makes the whole result null, even when the other side returned a
        // vector.
        if (tabsx != null && tabdx != null){
            Vector tab = Misc.vectorUnion(tabsx, tabdx);
            return tab;
        }
        else return null;
    }
    
    /**
     * Restituisce il vettore contenente i legami tra due attributi di una tabella.
     * Non considera i legami tra due costanti.
     */
    public Vector<Phrase> getLegamiConstanti(){
        Vector<Phrase> tab = new Vector<Phrase>(0,1);
        Vector<Phrase> tabsx = a.getLegamiConstanti();
        Vector<Phrase> tabdx = b.getLegamiConstanti();
        // The vector created above is discarded and replaced by the merge of both sides.
        tab = Misc.vectorUnion(tabsx, tabdx);
        return tab;
    }
    
    public String toWindow(int dist) {
        String output ="";
        StringBuffer SB = new StringBuffer();
        for (int x = 0; x < dist; x++) { SB.append(" "); }
        String spazi = SB.toString();

        // Builds as a string the same layout that toPrint writes: a, a newline, the indent with
        // AND, then b.
        output += a.toWindow(dist);
        output += "\n";
        output += spazi+"  AND    ";
        output += b.toWindow(dist);
        return output;
    }

    public boolean isAndOfEqual() {
        // Holds only when both sides are themselves ANDs of equalities. isOrOfSimpleEqual is
        // always false for an AND.
        if (a.isAndOfEqual() && b.isAndOfEqual())
            return true;
        return false;
    }

    public boolean isOrOfSimpleEqual() {
        return false;
    }
    
    public Expression eliminaSottoEspressioni(Expression e) {
    	// A whole-text match returns null, which callers read as "the entire conjunction was
    	// removed".
    	if (toString().equals(e.toString()))
    		return null;
    	Expression expr1, expr2;
    	// When e is an AND, e's left operand and then its right operand are removed from each side
    	// in turn; the second step is skipped once a side has become null. The cast relies on
    	// isAnd returning true for e.
    	if (e.isAnd()) {
    		expr1 = a.eliminaSottoEspressioni(((AndExp) e).getLeftOperand());
    		if (expr1 != null)
    			expr1 = expr1.eliminaSottoEspressioni(((AndExp) e).getRightOperand());
    		expr2 = b.eliminaSottoEspressioni(((AndExp) e).getLeftOperand());
    		if (expr2 != null)
    			expr2 = expr2.eliminaSottoEspressioni(((AndExp) e).getRightOperand());
    	}
    	else {
    		expr1 = a.eliminaSottoEspressioni(e);
    		expr2 = b.eliminaSottoEspressioni(e);
    	}
        // Recombines the results with null meaning "nothing left": both null gives null, one null
        // gives the other result, and neither null gives a new AndExp.
        if (expr1 == null)
            if (expr2 == null)
                return null;
            else
                return expr2;
        else
            if (expr2 == null)
                return expr1;
            else
                return new AndExp(expr1, expr2);
    }

    /**
     * Per sapere in modo "open" se l'espressione corrente è un and
     */
    public boolean isAnd() {
        // eliminaSottoEspressioni checks this flag before casting a node to AndExp.
        return true;
    }
    public boolean isOr() {
        return false;
    }

  public Expression getLeftOperand() {
      return a;
  }

  public Expression getRightOperand() {
      return b;
  }
  
   /**
     * Elimina le eventuali sottoespressioni (parti inefficienti) presenti all'interno di una
     * espressione e.g. true OR/AND false AND/OR true
     *             false OR/AND true AND/OR false
     */
    public Expression simplify(){
        Expression A = new NullConst();
        Expression B = new NullConst();
        String T = "true";
        String F = "false";
        A = a.simplify();
        B = b.simplify();
        // Identical text collapses to a single copy, so x = 1 and x = 1 becomes x = 1. This test
        // runs before any constant test.
        if (A.toString().equals(B.toString())){
            return A;
        }else if (A instanceof BoolConst){
            // A constant is recognised by its text "true". A true side yields the other side, and
            // any other BoolConst makes the whole conjunction the false constant.
            if (((BoolConst)A).toString().equals(T))
                return B;
            else
                return new BoolConst(false);
        }
        else if (B instanceof BoolConst){
            if (((BoolConst)B).toString().equals(T))
                return A;
            else
                return new BoolConst(false);
        }
        else return new AndExp(A,B);
    }
    
}
