package BeldeRel;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.Pid;

import Utility.Debug;
import Utility.GestoreErroriGMR;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.RandomAccessFile;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class GMP {
  /**
   * A set bit marks a file identifier in use; GM_createFile takes the lowest clear bit, so
   * identifiers freed by GM_destroyFile are reused.
   */
  private static BitSet listaIdeLiberi=new BitSet();
  /**
   * Maps the key "path/bd/fileName" to that file's Integer identifier.
   */
  private static Hashtable SYSDB=new Hashtable();
  private static Hashtable nameToPath=new Hashtable();
  /**
   * Maps an Integer identifier to its open RandomAccessFile; only open files are present.
   */
  private static Hashtable idToFile=new Hashtable();

  public static void GM_start(){
    try{
      File thePath = new File("JRS_directory","$SYSDB$");
      FileInputStream  inStream    = new FileInputStream  (thePath);
      ObjectInputStream IN_SYSDB = new ObjectInputStream(inStream);
      // The three objects must be read in the same order GM_terminate writes them. idToFile is
      // always rebuilt empty because open handles are never saved.
      listaIdeLiberi = (BitSet)IN_SYSDB. readObject();
      SYSDB=(Hashtable)IN_SYSDB. readObject();
      nameToPath=(Hashtable)IN_SYSDB. readObject();
      idToFile=new Hashtable();
      inStream.close();
      IN_SYSDB.close();
    }
    catch (ClassNotFoundException e) { GestoreErroriGMR.ioError("GM_start"); }
    catch (FileNotFoundException e) {
/* significa che system data base non esiste */
      listaIdeLiberi=new BitSet();
      // No $SYSDB$ file yet, so start with empty tables.
      SYSDB=new Hashtable();
      nameToPath=new Hashtable();
      idToFile=new Hashtable();
    }
    catch (OptionalDataException e){ GestoreErroriGMR.ioError("GM_start"); }
    catch (IOException e) {          GestoreErroriGMR.ioError("GM_start"); }
  } /* fine GM_start () */

/**************************************************************************/
/*  AREA CREAZIONE DISTRUZIONE DI DATA BASE (directory)                   */
/**************************************************************************/
/** le data base vengono create in directory JRS_directory */
  public static void GM_createBD(String path, String bd){
    File thePath;
    if (Debug.level > 0){ Debug.stampa ("GM_createBD inizio"); }

    thePath = new File("JRS_directory", path);
    thePath = new File(thePath, bd);
    // Canonical paths are checked so that ".." in path or bd cannot reach outside JRS_directory.
    if (!dentroJRS(thePath)){ GestoreErroriGMR.ioError("GM_createBD"); return; }
    // mkdirs also creates missing parents. Its result is ignored, so the name is registered even
    // if the directory already existed.
    thePath.mkdirs();
   
    nameToPath.put(bd,path);
    if (Debug.level > 0){ Debug.stampa ("GM_createBD fine"); }
  } /*fine di GM_createBD*/

/** le data base vengono tolte in directory JRS_directory */
  public static void GM_destroyBD(String path, String bd){
    if (Debug.level > 0){ Debug.stampa ("GM_destroyBD"); }

    File thePath = new File("JRS_directory", path);
    File bdPath = new File(thePath, bd);
    boolean ritorno;
    String[] lista;

    if (!dentroJRS(bdPath)){ GestoreErroriGMR.ioError("GM_destroyBD"); return; }
    // list() returns null when bdPath is not a directory. Every entry must be registered in SYSDB,
    // or GM_destroyFile fails on it.
    lista = bdPath.list();

    for (int i=0; i< lista.length; i++){
      GM_destroyFile (path, bd, lista[i]);
    }
    ritorno = bdPath.delete();
    
    // The name stays registered if the directory could not be deleted.
    if (ritorno) nameToPath.remove(bd);
  } /*fine di GM_destroyBD*/

/**************************************************************************/
/*  AREA CREAZIONE DISTRUZIONE FILE e APERTURA CHIUSURA FILE              */
/**************************************************************************/
  public static void GM_createFile(String path, String bd, String fileName){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_createFile");}
      File thePath = new File("JRS_directory", path);
      thePath = new File(thePath, bd);
      thePath = new File(thePath, fileName);
      if (!dentroJRS(thePath)){ GestoreErroriGMR.ioError("GM_createFile"); return; }

      // Mode "rw" creates the file empty if it does not exist.
      RandomAccessFile fileNameFile = new RandomAccessFile(thePath, "rw");

/* Scorro listaIdeLiberi per trovare in indice libero */
      int  indice=0;
      while (listaIdeLiberi.get(indice)) indice++;
      listaIdeLiberi.set(indice);

/* SYSDB contiene una entry per ogni file */
      Object result=null;
      // A non-null result means the key was already registered; the new identifier replaces the
      // old one in SYSDB.
      result = SYSDB.put(path+"/"+bd+"/"+fileName,new Integer(indice));
      if (result!=null) System.out.println ("ERRORE in GM_crateFile si crea due volte il file  :   "+fileName);

      fileNameFile.close();
    }
    catch (IOException e) {GestoreErroriGMR.ioError("GM_createFile"); }
  } /*fine di GM_createFile*/

