/*
 * Reads update-statistics options up to ';'. TABLE/TABLES sets one flag and INDEX/INDEXES sets the
 * other, and both go into an UpdateStatistics with the ';' pushed back. "tables, indexes;" sets
 * both flags, and an immediate ';' sets neither.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.UpdateStatistics;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseUpdateStatistics{

	static public UpdateStatistics parse (Tokenizer tokens, MyPrintWriter output) throws Exception{
		boolean boolIndexes = false;
		boolean boolTables = false;

		tokens.nextToken();
		while(true){
			if(tokens.ttype == ';'){
				tokens.pushBack();
				return new UpdateStatistics(boolTables, boolIndexes,output);
			}
			switch(tokens.ttype)
			{
				case Tokenizer.TT_WORD:
				if(tokens.ttype == tokens.TT_WORD){
						if(tokens.sval.toLowerCase().equals("tables") || tokens.sval.toLowerCase().equals("table"))
							boolTables = true;
						else if(tokens.sval.toLowerCase().equals("indexes") || tokens.sval.toLowerCase().equals("index"))
							boolIndexes = true;
						else Errors.syntaxError("TABLES or INDEXES",Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
				}
				else  Errors.syntaxError("TABLES or INDEXES",Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
				// Commas between words are not required, so "tables indexes" is also accepted, and
				// a repeated word just sets its flag again.
				tokens.nextToken();
				continue;

				case ',':
				// After a comma the next token must be a word; it becomes the current token and is
				// checked on the next pass.
				Parser.expect(tokens,tokens.TT_WORD);
				continue;

				default:
				Errors.syntaxError("Errore",Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
				continue;
			}
		}

	}

}
