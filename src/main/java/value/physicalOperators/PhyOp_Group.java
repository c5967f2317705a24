package value.physicalOperators;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import environment.TyEnvVal;

import java.util.Vector;

import phrase.AggregFunction;
import phrase.AsIdeExp;
import phrase.Expression;
import phrase.MaxFunction;
import phrase.MinFunction;

import meldaLio.Misc;

import type.IntType;

import value.Value;

import windows.MyPrintWriter;

/**
 * Raggruppamento: l'operando arriva ordinato sugli attributi di raggruppamento, e ogni sequenza
 * di record con gli stessi valori di quegli attributi da' un record fatto di quei valori seguiti
 * dal valore di ciascuna funzione di aggregazione. I nomi in uscita sono gli attributi di
 * raggruppamento e i testi delle funzioni (es. "COUNT(*)"), cosi' che proiezione e HAVING
 * ritrovino i valori nel venv. Senza attributi di raggruppamento c'e' un solo gruppo, anche se
 * l'operando e' vuoto.
 */
public class PhyOp_Group extends PhysicalOperator {

	private PhysicalOperator operand;
	private Vector funzioni = new Vector();   // AggregFunction
	private Vector attrGroup;                 // nomi degli attributi di raggruppamento
	private int[] posGruppo;                  // loro posizione (base 1) nel record dell'operando

	// primo record del prossimo gruppo, gia' letto dall'operando
	private Record primoDelGruppo = new Record("");
	private int gruppiFatti = 0;

	public PhyOp_Group(PhysicalOperator operand, Vector aggregFun, Vector attrGroup, MyPrintWriter output) {
		this.operand = operand;
		this.attrGroup = attrGroup;
		this.output = output;
		for (int i = 0; i < aggregFun.size(); i++) {
			Object f = aggregFun.elementAt(i);
			// An alias is stripped so that the aggregate under it is found.
			if (f instanceof AsIdeExp)
				f = ((AsIdeExp) f).corpo;
			// For a compound expression only its first aggregate is computed here.
			if (!(f instanceof AggregFunction) && (f instanceof Expression)
					&& ((Expression) f).getAggregFunc().size() > 0)
				f = ((Expression) f).getAggregFunc().elementAt(0);
			// Elements that are not aggregates add no column.
			if (f instanceof AggregFunction)
				funzioni.addElement(f);
		}

		Vector attrOp = operand.getAttributes();
		Vector tabOp = operand.getAttributesTab();
		Vector corOp = operand.getAttributesCor();
		Vector tipiOp = operand.getType();
		posGruppo = new int[attrGroup.size()];
		for (int i = 0; i < attrGroup.size(); i++) {
			// A name that is not found gives -1, and elementAt(-1) then throws.
			int pos = posizione(attrGroup.elementAt(i).toString());
			// Stored one higher because getField is given positions counted from 1.
			posGruppo[i] = pos + 1;
			attributes.addElement(attrOp.elementAt(pos));
			attrTab.addElement(tabOp.elementAt(pos));
			// Correlation names are added only when the operand has them, so attrCor is either
			// aligned with attributes or empty.
			if (corOp.size() > 0)
				attrCor.addElement(corOp.elementAt(pos));
			type.addElement(tipiOp.elementAt(pos));
		}
		for (int i = 0; i < funzioni.size(); i++) {
			AggregFunction f = (AggregFunction) funzioni.elementAt(i);
			attributes.addElement(f.name);
			attrTab.addElement(f.name);
			if (corOp.size() > 0)
				attrCor.addElement(f.name);
			// The declared type comes first; MIN and MAX take the type of their attribute;
			// anything else, such as COUNT, is integer.
			if (f.tipo != null)
				type.addElement(f.tipo);
			else if ((f instanceof MinFunction || f instanceof MaxFunction) && f.getAttribute().size() > 0)
				type.addElement(tipiOp.elementAt(posizione(f.getAttribute().elementAt(0).toString())));
			else
				type.addElement(new IntType());
		}
	}

