package parser;

import java.io.StreamTokenizer;
import java.util.Vector;

import lexer.Tokenizer;

import phrase.sqlCommand.OrderBy;
import phrase.sqlCommand.SQLCommand;
import phrase.sqlCommand.Select;
import phrase.sqlCommand.WithSelect;

import meldaLio.Errors;
import meldaLio.StringUtility;

import windows.MyPrintWriter;

/**
 * Analizzatore di un comando SQL: sceglie dalla prima parola il parser del comando e controlla
 * il ';' finale. Offre ai parser dei comandi expect, tokenErrato, isIde e isKeyWord.
 */
public class Parser {

	/** parole riservate: non possono essere nomi di tabelle, attributi o variabili */
	static final String[] KEYWORDS = {
		"select", "from", "where", "group", "by", "having", "order", "asc", "desc",
		"as", "distinct", "all", "any", "union", "intersect", "except", "join", "on",
		"and", "or", "not", "in", "is", "null", "between", "exists", "true", "false",
		"insert", "into", "values", "update", "set", "delete", "create", "drop", "alter",
		"table", "view", "index", "unique", "primary", "foreign", "references",
		"database", "connect", "disconnect", "begin", "commit", "rollback", "with",
		"count", "sum", "avg", "min", "max"};

	/**
	 * Legge il prossimo comando (fino al ';' compreso).
	 * @return l'albero del comando; null alla fine dell'input
	 */
	public static SQLCommand parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
		SQLCommand parseTree = null;

		// Reads the first token. Any run of ';' before a command is skipped, so ";;" alone is
		// accepted as empty commands.
		tokens.nextToken();
		// comandi vuoti
		while (tokens.ttype == ';')
			tokens.nextToken();
		// End of input reached after only empty commands gives null, which tells the caller that
		// there is nothing more to run.
		if (tokens.ttype == StreamTokenizer.TT_EOF)
			return null;

