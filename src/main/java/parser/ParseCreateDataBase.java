/*
 * Parses the rest of CREATE DATABASE name IN path. The name must pass Parser.isIde, the middle
 * word must be "in" in any case, and the path is the next token's sval.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.CreateDataBase;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseCreateDataBase
{

	public static CreateDataBase parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		String token = "";
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("dbName", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		String dbName = tokens.sval;
		// An invalid name, or a middle word other than in, returns null and no command.
		if (!Parser.isIde(dbName))
			return null;
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("IN", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		token = (tokens.sval).toLowerCase();
		if (!(token.equals("in")))
		{
			Errors.syntaxError("IN", token);
			return null;
		}
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("dbPath", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		// The path gets no isIde check, unlike dbName.
		String dbPath = tokens.sval;
		return new CreateDataBase(dbName, dbPath, output);
	}
}
