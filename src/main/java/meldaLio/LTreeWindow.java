/*
 * Builds one internal frame showing a plan tree under the text of its query, then hands it to the
 * shared plan desktop. The first window creates that desktop and registers it with the application
 * window list; later windows reuse it. The frame title is derived from the plan type, and addFrame
 * uses it to choose placement. In server mode, construction returns immediately and no frame is
 * built.
 */
package meldaLio;

import InterpreteSQL.Main;

import Utility.K;

import catalog.BDConnect;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import windows.GUIJRS;

/**
 * Class implementing a window containing a LTree as a graph together with its query
 */

public class LTreeWindow{
	/**
	 * These fields are static, so each construction replaces them and they refer only to the most
	 * recently built window.
	 */
	private static MyJFrame frame;
	private static LTreePanel panel;

    public LTreeWindow(LTree t, String query, boolean logical){
        this(t, query, "", logical);
    }

	public LTreeWindow(LTree t, String query){
		this(t, query, false);
	}
	
	public LTreeWindow(LTree t, String query, String type){
        this(t, query, type, false);
    }

    public LTreeWindow(LTree t, String query, String type, boolean logical){
        // The server opens no windows: its plans go to the output only.
        if (K.server) return;
        String viewWithName = "";
        if (Main.currentLTreeDesktop == null) {
            Main.currentLTreeDesktop = new LTreeDesktop();
            GUIJRS.window.addWindow(Main.currentLTreeDesktop);
        }
		// Sizes have floors of 300 × 360. For example, a tree 3 wide with distanceX 80 gets a
		// width of 340. A height of 5 at 40 px per level gives 300, which the floor raises to 360.
		int width = Math.max(300, t.getWidth() * t.distanceX + 100);
		int height = Math.max(360, panel.levelHeight * t.getHeight() + 100);
		panel = new LTreePanel(t);
		// The title decides whether addFrame treats it as a query frame.
		if (type.equals("")) frame = new MyJFrame("Query Plan",panel);
        else if (type.equals("Subselect")) frame = new MyJFrame("Subquery Plan" ,panel);
        else frame = new MyJFrame(type+" Plan" ,panel);
		panel.setSize(new Dimension(width, height));

        JTextArea theQueryPanel = new JTextArea(7, 1);
        theQueryPanel.setFont(new Font("Courier", Font.PLAIN,12));
        theQueryPanel.setText(query);
        theQueryPanel.setEditable(false);
        theQueryPanel.setBackground(panel.bg);
        theQueryPanel.setForeground(panel.fg);
        JScrollPane theQueryScrollPane = new JScrollPane(theQueryPanel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        // Panes for trees wider than 1600 px are capped at 1200 px. Narrower ones get 30 px extra
        // for the scroll bar.
        theQueryScrollPane.setPreferredSize(new Dimension(width > 1600 ? 1200 : width + 30, 100));
        theQueryScrollPane.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(" Query "),
                        BorderFactory.createEmptyBorder(10, 10, 10, 10)),
                theQueryScrollPane.getBorder()));

		JScrollPane theScrollPane = new JScrollPane(panel,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		theScrollPane.setPreferredSize(new Dimension(width > 1600 ? 1200 : width + 30, height + 20));
        theScrollPane.getViewport().setBackground(panel.bg);//viewport: it is contained in the scrollpane
        // When the logical tree is not being shown, the tree pane is titled as a physical plan.
        if (!BDConnect.mostraAlberoLogico())
            theScrollPane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(" Physical Plan "),
                            BorderFactory.createEmptyBorder(10, 10, 10, 10)),
                    theScrollPane.getBorder()));
        else
            theScrollPane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(" Logical Plan "),
                            BorderFactory.createEmptyBorder(10, 10, 10, 10)),
                    theScrollPane.getBorder()));

        JSplitPane pannelloTotale = new JSplitPane(JSplitPane.VERTICAL_SPLIT, theQueryScrollPane, theScrollPane);
        // The divider starts 148 px down, leaving the query area above it.
        pannelloTotale.setDividerLocation(148);
		frame.getContentPane().add(pannelloTotale);

		frame.pack();
        // The frame is packed before it is added, because addFrame reads its width and height to
        // place it.
        Main.currentLTreeDesktop.addFrame(frame);
		frame.setVisible(true);
	}
}
