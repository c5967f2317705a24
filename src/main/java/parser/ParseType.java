/*
 * Parses column type declarations. parse reads a parenthesised list of attribute names, takes each
 * one's type from parseAttrType, and builds a RelType from the two parallel lists. Any attribute
 * type may end with NOT NULL, which checkNotNull reads.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

import type.BoolType;
import type.IntType;
import type.RelType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

public class ParseType {

	/**
	 * Returns true when the attribute may be null; only "not null" gives false, so "integer not
	 * null" yields IntType(false). Any other word is a syntax error, and a non-word token is
	 * pushed back.
	 */
	public static boolean checkNotNull(Tokenizer tokens, MyPrintWriter output) throws Exception{
		boolean isnull = true;
		tokens.nextToken();

		if (tokens.ttype == Tokenizer.TT_WORD){ 
			String token;
			token = tokens.sval;
			token = token.toLowerCase();
			if (token.equals("not")){
				Parser.expect(tokens,"null");
				isnull = false;
			}
			else Errors.syntaxError("NOT",Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		}
		else tokens.pushBack();
		return isnull;
	}

	public static Type parseAttrType(Tokenizer t, MyPrintWriter output) throws Exception{
		Type result = null;
		String token;
		int in = 0;

		t.nextToken();
		if (t.ttype == ',') Errors.syntaxError("integer or varchar(n) or boolean"," , ");
		if (t.ttype == ')') Errors.syntaxError("integer or varchar(n) or boolean"," ) ");
		token = t.sval;
		token = token.toLowerCase();

		if (token.equals("integer")){
			result = new IntType(checkNotNull(t, output));
		}
		else if (token.equals("boolean")){
			result = new BoolType(checkNotNull(t, output));
		}
		else if (token.equals("varchar")){
			Parser.expect(t,'(');
			// The varchar length is the numeric token truncated to int: "varchar(20)" gives
			// StrType(20, ...).
			Parser.expect(t,t.TT_NUMBER);
			in = (int) t.nval;
			Parser.expect(t,')');

			result = new StrType(in, checkNotNull(t, output));
		}
		else  Errors.syntaxError("integer or varchar(n) or boolean"  ,token);
		return result;
	}

	public static Type parse(Tokenizer t, MyPrintWriter output) throws Exception{

		int lexval;
		String ideAttr;
		int in = 0;
		Type type1= null;
		Vector seqAttr = new Vector();
		Vector seqType = new Vector();

		// The '(' is checked, pushed back and read again, so the switch sees it and enters the
		// list case.
		Parser.expect(t,'(');
		t.pushBack();

		lexval = t.nextToken();

		switch(lexval)
		{
			case Tokenizer.TT_EOF:
    		throw new Exception("Unexpected end of input");
			case ';':
				throw new Exception("Malformed type expression - unexpected ';'");

			case '(':
				Parser.expect(t,t.TT_WORD);
				// The list stops at ')' or at a word from KSQL.KIND_OF_KEY, which stays the
				// current token. For "(a integer, b varchar(10) not null)" the lists are [a, b]
				// and [IntType(true), StrType(10, false)].
				while ((t.ttype !=')') && (!StringUtility.isIn(t.sval.toLowerCase(),KSQL.KIND_OF_KEY))){
					ideAttr = t.sval;

					if (!Parser.isIde(ideAttr)) return null;
					else {
						type1 = parseAttrType(t , output);
						seqAttr.addElement(ideAttr);
						seqType.addElement(type1);
						t.nextToken();
						// After a comma, the next attribute name must be a word; it becomes sval
						// for the loop test.
						if (t.ttype == ',') Parser.expect(t,t.TT_WORD);
						else if (t.ttype != ')') Errors.syntaxError(")",Parser.tokenErrato(t.ttype, t.sval, t.nval));
					}
				}
				return new RelType(seqAttr,seqType);
		default:
				throw new Exception("Unrecognised token " + (char) t.ttype);
		}
	}
}