/**************************************************************************/
/*  AREA CREAZIONE DISTRUZIONE FILE e APERTURA CHIUSURA FILE              */
/**************************************************************************/
  public static void GM_destroyFile(String path, String bd, String fileName){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_destroyFile ");}
/* prendo realFileDescriptor avento path bd fileName come riferimento */
      int realFileDescriptor = ((Integer) SYSDB.get(path+"/"+bd+"/"+fileName)).intValue();
      RandomAccessFile filePointer = (RandomAccessFile) idToFile.get(new Integer(realFileDescriptor));
/* se il file e aperto la descrizione viene tolta dalla tabella e viene chiusa */
      if (filePointer!=null){
        filePointer.close();
        idToFile.remove(new Integer(realFileDescriptor));
      }
      File thePath = new File("JRS_directory", path);
      File theBd   = new File(thePath, bd);
      File tab     = new File(theBd, fileName);
      if (!dentroJRS(tab)){ GestoreErroriGMR.ioError("GM_destroyFile"); return; }
      filePointer = new RandomAccessFile(tab, "rw");

      // The page count is taken before deletion. Division floors, so 2500 bytes count as 2 pages.
      int pageNumber = (int)(filePointer.length()/1000L);
      filePointer.close();

      File onePath   = new File("JRS_directory", path);
      File twoPath   = new File(onePath, bd);
      File threePath = new File(twoPath, fileName);
      boolean ritorno = threePath.delete();

      if (ritorno){
/* indiceIdentificatore viene preso dal SYSDB */
        int indiceIdentificatore = ((Integer) SYSDB.get(path+"/"+bd+"/"+fileName)).intValue();
        listaIdeLiberi.clear(indiceIdentificatore);
        SYSDB.remove(path+"/"+bd+"/"+fileName);
        // Cached pages for this identifier are invalidated so that a later file reusing it does
        // not see them.
        for (int i=0; i<pageNumber; i++){
          Pid pid = new Pid(realFileDescriptor, i);
          GestoreDelBuffer.GB_invalidatePage(pid);
        }
      }
      else{ 
        System.out.println ("fallito tentativo di cancellare il file "+fileName);
      }
    }
    catch (IOException e) {GestoreErroriGMR.ioError("GM_destroyFile");}
  } /*fine di GM_destroyFile*/
/**************************************************************************/
/*  AREA APERTURA CHIUSURA FILE              */
/**************************************************************************/
  public static int GM_openFile(String path, String bd, String fileName){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_openFile inizio ");
      Debug.stampa("path "+path+" bd "+bd+" fileName "+fileName);}
      // An unregistered key throws NullPointerException here instead of returning -1.
      int identificatore =  ((Integer) SYSDB.get(path+"/"+bd+"/"+fileName)).intValue();
      if (Debug.level > 0){ Debug.stampa ("GM_openFile: prima di istruzione new File");
      Debug.stampa("identificatore "+identificatore);}
      File thePath = new File("JRS_directory", path);
      thePath = new File(thePath, bd);
      thePath = new File(thePath, fileName);
      if (!dentroJRS(thePath)){ GestoreErroriGMR.ioError("GM_openFile"); return -1; }
      if (Debug.level > 0){ Debug.stampa ("GM_openFile: prima di istruzione RandomAccessFile");}
      RandomAccessFile fileNameFilePointer = new RandomAccessFile(thePath, "rw");

/* quando si apre il file se era gia aperto si chiude il vecchio fileNameFilePointer */
      if (Debug.level > 0){ Debug.stampa ("GM_openFile: prima di istruzione (RandomAccessFile)idToFile.put");
      Debug.stampa("identificatore "+identificatore+" fileNameFilePointer "+fileNameFilePointer);}

      // At most one handle per identifier: reopening replaces the entry and closes the previous
      // handle.
      RandomAccessFile oldPointer = (RandomAccessFile)idToFile.put(new Integer(identificatore),fileNameFilePointer);
      if (Debug.level > 0){ Debug.stampa ("GM_openFile: dopo istruzione RandomAccessFile");}
      if (oldPointer!=null) oldPointer.close();
      if (Debug.level > 0){ Debug.stampa ("GM_openFile fine ritorna "+identificatore);}
      return identificatore;
    }
    catch (IOException e) {GestoreErroriGMR.ioError("GM_openFile (era initListaIdeLiberi??) "); return -1;}
  } /*fine di GM_openFile*/

