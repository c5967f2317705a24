/*
 * Reads the database name after DROP DATABASE and builds a DropDataBase; unlike CREATE DATABASE,
 * the name is not checked with Parser.isIde.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.DropDataBase;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseDropDataBase
{

	public static DropDataBase parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		String dbName;
		tokens.nextToken();
		if (tokens.ttype != -3)
			Errors.syntaxError("dbName", Parser.tokenErrato(tokens.ttype,
					tokens.sval, tokens.nval));
		dbName = tokens.sval;
		return new DropDataBase(dbName, output);
	}
}
