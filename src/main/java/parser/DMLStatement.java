/*
 * Builds the SQLCommand for a transaction or data-changing statement from its first word.
 * Rollback, commit and begin transaction create their commands directly. Insert, update and delete
 * go to their own parsers. An unrecognized word gives null.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.Abort;
import phrase.sqlCommand.BeginTransaction;
import phrase.sqlCommand.Commit;
import phrase.sqlCommand.SQLCommand;

import windows.MyPrintWriter;

public class DMLStatement
{

	public static SQLCommand parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		String token = "";
		SQLCommand parseTree = null;
		tokens.nextToken();
		token = (tokens.sval).toLowerCase();
		if (token.equals("rollback"))
			parseTree = new Abort(output);
		
		else if (token.equals("commit"))
			parseTree = new Commit(output);

		//BEGIN TRANSACTION è composta da più parole
		else if (token.equals("begin"))
		{
			// BEGIN must be followed by the word transaction before a BeginTransaction is built.
			Parser.expect(tokens, "transaction");
			parseTree = new BeginTransaction(output);
		}
		
		// INSERT
		else if (token.equals("insert"))
			parseTree = ParseInsert.parse(tokens, output);
		
		// UPDATE or UPDATE STATISTICS
		else if (token.equals("update"))
        {
            // Telling UPDATE STATISTICS apart needs one token of lookahead. Unless the next word
            // is "statistics", the token is pushed back, so ParseUpdate starts where it would have
            // without the peek.
            tokens.nextToken();
            if (tokens.ttype == -3)
            {
                token = (tokens.sval).toLowerCase();
                if (token.equals("statistics"))
                    parseTree = ParseUpdateStatistics.parse(tokens, output);
                else 
                {
                    tokens.pushBack();
                    parseTree = ParseUpdate.parse(tokens, output);
                } 
            } 
            else
            {
                tokens.pushBack();
                parseTree = ParseUpdate.parse(tokens, output);
            } 
        } 
		
		// DELETE
		else if (token.equals("delete"))
			parseTree = ParseDelete.parse(tokens, output);
		return parseTree;
	}
}
