/*
 * Collects attribute names into a Vector until it meets ';', ')', or a word equal to order, having
 * or one of KSQL.SET_OPERATORS, compared in lowercase. The token that ends the list is pushed back
 * for the caller.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

import windows.MyPrintWriter;

public class ParseAttrList
{
	public static Vector parse(Tokenizer tokens, MyPrintWriter output)
			throws Exception
	{
		Vector seqAttr = new Vector();
		tokens.nextToken();
		while ((tokens.ttype != ';') && (tokens.ttype != ')')
				&& ((tokens.ttype != -3)
						|| (!((tokens.sval).toLowerCase().equals("order"))
								&& !StringUtility.isIn((tokens.sval)
										.toLowerCase(), KSQL.SET_OPERATORS) && !((tokens.sval)
										.toLowerCase().equals("having"))) ))
		{
			
			// The loop test has already consumed this token, so it is pushed back for
			// Parser.expect to re-read as a -3 name.
			tokens.pushBack();
			Parser.expect(tokens, -3);
			// Names that fail Parser.isIde are skipped rather than added.
			if (Parser.isIde(tokens.sval))
				seqAttr.addElement(tokens.sval);
			tokens.nextToken();
			// After a name, only a comma continues the list, and any token that cannot end the
			// list is reported.
			if (tokens.ttype != ',')
			{
				if ((tokens.ttype != ';')
						&& (tokens.ttype != ')')
						&& ((tokens.ttype != -3)
								|| (!((tokens.sval).toLowerCase()
										.equals("order"))
										&& !StringUtility
												.isIn((tokens.sval)
														.toLowerCase(),
														KSQL.SET_OPERATORS) && !((tokens.sval)
														.toLowerCase()
														.equals("having")))))
					Errors.syntaxError(
							", or ; or ), or order by, having or set operator",
							Parser.tokenErrato(tokens.ttype, tokens.sval,
									tokens.nval));
			} 
			else
				tokens.nextToken();
		}
		tokens.pushBack();
		return seqAttr;
	}

}
