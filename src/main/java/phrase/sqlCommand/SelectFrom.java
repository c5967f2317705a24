/*
 * Represents a SELECT list FROM query with no WHERE clause, where each FROM item is a table or
 * view with an optional correlation name, and items are joined by commas or by JOIN ... ON. The
 * constructor stores the parsed pieces. check (through buildTypeEnv and buildTable) validates the
 * FROM items against the catalog, fills the type environment and the inherited table, and expands
 * * into explicit attributes. translateToQuery then turns the checked query into a QueryInfo and
 * plans each view found in the FROM. The toString, toPrint and toWindow families render the same
 * state as text.
 */
package phrase.sqlCommand;

import InterpreteSQL.Main;

import Utility.Debug;

import algoritmi.Algorithm;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import environment.TyEnvType;
import environment.TyEnvVal;

import java.io.StringBufferInputStream;
import java.util.Hashtable;
import java.util.Vector;

import lexer.Tokenizer;

import opt.Greedy;
import opt.IDP;
import opt.OptimizerOptions;
import opt.QueryInfo;
import opt.SearchStrategy;
import opt.UniformCost;

import parser.ParseQueryExpr;

import phrase.AsIdeExp;
import phrase.Expression;
import phrase.IdeExp;
import phrase.NullConst;

import meldaLio.Errors;
import meldaLio.Misc;
import meldaLio.PrintUtility;
import meldaLio.StringPair;

import type.RelType;
import type.Type;

import windows.MyPrintWriter;

/**
 * Implementa le select del tipo SELECT * FROM... e
 * SELECT column-name FROM ...
 */

public class SelectFrom extends Select {

  /**
   * FROM items in source order: first() is the table or view name, second() is the correlation
   * name or null.
   */
  private Vector<StringPair> seqTab = new Vector<StringPair>();
  /**
   * Names of tables that occur more than once in the FROM; rebuilt by buildTypeEnv and read by
   * buildTable and check, so check must run before either relies on it.
   */
  private Vector seqTabDoppie = new Vector();
  /**
   * True when the projection list was empty at construction, meaning SELECT *; it stays true even
   * after check fills prjAttrs with the expanded attributes.
   */
  boolean star = false; 
  /**
   * ON expressions, consumed in order: one for each true entry in operators, read right after the
   * FROM item that follows that JOIN.
   */
  Vector joinConds;
  /**
   * Boolean for each gap between FROM items: true renders as JOIN (the next item then takes an ON
   * condition), false as a comma.
   */
  Vector operators;
  
  public SelectFrom(
                  Vector seqA, Vector seqT, Vector joinCond, Vector op
                  , MyPrintWriter o)
      throws Exception {
      
      // A query is only accepted while a database is selected; otherwise construction stops with
      // an execution error.
      if (BDConnect.dbName() == null) Errors.execError();
        prjAttrs  = seqA;
        seqTab = seqT;
        joinConds = joinCond;
        operators = op;
        output = o;
        // An empty attribute list is how the parser signals SELECT *.
        if (prjAttrs.size() == 0 ) star = true;
  }