/**************************************************************************/
/*  AREA APERTURA CHIUSURA FILE              */
/**************************************************************************/

/** Viene incapsulato nella classe Integer per creare un object di classe
Integer vedi HashTable nella parte destra*/
  public static void GM_closeFile(int fileIde){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_closeFile");}
      Integer ide = new Integer (fileIde);
      RandomAccessFile p = (RandomAccessFile)idToFile.get(ide);
/* Se p e diverso da null significa che il file e aperto */
      if (p!=null) p.close();
      idToFile.remove(ide);
    }
    catch (IOException e) {GestoreErroriGMR.ioError("GM_closeFile");}
  } /*fine di GM_closeFile*/

/**************************************************************************/
/*  AREA LETTURA SCRITTURA E AGGIUNTA DI PAGINA       */
/**************************************************************************/
  public static String GM_readBlock(Pid id){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_readPage inizio e pid "+id.toString()); }
      char[]  paginaDati=new char[500];
      String  paginaDatiString;
      int identificatore = id.getFileIde();
      RandomAccessFile filePointer;
      // The file must already be open, or filePointer is null.
      filePointer = (RandomAccessFile) idToFile.get(new Integer(identificatore));
      // Pages are 1000 bytes apart; page 3 starts at byte 3000.
      long p = id.getPageNumber() * 1000;
      filePointer.seek(p);
      if (Debug.level > 0){ Debug.stampa ("GM_readPage lettura di PAGE_SIZE 500"); }
/*Una pagina di 500 caratteri occupa 1000 byte sul file*/
      for (int i=0; i< 500; i++) {
        // readChar reads 2 bytes, so 500 chars fill one 1000-byte page. Reading past the end of
        // the file throws EOFException, and the method returns "".
        paginaDati[i] = filePointer.readChar();
      }
      paginaDatiString = new String(paginaDati);
      if (Debug.level > 0){ Debug.stampa ("GM_readPage fine con pagina  "+paginaDatiString);  
       Debug.stampa (paginaDatiString); }
      return paginaDatiString;
    }
    catch (IOException e) { GestoreErroriGMR.ioError("GM_readPage");
    return "";
    }
  } /*fine di GM_readPage*/

/**************************************************************************/
/*  AREA LETTURA SCRITTURA E AGGIUNTA DI PAGINA       */
/**************************************************************************/
/** Se il file non e aperto lo apre, scrive la pagina e poi lo richiude */
  public static void GM_writeBlock(Pid id, String pagina){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_writePage: inizio e parametri pid e pagina");
      Debug.stampa(id.toString()); Debug.stampa(pagina);}

      boolean trovato=false; 
      String currentKey = null;
      Integer currentIde = null;

      int identificatore = id.getFileIde();

      RandomAccessFile filePointer = (RandomAccessFile)idToFile.get(new Integer(identificatore));
      // trovato also records that the file was opened here, so it is closed again after the write.
      if (filePointer==null){ /* chiamata senza open (file gia' chiuso) */
        Enumeration chiavi = SYSDB.keys();
        // The identifier must be in SYSDB, or nextElement throws once the keys run out.
        while (!trovato){
          currentKey=(String)chiavi.nextElement();
          currentIde=(Integer)SYSDB.get(currentKey);
          if (currentIde.intValue()==identificatore) trovato=true;
        }
        // The key is split back into three tokens. This relies on path, bd and fileName being
        // non-empty and free of "/".
        StringTokenizer strTok = new StringTokenizer (currentKey,"/");
        String path=strTok.nextToken();
        String bd=strTok.nextToken();
        String fileName=strTok.nextToken();
        if (Debug.level > 0){ Debug.stampa ("GM_writePage: chiama GM_openFile di "); Debug.stampa("path "+path+" bd "+bd+" fileName "+fileName);}
        GM_openFile(path,bd,fileName);
        filePointer = (RandomAccessFile)idToFile.get(new Integer(identificatore));
      }
      long p = id.getPageNumber() * 1000;
      filePointer.seek(p);
      // writeChars writes 2 bytes per char. Only a 500-char page fills its slot exactly, and the
      // length is not checked here.
      filePointer.writeChars(pagina);
      if (trovato) GM_closeFile(identificatore);
      if (Debug.level > 0){ Debug.stampa ("GM_writePage: fine "); }
    }
    catch (IOException e) { GestoreErroriGMR.ioError("GM_writePage"); }
  }

