/*
 * Decides whether one tree entry satisfies a comparison against a search key, for use while the
 * tree is searched. The predicate holds an operation code from 0 to 4 and a key. Only the lower
 * bound of the predicate's key is compared, against the entry's lower bound or its upper bound
 * depending on the operation.
 */
package DrateRel.BTalberoPersistente;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSpredicate;

public class BTpredicatePersistente extends GSpredicate {

    /* *************************************************
       constructor

       BTpredicatePersistente(int _operation,  BTkeyPersistente _key_value)
       @param int _operation;
       @param BTkeyPersistente _key_value;
       **************************************************/

      public BTpredicatePersistente(int _operation,  BTkeyPersistente _key_value)
      {
           setOperation(_operation);
           setKeyValue(_key_value);
      }

    /* ************************************************
       public boolean consistent: controlla se il predicato(condizione)
       dell'oggetto corrente è consistente con la entry "E".
       Operazioni possibili nel predicato sono:
       LESS == 0, LESS_OR_EQUAL == 1, EQUAL == 2, GREATER_OR_EQUAL == 3,
       GREATER == 4

       @return boolean consistent;
       @param E : la entry dell'albero.
       @param R : l'albero.
       ***********************************************/
      @Override
      public boolean consistent(GSentry E, GS R) {
         BTentryPersistente e = (BTentryPersistente)E;
         BTkeyField lowerkey = ((BTkeyPersistente)e.getKey()).getLowerBound();
         BTkeyField upperkey = ((BTkeyPersistente)e.getKey()).getUpperBound();
         // The search key is a point key built with equal bounds, so reading only its lower bound
         // is enough.
         BTkeyField key_value = ((BTkeyPersistente)this.getKeyValue()).getLowerBound();

         switch(getOperation()){
                // LESS and LESS_OR_EQUAL test the entry's lower bound, while GREATER_OR_EQUAL and
                // GREATER test its upper bound.
                case 0: if (lowerkey.sec_compares(key_value, R) < 0) return true;
                                   else return false;
                case 1: if (lowerkey.sec_compares(key_value, R) <= 0) return true;
                                   else return false;
                // At level 0 EQUAL needs both bounds equal to the key, e.g. [5,5] matches 5. Above
                // level 0 the key only needs to fall inside the range, so [3,9] matches 5 and the
                // search descends there.
                case 2: if (E.getLevel()==0)
                                  {if((lowerkey.sec_compares(key_value, R) == 0) && (upperkey.sec_compares(key_value, R) == 0)) return true;
                                  else return false;
                                   }
                                   else
                                  {
                                   if((lowerkey.sec_compares(key_value, R) <= 0) && (upperkey.sec_compares(key_value, R) >= 0)) return true;
                                   else return false;
                                  }
                case 3: if (upperkey.sec_compares(key_value, R) >= 0) return true;
                                   else return false;
                case 4: if (upperkey.sec_compares(key_value, R) > 0) return true;
                                   else return false;
                // An unknown operation code matches no entry.
                default : return false;
          }
       }
}
