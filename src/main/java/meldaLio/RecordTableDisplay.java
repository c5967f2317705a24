/*
 * Opens a window showing a query's result records as a Swing table under the given column names,
 * titled with the query number, such as "3. Result".
 */
package meldaLio;

import TorvoLor.GestoreRecord.Record;

import Utility.K;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.ColorUIResource;

import windows.GUIJRS;

public class RecordTableDisplay extends JFrame {

  public RecordTableDisplay(String[] colNames, Vector dataVector, int queryNo) {
    super(queryNo + ". Result");

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing first removes the frame from GUIJRS.window and only then disposes it.
        GUIJRS.window.removeWindow((JFrame)e.getWindow());
        e.getWindow().dispose();
      }
    });

    String[] columnNames = colNames;
    Object[][] data = new Object[dataVector.size()][columnNames.length];
    Record tuple;
    String[] campi;

    for (int i = 0; i < dataVector.size(); i++) {
      tuple = (Record)dataVector.elementAt(i);
      campi = tuple.getCampi();
      for (int j = 0; j < columnNames.length; j++) { //inserisce un record alla volta
        // Every record must have at least as many fields as there are column names, and any extra
        // fields are ignored; the NULL and VOID markers become "null" and an empty cell.
        data[i][j] = (campi[j].equals(K.NULL_FLD)) ? "null" : (campi[j].equals(K.VOID_FLD)) ? "" : campi[j];
      }
    }

    final JTable table = new JTable(data, columnNames);
    table.setPreferredScrollableViewportSize(new Dimension(500, 70));
    table.setBackground(new ColorUIResource(255, 242, 183));
    JScrollPane scrollPane = new JScrollPane(table);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
  }
}
