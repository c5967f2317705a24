package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;

import meldaLio.Misc;

import type.StrType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Proiezione con ridenominazione: ogni elemento della lista e' un'espressione (IdeExp, AsIdeExp,
 * funzione di aggregazione) o il nome di un attributo dell'operando. Il valore in uscita e'
 * l'espressione valutata sul record dell'operando; il nome e' l'alias per un AsIdeExp, altrimenti
 * il testo dell'elemento.
 */
public class PhyOp_Rename extends PhysicalOperator {

	private PhysicalOperator operand;
	private Vector espressioni = new Vector();

	public PhyOp_Rename(PhysicalOperator operand, Vector attributi, MyPrintWriter output) {
		this.operand = operand;
		this.output = output;
		for (int i = 0; i < attributi.size(); i++) {
			Object a = attributi.elementAt(i);
			// An element that is not an Expression becomes an IdeExp of its text.
			Expression e = (a instanceof Expression) ? (Expression) a : new IdeExp(a.toString());
			espressioni.addElement(e);
			// The output name is the alias for an AsIdeExp, otherwise the expression's text.
			String nome = (e instanceof AsIdeExp) ? ((AsIdeExp) e).getIdeAS() : e.toString();
			attributes.addElement(nome);
			type.addElement(tipo(e));
		}
		// attrTab is the same vector as attributes; no table prefix is added.
		attrTab = attributes;
	}

	/**
	 * Il tipo dell'AsIdeExp se e' stato fissato, altrimenti quello dell'attributo dell'operando con
	 * lo stesso nome, altrimenti quello calcolato dal check; stringa se nessuno e' noto.
	 */
	private Type tipo(Expression e) {
		if (e instanceof AsIdeExp && ((AsIdeExp) e).getType() != null)
			return ((AsIdeExp) e).getType();
		Expression corpo = (e instanceof AsIdeExp) ? ((AsIdeExp) e).corpo : e;
		String nome = corpo.toString();
		Vector attrOp = operand.getAttributes();
		Vector tabOp = operand.getAttributesTab();
		Vector corOp = operand.getAttributesCor();
		// The first match among plain, table-prefixed or correlation names wins. corOp can be
		// shorter than attrOp, hence the bound.
		for (int j = 0; j < attrOp.size(); j++)
			if (nome.equals(attrOp.elementAt(j).toString()) || nome.equals(tabOp.elementAt(j).toString())
					|| (j < corOp.size() && nome.equals(corOp.elementAt(j).toString())))
				return (Type) operand.getType().elementAt(j);
		if (corpo.getExprType() != null)
			return corpo.getExprType();
		return new StrType();
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		operand.open(condOpen, venv);
		// The rid is read before the operand reads its first record.
		rid = operand.getRid();
		if (!operand.isDone())
			nextRecord = operand.next(venv);
	}

	/**
	 * Come PhyOp_Project: il lookahead e' il record dell'operando, che viene trasformato solo
	 * quando viene restituito.
	 */
	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		// The rid is read before operand.next moves the operand on.
		rid = operand.getRid();
		nextRecord = new Record("");
		if (!operand.isDone())
			nextRecord = operand.next(venv);
		// An empty record is returned as it is, without evaluating the expressions.
		if (!currentRecord.isNull()) {
			// The operand's record goes into venv so the expressions are evaluated on it. Then the
			// renamed record replaces it.
			operand.insertInEnv(venv, currentRecord);
			currentRecord = new Record(Misc.createRec(espressioni, venv).toString());
			insertInEnv(venv, currentRecord);
		}
		countResult++;
		return currentRecord;
	}

	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// condOpen is passed down to the operand unchanged.
		operand.reset(condOpen, venv);
		if (!operand.isDone())
			nextRecord = operand.next(venv);
	}

	public void close() throws DeadlockException {
		operand.close();
	}
}
