package parser;

import Utility.Debug;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.util.Vector;

import lexer.Tokenizer;

import phrase.sqlCommand.CreateView;
import phrase.sqlCommand.SQLCommand;
import phrase.sqlCommand.Select;

import meldaLio.Errors;

import value.Value;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class ParseCreateView {

	public static CreateView parse(Tokenizer tokens,MyPrintWriter output) throws Exception {
		Vector seqAttr = new Vector();
		String viewName;
		Select definizione;
		
		if(Debug.level>3)
			Debug.stampa("parseCreateView() inizio");
		
		tokens.nextToken();
		if (tokens.ttype != -3) 
			Errors.syntaxError("viewName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
		viewName = tokens.sval;
		if (!Parser.isIde(viewName)) return null;
		tokens.nextToken();
		if (tokens.ttype == '(') {
		
		// parse lista attributi
				while(tokens.ttype != ')') {
					tokens.nextToken();
					if (tokens.ttype != -3) 
						Errors.syntaxError("nomeAttributo", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
					if (Parser.isIde(tokens.sval)) seqAttr.addElement(tokens.sval);
					tokens.nextToken();
					if (tokens.ttype != ',' && tokens.ttype != ')')
						Errors.syntaxError(", or )", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
				}	
		} // endif tokens.ttype ='('
		else tokens.pushBack();
		
		Parser.expect(tokens, "as");
		definizione = ParseQueryExpr.parse(tokens,output);
		return new CreateView(viewName, seqAttr, definizione, output);
	}

	/**
	 * Handles WITH name(cols) AS query [, ...] followed by a SELECT. Each view is checked and run
	 * before the final SELECT is parsed, so that SELECT can refer to it.
	 */
	public static Select parseWith(Tokenizer tokens, MyPrintWriter output) throws Exception {
		
		// seqAttr is shared by every view in the WITH, so a later view also receives the column
		// names of the earlier ones.
		Vector seqAttr = new Vector();
		String viewName;
		Select definizione; SQLCommand parseViewTree; SQLCommand parseTree;
		if(Debug.level>3)
			Debug.stampa("parseCreateViewWITH() inizio");
		// Loops while a comma starts another definition or the current word is not SELECT.
		while((tokens.ttype == ',') || (!tokens.sval.toLowerCase().equals("select"))){
			
			tokens.nextToken();
			if (tokens.ttype != -3) 
				Errors.syntaxError("viewName", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
			viewName = tokens.sval;
			if (!Parser.isIde(viewName)) return null;
			tokens.nextToken();
			if (tokens.ttype == '(') {
			
			// parse lista attributi
					while(tokens.ttype != ')') {
						tokens.nextToken();
						if (tokens.ttype != -3) 
							Errors.syntaxError("nomeAttributo", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
						if (Parser.isIde(tokens.sval)) seqAttr.addElement(tokens.sval);
						tokens.nextToken();
						if (tokens.ttype != ',' && tokens.ttype != ')')
							Errors.syntaxError(", or )", Parser.tokenErrato(tokens.ttype, tokens.sval, tokens.nval));
					}	
			} // endif tokens.ttype ='('
			else tokens.pushBack();
			Parser.expect(tokens, "as");
			
			//creazione della vista
			System.out.println("\n==========ParseCreateViewWITH TROVATO WITH W AS ");
		
			tokens.nextToken();	
			//check ( 
			if(tokens.ttype == '(') tokens.pushBack();
			System.out.println("\n==========ParseCreateViewWITH (SELECT) della VIEW ");
			
			definizione = ParseQueryExpr.parse(tokens,output);
			
			System.out.println("\n==========ParseCreateViewWITH Definizione vista "+ definizione);
			
			parseViewTree = new CreateView(viewName, seqAttr, definizione, output);
	
			//__________________________________________________
			//eseguo la vista appena creata
			TyEnvType tenv = new TyEnvType();
			parseViewTree.check(tenv);
			TyEnvVal venv = new TyEnvVal();
			Value alberoIteratori = parseViewTree.eval(venv);		
			((PhysicalOperator) alberoIteratori).open(venv);
			((PhysicalOperator) alberoIteratori).close();
			//__________________________________________________
						
			tokens.nextToken();	
			
			System.out.println("\n==========ParseCreateViewWITH next ToKEN della WITH "+tokens.sval);
				
		}//fine della WITH
		
		//parserTree = cio' che c'e' dopo la WITH; 
		//Parte A: WITH w(n) AS SELECT * FROM v, w WHERE a>b; <Select>
		//Parte B: SELECT * FROM v, w WHERE a>b; <Select>
		//Parte A: SELECT * FROM w ; ossia CASO BASE 
		System.out.println("\n==========CREATE LE VIEW: ParseCreateViewWITH SELECTQuery della WITH tokens.sval  " +tokens.sval+" tokens "+tokens);
		
		//OSS: la Select è una ParseSelOrSelDistinct e restituisce una forma di Select;
		//utilizzo ParseSelOr invece di ParseSelDist perche' TUTTE le possibili select vengono
		//	fatte con: opt_distinct il quale riabilita TUTTI i tipi di select
		parseTree=ParseSelOrSelDistinct.parse(tokens, output);
		// ParseSelOrSelDistinct yields some kind of Select; the cast relies on that.
		return (Select) parseTree;
	}

		
}