		// A '(' can only open a parenthesized query. It is pushed back because the query parser
		// expects to read it itself.
		if (tokens.ttype == (int) '(') {
			tokens.pushBack();
			parseTree = parseQuery(tokens, output);
		}
		else if (tokens.ttype != StreamTokenizer.TT_WORD)
			Errors.syntaxError(tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		else {
			// Command words are matched without regard to case. WITH is the one word that is not
			// pushed back, since parseWith starts reading at the first view name.
			String token = tokens.sval.toLowerCase();
			// ogni parser di comando rilegge la prima parola
			if (token.equals("create") || token.equals("drop") || token.equals("alter")) {
				tokens.pushBack();
				parseTree = DDLStatement.parse(tokens, output);
			}
			else if (token.equals("insert") || token.equals("update") || token.equals("delete")
					|| token.equals("begin") || token.equals("commit") || token.equals("rollback")) {
				tokens.pushBack();
				parseTree = DMLStatement.parse(tokens, output);
			}
			else if (token.equals("connect") || token.equals("disconnect")) {
				tokens.pushBack();
				parseTree = DCLStatement.parse(tokens, output);
			}
			else if (token.equals("select")) {
				tokens.pushBack();
				parseTree = parseQuery(tokens, output);
			}
			else if (token.equals("with"))
				parseTree = parseWith(tokens, output);
			else
				Errors.syntaxError(tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		}
		// i sotto-parser restituiscono null quando isIde ha rifiutato un nome
		if (parseTree == null)
			Errors.syntaxError(tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		// Every command, of any kind, must end with ';'. The token following the parsed tree is
		// consumed here.
		expect(tokens, ';');
		return parseTree;
	}

	/**
	 * query [ORDER BY attr [ASC|DESC] {, ...}]
	 */
	static Select parseQuery(Tokenizer tokens, MyPrintWriter output) throws Exception {
		// The view definitions in parseWith also go through ParseQueryExpr, but only this method
		// accepts ORDER BY. So ORDER BY is allowed only at the end of the whole query.
		Select select = ParseQueryExpr.parse(tokens, output);
		if (select == null)
			Errors.syntaxError("select", tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		// One token of lookahead. If it is not ORDER it is pushed back, so that the caller's
		// expect(';') still finds the terminator.
		tokens.nextToken();
		if (tokens.ttype == StreamTokenizer.TT_WORD && tokens.sval.toLowerCase().equals("order")) {
			expect(tokens, "by");
			Vector attrOrd = ParseAttListWithOrder.parse(tokens, output);
			select = new OrderBy(select, attrOrd, output);
		}
		else tokens.pushBack();
		return select;
	}

	/**
	 * WITH name AS query {, name AS query} query: the views live only for the statement.
	 */
	static Select parseWith(Tokenizer tokens, MyPrintWriter output) throws Exception {
		// Parallel vectors: the name at index i belongs to the definition at index i.
		Vector names = new Vector();
		Vector selects = new Vector();
		do {
			expect(tokens, StreamTokenizer.TT_WORD);
			String viewName = tokens.sval;
			// isIde has already reported a reserved or empty name. The null it returns makes parse
			// raise a syntax error on the current token.
			if (!isIde(viewName)) return null;
			expect(tokens, "as");
			Select def = ParseQueryExpr.parse(tokens, output);
			if (def == null)
				Errors.syntaxError("select", tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
			names.addElement(viewName);
			selects.addElement(def);
			// A ',' starts another view definition. Any other token is pushed back and begins the
			// main query.
			tokens.nextToken();
		} while (tokens.ttype == ',');
		tokens.pushBack();
		// The main query goes through parseQuery, so unlike the view definitions it may end with
		// ORDER BY.
		Select select = parseQuery(tokens, output);
		return new WithSelect(select, output, names, selects);
	}

	/**
	 * Il prossimo token deve essere di tipo ttype (un carattere, TT_WORD o TT_NUMBER).
	 */
	public static void expect(Tokenizer tokens, int ttype) throws Exception {
		// The token is consumed even when it does not match.
		tokens.nextToken();
		if (tokens.ttype != ttype)
			Errors.syntaxError(atteso(ttype), tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
	}

	/**
	 * Text of the expected token for error messages. A single character is shown as itself, e.g.
	 * ';'.
	 */
	private static String atteso(int ttype) {
		if (ttype == StreamTokenizer.TT_WORD) return "identifier";
		if (ttype == StreamTokenizer.TT_NUMBER) return "number";
		return tokenErrato(ttype, null, 0);
	}

	/**
	 * Il prossimo token deve essere la parola word (senza distinguere maiuscole e minuscole).
	 */
	public static void expect(Tokenizer tokens, String word) throws Exception {
		tokens.nextToken();
		// Only sval is lowercased, so word must be passed in lowercase; passing "By" would never
		// match.
		if (tokens.ttype != StreamTokenizer.TT_WORD || !tokens.sval.toLowerCase().equals(word))
			Errors.syntaxError(word, tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
	}

	/**
	 * Forma stampabile di un token, per i messaggi d'errore.
	 */
	public static String tokenErrato(int ttype, String sval, double nval) {
		switch (ttype) {
		case StreamTokenizer.TT_WORD:
			return sval;
		case StreamTokenizer.TT_NUMBER:
			// Whole numbers are shown without a fraction, e.g. 3.0 prints as "3" and 2.5 as "2.5".
			if (nval == Math.rint(nval)) return String.valueOf((long) nval);
			return String.valueOf(nval);
		case StreamTokenizer.TT_EOF:
			return "end of input";
		case StreamTokenizer.TT_EOL:
			return "end of line";
		// A quoted string has the quote character as its ttype and its body in sval.
		case '\'':
			return (sval == null) ? "string" : "'" + sval + "'";
		default:
			return String.valueOf((char) ttype);
		}
	}

	/**
	 * Vero se s e' una parola riservata (s in minuscolo).
	 */
	public static boolean isKeyWord(String s) {
		// The caller must lowercase s first, because every entry in KEYWORDS is lowercase.
		return StringUtility.isIn(s, KEYWORDS);
	}

	/**
	 * Vero se s puo' essere un identificatore; altrimenti segnala l'errore.
	 */
	public static boolean isIde(String s) throws Exception {
		// Null and empty names are rejected as well as keywords, and the keyword check ignores
		// case, e.g. "SELECT" is refused.
		if (s == null || s.length() == 0 || isKeyWord(s.toLowerCase())) {
			Errors.syntaxErrorKeyWord("The word " + s + " cannot be used as an identifier");
			return false;
		}
		return true;
	}
}
