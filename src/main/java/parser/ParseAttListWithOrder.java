/*
 * Parses a comma-separated list of attributes, each optionally followed by asc or desc, into a
 * Vector of StringPair(name, direction). It stops before ';' or ')'. A missing direction becomes
 * "asc", and directions are stored in lowercase. The closing token is pushed back so the caller
 * can expect it, as ParseCreateIndex does with ')'.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import meldaLio.Errors;
import meldaLio.StringPair;

import windows.MyPrintWriter;

public class ParseAttListWithOrder {


	
	//!!! NON SI PUO' AGGIUNGERE LA DIREZIONE DI ORDINAMENTO IN CIMA?
	public static Vector parse(Tokenizer tokens, MyPrintWriter output) throws Exception {
		Vector seqAttr = new Vector();
		StringPair Coppia;
		// Set once any pair is added; it rejects a leading comma and an empty list.
		boolean oneAttr = false;
		tokens.nextToken();
		if (tokens.ttype != -3) 
			Errors.syntaxError("attributo", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		while(tokens.ttype != ';' && tokens.ttype != ')') {
			switch(tokens.ttype) {
			case -3:
				String ideAttr = tokens.sval;
				if (!Parser.isIde(ideAttr)) return null;
				tokens.nextToken();
				String criterio;
				if(tokens.ttype == -3) {
					criterio = tokens.sval;
					if( !(criterio.toLowerCase().equals("asc") || criterio.toLowerCase().equals("desc"))) {
						Errors.syntaxError("asc or desc ,", tokens.sval);
					}
					else {
						Coppia = new StringPair(ideAttr, criterio.toLowerCase());
						oneAttr=true;
						seqAttr.addElement(Coppia);
					}
				}
				else {
					// With no direction, the peeked token is pushed back either way, and a pair is
					// added only before ';', ',' or ')'; e.g. "a, b desc" gives (a,asc),(b,desc).
					if(tokens.ttype == ';' || tokens.ttype == ',' || tokens.ttype ==')') {
						Coppia = new StringPair(ideAttr,"asc");
						oneAttr=true;
						seqAttr.addElement(Coppia);
					}
					tokens.pushBack();
				}
				tokens.nextToken();
				continue;
				
				
			case ',':
				if(!oneAttr) Errors.syntaxError("tabName", ",");
				// After a comma the next token must be -3; the loop's -3 case then reads it as the
				// next attribute.
				Parser.expect(tokens, -3);
				continue;
				
			default :
				Errors.syntaxError("attributo", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
				break;
			}
		}
		tokens.pushBack();
		if(!oneAttr) Errors.syntaxError("attributo", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		return seqAttr;
	}

}
