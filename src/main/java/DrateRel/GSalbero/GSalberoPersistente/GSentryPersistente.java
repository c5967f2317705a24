/*
 * Converts one tree entry to and from delimited text tokens, and turns its child pointer into a
 * page on demand. When parsed at a non-zero level, an entry gets a child Pid from two integer
 * tokens. Any parsed entry may also get a data Rid from two trailing tokens, but toString writes
 * the Rid only at level 0. The subclass's creaKey parses the key.
 */
package DrateRel.GSalbero.GSalberoPersistente;

import TorvoLor.Pid;
import TorvoLor.Rid;

import DrateRel.GSalbero.GSentry;
import DrateRel.GSalbero.GSkey;
import DrateRel.GSalbero.GSnodePage;

import Utility.K;

import java.util.StringTokenizer;
import java.util.Vector;


public abstract class GSentryPersistente extends GSentry {

public GSentryPersistente() {}
public GSentryPersistente (Pid _ptr, GSkey _key) {
    super (0,_ptr);
    setKey (_key);
}
public GSentryPersistente(GSkey _key, Object _data) {
    super(_data);
    setKey(_key);
}
public GSentryPersistente (StringTokenizer strDaPage, Vector attributi, int _level) {
  stringToGSentry ( strDaPage, attributi, _level);
}

@Override
public GSnodePage getPtr() {
  if (ptr==null)
    return null;
  // The stored pointer is a Pid, not a node, so each call fetches the child page through
  // getAndPinPage.
  return (GSnodePagePersistente) GStoGestoreMemoria.getAndPinPage ((Pid)ptr);
}


 private void stringToGSentry (StringTokenizer strDaPage, Vector attributi, int _level) {
   int valUno=0;
   int valDue=0;

  setLevel(_level);

   // Level 0 entries have no child pointer, so the two pointer tokens are present only for entries
   // at other levels.
   if (getLevel() != 0) {
     valUno= Integer.parseInt(strDaPage.nextToken());
     valDue=Integer.parseInt(strDaPage.nextToken());
     setPtr(new Pid (valUno, valDue));
   }
   else
     setPtr(null);

   String listaAttributi = strDaPage.nextToken();
   StringTokenizer strAttributi = new StringTokenizer(listaAttributi, "#");
   setKey(creaKey(strAttributi, attributi));

   // The Rid is optional: an entry with no tokens left gets null data.
   if(strDaPage.hasMoreTokens()) {
     valUno= Integer.parseInt(strDaPage.nextToken());
     valDue= Integer.parseInt(strDaPage.nextToken());
     setData(new Rid (valUno,valDue));
   }
   else
    setData(null);
};


public String toString() {
  StringBuffer ris = new StringBuffer();
  if (getLevel() != 0) {
    ris.append(K.fixedString(String.valueOf(((Pid)ptr).getFileIde()), 5) + "\ufffd");
    ris.append(K.fixedString(String.valueOf(((Pid)ptr).getPageNumber()), 5) + "\ufffd");
  }
  ris.append( getKey().toString() + "\ufffd" );
  if (getLevel() == 0) {
    ris.append(K.fixedString(String.valueOf(((Rid)getData()).getPageNumber()), 5) + "\ufffd");
    ris.append(K.fixedString(String.valueOf(((Rid)getData()).getPosizione()), 5) + "\ufffd");
  }
  return ris.toString();
}


public abstract GSkeyPersistente creaKey (StringTokenizer strDaPage, Vector attributi );

}
