/*
 * Builds an expression tree for SELECT-style expressions by recursive descent over the Tokenizer.
 * Precedence runs from parse (OR, binary + and -) through parseFactor (AND, * and /) and
 * parsePrefixExp (NOT, unary signs) to parseSimpleExp (one comparison) and parseBase (literals,
 * identifiers, aggregate calls, parenthesised subexpressions). parseSQLPredicate adds BETWEEN, IS
 * [NOT] NULL and IN after an operand. The methods share only the tokenizer, and each level keeps a
 * fixed contract on whether the token after it is left pushed back or already consumed in ttype.
 * The WithAggFun flag is passed down so that aggregate names are recognised only where allowed.
 */
package parser;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.AndExp;
import phrase.AvgDistinctFunction;
import phrase.AvgFunction;
import phrase.BetweenExp;
import phrase.BinOpExp;
import phrase.BoolConst;
import phrase.CountDistinctFunction;
import phrase.CountFunction;
import phrase.CountStarFunction;
import phrase.EqExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.InExp;
import phrase.IntConst;
import phrase.IntValOp;
import phrase.IsExp;
import phrase.IsNotExp;
import phrase.MaxFunction;
import phrase.MinFunction;
import phrase.NegExp;
import phrase.NotEqExp;
import phrase.NotExp;
import phrase.NullConst;
import phrase.OrExp;
import phrase.Phrase;
import phrase.PiuExp;
import phrase.SeqExp;
import phrase.StrConst;
import phrase.SumDistinctFunction;
import phrase.SumFunction;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.StringUtility;

import windows.MyPrintWriter;

public class ParseSelectExpression{

	/**
	 * Left-associative loop over low-precedence operators, with aggregates always allowed: "a - b
	 * + c" becomes (a - b) + c. Unlike parseFactor, it does not push back the token that ends the
	 * loop. Callers therefore find the terminator already read in tokens.ttype and must push it
	 * back or check it themselves.
	 */
	static public Expression parse (Tokenizer tokens, MyPrintWriter output) throws Exception{
		Expression a;
		Expression b;
		boolean WithAggFun = true;	
		int op;
		String token="";
		a = parseFactor(tokens,WithAggFun,output);
		op = tokens.nextToken();
		// mkInfixExp receives the text of the operator just read; sval is taken again after
		// each operator.
		token = tokens.sval; // testo dell'operatore corrente
		while (isInfixOpLow(op,tokens)) {
				b = parseFactor(tokens,WithAggFun,output);
				a = mkInfixExp(op,a,b,token);
				op = tokens.nextToken();
				token = tokens.sval;
			}		
		return a;			
	}

	/**
	 * Same loop as the other overload, but the caller chooses whether aggregate names are
	 * recognised; the aggregate parsers pass false, so their arguments cannot hold another
	 * aggregate.
	 */
	static public Expression parse (Tokenizer tokens, boolean WithAggFun, MyPrintWriter output) throws Exception{
		Expression a;
		Expression b;
			
		int op;
		String token="";
		a = parseFactor(tokens,WithAggFun,output);
		op = tokens.nextToken();
		token = tokens.sval; // testo dell'operatore corrente
		while (isInfixOpLow(op,tokens)) {
				b = parseFactor(tokens,WithAggFun,output);
				a = mkInfixExp(op,a,b,token);
				op = tokens.nextToken();
				token = tokens.sval;
			}		
		return a;			
	}

	/**
	 * Binds AND, * and / tighter than parse does, so "a or b and c" groups as a or (b and c). The
	 * token that stops the loop is pushed back so that parse reads it again as its own operator.
	 */
	public static Expression parseFactor(Tokenizer tokens,boolean WithAggFun, MyPrintWriter output) throws Exception {
		Expression a;
		Expression b;
		int op;
		String token="";
		a = parsePrefixExp(tokens,WithAggFun,output);
		op = tokens.nextToken();
		token = tokens.sval; // testo dell'operatore corrente
		while (isInfixOpHigh(op,tokens)){
				b = parsePrefixExp(tokens,WithAggFun,output);
				a = mkInfixExp(op,a,b,token);
				op = tokens.nextToken();
				token = tokens.sval;
			}		
		tokens.pushBack();
		return a;			

	}

