package phrase.sqlCommand;

import algoritmi.Algorithm;
import algoritmi.OrderBySetAlgo;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Hashtable;
import java.util.Vector;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.SearchStrategy;
import opt.UniformCost;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.Misc;

import type.RelType;
import type.Type;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

/**
 * Set operation between two queries (UNION, UNION ALL, INTERSECT, EXCEPT). Each operand is
 * optimized on its own and the two plans are joined in piano by the subclass's algorithm. The
 * set semantics (no duplicates) comes from running the operands as SELECT DISTINCT, whose plans
 * also give their records sorted on all the columns, as the merging operators need.
 */
public abstract class SetOperator extends Select {

	Select left;
	Select right;
	/** piano della operazione insiemistica, costruito da evalPlanDescriptor */
	public Algorithm piano;

	public SetOperator(Select left, Select right, MyPrintWriter output) {
		this.left = left;
		this.right = right;
		this.output = output;
		// Taken from left for now; check takes it again because eliminaDuplicati may replace left
		// with a SelectDistinct around it.
		prjAttrs = left.prjAttrs;
	}

	/** parola chiave dell'operazione, per esempio "UNION" */
	protected abstract String operatore();

	/** false solo per UNION ALL, che tiene i duplicati */
	protected abstract boolean senzaDuplicati();

	/** piano dell'operazione sui piani dei due operandi */
	protected abstract Algorithm creaPiano(Algorithm sinistro, Algorithm destro);

	/**
	 * Wraps the operands that are not already distinct (or set operations themselves) in a
	 * SelectDistinct. Done once, before the operands are checked.
	 */
	public void eliminaDuplicati() throws Exception {
		if (!senzaDuplicati())
			return;
		// An operand that is already distinct, or is a set operation, is not wrapped, so the
		// second call from eval finds nothing to wrap.
		if (!(left instanceof SetOperator || left instanceof SelectDistinct))
			left = new SelectDistinct(left, true, output);
		if (!(right instanceof SetOperator || right instanceof SelectDistinct))
			right = new SelectDistinct(right, true, output);
	}

	/**
	 * Both operands are checked in their own copy of tenv; they must have the same number of
	 * columns with equivalent types. The result has the columns of the left operand.
	 */
	public Type check(TyEnvType tenv) throws Exception {
		eliminaDuplicati();
		// Each operand gets its own copy, so what one adds to its environment is not seen while
		// checking the other.
		Type tipoSx = left.check((TyEnvType) tenv.clone());
		Type tipoDx = right.check((TyEnvType) tenv.clone());
		prjAttrs = left.prjAttrs;
		Vector tipiSx = ((RelType) tipoSx).tipoattr;
		Vector tipiDx = ((RelType) tipoDx).tipoattr;
		if (tipiSx.size() != tipiDx.size())
			Errors.semanticError("The operands of " + operatore(), " have a different number of attributes");
		for (int i = 0; i < tipiSx.size(); i++) {
			Type t1 = (Type) tipiSx.elementAt(i);
			Type t2 = (Type) tipiDx.elementAt(i);
			// Tested both ways so that a NULL column (NullType is equivalent to every type)
			// matches on either side.
			if (!t1.isEquivTo(t2) && !t2.isEquivTo(t1))
				Errors.typeError(toString(), tipoSx.toString(), tipoDx.toString());
		}
		return tipoSx;
	}

	public void normalizeCondition() throws Exception {
		left.normalizeCondition();
		right.normalizeCondition();
	}

	/** valuta le sottoselect delle condizioni HAVING degli operandi */
	public void startHavingCond(TyEnvVal venv) throws Exception {
		startHavingCond(left, venv);
		startHavingCond(right, venv);
	}

	/**
	 * Nested set operations are walked down to the plain selects, whose HAVING subselects are then
	 * evaluated.
	 */
	private static void startHavingCond(Select s, TyEnvVal venv) throws Exception {
		if (s instanceof SetOperator)
			((SetOperator) s).startHavingCond(venv);
		else
			s.giveConditionHaving().evalSottoselect(venv);
	}

