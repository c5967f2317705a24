package meldaLio;

import GestConc.DeadlockException;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;
import Utility.K;
import catalog.GC_SYSKEYS;
import environment.TyEnvVal;
import java.util.Hashtable;
import java.util.Vector;
import phrase.Expression;
import phrase.NullConst;
import type.BoolType;
import type.IntType;
import value.BoolVal;
import value.IntVal;
import value.NullVal;
import value.StrVal;
import value.Value;
import windows.GUIJRS;

/**
 * Metodi statici di servizio usati da interprete, ottimizzatore e operatori fisici:
 * operazioni su vettori di nomi (anche prefissati "tabella.attributo"), ordinamenti,
 * costruzione di record e valori.
 */
public class Misc {

	/**
	 * Gli elementi di a seguiti da quelli di b, nell'ordine. Nessun doppione e' tolto: gli
	 * operatori di join tengono cosi' allineati nomi, tipi e campi del record unito.
	 */
	public static Vector vectorUnion(Vector a, Vector b) {
		// Duplicates are kept, so positions in the result match the concatenated record.
		Vector v = new Vector();
		v.addAll(a);
		v.addAll(b);
		return v;
	}

	/**
	 * Nome dell'attributo senza il prefisso di tabella o di correlazione ("t.a" -> "a").
	 */
	public static String quotedString(String s) {
		// lastIndexOf keeps only the text after the last dot: "s.t.a" gives "a", while suffix
		// gives "t.a".
		int i = s.lastIndexOf('.');
		if (i < 0) return s;
		return s.substring(i + 1);
	}