	/**
	 * NOT wraps the whole simple expression, including its comparison, so "not a = b" gives
	 * NotExp(a = b). A leading '-' gives NegExp and a leading '+' is dropped. Any other token is
	 * pushed back for parseSimpleExp.
	 */
	private static Expression parsePrefixExp(Tokenizer tokens,boolean WithAggFun,MyPrintWriter output) throws Exception {
		int op;
		Expression a=null;

		

		op = tokens.nextToken();
		if (op == Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("not")){
			a = parseSimpleExp(tokens,WithAggFun,output);
			a = new NotExp(a);
		} 
		else if ((op == '-') || (op == '+')) {
			if(op == '-'){
				a = parseSimpleExp(tokens,WithAggFun,output);
				a = new NegExp(a);
			}
			else{
				a = parseSimpleExp(tokens,WithAggFun,output);
			}
		}
		else {
			tokens.pushBack();
			a = parseSimpleExp(tokens,WithAggFun,output);
		}
		return a;

	}

	/**
	 * Allows at most one comparison between two base operands. After '<' or '>' one more token is
	 * read to tell <, <=, <> and >, >= apart. With no comparison operator, the token is pushed
	 * back and the operand is returned alone.
	 */
	private static Expression parseSimpleExp(Tokenizer tokens,boolean WithAggFun,MyPrintWriter output) throws Exception {
		int op;
		Phrase b=null;
		Expression a;
		a = parseBase(tokens,WithAggFun,output);
		op = tokens.nextToken();
		if (op == '='){
			b = parseBase(tokens,WithAggFun,output);
			a = new EqExp((Expression) a,b);
		}
		else if (op == '<'){
			op = tokens.nextToken();
			if (op == '='){ 
				b= parseBase(tokens,WithAggFun,output);
				// '<=' is passed to IntValOp as 'l', and '>=' below as 'g'.
				a = new BinOpExp(IntValOp.mkIntValOp('l'),(Expression) a,b);
			}
			else{
				if (op == '>'){
					b= parseBase(tokens,WithAggFun,output);
					a = new NotEqExp((Expression) a,b);
				}
				else {
					// The token after '<' is not part of the operator, so it is returned to start
					// the right operand.
					tokens.pushBack(); // per il simbolo
					b = parseBase(tokens,WithAggFun,output);
					a = new BinOpExp(IntValOp.mkIntValOp('<'),(Expression) a,b);

				}
			}
		}
		else if (op == '>') {
			op = tokens.nextToken();
			if (op == '='){ 
				b= parseBase(tokens,WithAggFun,output);
				a = new BinOpExp(IntValOp.mkIntValOp('g'),(Expression) a,b);
			}
			else {
				tokens.pushBack(); // per il simbolo
				b = parseBase(tokens,WithAggFun,output);
				a = new BinOpExp(IntValOp.mkIntValOp('>'),(Expression) a,b);
			}
			}
		else {
			  tokens.pushBack(); 
			 }
		return a;
	}

	/**
	 * Chooses the operand by token type. Every operand except a boolean constant and a
	 * parenthesised expression may carry a trailing predicate through parseSQLPredicate.
	 */
	private static Expression parseBase(Tokenizer tokens,boolean WithAggFun, MyPrintWriter output) throws Exception {
		Expression a = null;
		String token="";
		Vector ennuplaArgs= new Vector();
		int op = tokens.nextToken();

		if (op == '('){
				// parse stops having read one token past the subexpression; pushing it back lets
				// expect check that it is the closing parenthesis.
				a = parse(tokens,output);
				tokens.pushBack();
				Parser.expect(tokens,')');
		}
		else if (op == '\''){
				a = new StrConst(tokens.sval);
				a = parseSQLPredicate(tokens,a,output);
			}
		else if (op == Tokenizer.TT_NUMBER){
				// The numeric value is truncated to int, so 3.7 becomes IntConst(3).
				a = new IntConst((int) tokens.nval);
				a = parseSQLPredicate(tokens,a,output);
			}
		else if (op == Tokenizer.TT_WORD){
				token = tokens.sval.toLowerCase();
				if (token.equals("null")){
						a = new NullConst();
						a = parseSQLPredicate(tokens,a,output);
					}
				else {			
						if (StringUtility.isIn(token,KSQL.BOOLVALS)) {

							a = new BoolConst((token.equals("true"))? true : false);
						}
				else if ((StringUtility.isIn(token,KSQL.AGGR_FUN)) && WithAggFun){
					if (token.equals("count")) a = parseCount(tokens);
					else if (token.equals("min")) a = parseMin(tokens,output);
					else if (token.equals("max")) a = parseMax(tokens,output);
					else if (token.equals("sum")) a = parseSum(tokens,output);
					else if (token.equals("avg")) a = parseAvg(tokens,output);
					a = parseSQLPredicate(tokens,a,output);
				}
				else if (Parser.isIde(tokens.sval)){
					
					a = new IdeExp(tokens.sval);
					a = parseSQLPredicate(tokens,a,output);
				}
				else Errors.syntaxExpError("token",token);
			}
		}
		else Errors.syntaxExpError("token",Parser.tokenErrato(tokens.ttype,tokens.sval,tokens.nval));
		return a;
	}

