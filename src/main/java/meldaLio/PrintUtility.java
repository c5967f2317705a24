/*
 * Formats optimizer results and query output as text for a MyPrintWriter and opens plan-tree
 * windows. showTime splits a millisecond count into minutes, seconds and milliseconds. The two
 * showPlan variants print or log the optimizer's plan text and open an LTreeWindow on the first
 * plan of SearchStrategy.optimum. For tabular output printHeader runs first: it writes the column
 * names, computes each column's frame width and returns those widths, which printLine uses for the
 * underline and printVal uses to pad or cut each record's values. tableHeader separately builds a
 * column-name array with a leading record-count column.
 */
package meldaLio;

import GestConc.DeadlockException;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import catalog.BDConnect;

import java.util.Vector;

import opt.OptimizerOptions;
import opt.SearchStrategy;

import type.BoolType;
import type.IntType;
import type.NullType;
import type.RelType;
import type.StrType;
import type.Type;

import windows.MyPrintWriter;

public class PrintUtility {
  public static void showTime(String msg, long time, MyPrintWriter output) {
    long startime = time;

    // Worked example: 75,500 ms gives ms = 500, then 75 seconds so sec = 75 % 60 = 15, then 1
    // minute so min = 1, printed as msg followed by "75500 ms (min: 1, sec: 15, ms: 500)";
    // startime keeps the original count because time is overwritten at each step.
    long ms = time % 1000;
    time = (long)Math.floor(time / 1000);
    long sec = 0;
    if (time >= 60) {
      sec = time % 60;
    } else {
      sec = time;
    }

    time = (long)Math.floor(time / 60);
    long min = 0;
    if (time >= 60) {
      min = time % 60;
    } else {
      min = time;
    }

    long hrs = (long)Math.floor(time / 60);

    output.append(msg + startime + " ms (min: " + min + ", sec: " + sec +
                  ", ms: " + ms + ")" + "\n");
  }


  public static void showPlan(SearchStrategy optimizer,
                              MyPrintWriter output, String query)
      throws DeadlockException {

    showStatistics(optimizer.query.seqTab, output);

    String pianoDaStampare = optimizer.toWindow();

    output.append("\n" + pianoDaStampare + "\n");


    // The tree comes from the static SearchStrategy.optimum, not from the optimizer argument, so
    // the window shows whatever plan optimum holds when this runs.
    LTree t = SearchStrategy.optimum.plans(0).toDisplay();

    LTreeWindow piano = null;
    // BDConnect.mostraAlberoLogico() selects the constructor: false uses the two-argument form,
    // true the form with an extra true flag.
    if (!BDConnect.mostraAlberoLogico()) {
      piano = new LTreeWindow(t, query);
    }
    else {
      piano = new LTreeWindow(t, query, true);
    }

  }

  public static void showPlan(SearchStrategy optimizer,
                              MyPrintWriter output, String query, String tipo)
      throws DeadlockException {

    showStatistics(optimizer.query.seqTab, output);


    // Unlike the three-argument variant, this one never appends the plan text to output; the text
    // reaches System.out only when OptimizerOptions.DEBUG is set.
    String pianoDaStampare = optimizer.toWindow(); // PIANO OPERATORI

    if(OptimizerOptions.DEBUG)
      System.out.println("\nDEBUG PrintUtility-ShowPlan 2 " + " " +
                       "pianoDaStampare=" + " " +
                       "\n" + pianoDaStampare);


      LTree t = SearchStrategy.optimum.plans(0).toDisplay();
      new LTreeWindow(t, query, tipo, true);



  }


  public static void showStatistics(Vector tabelle, MyPrintWriter f)
        throws DeadlockException {
  }


