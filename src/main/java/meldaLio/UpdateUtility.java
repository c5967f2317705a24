package meldaLio;

import GestConc.DeadlockException;

import TorvoLor.GenericHeapFile;
import TorvoLor.GestoreRecord.Record;
import TorvoLor.Rid;

import DrateRel.BTalberoPersistente.Index;

import GestoreIteratori.IteratoriIndiciB.ScanIndex;

import Utility.K;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSFOREIGNKEYS;
import catalog.GC_SYSINDEXS;
import catalog.GC_SYSKEYS;
import catalog.GC_SYSREF;

import java.util.Vector;

/**
 * Questa classe contiene metodi che controllano l'integrità referenziale
 * tra tuple inserite, cancellate e aggiornate.
 * Include anche metodi di inserimento, cancellazione ed aggiornamento tupla
 * in un heap file con gestione dell'indice.
 * Le politiche sulle chiavi referenziate sono N, C, S.
 */
public class UpdateUtility {

    /**
     * Inserts rec into the heap file of tabName, then adds its key to every index on the table. If
     * any index insertion fails, the record just written is removed from the heap again.
     */
    public static void doInsert(String tabName, Record rec) throws Exception {
        Vector attributes = GC_SYSCOLS.getAttrRel(tabName);
        GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);

        // The Rid has to exist before indexing, since every index entry pairs the key values with
        // this Rid.
        Rid rid = rel.HF_insertRecord(rec);