	/**
	 * Posizione (base 0) dell'attributo nel record dell'operando: prima per nome completo
	 * (semplice, prefissato con la tabella o con il correlation name), poi per nome senza prefisso.
	 */
	private int posizione(String nome) {
		Vector attrOp = operand.getAttributes();
		Vector tabOp = operand.getAttributesTab();
		Vector corOp = operand.getAttributesCor();
		for (int j = 0; j < attrOp.size(); j++)
			if (nome.equals(attrOp.elementAt(j).toString()) || nome.equals(tabOp.elementAt(j).toString())
					|| (j < corOp.size() && nome.equals(corOp.elementAt(j).toString())))
				return j;
		// Second pass: names compared through Misc.quotedString, for a name given without its
		// prefix.
		for (int j = 0; j < attrOp.size(); j++)
			if (Misc.quotedString(nome).equals(Misc.quotedString(attrOp.elementAt(j).toString())))
				return j;
		return -1;
	}

	public boolean isDone() {
		return nextRecord.isNull();
	}

	public void open(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		operand.open(condOpen, venv);
		primoDelGruppo = new Record("");
		// One record of look-ahead: primoDelGruppo always holds the first record of the group not
		// yet built.
		if (!operand.isDone())
			primoDelGruppo = operand.next(venv);
		gruppiFatti = 0;
		nextRecord = nextGroupRecord(venv);
	}

	/**
	 * Legge dall'operando tutto il gruppo che comincia con primoDelGruppo e ne restituisce il
	 * record; il primo record del gruppo seguente resta in primoDelGruppo.
	 */
	private Record nextGroupRecord(TyEnvVal venv) throws Exception {
		// Reset before each group so that totals never carry over from the previous one.
		for (int i = 0; i < funzioni.size(); i++)
			((AggregFunction) funzioni.elementAt(i)).init();
		if (primoDelGruppo.isNull()) {
			// With no grouping attributes an empty operand still yields one record of initial
			// results, as an aggregate over no rows does in SQL; gruppiFatti keeps it to one.
			if (posGruppo.length == 0 && gruppiFatti == 0) {
				gruppiFatti++;
				return componi(null);
			}
			return new Record("");
		}
		Record primo = primoDelGruppo;
		// primo was read while the previous group was being closed, so venv may hold other
		// records; it is put back before accumulate reads venv.
		operand.insertInEnv(venv, primo);
		accumula(venv);
		primoDelGruppo = new Record("");
		while (!operand.isDone()) {
			Record rec = operand.next(venv);
			// Fields are compared as text, so a group is complete only if the operand is sorted on
			// the grouping attributes; unsorted input splits a group into several records.
			if (!stessoGruppo(primo, rec)) {
				primoDelGruppo = rec;
				break;
			}
			accumula(venv);
		}
		gruppiFatti++;
		return componi(primo);
	}

	private void accumula(TyEnvVal venv) throws Exception {
		for (int i = 0; i < funzioni.size(); i++)
			((AggregFunction) funzioni.elementAt(i)).accumulate(venv);
	}

	private boolean stessoGruppo(Record a, Record b) {
		for (int i = 0; i < posGruppo.length; i++)
			if (!a.getField(posGruppo[i]).equals(b.getField(posGruppo[i])))
				return false;
		return true;
	}

	// valori di raggruppamento di primo seguiti dai risultati delle funzioni
	private Record componi(Record primo) {
		String[] campi = new String[posGruppo.length + funzioni.size()];
		for (int i = 0; i < posGruppo.length; i++)
			campi[i] = primo.getField(posGruppo[i]);
		for (int i = 0; i < funzioni.size(); i++) {
			Value v = ((AggregFunction) funzioni.elementAt(i)).getResult();
			String s = v.toString();
			// An empty result is written as K.VOID_FLD.
			if (s.length() == 0)
				s = K.VOID_FLD;
			campi[posGruppo.length + i] = s;
		}
		return new Record(campi);
	}

	public Record next(TyEnvVal venv) throws Exception {
		currentRecord = nextRecord;
		// The next group is built before currentRecord goes into venv, because building it
		// overwrites venv with operand records.
		nextRecord = nextGroupRecord(venv);
		insertInEnv(venv, currentRecord);
		countResult++;
		return currentRecord;
	}

	public void reset(Expression condOpen, TyEnvVal venv) throws Exception {
		nextRecord = new Record("");
		currentRecord = new Record("");
		this.condOpen = condOpen;
		// Like open, but the operand is reset with the new condOpen instead of being opened.
		operand.reset(condOpen, venv);
		primoDelGruppo = new Record("");
		if (!operand.isDone())
			primoDelGruppo = operand.next(venv);
		gruppiFatti = 0;
		nextRecord = nextGroupRecord(venv);
	}

	public void close() throws DeadlockException {
		operand.close();
	}
}
