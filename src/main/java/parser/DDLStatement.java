/*
 * Picks the parser for a DDL statement from its first two words: create, drop or alter, then the
 * kind of object. Each sub-parser starts from the tokenizer placed just after the object word.
 * ParseCreateIndex is the exception: it re-reads sval to tell "unique" from "index". Words are
 * compared in lowercase, so keywords match in any case. An unknown object word reports a syntax
 * error and returns null. An unknown first word returns a null parseTree with no report.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.SQLCommand;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class DDLStatement
{

	public static SQLCommand parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		SQLCommand parseTree = null;
		tokens.nextToken();
		String token = (tokens.sval).toLowerCase();
		
		/* CREAZIONE */
		if (token.equals("create"))
		{
			tokens.nextToken();
			// The object kind must come as a -3 token; any other token is reported before its sval
			// is lowercased below.
			if (tokens.ttype != -3)
				Errors.syntaxError("database or table or view or index",
						Parser.tokenErrato(tokens.ttype, tokens.sval,
								tokens.nval));
			token = (tokens.sval).toLowerCase();
			
			// CREATE DATABASE
			if (token.equals("database"))
				parseTree = ParseCreateDataBase.parse(tokens, output);

			// CREATE TABLE
			else if (token.equals("table"))
				parseTree = ParseCreateTable.parse(tokens, output);

			// CREATE VIEW
			else if (token.equals("view"))
				parseTree = ParseCreateView.parse(tokens, output);

			// CREATE INDEX
			else if (token.equals("unique") || token.equals("index"))
				parseTree = ParseCreateIndex.parse(tokens, output);
			else
			{
				// The object word is none of the accepted kinds, so parsing ends with null.
				Errors.syntaxError("database or table or view or index",
						Parser.tokenErrato(tokens.ttype, tokens.sval,
								tokens.nval));
				return null;
			}
		}
		/* CANCELLAZIONE */
		else if (token.equals("drop"))
		{
			tokens.nextToken();
			if (tokens.ttype != -3)
				Errors.syntaxError("database or table or view or index",
						Parser.tokenErrato(tokens.ttype, tokens.sval,
								tokens.nval));
			token = (tokens.sval).toLowerCase();

			// DROP DATABASE
			if (token.equals("database"))
				parseTree = ParseDropDataBase.parse(tokens, output);
			
			else if (token.equals("table"))
				parseTree = ParseDropTable.parse(tokens, output);
			
			//DROP VIEW
			else if (token.equals("view"))
				parseTree = ParseDropView.parse(tokens, output);
			
			// DROP INDEX
			else if (token.equals("index"))
				parseTree = ParseDropIndex.parse(tokens, output);
			else
			{
				Errors.syntaxError("database or table or view or index",
						Parser.tokenErrato(tokens.ttype, tokens.sval,
								tokens.nval));
				return null;
			}
		}
		
		// ALTER TABLE
		else if (token.equals("alter"))
		{
			tokens.nextToken();
			if (tokens.ttype != -3)
				Errors.syntaxError(" table ", Parser.tokenErrato(tokens.ttype,
						tokens.sval, tokens.nval));
			token = (tokens.sval).toLowerCase();
			// Only ALTER TABLE is accepted, and ParseAlterTable reads the table name that follows.
			if (token.equals("table"))
				parseTree = ParseAlterTable.parse(tokens, output);
			else{
				Errors.syntaxError(" table ", Parser.tokenErrato(tokens.ttype,
						tokens.sval, tokens.nval));
				return null;
			}
		}
		
		return parseTree;
	}
}