  // FUNZIONI DI UTILITA' PER LA STAMPA IN FORMA TABELLARE
  public static int[] printHeader(RelType tiporel,MyPrintWriter output) { 
    
     
    int fieldNo = tiporel.attrRel.size();
    
    
    String[] fieldNames = new String[fieldNo];
    int[] fieldNameLengths = new int[fieldNo];
    int[] fieldValueLengths = new int[fieldNo];
    String[] blanks = new String[fieldNo];
    
    //format stampa header
    StringBuffer header = new StringBuffer("\t");

    //calcolo delle dimensioni dei field
    for (int i = 0; i < fieldNo; i++) {
      fieldNames[i] = tiporel.attrRel.elementAt(i).toString();
      fieldNameLengths[i] = fieldNames[i].length(); 
       
      // attrRel and tipoattr are read at the same index, so they must be parallel lists; any type
      // other than IntType, BoolType or NullType is cast to StrType for its lung, and any other
      // type makes that cast throw ClassCastException.
      Type tipo=(Type)tiporel.tipoattr.elementAt(i);
      if(tipo instanceof IntType)
        fieldValueLengths[i] = 10; //lunghezza intera
      else {
        if(tipo instanceof BoolType)
          fieldValueLengths[i] = 5; //lunghezza Bool   
        else
          if(tipo instanceof NullType)
            fieldValueLengths[i] = 5; //lunghezza null   
          else
            fieldValueLengths[i] = ((StrType)tipo).lung; //lunghezza stringa             
      }
    }

    //calcolo dei blanks
    int gap = 0;
    // Padding brings a short name up to its value width and then adds two separator spaces, so a
    // frame is max(name length, value width) + 2: "id" with IntType gets 8 + 2 blanks and frame
    // 12, while "description" with a StrType of lung 5 gets just the 2 blanks and frame 13.
    for (int i = 0; i < fieldNo; i++) {
      blanks[i] = "";
      if (fieldNameLengths[i] < fieldValueLengths[i]) {
        gap = fieldValueLengths[i] - fieldNameLengths[i];
        for (int b = 0; b < gap; b++) {
          blanks[i] += " ";
        }
      }
      blanks[i] += "  ";
    }

    //calcolo delle dimensioni dei frames delle celle
    int[] dimFrames = new int[fieldNo];
    for (int i = 0; i < fieldNo; i++) {
      dimFrames[i] = fieldNameLengths[i] + blanks[i].length();
    }

    //costruzione della stringa da stampare (linea unica)
    for (int i = 0; i < fieldNo; i++) {
      header.append(fieldNames[i]).append(blanks[i]);
    }

    //stampa header della tabella
    header.append(KSQL.lineSeparator);

    // The header line starts with a tab, like every line printLine and printVal write, which keeps
    // the columns aligned.
    output.append(header.toString());
    
    //linea di separazione
    printLine(dimFrames,output);

    
    // Callers pass these widths on to printLine and printVal; they are the only link between the
    // header and the rows.
    return dimFrames;  //ritorna dimFrames per la gestione dell'output
  
  }

  // FUNZIONE PER LA STAMPA TABULARE: STAMPA DELL'HEADER DELLA TABLE
  public static String[] tableHeader(RelType tiporel) { // stampa header table

    int fieldNo = tiporel.attrRel.size() ;
    // The array is one longer than the attribute list because slot 0 holds the "No of Records"
    // label and attribute i lands at slot i + 1.
    String[] fieldNames = new String[fieldNo+1];
    
    fieldNames[0]="No of Records";
    
    for (int i = 1; i < (fieldNo+1) ; i++) {
      fieldNames[i] = tiporel.attrRel.elementAt(i - 1).toString();

    }
    return (fieldNames);

  }


  // FUNZIONE: STAMPA DI UNA LINEA DI SEPARAZIONE
  public static void printLine(int[] dimFrames,  MyPrintWriter output) {
    
    int headerLength = 0;
    StringBuffer line = new StringBuffer("\t");
    for (int i = 0; i < dimFrames.length; i++) {
      headerLength += dimFrames[i];
    }

    // The last frame's two trailing separator spaces are not underlined: frames 12 and 13 give 25
    // - 2 = 23 underscores. An empty dimFrames gives -2, so the loop writes nothing and only the
    // tab and line separator appear.
    headerLength -= 2; //elimina i due blanks finali
    for (int i = 0; i < headerLength; i++) {
      line.append("_");
    }

    line.append(KSQL.lineSeparator);
    output.append(line.toString());


  }

  // FUNZIONE: STAMPA DELLA RIGA RELATIVA AL RECORD RICEVUTO IN INGRESSO
  public static void printVal(int[] dimFrames,Record rec, MyPrintWriter output) {  
   
    int fieldNo = rec.getNFields();
    String[] fieldVal = new String[fieldNo];  
    int[] fieldValLengths = new int[fieldNo];
    String[] blanks = new String[fieldNo];

    StringBuffer stampa = new StringBuffer("\t");
   

    for (int i = 0; i < fieldNo; i++) {
    
      // Fields are read 1-based, and the NULL and VOID markers from K print as "null" and as an
      // empty cell; dimFrames needs at least as many entries as the record has fields.
      fieldVal[i] = rec.getField(i+1);
      if(fieldVal[i].equals(K.NULL_FLD))
          fieldVal[i]="null";
      else if(fieldVal[i].equals(K.VOID_FLD))
          fieldVal[i]="";
      fieldValLengths[i] = fieldVal[i].length();
     
    }
    
    //calcolo dei blanks
    int gap = 0;
    for (int i = 0; i < fieldNo; i++) {
      
      blanks[i] = "";
      // The usable width is the frame minus its two separator spaces: with frame 13 a 5-character
      // value gets 6 blanks, while a 15-character value gives gap -4 and is cut to its first 11
      // characters, so no row runs past its header column.
      gap = dimFrames[i] - 2 - fieldValLengths[i];

      if (gap>=0) { //lo stampa quindi tutto
        for (int b = 0; b < gap; b++) {
          blanks[i] += " ";
        }
      stampa.append(fieldVal[i]).append(blanks[i]);
      stampa.append("  ");  
     }
      else { 
        
        String appoggio = fieldVal[i].substring(0 , dimFrames[i]-2);
        stampa.append(appoggio).append("  ");

      }
                
    }
  
    stampa.append(KSQL.lineSeparator);
    output.append(stampa.toString());
    
  }
  
  
}
