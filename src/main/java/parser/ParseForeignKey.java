/*
 * Parses the tail of a foreign key clause after its name: a parenthesised attribute list,
 * REFERENCES with a table word, and then ON DELETE with one of SET NULL, NO ACTION or CASCADE. The
 * parts are returned as a five-element Vector.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import meldaLio.Errors;

import windows.MyPrintWriter;

public class ParseForeignKey {

    public static Vector parse(Tokenizer tokens, String nameForeignKey, 
                               String tabName, MyPrintWriter output) throws Exception{

        Vector foreignKey = new Vector();
        Vector foreignAttr = new Vector();

        Parser.expect(tokens, (int) '(');
        foreignAttr = ParseAttrList.parse(tokens, output);
        Parser.expect(tokens, (int) ')');
        Parser.expect(tokens, "references");
        Parser.expect(tokens, Tokenizer.TT_WORD);
        String refTab=tokens.sval;

        Parser.expect(tokens, "on");
        Parser.expect(tokens, "delete");
        // when is read from the token left current by the preceding expect, so it holds that
        // token's lowercased text.
        String when=tokens.sval.toLowerCase();

        Parser.expect(tokens, Tokenizer.TT_WORD);
        String action=tokens.sval.toLowerCase();

        // The action is kept as one letter: set null gives "S", no action gives "N" and cascade
        // gives "C". The two-word forms also consume their second word, and any other word is
        // reported as a syntax error.
        if(action.equals("set")){
            Parser.expect(tokens, "null");
            action="S";
        }
        else if(action.equals("no")){
            Parser.expect(tokens, "action");
            action="N";
        }
        else if(action.equals("cascade")){
            action="C";
        }
        else{
            Errors.syntaxError(" SET NULL or NO ACTION or CASCADE ",
                                        Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }

        // Callers read the parts by position: name, attribute Vector, referenced table, when,
        // action.
        foreignKey.addElement(nameForeignKey);
        foreignKey.addElement(foreignAttr);
        foreignKey.addElement(refTab);
        foreignKey.addElement(when);
        foreignKey.addElement(action);

        return foreignKey;
    }
}
