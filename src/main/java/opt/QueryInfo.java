package opt;

import java.util.Hashtable;
import java.util.Vector;

import phrase.Expression;
import phrase.NullConst;

import meldaLio.StringPair;

/**
 * Collects what the optimizer needs to know about one query: tables, projections, conditions,
 * ordering, grouping and aliases.
 */
public class QueryInfo {
    
    //Elenco dei piani di accesso teorici ad ogni relazione da parte dell'albero
    public Vector pianiAccessoViste = new Vector(0,1);
    
    //Condizioni dell'albero logico patrimonializzate
    public Expression condition = new NullConst();  
    
    //Elenco delle relazioni del prodotto cartesiano
    public Vector seqTab = new Vector(0,1);
    
    //Elenco delle proiezioni
    public Vector prjAttrs = new Vector(0,1);
    
    //Elenco degli attributi su cui effettuare l'ordinamento
    public Vector attrOrd = new Vector(0,1);
    
    //Elenco degli attributi su cui effettuare l'ordinamento del distinct
    public Vector attrOrdDistinct = new Vector(0,1);
    
    //Elenco degli attributi di aggregazione
    public Vector attrGroup = new Vector(0,1);
    
    //Indica se c'e' il group by
    public boolean withGroupBy = false;
    
    //Elenco delle funzioni di aggregazione
    public Vector aggregFun = new Vector(0,1);
    
    //Condizioni dell'albero logico patrimonializzate
    public Expression condHaving = new NullConst();
    
    //Indica se c'e' l'having
    public boolean withHaving = false;
    
    //Informazioni statistiche
    public int numOperations = 0;   
    public boolean star = false;
    public boolean distinct = false;
    
    public boolean sortForGby = true;
    
    //Elenco dei nomi alias corrispondenti al nome della tabella
    public Hashtable rifTable; 
    
    /**
     * Rough operation count: one per table of the product plus those of the WHERE condition. Call
     * it after seqTab and condition are filled in.
     */
    public void init(){
        numOperations = seqTab.size();
        numOperations += condition.getNumOperations();
    }
    
    public Vector StrutturaChiaveOrd = new Vector(0,1);
    public Vector StrutturaChiaveDistinct = new Vector(0,1);
    
    //Elenco degli attributi di ciascuna tabella
    public Vector attrTable = new Vector(0,1);
        
    public String toString(){
     String Testo = "\n------------------------------------";

     Testo = Testo + "\nprjAttrs            : " + prjAttrs;
     Testo = Testo + "\nseqTab              : " + seqTab;
     Testo = Testo + "\ncondition Where     : " + condition;
     Testo = Testo + "\ncondHaving          : " + condHaving;
     Testo = Testo + "\nattrOrd             : " + attrOrd;
     Testo = Testo + "\nattrGroup           : " + attrGroup;
     Testo = Testo + "\nattrOrdDistinct     : " + attrOrdDistinct;
     Testo = Testo + "\naggregFun  select   : " + aggregFun;
     Testo = Testo + "\npianiAccessoViste   : " + pianiAccessoViste;
     Testo = Testo + "\nrifTable            : " + rifTable;
        
     Testo = Testo + "\ndistinct with       : " + distinct; 
     Testo = Testo + "\nwithGroupBy         : " + withGroupBy; 
     Testo = Testo + "\nsortForGby          : " + sortForGby; 
     Testo = Testo + "\nwithHaving          : " + withHaving; 

     Testo = Testo + "\nattrTable x IOF     : " + attrTable;
    
     Testo = Testo + "\n------------------------------------";
     return Testo;
    }
    
    /**
     * Each entry of attrTable is a vector whose element 0 is the table pair and element 1 its
     * attribute vector. The last match wins; without a match an empty vector is returned.
     */
    public Vector getAttrOfTable (StringPair table){
        Vector theAttr = new Vector(0,1);
        for (int i=0; i<attrTable.size(); i++){
            if (((StringPair)((Vector)attrTable.elementAt(i)).elementAt(0)).toString().equals(table.toString())){
                    theAttr = (Vector)((Vector)attrTable.elementAt(i)).elementAt(1);
            }
        }
        return theAttr;
    }
}
