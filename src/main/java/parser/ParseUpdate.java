/*
 * Parses UPDATE table SET attr = expr, ... [WHERE cond] and collects attribute names and value
 * expressions in two parallel vectors of equal length. The condition stays a NullConst when there
 * is no WHERE.
 */
package parser;

import Utility.Debug;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.Update;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseUpdate{

	static public Update parse (Tokenizer tokens, MyPrintWriter output) throws Exception{

		Expression cond;
		String tabName;
		Vector attrName;
		String token;
		Vector valExp;
		Expression val;
		boolean continua = true;

		cond = new NullConst();
		attrName = new Vector();
		valExp = new Vector();
		if (Debug.level > 3)
			Debug.stampa("parseUpdate(): inizio");
		tokens.nextToken();
		if (tokens.ttype != tokens.TT_WORD) Errors.syntaxError("tabName",Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));

		tabName = tokens.sval;

		if (Parser.isIde(tabName)){
			Parser.expect(tokens,"set");
			if (Debug.level > 3)
				Debug.stampa("parseUpdate(): trova set");
			tokens.nextToken();
			while (continua){
				if (tokens.ttype != tokens.TT_WORD) Errors.syntaxError("attrName",Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
				token = tokens.sval;
				if (Parser.isIde(token)){
					Parser.expect(tokens,'=');
					if (Debug.level > 3)
						Debug.stampa("parseUpdate(): legge il valore");
					val = ParseExpression.parse(tokens, true,true, output);
					// The expression parser reads one token past the value. That token is pushed
					// back and read again here to choose between ',', WHERE and ';'.
					tokens.pushBack();
					attrName.addElement(token);
					valExp.addElement(val);
					tokens.nextToken();
					if (tokens.ttype == ','){
						tokens.nextToken(); // per continuare
						// A comma followed directly by WHERE means an extra comma, and it is
						// reported as a missing attribute name.
						if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("where")) Errors.syntaxError("attrName","where");  // per la virgola di troppo
					}
					else {
						if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("where")){
							continua = false;
						}
						else if(tokens.ttype == ';'){
							// The ';' is pushed back for the caller, and ttype still holds it for
							// the check after the loop.
							tokens.pushBack();
							continua = false;
						}
						else Errors.syntaxError(", or ; or where",Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
					}
				}
    	}
			if (Debug.level > 3)
				Debug.stampa("parseUpdate(): analizza where");
			// Reached with either WHERE or ';' as the current token. The extra token read by the
			// condition parser is pushed back so the caller reads it.
			if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("where")){
				cond = ParseExpression.parse(tokens, true, true, output);
				tokens.pushBack();

			}
			else if(tokens.ttype == ';')
				tokens.pushBack();
			else  Errors.syntaxError("; or where",Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
		}
		return  new Update(tabName, attrName, valExp, cond, output);
	}
}
