package lexer;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;

import meldaLio.KSQL;

/**
 *  Tokenizer class for KSQL
 */
public class Tokenizer extends StreamTokenizer {

	boolean prompt = true;

	public Tokenizer(InputStream in) {
		super(in);
		// resetSyntax() first makes every character ordinary, so only the classes set below apply;
		// digits are word characters but parseNumbers() is applied afterwards.
		resetSyntax();
		// Minuscoli
		wordChars('a','z');
		// Maiuscoli
		wordChars('A','Z');
		// Numeri
		wordChars('0','9');
		wordChars('$','$');
		wordChars('_','_');
		wordChars('#','#');

		// stringhe
		quoteChar('\'');
		parseNumbers();
		ordinaryChar('+');
		ordinaryChar('/');
		ordinaryChar('-');
		ordinaryChar('~');
		ordinaryChar('*');
		ordinaryChar('=');
		ordinaryChar('(');
		ordinaryChar(')');
		whitespaceChars(0,32);
		slashSlashComments(true);
		slashStarComments(true);
	}
	
	public int nextToken() throws IOException {
		// End-of-line tokens are swallowed here and never reach callers; TT_EOL only comes back if
		// eolIsSignificant is turned on.
		while(super.nextToken()==StreamTokenizer.TT_EOL)
		  if(prompt) {System.out.print(KSQL.prompt2);
		              System.out.flush();
		  }
		// A token right after ';' leaves prompt false, so blank lines before the next statement
		// print no continuation prompt.
		prompt=(ttype!=';');
		return ttype;
	}

	/**
	 * Consumes tokens up to and including the current ';'. If input ends before any ';' the loop
	 * stops at TT_EOF.
	 */
	public void skipExp() throws IOException {
		while(ttype!=';' && ttype!=StreamTokenizer.TT_EOF) nextToken();
	}

}