/**************************************************************************/
/*  AREA LETTURA SCRITTURA E AGGIUNTA DI PAGINA       */
/**************************************************************************/
  public static int GM_getNPage(int fileIde){
    try{
      int identificatore = fileIde;
      RandomAccessFile filePointer;
      filePointer = (RandomAccessFile) idToFile.get(new Integer(identificatore));
      // Floor of length/1000. The file must be open.
      int pageNumber = (int)(filePointer.length()/1000L);
      return pageNumber;
    }
    catch (IOException e) {GestoreErroriGMR.ioError("GM_getPageNumber");
    return -1;
    }
   } /*fine di GM_getNPage*/

/**************************************************************************/
/*  AREA LETTURA SCRITTURA E AGGIUNTA DI PAGINA       */
/**************************************************************************/
  public static Pid GM_newBlock(int fileIde, String pagina){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_newPage e pagina "+fileIde);
      Debug.stampa(pagina);}
      int identificatore = fileIde;

      RandomAccessFile filePointer;
      filePointer = (RandomAccessFile) idToFile.get(new Integer(identificatore));
      // The page is appended at the current end of the file. A length of 3000 gives page number 3,
      // which is computed before writing.
      long position = filePointer.length();
      filePointer.seek(position);
      Pid pid = new Pid((int)fileIde,(int)(position/1000L));
      filePointer.writeChars(pagina);

      if (Debug.level > 0){ Debug.stampa ("GM_newPage fine e pid "+pid.toString()); }
      return pid;
    }
    catch (IOException e) { GestoreErroriGMR.ioError("GM_newPage");
    return null;
    }
  } /*fine di GM_newPage*/

/**************************************************************************/
/*  AREA TERMINAZIONE                 */
/**************************************************************************/

/** Salva il system data base sul file $SYSDB$ e rilascia le tabelle.*/
  public static void GM_terminate(){
    try{
      if (Debug.level > 0){ Debug.stampa ("GM_terminate: inizio");}
      File thePath = new File("JRS_directory","$SYSDB$");
      FileOutputStream  outSteam      = new FileOutputStream(thePath);
      ObjectOutputStream OUT_SYSDB    = new ObjectOutputStream(outSteam);
      // The write order must match the read order in GM_start.
      OUT_SYSDB.writeObject(listaIdeLiberi);
      OUT_SYSDB.writeObject(SYSDB);
      OUT_SYSDB.writeObject(nameToPath);
      // After this, other GMP calls fail until GM_start runs again.
      listaIdeLiberi=null;
      SYSDB=null;
      nameToPath=null;
/*Per sicurezza ci si assicura che le informazioni sono scritte sul file system*/
      OUT_SYSDB.close();
      outSteam.close();
    }
    catch (IOException e){  GestoreErroriGMR.ioError("GM_terminate"+e);}

  } /*fine di GM_terminate*/

/**************************************************************************/
/*  AREA  DEL SYSTEM DATA BASE */
/**************************************************************************/
  public static boolean GM_SYSDB_isIn(String dbName){ return nameToPath.containsKey(dbName); }

/**  ritorna un elenco dei database    */
  public static Enumeration GM_SYSDB_showDB(){ return nameToPath.keys();  }

/** ritorna un elenco delle tabelle e viste del database    */
  public static String[] GM_SYSDB_showDBTables(String dbPath, String dbName){
    // A null dbPath gives an empty array. list() returns null if the path is not a directory.
    if (dbPath==null) return new String[0];
    File thePath = new File("JRS_directory", dbPath);
    thePath = new File(thePath, dbName);
    if (!dentroJRS(thePath)) return new String[0];
    return thePath.list();
  }

/** verifica che il percorso ricada dentro JRS_directory */
  private static boolean dentroJRS(File f){
    try{
      String base = new File("JRS_directory").getCanonicalPath();
      String target = f.getCanonicalPath();
      // The separator is appended so that a sibling such as "JRS_directory2" is not accepted as
      // inside.
      return target.equals(base) || target.startsWith(base + File.separator);
    }
    catch (IOException e) { return false; }
  }

/**  viene usata per creare il data base nuvo*/
  public static void GM_SYSDB_addInfo(String dbName, String path){
    // An existing name is overwritten with the new path.
    nameToPath.put(dbName,path);
  }

/**  non viene usata*/
  private static void GM_SYSDB_removeInfo(String dbName){
    nameToPath.remove(dbName);
  }

  public static String GM_SYSDB_getInfo(String dbName){
    return (String)(nameToPath.get(dbName));
  } /*fine di GM_SYSDB_getInfo*/
}
