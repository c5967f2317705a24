/*
 * Parses DELETE FROM table [WHERE condition] into a Delete; with no where clause the condition
 * stays a NullConst.
 */
package parser;

import Utility.Debug;

import lexer.Tokenizer;

import phrase.Expression;
import phrase.NullConst;
import phrase.sqlCommand.Delete;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseDelete
{
	public static Delete parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		String tabName;
		String token;
		String ideCorr = null;
		Expression cond = new NullConst();
		if (Debug.level > 3)
			Debug.stampa("Analizza DELETE");
		Parser.expect(tokens, "from");
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("tabName", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		tabName = tokens.sval;
		// If tabName fails Parser.isIde, no more tokens are read, and the Delete is still built
		// with the default condition.
		if (Parser.isIde(tabName)){
			tokens.nextToken();
			// A token after the table name that is not -3, such as ';', is pushed back for the
			// caller.
			if (tokens.ttype != -3){
				tokens.pushBack();
			}else{
				token = (tokens.sval).toLowerCase();
				if (token.equals("where"))
				{
					cond = ParseExpression.parse(tokens, true, true, output);		
					tokens.pushBack();
				}
				else
				{
					Errors.syntaxError("where or ;", token);
				}
			}
		}
		return new Delete(tabName, cond, output);
	}

}
