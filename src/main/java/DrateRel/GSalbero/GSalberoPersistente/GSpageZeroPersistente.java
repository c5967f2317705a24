/*
 * Holds a tree's dictionary page and converts it to and from a text page. The page holds flags,
 * counters, size limits, key attributes, the root Pid and the head of a free-page list. The parser
 * reads tokens in the same order toString writes them, starting after the leading type identifier.
 * Each public update method delegates to the superclass and marks the page dirty. Freed node pages
 * form a singly linked list through their parent field: GSPZ_addToFreeList pushes onto
 * paginaLibera. GSPZ_allocaNodo pops a page through GSPZ_getFreePage, or asks the memory manager
 * for a new page when the list is empty.
 */
package DrateRel.GSalbero.GSalberoPersistente;

import TorvoLor.Pid;

import DrateRel.GSalbero.GSattributo;
import DrateRel.GSalbero.GSconstants;
import DrateRel.GSalbero.GSnodePage;
import DrateRel.GSalbero.GSpageZero;

import Utility.Debug;
import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;


public abstract class GSpageZeroPersistente extends GSpageZero {

    /**
     * Root location as read from the page or set by GSPZ_updRoot; toString writes the root node's
     * own Pid instead.
     */
    private Pid rootPid;
    /**
     * Head of the free-page list, null when empty; the parent field of each free page points to
     * the next one.
     */
    private Pid paginaLibera;

public GSpageZeroPersistente(StringTokenizer paginaComeStringa,
                             Pid pid) {
  stringToGSpageZeroPersistente(paginaComeStringa, pid);
}

/**
 * The tokenizer must already be past the type identifier that toString writes first; the remaining
 * tokens are read strictly in toString's order.
 */
public void stringToGSpageZeroPersistente (StringTokenizer strDaPage, Pid pid) {
  if (Debug.level > 0)
    Debug.stampa("stringToDizionario inizio ");
  updCurrentPid(pid);
  int carInt = Integer.parseInt(strDaPage.nextToken());
  // Flags are stored as integers, 1 meaning true and any other value false; the super calls skip
  // this class's overrides, so parsing does not mark the page dirty.
  if (carInt==1)
    super.GSPZ_updOrdinato(true);
  else
    super.GSPZ_updOrdinato(false);
  carInt = Integer.parseInt(strDaPage.nextToken());
  if (carInt==1)
    super.GSPZ_updUnico(true);
  else
    super.GSPZ_updUnico(false);
  carInt = Integer.parseInt(strDaPage.nextToken());
  if (carInt==1)
    super.GSPZ_updCaricato(true);
  else
    super.GSPZ_updCaricato(false);

  super.GSPZ_updNumeroChiavi(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updNumeroEnnuple(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updNumeroFoglie(Integer.parseInt(strDaPage.nextToken()));

  int paginaLiberaRelId=Integer.parseInt(strDaPage.nextToken());
  int paginaLiberaPageNumber=Integer.parseInt(strDaPage.nextToken());
  // A page number of 0 means no free page, matching the two zeros toString writes for a null head.
  if (paginaLiberaPageNumber != 0)
    paginaLibera = new Pid (paginaLiberaRelId,paginaLiberaPageNumber);
  else
    paginaLibera=null;

  int rootRelId = Integer.parseInt(strDaPage.nextToken());
  int rootPageNumber=Integer.parseInt(strDaPage.nextToken());
  // Same rule for the root: page 0 holds this dictionary, so page number 0 means there is no root.
  if (rootPageNumber != 0)
    rootPid = new Pid(rootRelId, rootPageNumber);
  else
    rootPid=null;


  super.GSPZ_updMinSize(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updMaxSize(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updMinEntry(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updMaxEntry(Integer.parseInt(strDaPage.nextToken()));
  super.GSPZ_updKeySize(Integer.parseInt(strDaPage.nextToken()));
  // All attributes arrive as one token, split into records by RECORD_DLM; each record is then
  // split on "#" for the subclass's GSPZ_creaAttributo.
  String listaAttributi = strDaPage.nextToken();
  StringTokenizer strAttributi = new StringTokenizer(listaAttributi,K.RECORD_DLM);
  int numAttributi = strAttributi.countTokens();
  Vector vettTemp = new Vector();
  GSattributo temp;
  super.GSPZ_updAttributi(new Vector());
  for (int i=0; i<numAttributi; i++)
  {
    String s = strAttributi.nextToken();
    StringTokenizer strAttr = new StringTokenizer(s,"#");
    temp = GSPZ_creaAttributo(strAttr);
    vettTemp.addElement(temp);
  }
  super.GSPZ_updAttributi(vettTemp);
  if (Debug.level > 0)
    Debug.stampa("stringTodizionario fine ");
}

public String toString() {

  StringBuffer ris = new StringBuffer();
  ris.append(getIdePageZero() + K.DATA_DLM);

  // Flags are written as 1 or 0, which the parser turns back into true or false.
  if (GSPZ_getOrdinato())
    ris.append(K.fixedString(String.valueOf(1), 5) + K.DATA_DLM);
  else
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);

  if (GSPZ_getUnico())
    ris.append(K.fixedString(String.valueOf(1), 5) + K.DATA_DLM);
  else
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);

  if (GSPZ_getCaricato())
    ris.append(K.fixedString(String.valueOf(1), 5) + K.DATA_DLM);
  else
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);

  ris.append(K.fixedString(String.valueOf(GSPZ_getNumeroChiavi()), 5) + K.DATA_DLM);
  ris.append(K.fixedString(String.valueOf(GSPZ_getNumeroEnnuple()), 5) + K.DATA_DLM);
  ris.append(K.fixedString(String.valueOf(GSPZ_getNumeroFoglie()), 5) + K.DATA_DLM);

    if (paginaLibera != null){
      ris.append(K.fixedString(String.valueOf(paginaLibera.getFileIde()), 5) + K.DATA_DLM);
      ris.append(K.fixedString(String.valueOf(paginaLibera.getPageNumber()), 5) +K.DATA_DLM);
    }
    else {
      ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
      ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
    }

    // The root is written from the root node's own current Pid, not from rootPid.
    if(GSPZ_getRoot() != null ) {
      ris.append(K.fixedString(String.valueOf(GSPZ_getRoot().getCurrentPid().getFileIde()), 5) + K.DATA_DLM);
      ris.append(K.fixedString(String.valueOf(GSPZ_getRoot().getCurrentPid().getPageNumber()),5) + K.DATA_DLM);
    }
    else {
      ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
      ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
    }
    ris.append(K.fixedString(String.valueOf(GSPZ_getMinSize()), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf(GSPZ_getMaxSize()), 5) + K.DATA_DLM);

    ris.append(K.fixedString(String.valueOf(GSPZ_getMinEntry()), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf(GSPZ_getMaxEntry()), 5) + K.DATA_DLM);

    ris.append(K.fixedString(String.valueOf(GSPZ_getKeySize()), 5) + K.DATA_DLM);

    // An empty attribute list still writes one record delimiter and reports an error on standard
    // output.
    if (GSPZ_getAttributi().size() != 0) {
      for (int i=0; i<GSPZ_getAttributi().size(); i++ ) {
        GSattributo ele = (GSattributo) GSPZ_getAttributi().elementAt(i);
        String sr = ele.toString();
        ris.append(sr + K.RECORD_DLM);
      }
    }
    else {
      ris.append(K.RECORD_DLM );
      System.out.println("ERRORE NELLA MEMEORIZZAZIONE DEL DIZIONARIO");
    }
    K.extendToPageSize(ris);
    return ris.toString();
}


public abstract String getIdePageZero();

public Pid GSPZ_getRootPid() {
  return rootPid;
}

public Pid GSPZ_getPaginaLibera() {
  return paginaLibera;
}
public void GSPZ_updPaginaLibera(Pid _paginaLibera) {
  paginaLibera = _paginaLibera;
  setDirty();
}

public void GSPZ_updOrdinato(boolean _ordinato) {
  super.GSPZ_updOrdinato(_ordinato);
  setDirty();
}

public void GSPZ_updUnico(boolean _unico) {
  super.GSPZ_updUnico(_unico);
  setDirty();
}

public void GSPZ_updCaricato(boolean _caricato) {
  super.GSPZ_updCaricato(_caricato);
  setDirty();
}

public void GSPZ_updNumeroFoglie(int _numeroFoglie){
  super.GSPZ_updNumeroFoglie(_numeroFoglie);
  setDirty();
}

public void GSPZ_updNumeroChiavi(int _numeroChiavi) {
  super.GSPZ_updNumeroChiavi(_numeroChiavi);
  setDirty();
}

public void GSPZ_updNumeroEnnuple(int _numeroEnnuple) {
  super.GSPZ_updNumeroEnnuple(_numeroEnnuple);
  setDirty();
}

public void GSPZ_updAttributi(Vector _attributi) {
  super.GSPZ_updAttributi(_attributi);
  setDirty();
}

/**
 * rootPid is taken from the root after the superclass stores it, so both name the same page.
 */
public void GSPZ_updRoot(GSnodePage _root) {
  super.GSPZ_updRoot(_root);
  rootPid = GSPZ_getRoot().getCurrentPid();
  setDirty();
}

public void GSPZ_updMaxSize(int _maxSize) {
  super.GSPZ_updMaxSize(_maxSize);
  setDirty();
}

public void GSPZ_updMinSize(int _minSize) {
  super.GSPZ_updMinSize(_minSize);
  setDirty();
}

public void GSPZ_updMinEntry(int _minEntry) {
  super.GSPZ_updMinEntry(_minEntry);
  setDirty();
}

public void GSPZ_updMaxEntry(int _maxEntry) {
  super.GSPZ_updMaxEntry(_maxEntry);
  setDirty();
}

public void GSPZ_updKeySize(int _keySize) {
  super.GSPZ_updKeySize(_keySize);
  setDirty();
}

/**
 * Pushes node onto the free list: its entry count is set to zero, its brother link is cleared, the
 * old head becomes its parent and its free size is reset, and then it becomes the new head. The
 * old head is fetched only to pass its Pid, and is unpinned afterwards. Example: freeing C when
 * the list is A then B gives C, A, B.
 */
public void GSPZ_addToFreeList(GSnodePage node){
  GSnodePage tempNode;
  if (paginaLibera != null)
    tempNode = (GSnodePagePersistente) GStoGestoreMemoria.getAndPinPage(paginaLibera);
  else
    tempNode=null;
  node.setNumEntries(0);
  node.setBrother(null);
  node.setParent(tempNode);
  node.setFreeSize(node.getMaxSize()-GSconstants.GSnodeHeaderSize);
  paginaLibera = ((GSnodePagePersistente) node).getCurrentPid();
  if (tempNode != null)
    tempNode.unpinNode();
  setDirty();
}

/**
 * With an empty list, gets a new page in this dictionary's file with the given type identifier.
 * Otherwise it reuses the head page, reset to level 0 with no entries, no links and full free
 * space, because it still holds its free-list link and old header values.
 */
public GSnodePage GSPZ_allocaNodo(String tipo) {
  if (paginaLibera == null)
   return (GSnodePagePersistente) GStoGestoreMemoria.getNewPage(getCurrentPid().getFileIde(),tipo);
  else {
    GSnodePagePersistente tempNode = (GSnodePagePersistente) GSPZ_getFreePage();
    tempNode.setLevel(0);
    tempNode.setNumEntries(0);
    tempNode.setParent(null);
    tempNode.setBrother(null);
    tempNode.setFreeSize(tempNode.getMaxSize()-GSconstants.GSnodeHeaderSize);
    return tempNode;
  }
}

/**
 * Pops the head: the fetched page's parent Pid becomes the new head, or null when it was the last
 * page. The page is marked dirty before the check because paginaLibera may change, and the
 * returned page is not unpinned here.
 */
private GSnodePage GSPZ_getFreePage () {
  setDirty();
    if (paginaLibera == null)
      return null;
    else {
      GSnodePage tempNode = (GSnodePagePersistente) GStoGestoreMemoria.getAndPinPage(paginaLibera);

      // getParent fetches the next free page only to read its Pid.
      GSnodePagePersistente tempParent = (GSnodePagePersistente) tempNode.getParent();

      if (tempParent != null){
        paginaLibera = tempParent.getCurrentPid();
        tempParent.unpinPage();
      } else
          paginaLibera = null;

      return tempNode;
    }
}

public abstract GSattributo GSPZ_creaAttributo (StringTokenizer strAttributo);

}