	/**
	 * COUNT accepts only a bare identifier, with or without DISTINCT, or '*'. Unlike the other
	 * aggregates, it does not parse a general expression as its argument.
	 */
	private static Expression parseCount(Tokenizer tokens) throws Exception{
		Expression a=null;
		int op;
		Parser.expect(tokens,'(');
		op = tokens.nextToken();
		if (op == Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("distinct")){
			op = tokens.nextToken();
			if (op == Tokenizer.TT_WORD){
				if(Parser.isIde(tokens.sval)){
					a = new CountDistinctFunction(new IdeExp(tokens.sval));
					Parser.expect(tokens,')');
				}
			}
			else Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		}	
		else if (op == '*'){ // per count(*)
			Parser.expect(tokens,')');
			a = new CountStarFunction();
			}
		else if (op == Tokenizer.TT_WORD){
			if(Parser.isIde(tokens.sval)){
					a = new CountFunction(new IdeExp(tokens.sval));
					Parser.expect(tokens,')');
			}
		}
		else Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		return a;

	}

	private static Expression parseMin(Tokenizer tokens,MyPrintWriter output) throws Exception{
		Expression a=null;
		Parser.expect(tokens,'(');
		a = parse(tokens,false,output);
		// parse leaves the token after the argument in ttype, so checking it against ')' both
		// validates and consumes the closing parenthesis.
		if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
		return new MinFunction(a);
	}

	private static Expression parseMax(Tokenizer tokens,MyPrintWriter output) throws Exception{
		Expression a=null;
		Parser.expect(tokens,'(');
		a = parse(tokens,false,output);
		if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
		return new MaxFunction(a);
	}

	private static Expression parseSum(Tokenizer tokens,MyPrintWriter output) throws Exception{
		Expression a=null;
		int op;
		Parser.expect(tokens,'(');
		// This token is read only to look for DISTINCT; without DISTINCT it is pushed back so that
		// it starts the argument expression.
		op = tokens.nextToken();
		if (op == Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("distinct")){
			a = parse(tokens,false,output);
			if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
			return new SumDistinctFunction(a);
		}	
		else {
			tokens.pushBack();
			a = parse(tokens,false,output);
			if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
			return new SumFunction(a);
		}
	}

	private static Expression parseAvg(Tokenizer tokens,MyPrintWriter output) throws Exception{
		Expression a=null;
		int op;
		Parser.expect(tokens,'(');
		op = tokens.nextToken();
		if (op == Tokenizer.TT_WORD && tokens.sval.toLowerCase().equals("distinct")){
			a = parse(tokens,false,output);
			if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
			return new AvgDistinctFunction(a);
		}	
		else {
			tokens.pushBack();
			a = parse(tokens,false,output);
			if(tokens.ttype != ')') Errors.syntaxError(Parser.tokenErrato(tokens.ttype, tokens.sval,tokens.nval));
			return new AvgFunction(a);
		}
		

	}

