package DrateRel.BTalberoPersistente;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSalberoPersistente.GSkeyPersistente;
import DrateRel.GSalbero.GScomparable;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the lower and upper bound fields; both may be the same object, as stringToGSkey sets them.
 */
public class BTkeyPersistente extends GSkeyPersistente
{
    // una key di un nodo interno e' composta da due campi: lowerB e upperB
    private BTkeyField lowerBound = new BTkeyField();
    private BTkeyField upperBound = new BTkeyField();

    public BTkeyPersistente (BTkeyField _lowerBound, BTkeyField _upperBound)
    {
       lowerBound = _lowerBound;
       upperBound = _upperBound;
    }
    
     public BTkeyPersistente (StringTokenizer tokenizer, Vector attributi)
     {
      stringToGSkey(tokenizer, attributi);
     }

     public BTkeyField getLowerBound()
     { return lowerBound; }

     public BTkeyField getUpperBound()
     { return upperBound; }

     public void display()
     {
        System.out.print("[ ");
        for (int i=0; i<lowerBound.size(); i++)
            { System.out.print(lowerBound.elementAt(i)); } // Stampa dei valori del vettore lowerBound
        System.out.println("]");
        System.out.println("[ ");
        for (int i=0; i<upperBound.size(); i++)
            { System.out.print(upperBound.elementAt(i)); } //Stampa dei valori del vettore upperBound
        System.out.println("]");
     }

     /**
      * Sums the character lengths of the upper-bound values, plus one '#' each. For example, "abc"
      * and 42 give 3+2+2 = 7.
      */
     public int computeKeySize(GS R)
     { int sum = 0;
       int conversione = 0;
       String tempString = "";

       for (int i=0; i<upperBound.size(); i++)
           { 
       	   // Here MIN_VAL_INT counts by its digits, although toString writes K.NULL_FLD in its
       	   // place.
       	   if (upperBound.elementAt(i) instanceof String)
       	   {
                          sum += ((String)upperBound.elementAt(i)).length() ;          
             }
       	   else  // Solo bound superiore
           { // tranformo l'intero in stringa e conto i caratteri...
             conversione = (((Integer)upperBound.elementAt(i)).intValue());
             tempString = String.valueOf(conversione);
             sum += tempString.length() ;           
             }
           }

       sum = sum + upperBound.size();   // per ogni chiave si aggiunge un # per separare: quindi il numero di chiavi è pari #chiavi
       return sum;
     }

     public int sec_compares(GScomparable key, GS R)
     {
	   int tempLower = ((BTkeyField)lowerBound).sec_compares(((BTkeyPersistente)key).getLowerBound(), R);
	   int tempUpper = ((BTkeyField)upperBound).sec_compares(((BTkeyPersistente)key).getUpperBound(), R);

	  // Returns 0 only when both bounds are equal, and -1 only when both are lower; any mixed
	  // result gives 1.
	  if ((tempLower < 0) && (tempUpper < 0)) // caso di "upperBound" minore di "key"
         return -1;
      else if ((tempLower == 0) && (tempUpper == 0))   // caso di "upperBound" uguale di "key"
              return 0;
           else if ((tempLower > 0) && (tempUpper > 0))   // caso di "upperBound" maggiore di "key"
                   return  1;
                else
                   return (1);
     }

     public String toString()
     { StringBuffer ris = new StringBuffer();
       String ele = "";
	   int conversione = 0;

       for (int i=0; i<upperBound.size(); i++)
           { if (upperBound.elementAt(i) instanceof String)  
		        ele = (String)upperBound.elementAt(i);
             else if (((Integer)upperBound.elementAt(i)).intValue() == K.MIN_VAL_INT)
		             ele = K.NULL_FLD;
		 	      else { conversione = (((Integer)upperBound.elementAt(i)).intValue());
			             ele = String.valueOf(conversione);  }
		  ris.append(new StringBuilder(ele).append("#").toString());	  
           }
		 
       return ris.toString(); 
     }


	  public boolean sec_lessThan(GScomparable key, GS R)
      { if (sec_compares(key, R) <= 0) // chiamo il metodo compare facendo il controllo
           return true;
        else
           return false;
      }

  
    public void stringToGSkey(StringTokenizer tokenizer, Vector attributi)
    {
	   // Each remaining token is read as one attribute, so the tokenizer must hold exactly the key
	   // fields and no more tokens than there are attributes.
	   int numAttributi = tokenizer.countTokens();
       int valore;
	   
       BTkeyField keyUppBound = new BTkeyField();    // creo il vettore...


           for (int i=0; i<numAttributi; i++) // scorrere il vettore fino a #Attributi
               {
			     if ((((BTattributo)(attributi.elementAt(i))).getTipo()) == 's')
                    { String s = tokenizer.nextToken();
                         keyUppBound.addElement(s);
                    } // ora upperBound ha i valori delle chiavi per variabile String!

                 else
                    {  String tok = tokenizer.nextToken();
                        if (tok.compareTo(K.NULL_FLD) == 0)
                      	   keyUppBound.addElement(Integer.valueOf(K.MIN_VAL_INT));
                         else {                          
                               valore = 0;
                               valore = Integer.parseInt(tok);
                               keyUppBound.addElement(new Integer(valore));
                              }
                    } // ora upperBound ha i valori delle chiavi per variabile Integer!
                 };
         // Persisted keys store only one field; both bounds share it until decompressKey sets the
         // lower bound.
         lowerBound = keyUppBound;
         upperBound = keyUppBound;

    } // fine metodo stringToGSkey

    public void setLowerBound(BTkeyField _lowerBound)
    { lowerBound = _lowerBound; }
    
    public void setUpperBound(BTkeyField _upperBound)
    { upperBound = _upperBound;}
}
