package phrase;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import meldaLio.Errors;

import type.IntType;
import type.NullType;
import type.Type;

import value.IntVal;
import value.NullVal;
import value.Value;

import windows.MyPrintWriter;

/**
 * Funzione di aggregazione. E' un IdeExp il cui nome e' il testo della chiamata, per esempio
 * "SUM(x)", "COUNT(DISTINCT x)", "COUNT(*)": l'operatore di raggruppamento lega il valore calcolato
 * a quel nome, per cui eval (quello di IdeExp) lo ritrova nell'ambiente, nella proiezione come
 * nella HAVING.
 * Il calcolo su un gruppo si fa con init, accumulate per ogni ennupla del gruppo (legata
 * nell'ambiente) e getResult. I valori NULL dell'argomento sono ignorati; senza valori SUM, AVG,
 * MIN e MAX danno NULL, COUNT da' 0.
 */
public abstract class AggregFunction extends IdeExp {

	/** tipo del risultato; se non e' stato assegnato dal parser lo calcola check */
	public Type tipo;

	/** argomento della funzione; null per COUNT(*) */
	public Expression arg;

	/** con DISTINCT ogni valore dell'argomento conta una volta sola */
	protected boolean distinct;

	/**
	 * Text form of the values already counted in the current group, used only with DISTINCT. Two
	 * values with the same toString count once.
	 */
	private Vector<String> valoriVisti = new Vector<String>();

	public AggregFunction(String funzione, Expression arg, boolean distinct) {
		// The name is the call text, e.g. AVG with DISTINCT on x gives "AVG(DISTINCT x)", and a
		// null arg gives "COUNT(*)". It must match the name the grouping operator binds.
		super(funzione + "(" + (distinct ? "DISTINCT " : "") + (arg == null ? "*" : arg.toString()) + ")");
		this.arg = arg;
		this.distinct = distinct;
	}

	//////////////////////////////////////////////////////////////////////calcolo sul gruppo

	/** azzera il calcolo per un nuovo gruppo */
	public void init() {
		// A fresh vector for each group, so that values seen in one group do not suppress the same
		// values in the next group.
		valoriVisti = new Vector<String>();
		azzera();
	}

	/** aggiunge al calcolo l'argomento valutato sull'ennupla legata in venv */
	public void accumulate(TyEnvVal venv) throws Exception {
		Value v = arg.eval(venv);
		// NULLs are dropped before the DISTINCT test, so NULL never enters valoriVisti and is
		// never counted.
		if (v == null || v instanceof NullVal)
			return;
		if (distinct) {
			if (valoriVisti.contains(v.toString()))
				return;
			valoriVisti.addElement(v.toString());
		}
		aggiungi(v);
	}

	protected abstract void azzera();

	protected abstract void aggiungi(Value v);

	/** valore della funzione sul gruppo accumulato */
	public abstract Value getResult();

	//////////////////////////////////////////////////////////////////////controlloerrori

	/** tipo del risultato dato il tipo dell'argomento */
	protected abstract Type tipoRisultato(Type tipoArg) throws Exception;

	/**
	 * Checks the argument in tenv (the FROM attributes) and gives the result type; the function's
	 * own name is not looked up, since it is bound only after grouping.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		Type tipoArg = null;
		if (arg != null) {
			// Rejects nesting such as SUM(MAX(x)).
			if (arg.isAggregFunction())
				Errors.semanticError("Nested aggregate function in " + name);
			tipoArg = arg.check(tenv);
		}
		// Called even when tipo is preset, so that argument type errors are still reported.
		Type t = tipoRisultato(tipoArg);
		if (tipo == null)
			tipo = t;
		exprType = tipo;
		return tipo;
	}

	/** per SUM e AVG l'argomento deve essere intero */
	protected Type argomentoIntero(Type tipoArg) throws Exception {
		// A NULL-typed argument is accepted, as in SUM(NULL).
		if (!(tipoArg instanceof IntType || tipoArg instanceof NullType))
			Errors.typeError(name, "integer", tipoArg.toString());
		return new IntType();
	}

	//////////////////////////////////////////////////////////////////////

	public boolean isAggregFunction() {
		return true;
	}

	public Vector getAggregFunc() {
		Vector v = new Vector(0,1);
		v.addElement(this);
		return v;
	}

	/** costante rispetto al gruppo: un solo valore per gruppo */
	public boolean isConst() {
		// Counts as constant because a grouped row carries one value per group.
		return true;
	}

	public boolean isConstWithGby(Vector attrGroup) {
		return true;
	}

	/** attributi dell'argomento (nessuno per COUNT(*)) */
	public Vector getAttribute() {
		if (arg == null)
			return new Vector(0,1);
		return arg.selectAttributes();
	}

	public Expression eliminateSubExpression(Expression subExpression) {
		return this;
	}

	public Expression getExpression() {
		return this;
	}

	public void toPrint(int dist, MyPrintWriter output) {
		output.append(name);
	}

	public String toWindow(int dist) {
		return name;
	}

	/** confronto per MIN e MAX: interi per valore, altrimenti sul testo */
	protected static int confronta(Value x, Value y) {
		// Non-integers are compared as text, so "10" sorts before "9".
		if (x instanceof IntVal && y instanceof IntVal)
			return Integer.compare(((IntVal) x).val, ((IntVal) y).val);
		return x.toString().compareTo(y.toString());
	}
}