        Vector indiciSuTab = GC_SYSINDEXS.getAllIndexs(tabName);//indici definiti sulla tabella
        // With no indexes the index step is skipped. A true result means one index refused the
        // key: the heap record is removed and the error ends the statement, whose undo also takes
        // back the keys already added to the earlier indexes.
        if (indiciSuTab.size() != 0)
            if (InsertElInIndex(rid, rec, indiciSuTab, attributes)) { //se un inserimento nell'indice fallisce, cancella tupla
                rel.HF_deleteRecord(rid);
                Errors.execError("INSERT Failure: An index refuses the key of the new record");
            }
        rel.HF_close();

    }

    /**
     * True when the insert keeps the primary key unique. That is the case when the table has no
     * primary key (empty name) or when rec's key values are not yet in the primary key index.
     */
    public static boolean testPkeyOnInsert(String tabName, Record rec) throws Exception {//controllo sulla chiave primaria al momento dell'insert
        String nameKey = GC_SYSINDEXS.getPrimaryKey(tabName);//nome della chiave primaria
        if (nameKey.equals(""))//se non definita,ritorna vero
            return true;
        Vector keyAttrs = GC_SYSKEYS.getColName(nameKey);//vettore nomi attributi dell'indice
        // Values come in the order GC_SYSKEYS lists the key columns, and keyIsInIdx compares them
        // in that order.
        Vector valPK = getValAttr(keyAttrs, tabName, rec);//valori degli attributi nella chiave
        if (keyIsInIdx(nameKey, valPK))//ok se la chiave non è già presente nell'indice
            return false;
        else
            return true;
    }

    /**
     * Checks every index returned as unique and stops at the first one that already holds rec's
     * values. testUkeyOnUpdate removes the primary key name from this same list, so here the
     * primary key index is checked too. With no unique indexes the result is true.
     */
    public static boolean testUkeyOnInsert(String tabName, Record rec) throws Exception {//controllo su chiavi uniche all'insert
        Vector ukPkIdxNames = GC_SYSINDEXS.getUniqueIndexs(tabName);//rileva tutti i nomi degli indici unique
        Vector keyAttrs = new Vector();
        String nameKey;
        Vector valPK;
        boolean test = true;
        for (int i = 0; i < ukPkIdxNames.size(); i++) {
            nameKey = (String) ukPkIdxNames.elementAt(i);
            keyAttrs = GC_SYSKEYS.getColName(nameKey);
            valPK = getValAttr(keyAttrs, tabName, rec);
            if (keyIsInIdx(nameKey, valPK)) {
                test = false;
                break;
            }
        }
        return test;
    }

    /**
     * A foreign key with K.NULL_FLD in any component is not checked at all, so partly null keys
     * are accepted. Every other foreign key must find its values in the referenced index. True
     * when the table has no foreign keys.
     */
    public static boolean testFkeyOnInsert(String tabName, Record rec) throws Exception {//controllo sulla chiave foreign al momento dell'insert
        String fkName;
        Vector keyAttrs = new Vector();
        String nameIdxPK;
        Vector keyForeign = GC_SYSREF.getNameFKeys(tabName);
        Vector valFK;
        boolean test = true;
        for (int i = 0; i < keyForeign.size(); i++) {
            //per ognuna delle chiavi FK della relazione in questione
            fkName = (String) keyForeign.elementAt(i);//nome chiave FK
            keyAttrs = GC_SYSFOREIGNKEYS.getColName(fkName);//sequenza dei nomi degli attributi nella FK

            valFK = getValAttr(keyAttrs, tabName, rec);//recupera i valori della FK nel record
            //verifica che nessuna componente abbia valore nullo
            if (!valFK.contains(K.NULL_FLD)) {//se campi non nulli

                // Field 4 of the GC_SYSREF row names the referenced index. valFK is looked up
                // there, so its column order must match that index's key order.
                nameIdxPK = GC_SYSREF.getInfo(fkName).getField(4);//recupera il nome dell'indice corrispondente
                //verifica ora che il vettore valFK sia presente il PK
                if (!keyIsInIdx(nameIdxPK, valFK)) {//se il valore della FK non esiste, test fallito
                    test = false;
                    break;
                }

            }
        }
        return test;
    }

    /**
     * Checks whether deleting rec would break a referencing table, following each foreign key's
     * policy. N fails on any referencing row, S is not checked, and C recurses into each
     * referencing row. firstTab and firstRid identify the row the delete started from. A reference
     * from that same row is ignored, so a row that references itself neither blocks its own delete
     * nor recurses into itself; a cascaded row that references itself is not recursed into either.
     */
    public static boolean testDelete(String tabName, Record rec,
                                     String firstTab, Rid firstRid) throws Exception {
        //se i riferimenti ci sono, fare il test della politica di delete. Se N, fallito (salvo stesso Rid della tupla iniziale), se C, verifica ricorsiva sulla tabella riferente
        Vector nameRefTabs = GC_SYSREF.getReferencingTable(tabName);//recupera nomi delle tabelle con riferimenti verso tabName
        String nameKey = GC_SYSINDEXS.getPrimaryKey(tabName);//recupera il nome della chiave della tabella tabName
        Vector nameKeyAttr = GC_SYSKEYS.getColName(nameKey);//(col1, col2..)
        Vector valori = getValAttr(nameKeyAttr, tabName, rec);
        //da cercare nell'indice della foreign key: potrebbero essere più di uno
        String refTabName;
        String fkName;
        String action;
        Vector namesFK;
        Record referenceRec;
        Vector keyAttrs;
        GenericHeapFile hf;
        boolean cascadeTest = true;
        for (int n = 0; n < nameRefTabs.size(); n++) {
            //n. tabelle che contengono riferimenti su tabName
            refTabName = (String) nameRefTabs.elementAt(n);//estrae nome tabella
            namesFK = GC_SYSREF.getNameFK(refTabName, tabName);//recupera nomi delle chiavi FK su tabELLA
            // referenziata da refTabName (possibili più riferimenti da un'altra tabella)
            for (int m = 0; m < namesFK.size(); m++) {//estrae tutti i riferimenti possibili
                fkName = (String) namesFK.elementAt(m);
                keyAttrs = GC_SYSFOREIGNKEYS.getColName(fkName);

                // Rids of all rows of refTabName whose foreign key fkName holds the deleted key
                // values; there may be several.
                Vector vectRid = IndexUtility.searchRid(fkName, valori);//cerca fk in heap file(anche più di uno?), se non vuoto
                // (fk eliminata è presente in almeno una tupla di refTabName)
                if (!vectRid.isEmpty()) {
                    //recupera politica di delete
                    action = GC_SYSREF.getAction(fkName);
                    if (action.equals("N")) { // è ammessa unica il delete a tab referenziante in stesso Rid

                        for (int k = 0; k < vectRid.size(); k++) {
                            // Fails unless the referencing row is the starting row itself, meaning
                            // the same table and the same Rid.
                            if (!(firstTab.equals(refTabName)) || (firstTab.equals(refTabName) && firstRid.compares((Rid) vectRid.elementAt(k)) != 0)) return false;

                        }
                    } else if (action.equals("S")) { // todo controlla se la fk può andare a null

                    } else if (action.equals("C")) {   //per ogni riferimento fk di refTabName alla tupla corrente della tab da cancellare
                        // Opened once for all referencing rows, and closed on the failure return
                        // as well as after the loop.
                        hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), refTabName, KSQL.transId);

                        for (int k = 0; k < vectRid.size(); k++) {

                            //ricorsivamente verifica nella tabella riferente se la delete passa i test di integrità
                            if (!(firstTab.equals(refTabName)) || (firstTab.equals(refTabName) && firstRid.compares((Rid) vectRid.elementAt(k)) != 0)) {
                                referenceRec = hf.HF_getRecord((Rid) vectRid.elementAt(k));

                                // Each referencing row must pass the same check, with the starting
                                // row passed down unchanged; a row that references itself is not
                                // checked again.
                                if (!(refTabName.equals(tabName) && VectorUtility.areEquals(getValAttr(nameKeyAttr, tabName, referenceRec), valori)))
                                    cascadeTest = testDelete(refTabName, referenceRec, firstTab, firstRid);
                                if (!cascadeTest) {
                                    hf.HF_close();
                                    return false;
                                }
                            }

                        }
                        hf.HF_close();
                    }
                }
            }

        }
        // Stays true unless a cascade check failed; only the C branch assigns it.
        return cascadeTest;
    }

    /**
     * Deletes the row and its index entries, then applies each referencing foreign key's policy. N
     * leaves referencing rows as they are, S sets their foreign key columns to null, and C deletes
     * them recursively. Nothing here refuses the delete, so policy N is enforced only by
     * testDelete.
     */
    public static void doDelete(String tabName, Rid rid, Record rec) throws Exception {
        GenericHeapFile hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);


        Vector indiciSuTab = GC_SYSINDEXS.getAllIndexs(tabName);//indici definiti sulla tabella
        Vector seqAttrRel = GC_SYSCOLS.getAttrRel(tabName);

        // Index entries are located through rec's values, so rec must match what is stored at rid.
        if (indiciSuTab.size() != 0)
            IndexUtility.deleteElementFromIndex(rid, rec, indiciSuTab, seqAttrRel);
        hf.HF_deleteRecord(rid);
        hf.HF_close();

        // Referencing rows are searched using rec's key values, which remain available after the
        // heap record is gone.
        Vector nameRefTabs = GC_SYSREF.getReferencingTable(tabName);//recupera nomi delle tabelle con riferimenti verso tabName
        String nameKey = GC_SYSINDEXS.getPrimaryKey(tabName);//recupera il nome della chiave della tabella tabName
        Vector nameKeyAttr = GC_SYSKEYS.getColName(nameKey);//(col1, col2..)
        Vector valori = getValAttr(nameKeyAttr, tabName, rec);
        //da cercare nell'indice della foreign key: potrebbero essere più di uno
        String refTabName;
        String fkName;
        String action;
        Vector namesFK;
        Record referenceRec;
        Vector keyAttrs;
        Vector position;
        Rid newRid;
        for (int n = 0; n < nameRefTabs.size(); n++) {
            //n. tabelle che contengono riferimenti su tabName
            refTabName = (String) nameRefTabs.elementAt(n);//estrae nome tabella
            namesFK = GC_SYSREF.getNameFK(refTabName, tabName);//recupera nomi delle chiavi FK su tabELLA
            // referenziata da refTabName (possibili più riferimenti da un'altra tabella)
            for (int m = 0; m < namesFK.size(); m++) {//estrae tutti i riferimenti possibili
                fkName = (String) namesFK.elementAt(m);
                Vector vectRid = IndexUtility.searchRid(fkName, valori);//cerca fk in heap file(anche più di uno?), se non vuoto
                // (fk eliminata è presente in almeno una tupla di refTabName)

                if (!vectRid.isEmpty()) {
                    //recupera politica di delete

                    action = GC_SYSREF.getAction(fkName);
                    if (action.equals("N")) {
                        ;
                    } else if (action.equals("S")) {
                        //impostare il valore della fk a nullo
                        keyAttrs = GC_SYSFOREIGNKEYS.getColName(fkName);
                        position = IndexUtility.getPosFK(fkName);//nota che position DEVE ESSERE ORDINATA IN MODO CRESCENTE
                        IndexUtility.setNull(refTabName, fkName, valori, vectRid, keyAttrs, position);//prepara quindi un record che sarà simile a rec, ma con valore nullo lì dove referenziato

                    } else if (action.equals("C")) {   //per ogni riferimento fk di refTabName alla tupla corrente della tab da cancellare
                        for (int k = 0; k < vectRid.size(); k++) {
                            // The file is closed again before the recursive doDelete, which opens
                            // heap files of its own.
                            hf = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), refTabName, KSQL.transId);

                            newRid = (Rid) vectRid.elementAt(k);
                            referenceRec = hf.HF_getRecord(newRid);
                            hf.HF_close();

                            // Removes the referencing row with its index entries and, in turn, the
                            // rows that reference it.
                            doDelete(refTabName, newRid, referenceRec);
                        }
                    }

                }
            }

        }
    }

    //------------------------end do delete

    public static boolean testPkeyOnUpdate(String tabName, Record oldRec, Record newRec) throws Exception {//controllo sulla chiave primaria all'update

        // True only if the table has no primary key or its key values are unchanged. Any change to
        // the primary key is refused, even to a value not in use.
        String namePkKey = GC_SYSINDEXS.getPrimaryKey(tabName);//nome della chiave primaria
        if (namePkKey.equals(""))//se non definita,ritorna vero
            return true;
        Vector pkKeyAttr = GC_SYSKEYS.getColName(namePkKey);//vettore nomi attributi dell'indice

        Vector valoriOld = getValAttr(pkKeyAttr, tabName, oldRec);//valori attributi chiave primaria prima dell'update
        Vector valoriNew = getValAttr(pkKeyAttr, tabName, newRec);//valori attributi chiave primaria dopo update
        if (VectorUtility.areEquals(valoriOld, valoriNew))//chiave primaria invariata
            return true;
        else
            return false;
    }

    public static boolean testUkeyOnUpdate(String tabName, Record oldRec, Record newRec) throws Exception {//controllo su chiavi uniche all'update
        String namePkKey = GC_SYSINDEXS.getPrimaryKey(tabName);//nome della chiave primaria

        Vector ukPkIdxNames = GC_SYSINDEXS.getUniqueIndexs(tabName);//rileva TUTTI i nomi degli indici unique.
        Vector vKey = new Vector();
        vKey.addElement(namePkKey);
        // The primary key name is subtracted so that only the other unique indexes are checked
        // here.
        Vector ukIdxNames = VectorUtility.Difference(ukPkIdxNames, vKey);

        String nameUkKey;
        Vector UkKeyAttrs;
        Vector valUKOld;
        Vector valUKNew;
        for (int i = 0; i < ukIdxNames.size(); i++) {

            nameUkKey = (String) ukIdxNames.elementAt(i);
            UkKeyAttrs = GC_SYSKEYS.getColName(nameUkKey);
            valUKOld = getValAttr(UkKeyAttrs, tabName, oldRec);//valori chiave unique prima dell'update
            valUKNew = getValAttr(UkKeyAttrs, tabName, newRec);//valori chiave unique dopo update
            // An unchanged unique key is skipped, since the index would find the row's own entry.
            if (!VectorUtility.areEquals(valUKOld, valUKNew))//update di valori diversi
                if (keyIsInIdx(nameUkKey, valUKNew))//verifica che la chiave non sia già presente)
                    return false;
        }
        return true;
    }

    public static boolean testFkeyOnUpdate(String tabName, Record oldRec, Record newRec) throws Exception {//controllo sulla chiave foreign all'update
        Vector keyForeign = GC_SYSREF.getNameFKeys(tabName);//recupera nomi di tutte le fk

        Vector fKeyAttrs;
        Vector allFkAttrs = new Vector();
        String fkName;
        // Columns of all foreign keys are merged without repeats. If any of them changed, every
        // foreign key of newRec is rechecked, not only the changed one.
        for (int i = 0; i < keyForeign.size(); i++) {
            fkName = (String) keyForeign.elementAt(i);
            fKeyAttrs = GC_SYSFOREIGNKEYS.getColName(fkName);//attr. fk della relazione considerata
            allFkAttrs = VectorUtility.setUnion(allFkAttrs, fKeyAttrs);

        }
        //recupera valori vecchi e nuovi della chiave foreign. Poi controlla se cambiati ed eventualmente esistenti
        Vector valFKOld = getValAttr(allFkAttrs, tabName, oldRec);
        Vector valFKNew = getValAttr(allFkAttrs, tabName, newRec);
        if (!VectorUtility.areEquals(valFKOld, valFKNew))//update avvenuto
            if (!testFkeyOnInsert(tabName, newRec))
                return false;

        return true;
    }

    //------------------------do Update

    public static void doUpdate(String tabName, Rid rid, Record oldRecord, Record newRecord) throws Exception {
        //esegue realmente l'update
        GenericHeapFile rel = GenericHeapFile.newHeapFile(BDConnect.dbPath(), BDConnect.dbName(), tabName, KSQL.transId);
        Vector tabAttrs = GC_SYSCOLS.getAttrRel(tabName);


        // Fields are numbered from 1 to nFields and rewritten in place at the same Rid. The index
        // entries are therefore removed using the old values and reinserted using the new values
        // with the same rid.
        int nFields = oldRecord.getNFields();
        Vector indiciSuTab = GC_SYSINDEXS.getAllIndexs(tabName);
        for (int i = 1; i < nFields + 1; i++) {
            rel.HF_updateRecord(rid, i, newRecord.getField(i));
        }
        if (indiciSuTab.size() != 0) {
            IndexUtility.deleteElementFromIndex(rid, oldRecord, indiciSuTab, tabAttrs);
            if (InsertElInIndex(rid, newRecord, indiciSuTab, tabAttrs))
                Errors.execError("UPDATE Failure: An index refuses the key of the new record");
        }

    }
    //-------------------------------------

    public static Vector getValAttr(Vector nameKeyAttr, String tabName, Record rec) throws Exception {//recupera valori attributi presenti in nameKeyAttr
        // Returns one value per name, in the order of nameKeyAttr; an empty list gives an empty
        // vector. Positions from GC_SYSCOLS are used directly as Record field numbers.
        Vector valori = new Vector();
        int pos;
        String val;
        for (int i = 0; i < nameKeyAttr.size(); i++) {
            pos = GC_SYSCOLS.getAttrPosition(tabName, (String) nameKeyAttr.elementAt(i));
            val = rec.getField(pos);
            valori.addElement(val);
        }
        return valori;
    }

    /**
     * Indexes are processed in list order, and p advances only after a successful insert. Any
     * exception from tryInsert counts as a failure and ends the loop with true. Entries already
     * added to earlier indexes stay in place.
     */
    public static boolean InsertElInIndex(Rid rid, Record rec, Vector indiciSuTab, Vector seqAttrRel) throws DeadlockException {
         /*inserimento della chiave della tupla in ogni indice della tabella
          Ritorna vero appena un inserimento fallisce (es. chiave duplicata in un indice unique) */
        Vector struttChiave = new Vector();
        int p = 0;
        String idxName = "";
        while (p < indiciSuTab.size()) {
            idxName = (String) indiciSuTab.elementAt(p);

            struttChiave = IndexUtility.buildKeyIndex(rec, seqAttrRel, idxName);//struttura chiave dell'elemento in questione dell'indice

            try {
                IndexUtility.tryInsert(idxName, struttChiave, rid);
                p++;
            } catch (Exception e) {
                return true;
            }

        }
        return false;
    }


    /**
     * Prints every entry from the minimum to the maximum key. A null minimum is treated as an
     * empty index.
     */
    public static void printIdx(String nome) throws Exception {
        System.out.println("elementi indice (chiave, rid) " + nome + "\n");

        Index idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), nome, KSQL.transId);
        //rileva max e min
        Vector min = idx.I_getMin(), max = idx.I_getMax();
        System.out.println("printIdx min e max " + min + " " + max + "\n");
        if (min != null) {
            ScanIndex scanIdx = new ScanIndex(idx, min, max);
            System.out.println("printIdx dopo scanIdx \n");

            Rid rid;
            Vector chiave;
            while (!scanIdx.IS_isDone()) {
                rid = scanIdx.IS_getCurrent().getRid();
                chiave = scanIdx.IS_getCurrent().getChiave();
                System.out.println(chiave + " " + rid.toPrint() + "\n");

                scanIdx.IS_next();
            }
            scanIdx.IS_close();
        } else
            System.out.println("empty index \n");
        idx.I_close();
    }

    /**
     * Opens the index for a single lookup and closes it again. keyInd must follow the index's key
     * column order.
     */
    public static boolean keyIsInIdx(String idxName, Vector keyInd) throws Exception {
        //controlla se la chiave keyInd è presente nell'indice idxName
        boolean trovato = false;

        Index idx = new Index(BDConnect.dbPath(), BDConnect.dbName(), idxName, KSQL.transId);
        trovato = idx.I_isKey(keyInd);

        idx.I_close();

        return trovato;
    }
}
