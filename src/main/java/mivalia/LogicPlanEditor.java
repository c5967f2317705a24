/*
 * Builds a relational-algebra plan as a tree of operator nodes on a Swing panel, turns it into SQL
 * text and runs that text through the SQL interpreter. The operator radio buttons set addWhich and
 * call addNode, which places a new node on the MivaLiaTree panel and makes it the current
 * selection. showSql checks every node, works on a clone of the tree, and lets generateViews turn
 * inner blocks into CREATE VIEW statements named LTV<n>, with subTreeToSQL and the refactor
 * methods writing each SELECT. It then rewrites the result into a WITH query in the text area,
 * which executePlan hands to Main.go. The methods share mutable state: currentSelection, exprEnv,
 * viewsToDrop, queryComplete, and aliasprefix, which getAlias sets as a side result for its
 * callers to read.
 */
package mivalia;

import GestAffid.GestoreAffidabilita;

import GestConc.TransId;

import InterpreteSQL.Main;

import catalog.BDConnect;
import catalog.GC_SYSCOLS;
import catalog.GC_SYSDB;
import catalog.GC_SYSTABLE;
import catalog.GC_SYSVIEW;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import meldaLio.KSQL;
import meldaLio.Misc;

import windows.GUIJRS;
import windows.MyPrintWriter;
import windows.StrInStream;
import windows.StrOutStream;

/**
 * Dialog that owns the plan tree, the control buttons and the SQL text area; the many inner
 * listener classes forward Swing events to its protected handler methods.
 */
public class LogicPlanEditor extends JDialog {
   private static final long serialVersionUID = -8390989487034705264L;
  
   /**
    * Orders nodes deepest level first, using levels that getLeafs stored; for levels 3 and 1,
    * compare returns 1 - 3 = -2, so the level-3 node sorts ahead.
    */
   private class SortNodesByLevel implements Comparator<LogicTreeNode> {
      @Override
      public int compare(LogicTreeNode n1, LogicTreeNode n2) {
         // Levels are small tree depths, so the subtraction cannot overflow.
         return n2.getLevel() - n1.getLevel();
      }
   }
   
   /**
    * Shared by every editor in the JVM; jbInit pre-increments it, so the first dialog is titled
    * "L1. Logical Plan", the next "L2. Logical Plan", and so on.
    */
   private static int lpNumber = 0;

   /**
    * Holds the operator radio items so that only one is selected at a time; selecting the item
    * that is already selected fires no new event, so a second node of the same type is added with
    * the Operator button.
    */
   private ButtonGroup RadioButtonGroup = new ButtonGroup();
   private final JPanel queryPanel = new JPanel();
   private final JPanel controlPanel = new JPanel();
   private final JPanel treePanel = new JPanel();
   private final JButton addButton = new JButton();
   private final JButton removeButton = new JButton();
   private final JButton clearPlanButton = new JButton();
   private final JButton savePlanButton = new JButton();
   private final JButton loadPlanButton = new JButton();
   private final JButton snapshotButton = new JButton();

   private final JPanel chosePanel = new JPanel();

   private final JPopupMenu popupMenu = new JPopupMenu();
   private final JRadioButtonMenuItem orderByButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem groupByButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem joinButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem restrictionButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem projectionButton = new JRadioButtonMenuItem();

   ComponentEvent lastEvent = null;
  
   private final JPopupMenu popupMenu_1 = new JPopupMenu();
   private final JMenu menu = new JMenu();
   private final JMenu menu_1 = new JMenu();
   private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem = new JCheckBoxMenuItem();
   private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem_1 = new JCheckBoxMenuItem();
   private final JCheckBoxMenuItem newCheckboxCheckBoxMenuItem_2 = new JCheckBoxMenuItem();
   private final JMenuItem newItemMenuItem = new JMenuItem();
   private final JMenuItem newItemMenuItem_1 = new JMenuItem();
   private final JMenuItem newItemMenuItem_2 = new JMenuItem();
   private final JRadioButtonMenuItem productButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem distinctButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem unionButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem intersectButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem minusButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem relationButton = new JRadioButtonMenuItem();
   private final JRadioButtonMenuItem renameButton = new JRadioButtonMenuItem();

   private final JScrollPane scrollPane = new JScrollPane();
   private final JScrollPane sqlScrollPane = new JScrollPane();
   private final JTextArea textArea = new JTextArea();
   private final JButton showSqlButton = new JButton();
   private final JButton showHideNodesButton = new JButton();
   private final JButton executeButton = new JButton();
   private final JPanel orizButtonPanel = new JPanel();

   /**
    * Resizable wrapper that jbInit puts in the South region around the query panel.
    */
   private transient JResizer resizer;
   /**
    * Last press position recorded by internalFrame_1ContentPane_mousePressed.
    */
   private int mx,my;
   /**
    * Operator type picked through the radio items; addNode reads it to choose which node class to
    * build, and addButton_actionPerformed does nothing while it is still null.
    */
   private NodeType addWhich;
   /**
    * Node most actions start from; when it is null, savePlan, executePlan, showHideNodes, showSql
    * and organizePlan fall back to the last LogicTreeNode child of the tree panel.
    */
   private LogicTreeNode currentSelection;
   /**
    * Node created by the last addNode call; addedNotification uses it to grow the scroll area and
    * then clears it.
    */
   private LogicTreeNode toAdd;
  
   private Font jrsTreeFont;
   private Font jrsButtonFont;
   private Font jrsTimesFont;
   private transient MivaLiaTree tree = new MivaLiaTree();
   
   /**
    * Source of the sequence numbers that generateViews appends to "LTV" to name each generated
    * view.
    */
   private transient GUIJRS.LogicTree Jrs;
   private final transient JButton organizePlanButton = new JButton();
   /**
    * Expression environment handed to projection, distinct and group-by nodes when they are built;
    * savePlan stores it on the root, loadPlan replaces it with the saved one, and showSql restores
    * a cloned backup of its list after generating SQL.
    */
   private Environment exprEnv = new Environment();

   /**
    * Opens a free-standing editor with no LogicTree; closing its window ends the whole JVM through
    * System.exit.
    */
   public static void vecchiaMain(String[] args) {
       try {
           LogicPlanEditor dialog = new LogicPlanEditor(null);
           dialog.setBackground(new ColorUIResource(255,242,183));
           dialog.addWindowListener(new WindowAdapter() {
               @Override
               public void windowClosing(WindowEvent e) {
                   System.exit(0);
               }
           });
           dialog.setVisible(true);
       } catch (Exception e) {
           // Any startup failure is shown to the user as a full stack trace in an
           // ExceptionMessageBox owned by a throwaway Frame; the same pattern appears in every
           // handler below.
           Frame f = new Frame();
           f.setSize(200,200);
           StringWriter sw = new StringWriter();
           PrintWriter pw = new PrintWriter(sw);
           e.printStackTrace(pw);
           e.printStackTrace();
           new ExceptionMessageBox(f, sw.toString());
       }
   }


   /**
    * Sets a fixed 800x600 frame at (100,100) before building the components, so later preferred
    * sizes only divide that space.
    */
   public LogicPlanEditor(GUIJRS.LogicTree _Jrs) {
      super();
      setBounds(100, 100, 800, 600);
      Jrs = _Jrs;

      try {
         // Errors from jbInit, including missing font files, are caught and reported here rather
         // than thrown, so the constructor always returns a dialog, possibly only partly built.
         jbInit();
      } catch (Throwable e) {
         Frame f = new Frame();
         f.setSize(200, 200);
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         e.printStackTrace(pw);
         e.printStackTrace();
         new ExceptionMessageBox(f, sw.toString());
      }
      
   }
   
  

   /**
    * Close handling in two stages: windowClosing asks whether to save and disposes the dialog, and
    * windowClosed, which Swing fires after dispose, removes leftover generated views from the
    * catalog and commits any open transaction.
    */
   class QuitByWindowClosing extends WindowAdapter {
      @Override
      public void windowClosed(WindowEvent evt) {
         //per rimuovere views non rimosse da calcolo plan
         Iterator<String> j = viewsToDrop.iterator();
         // Names whose catalog entry is already gone are skipped; for the rest each column entry
         // is removed, then the table and view entries, and errors are swallowed per view so one
         // bad view does not stop the others.
         try {
            while (j.hasNext()) {
               String viewName = j.next();
               if (!GC_SYSTABLE.isIn(viewName)) {
                  continue;
               }
               Vector attr = GC_SYSCOLS.getAttrRel(viewName);
               try {
                  for (int i = 0; i < attr.size(); i++) {
                     GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
                  }
                  GC_SYSTABLE.removeInfo(viewName);
                  GC_SYSVIEW.removeInfo(viewName);
               } catch (Exception e) {
               }
            }
            // When a transaction is still active it is committed, the id is reset to "-1" and the
            // flags cleared, so the rest of the program sees no open transaction.
            if (KSQL.activeTrans) {
               // commiting transaction
               GestoreAffidabilita.commit(KSQL.transId);
               KSQL.transId = new TransId("-1");
               KSQL.activeTrans = false;
               Misc.signalOutOfTransaction();
            }
         } catch (Throwable ex) {
            Frame f = new Frame();
            f.setSize(200, 200);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            new ExceptionMessageBox(f, sw.toString());
         }
      }

      @Override
      public void windowClosing(WindowEvent evt) {
         LogicPlanEditor mainWindow = (LogicPlanEditor) evt.getSource();
        
         // Yes runs savePlan, which shows its own file chooser, then hides, unregisters and
         // disposes the window; Cancel returns and the dialog stays open, which works only because
         // the default close operation is DO_NOTHING_ON_CLOSE; No closes without saving.
         int confirm = JOptionPane.showConfirmDialog(mainWindow, "Do you want to save the plan ?", "Close editor",
         JOptionPane.YES_NO_CANCEL_OPTION);
         if (confirm == JOptionPane.YES_OPTION) {
             ActionEvent ee = new ActionEvent(mainWindow, 0, "save");
             savePlan(ee); // selezione manuale del file in cui salvare
             mainWindow.setVisible(false);
             GUIJRS.window.removeWindow(mainWindow);
             mainWindow.dispose();
         } else if (confirm == JOptionPane.CANCEL_OPTION) {
             return;
         } else {
            mainWindow.setVisible(false);
            GUIJRS.window.removeWindow(mainWindow);
            mainWindow.dispose();
         }
      }
   }

