/*
 * Starts a transaction for an SQL BEGIN TRANSACTION command. check reports an error if
 * KSQL.activeTrans is already true. eval gets an id from GestoreAffidabilita.beginTransaction,
 * stores it in KSQL.newtransId and prints a message.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import environment.TyEnvType;
import environment.TyEnvVal;

import meldaLio.Errors;
import meldaLio.KSQL;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class  BeginTransaction extends UtilityCommand {
  
  MyPrintWriter output;
  
  public BeginTransaction(MyPrintWriter output) throws Exception {
         this.output= output;
  }
  
  public Type check(TyEnvType tenv) throws Exception {
  
         if(KSQL.activeTrans) Errors.semanticError("A transaction is already active");  
         return (Type) new NullType();
  }
    
  public Value eval (TyEnvVal venv) throws Exception {
  
         // The new id goes to KSQL.newtransId. This method sets neither KSQL.transId nor
         // KSQL.activeTrans.
         KSQL.newtransId=GestoreAffidabilita.beginTransaction();
         output.append("A new transaction is started ");
         output.append(KSQL.lineSeparator);
         return (Value) new PhyOp_voidIterator();
  }
  
   /**
    * Writes to the writer given as an argument, which hides the output field used by eval.
    */
   public void toPrint(int dist, MyPrintWriter output) {
          StringBuffer SB = new StringBuffer();
          int x;
          for(x = 0; x < dist; x++)
                  SB.append(" ");
          String spazi = SB.toString();

          output.append("\n");
          output.append(spazi + "BeginTransaction ");
    }
  
   /**
    * Indents by dist spaces, so dist 0 yields "\nBeginTransaction ".
    */
   public String toWindow(int dist) {
          StringBuffer SB = new StringBuffer();
          int x;
          for(x = 0; x < dist; x++)
               SB.append(" ");
          String spazi = SB.toString();
          return "\n" + spazi + "BeginTransaction ";
    }
}
