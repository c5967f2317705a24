/*
 * Describes a relation type as two parallel vectors, attribute names in attrRel and their types in
 * tipoattr, matched by index. toString prints them as "(name type, ...)". isEquivTo compares the
 * two vectors position by position. isWellFormed records every attribute in a type environment and
 * rejects duplicate names.
 */
package type;

import environment.TyEnvType;

import java.io.Serializable;
import java.util.Vector;

import meldaLio.Errors;

/**
 * Relazione come type
 */
public class RelType extends Type implements Serializable {
    public Vector attrRel;
    public Vector tipoattr;

    public RelType (Vector attr, Vector tipi)
    {
        attrRel = attr;
        tipoattr = tipi;
    }

    public String toString () 
    {
        StringBuffer risultato = new StringBuffer("(");
        for (int i=0; i<attrRel.size(); i++)
        {
            risultato.append(attrRel.elementAt(i)).append(" ");
            risultato.append(tipoattr.elementAt(i));
            risultato.append(i<attrRel.size()-1 ? ", " : "");
        }
        risultato.append(")");
        return risultato.toString();
    }

    /**
     * Two relations match when they have the same length and, at each index, equal names and
     * equivalent types; for example (a integer) matches (a integer) but not (b integer).
     */
    public boolean isEquivTo (Type type) 
    {	
		boolean ok = true;
		String attrFst, attrSnd;
		Type typeFst, typeSnd;
		if (type instanceof RelType)
        {
			Vector otherAttrRel = ((RelType)type).attrRel;
			Vector otherTipoAttr = ((RelType)type).tipoattr;
			if (attrRel.size() != otherAttrRel.size())
				return false;
			for (int i=0; i<attrRel.size(); i++)
			{
				attrFst = (String)attrRel.elementAt(i);
				attrSnd = (String)otherAttrRel.elementAt(i);
				typeFst = (Type)tipoattr.elementAt(i);
				typeSnd = (Type)otherTipoAttr.elementAt(i);
				if (!(attrFst.equals(attrSnd)) || !(typeFst.isEquivTo(typeSnd))) {
					ok = false;
					break;
				}
			}
		}
		else {
			// A relation with exactly one attribute also matches a base type equivalent to that
			// attribute's type, so (x integer) is equivalent to integer; any other non-relation
			// type fails.
			if (!(type instanceof TipoBase))
				ok = false;
			else {
				if (tipoattr.size() == 1) {
					if (((Type)tipoattr.elementAt(0)).isEquivTo(type))
						ok = true;
					else
						ok = false;
				} else {
					ok = false;
				}
			}
		}
	
	return ok;
	}
    
	public boolean isNull ()
	{
		return true;
	}
	
	@Override public int size() {return 0;}


    /**
     * Adds each attribute to tenv in order, so tenv is changed by this check. A name already
     * present, including one added earlier in this loop, goes to Errors.semanticError instead;
     * true is returned once the loop ends.
     */
    public boolean isWellFormed (TyEnvType tenv) throws Exception
    {
    	for(int i=0;i<attrRel.size();i++){
    		if(!tenv.exist((String)attrRel.elementAt(i))){
    			tenv.add((String)attrRel.elementAt(i),(Type)tipoattr.elementAt(i));
    		}else
    			Errors.semanticError("Duplicated attributes ");
    	}
        return true;
    }

}
