/*
 * Rolls back the open transaction for an SQL ROLLBACK command. check reports an error when
 * KSQL.activeTrans is false. eval asks GestoreAffidabilita to abort KSQL.transId, writes a message
 * and clears the shared transaction state in KSQL. toPrint and toWindow render the command text.
 */
package phrase.sqlCommand;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import environment.TyEnvType;
import environment.TyEnvVal;

import meldaLio.Errors;
import meldaLio.KSQL;
import meldaLio.Misc;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class Abort extends UtilityCommand{  
   
       MyPrintWriter output;
       
       public Abort(MyPrintWriter output) throws Exception {
              this.output = output;
       }

       public Type check(TyEnvType tenv) throws Exception{
             if(!KSQL.activeTrans) Errors.semanticError("A transaction is not active");
            	 return (Type) new NullType();
       }

       /**
        * The abort has to run before the reset, because it uses the current KSQL.transId. Once
        * activeTrans is false, a second Abort or a Commit fails its check.
        */
       public Value eval (TyEnvVal venv) throws Exception{
    	             	    
             GestoreAffidabilita.abort(KSQL.transId);
             output.append("Current transaction has been rolled back ");
             output.append(KSQL.lineSeparator);
             KSQL.transId = new TransId("-1");
             KSQL.activeTrans = false;
    	       	 
             Misc.signalOutOfTransaction();
             return (Value) new PhyOp_voidIterator();              	      
      }

      /**
       * Appends to the writer passed in as an argument, which hides the output field used by eval.
       */
      public void toPrint(int dist, MyPrintWriter output) {        
               StringBuffer SB = new StringBuffer();
               int x;
               for(x = 0; x < dist; x++)
                   SB.append(" ");
               String spazi = SB.toString();
               output.append("\n");
               output.append(spazi + "Rollback ");
      }
      
      /**
       * Builds the same text as toPrint, indented by dist spaces, but returns it instead of
       * writing it. With dist 2 the result is "\n  Rollback ".
       */
      public String toWindow(int dist) {      
               String output="";
               StringBuffer SB = new StringBuffer();
               int x;
               for(x = 0; x < dist; x++)
                   SB.append(" ");
               String spazi = SB.toString();
               output += "\n" + spazi + "Rollback ";
               return output;
     }
}
