/*
 * Implements DISCONNECT FROM a database. check accepts it only when the named database is the one
 * currently connected. eval closes the connection through BDConnect and returns an empty iterator,
 * and the render methods indent the text by dist spaces.
 */
package phrase.sqlCommand;

import catalog.BDConnect;

import environment.TyEnvType;
import environment.TyEnvVal;

import meldaLio.Errors;

import type.NullType;
import type.Type;

import value.Value;
import value.physicalOperators.PhyOp_voidIterator;

import windows.MyPrintWriter;

public class Disconnect extends UtilityCommand
{
    private String dbName;
    MyPrintWriter output; 

    public Disconnect(String name, MyPrintWriter output)
        throws Exception
    {
        dbName=name;
        this.output = output; 
    }

public Type check(TyEnvType tenv)
    throws Exception
{
    // A null current name, meaning nothing is connected, and a different name are both rejected.
    if(BDConnect.dbName() == null || !BDConnect.dbName().equals(dbName))
        Errors.semanticError("The database " +dbName+ " is not in use");
    return new NullType();
}

public Value eval(TyEnvVal venv) 
    throws Exception
{
    BDConnect.disconnect();            
    return new PhyOp_voidIterator();
}

public void toPrint(int dist, MyPrintWriter output)
{
    StringBuffer SB = new StringBuffer(); 

    for(int x = 0; x<dist;x++) 
        SB.append(" "); 
        
    String spazi = SB.toString();
    output.append("\n");
        
    output.append(spazi+"DISCONNECT FROM  "+dbName);
}
public String toWindow(int dist)
{
    StringBuffer SB = new StringBuffer(); 
    for(int x = 0; x<dist;x++) 
        SB.append(" "); 
    String spazi = SB.toString();
    return ("\n"+spazi+"DISCONNECT FROM  "+dbName);
}
}
