/*
 * Takes the token after disconnect as the database name and wraps it in a Disconnect; any token
 * other than -3 is reported.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.Disconnect;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseDisconnect{
	
	public static Disconnect parse(Tokenizer tokens, MyPrintWriter output) throws Exception{
	
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("dbName", Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
		String dbName = tokens.sval;
		return new Disconnect (dbName, output);	
	}
}
