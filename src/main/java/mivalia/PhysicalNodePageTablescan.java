package mivalia;

import java.awt.Font;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;

import meldaLio.StringPair;

import value.physicalOperators.PhyOp_PageTableScan;
import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalNodePageTablescan extends PhysicalNodeTablescan {
    /**
     * serialVersionUID is generated to make the class for serialization
     */
    private static final long serialVersionUID = -3697180935679471149L;
    /**
     * Transient, so null after deserialization.
     */
    private transient PhyOp_PageTableScan physop;

    public PhysicalNodePageTablescan(Font treeFont, PhysicalTreeEditor _dialog) {
        super(treeFont, _dialog);
    }

    public void createPhysicalOp() {
        // The table name is the last entry of parameters (a tuple variable is pushed to the front),
        // and the tuple variable is the one PhysicalNodeTablescan keeps.
        StringPair NameTablCorrIde = new StringPair(getTableName(), getCorrelation());
        String mod = "f";
        MyPrintWriter output = new MyPrintWriter();

        // If construction fails, the error is shown and physop keeps its previous value.
        try {
            physop = new PhyOp_PageTableScan(NameTablCorrIde, mod, output);
        } catch (Exception ex) {
            Frame f = new Frame();
            f.setSize(200, 200);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            new ExceptionMessageBox(f, sw.toString());
        }
    }

    public PhysicalOperator getPhysicalOp() {
        return (physop);
    }

    public String typeToString() {
        return "<html><center><b>PageTableScan</b>";
    }

}