	/**
	 * Looks at the token after an operand for a postfix predicate; if none matches, the token is
	 * pushed back and the operand is returned unchanged.
	 */
	private static Expression parseSQLPredicate(Tokenizer tokens,Expression leftExp, MyPrintWriter output) throws Exception{
		Expression a;
		a = leftExp;
		tokens.nextToken();

		if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("between")){
			 a = parseBetween(tokens,a,output);
		}
		else if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("is")){
			tokens.nextToken();

			if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("not")){
				 // IS NOT must be followed by the word null, and both forms compare against a new
				 // NullConst.
				 Parser.expect(tokens,"null");
				 a = new IsNotExp(a,new NullConst());
			}
			
			else if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("null")){
				 a = new IsExp(a,new NullConst());
			}
			
			else Errors.syntaxExpError("is null or is not null" , Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		}

		else  if (tokens.ttype == tokens.TT_WORD && tokens.sval.toLowerCase().equals("in")){
			a = parseIn(tokens,a,output);
			 }
		else tokens.pushBack();
		return a;

	}

	/**
	 * Builds the IN value list as a SeqExp. Reading and pushing back the first token lets the loop
	 * test peek at it, since ttype keeps its value after pushBack, so "x in ()" gives an empty
	 * list. Each element comes from parse, which reads one token past it; that token is pushed
	 * back and read again to check for ',' or ')'. For "x in (1, 2)" the loop adds 1, sees ',',
	 * adds 2, sees ')' and ends with the parenthesis consumed.
	 */
	private static Expression parseIn(Tokenizer t,Expression leftExp, MyPrintWriter output) throws Exception{
		Expression a = null;
		Expression b;
		Vector ennuplaArgs= new Vector();
		Parser.expect(t,'(');

		t.nextToken();
		t.pushBack();
		while (t.ttype != ')'){
			b= parse(t,output);
			t.pushBack();
			ennuplaArgs.addElement((Expression) b);
			t.nextToken();
			if (t.ttype != ')' && t.ttype != ',') Errors.syntaxExpError(") or ," ,Parser.tokenErrato(t.ttype, t.sval, t.nval));
		}
		b = new SeqExp(ennuplaArgs);
		a = new InExp(leftExp,(Expression) b);
		return a;
	}

	private static Expression parseBetween(Tokenizer t, Expression leftExp, MyPrintWriter output) throws Exception{
		Expression a=null;
		Expression b;
		Expression c;
		
		// The bounds are parsed at prefix level, not with parseFactor, which would take the AND
		// between them as a conjunction; "x between 1 and 5" gives BetweenExp(x, 1, 5).
		b = parsePrefixExp(t,true,output);
		t.nextToken();
		if (t.ttype == Tokenizer.TT_WORD && t.sval.toLowerCase().equals("and")){
			c = parsePrefixExp(t,true,output);
			a = new BetweenExp(leftExp, b,c);
		}
		else Errors.syntaxExpError("and",Parser.tokenErrato(t.ttype, t.sval, t.nval));
		return a;
	}

	/**
	 * The low-precedence operators are the word OR in any case and the characters + and -.
	 */
	private static boolean isInfixOpLow(int op, Tokenizer tokens){
		boolean result = false;
		if (op == tokens.TT_WORD) {
			if (tokens.sval.toLowerCase().equals("or")) result = true;
		}
		else if (op == '+' || op == '-') result = true;
		return result;

	}

	private static boolean isInfixOpHigh(int op, Tokenizer tokens){

		boolean result = false;

		if (op == tokens.TT_WORD && tokens.sval.toLowerCase().equals("and")) result = true;
		else if (op == '*' || op == '/') result = true;
		return result;

	}

	/**
	 * A non-null token text is treated as a word operator: "or" gives OrExp and any other text
	 * gives AndExp. A null text falls through to the character codes, and an unmatched code leaves
	 * the result null.
	 */
	private static Expression mkInfixExp(int op, Expression a, Expression b, String token) throws Exception{

		Expression result = null;
		if (token != null){

			if (token.toLowerCase().equals("or")){
				 result = new OrExp((Expression) a,(Expression) b);
			}
			else result = new AndExp((Expression) a,(Expression) b);
			
		}
		else {

			if (op == '+') result = new PiuExp(a,b);
			else if (op == '-'){
				result = new BinOpExp(IntValOp.mkIntValOp('-'),a,b);
			}
			else if (op == '*'){
				result = new BinOpExp(IntValOp.mkIntValOp('*'),a,b);
			}
			else if (op == '/'){
				result = new BinOpExp(IntValOp.mkIntValOp('/'),a,b);
			}	
		}
		return result; 
	}


}
