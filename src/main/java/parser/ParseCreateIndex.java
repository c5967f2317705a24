/*
 * Parses CREATE [UNIQUE] INDEX name ON table (attr [asc|desc], ...) into a CreateIndex. It starts
 * from the unique or index word that DDLStatement already read.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.sqlCommand.CreateIndex;

import windows.MyPrintWriter;

public class ParseCreateIndex {

	public static CreateIndex parse(Tokenizer tokens, MyPrintWriter output) throws Exception
	{
		String indName, tabName, type;
		Vector seqAttr = new Vector();
		boolean isUnique;
		// type is only ever "U" here; uniqueness travels separately in isUnique.
		type = "U";
		String token = (tokens.sval).toLowerCase();
		if (token.equals("unique"))
		{
			isUnique = true;
			Parser.expect(tokens, "index");
		} 
		else
		{
			if (token.equals("index"))
				isUnique = false;
			else
				return null;
		}
		Parser.expect(tokens, -3);
		indName = tokens.sval;
		// A name that fails Parser.isIde ends parsing with null.
		if (!Parser.isIde(indName))
			return null;
		Parser.expect(tokens, "on");
		Parser.expect(tokens, -3);
		tabName = tokens.sval;
		if (!Parser.isIde(tabName))
			return null;
		Parser.expect(tokens, '(');
		seqAttr = ParseAttListWithOrder.parse(tokens, output);
		// ParseAttListWithOrder pushes back the ')', so this expect consumes it.
		Parser.expect(tokens, ')');
		return new CreateIndex(indName, tabName, seqAttr, isUnique, type, output);
	}

}