   /**
    * Builds every component; it must run once, from the constructor, because it also registers the
    * window with GUIJRS.window and takes the next title number.
    */
   private void jbInit() throws Exception {
      addComponentListener(new ThisComponentListener());
      setName("JrsTreeDialog");
      getContentPane().setLayout(new BorderLayout());
      setTitle("L" + (++lpNumber) + ". Logical Plan");
      GUIJRS.window.addWindow(this);
      // Changes the look and feel for the whole application, not only for this dialog.
      UIManager.setLookAndFeel("smooth.metal.SmoothLookAndFeel");

      // Each font is looked up first as a classpath resource and then as a file in the working
      // directory; if neither exists, FileInputStream throws and the constructor's catch shows the
      // error.
      InputStream fis = getClass().getClassLoader().getResourceAsStream("micross.ttf");

      if (fis == null) {
         File file = new File("micross.ttf");
         fis = new FileInputStream(file);
      }
      if (fis == null) throw new Exception("fis is null");
      // The tree font is later used for the nodes and the labels that stand in for them; the
      // button and Times fonts are used for the controls.
      jrsTreeFont = Font.createFont(Font.TRUETYPE_FONT, fis);
      fis.close();

      fis = getClass().getClassLoader().getResourceAsStream("arialbd.ttf");

      if (fis == null) {
         File file = new File("arialbd.ttf");
         fis = new FileInputStream(file);
      }
      if (fis == null) throw new Exception("fis is null");
      jrsButtonFont = Font.createFont(Font.TRUETYPE_FONT, fis);
      fis.close();

      fis = getClass().getClassLoader().getResourceAsStream("times.ttf");

      if (fis == null) {
         File file = new File("times.ttf");
         fis = new FileInputStream(file);
      }
      if (fis == null) throw new Exception("fis is null");
      jrsTimesFont = Font.createFont(Font.TRUETYPE_FONT, fis);
      fis.close();

      treePanel.setName("treePanel");
      BorderLayout borderLayout = new BorderLayout();
      borderLayout.setVgap(10);
      borderLayout.setHgap(10);
      treePanel.setLayout(borderLayout);
      // A preferred height of 0 lets BorderLayout give the panel whatever height the dialog has,
      // while the width hint is 340.
      treePanel.setPreferredSize(new Dimension(340, 0));
      getContentPane().add(treePanel);
      treePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Logical Plan"));

      treePanel.add(scrollPane, "Center");
      // Mouse movement over the plan resets the cursor to the default one.
      tree.addMouseMotionListener(new ScrollPaneMouseMotionListener());
      tree.setBackground(new ColorUIResource(255, 242, 183));
      scrollPane.setBackground(Color.WHITE); 
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

      addWindowListener(new QuitByWindowClosing());
      // Turns off the automatic close so that QuitByWindowClosing alone decides whether the window
      // goes away.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

      controlPanel.setName("controlPanel");
      getContentPane().add(controlPanel, "East");
      controlPanel.setMaximumSize(new Dimension(280, 1000));
      controlPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Control Panel"));
      controlPanel.setPreferredSize(new Dimension(265, 0));
      controlPanel.add(addButton);
      chosePanel.setName("Select Operator");
      controlPanel.add(chosePanel);
      chosePanel.setMaximumSize(new Dimension(270, 1000));
      chosePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Select Operator"));
      chosePanel.setPreferredSize(new Dimension(250, 180));
      chosePanel.setLayout(new GridLayout(0, 2));

      scrollPane.setBackground(Color.WHITE);
      scrollPane.add(tree);
      scrollPane.setViewportView(tree);

      // control panel
      addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
      addButton.setActionCommand("add");
      addButton.addActionListener(new AddButtonActionListener());
      addButton.setPreferredSize(new Dimension(130, 45));
      addButton.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 13f));
      addButton.setText("<html><FONT FACE=\"Helvetica\"><b> Operator </b></FONT>");
      addButton.setMnemonic(KeyEvent.VK_D);
      // Ctrl+D anywhere in the focused window maps to the "pressit" action, whose doClick sends
      // the same "add" action event as a mouse click.
      addButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ctrl D"), "pressit");

      Action action = new AbstractAction("Press me") {
         @Override
         public void actionPerformed(ActionEvent e) {
            ((JButton) e.getSource()).doClick();
         }
      };

      addButton.getActionMap().put("pressit", action);
      // The radio items shown in the panel are these local ones, not the same-named fields; each
      // one joins RadioButtonGroup, and its item listener adds a node at once when it becomes
      // selected.
      JRadioButtonMenuItem projectionButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem restrictionButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem joinButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem distinctButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem groupByButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem orderByButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem relationButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem productButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem unionButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem intersectButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem minusButton2 = new JRadioButtonMenuItem();
      JRadioButtonMenuItem divisionButton2 = new JRadioButtonMenuItem();

      RadioButtonGroup.add(projectionButton2);
      projectionButton2.addItemListener(new ProjectionButtonItemListener());
      chosePanel.add(projectionButton2);
      projectionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      projectionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> π<sup>b</sup> Multiset π</b></FONT>");
      RadioButtonGroup.add(restrictionButton2);
      restrictionButton2.addItemListener(new RestrictionButtonItemListener());
      chosePanel.add(restrictionButton2);
      restrictionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      restrictionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> σ Selection</b></FONT>");
      RadioButtonGroup.add(joinButton2);
      joinButton2.addItemListener(new JoinButtonItemListener());
      chosePanel.add(joinButton2);
      joinButton2.setFont(jrsButtonFont.deriveFont(Font.BOLD, 13f));
      joinButton2.setText("<html><FONT FACE=\"Helvetica\"><b> ⨝ Join</b></FONT>");
      chosePanel.add(distinctButton2);
      distinctButton2.addItemListener(new DistinctButtonItemListener());
      RadioButtonGroup.add(distinctButton2);
      distinctButton2.setFont(jrsTimesFont.deriveFont(Font.BOLD, 12f));
      distinctButton2.setText("<html><FONT FACE=\"Helvetica\"><b> δ Distinct</b></FONT>");
      RadioButtonGroup.add(groupByButton2);
      groupByButton2.addItemListener(new GroupByButtonItemListener());
      chosePanel.add(groupByButton2);
      groupByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      groupByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> γ Grouping</b></FONT>");
      RadioButtonGroup.add(orderByButton2);
      orderByButton2.addItemListener(new OrderByButtonItemListener());
      chosePanel.add(orderByButton2);
      orderByButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      orderByButton2.setText("<html><FONT FACE=\"Helvetica\"><b> τ Sort</b></FONT>");
      chosePanel.add(productButton2);
      productButton2.addItemListener(new ProductButtonItemListener());
      RadioButtonGroup.add(productButton2);
      productButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      productButton2.setText("<html><FONT FACE=\"Helvetica\"><b> × Times</b></FONT>");
      chosePanel.add(relationButton2);
      relationButton2.addItemListener(new RelationButtonItemListener());
      RadioButtonGroup.add(relationButton2);
      relationButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      relationButton2.setText("<html><FONT FACE=\"Helvetica\"><b> R Relation</b></FONT>");
      chosePanel.add(unionButton2);
      unionButton2.addItemListener(new UnionButtonItemListener());
      RadioButtonGroup.add(unionButton2);
      unionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 13f));
      unionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> ∪ Union</b></FONT>");
      unionButton2.setRolloverEnabled(true);
      chosePanel.add(intersectButton2);
      intersectButton2.addItemListener(new IntersectButtonItemListener());
      RadioButtonGroup.add(intersectButton2);
      intersectButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 13f));
      intersectButton2.setText("<html><FONT FACE=\"Helvetica\"><b> ∩ Intersection</b></FONT>");
      chosePanel.add(minusButton2);
      minusButton2.addItemListener(new MinusButtonItemListener());
      RadioButtonGroup.add(minusButton2);
      minusButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      minusButton2.setText("<html><FONT FACE=\"Helvetica\"><b> – Difference</b></FONT>");
      chosePanel.add(divisionButton2);
      divisionButton2.addItemListener(new DivisionButtonItemListener());
      RadioButtonGroup.add(divisionButton2);
      divisionButton2.setFont(jrsTimesFont.deriveFont(Font.PLAIN, 12f));
      // The HTML text decides how each label looks; the derived fonts only apply where the HTML
      // leaves a face unset.
      divisionButton2.setText("<html><FONT FACE=\"Helvetica\"><b> ÷ Division</b></FONT>");
      
      controlPanel.add(removeButton);
      removeButton.setActionCommand("remove");
      removeButton.addActionListener(new RemoveButtonActionListener());
      removeButton.setPreferredSize(new Dimension(120, 20));
      removeButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
      removeButton.setText("Remove Node");

      
      controlPanel.add(savePlanButton);
      savePlanButton.addActionListener(new SavePlanButtonActionListener());
      savePlanButton.setActionCommand("save");
      savePlanButton.setPreferredSize(new Dimension(120, 20));
      savePlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      savePlanButton.setText("Save Plan");

      controlPanel.add(loadPlanButton);
      loadPlanButton.addActionListener(new LoadPlanButtonActionListener());
      loadPlanButton.setActionCommand("load");
      loadPlanButton.setPreferredSize(new Dimension(120, 20));
      loadPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      loadPlanButton.setText("Load Plan");

      // query panel
      queryPanel.setPreferredSize(new Dimension(400, 70));
      queryPanel.setLayout(new BorderLayout());
      getContentPane().add(queryPanel, "South");
     
      // BorderLayout keeps one component per region, so adding the resizer to South afterwards
      // replaces queryPanel there; the resizer gets queryPanel in its constructor, and its bounds
      // come from a size that is still zero before layout.
      resizer = new JResizer(queryPanel);
      Dimension bounds = queryPanel.getSize();
      resizer.setBounds(queryPanel.getX(), queryPanel.getY(), (int) bounds.width, (int) bounds.height);
      resizer.setDialog(this, getContentPane());
      getContentPane().add(resizer, "South");
      resizer.invalidate();
      
      queryPanel.add(sqlScrollPane);
      sqlScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 1), "Query"));
      sqlScrollPane.setViewportView(textArea);
      // Read-only output area: showSql writes the generated SQL here and executePlan replaces it
      // with the interpreter's output.
      textArea.setEditable(false);
      textArea.setFont(new Font("Lucida Console", Font.PLAIN, 13));
      textArea.setBackground(new ColorUIResource(255, 242, 183));
      queryPanel.add(orizButtonPanel, "North");
      orizButtonPanel.setPreferredSize(new Dimension(0, 20));

      controlPanel.add(clearPlanButton);
      // Clicking Clear Plan reaches clearPlan(ActionEvent), which acts only on the "clearPlan"
      // command set just below.
      clearPlanButton.addActionListener(new ExecutePlanButtonActionListener());
      clearPlanButton.setActionCommand("clearPlan");
      clearPlanButton.setPreferredSize(new Dimension(120, 20));
      clearPlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      clearPlanButton.setText("Clear Plan");

      orizButtonPanel.add(organizePlanButton);
      organizePlanButton.addActionListener(new OrganizePlanButtonActionListener());
      organizePlanButton.setPreferredSize(new Dimension(130, 17));
      organizePlanButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      organizePlanButton.setActionCommand("organizePlan");
      organizePlanButton.setText("Organize Plan");

      orizButtonPanel.add(showHideNodesButton);
      showHideNodesButton.addActionListener(new ShowHideNodesButtonActionListener());
      showHideNodesButton.setPreferredSize(new Dimension(130, 17));
      showHideNodesButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      // This command is a toggle read by showHideNodes and organizePlan: "Hide" while nodes are
      // shown, "Show" while labels replace them.
      showHideNodesButton.setActionCommand("Hide");
      showHideNodesButton.setText("Hide Nodes");

      orizButtonPanel.add(executeButton);
      executeButton.addActionListener(new ExecuteButtonActionListener());
      executeButton.setPreferredSize(new Dimension(130, 17));
      executeButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      executeButton.setActionCommand("Execute");
      executeButton.setText("Execute Plan");

      orizButtonPanel.add(showSqlButton);
      showSqlButton.addActionListener(new ShowSqlButtonActionListener());
      showSqlButton.setPreferredSize(new Dimension(130, 17));
      showSqlButton.setActionCommand("showSQL");
      showSqlButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      showSqlButton.setText("Show SQL");

      controlPanel.add(snapshotButton);
      snapshotButton.addActionListener(new SnapshotButtonActionListener());
      snapshotButton.setActionCommand("snapshot");
      snapshotButton.setPreferredSize(new Dimension(190, 20));
      snapshotButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 13f));
      snapshotButton.setText("Save Plan as Snapshot");
   }

   /**
    * Shows the popup on the platform's popup trigger; it checks both press and release because
    * some platforms report the trigger on press and others on release.
    */
   private static  void addPopup(Component component, final JPopupMenu popup) {
      component.addMouseListener(new MouseAdapter() {
         @Override
         public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
               showMenu(e);
            }
         }
         @Override
         public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
               showMenu(e);
            }
         }
         private void showMenu(MouseEvent e) {
            popup.show(e.getComponent(), e.getX(), e.getY());
         }
      });
   }
   
   /**
    * Lists the current database's tables and views from the catalog, marking views with a "(View)"
    * suffix, e.g. "EMP" and "V1(View)".
    */
   public LinkedList tables() {
      LinkedList table = new LinkedList();
      String dbpath = "";
      String dbname = "";
      try {
         dbname = BDConnect.dbName();
         dbpath = BDConnect.dbPath();

         String[] tablesVies = GC_SYSTABLE.getTableAndViewNames();

         for (int i = 0; i < tablesVies.length; i++) {
            if (GC_SYSTABLE.isTable(tablesVies[i])) {
               table.add(tablesVies[i]);
            } else {
               table.add(tablesVies[i] + "(View)");
            }
         }
         // On a catalog error the box is shown and the names gathered so far are returned, so the
         // caller always gets a list, possibly empty.
         return table;
      } catch (Exception e) {
         Frame f = new Frame();
         f.setSize(200, 200);
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         e.printStackTrace(pw);
         e.printStackTrace();
         new ExceptionMessageBox(f, sw.toString());
      }
      return table;
   }
   
   // listener per i bottoni del control panel (addButton, removeButton, ...) e per i radiobutton che definiscono l'operazione da inserire
   
    private class ThisComponentListener extends ComponentAdapter {
      /**
       * Each listener class below does nothing but forward its event to one handler method of the
       * dialog; the item handlers themselves ignore everything but SELECTED events.
       */
      @Override
      public void componentResized(ComponentEvent e) {
         this_componentResized(e);
      }
   }

 

   private class ProjectionButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         projectionButton_itemStateChanged(e);
      }
   }

   private class RestrictionButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         restrictionButton_itemStateChanged(e);
      }
   }

   private class JoinButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         joinButton_itemStateChanged(e);
      }
   }

   private class GroupByButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         groupByButton_itemStateChanged(e);
      }
   }

   private class OrderByButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         orderByButton_itemStateChanged(e);
      }
   }

   private class ProductButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         productButton_itemStateChanged(e);
      }
   }

   private class DistinctButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         distinctButton_itemStateChanged(e);
      }
   }

   private class RelationButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         relationButton_itemStateChanged(e);
      }
   }

   private class RenameButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         renameButton_itemStateChanged(e);
      }
   }

   private class UnionButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         unionButton_itemStateChanged(e);
      }
   }

   private class IntersectButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         intersectButton_itemStateChanged(e);
      }
   }

   private class MinusButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         minusButton_itemStateChanged(e);
      }
   }

   private class DivisionButtonItemListener implements ItemListener {
      @Override
      public void itemStateChanged(ItemEvent e) {
         divisionButton_itemStateChanged(e);
      }
   }

   
   private class AddButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         addButton_actionPerformed(e);
      }
   }

   private class RemoveButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         removeNode(e);
      }
   }

   private class ExecutePlanButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         clearPlan(e);
      }
   }

   private class SavePlanButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         savePlan(e);
      }
   }

   private class LoadPlanButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         loadPlan(e);
      }
   }

   private class SnapshotButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         savePlanAsSnapshot(e);
      }
   }

   private class ShowSqlButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         showSql(e);
      }
   }

   private class ShowHideNodesButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         showHideNodes(e);
      }
   }

   /**
    * After running the plan, removes the catalog entries of every view recorded in viewsToDrop,
    * commits any active transaction and starts a fresh list, so the next execution does not try to
    * drop the same names again.
    */
   private class ExecuteButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         executePlan(e);
         //per rimuovere views non rimosse da calcolo plan
         Iterator<String> j = viewsToDrop.iterator();
         try {
            while (j.hasNext()) {
               String viewName = j.next();
               // A name no longer in the catalog needs no cleanup; a failure inside one view's
               // cleanup is swallowed so the loop goes on to the next view.
               if (!GC_SYSTABLE.isIn(viewName)) {
                  continue;
               }
               Vector attr = GC_SYSCOLS.getAttrRel(viewName);
               try {
                  for (int i = 0; i < attr.size(); i++) {
                     GC_SYSCOLS.removeInfo((String) attr.elementAt(i), viewName);
                  }
                  GC_SYSTABLE.removeInfo(viewName);
                  GC_SYSVIEW.removeInfo(viewName);
               } catch (Exception e1) {
               }
            }
            if (KSQL.activeTrans) {
               // commiting transazione
               GestoreAffidabilita.commit(KSQL.transId);
               KSQL.transId = new TransId("-1");
               KSQL.activeTrans = false;
               Misc.signalOutOfTransaction();
            }
         } catch (Throwable ex) {
            Frame f = new Frame();
            f.setSize(200, 200);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            ex.printStackTrace();
            new ExceptionMessageBox(f, sw.toString());
         }
         viewsToDrop = new LinkedList();
      }
   }

   
   private class ScrollPaneMouseMotionListener extends MouseMotionAdapter {
      @Override
      public void mouseMoved(MouseEvent e) {
         scrollPane_mouseMoved(e);
      }
   }

   private class OrganizePlanButtonActionListener implements ActionListener {
      @Override
      public void actionPerformed(ActionEvent e) {
         organizePlan(e);
      }
   }

   /**
    * Records the press point except for meta presses, which AWT also reports for the right mouse
    * button.
    */
   protected void internalFrame_1ContentPane_mousePressed(MouseEvent e) {
     
      if (!e.isMetaDown()) {
        
         mx = e.getX();
         my = e.getY();
      }
   }

   protected void this_componentResized(ComponentEvent e) {
   }

   // azioni di add

   private void addNode() {
      // Chooses the node class from addWhich with independent checks, so exactly one branch runs
      // for a known type; projection, distinct and group-by nodes also get exprEnv, since their
      // expressions live there.
      if (addWhich == NodeType.DISTINCT)
         toAdd = new LogicNodeDistinct(jrsTreeFont, this, exprEnv);
      if (addWhich == NodeType.GROUPBY)
         toAdd = new LogicNodeGroupBy(jrsTreeFont, this, exprEnv);
      if (addWhich == NodeType.INTERSECTION)
         toAdd = new LogicNodeIntersection(jrsTreeFont, this);
      if (addWhich == NodeType.JOIN)
         toAdd = new LogicNodeJoin(jrsTreeFont, this);
      if (addWhich == NodeType.MINUS)
         toAdd = new LogicNodeMinus(jrsTreeFont, this);
      if (addWhich == NodeType.ORDERBY)
         toAdd = new LogicNodeOrderBy(jrsTreeFont, this);
      if (addWhich == NodeType.PRODUCT)
         toAdd = new LogicNodeProduct(jrsTreeFont, this);
      if (addWhich == NodeType.PROJECTION)
         toAdd = new LogicNodeProjection(jrsTreeFont, this, exprEnv);
      if (addWhich == NodeType.RELATION)
         toAdd = new LogicNodeRelation(jrsTreeFont, this);
      if (addWhich == NodeType.RENAME)
         toAdd = new LogicNodeRename(jrsTreeFont, this);
      if (addWhich == NodeType.RESTRICTION)
         toAdd = new LogicNodeRestriction(jrsTreeFont, this);
      if (addWhich == NodeType.UNION)
         toAdd = new LogicNodeUnion(jrsTreeFont, this);
      if (addWhich == NodeType.DIVISION)
         toAdd = new LogicNodeDivision(jrsTreeFont, this);

      // ora trovo le coordinate per l'inserimento
      int x = 30, y = 30;

      while (tree.getComponentAt(x, y) instanceof LogicTreeNode
            || tree.getComponentAt(x + 129, y) instanceof LogicTreeNode
            || tree.getComponentAt(x, y + 49) instanceof LogicTreeNode
            || tree.getComponentAt(x + 129, y + 49) instanceof LogicTreeNode
            || tree.getComponentAt(x + 65, y + 25) instanceof LogicTreeNode) {
         x += 130;
         if (x > 500) {
            x = 30;
            y += 50;
         }
         if (y > 400) {
            break;
         }
      }

      // The new node becomes the selection and is moved to z-order 0, so it is painted above any
      // node it overlaps.
      toAdd.setSelected(true);
      setCurrentSelection(toAdd);
      toAdd.setLocation(x, y);
      tree.add(toAdd);
      tree.setComponentZOrder(toAdd, 0);
      toAdd.setVisible(true);
     
      tree.invalidate();
      tree.repaint();
   }

   // radiobutton del control panel per aggiungere le operazioni
   
   protected void projectionButton_itemStateChanged(ItemEvent e) {
      // Only selection matters: the add button shows the operator symbol and one node is added at
      // once; the Operator button later adds more of the same type through addWhich.
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton
         .setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> π</font><font size=-1><sup>b</sup></font>");
         addWhich = NodeType.PROJECTION;
         addNode();
      }
   }

   protected void restrictionButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b>Operator </b><br><font size=+2> <center>σ</center>");
         addWhich = NodeType.RESTRICTION;
         addNode();
      }
   }

   protected void joinButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b><font face =\"Arial\">Operator  </b></font><br><font size=+2> <center> ⋈ </center>");
         addWhich = NodeType.JOIN;
         addNode();
      }
   }

   protected void groupByButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>γ</center>");
         addWhich = NodeType.GROUPBY;
         addNode();
      }
   }

   protected void orderByButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center>τ</center>");
         addWhich = NodeType.ORDERBY;
         addNode();
      }
   }

   protected void productButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b>Operator </b><br><font size=+2> <center>×</center>");
         addWhich = NodeType.PRODUCT;
         addNode();
      }
   }

   protected void distinctButton_itemStateChanged(ItemEvent e) {
      if (e.getStateChange() == ItemEvent.SELECTED) {
         addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
         addButton.setText("<html><b>Operator </b><br><font size=+2 face=\"Times New Roman\"> <center> δ</center>");
                addWhich = NodeType.DISTINCT;
                addNode();
            }
      }

      protected void relationButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center>R</center>");
            addWhich = NodeType.RELATION;
            addNode();
         }
      }

      protected void renameButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center>δ</center>");
            addWhich = NodeType.RENAME;
            addNode();
         }
      }

      protected void unionButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center> U </center>");
            addWhich = NodeType.UNION;
            addNode();
         }
      }

      protected void intersectButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center>∩</center>");
            addWhich = NodeType.INTERSECTION;
            addNode();
         }
      }
      
      protected void minusButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center> – </center>");
            addWhich = NodeType.MINUS;
            addNode();
         }
      }
      
      protected void divisionButton_itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            addButton.setFont(jrsButtonFont.deriveFont(Font.PLAIN, 12f));
            addButton.setText("<html><b>Operator </b><br><font size=+2> <center> ÷ </center>");
            addWhich = NodeType.DIVISION;
            addNode();
         }
      }

      protected void addButton_actionPerformed(ActionEvent e) {
        
         try {
            // Nothing happens until an operator has been chosen, and adding is refused while no
            // database is loaded, because nodes rely on the catalog of the current database.
            if (addWhich == null){
               return;
            }
            String dbname = BDConnect.dbName();
            if (dbname == null) {
               JOptionPane.showMessageDialog(this, "No database loaded. Please load a database first.", "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }
            if ("add".equals(e.getActionCommand())) {
               addNode();
            }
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

      protected void removeNode(ActionEvent e) {
         try {
            // Both conditions are needed: the action command must be "remove" and a node must be
            // selected; the node's own remove() does the unlinking, and the selection is cleared
            // so no action uses the removed node.
            if ("remove".equals(e.getActionCommand()) && currentSelection != null) {
               currentSelection.remove();
               currentSelection = null;
            }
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

      // piu' passate: ogni rimozione sposta gli indici dei componenti rimasti
      private void clearPlan() {
         // Each loop increments i even after a removal, so the component that slides into slot i
         // is skipped: with labels at indexes 0 and 1, removing index 0 moves the other to 0 while
         // i becomes 1 and the loop ends. Repeating the pair of sweeps four times catches the ones
         // skipped on earlier passes.
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof LogicTreeNode) {
               ((LogicTreeNode) tree.getComponent(i)).remove();
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof JLabel) {
               tree.remove(i);
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof LogicTreeNode) {
               ((LogicTreeNode) tree.getComponent(i)).remove();
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof JLabel) {
               tree.remove(i);
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof LogicTreeNode) {
               ((LogicTreeNode) tree.getComponent(i)).remove();
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof JLabel) {
               tree.remove(i);
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof LogicTreeNode) {
               ((LogicTreeNode) tree.getComponent(i)).remove();
            }
         }
         for (int i = 0; i < tree.getComponentCount(); i++) {
            if (tree.getComponent(i) instanceof JLabel) {
               tree.remove(i);
            }
         }
         // The label list is reset because the labels it pointed to have just been removed from
         // the panel.
         labels = new LinkedList<JLabel>();
      }

      protected void clearPlan(ActionEvent e) {
         try {
            if (!"clearPlan".equals(e.getActionCommand())) {
               return;
            }

            // Clearing cannot be undone, so it asks first; only Yes clears and repaints.
            int confirm = JOptionPane.showConfirmDialog(this, "Are you sure ? This will remove all nodes.", "Clear plan", JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
               clearPlan();
               tree.validate();
               tree.repaint();
            }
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

      // da qui in giu' caricamento/salvataggio di file

      public static String getExtension(File f) {
         // Returns the lowercased text after the last dot, or null when there is no dot, the dot
         // is the first character, or it is the last one: "Q1.PLAN" gives "plan", ".plan" and
         // "Q1." give null.
         String ext = null;
         String s = f.getName();
         int i = s.lastIndexOf('.');
         if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
         }
         return ext;
      }

      /**
       * Accepts directories so the user can move through folders, plus files whose extension is
       * exactly "plan".
       */
      private class PlanFilter extends FileFilter {
         @Override
         public boolean accept(File f) {
            if (f.isDirectory()) {
               return true;
            }
            String extension = getExtension(f);
            if (extension != null) {
               if (extension.equals("plan")) {
                  return true;
               } else {
                  return false;
               }
            }
            return false;
         }
         @Override
         public String getDescription() {
            return "*.plan (Logical Plans)";
         }
      }

      /**
       * One filter object serves every save and load dialog; the chooser itself is rebuilt on each
       * call.
       */
      transient PlanFilter filter = new PlanFilter();
      transient JFileChooser save = null;

      protected void savePlan(ActionEvent e) {
        try {
            if ("save".equals(e.getActionCommand())) {
               // With no selection the last node component found becomes the selection; the root
               // is then reached from it, so any node of the plan serves as the starting point.
               if (currentSelection == null) {
                  for (int i = 0; i < tree.getComponentCount(); i++) {
                     if (tree.getComponent(i) instanceof LogicTreeNode) {
                        currentSelection = (LogicTreeNode) tree.getComponent(i);
                     }
                  }
               }

               LogicTreeNode root = currentSelection;
               if (root == null) {
                  return;
               }
               boolean found = false;
               File dir = new File(".");
               dir.getCanonicalPath();
               File[] thisDir = dir.listFiles();
               // guarda se la directory JRS_plans esiste gia',
               // e se non la crea
               for (int i = 0; i < thisDir.length; i++) {
                  // Chooser opens in "JRS_plans" under the working directory, which is created
                  // when it does not exist yet.
                  if (thisDir[i].isDirectory()) {
                     if (thisDir[i].getName().equals("JRS_plans")) {
                        found = true;
                        save = new JFileChooser(thisDir[i]);
                        break;
                     }
                  }
               }
               if (!found) {
                  dir = new File("JRS_plans");
                  dir.mkdir();
                  save = new JFileChooser(dir);
               }
               save.setDialogTitle("Save logic plan");
               save.addChoosableFileFilter(filter);
               save.setAcceptAllFileFilterUsed(false);
               int returnVal = save.showSaveDialog(tree);
               if (returnVal != JFileChooser.APPROVE_OPTION) {
                  return;
               }
               // The path is rebuilt from the chooser's directory and the bare file name, and
               // ".plan" is appended when missing, e.g. "q1" becomes "q1.plan".
               String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
               if (!fullname.endsWith(".plan")) {
                  fullname = fullname + ".plan";
               }
               // vedi se il file esiste
               boolean esiste = true;
               try {
                  // Opening the file for reading only succeeds when it exists and can be read, so
                  // success here means an overwrite prompt is needed.
                  new FileInputStream(fullname);
               } catch (Exception eee) {
                  esiste = false;
               }
               if (esiste) {
                  int confirm = JOptionPane.showConfirmDialog(this, save.getSelectedFile().getName() + " already exists. Do you want to replace it ?",
                  "Confirm file replacement", JOptionPane.YES_NO_OPTION);
                  if (confirm != JOptionPane.YES_OPTION) {
                     return;
                  }
               }
               FileOutputStream f_out = null;
               try {
                  f_out = new FileOutputStream(fullname);
               } catch (Exception eee) {
                  JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
               String oldTitle = getTitle();
               String newTitle = "Logical Plan - " + save.getSelectedFile().getName();
               setTitle(newTitle);
               GUIJRS.window.updateWindowName(this, oldTitle, newTitle);
               // The whole plan is saved from its root, with the database name and expression
               // environment stored on the root so that loadPlan can check the database and
               // restore the expressions.
               while (root.getTreeParent() != null) {
                  root = (LogicTreeNode) root.getTreeParent();
               }
               root.dbName = BDConnect.dbName();
               root.env = exprEnv;
               ObjectOutputStream obj_out = new ObjectOutputStream(f_out);
               // Java serialization writes the root together with every non-transient object
               // reachable from it, which is how child nodes reach the file.
               obj_out.writeObject(root);
               obj_out.close();
               f_out.close();
            }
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

      protected void loadPlan(ActionEvent e) {
         try {
            // Uses the same JRS_plans folder and filter as savePlan.
            if ("load".equals(e.getActionCommand())) {
               File dir = new File(".");
               boolean found = false;

               dir.getCanonicalPath();

               File[] thisDir = dir.listFiles();
               for (int i = 0; i < thisDir.length; i++) {
                  if (thisDir[i].isDirectory()) {
                     if (thisDir[i].getName().equals("JRS_plans")) {

                        found = true;

                        save = new JFileChooser(thisDir[i]);
                        break;
                     }
                  }
               }
               if (!found) {
                  dir = new File("JRS_plans");
                  dir.mkdir();
                  save = new JFileChooser(dir);
               }
               save.setDialogTitle("Load logic plan");
               save.addChoosableFileFilter(filter);
               save.setAcceptAllFileFilterUsed(false);
               int returnVal = save.showOpenDialog(tree);
               if (returnVal != JFileChooser.APPROVE_OPTION) {
                  return;
               }
               String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
               FileInputStream f_in = null;
               try {
                  f_in = new FileInputStream(fullname);
               } catch (Exception eee) {
                  JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
               String oldTitle = getTitle();
               String newTitle = "Logical Plan - " + save.getSelectedFile().getName();
               setTitle(newTitle);
               GUIJRS.window.updateWindowName(this, oldTitle, newTitle);
               Object obj = null;
               try {
                  ObjectInputStream obj_in = new ObjectInputStream(f_in);
                  // Objects are read until one is a LogicTreeNode; any failure, including reaching
                  // the end of the stream first, is reported as incompatible data.
                  while (!(obj instanceof LogicTreeNode)) {
                     obj = obj_in.readObject();
                  }
               } catch (Exception wrongFormatException) {
                  JOptionPane.showMessageDialog(this, "Incompatible data", "Error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
               if (obj instanceof LogicTreeNode) {
                  LogicTreeNode root = (LogicTreeNode) obj;
                  while (root.getTreeParent() != null) {
                     root = (LogicTreeNode) root.getTreeParent();
                  }
                  String dbName = root.dbName;
                  // A plan saved against another database is refused; the name stored by savePlan
                  // must match BDConnect.dbName exactly.
                  if (!dbName.equals(BDConnect.dbName())) {
                     JOptionPane.showMessageDialog(this, "The current database " + BDConnect.dbName() +
                     " is different from the plan's database " + dbName, "Load plan error", JOptionPane.ERROR_MESSAGE);

                     return;
                  }

                  // The saved environment replaces the current one, so the expressions the loaded
                  // nodes refer to come back with them.
                  exprEnv = root.env;
                  dbName = root.dbName;
                  if (!dbName.equals(BDConnect.dbName())) {
                     if (!GC_SYSDB.isIn(dbName)) {
                        JOptionPane.showMessageDialog(this, "Cannot find the database \"" + dbName + "\" associated with the plan.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                     }
                     int confirm = JOptionPane.showConfirmDialog(this, "The loaded plan is from a different database. " +
                     "Do you want to switch to that Database ?", "Load plan", JOptionPane.YES_NO_OPTION);
                     if (confirm == JOptionPane.YES_OPTION) {
                        StrInStream in = new StrInStream("connect "+dbName + ";");
                        PrintStream PSout = new PrintStream(System.out);
                        MyPrintWriter outTris = new MyPrintWriter();
                        Main.go(in, PSout, false, null, outTris);
                     }
                  }
                  // Nodes are added in post-order, children before their parent; loadDataAndRemake
                  // rebuilds each node's display with this dialog and the tree font, and
                  // updatePosition places it.
                  LinkedList<LogicTreeNode> nodes = visit(root);
                  Iterator<LogicTreeNode> i = nodes.iterator();
                  // settare, aggiungere e caricare nodes
                  while (i.hasNext()) {
                     LogicTreeNode thisNode = i.next();
                     thisNode.setSelected(false);
                     tree.add(thisNode);
                     thisNode.loadDataAndRemake(jrsTreeFont, this);
                     thisNode.updatePosition();
                  }
                  setCurrentSelection(root);
                  // A plan saved while its nodes were hidden comes back hidden, so the labels are
                  // created again through the normal Hide path.
                  if (!root.isVisible()) {
                     ActionEvent ee = new ActionEvent(this, 0, "Hide");
                     showHideNodes(ee);
                  }
                  tree.repaint();
               }

            }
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

      /**
       * Same rule as PlanFilter, but for the "jpg" extension.
       */
      private class SnapshotFilter extends FileFilter {
         @Override
         public boolean accept(File f) {
            if (f.isDirectory()) {
               return true;
            }
            String extension = getExtension(f);
            if (extension != null) {
               if (extension.equals("jpg")) {
                  return true;
               } else {
                  return false;
               }
            }
            return false;
         }
         @Override
         public String getDescription() {
            return "*.jpg (Jpeg Images)";
         }
      }

      protected void savePlanAsSnapshot(ActionEvent e) {
         try {
            if ("snapshot".equals(e.getActionCommand())) {
               boolean found = false;
               File dir = new File(".");
               // Snapshots go to "Logical Plan Snapshots" under the working directory, created
               // when missing; ".jpg" is appended when absent and an existing file is replaced
               // without asking.
               dir.getCanonicalPath();
               File[] thisDir = dir.listFiles();
               // guarda se la directory Logical Plan Snapshots esiste gia', e se non la crea
               for (int i = 0; i < thisDir.length; i++) {
                  if (thisDir[i].isDirectory()) {
                     if (thisDir[i].getName().equals("Logical Plan Snapshots")) {

                        found = true;

                        save = new JFileChooser(thisDir[i]);
                        break;
                     }
                  }
               }
               if (!found) {
                  dir = new File("Logical Plan Snapshots");
                  dir.mkdir();
                  save = new JFileChooser(dir);
               }
               save.setDialogTitle("Save Plan Snapshot");
               save.addChoosableFileFilter(new SnapshotFilter());
               save.setAcceptAllFileFilterUsed(false);
               int returnVal = save.showSaveDialog(tree);
               if (returnVal != JFileChooser.APPROVE_OPTION) {
                  return;
               }

               String fullname = save.getCurrentDirectory().getCanonicalPath() + "/" + save.getSelectedFile().getName();
               if (!fullname.endsWith(".jpg")) {
                  fullname = fullname + ".jpg";
               }

               FileOutputStream f_out = null;
               try {
                  // Opening and closing the stream checks the file name, creating or emptying the
                  // file, before Utility_2.saveImage writes the picture of the tree panel.
                  f_out = new FileOutputStream(fullname);
               } catch (Exception eee) {
                  JOptionPane.showMessageDialog(this, "Invalid File name", "Error", JOptionPane.ERROR_MESSAGE);
                  return;
               }
               f_out.close();
               Utility_2.saveImage(tree, fullname);
            }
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

      /**
       * Post-order walk: left subtree, right subtree, then the node, so the root is always last.
       * For a join over R1 and R2 the list is [R1, R2, join]; the alias lookups below depend on
       * this order, returning the first match from the bottom-left.
       */
      LinkedList<LogicTreeNode> visit(LogicTreeNode root) {
         LinkedList<LogicTreeNode> nodes = new LinkedList<LogicTreeNode>();
         if (root.getLeft() != null) {
            nodes.addAll(visit((LogicTreeNode) root.getLeft()));
         }
         if (root.getRight() != null) {
            nodes.addAll(visit((LogicTreeNode) root.getRight()));
         }
         nodes.add(root);
         return nodes;
      }
      
      /**
       * Side result of getAlias: it holds the prefix of the last alias found and keeps that value
       * across calls that find none, so callers must read it right after their own getAlias or
       * findOriginal call.
       */
      String aliasprefix = "";
      //ricerca i vecchi nomi per definire l'alias della stringa attribute
      String getAliasFromOld(String attribute, LogicTreeNode root) {
         // visita l albero
         LinkedList<LogicTreeNode> nodes = visit(root);
         // Works on attributes with at least one dot: the first segment is dropped and the rest
         // kept, so "R.a.b" is looked up as "a.b"; the first non-empty alias from a projection,
         // distinct or group-by node wins, otherwise "" is returned.
         Iterator<LogicTreeNode> i = nodes.iterator();
         String alias = "";

         while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();

            if ((thisNode instanceof LogicNodeProjection) || (thisNode instanceof LogicNodeDistinct)) {
               LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;

               StringTokenizer st = new StringTokenizer(attribute, ".");
               st.nextToken();
               String name = st.nextToken();

               while (st.hasMoreTokens()) {
                  name = name + "." + st.nextToken();
               }

               alias = thisProjectionNode.getAliasFromOldName(name);
               if (!alias.equals("")) {

                  return alias;
               }
            }

            if (thisNode instanceof LogicNodeGroupBy) {
               LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;

               StringTokenizer st = new StringTokenizer(attribute, ".");
               st.nextToken();
               String name = st.nextToken();

               while (st.hasMoreTokens()) {
                  name = name + "." + st.nextToken();
               }

               alias = thisGroupByNode.getAliasFromOldName(name);
               if (!alias.equals("")) {

                  return alias;
               }
            }
         }
         return alias;
      }
      
 
      //ritorna il nome in GBY oppure in Projection
      String getAlias(String attribute, LogicTreeNode root) {

         // visito l albero
         LinkedList<LogicTreeNode> nodes = visit(root);
         // Looks for the alias that a projection, distinct or group-by node gives to an attribute
         // in post-order. Nodes whose first parameter starts with "LTV" are skipped because
         // generateViews has already turned them into views. For projection and distinct, an alias
         // counts only when its prefix equals the attribute's own prefix.
         Iterator<LogicTreeNode> i = nodes.iterator();
         String alias = "";

         String name = "";
         String prefix = "";

         while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();         
        
            if (thisNode instanceof LogicNodeDistinct) {
               LogicNodeDistinct thisDistinctNode = (LogicNodeDistinct) thisNode;
               if (thisNode.parameters.size() > 0) {
                  // Checked only when parameters is non-empty, since getFirst would throw on an
                  // empty list.
                  if (thisNode.parameters.getFirst().startsWith("LTV")) {
                     continue;
                  }
               }
               prefix = Utility_2.prefix(attribute);

               name = Utility_2.suffix(attribute);

               alias = thisDistinctNode.getAlias(name);
               if (!alias.equals("")) {
                  // aliasprefix is updated only on a hit, so the comparison below can still see
                  // the prefix left from an earlier lookup.
                  aliasprefix = thisDistinctNode.getAliasPrefix(name);
               }

               if (!aliasprefix.equals(prefix)) {
                  alias = "";
               }

               if (!alias.equals("")) {
                  return alias;
               }
            }

            // stessa cosa nei parametri della projection
            if (thisNode instanceof LogicNodeProjection) {
               LogicNodeProjection thisProjectionNode = (LogicNodeProjection) thisNode;
               if (thisNode.parameters.size() > 0) {
                  if (thisNode.parameters.getFirst().startsWith("LTV")) {
                     continue;
                  }
               }

               prefix = Utility_2.prefix(attribute);

               name = Utility_2.suffix(attribute);

               alias = thisProjectionNode.getAlias(name);
               if (!alias.equals("")) {
                  aliasprefix = thisProjectionNode.getAliasPrefix(name);
               }

               if (!aliasprefix.equals(prefix)) {
                  alias = "";
               }

               if (!alias.equals("")) {
                  return alias;
               }
            }

            if (thisNode instanceof LogicNodeGroupBy) {
               LogicNodeGroupBy thisGroupByNode = (LogicNodeGroupBy) thisNode;

               if (thisNode.parameters.size() > 0) {
                  if (thisNode.parameters.getFirst().startsWith("LTV")) {
                     continue;
                  }
               }

               prefix = Utility_2.prefix(attribute);
               name = Utility_2.suffix(attribute);

               // Unlike the two branches above, a group-by hit is returned without comparing its
               // prefix to the attribute's.
               alias = thisGroupByNode.getAlias(name);
               if (!alias.equals("")) {
                  aliasprefix = thisGroupByNode.getAliasPrefix(name);
               }
               if (!alias.equals("")) {
                  return alias;
               }
            }
         }
         return alias;
      }
      
    String findOriginal(String attribute, LogicTreeNode root) {
        // Follows a chain of aliases under one prefix until none is left: if getAlias("P.total")
        // is "sum" and getAlias("P.sum") is "", the result is "sum". The non-empty starting value
        // makes the loop run at least once; the oldalias check stops it when a lookup returns the
        // same name again, e.g. an alias that maps to itself.
        String tryalias = "alias";
        String alias = attribute;

        StringTokenizer st = new StringTokenizer(attribute, ".");
        // The attribute needs at least one dot; the prefix stays fixed while the name part is
        // replaced at each step.
        String prefix = st.nextToken();
        alias = st.nextToken();
        String oldalias = "";
        while (st.hasMoreTokens()) {
            alias = alias + "." + st.nextToken();
        }

        while (!tryalias.equals("")) {

            tryalias = getAlias(prefix + "." + alias, root);

            if (!tryalias.equals("")) {
                alias = tryalias;

            }

            if (tryalias.equals(oldalias)) {
                break;
            }

            oldalias = tryalias;
        }
        return alias;
    }
      
    LinkedList<LogicTreeNode> getAllOfSameType(LogicTreeNode root) {
        LinkedList<LogicTreeNode> result = new LinkedList<>();
        
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            
            if (thisNode.getClass() == root.getClass()) {
                result.add((LogicNodeJoin) thisNode);
            }
        }
        return result;
    }   
    
    
     /**
      * Restrictions in the subtree, in post-order; a node whose only parameter is an LTV view name
      * is skipped because its condition is already inside that view.
      */
     LinkedList<LogicNodeRestriction> getAllRestrictions(LogicTreeNode root) {
        LinkedList<LogicNodeRestriction> result = new LinkedList<>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode.parameters.size() == 1 && thisNode.parameters.get(0).startsWith("LTV")) continue;
            if (thisNode instanceof LogicNodeRestriction) {
                result.add((LogicNodeRestriction) thisNode);
            }
        }
        return result;
    }

    /**
     * Same rule as getAllRestrictions, for join nodes.
     */
    LinkedList<LogicNodeJoin> getAllJoins(LogicTreeNode root) {
        LinkedList<LogicNodeJoin> result = new LinkedList<>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if (thisNode.parameters.size() == 1 && thisNode.parameters.get(0).startsWith("LTV")) continue;
            if (thisNode instanceof LogicNodeJoin) {
                result.add((LogicNodeJoin) thisNode);
            }
        }
        return result;
    }
    
    /**
     * Sort nodes are collected without the view check, so every one in the subtree is returned.
     */
    LinkedList<LogicNodeOrderBy> getAllOrderBys(LogicTreeNode root){
        LinkedList<LogicNodeOrderBy> result = new LinkedList<>();
        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        while(i.hasNext()){
            LogicTreeNode thisNode = (LogicTreeNode) i.next();
            if(thisNode instanceof LogicNodeOrderBy){
                result.add((LogicNodeOrderBy) thisNode);
            }
        }
        return result;
    }
    
    /**
     * Delimiters used to cut SQL and conditions into attribute tokens; space and newline are
     * included, so "R.a = S.b" yields "R.a" and "S.b".
     */
    String tokens = "+-*/^()><=, \n"; //generali
    String[] aggregationFunctions = Constants.aggregationFunctions; 

    String refactorCondition(String condition, LogicTreeNode node) {
        // Rewrites each qualified token of the condition into the form under which the attribute
        // is visible at this node, using the alias found by getAlias and the prefix it leaves in
        // aliasprefix; tokens without a dot are left alone.
        String refactored = condition;
        StringTokenizer st = new StringTokenizer(condition, tokens);
        while (st.hasMoreTokens()) {
            String thisAttribute = st.nextToken();
            if (thisAttribute.indexOf('.') == -1) { //cioe' se manca il prefisso
                continue;
            }

            String alias = getAlias(thisAttribute, node);

            // With no alias prefix known there is nothing to rewrite, so the token keeps its
            // current form.
            if (aliasprefix.equals("")) {
                continue;
            }
            if (alias.equals("") && !Utility_2.prefix(thisAttribute).contains(aliasprefix)) {
                continue;
            }
            
            refactored = Utility_2.myReplaceFirst(thisAttribute, aliasprefix + "." + alias, refactored);
            }
            // Computed projection columns cannot be referenced by their names inside the same
            // block, so their expression text is substituted.
            if (refactored.contains("_Projection")){
                refactored =  instantiateExpressions(refactored, node);
            }
            return refactored;
        }

        String cutPrefix(String viewName, String attribute, String query){
            // Tokens are kept with their delimiters and glued back, so only matching tokens
            // change: with viewName "LTV3" and attribute "a", "LTV3.R.a" becomes "LTV3.a". The
            // test is containment, not a prefix match, so "X.LTV3.R.a" also becomes "LTV3.a".
            String refactored = "";
            StringTokenizer st = new StringTokenizer(query, tokens, true);
            while(st.hasMoreTokens()){
                String token = st.nextToken();                  
                if(token.indexOf(viewName+".")!=-1&&token.indexOf("."+attribute)!=-1){
                    token=viewName+"."+attribute;
                }
                refactored+=token;
            }
            return refactored;
        }

        String refactorSQLPass2(String views, String query, LogicTreeNode root) throws Exception{
            // Removes table qualifiers from attributes of views that the main query reads in its
            // FROM clause, so that they match the names the views really expose.
            String refactored = views+"\n"+query;
            LinkedList<String> allViews = new LinkedList<>(); 
            int endIdx = refactored.indexOf("CREATE VIEW");
            int lastIdx = -1;
            // Each view text runs from "CREATE VIEW" to the next ';'. When no later view exists,
            // indexOf returns -1 and endIdx moves by 11 - 1 = 10 from the previous start, which is
            // how the loop knows to stop: a view at 0 followed by none gives endIdx 10 and lastIdx
            // 0.
            while(endIdx!=-1&&endIdx-lastIdx!=10){
                allViews.add(refactored.substring(endIdx,refactored.substring(endIdx).indexOf(";")+endIdx));
                lastIdx = endIdx;
                endIdx+=(11+refactored.substring(endIdx+11).indexOf("CREATE VIEW"));
            }
            String mainQuery = "";
            String vistaInFrom = "";
            String subqueryFrom = "";
            if(lastIdx!=-1){
                int idx = refactored.substring(lastIdx).indexOf(";");
                idx = refactored.substring(idx).indexOf("SELECT");
                mainQuery = refactored.substring(idx);
                int myidx = query.indexOf("FROM");
                if(myidx!=-1) vistaInFrom = query.substring(myidx);
            }
            Iterator<String> i = allViews.iterator();
            while(i.hasNext()){
                String thisView = i.next();
                
                // "CREATE VIEW " is 12 characters long, so the first token of the text up to FROM
                // is the view name; views not named in the main query's FROM are skipped.
                StringTokenizer st = new StringTokenizer(thisView.substring(12, thisView.indexOf("FROM")), tokens, true);
                String thisViewName = st.nextToken();
                if(!vistaInFrom.contains(thisViewName)) {
                    continue;
                }
                // Skips the fixed run of tokens that precedes the select list in the generated
                // layout, plus one more when the view is DISTINCT.
                st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();
                st.nextToken();
                if(thisView.indexOf("DISTINCT")!=-1)
                    st.nextToken();
                LinkedList<String> nonRenamedAttributes = new LinkedList<>();
                boolean aggRemoved = false;
                while(st.hasMoreTokens()){
                    String token = st.nextToken();
                    if(token.equals(",")) aggRemoved = false;
                    // An attribute followed by AS is renamed, so it is dropped from the list,
                    // unless the item was an aggregation that was already dropped; the next three
                    // tokens are consumed with the alias.
                    if(token.equals("AS")){
                        if(!aggRemoved) nonRenamedAttributes.removeLast();
                        else aggRemoved=false;
                        st.nextToken();
                        st.nextToken();
                        st.nextToken();
                    }
                    else if(token.equals("(")){
                        String fdaStart = nonRenamedAttributes.removeLast();//aggFunction
                        aggRemoved = true;
                        String lookForClose = st.nextToken();
                        fdaStart+=token;
                        String fda = lookForClose;
                        while(!lookForClose.equals(")")){
                            lookForClose = st.nextToken();
                            fda+=lookForClose;
                        }
                    }
                    else if(tokens.indexOf(token)==-1){
                            nonRenamedAttributes.add(token);
                    }
                }
                Iterator<String> j = nonRenamedAttributes.iterator();
                while(j.hasNext()){
                    String thisAttribute = j.next();
                    // Only unqualified names are looked for; cutPrefix then collapses any longer
                    // qualified form of them that carries the FROM text as a prefix.
                    if(thisAttribute.indexOf('.')!=-1) continue;
                    refactored = cutPrefix(vistaInFrom, thisAttribute, refactored);
                }
            }
            return refactored;
    }

        String refactorSQL(String query, LogicTreeNode root) {
            String refactored = query;
            String Myrefactored = query;
        // la divisione non viene riscritta
        if (root instanceof LogicNodeDivision) {
            // A division's SQL is assembled by generateViews in its own form, so it is returned
            // untouched.
            return refactored;
        }

            StringTokenizer st = new StringTokenizer(refactored, tokens);
            LinkedList<String> attributes = new LinkedList<>();
            while (st.hasMoreTokens()) {
                String thisAttribute = st.nextToken();
                if (thisAttribute.indexOf('.') != -1) {
                    attributes.add(thisAttribute);
                }
            }
        // join: attributi non di vista riscritti con il prefisso della vista
        if (root instanceof LogicNodeJoin) {

            // For a join, each attribute not taken from a view is looked for among the
            // view-qualified ones: when a view attribute contains its table prefix, the first
            // occurrence is replaced by "LTVn...suffix AS suffix", e.g. "R.a" becomes "LTV2.a AS
            // a" when "LTV2.R.a" appears.
            LinkedList<String> attributesNonVista = new LinkedList<>();
            StringTokenizer stNw = new StringTokenizer(refactored, tokens);
            while (stNw.hasMoreTokens()) {
                String thisAttributeNonWiew = stNw.nextToken();
                if ((thisAttributeNonWiew.indexOf('.') != -1) && (thisAttributeNonWiew.contains("LTV") == false)) {
                    attributesNonVista.add(thisAttributeNonWiew);

                }
            }
            LinkedList<String> attributesDiVista = new LinkedList<>();
            StringTokenizer stw = new StringTokenizer(refactored, tokens);
            while (stw.hasMoreTokens()) {
                String thisAttributeWiew = stw.nextToken();
                if ((thisAttributeWiew.indexOf('.') != -1) && (thisAttributeWiew.contains("LTV") == true)) {
                    attributesDiVista.add(thisAttributeWiew);
                }
            }
            // controllo String comune 
            Iterator<String> iAnW = attributesNonVista.iterator();
            LinkedList<String> attrSELECT = new LinkedList<>();
            String thisiAnW = "";
            String thisiAW = "";
            while (iAnW.hasNext()) {
                thisiAnW = iAnW.next();
                String prefixthisiAnW = Utility_2.prefix(thisiAnW);
                String suffixthisiAnW = Utility_2.suffix(thisiAnW);
                Iterator<String> iAW = attributesDiVista.iterator();
                while (iAW.hasNext()) {
                    thisiAW = iAW.next();
                    if (thisiAW.contains(prefixthisiAnW)) {
                        attrSELECT.add(Utility_2.prefix(thisiAW) + "." + suffixthisiAnW +" AS " + suffixthisiAnW);
                        String NEWinSELECT = Utility_2.prefix(thisiAW) + "." + suffixthisiAnW + " AS " + suffixthisiAnW;
                        Myrefactored = Utility_2.myReplaceFirst(thisiAnW, NEWinSELECT, Myrefactored);

                    }
                }
            }
            return Myrefactored;
        }

        Iterator<String> i = attributes.iterator();
        boolean isNeeded = false;
        // For other nodes each qualified attribute is checked, except those with an _AGGREGATE
        // prefix, to decide whether its qualifier must stay or can be dropped.
        while (i.hasNext()) {
            String thisAttribute = i.next();
            st = new StringTokenizer(thisAttribute, ".");
            String name = st.nextToken();

            while (st.hasMoreTokens()) {
                name = st.nextToken();
            }
            // The name is the part after the last dot and the prefix everything before it:
            // "LTV3.R.a" gives name "a" and prefix "LTV3.R".
            String prefix = thisAttribute.substring(0, thisAttribute.length() - name.length() - 1);
            if (prefix.indexOf("_AGGREGATE") == -1) {

                LinkedList<LogicTreeNode> leafs = new LinkedList<>();
                getLeafs(root, leafs, 0);

                LinkedList<String> allLeafAttributes = new LinkedList<>();
                Iterator<LogicTreeNode> j = leafs.iterator();
                LinkedList<String> allPrefixes = new LinkedList<>();
                while (j.hasNext()) {
                    LogicTreeNode leaf = j.next();
                    allLeafAttributes.addAll(leaf.attributes);
                    if (leaf.parameters.size() >= 2) {
                        allPrefixes.add(leaf.getCorrelation());
                    }
                }

                Iterator<String> k = allLeafAttributes.iterator();

                // lastPrefix is the last segment of the prefix, "R" in the example above, compared
                // against the same segment of each leaf attribute.
                StringTokenizer a = new StringTokenizer(prefix, ".");
                String lastPrefix = "";
                while (a.hasMoreTokens()) {
                    lastPrefix = a.nextToken();
                }

                while (k.hasNext()) {
                    String thisAttributeInternal = k.next();
                    st = new StringTokenizer(thisAttributeInternal, ".");
                    String nameInternal = st.nextToken();

                    while (st.hasMoreTokens()) {
                        nameInternal = st.nextToken();
                    }
                    String prefixInternal = thisAttributeInternal.substring(0,
                    thisAttributeInternal.length() - nameInternal.length() - 1);
                    // Keeps the last segment that does not start with _AGGREGATE, and trailing
                    // dots are trimmed, so "_AGGREGATE2.R.a" compares as "R".
                    String lastPrefixInternal = "";
                    a = new StringTokenizer(prefixInternal, ".");
                    while (a.hasMoreTokens()) {
                        String thisPrefix = a.nextToken();
                        if (!thisPrefix.startsWith("_AGGREGATE")) {
                            lastPrefixInternal = thisPrefix;
                            if (a.hasMoreTokens()) {
                                lastPrefixInternal += ".";
                            }
                        }
                    }
                    while (lastPrefixInternal.endsWith(".")) {
                        lastPrefixInternal = lastPrefixInternal.substring(0, lastPrefixInternal.length() - 1);
                    }

                    // The qualifier is needed when another relation has an attribute with the same
                    // name, or when the prefix is a correlation name that a leaf declares.
                    if ((name.equals(nameInternal)) && (!lastPrefix.equals(lastPrefixInternal))
                    || allPrefixes.contains(Utility_2.prefix(thisAttribute))) {
                        isNeeded = true;
                    }
                }
                String lookFor = Utility_2.suffix(thisAttribute);
                int count = 0;
                // Also needed when the suffix occurs more than once among the root's output
                // attributes: with "R.a" and "S.a" both output, dropping the qualifiers would
                // leave two identical names.
                for (int m = 0; m < root.getAttributes().size(); m++) {
                    if (Utility_2.suffix((String) root.getAttributes().get(m)).equals(lookFor)) {
                        count++;
                    }
                }
                if (count > 1) {
                    isNeeded = true;
                }
                if (isNeeded || thisAttribute.startsWith("_Projection")) {
                    int same = 0;
                    Iterator<String> l = root.attributes.iterator();
                    while (l.hasNext()) {
                        if (Utility_2.lastSuffix(l.next()).equals(Utility_2.lastSuffix(thisAttribute))) {
                            same++;
                        }
                    }
                    // When only one output attribute ends with this name, each qualified
                    // occurrence in the select list, before FROM, gets "AS name" so the output
                    // column keeps the short name.
                    if (same < 2 && !thisAttribute.startsWith("_Projection")
                    && !allPrefixes.contains(Utility_2.prefix(thisAttribute))) {
                        int index = refactored.indexOf(thisAttribute);
                        int from = refactored.indexOf("FROM");
                        while (index != -1 && index < from) {
                            // The character after the match must be a delimiter, so "R.a" does not
                            // match inside "R.ab"; occurrences already followed or preceded by "
                            // AS " are left alone.
                            if (tokens.indexOf(refactored.charAt(index + thisAttribute.length())) != -1
                            && getAlias(name, root) == ""
                            && !refactored.substring(index + thisAttribute.length()).startsWith(" AS ")
                            && !refactored.substring(index - 4).startsWith(" AS ")) {
                                 refactored = refactored.substring(0, index) + Utility_2.myReplaceFirst(thisAttribute, thisAttribute + " AS " + name, refactored.substring(index));
                            }
                            index = index + refactored.substring(index + thisAttribute.length()).
                            indexOf(thisAttribute) + thisAttribute.length();
                            if (refactored.substring(index + thisAttribute.length()).indexOf(thisAttribute) == -1) {
                                index = -1;
                            }
                        }
                    }
                } else {
                    // When no clash exists the qualifier is removed everywhere, so "R.b" becomes
                    // "b".
                    refactored = Utility_2.myReplaceAllToken(thisAttribute, name, refactored);
                }
                // Reset so the decision for one attribute does not carry over to the next.
                isNeeded = false;
            }
        }

        return refactored;
    }
    
    private String subExpWithValues(String expression){
        // Replaces the name of each expression referenced through a _Projection prefix with its
        // defining text, using the expression found for that prefix in exprEnv.
        String res = expression;
        StringTokenizer st = new StringTokenizer(expression, "+-*/^()><=, \n");
        while(st.hasMoreTokens()){
            String thisExpr = st.nextToken();
            if(thisExpr.startsWith("_Projection")){
                Expression e = exprEnv.getExpressionFromPrefix(Utility_2.prefix(thisExpr));
                if(e!=null){
                    res = Utility_2.myReplaceAllToken(e.getName(), e.getExpression(), res);
                }
            }
        }
        return res;
    }
    
    private String instantiateExpressions(String expression, LogicTreeNode root){
        // Expands computed columns into their defining text in three stages: _Projection tokens
        // are replaced by their expressions, recursively when an expression itself uses
        // _Projection; aliased attributes are replaced by their originals; then the whole method
        // runs again while some attribute still has an alias that does not itself mention that
        // attribute, which keeps an alias that refers to itself from recursing forever.
        String res = expression;
      
        StringTokenizer st = new StringTokenizer(expression, "+-*/^()><=, \n");

        while(st.hasMoreTokens()){
            String thisExpr = st.nextToken();
            
            if(thisExpr.startsWith("_Projection")){
                
                String lastAlias = exprEnv.getLastExprAlias(thisExpr);
                
                String exprValue = exprEnv.getExpression(lastAlias);
                
                int idx = exprValue.indexOf('+');
                // When the expression contains '+', only the last dotted part of the alias is used
                // as the token to replace.
                if(idx!=-1) lastAlias = Utility_2.lastSuffix(lastAlias);
               
                if(exprValue.contains("_Projection")){
                    exprValue = instantiateExpressions(exprValue, root);
                }
            
                res = Utility_2.myReplaceAllToken(lastAlias, exprValue, res);
            }
        }
        
        st = new StringTokenizer(res, "+-*/^()><=, \n");
        while(st.hasMoreTokens()){
            String thisAttr = st.nextToken();
            String alias = getAlias(thisAttr, root);
            if(!alias.equals("")){
                String original = Utility_2.findOriginal(thisAttr, root);
                if(original.contains("_Projection")){
                    original = subExpWithValues(original);
                }
                res = Utility_2.myReplaceAllToken(thisAttr, original, res);
                 alias = getAlias(original, root);
            }
        }
        
        LinkedList<String> exprAttr = Utility_2.getExpressionAttributes(res);
        Iterator<String> ea = exprAttr.iterator();
        boolean again = false;
        while(ea.hasNext()){
            String nextExprAttr = ea.next();
            if(!getAlias(nextExprAttr, root).equals("")&&
            !Utility_2.getExpressionAttributes(getAlias(nextExprAttr, root)).contains(nextExprAttr)){
                again = true;
            }
        }
        
        if(again){
            return instantiateExpressions(res, root);
        }
        return res;
    }

    String subTreeToSQL(LogicTreeNode root) {
        // Builds one SELECT block for the subtree as a whole: the select list from the root's
        // attributes, FROM from the leaves, WHERE and HAVING from restrictions and joins, ORDER BY
        // from sort nodes, and DISTINCT when needed; refactorSQL then fixes the qualifiers.
        String select = "";
        String from = "";
        String where = "";
        String orderBy = "";
	    String having = "";
        boolean distinct = false;

        if (root == null) {
            return "";
        }

        LinkedList<String> selectAttributes = new LinkedList<>(root.getAttributes());
        Iterator<String> i = selectAttributes.iterator();

        LinkedList<LogicTreeNode> leafs = new LinkedList<>();
        // Besides collecting the leaves, this stores each node's depth, which later sorting
        // depends on.
        getLeafs(root, leafs, 0);
        LinkedList<String> leafAttributes = new LinkedList<>();
        boolean isAsterisk;
        Iterator<LogicTreeNode> x = leafs.iterator();
        isAsterisk = true;

        while (x.hasNext()) {
            LogicTreeNode leaf = x.next();
            leafAttributes.addAll(leaf.getAttributes());
            Iterator<String> y = leaf.getAttributes().iterator();
            while (y.hasNext()) {
                String leafAttr = y.next();
                if (!selectAttributes.contains(leafAttr)) {
                    isAsterisk = false;
                    break;
                }
            }
            if (!isAsterisk) {
                break;
            }
        }

        if (isAsterisk) {
            x = leafs.iterator();
            while (x.hasNext()) {
                LogicTreeNode leaf = x.next();
                Iterator<String> y = selectAttributes.iterator();
                while (y.hasNext()) {
                    String selectAttr = y.next();
                    if (!leafAttributes.contains(selectAttr)) {
                        isAsterisk = false;
                        break;
                    }
                }
            }
        }
        isAsterisk = false;

        if ((root.getTreeParent() != null) && (root.getTreeParent() instanceof LogicNodeDivision)) {
            isAsterisk = false;
        }

        if (!isAsterisk) {
            // Aliased attributes are written from their original name with "AS name": an
            // expression column as its expanded text, any other as aliasprefix plus the name found
            // by findOriginal. Unaliased computed columns are expanded inline, and all other
            // attributes are written as they are.
            while (i.hasNext()) {

                String thisAttribute = i.next();
                StringTokenizer st = new StringTokenizer(thisAttribute, ".");
                String prefix = st.nextToken();
                //solo i nomi post gby per la select

                if (!getAlias(thisAttribute, root).equals("")) { //controllo se almeno un oldnome e' uguale           

                    String thisAlias = findOriginal(thisAttribute, root);
                    st = new StringTokenizer(thisAttribute, ".");
                    prefix = st.nextToken();
                    String name = st.nextToken();
                    while (st.hasMoreTokens()) {
                        name = name + "." + st.nextToken();
                    }

                    if (prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")) {
                        String expr = exprEnv.getExpression(thisAttribute);
                        if(!expr.equals("")){
                            String thisExpression = exprEnv.getExpression(thisAttribute);
                            thisExpression = instantiateExpressions(thisExpression, root);
                            select += thisExpression + " AS " + name + ", ";
                        }
                        else if (!name.equals(aliasprefix + "." + thisAlias)) {
                            select += aliasprefix + "." + thisAlias + " AS " + name + ", ";
                        } else {                            
                            select += name + ", ";
                        }
                    } else {
                        if (!name.equals(aliasprefix + "." + thisAlias)) {
                            select += aliasprefix + "." + thisAlias + " AS " + name + ", ";
                        } else {
                            select += name + ", ";
                        }
                    }
                    
                } // se e' _Projection (proiezione di un innestato) sostituire con la formula algebrica/input dell'utente
                else { //solo i nomi AS per le altre operazioni nella select
                    if (prefix.startsWith("_Projection")) {
                        String thisExpression = exprEnv.getExpression(thisAttribute);
                        
                        thisExpression = instantiateExpressions(thisExpression, root);
                        
                        select += thisExpression + ", ";
                    } else if (prefix.startsWith("_AGGREGATE")) {
                            select += thisAttribute + ", ";
                    } else {
                        select += thisAttribute + ", ";
                    }
                }
                
            }
        } else {
            select = "*, ";
        }

        // A leaf with two or more parameters is a table with a correlation name, written "table
        // correlation" from the last and first parameter, e.g. [E1, EMP] gives "EMP E1"; any other
        // leaf contributes its first parameter, a table or generated view name.
        Iterator<LogicTreeNode> j = leafs.iterator();
        while (j.hasNext()) {
            LogicTreeNode leaf = j.next();
            if (leaf.parameters.size() > 1) {
                String name = leaf.parameters.getLast();
                String correlation = leaf.parameters.getFirst();
                from = from + name + " " + correlation + ", ";
            } else {
                from = from + leaf.parameters.get(0) + ", ";
            }
        }

        LinkedList<LogicNodeRestriction> restrictions = getAllRestrictions(root);
        Iterator<LogicNodeRestriction> k = restrictions.iterator();

        while (k.hasNext()) {
            LogicNodeRestriction thisRestriction = k.next();
            // A condition that calls an aggregation function goes to HAVING, because SQL does not
            // allow aggregates in WHERE; one function found is enough to move it.
            String refactored = refactorCondition(thisRestriction.condition, thisRestriction);
	        
            boolean movedToHaving = false;
            loop:
            for (int a = 0; a < aggregationFunctions.length; a++) {
                // Scans left from the character before the function name, down to index 2; a
                // delimiter clears dontmove and an "LTV" at a token start sets it, so the state
                // set leftmost in the scan decides, as the inline note describes.
                int aggIdx = refactored.indexOf(aggregationFunctions[a] + "(");
                if (aggIdx != -1) {
                    int search = aggIdx - 1;
                    boolean dontmove = false;
                    while (search >= 2) { // caso restrizioni su proiezioni fatte attraverso aggregazioni; evita di aggiungere alle clausole HAVING espressioni del tipo "_Projection_9.RV = 2 * _Projection_9.Rev+Quant"
                        if ("+-*/^()><=, \n".indexOf(refactored.charAt(search)) != -1) {
                            dontmove = false;
                        }
                        if ((refactored.charAt(search) == 'V') && (refactored.charAt(search - 1) == 'T') && (refactored.charAt(search - 2) == 'L')) { // se abbiamo LTV.RV
                            if (search == 2) {
                                dontmove = true;
                            } else if ("+-*/^()><=, \n".indexOf(refactored.substring(search - 3, search - 2)) != -1) {
                                dontmove = true;
                            }
                        }
                        search--;
                    }
                    if (dontmove == false) {
                        // Every entry ends with a newline and an aligned "  AND", so the clause
                        // always carries one trailing AND that is cut off when the query is
                        // assembled.
                        having = having + refactored + '\n' + (Utility_2.alignTo(Constants.queryAlign, "  AND"));
                        movedToHaving = true;
                        break loop;
                    }
                }
            }
            if (movedToHaving == false) {
                where = where + refactored + '\n' + (Utility_2.alignTo(Constants.queryAlign, "  AND"));
            }
        }
        where = where + "\n";
        // With no restrictions the clause is only the added newline, shorter than 5 characters, so
        // it is emptied.
        if (where.length() < 5) {
            where = "";
        }

        // Join conditions are appended to the same clause: the last character of the clause is
        // dropped, the condition is written after the pending AND, and another aligned AND is
        // added; max(0, ...) keeps the cut valid on an empty clause.
        LinkedList<LogicNodeJoin> joins = getAllJoins(root);
        Iterator<LogicNodeJoin> h = joins.iterator();
        while (h.hasNext()) {
            LogicNodeJoin thisJoin = h.next();
            String refactored = refactorCondition(thisJoin.condition, thisJoin);
            where = where.substring(0, Math.max(0, where.length() - 1)) + refactored + "\n" + Utility_2.alignTo(17, "  AND");
        }

        // orderBy
        LinkedList<LogicNodeOrderBy> orderBys = getAllOrderBys(root);
        // Sort parameters are read in order: an empty entry adds only a separator, "DESC" adds the
        // keyword after the preceding attribute, and ascending order is left implicit.
        Iterator<LogicNodeOrderBy> m = orderBys.iterator();


        orderBy = "";
        String orderByQuery = Utility_2.alignTo(Constants.queryAlign, "ORDER BY ");
        while (m.hasNext()) {
            LogicNodeOrderBy thisOrderBy = m.next();
            LinkedList<String> thisOrderByParameters = thisOrderBy.parameters;
            Iterator<String> n = thisOrderByParameters.iterator();
            while (n.hasNext()) {
                String thisAttribute = n.next();

                if (thisAttribute.equals("")) // se e' vuota aggiungi solo il separatore
                {
                    orderBy += ", ";
                } else if (thisAttribute == "DESC") //se e' desc; ASC e' lasciato tacitamente
                {
                    orderBy += " DESC" + ", ";
                } else 
                {
                    // An attribute matching the suffix of one of the node's LTV attributes is
                    // qualified with that view name first; aliased and computed attributes are
                    // then written by their short suffix, all others in full.
                    String prefix = Utility_2.prefix(thisAttribute);
                    getAlias(thisAttribute, root);
                    if (thisOrderBy.attributes.size() > 0) {
                        Iterator<String> obAttr = thisOrderBy.attributes.iterator();
                        while (obAttr.hasNext()) {
                            String thisObAttr = obAttr.next();
                            if (thisObAttr.startsWith("LTV")) {
                                if (Utility_2.suffix(thisObAttr).equals(thisAttribute)) {
                                    thisAttribute = Utility_2.prefix(thisObAttr) + "." + thisAttribute;
                                    break;
                                }
                            }
                        }
                    }
                    if (!Utility_2.getAlias(thisAttribute, root).equals("")) {
                        orderBy += " " + Utility_2.suffix(thisAttribute);
                    } else if (prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")) {
                     
                        orderBy += " " +(Utility_2.suffix(thisAttribute));
                    } else {
                        orderBy += " " + thisAttribute;
                    }
                }
            }
        }
        // An empty clause stays at most one character long, so the heading is dropped and no ORDER
        // BY is written.
        if (orderBy.length() > 1) {
            orderByQuery += orderBy.substring(0, orderBy.length()) + "\n";
        } else {
            orderByQuery = "";
        }

        LinkedList<LogicTreeNode> nodes = visit(root);
        Iterator<LogicTreeNode> z = nodes.iterator();
        boolean gbDistinct = true;
        boolean pjDistinct = false;
        while (z.hasNext()) {         
           
            LogicTreeNode thisNode = (LogicTreeNode) z.next();
            // An empty parameter list gets one empty entry so that getFirst below cannot throw.
            if (thisNode.parameters.isEmpty()) {
                thisNode.parameters.add("");
            }

            // DISTINCT comes from a distinct node not already turned into a view; a group-by whose
            // attributes all appear in the select list already yields one row per group, so
            // DISTINCT is then left out and the scan stops.
            if ((thisNode instanceof LogicNodeDistinct) && !thisNode.parameters.getFirst().startsWith("LTV")) {
                pjDistinct = true;
            } else if (thisNode instanceof LogicNodeGroupBy) {
                Iterator<String> it = thisNode.attributes.iterator();
                boolean hasAll = true;
                while (it.hasNext()) {
                    if (!selectAttributes.contains(it.next())) {
                        hasAll = false;
                    }
                }
                gbDistinct = !hasAll;
                if (!gbDistinct) {
                    break;
                }
            }
        }
        distinct = gbDistinct & pjDistinct;

        String dist = "";
        if (distinct) {
            dist = "DISTINCT";
        }

        // return the query
        String query = "";
        // With an empty select list the block is not emitted and "" is returned.
        if (!select.equals("")) {
            query += Utility_2.alignTo(15, "SELECT " + dist) + " " + select.substring(0, select.length() - 2) + "\n";
            if (!from.equals("")) {
                query += Utility_2.alignTo(Constants.queryAlign, "FROM ") + from.substring(0, from.length() - 2) + "\n";
            }
            if (!where.equals("")) {
                // The trailing aligned AND, Constants.queryAlign characters long, is cut from the
                // end of the WHERE text.
                String wherePart = where.substring(0, where.length() - Constants.queryAlign);
                query += Utility_2.alignTo(Constants.queryAlign, "WHERE ") + wherePart + '\n';
            }
            if (!having.equals("")) {
                // HAVING is trimmed the same way, but only when it really ends with the aligned
                // AND, with or without a final newline.
                if (having.endsWith(Utility_2.alignTo(Constants.queryAlign, "  AND")) || having.endsWith(Utility_2.alignTo(Constants.queryAlign, "  AND") + "\n")) {
                    query += Utility_2.alignTo(Constants.queryAlign, "HAVING ") + having.substring(0, having.length() - Constants.queryAlign) + "\n";
                }
                else {
                    query += Utility_2.alignTo(Constants.queryAlign, "HAVING ") + having + "\n";
                }
            }
            if (!orderByQuery.equals("")) {
                query += orderByQuery + "\n";
            }

            if (!orderByQuery.equals("")) {
                query = query.substring(0, query.length() - 4);
            } else {
                query = query.substring(0, query.length());
            }

            query = refactorSQL(query, root);
            return query;
        }
        return "";
    }
      
    LogicTreeNode cloneTree(LogicTreeNode root){
        // Deep copy for SQL generation: each node is cloned and its children are cloned
        // recursively and linked back to the new parent, so generateViews can cut children and
        // rewrite attributes on the copy without changing the plan on screen.
        LogicTreeNode cloned = (LogicTreeNode)root.clone();
        if(root.getLeft()!=null){
            cloned.setLeft(cloneTree((LogicTreeNode)root.getLeft()));
            ((LogicTreeNode)cloned.getLeft()).setTreeParent(cloned);
        }
        if(root.getRight()!=null){
            cloned.setRight(cloneTree((LogicTreeNode)root.getRight()));
            ((LogicTreeNode)cloned.getRight()).setTreeParent(cloned);
        }
        return cloned;
    }

    void addPrefix(LogicTreeNode node, String prefix) {
        // Qualifies every attribute of the node in place: with prefix "LTV5", "R.a" becomes
        // "LTV5.R.a".
        Iterator<String> i = node.attributes.iterator();
        int index = 0;
        while (i.hasNext()) {
            String thisAttribute = i.next();
            thisAttribute = prefix + "." + thisAttribute;
            node.attributes.set(index, thisAttribute);
            index++;
        }
    }
    
   
            
    void addPrefixToSameOnly(LogicTreeNode node, String prefix, LinkedList<String> attr) {
        // Updates an ancestor after one of its descendants became view prefix; each attribute of
        // that descendant that the ancestor uses is rewritten to go through the view.
        Iterator<String> i = attr.iterator();
        
        int index = -1;
        
        while (i.hasNext()) {
            String thisAttribute = i.next();
            index = node.attributes.indexOf(thisAttribute);
            String rep;
            StringTokenizer st = new StringTokenizer(thisAttribute, ".");
            // Each attribute must contain at least one dot, since both nextToken calls expect a
            // prefix and a name.
            String oldprefix = st.nextToken();
            String oldname = st.nextToken();
            boolean natural = false;
            if(node instanceof LogicNodeJoin) {
                if(((LogicNodeJoin)node).natural.contains("Natural")) {
                     natural = true;
                 }
             }
             // For a natural join only the condition is rewritten: an aliased attribute "R.a"
             // becomes "LTV5.R.a" through the prefix and old name, an unaliased one through the
             // whole attribute.
             if(natural) {
                index = ((LogicNodeJoin)node).condition.indexOf(thisAttribute);
                if(index != -1){
                    if (!getAlias(thisAttribute, node).equals("")) {
                        rep = myReplaceAll(thisAttribute, prefix+"."+oldprefix+"."+oldname, ((LogicNodeJoin)node).condition);
                    } else {
                        rep = myReplaceAll(thisAttribute, prefix+"."+thisAttribute, ((LogicNodeJoin)node).condition);
                     } 
                    ((LogicNodeJoin)node).condition = rep;
                }
             }else{
           
            while(st.hasMoreTokens()) oldname+="."+st.nextToken();
            // Projection nodes get their alias list updated: an existing alias has its prefix
            // replaced, otherwise the prefixed name is added.
            if (node instanceof LogicNodeProjection || node instanceof LogicNodeDistinct) {
                if (!getAlias(thisAttribute, node).equals("")) {
                    if (node instanceof LogicNodeProjection) {
                        ((LogicNodeProjection) node).replacePrefixInAliasList(prefix, oldname, oldprefix);
                    }
                } else if (node instanceof LogicNodeProjection) {
                    ((LogicNodeProjection) node).addPrefixToAliasList(prefix, oldname, oldprefix);
                }
            }
            if (node instanceof LogicNodeGroupBy) {
                ((LogicNodeGroupBy) node).addPrefixToAliasList(prefix, oldname, oldprefix);
                // Aggregation expressions belonging to this group-by, matched by its unique id,
                // whose argument is exactly the attribute get the view prefix inserted after the
                // opening parenthesis: "SUM(R.a)" with prefix "LTV5" becomes "SUM(LTV5.R.a)". The
                // argument is taken as the text between the first '(' and the last character.
                LogicNodeGroupBy nodeG = (LogicNodeGroupBy) node;

                int id = nodeG.getUniqueId();
              
                Iterator<Expression> j = exprEnv.getExpressionList().iterator();              
                while(j.hasNext()){
                    Expression thisExpression = j.next();
                    
                    if(thisExpression.id==id){
                        String expr = thisExpression.getExpression();
                        int replaceStart = expr.indexOf('(')+1;
                        String fdaAttr = expr.substring(replaceStart, expr.length()-1);                        
                        if(fdaAttr.equals(thisAttribute)){
                            expr = expr.substring(0, replaceStart)+prefix+
                            "."+expr.substring(replaceStart, expr.length());
                            thisExpression.modifyExpression(expr);
                        }
                    }
                }
            }

            // When the ancestor lists the attribute, the entry is replaced: with an alias as
            // prefix plus the old name ("R.a" to "LTV5.a"), without one as prefix plus the whole
            // attribute ("LTV5.R.a").
            if (index != -1) {
                if (!getAlias(thisAttribute, node).equals("")) {
                    node.attributes.set(index, prefix + "." + oldname);
                } else {
                    node.attributes.set(index, prefix + "." + thisAttribute);
                }

                if (node instanceof LogicNodeRestriction) {
                    index = ((LogicNodeRestriction) node).condition.indexOf(thisAttribute);
                    // The condition is rewritten only when the found occurrence is a whole token,
                    // bounded by delimiters or the start of the text; the same rule applies to
                    // non-natural joins below.
                    if (index != -1 && tokens.indexOf(((LogicNodeRestriction) node).condition.charAt(index + thisAttribute.length())) != -1
                            && (index == 0 || tokens.indexOf(((LogicNodeRestriction) node).condition.charAt(Math.max(0, index - 1))) != -1)) {
                        if (!getAlias(thisAttribute, node).equals("")) {
                            rep = myReplaceAll(thisAttribute, prefix + "." + oldname, ((LogicNodeRestriction) node).condition);
                        } else {
                            rep = myReplaceAll(thisAttribute, prefix + "." + thisAttribute, ((LogicNodeRestriction) node).condition);
                        }
                        ((LogicNodeRestriction) node).condition = rep;
                    }
                }

                if (node instanceof LogicNodeJoin && !(((LogicNodeJoin)node).natural.contains("Natural")) ) {
                    index = ((LogicNodeJoin) node).condition.indexOf(thisAttribute);
                    if (index != -1 && tokens.indexOf(((LogicNodeJoin) node).condition.charAt(index + thisAttribute.length())) != -1
                            && (index == 0 || tokens.indexOf(((LogicNodeJoin) node).condition.charAt(Math.max(0, index - 1))) != -1)) {
                        if (!getAlias(thisAttribute, node).equals("")) {
                            rep = myReplaceAll(thisAttribute, prefix + "." + oldname, ((LogicNodeJoin) node).condition);
                        } else {
                            rep = myReplaceAll(thisAttribute, prefix + "." + thisAttribute, ((LogicNodeJoin) node).condition);
                        }
                        ((LogicNodeJoin) node).condition = rep;
                    }
                }
            }

            if (node instanceof LogicNodeRestriction) {
                index = ((LogicNodeRestriction) node).condition.indexOf(thisAttribute);

            }
          }
        }
    }

    /**
     * Set by generateViews when the root itself was turned into SQL, so showSql must not add a
     * second query for it; showSql clears it after each run.
     */
    boolean queryComplete = false;
    boolean PrimaView = true;
    /**
     * Names of the views created during generation, so their catalog entries can be removed after
     * execution or when the dialog closes.
     */
    LinkedList<String> viewsToDrop = new LinkedList<>();
    LinkedList<String> IdeDiASdiVIEW = new LinkedList<>();

    String generateViews(LogicTreeNode root,LogicTreeNode originalRoot) {
        // Turns the blocks that cannot be written as one flat SELECT into CREATE VIEW statements.
        // It works bottom-up on the cloned tree, so every view is defined before a view that reads
        // it; the root's own SQL, when produced here, becomes the final query.
        String result = "";
        String view = "";
        PrimaView = true;
        boolean subtreeWithProject = false;

        LinkedList<LogicTreeNode> nodes = visit(root);
        LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
        getLeafs(root, leafs, 0);
        // Deepest nodes come first, which is what makes inner views exist before the outer blocks
        // refer to them.
        Collections.sort(nodes, new SortNodesByLevel());
        int a = 0;
        LogicTreeNode thisNode = (LogicTreeNode) nodes.get(a);
        boolean dontCut = false;
        while (a < nodes.size()) {
            thisNode = (LogicTreeNode) nodes.get(a);

            view = "";

            // A projection above which a group-by sits, and each set operator, need a block of
            // their own; set operators join the two operand queries with INTERSECT, EXCEPT or
            // UNION.
            if (thisNode instanceof LogicNodeProjection && thisNode.parentsContainsGBY()) {
                view += subTreeToSQL(thisNode);
            } else if (thisNode instanceof LogicNodeIntersection) {
                view += subTreeToSQL((LogicTreeNode) thisNode.getLeft());
                view += "INTERSECT \n";
                view += subTreeToSQL((LogicTreeNode) thisNode.getRight());
            }
            else if (thisNode instanceof LogicNodeMinus) {
                view += subTreeToSQL((LogicTreeNode) thisNode.getLeft());
                view += "EXCEPT \n";
                view += subTreeToSQL((LogicTreeNode) thisNode.getRight());
            }
            else if (thisNode instanceof LogicNodeUnion) {
                view += subTreeToSQL((LogicTreeNode) thisNode.getLeft());
                view += "UNION \n";
                view += subTreeToSQL((LogicTreeNode) thisNode.getRight());
            } else if (thisNode instanceof LogicNodeDivision) {

            // The left operand's SQL is stripped of SELECT, DISTINCT and FROM; the text before the
            // first comma (character code 44) is the attribute not in the divisor, the text up to
            // the first newline is the shared attribute, and the rest is the outer FROM list.
            String leftQuery = subTreeToSQL((LogicTreeNode) thisNode.getLeft());

            leftQuery = Utility_2.myReplaceAll("SELECT", "", leftQuery);
            leftQuery = Utility_2.myReplaceAll("DISTINCT", "", leftQuery);
            leftQuery = Utility_2.myReplaceAll("FROM", "", leftQuery);

            String attributoNonInterno = leftQuery.substring(0, leftQuery.indexOf(44)).trim();
            String attributoInterno = leftQuery.substring(leftQuery.indexOf(44) + 1, leftQuery.indexOf("\n")).trim();
            String operandoEsterno = leftQuery.substring(leftQuery.indexOf("\n") + 1, leftQuery.length()).trim();

            String rightQuery = subTreeToSQL((LogicTreeNode) thisNode.getRight());
            rightQuery = Utility_2.myReplaceAll("SELECT", "", rightQuery);
            rightQuery = Utility_2.myReplaceAll("DISTINCT", "", rightQuery);
            rightQuery = Utility_2.myReplaceAll("FROM", "", rightQuery);
            String attributo = rightQuery.substring(0, rightQuery.indexOf("\n")).trim();
            String operandoInterno = rightQuery.substring(rightQuery.indexOf("\n") + 1, rightQuery.length()).trim();

            // query esterna
            String corrOS = "OS" + tree.getNextSeqNumber();
            if (operandoEsterno.contains(" ")) {
                corrOS = "";
            }

            String corrOS11 = "";
            
            // A qualifier is kept only when the attribute's table prefix is a correlation name in
            // the original plan and the attribute has no alias there.
            if (Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix((String) thisNode.getLeft().attributes.getFirst())))) {
                corrOS11 = Utility_2.prefix(Utility_2.suffix((String) thisNode.getLeft().attributes.getFirst())) + ".";
            }
            if (!getAlias(Utility_2.suffix((String) thisNode.getLeft().attributes.getFirst()), originalRoot).equals("")) {
                corrOS11 = "";
            }

            String corrOI = "OI" + tree.getNextSeqNumber();
            if (operandoInterno.contains(" ")) {
                corrOI = "";
            }

            String corrOI11 = "";      
            if (Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix((String) thisNode.getRight().attributes.getFirst())))) {
                corrOI11 = Utility_2.prefix(Utility_2.suffix((String) thisNode.getRight().attributes.getFirst())) + ".";
            }
            if (!getAlias(Utility_2.suffix((String) thisNode.getRight().attributes.getFirst()), originalRoot).equals("")) {
                corrOI11 = "";
            }

            // sottoquery interna NOT EXISTS
            String corrOS2 = "OS" + tree.getNextSeqNumber();

            String corrOS22 = "";
            if (Utility_2.findCorrelations(originalRoot).contains(Utility_2.prefix(Utility_2.suffix((String) thisNode.getLeft().attributes.get(1))))) {
                corrOS22 = Utility_2.prefix(Utility_2.suffix((String) thisNode.getLeft().attributes.get(1))) + ".";
            }

            if (!getAlias(Utility_2.suffix((String) thisNode.getLeft().attributes.get(1)), originalRoot).equals("")) {
                corrOS22 = "";
            }

            boolean divisioneConQuantificatore = false;

            if (divisioneConQuantificatore) {
                view += Utility_2.alignTo(Constants.queryAlign, "SELECT") + "DISTINCT" + " " + corrOS11 + attributoNonInterno + '\n';

                view += Utility_2.alignTo(Constants.queryAlign, "FROM ") + operandoEsterno + " " + corrOS + "\n";

                view += Utility_2.alignTo(Constants.queryAlign, "WHERE ") + "NOT EXISTS " + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "(SELECT ") + "* " + "\n";
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "FROM ") + operandoInterno + " " + corrOI + "\n";

                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "WHERE ") + "NOT EXISTS \n";
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "(SELECT ") + "* " + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "FROM ");

                if (operandoEsterno.contains(" ")) {
                    int primoSpazio = operandoEsterno.indexOf(" ");
                    view += operandoEsterno.substring(0, primoSpazio);
                } else {
                    view += operandoEsterno;
                }
                view += " " + corrOS2 + "\n";

                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "WHERE ") + corrOS2 + "." + corrOS11 + Utility_2.suffix(attributoNonInterno) + " = " + corrOS;
                if (!corrOS.equals("")) {
                    view += ".";
                }

                view += corrOS11 + attributoNonInterno + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "  AND ") + corrOS2 + "." + corrOS22 + Utility_2.suffix(attributoInterno) + " = " + corrOI;
                if (!corrOI.equals("")) {
                    view += ".";
                }

                view += corrOI11 + attributo + "))" + '\n';

            } // query senza NOT EXISTS
            else {
                // Division by counting: keep the left values whose shared attribute is in the
                // divisor, grouped by the other attribute, where the group size equals the number
                // of rows of the divisor.
                view += Utility_2.alignTo(Constants.queryAlign, "SELECT ") + corrOS11 + attributoNonInterno + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "FROM ") + operandoEsterno + " " + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "WHERE ") + attributoInterno + " IN" + '\n';

                view += "(SELECT " + attributoInterno + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, " ") + Utility_2.alignTo(Constants.queryAlign, "FROM ") + operandoInterno + ")" + '\n';

                view += Utility_2.alignTo(Constants.queryAlign, "GROUP BY") + attributoNonInterno + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "HAVING ") + "COUNT(*) = " + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "(SELECT ") + "COUNT(*) " + '\n';
                view += Utility_2.alignTo(Constants.queryAlign, "") + Utility_2.alignTo(Constants.queryAlign, "FROM ") + operandoInterno + ")" + '\n';
            }
        }
        else if (thisNode instanceof LogicNodeGroupBy) {
            // gestione aggregazioni innestate

            LogicTreeNode parent = thisNode.getTreeParent();
            // The group-by absorbs the chain of unary operators above it into its own block,
            // removing them from the work list so they are not handled twice; a restriction right
            // above a group-by with no grouping attributes is not absorbed, and the climb stops at
            // another group-by or a binary node.
            LogicNodeGroupBy gb = (LogicNodeGroupBy) thisNode;
            while ((parent != null) && !dontCut && thisNode != root && (parent.arity == 1 && !(parent instanceof LogicNodeGroupBy) && (!gb.attributes.isEmpty() || !(parent instanceof LogicNodeRestriction)))) {

                nodes.remove(parent);
                thisNode = parent;
                parent = thisNode.getTreeParent();

            }

            view += subTreeToSQL(thisNode);

            LinkedList<String> groupByAttributes = new LinkedList<>(gb.getAttributes());
            Iterator<String> j = groupByAttributes.iterator();
            String groupBy = "";
            // The GROUP BY line is built from the group-by's attributes; computed columns are left
            // out, and aliased ones are written from their original names under aliasprefix.
            view += "\n" + (Utility_2.alignTo(Constants.queryAlign, "GROUP BY "));
            while (j.hasNext()) {
                String thisAttribute = j.next();
                StringTokenizer st = new StringTokenizer(thisAttribute, ".");
                String prefix = st.nextToken();
                if (prefix.startsWith("_Projection") || prefix.startsWith("_AGGREGATE")) {

                } else {
                    if (!(getAlias(thisAttribute, root).equals(""))) {
                        String thisAlias = findOriginal(thisAttribute, root);
                        st = new StringTokenizer(thisAttribute, ".");
                        prefix = st.nextToken();

                        groupBy += aliasprefix + "." + thisAlias + ", ";

                    } else {

                        groupBy += thisAttribute + ", ";
                    }
                }

                // An aggregate attribute that has an alias and belongs to the group-by is written
                // through its original name.
                if (prefix.startsWith("_AGGREGATE")) {
                    if (!(getAlias(thisAttribute, root).equals("")) && (gb.attributes.indexOf(thisAttribute) != -1)) {
                        thisAttribute = findOriginal(thisAttribute, root);
                        thisAttribute = aliasprefix + "." + thisAttribute;
                        groupBy += thisAttribute + ", ";
                    }
                }

            }
            if (groupBy.length() > 1) {
                view += groupBy.substring(0, groupBy.length() - 2) + "\n";
            } else {
                // With no grouping attributes, the GROUP BY heading just appended is removed
                // again.
                view = view.substring(0, view.length() - Constants.queryAlign);
            }
            // GROUP BY spostata prima di HAVING / ORDER BY
            int h = view.indexOf("HAVING");
            // The GROUP BY was appended after any HAVING or ORDER BY that subTreeToSQL produced,
            // so it is moved before the earlier of them: "... HAVING x ORDER BY y GROUP BY a"
            // becomes "... GROUP BY a HAVING x ORDER BY y".
            int ob = view.indexOf("ORDER BY");

            if (h == -1) {
                h = ob;
            } else if (h != -1 && ob != -1) {
                h = Math.min(h, ob);
            }

            if (h != -1 && groupBy.length() > 1) {
                view = view.substring(0, h) + Utility_2.alignTo(Constants.queryAlign, "GROUP BY ") + groupBy.substring(0, groupBy.length() - 2) + "\n" + view.substring(h, view.indexOf("GROUP BY"));
            } else if (!view.equals("")) {
                gb.resetAliases();
            }

        } else if ((thisNode.getTreeParent() != null) && (!((thisNode.getLeft() == null) && (thisNode.getRight() == null)))) {

            // Other inner nodes get a block here only when they sit directly under a division, so
            // the division gets plain operand queries.
            if (thisNode.getTreeParent() instanceof LogicNodeDivision) {
                view += subTreeToSQL(thisNode);
            }

        }

        if (!(view.equals(""))) {
            // A non-root block becomes view LTV<n>: the node's parameters become just the view
            // name, every ancestor's references are rewritten through addPrefixToSameOnly, its own
            // attributes are prefixed, and its children are cut so that later passes see it as a
            // base relation.
            view = refactorSQL(view, thisNode);

            if (thisNode != root) {
                String viewName = "LTV" + Jrs.seqNumber();
                viewsToDrop.add(viewName);
                result += "CREATE VIEW " + viewName + " AS\n" + view + ";\n";
                thisNode.parameters = new LinkedList<>();
                thisNode.parameters.add(viewName);

                LogicTreeNode n = thisNode;
                while (n.getTreeParent() != null) {
                    n = n.getTreeParent();
                    addPrefixToSameOnly(n, viewName, thisNode.getAttributes());
                    if (n == root) {
                        break;
                    }
                }
                addPrefix(thisNode, viewName);
                thisNode.setLeft(null);
                thisNode.setRight(null);
            } else {
                // When the block is the root, its SQL is the final query, so generation stops
                // here.
                queryComplete = true;
                result += view;
                PrimaView = true;
                return result;
            }

            a++;
        } else {
            a++;
        }
      }
        PrimaView = true;
        return result;
    }

    String myReplaceAll(String search, String replaceWith, String toReplace) {
        String res = toReplace;
        // String.replace works on literal text, not a regular expression, and replaces every match
        // left to right: replacing ".." by "." in "a...b" gives "a..b".
        res = res.replace(search, replaceWith);
        return res;
    }

    String myReplaceFirst(String search, String replaceWith, String toReplace) {
        String res = toReplace;
        int replacefrom = res.indexOf(search);
        int replaceto = replacefrom+search.length();
        if(replacefrom!=-1){
            res = res.substring(0, replacefrom)+replaceWith+
            res.substring(replaceto+1,res.length());
        }
        return res;
    }

    String refactorAggregate(String query) {
        // Removes the "_AGGREGATE<n>." qualifiers that generation leaves on aggregate columns:
        // "_AGGREGATE3.SUM(R.a)" yields number "3", function text "SUM(R.a)", and becomes
        // "SUM(R.a)". The number starts 10 characters after the match, the length of "_AGGREGATE".
        String refactored = query;

        int index = query.indexOf("_AGGREGATE");

        int lastselect = 0;
        int search = query.indexOf("SELECT"); //NB cerco la prima SELECT in tutta la query
        while (search != -1) {
            lastselect += (search + 6);
            search = query.substring(lastselect).indexOf("CREATE VIEW");
        }
        if (query.contains("CREATE VIEW")) {
            lastselect += query.substring(lastselect).indexOf("SELECT") + 6;
            lastselect += query.substring(lastselect).indexOf("SELECT") + 6;
        }

        while (index != -1) {
            int aggIdx = refactored.substring(index).indexOf('.') + 1 + index; //dove inizia l'aggregazione
            int aggEnd = refactored.substring(aggIdx).indexOf(')') + aggIdx + 1;
            String aggFunction = refactored.substring(aggIdx, aggEnd);
            String aggNumberString = refactored.substring(index + 10, aggIdx - 1);
           
            int fidx = -1;

            // Text without a parenthesis, or whose function name is not a known aggregation, still
            // loses its qualifier, so the loop always removes the occurrence it found and ends.
            if (aggFunction.indexOf('(') == -1) {
                refactored = myReplaceAll("_AGGREGATE" + aggNumberString + ".", "", refactored);
                index = refactored.indexOf("_AGGREGATE");
                continue;
            }

            for (int i = 0; i < Constants.aggregationFunctions.length; i++) {
                fidx = aggFunction.indexOf(Constants.aggregationFunctions[i]);
                if (fidx != -1) {
                    break; 
                }
            }
            if (fidx == -1) {
                refactored = myReplaceAll("_AGGREGATE" + aggNumberString, "", refactored);
                index = refactored.indexOf("_AGGREGATE");
                continue;
            }
            int aggFunctionIdx = refactored.indexOf(aggFunction);
            int aggFunctionEnd = aggFunctionIdx + aggFunction.length();
    
            if (refactored.substring(aggFunctionEnd, aggFunctionEnd + 4).equals(" AS ")) {
                StringTokenizer stn = new StringTokenizer(refactored.substring(aggFunctionEnd + 4));
                stn.nextToken();

                refactored = myReplaceAll("_AGGREGATE" + aggNumberString + ".", "", refactored);
            }

            refactored = myReplaceAll("_AGGREGATE" + aggNumberString + ".", "", refactored);
            index = refactored.indexOf("_AGGREGATE");
        }
        return refactored + "\n";
    }

    // esegue in modo silenzioso l'SQL del nodo corrispondente nell'albero originale
    private String execSilent(LogicTreeNode root, LogicTreeNode originalRoot) {
        // Maps a node of the cloned tree to the same place in the original: the L/R path is
        // recorded bottom-up, reversed, and replayed from the original root. A left child of a
        // right child records "LR", reverses to "RL", and is reached as root.right.left.
        ActionEvent ee = new ActionEvent(this, 0, "showSQL");
        LogicTreeNode oldSelection = currentSelection;
        LogicTreeNode clonedRoot = root;
        String percorso = "";
        while (clonedRoot.getTreeParent() != null) {
            if (clonedRoot == clonedRoot.getTreeParent().getLeft()) {
                percorso = percorso + "L";
            } else {
                percorso = percorso + "R";
            }
            clonedRoot = (LogicTreeNode) clonedRoot.getTreeParent();
        }
        percorso = Utility_2.reverseIt(percorso);
        LogicTreeNode originalNode = originalRoot;
        for (int i = 0; i < percorso.length(); i++) {
            if (percorso.charAt(i) == 'L') {
                originalNode = (LogicTreeNode) originalNode.getLeft();
            } else {
                originalNode = (LogicTreeNode) originalNode.getRight();
            }
        }
        // The original node is selected only long enough for showSql to generate its SQL; the
        // previous selection is then put back.
        currentSelection = originalNode;
        textArea.setText("");
        showSql(ee);
        currentSelection = oldSelection;
        String command = textArea.getText();
        StrInStream in = new StrInStream(command);
        StrOutStream out = new StrOutStream();
        StrOutStream outBis = new StrOutStream(); //cattura stampe standard 
        try {
            PrintStream outputStream = new PrintStream(outBis);
              
            String output = "";            
            output += outBis.getString();
            outputStream.flush();
            outBis.flush();
            outBis.close();
            outputStream.close();
            PrintStream PSout = new PrintStream(out);
          
            MyPrintWriter outTris = new MyPrintWriter();         
            // Runs the generated text in "silent" mode and returns the collected output, or null
            // if an exception occurs; the text area is emptied so nothing remains on screen.
            Main.go(in, PSout, false, "silent", outTris);
 
            output += outTris.getString();
           
            output += out.getString();
            textArea.setText("");
            return output;
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }

    protected void executePlan(ActionEvent e) {
        if (currentSelection == null) {
            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }
        LogicTreeNode root = currentSelection;
        if (root == null) {
            return;
        }
        // The root is found only to stop when there is no plan; showSql starts from
        // currentSelection, so the SQL executed covers the selected node's subtree.
        while (root.getTreeParent() != null) {
            root = (LogicTreeNode) root.getTreeParent();
        }
        if ("Execute".equals(e.getActionCommand())) {
            ActionEvent ee = new ActionEvent(this, 0, "showSQL");
            showSql(ee);
            String command = textArea.getText();
            StrInStream in = new StrInStream(command);
            StrOutStream out = new StrOutStream(); //cattura stampe interprete
            StrOutStream outBis = new StrOutStream(); //cattura stampe standard 
            try {
                PrintStream outputStream = new PrintStream(outBis);
                String output = "";            
                output += outBis.getString();
             
                outputStream.flush();
                outBis.flush();
                outBis.close();
                outputStream.close();
                PrintStream PSout = new PrintStream(out);
          
                MyPrintWriter outTris = new MyPrintWriter();
                // The interpreter's output replaces the generated SQL in the text area.
                Main.go(in, PSout, false, null, outTris);

                output += outTris.getString();
                output += out.getString();
                textArea.setText(output);
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
    }

    /**
     * Labels shown in place of the nodes while they are hidden; each Show removes them and
     * clearPlan resets the list.
     */
    LinkedList<JLabel> labels = new LinkedList<JLabel>();

    protected void showHideNodes(ActionEvent e) {
        if (currentSelection == null) {
            for (int i = 0; i < tree.getComponentCount(); i++) {
                if (tree.getComponent(i) instanceof LogicTreeNode) {
                    currentSelection = (LogicTreeNode) tree.getComponent(i);
                }
            }
        }
        LogicTreeNode root = currentSelection;
        if (root == null) {
            return;
        }
        while (root.getTreeParent() != null) {
            root = (LogicTreeNode) root.getTreeParent();
        }
        // Hide puts a label with each node's text at the node's place and hides the node; the
        // label is at least 130 pixels wide, otherwise its HTML width plus 20 (span 150 gives 170,
        // span 90 gives 130), and the button turns into "Show Nodes".
        if ("Hide".equals(e.getActionCommand())) {
            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();
            tree.setArrowHead(false);
            while (i.hasNext()) {
                LogicTreeNode thisNode = (LogicTreeNode) i.next();
                thisNode.setVisible(false);
                JLabel thisLabel = new JLabel(thisNode.getText());
                tree.add(thisLabel);
                thisLabel.setHorizontalAlignment(SwingConstants.CENTER);
                thisLabel.setLocation(thisNode.getLocation());
                tree.setComponentZOrder(thisLabel, 0);
                thisLabel.setVisible(true);
                thisLabel.setPreferredSize(new Dimension(130, 25));
                thisLabel.setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
                float span = BasicHTML.createHTMLView(thisLabel, thisLabel.getText()).getPreferredSpan(View.X_AXIS);
                thisLabel.setSize(Math.max(130, (int) span + 20), thisNode.getHeight());
                showHideNodesButton.setActionCommand("Show");
                showHideNodesButton.setText("Show Nodes");
                labels.add(thisLabel);
            }
            tree.validate();
            tree.repaint();
        } else {
            // Show removes every label, makes all nodes of the plan visible again, and turns the
            // button back into "Hide Nodes".
            Iterator<JLabel> j = labels.iterator();
            tree.setArrowHead(false);
            while (j.hasNext()) {
                tree.remove((JLabel) j.next());
            }
            labels = new LinkedList<>();
            showHideNodesButton.setActionCommand("Hide");
            showHideNodesButton.setText("Hide Nodes");
            LinkedList<LogicTreeNode> nodes = visit(root);
            Iterator<LogicTreeNode> i = nodes.iterator();
            while (i.hasNext()) {
                LogicTreeNode thisNode = (LogicTreeNode) i.next();
                thisNode.setVisible(true);
            }
            tree.validate();
            tree.repaint();

        }

    }

    private String cutViewPrefixes(String query) {
        // Tokens are kept with their delimiters; only those starting with _AGGREGATE, _Projection
        // or LTV are replaced by their Utility_2.suffix, the rest pass through unchanged.
        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);
        String thisToken = "";
        String noPrefix = "";
        while (st.hasMoreTokens()) {
            thisToken = st.nextToken();
            boolean isAttribute = false;
            if (thisToken.startsWith("_AGGREGATE") || thisToken.startsWith("_Projection")  || thisToken.startsWith("LTV")) {
                
                isAttribute = true;
            }
             if (isAttribute) {
                thisToken = Utility_2.suffix(thisToken);
            }
             noPrefix += thisToken;
         }
          return noPrefix;
        }

    private String cutTablePrefixInViewPrefixes(String query) {
        // Computed-column tokens lose their first part; an "LTV" token with a dot loses the view
        // name and is then reduced until no dot remains, leaving only the final name part, while a
        // bare view name is copied as is.
        StringTokenizer st = new StringTokenizer(query, "+-*/^()><=, \n", true);
        String thisToken = "";
        String AviewPrefix = "";
        String noPrefix = "";
        String viewName="";
        while (st.hasMoreTokens()) {
            thisToken = st.nextToken();
            boolean isAttribute = false;
            if (thisToken.startsWith("_AGGREGATE") || thisToken.startsWith("_Projection") ) {
                isAttribute = true;
            }
             if (isAttribute) {
                thisToken = Utility_2.suffix(thisToken);
            }   
            if (thisToken.startsWith("LTV")) {
                 AviewPrefix = thisToken;
                 int idxDot=AviewPrefix.indexOf("."); 
                 if(idxDot==-1){ noPrefix += thisToken; continue; }
                 viewName=AviewPrefix.substring(0,idxDot);
                 AviewPrefix=AviewPrefix.substring(idxDot+1,AviewPrefix.length());
                 thisToken =   AviewPrefix;
                 while( AviewPrefix.contains(".") ){
                     AviewPrefix=Utility_2.suffix(AviewPrefix);
                     thisToken =   AviewPrefix;
                 }
            }
            noPrefix += thisToken;
        }
        return noPrefix;
    }

    private String AddAStoViewPrefixInAttrSelect(String AttrSelect, String textSELECT) { 
        // Walks the comma-separated select items; an item naming an LTV view is collapsed to view
        // plus its last part and gets "AS attr" unless it is already renamed or that name already
        // appears with a comma or AS, so only the first such occurrence is renamed.
        String NewtextSELECT = textSELECT;
        String inizio=AttrSelect;
        String fine="";
        
        if(AttrSelect.contains("LTV")){
            if(AttrSelect.contains(",")){ 
                String [] inizioFine = AttrSelect.split(",", 2);
                inizio=inizioFine[0];
                fine=inizioFine[1];
            }
              String AviewPrefix ="";
                 String attr="";
                 String viewName="";
                 boolean continua = true;
                 int idxDot=-1; 
                
                 while(continua){
                     boolean inizioPiuComma = false;
                     if(inizio.contains("LTV")){
                          viewName=Utility_2.prefix(inizio);
                          String afterViewName = Utility_2.suffix(inizio);
                         String newAfterViewName = "";
                         while( afterViewName.contains(".") ){
                             newAfterViewName = Utility_2.suffix(afterViewName);
                             inizio = viewName+"."+newAfterViewName;
                             afterViewName = newAfterViewName;
                         }
                           
                         attr=Utility_2.suffix(inizio);

                         if(inizio.contains(" AS ") || fine.contains(" " + attr + ",") || fine.contains("AS " +attr ) || NewtextSELECT.contains(" " + attr + ",") || NewtextSELECT.contains("AS " +attr ) ){
                             NewtextSELECT += inizio;     
                         }
                         else{  
                             // The last item gets no trailing comma; otherwise the comma is
                             // written with the AS and the separator below is skipped.
                             if(fine.length()==0)//se ultimo campo
                             NewtextSELECT += inizio + " AS " + attr ;
                             else{
                                 NewtextSELECT += inizio + " AS " + attr + ",";
                                 inizioPiuComma = true;
                             }

                         }
                     }
                     
                    
                     if( !NewtextSELECT.contains( inizio ) ) NewtextSELECT += inizio;
                     if( fine.length()==0)
                     { continua = false; }
                     else{
                        if( !inizioPiuComma) NewtextSELECT += ",";
                         if (fine.contains(",")) {
                         String [] inizioFine = fine.split(",", 2);
                         inizio=inizioFine[0];
                         fine=inizioFine[1];
                     }
                        else{
                            
                            inizio =  fine;
                            fine ="";
                        }

                     }
                     
                 }
                 
            return NewtextSELECT;
        }
              
         // A list naming no view is appended after a space without changes.
         return NewtextSELECT += " " + AttrSelect;
    }

    private String AddAStoViewPrefixInQuerySelect(String viewsAndquery) { 
        // Splits the text at the first ";\nSELECT" into the view definitions and the main query,
        // and rewrites the main select list, from the end of the aligned SELECT heading up to
        // FROM, through AddAStoViewPrefixInAttrSelect.
        String inizioViews ="";
        String restSelectquery = "";
        String restQuery ="";
        String NewtextSELECT ="";
       

        if(viewsAndquery.contains("LTV"))
        {
        int idxSELECTquery=viewsAndquery.indexOf(";\nSELECT");
        inizioViews = viewsAndquery.substring (0,idxSELECTquery+1);
        
        restSelectquery = viewsAndquery.substring (idxSELECTquery+2, viewsAndquery.length() );
        
        int idxFROM=restSelectquery.indexOf("FROM");
        String textSELECT=restSelectquery.substring(0,idxFROM);
        String tokenSELECT = textSELECT.substring(0,Constants.queryAlign);
        
        String SELECTList = textSELECT.substring(Constants.queryAlign,textSELECT.length());
        SELECTList = SELECTList.replace("\n", "");
        
        restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
         restQuery =  "\n"+restQuery;

         NewtextSELECT =  "\n"+tokenSELECT;
         NewtextSELECT = AddAStoViewPrefixInAttrSelect( SELECTList, NewtextSELECT );
         viewsAndquery = inizioViews + NewtextSELECT;

         if( !restQuery.contains("SELECT") ){
             viewsAndquery = viewsAndquery + restQuery;
             return viewsAndquery;
         }

         // When the rest of the query holds another SELECT, that nested select list is rewritten
         // instead, and the outer list is put back as it was.
         int idxSELECTrestQuery=restQuery.indexOf("SELECT");

         String iniziorestQuery = restQuery.substring(0,idxSELECTrestQuery);
         
         String restrestQuery = restQuery.substring (idxSELECTrestQuery, restQuery.length() );
         
         int idxFROMrestQuery=restrestQuery.indexOf("FROM");
         String textSELECTrestQuery=restrestQuery.substring(0,idxFROMrestQuery);
         
         String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,Constants.queryAlign);
         
         String SELECTListrestQuery = textSELECTrestQuery.substring(Constants.queryAlign,textSELECTrestQuery.length());
         SELECTListrestQuery = SELECTListrestQuery.replace("\n", "");
         
         String newrestQuery = restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
         newrestQuery =  "\n"+newrestQuery;
         
         iniziorestQuery = AddAStoViewPrefixInAttrSelect( SELECTListrestQuery, iniziorestQuery+tokenSELECTrestrestQuery );
         
         NewtextSELECT =  "\n"+tokenSELECT+SELECTList;        
        viewsAndquery = inizioViews + NewtextSELECT + iniziorestQuery +newrestQuery;
        
         return viewsAndquery;
        
         }       
         // Text with no generated view is returned unchanged.
         return viewsAndquery; //non sono rel temp e non compaiono passando da interprete sql
    }
    
    private String AddAStoViewPrefixInQuerySelectOLD(String viewsAndquery) { 
        String inizioViews ="";
        String restSelectquery = "";
        String restQuery ="";
        String NewtextSELECT ="";
        

         if(viewsAndquery.contains("LTV"))
        {
           
        
        int idxSELECTquery=viewsAndquery.indexOf(";\nSELECT");
        inizioViews = viewsAndquery.substring (0,idxSELECTquery+1);
        
        restSelectquery = viewsAndquery.substring (idxSELECTquery+2, viewsAndquery.length() );
        
        int idxFROM=restSelectquery.indexOf("FROM");
        String textSELECT=restSelectquery.substring(0,idxFROM);
        String tokenSELECT = textSELECT.substring(0,Constants.queryAlign);
        
        String SELECTList = textSELECT.substring(Constants.queryAlign,textSELECT.length());
        SELECTList = SELECTList.replace("\n", "");
        
        restQuery = restSelectquery.substring(idxFROM,restSelectquery.length());
         restQuery =  "\n"+restQuery;
         if( SELECTList.contains("LTV") ){ 
             String [] inizioFine = SELECTList.split(",", 2);
                 String inizio=inizioFine[0];
                 String fine=inizioFine[1];
                 
         String AviewPrefix ="";
         NewtextSELECT =  "\n"+tokenSELECT;
                 String attr="";
                 String viewName="";
                 boolean continua = true;
                 int idxDot=-1; 
                
                 while(continua){
                     boolean inizioPiuComma = false;
                     if(inizio.contains("LTV")){
                          viewName=Utility_2.prefix(inizio);
                          String afterViewName = Utility_2.suffix(inizio);
                         String newAfterViewName = "";
                         while( afterViewName.contains(".") ){
                             newAfterViewName = Utility_2.suffix(afterViewName);
                             inizio = viewName+"."+newAfterViewName;
                             afterViewName = newAfterViewName;
                         }
                           
                         attr=Utility_2.suffix(inizio);

                         if(inizio.contains(" AS ") || fine.contains(" " + attr + ",") || fine.contains("AS " +attr ) || NewtextSELECT.contains(" " + attr + ",") || NewtextSELECT.contains("AS " +attr ) ){
                             NewtextSELECT += inizio;     
                         }
                         else{  
                             if(fine.length()==0)//se ultimo campo
                             NewtextSELECT += inizio + " AS " + attr ;
                             else{
                                 NewtextSELECT += inizio + " AS " + attr + ",";
                                 inizioPiuComma = true;
                             }

                         }
                     }
                     
                    
                     if( !NewtextSELECT.contains( inizio ) ) NewtextSELECT += inizio;
                     
                     if( fine.length()==0)
                     { continua = false; }
                     else{
                        if( !inizioPiuComma) NewtextSELECT += ",";
                         if (fine.contains(",")) {
                         inizioFine = fine.split(",", 2);
                         inizio=inizioFine[0];
                         fine=inizioFine[1];
                     }
                        else{
                            
                            inizio =  fine;
                            fine ="";
                        }

                     }
                     
                 }
               
        viewsAndquery = inizioViews + NewtextSELECT +restQuery;
        
         return viewsAndquery;
         }
        
         if( restQuery.contains("SELECT") ){
             int idxSELECTrestQuery=restQuery.indexOf("SELECT");

         String iniziorestQuery = restQuery.substring(0,idxSELECTrestQuery);
         
         String restrestQuery = restQuery.substring (idxSELECTrestQuery, restQuery.length() );
         
         int idxFROMrestQuery=restrestQuery.indexOf("FROM");
         String textSELECTrestQuery=restrestQuery.substring(0,idxFROMrestQuery);
         
         String tokenSELECTrestrestQuery = textSELECTrestQuery.substring(0,Constants.queryAlign);
         
         String SELECTListrestQuery = textSELECTrestQuery.substring(Constants.queryAlign,textSELECTrestQuery.length());
         SELECTListrestQuery = SELECTListrestQuery.replace("\n", "");
         
         String newrestQuery = restrestQuery.substring(idxFROMrestQuery,restrestQuery.length());
         newrestQuery =  "\n"+newrestQuery;
         
         iniziorestQuery = AddAStoViewPrefixInAttrSelect( SELECTListrestQuery, iniziorestQuery+tokenSELECTrestrestQuery );
         
         NewtextSELECT =  "\n"+tokenSELECT+SELECTList;
        
        viewsAndquery = inizioViews + NewtextSELECT + iniziorestQuery +newrestQuery;
        
         return viewsAndquery;}
        
         }       
         return viewsAndquery; //non sono rel temp e non compaiono passando da interprete sql
    }

    protected void showSql(ActionEvent e) {
        try {          
            if ("showSQL".equals(e.getActionCommand())) {
                // backup delle expression
                Iterator<Expression> backup = exprEnv.getExpressionList().iterator();
                // Expressions are cloned first because generation rewrites them; the list is
                // restored once the SQL has been built.
                LinkedList<Expression> backupExpressions = new LinkedList<>();
                while(backup.hasNext()) backupExpressions.add((Expression)backup.next().clone());
                LogicTreeNode root;
                // SQL is built for the selected node's subtree; the root of the whole plan is used
                // only when nothing was selected.
                if (currentSelection == null) {
                    for (int i = 0; i < tree.getComponentCount(); i++) {
                        if (tree.getComponent(i) instanceof LogicTreeNode) {
                            currentSelection = (LogicTreeNode) tree.getComponent(i);
                        }
                    }

                    root = currentSelection;
                    if (root == null) {
                        return;
                    }
                    while (root.getTreeParent() != null) {
                        root = (LogicTreeNode) root.getTreeParent();
                    }
                } else {
                    root = currentSelection;
                }

                LinkedList<LogicTreeNode> nodes = visit(root);
                // Every node is checked in post-order before anything is generated; the first node
                // missing its sort attributes, grouping attributes, join or selection condition,
                // or its attribute list shows an error, and nothing is produced.
                while (!nodes.isEmpty()) {
                    LogicTreeNode currentNode = nodes.getFirst();         

                    if (currentNode instanceof LogicNodeOrderBy) {
                        if (((LogicNodeOrderBy) currentNode).parameters.isEmpty()) {
                            String ORDERRBY = "<html><font face=\"Times New Roman\"><font size=+1>" + "\u03C4" + " </font></font>";
                            JOptionPane.showMessageDialog(this, "<html>The node " + ORDERRBY + " requires the sorting attributes.", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (currentNode instanceof LogicNodeGroupBy) {
                        if (currentNode.getAttributesResult().isEmpty()) {
                            JOptionPane.showMessageDialog(this,
                            "<html>The node " + currentNode.typeToString() + " requires  grouping attributes or aggregation functions.",
                            "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (currentNode instanceof LogicNodeJoin) {
                        if (((LogicNodeJoin) currentNode).condition.equals("")) {
                            String JOIN = "<html><font face=\"Symbol\"><font size=+1> ⋈ </font></font>";
                            JOptionPane.showMessageDialog(this, "<html>The node " + JOIN + " requires the join condition.", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (currentNode instanceof LogicNodeRestriction) {
                        if (((LogicNodeRestriction) currentNode).condition.equals("")) {
                            String SELECTION = "<html><font face=\"Symbol\"><font size=+1>" + "\u03C3" + " </font></font>";
                            JOptionPane.showMessageDialog(this, "<html>The node " + SELECTION + " requires a selection condition.", "Error", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (currentNode.getAttributesResult().isEmpty()) {
                        JOptionPane.showMessageDialog(this,
                        "<html>The node " + currentNode.typeToString() + "</sub> requires a list of attributes.",
                        "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    nodes.remove(currentNode);
                
                }

                // Generation runs on a clone, so cutting children and renaming attributes never
                // changes the displayed plan.
                LogicTreeNode cloned = cloneTree(root);
                String views = generateViews(cloned,root);
                String query = "";
                if (!queryComplete) {
                    query = subTreeToSQL(cloned);
                }
                queryComplete = false;
                // Collapses double dots that prefixing can leave, e.g. "LTV2..a" becomes "LTV2.a".
                query = Utility_2.myReplaceAll("..", ".", query);
                query = refactorSQL(query, cloned);

                String finalquery = refactorSQLPass2(views, query, root);
                finalquery = refactorAggregate(finalquery);
                // StringTokenizer skips empty tokens, so the last non-empty part after a ';' is
                // the main query, which is refactored once more.
                StringTokenizer q = new StringTokenizer(finalquery, ";");
              
                while (q.hasMoreTokens()) {
                    query = q.nextToken();
                }
                
                query = refactorSQL(query, cloned);
               

                // Everything up to the last ';' is kept and the refactored main query is appended
                // with a ';'; with no ';' at all, lastIndexOf gives -1 and only the query remains.
                finalquery = finalquery.substring(0, finalquery.lastIndexOf(";") + 1) + query + ";";

                // Two passes are needed because one pass turns "\n\n\n" into "\n\n".
                finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
                finalquery = Utility_2.myReplaceAll("\n\n", "\n", finalquery);
                finalquery = Utility_2.myReplaceAll("\n \n", "\n", finalquery);
                finalquery = Utility_2.myReplaceAll("..", ".", finalquery);


                finalquery = cutTablePrefixInViewPrefixes( finalquery );
                finalquery = AddAStoViewPrefixInQuerySelect( finalquery );

                textArea.setText(finalquery);

                String command = textArea.getText();
                // Rewrites the view script into one statement: the first CREATE VIEW becomes WITH,
                // later ones become ", ", and each body is put in parentheses. "CREATE VIEW LTV1
                // AS\nSELECT a FROM R;\nSELECT a FROM LTV1;" becomes "WITH LTV1 AS\n(\nSELECT a
                // FROM R)\nSELECT a FROM LTV1;".
                command = myReplaceFirst("CREATE VIEW", "WITH ", command);
                command = myReplaceAll(";\nCREATE", ")\nCREATE", command);
                command = myReplaceAll("CREATE VIEW ", ", ", command);
              
                command = myReplaceAll("AS\nSELECT", "AS\n(\nSELECT", command);
                command = myReplaceAll(";\nSELECT", ")\nSELECT", command);
                textArea.setText(command);
                exprEnv.setExpressionList(backupExpressions);
            }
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

    private void getLeafs(LogicTreeNode node, LinkedList<LogicTreeNode> leafs, int level) {
        // Collects leaves from left to right and stores each node's depth as a side effect, root
        // at 0; SortNodesByLevel and prettyPrint read those depths, so this must run on the tree
        // first.
        if (node == null) {
            return;
        }
        node.setLevel(level);
        if (node.getLeft() == null && node.getRight() == null) {
            leafs.add(node);
        } else {
            getLeafs((LogicTreeNode) node.getLeft(), leafs, level + 1);
            getLeafs((LogicTreeNode) node.getRight(), leafs, level + 1);
        }
    }

    private void prettyPrint(LogicTreeNode root) {
        LinkedList<LogicTreeNode> leafs = new LinkedList<>();
        LinkedList<LogicTreeNode> nodes = new LinkedList<>();
        // Leaves are laid out left to right from x = 140, 10 pixels apart, at y = 10 + level * 60
        // + 10, so a level-2 leaf sits at y = 140.
        int x = 140;
        int y = 10;
        int maxLevel = 0;
        int maxHeight = 0;
        int width = 0;
        int height = 30;

        getLeafs(root, leafs, 0);
        while (!leafs.isEmpty()) {
            LogicTreeNode currentNode = (LogicTreeNode) leafs.getFirst();
            width = currentNode.getWidth();
            maxHeight = Math.max(maxHeight, currentNode.getHeight());
            currentNode.setLocationC(x, y + (currentNode.getLevel() * height * 2 + 10));
            currentNode.updatePosition();
            x += width + 10;
            if (currentNode.getTreeParent() != null) {
                nodes.add((LogicTreeNode) currentNode.getTreeParent());
            }
            leafs.remove(currentNode);
            if (currentNode.getLevel() > maxLevel) {
                maxLevel = currentNode.getLevel();
            }
        }

        // Parents are centred over their children, or placed over the only child; a parent is
        // queued once per child, which is why the two removes drop both copies.
        while (!nodes.isEmpty()) {
            LogicTreeNode currentNode = (LogicTreeNode) nodes.getFirst();
            width = currentNode.getWidth();
            if ((currentNode.getLeft() != null) && (currentNode.getRight() != null)) {
                currentNode.setLocationC((currentNode.getLeft().getXC() + currentNode.getRight().getXC()) / 2, y + (currentNode.getLevel() * height * 2 + 10));
            } else if (currentNode.getLeft() != null) {
                currentNode.setLocationC(currentNode.getLeft().getXC(), y + (currentNode.getLevel() * height * 2 + 10));
            } else {
                currentNode.setLocationC(currentNode.getRight().getXC(), y + (currentNode.getLevel() * height * 2 + 10));
            }
            currentNode.updatePosition();
            if (currentNode.getTreeParent() != null) {
                nodes.add((LogicTreeNode) currentNode.getTreeParent());
            }
            nodes.remove(currentNode);
            nodes.remove(currentNode);
        }

        nodes = visit(root);
        Iterator<LogicTreeNode> i = nodes.iterator();
        int minx = 0;
        while (i.hasNext()) {
            LogicTreeNode currentNode = (LogicTreeNode) i.next();
            // A left child that overlaps its right sibling is moved left by half the overlap, the
            // sibling right by the other half, each with its subtree: left at x = 100, width 130,
            // right at 200 gives overlap 30, new x values 85 and 215.
            if (currentNode.getTreeParent() != null) {
                LogicTreeNode brother = null;
                if (((LogicTreeNode) currentNode.getTreeParent()).getLeft() == currentNode) {
                    brother = (LogicTreeNode) currentNode.getTreeParent().getRight();
                }
                if (brother != null) {
                    if (currentNode.getX() + currentNode.getWidth() > brother.getX()) {
                        int sbordato = currentNode.getX() + currentNode.getWidth() - brother.getX();
                        currentNode.setLocation(currentNode.getX() - sbordato / 2, currentNode.getY());
                        brother.setLocation(brother.getX() + sbordato / 2, brother.getY());
                        currentNode.updatePosition();
                        brother.updatePosition();
                        currentNode.movechilds(-sbordato / 2, 0);
                        brother.movechilds(sbordato / 2, 0);
                    }
                }
            }
            if (currentNode.getX() < minx) {
                minx = currentNode.getX();
            }
        }
        // If any node ended up left of 0, the whole tree is moved right so the leftmost node sits
        // at x = 20.
        if (minx < 0) {
            root.setLocation(root.getX() + -minx + 20, root.getY());
            root.movechilds(-minx + 20, 0);
        }
        i = nodes.iterator();
        while (i.hasNext()) {
            LogicTreeNode currentNode = (LogicTreeNode) i.next();
            Iterator<LogicTreeNode> j = nodes.iterator();
            while (j.hasNext()) {
                LogicTreeNode nodeIntern = (LogicTreeNode) j.next();
                // Nodes on the same level that still overlap push the right node's parent, with
                // its subtree, to the right by the overlap.
                int sbordato = currentNode.getX() + currentNode.getWidth() - nodeIntern.getX();
                if (sbordato > 0) {
                    if (currentNode != nodeIntern) {
                        if (currentNode.getX() < nodeIntern.getX()) {
                            if (currentNode.getLevel() == nodeIntern.getLevel()) {
                                if (nodeIntern.getTreeParent() != null) {
                                    ((LogicTreeNode) nodeIntern.getTreeParent()).setLocation(((LogicTreeNode) nodeIntern.getTreeParent()).getX() + sbordato, ((LogicTreeNode) nodeIntern.getTreeParent()).getY());
                                    ((LogicTreeNode) nodeIntern.getTreeParent()).movechilds(sbordato, 0);
                                }
                            }
                        }
                    }
                }
            }
        }
        i = nodes.iterator();
        x = 0;
        while (i.hasNext()) {
            LogicTreeNode currentNode = (LogicTreeNode) i.next();
            currentNode.updatePosition();
            x = Math.max(x, currentNode.getX() + currentNode.getWidth() + 50);
        }
        // Scroll width is the right edge of the rightmost node plus 50; the height grows with the
        // deepest level.
        tree.updateScrollSize(x, maxHeight * 2 * maxLevel + 10);
        root.updatePosition();

        for (int k = 0; k < tree.getComponentCount(); k++) {
            if (tree.getComponent(k) instanceof LogicTreeNode) {
                ((LogicTreeNode) tree.getComponent(k)).updatePosition();
            }
        }
        tree.invalidate();
        tree.repaint();
    }

    protected void organizePlan(ActionEvent e) {
        try {
            boolean didShow = false;
            if (!"organizePlan".equals(e.getActionCommand())) {
                return;
            }
            if (currentSelection == null) {
                for (int i = 0; i < tree.getComponentCount(); i++) {
                    if (tree.getComponent(i) instanceof LogicTreeNode) {
                        currentSelection = (LogicTreeNode) tree.getComponent(i);
                    }
                }
            }
            LogicTreeNode root = currentSelection;
            if (root == null) {
                return;
            }
            // Layout needs the real nodes, so hidden nodes are shown first and hidden again after
            // the layout.
            if (showHideNodesButton.getActionCommand().equals("Show")) {
                ActionEvent ee = new ActionEvent(this, 0, "Show");
                showHideNodes(ee);
                didShow = true;
            }

            while (root.getTreeParent() != null) {
                root = (LogicTreeNode) root.getTreeParent();
            }

            tree.reset();

            prettyPrint(root);

            if (didShow) {
                ActionEvent ee = new ActionEvent(this, 0, "Hide");
                showHideNodes(ee);
            }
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

    public void setCurrentSelection(LogicTreeNode current) {
        // Deselects the previous node, if any, before marking the new one; current must not be
        // null, since setSelected is called on it.
        if (currentSelection != current && currentSelection != null) {
            currentSelection.setSelected(false);
        }
        currentSelection = current;
        current.setSelected(true);
    }

    protected void scrollPane_mouseMoved(MouseEvent e) {
        
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void addedNotification() {
        // Grows the scroll area to the last added node's position and clears toAdd, so a second
        // call does nothing.
        if (toAdd == null) return;

        tree.updateScrollSize(toAdd.getX(), toAdd.getY());
        toAdd = null;
    }

    public void updateScrollSize(int x, int y) {
        tree.updateScrollSize(x, y);
    }

    public MivaLiaTree getScrollPanel() {
        return tree;
    }
}
