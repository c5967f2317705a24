/*
 * Operator that prints no rows: its header and footer each write just a line separator, printVal
 * writes nothing, and printFooter reports zero; open, next and isDone are the inherited defaults.
 */
package value.physicalOperators;

import TorvoLor.GestoreRecord.Record;

import type.Type;

import windows.MyPrintWriter;

public class PhyOp_voidIterator extends PhysicalOperator
{

    public int[] printHeader(Type tipo,
                             MyPrintWriter output)
    {
        output.append(lineSeparator);
        int[] dimFrames = null;
        return dimFrames;
    }
    
    public void printVal(int[] dimFrames, Record rec, 
                         MyPrintWriter output)
    {}

    public int printFooter(int[] dimFrames, MyPrintWriter output)
    {
        output.append(lineSeparator);
        return 0;
    }

}