	/**
	 * Optimizes each operand (a set operation recursively) and builds piano over their plans.
	 */
	public void evalPlanDescriptor(TyEnvVal venv) throws Exception {
		// The left plan is built before the right; a nested set operation builds and binds its own
		// piano first.
		piano = creaPiano(pianoOperando(left, venv), pianoOperando(right, venv));
		piano.bindPhysicProp();
	}

	private Algorithm pianoOperando(Select s, TyEnvVal venv) throws Exception {
		if (s instanceof SetOperator) {
			((SetOperator) s).evalPlanDescriptor(venv);
			return ((SetOperator) s).piano;
		}
		// WHERE subselects are evaluated before the operand is translated and optimized.
		s.giveConditionSelect().evalSottoselect(venv);
		SearchStrategy optimizer = null;
		// The first option set among UniformCostSearch, GreedySearch and IDPSearch picks the
		// strategy.
		if (OptimizerOptions.UniformCostSearch)
			optimizer = new UniformCost("");
		else if (OptimizerOptions.GreedySearch)
			optimizer = new Greedy("");
		else if (OptimizerOptions.IDPSearch)
			optimizer = new IDP("");
		optimizer.query = s.translateToQuery();
		// The operand's table of references is attached before init.
		optimizer.query.rifTable = s.table;
		optimizer.query.init();
		return optimizer.optimize();
	}

	/**
	 * The same steps as for a view defined by a set operation (SelectFrom.translateToQuery), then
	 * the iterators of piano.
	 */
	public Value eval(TyEnvVal venv) throws Exception {
		long timeStart = System.currentTimeMillis();
		// Same order as in check and for a view: wrap operands, normalize, HAVING subselects, then
		// the plans.
		eliminaDuplicati();
		normalizeCondition();
		startHavingCond(venv);
		evalPlanDescriptor(venv);
		// ORDER BY sul risultato: l'ordine e' stato passato da OrderBy (setAttrOrderBy)
		if (attrOrderBy.size() > 0) {
			// The sort wraps the finished plan, so ORDER BY applies to the combined result, not to
			// one operand.
			piano = new OrderBySetAlgo(piano, attrOrderBy);
			piano.bindPhysicProp();
		}
		// The elapsed time covers planning only; no record has been produced yet.
		long timeFinish = System.currentTimeMillis();
		if (BDConnect.mostraAlbero()) {
			String pianoDaStampare = piano.toWindowLeo(timeFinish - timeStart, toWindow(0), isSubSelect ? "Subselect" : "");
			output.append("\n" + pianoDaStampare + "\n");
		}
		Vector param = new Vector(0,1);
		// output is handed down to every physical operator of the tree.
		param.addElement(output);
		PhysicalOperator alberoIteratori = piano.generatePhysicalOperatorTree(param);
		return alberoIteratori;
	}

	/** la condizione e' negli operandi */
	public Expression giveConditionSelect() {
		return new NullConst();
	}

	public Expression giveConditionHaving() {
		return new NullConst();
	}

	public Vector tablesInFrom() {
		// Tables of both operands, each once.
		return Misc.vectorUnion(left.tablesInFrom(), right.tablesInFrom());
	}

	public Expression selectConditionIndex(Vector tab, String indice, Vector attributi, Hashtable table) {
		return new NullConst();
	}

	public String toString() {
		return "(" + left.toString() + ") " + operatore() + " (" + right.toString() + ")";
	}

	public void toPrint(int dist, MyPrintWriter output) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		left.toPrint(dist, output);
		output.append("\n");
		output.append(spazi + operatore());
		output.append("\n");
		right.toPrint(dist, output);
	}

	public String toWindow(int dist) {
		StringBuffer SB = new StringBuffer();
		for (int x = 0; x < dist; x++)
			SB.append(" ");
		String spazi = SB.toString();
		return left.toWindow(dist) + "\n" + spazi + operatore() + "\n" + right.toWindow(dist);
	}
}