	/**
	 * Ogni nome prefissato con prefix e un punto.
	 */
	public static Vector prefissa(Vector names, String prefix) {
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++)
			v.addElement(prefix + "." + names.elementAt(i));
		return v;
	}

	// un nome di tabella corrisponde a un elemento che e' la stessa stringa o una coppia
	// (tabella, correlazione) che lo contiene
	private static boolean matchTable(Object elem, Object name) {
		// A pair matches on either the table name or the correlation name.
		if (elem instanceof StringPair) {
			StringPair p = (StringPair) elem;
			return name.equals(p.first()) || name.equals(p.second());
		}
		// A null element never matches.
		return elem != null && elem.equals(name);
	}

	private static boolean containsTable(Vector tabs, Object name) {
		for (int i = 0; i < tabs.size(); i++)
			if (matchTable(tabs.elementAt(i), name)) return true;
		return false;
	}

	/**
	 * Vero se ogni nome di names e' il nome o la variabile di correlazione di una tabella di tabs.
	 */
	public static boolean compareTables(Vector tabs, Vector names) {
		for (int i = 0; i < names.size(); i++)
			if (!containsTable(tabs, names.elementAt(i))) return false;
		return true;
	}

	/**
	 * Vero se ogni elemento di b e' contenuto in a.
	 */
	public static boolean confronto(Vector a, Vector b) {
		// This is the same test as compareTables, so pairs in a also match their correlation name.
		return compareTables(a, b);
	}

	public static boolean contains(Vector v, String s) {
		for (int i = 0; i < v.size(); i++)
			if (s.equals(v.elementAt(i))) return true;
		return false;
	}

	/**
	 * Vero se un elemento della lista di espressioni L si scrive come s (a meno del prefisso).
	 */
	public static boolean Lcontains(Vector L, String s) {
		// The comparison ignores prefixes, so "t.a" matches "u.a".
		for (int i = 0; i < L.size(); i++)
			if (quotedString(L.elementAt(i).toString()).equals(quotedString(s))) return true;
		return false;
	}

	public static boolean containsStringPair(Vector<StringPair> v, StringPair p) {
		for (int i = 0; i < v.size(); i++) {
			StringPair e = v.elementAt(i);
			if (eq(e.first(), p.first()) && eq(e.second(), p.second())) return true;
		}
		return false;
	}

	private static boolean eq(String a, String b) {
		return (a == null) ? b == null : a.equals(b);
	}

	public static boolean containsStringInVector(Vector<String> v, String s) {
		return contains(v, s);
	}

	/**
	 * Vero se ogni elemento di sub e' in all.
	 */
	public static boolean isIn(Vector sub, Vector all) {
		for (int i = 0; i < sub.size(); i++)
			if (!all.contains(sub.elementAt(i))) return false;
		return true;
	}

	/**
	 * Vero se il primo elemento di ogni coppia di sub e' in all.
	 */
	public static boolean isInStringPair(Vector<StringPair> sub, Vector all) {
		for (int i = 0; i < sub.size(); i++)
			if (!all.contains(sub.elementAt(i).first())) return false;
		return true;
	}

	/**
	 * Vero se v contiene doppioni.
	 */
	public static boolean doppi(Vector v) {
		for (int i = 0; i < v.size(); i++)
			for (int j = i + 1; j < v.size(); j++)
				if (v.elementAt(i).equals(v.elementAt(j))) return true;
		return false;
	}

	/**
	 * Posizioni (come stringhe) in cui names contiene n.
	 */
	public static Vector controlladoppi(Vector names, String n) {
		Vector v = new Vector();
		for (int i = 0; i < names.size(); i++)
			if (n.equals(names.elementAt(i)))
				v.addElement(String.valueOf(i));
		return v;
	}

	/**
	 * Associa in h ogni nome di names alla tabella tab.
	 */
	public static void inserisci(Hashtable h, Vector names, String tab) {
		for (int i = 0; i < names.size(); i++)
			h.put(names.elementAt(i), tab);
	}

	/**
	 * Testo del tipo dell'attributo name (types e attrs sono paralleli).
	 */
	public static String findTypeAttr(Vector types, Vector attrs, String name) {
		// name must be in attrs. Otherwise indexOf returns -1 and elementAt throws.
		return types.elementAt(attrs.indexOf(name)).toString();
	}

	public static boolean ridIsInVect(Rid r, Vector rids) {
		for (int i = 0; i < rids.size(); i++) {
			Rid x = (Rid) rids.elementAt(i);
			// Rids are equal when page and position are equal, whatever the object.
			if (x.getPageNumber() == r.getPageNumber() && x.getPosizione() == r.getPosizione())
				return true;
		}
		return false;
	}

	/**
	 * Valori dei campi del record secondo i tipi: NullVal per il campo nullo, IntVal, BoolVal,
	 * altrimenti StrVal.
	 */
	public static Vector createValues(Record rec, Vector types) {
		Vector v = new Vector();
		for (int i = 0; i < types.size(); i++) {
			// Record fields are numbered from 1.
			String f = rec.getField(i + 1);
			Object t = types.elementAt(i);
			Value val;
			// The null marker is tested before the type. The void marker is tested only after the
			// int and bool cases, so it becomes an empty StrVal only for other types.
			if (f.equals(K.NULL_FLD))
				val = new NullVal();
			else if (t instanceof IntType)
				val = new IntVal(Integer.parseInt(f.trim()));
			else if (t instanceof BoolType)
				val = new BoolVal(f.trim().equalsIgnoreCase("true"));
			else if (f.equals(K.VOID_FLD))
				val = new StrVal("");
			else
				val = new StrVal(f);
			v.addElement(val);
		}
		return v;
	}

	/**
	 * Testo di un record con i valori delle espressioni valutate in venv.
	 */
	public static StringBuffer createRec(Vector exprs, TyEnvVal venv) throws Exception {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < exprs.size(); i++) {
			Value val = ((Expression) exprs.elementAt(i)).eval(venv);
			String f = val.toString();
			// An unknown boolean is stored as the null marker, which createValues reads back as
			// NullVal.
			if (val instanceof BoolVal && ((BoolVal) val).isUnknown()) f = K.NULL_FLD;
			// An empty value is stored as the void marker, which createValues reads back as "" for
			// string columns.
			if (f.length() == 0) f = K.VOID_FLD;
			s.append(f + K.FIELD_DLM);
		}
		return s;
	}

	/**
	 * Copia delle coppie (attributo, criterio) con l'attributo senza prefisso.
	 */
	public static Vector vectorQuotedStringPair(Vector<StringPair> v) {
		Vector r = new Vector();
		for (int i = 0; i < v.size(); i++)
			r.addElement(new StringPair(quotedString(v.elementAt(i).first()), v.elementAt(i).second()));
		return r;
	}

	/**
	 * Lo stesso ordinamento con i criteri invertiti (scansione all'indietro).
	 */
	public static Vector change(Vector order) {
		Vector r = new Vector();
		for (int i = 0; i < order.size(); i++) {
			StringPair p = (StringPair) order.elementAt(i);
			// A missing criterion counts as "asc", so it becomes "desc".
			String crit = "asc".equals(critOf(p)) ? "desc" : "asc";
			// StringTris is tested first so its third component survives the copy.
			if (p instanceof StringTris)
				r.addElement(new StringTris(p.first(), crit, ((StringTris) p).third()));
			else
				r.addElement(new StringPair(p.first(), crit));
		}
		return r;
	}

	/**
	 * Gli attributi di attrs che appartengono a una tabella di tabs.
	 */
	public static Vector findJoinAttr(Vector attrs, Vector tabs, Hashtable rif) {
		Vector r = new Vector();
		for (int i = 0; i < attrs.size(); i++) {
			String a = (String) attrs.elementAt(i);
			Object tab = rif.get(a);
			// When rif does not know the name, the prefix of "t.a" is taken as the table. A name
			// without a dot, or starting with one, is then skipped.
			if (tab == null && a.indexOf('.') > 0) tab = prefix(a);
			if (tab != null && containsTable(tabs, tab) && !r.contains(a))
				r.addElement(a);
		}
		return r;
	}

	private static String attrOf(Object o) {
		if (o instanceof StringPair) return ((StringPair) o).first();
		return o.toString();
	}

	private static String critOf(Object o) {
		// A pair with a null criterion counts as ascending.
		if (o instanceof StringPair && ((StringPair) o).second() != null) return ((StringPair) o).second();
		return "asc";
	}

	/**
	 * Vero se l'ordinamento order comincia con gli attributi richiesti (a meno del prefisso)
	 * con lo stesso criterio.
	 */
	public static boolean isOrdered(Vector required, Vector order, Hashtable rif) {
		// An empty required list is always satisfied.
		if (required.size() > order.size()) return false;
		for (int i = 0; i < required.size(); i++) {
			Object r = required.elementAt(i);
			Object o = order.elementAt(i);
			if (!quotedString(attrOf(r)).equals(quotedString(attrOf(o)))) return false;
			if (!critOf(r).equals(critOf(o))) return false;
		}
		return true;
	}

	/**
	 * Due ordinamenti sono uguali se hanno la stessa lunghezza e gli stessi criteri posizione
	 * per posizione.
	 */
	public static boolean compare(Vector o1, Vector o2) {
		// Only the criteria are compared, not the attribute names.
		if (o1.size() != o2.size()) return false;
		for (int i = 0; i < o1.size(); i++)
			if (!critOf(o1.elementAt(i)).equals(critOf(o2.elementAt(i)))) return false;
		return true;
	}

	/**
	 * Vero se order comincia con gli attributi di join di attrs che appartengono alle tabelle tabs.
	 */
	public static boolean containsVectorInVector(Vector attrs, Vector order, Vector tabs, Hashtable rif) {
		Vector join = findJoinAttr(attrs, tabs, rif);
		// Unlike isOrdered, an empty list of join attributes gives false.
		if (join.size() == 0 || join.size() > order.size()) return false;
		for (int i = 0; i < join.size(); i++)
			if (!quotedString((String) join.elementAt(i)).equals(quotedString(attrOf(order.elementAt(i)))))
				return false;
		return true;
	}

	/**
	 * Vero se l'attributo a della relazione rel compare fra attrs.
	 */
	public static boolean containsAttributes(Vector attrs, String a, StringPair rel, Hashtable rif) {
		for (int i = 0; i < attrs.size(); i++) {
			String x = (String) attrs.elementAt(i);
			if (!quotedString(x).equals(quotedString(a))) continue;
			Object tab = rif.get(x);
			if (tab == null && x.indexOf('.') > 0) tab = prefix(x);
			// An attribute whose table cannot be found matches any relation.
			if (tab == null || matchTable(rel, tab)) return true;
		}
		return false;
	}

	/**
	 * Formula di Cardenas: pagine lette per prelevare k record sparsi su n pagine.
	 */
	public static double Cardenas(double k, double n) {
		// n <= 0 gives 0 pages. For example, k = 2 and n = 2 give 2*(1-0.5^2) = 1.5 pages.
		if (n <= 0) return 0;
		return n * (1 - Math.pow(1 - 1 / n, k));
	}

	/**
	 * La parte della condizione utilizzabile sull'indice index (NullConst se nessuna).
	 */
	public static Expression selectConditionIndex(Vector tabs, Expression cond, String index, Hashtable rif)
			throws DeadlockException {
		// A null result becomes NullConst, so callers never receive null.
		Expression c = cond.selectConditionIndex(tabs, index, GC_SYSKEYS.getColName(index), rif);
		if (c == null) return new NullConst();
		return c;
	}

	/**
	 * Testo prima del primo punto (tutta la stringa se non c'e' punto).
	 */
	public static String prefix(String s) {
		int i = s.indexOf('.');
		if (i < 0) return s;
		return s.substring(0, i);
	}

	/**
	 * Testo dopo il primo punto (tutta la stringa se non c'e' punto).
	 */
	public static String suffix(String s) {
		int i = s.indexOf('.');
		if (i < 0) return s;
		return s.substring(i + 1);
	}

	public static Vector vectorSuffixFromStringWithDot(Vector v) {
		Vector r = new Vector();
		for (int i = 0; i < v.size(); i++)
			r.addElement(suffix((String) v.elementAt(i)));
		return r;
	}

	public static Vector vectorPrefixFromStringWithDot(Vector v) {
		Vector r = new Vector();
		for (int i = 0; i < v.size(); i++)
			r.addElement(prefix((String) v.elementAt(i)));
		return r;
	}

	/**
	 * Segnala nella barra di stato che non c'e' una transazione attiva.
	 */
	public static void signalOutOfTransaction() {
		// Nothing is done in server mode or before the status bar exists.
		if (!K.server && GUIJRS.status != null)
			GUIJRS.status.removePrefix2();
	}

	/**
	 * Segnala nella barra di stato che una transazione e' attiva.
	 */
	public static void signalInTransaction() {
		if (!K.server && GUIJRS.status != null)
			GUIJRS.status.setPrefix2("TRANSACTION");
	}
}
