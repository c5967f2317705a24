/*
 * Parses a drop-view statement: the next token must be a word, otherwise Errors reports a syntax
 * error naming viewName, and its text becomes the name in the returned DropView.
 */
package parser;

import lexer.Tokenizer;

import phrase.sqlCommand.DropView;

import meldaLio.Errors;

import windows.MyPrintWriter;

//<DropView>::= <id1>

public class ParseDropView {

    public ParseDropView() {
    }

    public static DropView parse(Tokenizer tokens, MyPrintWriter output) throws Exception {

        String viewName;

        tokens.nextToken();
        if (tokens.ttype != -3) {
            Errors.syntaxError("viewName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
        }
        viewName = tokens.sval;


        return new DropView(viewName, output);
    }
}
