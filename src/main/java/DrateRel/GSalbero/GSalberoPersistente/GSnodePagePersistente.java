/*
 * Converts a tree node to and from a text page: header fields, then parent and brother Pids, then
 * one record per entry. Parent and brother links are kept as Pids and turned back into pages on
 * demand through getAndPinPage. Parsing takes the key attributes from page 0 of the same file,
 * builds each entry with the subclass's creaEntry, and then calls decompressKey. Each mutating
 * setter, insert and delete delegates to the superclass and then marks the page dirty.
 */
package DrateRel.GSalbero.GSalberoPersistente;

import GestoreBuffer.GestoreDelBuffer;

import TorvoLor.Pid;

import DrateRel.GSalbero.GS;
import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSnodePage;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;


public abstract class GSnodePagePersistente extends GSnodePage {

    public GSnodePagePersistente() {}
    public GSnodePagePersistente(StringTokenizer paginaComeStringa,
                               Pid pid) {
        stringToGSnode(paginaComeStringa, pid);
    }


public GSnodePage getParent () {
  if (parent==null)
    return null;
  return (GSnodePagePersistente) GStoGestoreMemoria.getAndPinPage ((Pid) parent);
}
public GSnodePage getBrother(){
  if (brother==null)
    return null;
  return (GSnodePagePersistente) GStoGestoreMemoria.getAndPinPage ((Pid) brother);
};

public String toString() {
  StringBuffer ris = new StringBuffer();

  // The node type identifier is written first but stringToGSnode does not read it, so the
  // tokenizer given to the constructor must already be past it.
  ris.append(getIdeNodePage() + K.DATA_DLM);

  ris.append(K.fixedString(String.valueOf(getLevel()), 5) + K.DATA_DLM);

  ris.append(K.fixedString(String.valueOf(getNumEntries()), 5) + K.DATA_DLM);

  ris.append(K.fixedString(String.valueOf(getFreeSize()), 5) + K.DATA_DLM);

  // A missing parent is written as file 0, page 0, and the parser reads it back as null because
  // its page number is 0.
  if (parent != null){
    ris.append(K.fixedString(String.valueOf(((Pid)parent).getFileIde()), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf(((Pid)parent).getPageNumber()), 5) + K.DATA_DLM);
  }
  else {
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
  }

  // Only level 0 nodes keep a brother link; other levels always write zeros and so reload with a
  // null brother.
  if ( ( brother != null) && ( getLevel() == 0) ) {
    ris.append(K.fixedString(String.valueOf(((Pid)brother).getFileIde()), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf( ((Pid)brother).getPageNumber()), 5) + K.DATA_DLM);
  }
  else {
    ris.append(K.fixedString(String.valueOf(0), 5) + K.DATA_DLM);
    ris.append(K.fixedString(String.valueOf(0), 5) +  K.DATA_DLM);
  }

  if (getNumEntries() != 0){
    for ( int i=0; i<getNumEntries(); i++ ) {
      GSentryPersistente ele = (GSentryPersistente) getEntries().elementAt(i);
      String sr= ele.toString();
      ris.append(sr + K.RECORD_DLM );
    }
  }
  else
    ris.append(K.RECORD_DLM );


  K.extendToPageSize(ris);
  return ris.toString();
};

public abstract GSentryPersistente creaEntry ( StringTokenizer st, Vector attributi, int _livello);

public boolean like (Object other) {
  // Two nodes are alike when this node's current Pid equals the given object, which must be a Pid.
  return getCurrentPid().equal((Pid)other);
}

private void stringToGSnode (StringTokenizer strDaPage, Pid pid) {
  int valUno=0;
  int valDue=0;
  super.setLevel(Integer.parseInt(strDaPage.nextToken()));

  super.setNumEntries(Integer.parseInt(strDaPage.nextToken()));

  super.setFreeSize(Integer.parseInt(strDaPage.nextToken()));

  valUno=Integer.parseInt(strDaPage.nextToken());
  valDue=Integer.parseInt(strDaPage.nextToken());
  // A page number of 0 means no link, matching the zeros toString writes for a null link.
  if (valDue != 0)
    parent = new Pid (valUno,valDue);
  else
    parent = null;

  valUno=Integer.parseInt(strDaPage.nextToken());
  valDue=Integer.parseInt(strDaPage.nextToken());
  if (valDue != 0)
    brother = new Pid (valUno,valDue);
  else
    brother = null;

  String listaEntries = strDaPage.nextToken();

  int dimInts = listaEntries.length();
  // The current Pid must be set before the dictionary lookup, because the dictionary Pid takes its
  // file id from it.
  updCurrentPid(pid);

  // page 0 of the file holds the dictionary with the key attributes
  Pid dizionarioPid = new Pid(getCurrentPid().getFileIde(),0);
  GSpageZeroPersistente dizionario = (GSpageZeroPersistente) GStoGestoreMemoria.getAndPinPage(dizionarioPid);

  Vector attributi = dizionario.GSPZ_getAttributi();
  // The dictionary is unpinned as soon as its attribute vector is taken; the vector reference is
  // kept and used for entry parsing.
  GestoreDelBuffer.GB_unpinPage(dizionarioPid);

  StringTokenizer strEntries = new StringTokenizer(listaEntries, K.RECORD_DLM);

  super.setEntries(new Vector());
  // Exactly getNumEntries records are read, so the header count must not exceed the records
  // present, or nextToken throws NoSuchElementException.
  for (int i=0; i<getNumEntries(); i++) {
    String s = strEntries.nextToken();
    StringTokenizer strEntry = new StringTokenizer(s, "\ufffd");
    GSentryPersistente temp = creaEntry(strEntry,attributi,getLevel());
    getEntries().addElement(temp);
  }
  // Runs once, after every entry of the node has been built.
  decompressKey(attributi);
}

public abstract void decompressKey (Vector attributi);

public void unpinNode () {
  GStoGestoreMemoria.unpinPage(getCurrentPid());
}

/**
 * Stores only the Pid of the given node, which getParent later turns back into a page; null clears
 * the link.
 */
public void setParent(Object _parent) {
  if (_parent==null){
    parent = _parent;
  }
  else
    parent = ((GSnodePagePersistente)_parent).getCurrentPid();
  setDirty();
}

public void setBrother(Object _brother) {
  if (_brother==null)
    brother = _brother;
  else
    brother = ((GSnodePagePersistente)_brother).getCurrentPid();
  setDirty();
}

public void setLevel(int _level) {
  super.setLevel(_level);
  setDirty();
}

public void setFreeSize(int _freeSize) {
  super.setFreeSize(_freeSize);
  setDirty();
}
public void setNumEntries(int _numEntries) {
  super.setNumEntries(_numEntries);
  setDirty();
}

public void setEntries(Vector _entries) {
  super.setEntries(_entries);
  setDirty();
}

public GSnodePage newNode (int _level,  GS gs) {

  GSnodePagePersistente node2 = (GSnodePagePersistente) ((GSpageZeroPersistente) gs.getPageZero()).
                                        GSPZ_allocaNodo(getIdeNodePage());
  node2.setLevel(_level);
  // Usable space is the maximum size minus the header, e.g. a 4096 maximum and a 32 header leave
  // 4064.
  node2.setFreeSize(node2.getMaxSize()-GSnodeHeaderSize);
  return node2;
}

public abstract String getIdeNodePage();

public void insert(GSentry newElement, GS gs) {
  super.insert(newElement, gs);
  setDirty();
}
public void delete(int posizione) {
  super.delete(posizione);
  setDirty();
}

}