  /**
   * Builds a one-line SQL text. A true operator makes the next FROM item print its ON condition,
   * so FROM [A, B, C] with operators [true, false] and joinConds [c1] gives "A JOIN B ON c1 , C".
   */
  @Override
  public String toString() {
  int numOps = operators.size();


    StringBuffer SB = new StringBuffer();
    SB.append("SELECT ");
    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          SB.append(((IdeExp)prjAttrs.elementAt(i)).toString());
          if (i != prjAttrs.size() - 1)
              SB.append(", ");
        }
    } else SB.append("* ");

    SB.append(" FROM ");
    // inJoin carries the previous gap's operator into the next iteration, so the ON condition is
    // written after the joined item, not after JOIN.
    boolean inJoin = false;
    int nextJoinCond= 0;

    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
        SB.append(SP.toString());
      if (inJoin) {
         SB.append(" ON ");
         SB.append (((Expression)joinConds.get(nextJoinCond++)).toString());
         SB.append(" ");
      }
      // Guarding with numOps means no separator is written after the last item when there is one
      // operator fewer than items.
      if (i < numOps) {
        if (((Boolean)operators.get(i)).booleanValue()) {
            SB.append(" JOIN ");
            inJoin = true;
        }
        else {
            SB.append(", ");
            inJoin = false;
        }
      }
    }


    return SB.toString();
  }

  /**
   * Same rendering as toString without the leading SELECT keyword, for callers that add their own
   * prefix.
   */
  @Override
  public String toStringWithoutSelect() {
  int numOps = operators.size();


    StringBuffer SB = new StringBuffer();
    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          SB.append(((IdeExp)prjAttrs.elementAt(i)).toString());
          if (i != prjAttrs.size() - 1)
              SB.append(", ");
        }
    } else SB.append("* ");

    SB.append(" FROM ");
    boolean inJoin = false;
    int nextJoinCond= 0;

    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
        SB.append(SP.toString());
      if (inJoin) {
         SB.append(" ON ");
         SB.append (((Expression)joinConds.get(nextJoinCond++)).toString());
         SB.append(" ");
      }
      if (i < numOps) {
        if (((Boolean)operators.get(i)).booleanValue()) {
            SB.append(" JOIN ");
            inJoin = true;
        }
        else {
            SB.append(", ");
            inJoin = false;
        }
      }
    }


    return SB.toString();
  }

  /*
  * Invoked to print on file the given SelectFrom.
  * Grammar: <select ::> SELECT <attr-list> FROM <table-name>
  * @param dist is the distance (number of chars) where to start printing
  * @param output is the MyPrintWriter used for printing on file.
  */
  @Override
  public void toPrint(int dist, MyPrintWriter output) {
  int numOps = operators.size();
  // Whether any gap is a JOIN decides the layout: with at least one JOIN every separator goes on
  // its own indented line, otherwise the FROM list stays on one line.
  boolean atLeastAJoin = false;
      for (int i = 0; i < operators.size(); i++) { 
          if (((Boolean)operators.get(i)).booleanValue()) {
             atLeastAJoin = true;
             break;
          }
      }

     StringBuffer SB = new StringBuffer();
    for(int x = 0; x < dist; x++)
      SB.append(" ");
    // spazi indents the keyword lines by dist; spazi2 adds 8 more columns, so continued FROM items
    // sit under the first item.
    String spazi = SB.toString();
    for(int x = 0; x < 8; x++)
      SB.append(" ");
    String spazi2 = SB.toString();


    // "SELECT   " and "FROM     " both take 9 columns, so the attribute list and the table list
    // start in the same column.
    output.append(spazi + "SELECT   ");
    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          ((IdeExp)prjAttrs.elementAt(i)).toPrint(0, output);
          if (i != prjAttrs.size() - 1)
              output.append(", ");
        }
    }else 
        output.append("*"); 
    output.append("\n");
    output.append(spazi + "FROM     ");
    boolean inJoin = false;
    int nextJoinCond= 0;

    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
        output.append(SP.toString());
      // ON conditions print with an indent of dist + 10 for any line breaks they contain.
      if (inJoin) { 
         output.append(" ON ");
         ((Expression)joinConds.get(nextJoinCond++)).toPrint(dist + 10, output);
      } 
      if (i < numOps) {
        // Line breaks come before the separator, so each JOIN or comma starts a new line under the
        // FROM list.
        if (atLeastAJoin) { 
          output.append("\n");  
          output.append(spazi2);
        }
        if (((Boolean)operators.get(i)).booleanValue()) {
            output.append(" JOIN ");
            inJoin = true;
        }
        else {   
            output.append(", ");
            inJoin = false;
        } 
      }
    }

  } // fine toPrint

  /*
  * Invoked to print on file the given SelectFrom without the SELECT keyword.
  * Grammar: <select ::> SELECT <attr-list> FROM <table-name>
  * @param dist is the distance (number of chars) where to start printing
  * @param output is the MyPrintWriter used for printing on file.
  */
  @Override
  public void toPrintWithoutSelect(int dist, MyPrintWriter output) {
  // Same layout as toPrint, but the attribute list starts at the writer's current position instead
  // of after an indented SELECT keyword.
  int numOps = operators.size();
  boolean atLeastAJoin = false;
      for (int i = 0; i < operators.size(); i++) { 
          if (((Boolean)operators.get(i)).booleanValue()) {
             atLeastAJoin = true;
             break;
          }
      }

     StringBuffer SB = new StringBuffer();
    for(int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();
    for(int x = 0; x < 8; x++)
      SB.append(" ");
    String spazi2 = SB.toString();

    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          ((IdeExp)prjAttrs.elementAt(i)).toPrint(0, output);
          if (i != prjAttrs.size() - 1)
              output.append(", ");
        }
    }else 
        output.append("*"); 
    output.append("\n");
    output.append(spazi + "FROM     ");
    boolean inJoin = false;
    int nextJoinCond= 0;

    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
        output.append(SP.toString());
      if (inJoin) { 
         output.append(" ON ");
         ((Expression)joinConds.get(nextJoinCond++)).toPrint(dist + 10, output);
      } 
      if (i < numOps) {
        if (atLeastAJoin) { 
          output.append("\n");  
          output.append(spazi2);
        }
        if (((Boolean)operators.get(i)).booleanValue()) {
            output.append(" JOIN ");
            inJoin = true;
        }
        else {   
            output.append(", ");
            inJoin = false;
        } 
      }
    }

  } // fine toPrintWithoutSelect


  /** Inserisce in table gli attributi delle tabelle della FROM,
   * anche prefissati con il nome della tabella o di correlazione.
   */

  private void buildTable(TyEnvType tenv) throws Exception {
                       
      // Must run after the type-checking loop in buildTypeEnv, because it needs each table's
      // RelType in tenv and a complete seqTabDoppie.
      for (int i = 0; i < seqTab.size(); i++) {
      String tabName = (String)(seqTab.elementAt(i).first());
          String corrName = (String)(seqTab.elementAt(i).second());
          RelType tiporel = (RelType)tenv.fetchIde(tabName);
      Vector attr = tiporel.attrRel;
      // Every occurrence of a repeated table, the first included, takes the else branch, because
      // seqTabDoppie is already complete here.
      if (!seqTabDoppie.contains(tabName)) {
          // A single-use table registers its bare attribute names, the names prefixed with the
          // table name and, if present, the names prefixed with the correlation name, all under
          // the table's key.
          Misc.inserisci(table, attr, tabName);
          Vector newattr = Misc.prefissa(attr, tabName);
          Misc.inserisci(table, newattr, tabName);
          if (corrName != null) {
            newattr = Misc.prefissa(attr, corrName);
            Misc.inserisci(table, newattr, tabName);
          }
      }
      else {
           // For a repeated table only the correlation-prefixed names are registered, keyed by the
           // correlation name, because bare and table-prefixed names would not say which
           // occurrence they mean.
           Vector newattr = Misc.prefissa(attr, corrName);
           Misc.inserisci(table, newattr, corrName);
      }   
      }

  }

  /**
   * Checks the FROM list against the catalog and fills tenv with each table's RelType and the
   * attribute names usable in the query. For FROM emp e1, emp e2, the first pass adds bare, emp-
   * and e1-prefixed names; the second finds the earlier emp, drops the bare and emp-prefixed
   * names, marks emp as repeated and adds the e2-prefixed names, so only e1.* and e2.* stay
   * usable. Returns the table names in FROM order, repeats included, so index j lines up with
   * seqTab index j.
   */
  public Vector buildTypeEnv(TyEnvType tenv) throws Exception {
      boolean isCorr = false;
      int contTab = 0;
      Hashtable checkAttr = new Hashtable();
      Vector seqCorr = new Vector();
      Vector seqTabName = new Vector();
      Vector newseqAttributes = new Vector();
      Vector attr;
      Vector type1 = new Vector();
      Vector v = new Vector();
      // Reset on every call so repeated checks do not accumulate names from an earlier run.
      seqTabDoppie = new Vector();
      for (int j = 0; j < seqTab.size(); j++) {
        String tabName = (String)(seqTab.elementAt(j).first());
          // An unknown table or view name stops checking with a semantic error before any catalog
          // lookup for it.
          if (!GC_SYSTABLE.isIn(tabName)) {
               Errors.semanticError("the table "  + tabName + " does not exist"
                 , " in the current database");
          }
        attr = GC_SYSCOLS.getAttrRel(tabName);
        type1 = GC_SYSCOLS.getTypeRel(tabName);
        String corrName = (String)(seqTab.elementAt(j).second());
        isCorr = (corrName != null);
        // v holds the seqTab positions, as strings, of earlier FROM items with this same table
        // name; it is empty on the first occurrence.
        v = Misc.controlladoppi(seqTabName, tabName);
        // A table that appears more than once needs a correlation name on every occurrence, both
        // the current one and each earlier one listed in v.
        if (v.size() > 0) { 
          if (!isCorr) { 
             Errors.semanticError("Correlation name is requested for "+tabName);
          } 
          for (int i = 0; i < v.size(); i++) {
               contTab = Integer.parseInt((String)v.elementAt(i));
               boolean isCorrj = (seqTab.elementAt(contTab).second() != null );
               if (!isCorrj) 
                  Errors.semanticError("Correlation name is requested for "+tabName);
          }
          // Only on the second occurrence are the shared names removed and the table marked as
          // repeated; a third occurrence finds the names already gone and the table already
          // marked.
          if (v.size() == 1){ 
              tenv.seqElimina(attr);
              newseqAttributes = Misc.prefissa(attr, tabName);
              tenv.seqElimina(newseqAttributes);
              seqTabDoppie.addElement(tabName);
              seqTab.elementAt(contTab).second();
          }
        
        }
        else { 
                 // An attribute name already contributed by an earlier table is removed from tenv,
                 // because the bare name would be ambiguous; the table-prefixed form added below
                 // stays valid.
                 for (int i = 0; i < attr.size(); i++) { 
                     String attrName = (String)attr.elementAt(i);
                     if (checkAttr.containsKey(attrName)) 
                         tenv.elimina(attrName);
                     else { 
                        tenv.add(attrName, (Type)type1.elementAt(i));
                        checkAttr.put(attrName, attrName);
                     }
                 }
                 // The table-prefixed names are always added, so tab.attr resolves even when the
                 // bare name was removed as ambiguous.
                 newseqAttributes = Misc.prefissa(attr, tabName);
                 tenv.extend(newseqAttributes, type1);    
           }
         // A table name that matches an earlier correlation name is rejected; the reverse case is
         // checked for correlation names below.
         if (seqCorr.contains(tabName))
                 Errors.semanticError("Tables and correlation names"
                              , " can't have the same name");
          seqTabName.addElement(tabName);
          RelType tiporel = new RelType(attr, type1);
          // The relation's own name is bound to its RelType; check and buildTable later look this
          // up to enumerate attributes.
          tenv.add(tabName, tiporel);
        // A correlation name must differ from every earlier correlation name and from every table
        // name seen so far, and then its prefixed attribute names are added.
        if (isCorr) {
          if (seqCorr.contains(corrName))
              Errors.semanticError("Correlation names"
                                   , " can't have the same name");
          if (seqTabName.contains(corrName)) 
              Errors.semanticError("Tables and correlation names"
                                   , " can't have the same name");
          seqCorr.addElement(corrName);       
          newseqAttributes = Misc.prefissa(attr, corrName);
            tenv.extend(newseqAttributes, type1);
        }
      }
      if (Debug.level > 3) Debug.stampa("DEBUG SELECT FROM buildTypeEnv Select.check(): ok controllo tabelle from e costruzione ambiente");
      // Fills the inherited table map only after every FROM item has passed its checks.
      buildTable(tenv);
      // Publishes the repeated-table list globally so code outside this class can read it after
      // checking.
      BDConnect.seqTabDoppie = seqTabDoppie;
      // Returns the per-item table name list that check uses to expand *.
      return seqTabName;
  } 

  /**
   * Type-checks the query and returns its result RelType. Explicit projections are checked one by
   * one; for *, the attributes of every FROM item are collected in order and appended to prjAttrs
   * as identifiers, so later steps see an explicit list. Aggregates are then checked against GROUP
   * BY, and the result type may be recorded in Main.TipoRisultato.
   */
  @Override
  public Type check(TyEnvType tenv) throws Exception {
    Vector attr = new Vector();
    Vector type1 = new Vector();
    Vector newseqAttributes = new Vector();
    Vector seqTabName = new Vector();
    RelType tiporel = null;

    seqTabName = buildTypeEnv(tenv);
    // An empty prjAttrs means *; after this method it is non-empty, which is why star, not its
    // size, drives the printing methods.
    if (prjAttrs.size() != 0) {   // se non viene utilizzato *
        for (int j = 0; j < prjAttrs.size(); j++) {
          IdeExp identificatore = (IdeExp)(prjAttrs.elementAt(j));
          // Duplicate names in the select list are rejected before their types are checked.
          if (attr.contains(identificatore.name)) 
              Errors.semanticError("There are attributes", " with same name in the select clause");
          else
              attr.addElement(identificatore.name);
          Type tipoCA = identificatore.check(tenv);
          type1.addElement(tipoCA);
      }
      tiporel = new RelType(attr, type1);
    } else {
    RelType tiporel1 = null;
      // Index j is used for both seqTabName and seqTab, which works because buildTypeEnv adds
      // exactly one name per FROM item in the same order.
      for (int j = 0; j < seqTabName.size(); j++) {
            String tabName = (String)seqTabName.elementAt(j); 
            tiporel1 = (RelType)tenv.fetchIde(tabName);
            newseqAttributes = new Vector();
            // A repeated table exposes its columns only through its correlation name, so the
            // expansion uses the correlation-prefixed names.
            if (seqTabDoppie.contains(tabName)) {
                String corrName = (String)(seqTab.elementAt(j).second());
                newseqAttributes = Misc.prefissa(tiporel1.attrRel, corrName);
                for (int i = 0; i < newseqAttributes.size(); i++) { 
                    String attrName = ((String)newseqAttributes.elementAt(i)); 
                    attr.addElement(attrName);
                    Type tipoCA = (Type)(tenv.fetchIde(attrName));
                    // If the name resolves to a relation type rather than a column type, it
                    // collides with a table or correlation name, so the lookup is retried with the
                    // table name as prefix.
                    if (tipoCA instanceof RelType) { 
                        attrName = tabName + "." + attrName;
                        tipoCA = tenv.fetchIde(attrName);
                    }
                    type1.addElement(tipoCA);
                }
            }
            else {
                 newseqAttributes = tiporel1.attrRel;  
                 for (int i = 0; i < newseqAttributes.size(); i++) { 
                    String attrName = ((String)newseqAttributes.elementAt(i)); 
                    // A bare name removed as ambiguous in buildTypeEnv is no longer in tenv, so it
                    // is replaced by tab.attr; for example, a column shared by two tables becomes
                    // each table's prefixed name.
                    if (!tenv.exist(attrName))
                        attrName = tabName + "." + attrName;
                    attr.addElement(attrName);
                    Type tipoCA = (Type)(tenv.fetchIde(attrName));
                    if (tipoCA instanceof RelType) { 
                        attrName = tabName + "." + attrName;
                        tipoCA = tenv.fetchIde(attrName);
                    }
                    type1.addElement(tipoCA);
                 }
            }
        }
      // Turns the expanded names into identifiers so translateToQuery and the checks below see the
      // same explicit list.
      for (int h = 0; h < attr.size(); h++) {
          prjAttrs.addElement(new IdeExp((String)(attr.elementAt(h))));
      }
      tiporel = new RelType(attr, type1);
    }
    // Without GROUP BY, a select list that contains any aggregate may contain only constant
    // expressions; with GROUP BY, each item must be constant with respect to the grouping
    // attributes or appear among them.
    if (attrGroup.size() == 0) { 
        // se ci sono funzioni di aggregg e non e' stata messa
        // la group by allora ovviamente non si puo' utilizzare una select
        // composta anche in una piccola parte da un'identificatore
        boolean trovato = false;
        // Setting s to the size ends the scan early, leaving trovato true if any item is an
        // aggregate and false otherwise.
        for (int s = 0; s < prjAttrs.size(); s++) {
               IdeExp identificatore = (IdeExp)prjAttrs.elementAt(s);
               trovato =  identificatore.isAggregFunction();
               if (trovato)   s = prjAttrs.size();
        }
        // Once an aggregate is found, every item must pass isConst, and the first one that fails
        // raises a semantic error.
        if (trovato) {
            for (int s = 0; s < prjAttrs.size(); s++) {  
                IdeExp identificatore = (IdeExp)prjAttrs.elementAt(s);
                trovato = !identificatore.isConst();
                if (trovato) 
                  Errors.semanticError("the expression " + 
                                         ((IdeExp)prjAttrs.elementAt(s)) + " isn't constant");
            }
        }
    }   
    else 
      for (int s = 0; s < prjAttrs.size(); s++) {
            // cerco riferimenti alle variabili di group by

            Expression ide; 
            // se io ho una select del tipo ..., 'cosa' as alias, ...
            // qui abbiamo un'asideexp con l'alias e quindi l'attr e' nel corpo
            if ( prjAttrs.elementAt(s) instanceof AsIdeExp )
                ide = ((AsIdeExp)prjAttrs.elementAt(s)).getCorpo();
            else  ide = (IdeExp)prjAttrs.elementAt(s);
            
            // An item is accepted if it is constant given the GROUP BY attributes or if its text
            // matches a grouping attribute exactly.
            if (!ide.isConstWithGby(attrGroup)) {
                if (!attrGroup.contains(ide.toString()) ) 
                  Errors.semanticError("SELECT FROM the expression " + 
                                                 ide + " isn't constant");
            }
          }
      
    // When the global flag is set, the result type is also appended to the global result-type
    // list.
    if (Main.TableFROM) Main.TipoRisultato.addElement(tiporel);    
    return tiporel;
  }

    /** Vedi Expression.selectCondIndex(). */
    @Override
    public Expression selectConditionIndex(Vector tab, String indice, Vector attributi,
            Hashtable table) {
        // This query type has no WHERE condition, so there is no index condition to extract and
        // NullConst is returned for any arguments.
        return new NullConst();
    }

    /** Restituisce la condizione della select: una SelectFrom
     * non ne ha, quindi restituisce sempre NullConst.  */
    @Override
    public Expression giveConditionSelect() {
        return new NullConst();
    }  

    /** Restituisce la condizione having della select dell'SFW. */
    @Override
     public Expression giveConditionHaving()  {
        // se non c'e' la having restituisco NullConst
         if (isWithHaving) return havingCond;
         return new NullConst();
    }

    /**
     * No WHERE or HAVING is merged here, so normalization has nothing to do.
     */
    @Override
    public void normalizeCondition() throws Exception{
        return ;
    }

    /**
     * @returns the queryInfo objects associated with this SelectFrom.
     */
    @Override
    public QueryInfo translateToQuery() {     
        // Extends the base QueryInfo with the FROM items, the select list (already expanded if
        // check ran on a *), the distinct aggregate functions, and one access-plan entry for each
        // FROM item. Views are re-parsed from their stored definition, checked and optimized here,
        // so each call re-plans every view in the FROM.
        QueryInfo query = super.translateToQuery();
        query.star = star;
        for (int i = 0; i < seqTab.size(); i++)
            query.seqTab.addElement(seqTab.elementAt(i));
        for (int i = 0; i < prjAttrs.size(); i++)
            query.prjAttrs.addElement(prjAttrs.elementAt(i));
        // ricerco le funzioni aggregate nelle attr della select 
        for (int s = 0; s < prjAttrs.size(); s++) {
            IdeExp identificatore = (IdeExp)prjAttrs.elementAt(s);
              Vector fun =  identificatore.getAggregFunc();
              // Aggregates are deduplicated by their text, so COUNT(x) appearing twice in the
              // select list is recorded once.
              for (int i=0; i < fun.size(); i++) {
              		boolean giaPresente = false;
                      for(int j=0; j < query.aggregFun.size() ; j++) 
                        if(query.aggregFun.elementAt(j).toString().equals(fun.elementAt(i).toString())) {
                          giaPresente = true;
                          break;
                        }
                      if(!giaPresente)   
                        query.aggregFun.addElement((IdeExp)fun.elementAt(i));
              }
     
        }
        // Any aggregate in the select list marks the query as grouped, even without an explicit
        // GROUP BY.
        if(query.aggregFun.size() > 0)
            query.withGroupBy = true;
        // calcola il piano di accesso delle viste nella FROM
        String tabName = "";
        // One value environment is shared by every view planned in this loop, so aggregates
        // prepared for one view stay in it for the next.
        TyEnvVal venv = new TyEnvVal();
        for (int i =0; i < seqTab.size(); i++) {
              tabName = ((StringPair)seqTab.elementAt(i)).first();
            try {
                        // non e' una tabella: e' una vista.
                       if(! GC_SYSTABLE.isTable(tabName) ) {
                           // Only FROM items that are not base tables reach this point; their SQL
                           // text comes from the view catalog.
                           String definition = GC_SYSVIEW.getViewDefinition(tabName);

                           // The view text is turned back into a parse tree through the normal
                           // tokenizer and query parser.
                           StringBufferInputStream in = new StringBufferInputStream(definition);
                           Tokenizer tokens = new Tokenizer(in);
                           Select parseTree = 
                                     ParseQueryExpr.parse(tokens, output);
                          TyEnvType tenv = new TyEnvType();
                          // The view is checked in a fresh type environment, so its names do not
                          // mix with the outer query's names.
                          parseTree.check(tenv);
                          Algorithm planeDescriptor = null;
                          // the view is a setoperator
                          if((parseTree instanceof Except
                                )||(parseTree instanceof Intersect
                                )||(parseTree instanceof Union
                                  )||(parseTree instanceof UnionAll)) {
                                      // Set-operator views are planned by the operator itself, in
                                      // this order: duplicate elimination, condition
                                      // normalization, HAVING setup, then plan evaluation, which
                                      // leaves the plan in piano. The elapsed time is measured
                                      // only for the optional tree display.
                                      long timeStart = System.currentTimeMillis();
                                      ((SetOperator)parseTree).eliminaDuplicati();
                                      ((SetOperator)parseTree).normalizeCondition();
                                      ((SetOperator)parseTree).startHavingCond(venv);
                                      ((SetOperator)parseTree).evalPlanDescriptor(venv);
                                      long timeFinish = System.currentTimeMillis();
                                      planeDescriptor = ((SetOperator)parseTree).piano;
                                      if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG SelectFrom translateToQuery() piano VISTA "+planeDescriptor);
                                      if (BDConnect.mostraAlbero()) {
                                        String pianoDaStampare = ((SetOperator)parseTree).piano.toWindowLeo(
                                        (timeFinish - timeStart), parseTree.toWindow(0), "View");
                                        output.append("\n" + pianoDaStampare + "\n");
                                      }
                          }
                          else {
                              //ricerca funzioni aggregate e having
                              Expression cond = parseTree.giveConditionSelect();
                              
                              // qui preparo in venv le funzioni aggregate ritornate
                              cond.evalSottoselect(venv);
                              
                              // se è stata inserita la condizione having 
                              // fa in modo di inglobarla nella condizione 
                              // della select
                              parseTree.normalizeCondition();
                              
                              // ricerca le funzioni aggregate nella 
                              // condition della having ...
                              // e le mette nel venv
                              Expression condH = parseTree.giveConditionHaving();
                              // The aggregates of the view's WHERE and HAVING conditions are
                              // registered in venv before the optimizer is built, and
                              // normalizeCondition runs in between so HAVING is merged into the
                              // select condition first.
                              condH.evalSottoselect(venv);
                              
                              // ottimizzo
                              SearchStrategy optimizer = null;
                              // Choose algorithm requested
                              if (OptimizerOptions.UniformCostSearch) 
                                optimizer = new UniformCost(tabName + " View");
                              else if (OptimizerOptions.GreedySearch)
                                optimizer = new Greedy(tabName + " View");
                              else if (OptimizerOptions.IDPSearch)
                                optimizer = new IDP(tabName + " View");
                              
                              // The search strategy is picked from the global options, checking
                              // uniform cost first, then greedy, then IDP; its query is the view's
                              // own QueryInfo together with the view's attribute table.
                              optimizer.query = parseTree.translateToQuery();
                              optimizer.query.rifTable = parseTree.table;
                              if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG translateToQuery queryInfo VISTA "+optimizer.query);
                              // init must run on the QueryInfo before optimize is called.
                              optimizer.query.init();

                              // Optimize.
                              planeDescriptor = optimizer.optimize();
                              if (OptimizerOptions.DEBUG) System.out.println("\nDEBUG piano VISTA "+planeDescriptor);
  
                              // Print plan tree if requested.
                              if (BDConnect.mostraAlbero()) {
                           // prima di stampare l'albero stampo la query in forma
                           // sql sulla videata.
                                  PrintUtility.showPlan(optimizer, 
                                      output, parseTree.toWindow(0), optimizer.tipoOttimizzazione);
                              }
                          }
                        // Views add their plan and base tables add an empty string, so
                        // pianiAccessoViste has one entry per FROM item, aligned with seqTab.
                        query.pianiAccessoViste.addElement(planeDescriptor);  
                       }
                       else query.pianiAccessoViste.addElement("");                   
            }
            catch(Exception e) { 
                // If an error happens while planning one FROM item, it is printed and passed on
                // to the caller, so no query with a missing plan entry is returned.
                System.out.println("SelectFrom.translateToQuery exception : " + e);
                throw new RuntimeException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            }
        }
  
    // Reached only when every FROM item has a plan entry; any failure leaves through the catch
    // above.
    return query;
    }

    
    /**
     * Returns the given SelectFrom as a string for the window.
     * Grammar: <select ::> SELECT <attr-list> FROM <table-name>
     * @param dist is the distance (number of chars) where to start printing
     */
    @Override
    public String toWindow(int dist) {
  // Builds the same multi-line layout as toPrint but returns it as a string, using each
  // expression's toWindow; the ON conditions are indented by dist + 10.
  int numOps = operators.size();
  boolean atLeastAJoin = false;
      for (int i = 0; i < operators.size(); i++) { 
          if (((Boolean)operators.get(i)).booleanValue()) {
             atLeastAJoin = true;
             break;
          }
      }

     // This local String hides the output writer field inside this method.
     String output = "";
     StringBuffer SB = new StringBuffer();
    for(int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();
    for(int x = 0; x < 8; x++)
      SB.append(" ");
    String spazi2 = SB.toString();


    output += spazi + "SELECT   ";
    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          output += ((IdeExp)prjAttrs.elementAt(i)).toWindow(0);
          if (i != prjAttrs.size() - 1)
              output += ", ";
        }
    }else 
        output += "*"; 
    // The FROM keyword goes on a new line indented by dist, aligned with SELECT.
    output += "\n" + spazi + "FROM     ";
 
    boolean inJoin = false;
    int nextJoinCond= 0;

    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
        output += SP.toString();
      if (inJoin) { 
         output += " ON ";
         output += ((Expression)joinConds.get(nextJoinCond++)).toWindow(dist + 10);
      } 
      if (i < numOps) {
        if (atLeastAJoin) { 
          output += "\n"; 
          output += spazi2;
        }
        if (((Boolean)operators.get(i)).booleanValue()) {
            output += " JOIN ";
            inJoin = true;
        }
        else {   
            output += ", ";
            inJoin = false;
        } 
      }
    }
    return output;

  } // fine toWindow
  
  
  /**
     * Vedi Expression.toWindow(int dist). 
   */
    @Override
    public String toWindowWithoutSelect(int dist) {

     String output = "";
     StringBuffer SB = new StringBuffer();
    for(int x = 0; x < dist; x++)
      SB.append(" ");
    String spazi = SB.toString();

    if (!star) {
        for (int i = 0; i < prjAttrs.size(); i++) {
          output += ((IdeExp)prjAttrs.elementAt(i)).toWindow(0);
          if (i != prjAttrs.size() - 1)
              output += ", ";
        }
    }else 
        output += "*"; 
    output += "\n" + spazi + "FROM     ";
 
    // Lists the FROM items separated only by commas; unlike toWindow, operators and joinConds are
    // not read here, so JOIN and ON do not appear.
    for (int i = 0; i < seqTab.size(); i++) {
      StringPair SP = seqTab.elementAt(i);
      output += SP.toString();
      if (i != seqTab.size() - 1)
              output += ", ";
    }
    return output;

  } // fine toWindowWithoutSelect

  
    /**
     * serve a capire il piano di accesso nel caso 
     * di join di JFD.
     */
    @Override
    public Vector tablesInFrom() {
        // Returns the FROM list itself, not a copy, so changes made by a caller show up in this
        // query.
        return seqTab;
    }

}
