package DrateRel.BTalberoPersistente;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GScomparable;
import DrateRel.GSalbero.GSexception;

import Utility.K;

import java.util.Vector;

/**
 * Vector of key values, one per attribute: String for type 's', Integer otherwise.
 */
public class BTkeyField extends Vector implements GScomparable
{
    public BTkeyField ()
    {}

    public BTkeyField(Vector chiaveSorgente, GS R) throws GSexception.InvalidKeyException
    { // converto il vettore String della query in vettore di interi/stringhe
      // Element i is typed by attribute i of page zero, so the query vector must not be longer
      // than the attribute list.
      for (int i=0; i<chiaveSorgente.size(); i++)
          if ( (((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(i)).getTipo()) == 's')
             { addElement(chiaveSorgente.elementAt(i)); }
          else
            { try { if ((((String)chiaveSorgente.elementAt(i)).compareTo(K.NULL_FLD) == 0) ||
		            (((String)chiaveSorgente.elementAt(i)).compareTo(K.VOID_FLD) == 0))
	                addElement(K.MIN_VAL_INT);
		     	  else 
		            addElement(new Integer(Integer.parseInt((String)chiaveSorgente.elementAt(i))));
              }
	        catch (Exception e)
              { throw new GSexception.InvalidKeyException("chiave con tipo di attributo errato!"); }
            }
    }

    /**
     * Lexicographic compare over the length of key; with criterio other than 'c' the sign is
     * reversed. For example, 3 against 5 gives -1 with 'c' and +1 otherwise.
     */
    public int sec_compares(GScomparable key, GS R)
    { int posizione = 0; // contatore di posizione sul vettore di attributi

      // Stops at key's length; if this vector is shorter, elementAt fails.
      while (posizione < ((BTkeyField)key).size())
        { if ( ((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(posizione)).getTipo() == 's')
             { String attrib1 = (String)this.elementAt(posizione);
               String attrib2 = (String)((BTkeyField)key).elementAt(posizione);
               if (attrib1.compareTo(attrib2) != 0)  // estremi diversi
                  { if (attrib1.compareTo(attrib2) < 0) // estremo.attr1 < estremo.attr2 -> -1 se crescente
                       { if (((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(posizione)).getCriterio() == 'c')
                            { return -1; }
                         else
                            { return +1; }
                       } // fine case di diversità
                     else
                        { if (((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(posizione)).getCriterio() == 'c')
                             { return +1; }
                          else
                             { return -1; }
                        }
                   } // fine case attributi tipo Stringa
        }
     else   // gestisco il caso di attributi di tipo intero
        { Integer attrib1Integer = (Integer)this.elementAt(posizione);
          Integer attrib2Integer = (Integer)((BTkeyField)key).elementAt(posizione); // eseguo il cast da Object a Integer
          int attrib1 = attrib1Integer.intValue(); // eseguo l'unboxing da Integer a int
          int attrib2 = attrib2Integer.intValue();

          if (attrib1 != attrib2)  // estremi diversi
             { if (attrib1 < attrib2) // estremo.attr1 < estremo.attr2 -> -1 se crescente
                  { if (((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(posizione)).getCriterio() == 'c')
                       { return -1; }
                    else
                       { return +1; }
                  } // fine case di diversità
                else
                   { if (((BTattributo)R.getPageZero().GSPZ_getAttributi().elementAt(posizione)).getCriterio() == 'c')
                        { return +1; }
                     else
                        { return -1; }
                   }
             } // fine case attributi tipo intero
        } // end else -> attributo di tipo intero
       posizione++;
    } //fine while
   // chiavi totalmente uguali
   return 0;
 }


    public boolean sec_lessThan(GScomparable key, GS R)
    { if (sec_compares(key, R) <= 0)
              return true;
           else
              return false;
    }

}
