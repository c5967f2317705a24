/*
 * Reports parser and runtime errors in one step. Each method shows a warning dialog through
 * UserDialog unless K.server is true, then always throws a plain Exception carrying the same text.
 * A call therefore never returns normally, and the caller stops at it. The methods differ only in
 * their heading (syntax, unknown command, semantic, type or execution) and in how many message
 * parts they join.
 */
package meldaLio;

import Utility.K;

import windows.UserDialog;

public class Errors { 

/**
 * Only the dialog carries msg; the thrown exception says just "Syntax Error".
 */
public static void syntaxErrorKeyWord ( String msg) throws Exception {
if (!K.server) UserDialog.warning("Syntax Error", msg , "");
throw new Exception("Syntax Error" ); 
}

/**
 * The dialog splits the heading, the expected command and the found value into separate fields,
 * while the exception joins the same parts with "\n".
 */
public static void syntaxError ( String valoreErrato ) throws Exception {
if (!K.server) UserDialog.warning("Unknown SQL command", "Looking for an SQL command " , "I have found : "+ valoreErrato);
throw new Exception("Unknown SQL command\n" + "Looking for an SQL command \n" + " I have found : " + valoreErrato + "\n");
}

public static void syntaxError ( String valAtteso, String valoreErrato ) throws Exception {
if (!K.server) UserDialog.warning("Syntax Error", "Looking for  : " + valAtteso, "I have found : "+ valoreErrato);
throw new Exception("Syntax Error\n" + "Looking for  : " + valAtteso + "\n" + "I have found : " + valoreErrato + "\n");
} 

public static void syntaxExpError( String valAtteso, String valoreErrato ) throws Exception {
if (!K.server) UserDialog.warning("Syntax Error", "Looking for  : " + valAtteso, "I have found : "+ valoreErrato);
throw new Exception("Syntax Error\n" + "Looking for  : " + valAtteso + "\n" + "I have found : " + valoreErrato + "\n");
} 

public static void semanticError ( String msg ) throws Exception {
if (!K.server) UserDialog.warning("Semantic Error",msg, "");
throw new Exception("Semantic Error\n" + msg +"\n"); 
}

public static void semanticError ( String msg1, String msg2 ) throws Exception {
if (!K.server) UserDialog.warning("Semantic Error",msg1, msg2);
throw new Exception("Semantic Error\n" + msg1 + "\n" + msg2);
}

public static void semanticError ( String msg1, String msg2, String msg3 ) throws Exception {
if (!K.server) UserDialog.warning("Semantic Error",msg1,msg2,msg3);
throw new Exception("Semantic Error\n" + msg1 + "\n" + msg2 + "\n" + msg3);
}
 
/**
 * The dialog joins the clash and the expected type with KSQL.lineSeparator; the exception adds a
 * further "\n" after that separator.
 */
public static void typeError( String exp, String tipoAtt, String tipoErr ) throws Exception {
if (!K.server) UserDialog.warning("Type error", "Type clash in: " + exp + KSQL.lineSeparator + "Looking for  : " + tipoAtt, "I have found : "+ tipoErr);
throw new Exception("Type error\n" + "Type clash in: " + exp + KSQL.lineSeparator + "\nLooking for  : " + tipoAtt + "\n" + "I have found : " + tipoErr);
}

public static void execError ( String msg ) throws Exception {
if (!K.server)  UserDialog.warning("Execution Time Error", msg ,"");
throw new Exception("Execution Time Error\n" +msg);
}

/**
 * Reports, with a fixed message and no arguments, that no database has been opened.
 */
public static void execError() throws Exception{
if (!K.server)  UserDialog.warning("Execution Time Error","A database has not been opened","");
throw new Exception("Execution Time Error\nA database has not been opened");
}
	 
}
