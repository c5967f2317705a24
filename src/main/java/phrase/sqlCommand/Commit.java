/*
 * Commits the open transaction for an SQL COMMIT command, working like Abort except that it calls
 * GestoreAffidabilita.commit. check reports an error unless KSQL.activeTrans is true. eval commits
 * KSQL.transId, writes a message, resets the shared id and flag, and signals through Misc that no
 * transaction is open.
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

public class Commit extends UtilityCommand{  
   
       MyPrintWriter output;
       
       public Commit(MyPrintWriter output) throws Exception {
              this.output = output;
       }

       public Type check(TyEnvType tenv) throws Exception{
             if(!KSQL.activeTrans) Errors.semanticError("A transaction is not active");
            	 return (Type) new NullType();
       }

       /**
        * The commit uses KSQL.transId before that field is replaced, so the reset must stay after
        * the call. Afterwards the check of Commit or Abort reports that no transaction is active.
        */
       public Value eval (TyEnvVal venv) throws Exception{
    	             	    
             GestoreAffidabilita.commit(KSQL.transId);
             output.append("Current transaction has been committed ");
             output.append(KSQL.lineSeparator);
             KSQL.transId = new TransId("-1");
             KSQL.activeTrans = false;		             
             Misc.signalOutOfTransaction();
             return (Value) new PhyOp_voidIterator();    
      }

      /**
       * toPrint appends to the writer passed in, not to the field. toWindow returns the same
       * indented text as a string.
       */
      public void toPrint(int dist, MyPrintWriter output) {
               StringBuffer SB = new StringBuffer();
               int x;
               for(x = 0; x < dist; x++)
                   SB.append(" ");
               String spazi = SB.toString();
               output.append("\n");
               output.append(spazi + "Commit ");
      }
      
      public String toWindow(int dist) {                      
               StringBuffer SB = new StringBuffer();
               int x;
               for(x = 0; x < dist; x++)
                   SB.append(" ");
               String spazi = SB.toString();
               return "\n" + spazi + "Commit ";
     }
}
