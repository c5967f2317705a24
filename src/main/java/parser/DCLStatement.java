/*
 * Reads the statement's first word and, if it is "connect", passes the rest to ParseConnect; any
 * other word goes to ParseDisconnect.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.SQLCommand;

import windows.MyPrintWriter;

public class DCLStatement {

	public static SQLCommand parse(Tokenizer tokens,
			MyPrintWriter output) throws Exception{
		SQLCommand parseTree;
		tokens.nextToken();
		String token = (tokens.sval).toLowerCase();
		if (token.equals("connect"))
			parseTree = ParseConnect.parse(tokens,output);
		else
			parseTree = ParseDisconnect.parse(tokens,output);
		return parseTree;
	}
}
