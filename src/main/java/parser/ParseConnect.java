/*
 * Takes the token after connect as the database name and wraps it in a Connect; any token other
 * than -3 is reported.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.Connect;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseConnect{
	
	public static Connect parse(Tokenizer tokens, MyPrintWriter output) throws Exception{
	
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("dbName", Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
		String dbName = tokens.sval;
		return new Connect (dbName, output);	
	}

}
