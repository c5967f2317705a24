/*
 * Implements a draggable node of a graphical operator tree, where each node is a component with at
 * most one parent and a left and right operand, and every link is drawn as a line in the enclosing
 * MivaLiaTree. Each line's ends are handle indices on the nodes' HandleBorder. Mouse input flows
 * press, drag, release: the press records the pointer and the border's cursor, and the drag either
 * moves the node (and with Shift its subtree) or stretches a rubber-band line. The release then
 * runs isLegal and links the two nodes. The press, drag and release handlers share startPos,
 * startAbsPos, cursor and invertDirection, so they rely on that order. After any move or relink,
 * updatePosition reroutes the lines to the handles that face each neighbour.
 */
package mivalia;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import meldaLio.ExternalNodeInfo;

public class LogicTreeNode extends mivalia.TreeNode implements ActionListener,ItemListener,Cloneable
{

  /**
   * Context menu opened by the listener that addPopup installs; updateMenu(null) replaces it with
   * a fresh empty menu.
   */
  protected JPopupMenu popupMenu_1 = new JPopupMenu();
  protected final String operators[] = Constants.operators;

  private Font jrsTreeFont;

  /**
   * Press point inside the node, kept by mousePressed so that a plain drag shifts the node by the
   * pointer's displacement instead of snapping its corner to the pointer.
   */
  private int mx;
  private int my;

  protected LogicTreeNode parent;
  protected LogicTreeNode left;
  protected LogicTreeNode right;

  /**
   * Border handle indices where the parent, left and right lines attach; -1 means no line on that
   * side. findHandle numbers handles 1 to 8 clockwise from the top, and verifyHandle never accepts
   * 0.
   */
  private int parenthandle;
  private int lefthandle;
  private int righthandle;

  /**
   * Last non-null children replaced through setLeft/setRight; the release handler compares them
   * with the current child to decide whether the parent's menu must be rebuilt.
   */
  private LogicTreeNode oldleft;
  private LogicTreeNode oldright;

  /**
   * Both fields are transient, so after deserialization they stay null until loadDataAndRemake
   * sets them again.
   */
  protected transient LogicPlanEditor dialog;
  private transient MivaLiaTree tree;
  private HandleBorder hborder;
  private boolean isNew = true;
  /**
   * Cursor type the border reported at the last press; CROSSHAIR_CURSOR means the press was on a
   * handle, so drag and release draw a line instead of moving the node.
   */
  private int cursor;
  /**
   * Press point in node coordinates, cleared at the end of a release; while it is null a drag
   * cannot draw a line.
   */
  private Point startPos = null;
  /**
   * Fixed end of the rubber-band line in tree coordinates: the press point, or the far end of a
   * line that the drag just pulled off.
   */
  private Point startAbsPos = new Point();
  /**
   * 0 while drawing a new line from this node; 1 after pulling a line off a left or right handle,
   * so the fixed end sits on the former child; 2 after pulling this node's parent line off, so the
   * fixed end sits on the former parent.
   */
  private int invertDirection = 0;
  private int level;
  private boolean mousein;
  public String dbName;
  public Environment env;
  protected LinkedList<String> parameters;
  protected LinkedList<String> extParameters;
  protected LinkedList<String> attributes;
  protected LinkedList<String> oldattributes;
  static final long serialVersionUID = 5010606292292601387L;

  /**
   * Places the node at (150,80) with size 130x25, shows typeToString as text and tooltip, and
   * wires the popup, item and mouse listeners. setText runs before the HandleBorder is installed,
   * but all handles are still -1 then, so updatePosition has no lines to reroute.
   */
  public LogicTreeNode( Font _jrsTreeFont, LogicPlanEditor _dialog )
  {
    jrsTreeFont = _jrsTreeFont;
    dialog = _dialog;
    tree = dialog.getScrollPanel();
    righthandle = -1;
    lefthandle = -1;
    parenthandle = -1;
    right = null;
    left = null;
    parent = null;
    addPopup ( this, popupMenu_1 );
    addItemListener( new NodeButtonItemListener() );
    setPreferredSize( new Dimension( 130, 25 ) );
    setLocation( 150, 80 );
    setSize( 130, 25 );
    setFont( jrsTreeFont.deriveFont( Font.PLAIN, 11.0F ) );
    setText( typeToString() );
    setToolTipText( typeToString() );
    setVisible( true );
    addMouseMotionListener( new LogicTreeNode_MouseMotionListener() );
    addMouseListener( new LogicTreeNode_MouseListener() );
    parent = null;
    right = null;
    left = null;
    parameters = new LinkedList<String>();
    extParameters = new LinkedList<String>();
    attributes = new LinkedList<String>();
    // The node is marked as placed here, and the border is installed here, so the release
    // handler's first-release branch does not need to do it.
    isNew = false;
    dialog.addedNotification();
    hborder = new HandleBorder( 6 );
    setBorder( hborder );

  }

  /**
   * Empty list here; the double-click report walks this list in step with getAttributes and the
   * attribute types, so a longer list from any override would run past them.
   */
  public LinkedList<String> getAttributesResult() {
    return new LinkedList<String>();
  }

  /**
   * Restores the transient dialog and tree references and registers the listeners and font again
   * after the node has been read back. Call it once per loaded node, because each call adds
   * another set of listeners.
   */
  public void loadDataAndRemake( Font _jrsTreeFont, LogicPlanEditor _dialog ) {
    dialog = _dialog;
    jrsTreeFont = _jrsTreeFont;
    tree = dialog.getScrollPanel();
    addPopup ( this, popupMenu_1 );
    addItemListener( new NodeButtonItemListener() );
    setFont(jrsTreeFont.deriveFont( Font.PLAIN, 11.0F ));
    addMouseMotionListener( new LogicTreeNode_MouseMotionListener() );
    addMouseListener( new LogicTreeNode_MouseListener() );
  }

  /**
   * Null in this class; isLegal reads it for leaf operands (arity 0) together with getTableName.
   */
  public String getCorrelation() {
    return null;
  }

  /**
   * Null in this class, so isLegal rejects a leaf node of this class as an operand; a leaf needs a
   * non-empty table name to be linked.
   */
  public String getTableName() {
    return null;
  }

  public boolean hasMouse() {
    return mousein;
  }

  public void actionPerformed( ActionEvent e )
  {
  }

  /**
   * Object.clone copies fields by reference; attributes and parameters are copied into new lists
   * so edits on the clone stay separate, while the other lists and the tree links stay shared with
   * the original.
   */
  public Object clone() {
    try {
      LogicTreeNode cloned = ( LogicTreeNode ) super.clone();
      cloned.attributes = new LinkedList<String>( attributes );
      cloned.parameters = new LinkedList<String>( parameters );
      return cloned;
    } catch( CloneNotSupportedException ex ) {
      // On failure the stack trace goes to stderr and into an ExceptionMessageBox, and the method
      // returns null.
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
    return null;
  }

  /**
   * Detaches the node from the tree. The parent's menu is reset first, while the parent link still
   * exists; then each child loses its parent link and its line; then the parent's slot is cleared
   * and the line into this node is removed.
   */
  void remove() {
    HandleBorder border = ( HandleBorder ) getBorder();
    if( parent != null )
      parent.updateMenu( null );
    if( left != null ) {
      left.setParentHandleOnly( -1 );
      left.setTreeParent( null );
      // Lines are found by their end point in tree coordinates, so each handle point is offset by
      // this node's location.
      Point startnorm = border.normalizeHandle( this, lefthandle );
      startnorm.x += getX();
      startnorm.y += getY();
      tree.removeLineAtSource( startnorm );
    }
    if( right != null ) {
      right.setParentHandleOnly( -1 );
      right.setTreeParent( null );
      Point startnorm = border.normalizeHandle( this, righthandle );
      startnorm.x += getX();
      startnorm.y += getY();
      tree.removeLineAtSource( startnorm );
    }
    if( parent != null ) {
      if( parent.getLeft() == this ) {
        parent.setLeft( null );
        parent.setLeftHandle( -1 );
      } else {
        parent.setRight( null );
        parent.setRightHandle( -1 );
      }
      Point destnorm = border.normalizeHandle( this, parenthandle );
      destnorm.x += getX();
      destnorm.y += getY();
      tree.removeLineAtDest( destnorm );
    }
    tree.remove( this );
    setVisible( false );
    // The child and parent fields are still set here, so the former neighbours can reroute their
    // remaining lines.
    if( right != null )
      right.updatePosition();
    if( left != null )
      left.updatePosition();
    if( parent != null )
      parent.updatePosition();
    tree.invalidate();
    tree.repaint();
  }

  /**
   * The tokenizer returns delimiters as tokens, so operators, parentheses, commas, spaces and
   * newlines are copied back unchanged. Only tokens that start with "_AGGREGATE" or "_Projection"
   * are replaced by Utility_2.suffix of themselves.
   */
  protected String refactorText( String condition ) {
    StringTokenizer st = new StringTokenizer( condition, "+-*/^()><=, \n", true );
    String newCond = "";
    while( st.hasMoreTokens() ) {
      String thisToken = st.nextToken();
      if( thisToken.startsWith( "_AGGREGATE" ) || thisToken.startsWith( "_Projection" ) )
        thisToken = Utility_2.suffix( thisToken );
      newCond += thisToken;
    }
    return newCond;
  }

  /**
   * Widens the node to fit its label. The width is never below 130. For example, plain text 150 px
   * wide gives 170 (width plus 20), while text 100 px wide stays at 130. HTML text is measured
   * through its rendered view and gets 40 px of margin. The height is kept, and updatePosition
   * reroutes the lines because the handle points move with the size.
   */
  public void setText( String text )
  {
    text = refactorText( text );
    super.setText( text ); 
    if( !text.startsWith("<html>"))
    {
      int stringWidth = getFontMetrics( getFont() ).stringWidth( text );
      setSize( Math.max( 130, stringWidth + 20 ), getHeight() );
      updatePosition();
    } else {
      View v = (View)BasicHTML.createHTMLView( this, text );
      float span =v.getPreferredSpan(View.X_AXIS);
      setSize( Math.max( 130, ((int)span) + 40 ), getHeight() );
      updatePosition();
    }
  }

  /**
   * Number of operands the node takes (0, 1 or 2); the drag, press and isLegal checks read it, and
   * 0 marks a leaf whose table name isLegal checks.
   */
  protected int arity = 0;

  /**
   * Sequence numbers come from the shared tree, so they stay unique across all nodes on that
   * canvas.
   */
  protected int expressionSeqNumber() {
    return tree.getNextSeqNumber();
  }

  public void itemStateChanged( ItemEvent e )
  {
  }
 
  /**
   * Label for this class; the constructor and updateMenu(null) show whatever this returns as text
   * and tooltip.
   */
  public String typeToString()
  {
    return "Superclass (error)";
  }

  public LinkedList<String> attributesTypeResult() {
    return null;
  }

  public JToolTip createToolTip() {
    JMultiLineToolTip tip = new JMultiLineToolTip( this );
    return tip;
  }

  /**
   * isPopupTrigger is true on press on some platforms and on release on others, so both events are
   * checked.
   */
  protected static void addPopup( Component component, final JPopupMenu popup )
  {
    component.addMouseListener( new MouseAdapter()
    {
      public void mousePressed( MouseEvent e )
      {
        if( e.isPopupTrigger() )
          showMenu( e );
      }

      public void mouseReleased( MouseEvent e )
      {
        if( e.isPopupTrigger() )
          showMenu( e );
      }
      private void showMenu( MouseEvent e )
      {
        popup.show( e.getComponent(), e.getX(), e.getY() );
      }
    } );
  }

  private class NodeButtonItemListener implements ItemListener {
    public void itemStateChanged( ItemEvent e )
    {
      nodeButton_itemStateChanged( e );
    }
  }

  /**
   * Horizontal centre of the node; findHandle compares centres horizontally but top edges
   * vertically.
   */
  public int getXC()
  {
    return getX()+getWidth()/2;
  }

  public void setLocationC( int xc, int yc )
  {
    int xl = xc - getWidth()/2;
    int yu = yc - getHeight()/2;
    setLocation( xl, yu );
  }

  /**
   * Picks the border handle of this node that faces source, from the slope between the nodes.
   * Within 22.5 degrees of vertical it returns 1 (source above) or 5; within 11.25 degrees of
   * horizontal it returns 7 (source left) or 3; otherwise it returns the diagonal 8, 2, 6 or 4.
   * For example, a source 100 px to the right and 10 px higher gives slope -0.1, angle about -0.1
   * rad, under PI/16, so the result is 3. When source is this node, the handle under the press
   * point is returned.
   */
  public int findHandle( LogicTreeNode source )
  {
    if( this != source )
    {
      double m = ( double )( source.getY()-getY() )/( source.getXC()-getXC() );
      // Equal centres divide by zero; infinities are capped to 10000 so atan gives a near-vertical
      // angle. If the nodes also share a top edge, the slope is NaN, every angle test fails, and
      // the result is 4.
      if( Math.abs( m ) > 10000.0 )
        m = 10000.0;
      double angle = Math.atan( m );
      if( Math.abs(Math.abs( angle )-Math.PI/2) < Math.PI/8 )
      {
        if( source.getY() < getY() )
          return 1;
        return 5;
      }
      if( Math.abs( angle ) < Math.PI/16 )
      {
        if( source.getXC() < getXC() )
          return 7;
        return 3;
      }
      if( source.getY() < getY() )
      {
        if( source.getXC() < getXC() )
          return 8;
        return 2;
      }
      if( source.getXC() < getXC() )
        return 6;
      return 4;
    }
    else
    {
      HandleBorder border = ( HandleBorder ) getBorder();
      int startloc = border.getLocation( this, startPos );
      return startloc;
    }
  }

  /**
   * Finishes a press-drag gesture. With the crosshair cursor it finds the node under the pointer,
   * validates the link, draws the line and stores the parent/child links and handles on both
   * nodes.
   */
  protected void logicTreeNode_mouseReleased( MouseEvent e )
  {
    try {
      if( !e.isMetaDown() ) {
        if( isNew )
        {
          isNew = false;
          e.consume();
          dialog.addedNotification();
          hborder = new HandleBorder( 6 );
          setBorder( hborder );
        } else {
          if( cursor == Cursor.CROSSHAIR_CURSOR )
          {
            LogicTreeNode dest = null;
            dialog.getScrollPanel().resetCurrentLine();
            tree.repaint();
            Point startnorm = null;
            Point destnorm = null;
            HandleBorder border = ( HandleBorder ) getBorder();
            try {
              // getComponentAt returns the tree itself over empty canvas, so the failed cast is
              // how a release outside any node is detected.
              dest = ( LogicTreeNode ) tree.getComponentAt( e.getX()+getX(), e.getY()+getY() );
            } catch( ClassCastException ex ) {
              dest = null;
            }
            if( dest == null )
            {
              // Released over nothing: the node that lost a line has its menu reset. That is this
              // node for a new line, or the node at the fixed end after a line was pulled off.
              if( invertDirection == 0 && startPos != null )
                updateMenu( null );
              else
              {
                LogicTreeNode s = null;
                try {
                  s = ( LogicTreeNode ) tree.getComponentAt( startAbsPos.x, startAbsPos.y );
                } catch( ClassCastException ex ) {
                  invertDirection = 0;
                  return;
                }
                s.updateMenu( null );
              }
              invertDirection = 0;
              return;
            }
            Point destCoords = new Point();
            destCoords.x = -dest.getX()+e.getX()+getX();
            destCoords.y = -dest.getY()+e.getY()+getY();
            // Uses the handle under the release point on the target; if there is none, it uses the
            // target's handle that faces this node.
            int destloc = border.getLocation( dest, destCoords );
            if( destloc != -1 )
              destnorm = border.normalizeHandle( e.getComponent(), destloc );
            else
            {
              destloc = dest.findHandle( this );
              destnorm = border.normalizeHandle( e.getComponent(), destloc );
            }
            LogicTreeNode source = null;
            if( invertDirection == 0 )
            {
              if( !isLegal( this, dest ) )
              {
                if( this != dest )
                  updateMenu( null );
                return;
              }
              source = this;
            }
            else
            {
              try {
                source = ( LogicTreeNode ) tree.getComponentAt( startAbsPos.x, startAbsPos.y );
              } catch( ClassCastException ex ) {
                invertDirection = 0;
                return;
              }
              // In mode 1 the node under the release point becomes the new parent of the former
              // child at the fixed end, so the check runs with the arguments reversed.
              if( invertDirection == 1 ? !isLegal( dest, source ) : !isLegal( source, dest ) ) {
                invertDirection = 0;
                return;
              }
            }
            // After the swap, source is always the new parent and dest the new child, so the code
            // below needs only one shape.
            if( invertDirection == 1 )
            {
              LogicTreeNode temp = dest;
              dest = source;
              source = temp;
            }
            Point relativeToSource = new Point();
            relativeToSource.x = startAbsPos.x-source.getX();
            relativeToSource.y = startAbsPos.y-source.getY();
            int startloc = border.getLocation( this, relativeToSource );
            // In mode 1 the parent end is the handle picked on the released-on node, and the child
            // end is the handle under the fixed point on the former child.
            if( invertDirection == 1 )
            {
              startloc = destloc;
              startnorm = destnorm;
              relativeToSource.x = startAbsPos.x-dest.getX();
              relativeToSource.y = startAbsPos.y-dest.getY();
              destloc =  border.getLocation( this, relativeToSource );
              destnorm = border.normalizeHandle( this, destloc );
            }
            else {
              if( startloc == -1 ) {
                invertDirection = 0;
                return;
              }
              startnorm = border.normalizeHandle( this, startloc );
            }
            if( startnorm == null || destnorm == null ) return;
            // The line runs from the parent's handle to the child's handle, both in tree
            // coordinates, and is owned by this node.
            tree.addLine( startnorm.x+source.getX(), startnorm.y+source.getY(), destnorm.x+dest.getX(), destnorm.y+dest.getY(), this );
            invertDirection = 0;
            // A parent to the right of its new child fills its left slot first, then its right
            // slot; otherwise only a free right slot is filled.
            if( source.getX() > dest.getX() )
            {
              if( source.getLeft() == null )
              {
                // setParentHandle runs before setTreeParent so that, if dest already had a parent,
                // its old line and its old parent's slot are cleared first.
                dest.setParentHandle( destloc );
                dest.setTreeParent( source );
                source.setLeft( dest );
                source.setLeftHandle( startloc );
                // isLegal's trial link has already stored dest as oldleft, so here the menu is
                // rebuilt only when the attributes are empty or when the slot was filled in mode
                // 1, where the check ran on the swapped nodes.
                if( source.oldLeft() != source.getLeft() || source.getAttributes().isEmpty() )
                  source.updateMenu( dest );
              }
              else if( source.getRight() == null )
              {
                dest.setParentHandle( destloc );
                dest.setTreeParent( source );
                source.setRight( dest );
                source.setRightHandle( startloc );
                if( source.oldRight() != source.getRight() || source.getAttributes().isEmpty() )
                  source.updateMenu( dest );
              }
            }
            else
            {
              if( source.getRight() == null )
              {
                dest.setParentHandle( destloc );
                dest.setTreeParent( source );
                source.setRight( dest );
                source.setRightHandle( startloc );
                if( source.oldRight() == source.getRight() && !source.getAttributes().isEmpty() ) {
                  if( source.getLeft() == null )
                  {
                    dest.setParentHandle( destloc );
                    dest.setTreeParent( source );
                    source.setLeft( dest );
                    source.setLeftHandle( startloc );
                    if( source.oldLeft() != source.getLeft() || source.getAttributes().isEmpty() )
                      source.updateMenu( dest );
                  }
                } else
                  source.updateMenu( dest );
              }
            }
          }
          tree.repaint();
          e.consume();
          setSelected( true );
          dialog.updateScrollSize( getX(), getY() );
        }
        startPos = null;
        dialog.setCursor( Cursor.getDefaultCursor() );
      }
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
  }
 
  /**
   * Decides whether destination may become an operand of source. It checks the operator kinds,
   * whether source still has a free slot, the table name and tuple variable of leaf operands, and
   * that the new link would not close a cycle. Each rejection shows a message and returns false.
   */
  private boolean isLegal( LogicTreeNode source, LogicTreeNode destination )
  {
    if( source == destination || destination == source.getTreeParent() )
      return false;
    if( source.getLeft() != null && source.getRight() != null )
      return false;
    if( source.getLeft() == destination || source.getRight() == destination )
      return false;
 
    // Operator-kind rules: Distinct takes only Projection, and Division takes Projection or
    // Distinct. Union, Minus and Intersection refuse OrderBy. Any other source except OrderBy and
    // Distinct refuses OrderBy, Projection and Distinct operands.
    if( source instanceof LogicNodeDistinct && !( destination instanceof LogicNodeProjection ) )
    {
      JOptionPane.showMessageDialog( this, "<html>The operator "+
      source.typeToString()+"</sub></font></font> must have as operand <font face=\"Times New Roman\"><font size=+1> \u03C0</font></font><font size=-1><sup>b </sup> </font><sub>",
      "Error while adding arc", JOptionPane.ERROR_MESSAGE );
      return false;
    }
    if( source instanceof LogicNodeDivision )
    {
      if( !( destination instanceof LogicNodeProjection ) && !( destination instanceof LogicNodeDistinct ) )
      {
        JOptionPane.showMessageDialog( this, "<html>The operator "+
        source.typeToString()+"</sub></font></font> must have as operand <font face=\"Times New Roman\"><font size=+1> \u03C0</font></font><font size=-1><sup>b </sup> or \u03B4</font><sub>",
        "Error while adding arc", JOptionPane.ERROR_MESSAGE );
        return false;
      }
    }
    else
      if( source instanceof LogicNodeUnion || source instanceof LogicNodeMinus || source instanceof LogicNodeIntersection )
      {
        if( destination instanceof LogicNodeOrderBy )
        {
          JOptionPane.showMessageDialog( this, "<html>The operator "+
          source.typeToString()+"</sub></font></font> cannot have the operand "+
          destination.typeToString(),
          "Error while adding arc", JOptionPane.ERROR_MESSAGE );
          return false;
        }
      }
      else
        if( ( !( source instanceof LogicNodeOrderBy ) && !( source instanceof LogicNodeDistinct ) ) &&
        ( destination instanceof LogicNodeOrderBy || destination instanceof LogicNodeProjection || destination instanceof LogicNodeDistinct ) )
        {
          JOptionPane.showMessageDialog( this, "<html>The operator "+
          source.typeToString()+"</sub></font></font> cannot have the operand "+
          destination.typeToString(),
          "Error while adding arc", JOptionPane.ERROR_MESSAGE );
          return false;
        }
    if( destination.arity == 0 )
    {
      Iterator<LogicTreeNode> i;
      String myTableName = destination.getTableName();
      String myCorrelation = destination.getCorrelation();
      boolean myCorrelationIsDefined = false;
      if( myCorrelation != null )
        if( !myCorrelation.equals("") )
          myCorrelationIsDefined = true;
      if( myTableName == null )
      {
        JOptionPane.showMessageDialog( this, "<html>The node "+
        destination.typeToString()+"</sub> is undefined.",
        "Error while adding arc", JOptionPane.ERROR_MESSAGE );
        return false;
      }
      else if( myTableName.equals("") )
      {
        JOptionPane.showMessageDialog( this, "<html>The node "+
        destination.typeToString()+"</sub> is undefined.",
        "Error while adding arc", JOptionPane.ERROR_MESSAGE );
        return false;
      }
 
      // Finds the root of the source's tree and collects its leaves, so that the tuple-variable
      // rule is checked against every relation already in that tree.
      LogicTreeNode root = source;
      while( root.getTreeParent() != null )
        root = root.getTreeParent();
      LinkedList<LogicTreeNode> leafs = new LinkedList<LogicTreeNode>();
      Utility_2.getLeafs( root, leafs, 0 );
      i = leafs.iterator();
      while( i.hasNext() )
      {
        // The flag is cleared for every leaf, so only a leaf with the same table and a non-empty
        // tuple variable can reject the operand here.
        myCorrelationIsDefined = false;
        LogicTreeNode thisLeaf = i.next();
        if( myTableName.equals( thisLeaf.getTableName() ) )
          if( thisLeaf.getCorrelation() != null )
          {
            if( !thisLeaf.getCorrelation().equals( "" ) )
            {
              if( destination.getCorrelation() != null )
              {
                if( !destination.getCorrelation().equals( "" ) ) 
                  continue;
                else { 
                  JOptionPane.showMessageDialog( this, "<html>The node "+
                  destination.typeToString()+" must have a tuple variable.",
                  "Tuple variable required", JOptionPane.ERROR_MESSAGE );
                  // Sends "_AS" to the operand's own actionPerformed so it can ask for a tuple
                  // variable; the link is accepted only if a non-empty one is set afterwards.
                  ActionEvent TV = new ActionEvent( destination, 0, "_AS" );
                  destination.actionPerformed( TV );
                  if( destination.getCorrelation() != null ) {
                    if( !destination.getCorrelation().equals( "" ) )
                      continue;
                  } else
                    return false;
                  return false;
                }
              } else {
                JOptionPane.showMessageDialog( this, "<html>The node "+
                destination.typeToString()+" must have a tuple variable.",
                "Tuple variable required", JOptionPane.ERROR_MESSAGE );
                ActionEvent TV = new ActionEvent( destination, 0, "_AS" );
                destination.actionPerformed( TV );
                if( destination.getCorrelation() != null ) {
                  if( !destination.getCorrelation().equals( "" ) )
                    continue;
                } else return false;
                return false;
              }
            } else
              if( myCorrelationIsDefined )
              {
                JOptionPane.showMessageDialog( this, "<html>The node "+
                destination.typeToString()+" must have a tuple variable defined before "+
                "being added to a tree.",
                "Error while adding arc", JOptionPane.ERROR_MESSAGE );
                return false;
              }
          }
          else // thisLeaf.getCorrelation() == null
            if( myCorrelationIsDefined )
            {
              JOptionPane.showMessageDialog( this, "<html>The node "+
              destination.typeToString()+" must have a tuple variable defined before "+
              "being added to a tree.",
              "Error while adding arc", JOptionPane.ERROR_MESSAGE );
              return false;
            }
      }
    }
    // check for cycles
    if( source.getLeft() == null && destination != source.getRight() )
    {
      // The trial link goes into the same free slot the release handler would probe. Restoring it
      // through setLeft stores destination in oldleft, because the slot held destination at that
      // moment.
      LogicTreeNode tmpoldleft = source.getLeft();
      source.setLeft( destination );
      if( source.checkGraphForCycle() )
      {
        source.setLeft( tmpoldleft );
        return false;
      } else
      {
        source.setLeft( tmpoldleft );
        return true;
      }
    } else if( source.getRight() == null && destination != source.getLeft() )
    {
      LogicTreeNode tmpoldright = source.getRight();
      source.setRight( destination );
      if( source.checkGraphForCycle() )
      {
        source.setRight( tmpoldright );
        return false;
      } else
      {
        source.setRight( tmpoldright );
        return true;
      }
    }
 
    return true;
  }

  /**
   * Returns a copy, so callers cannot change this node's list.
   */
  public LinkedList<String> getAttributes() { return new LinkedList<String>( attributes ); }
 
  /**
   * Each attribute that has an alias in this node's context is shortened to its suffix, and the
   * others are kept as they are. Order is preserved in a Vector that grows one slot at a time.
   */
  public Vector<String> vectorFromLinkedList( LinkedList<String> a ) {
    Vector<String> Result = new Vector<String>( 0, 1 );
    String thisAttr = "";
    String thisAttrAS = "";
    Iterator<String> i = a.iterator();
    while( i.hasNext() )
    {
      thisAttr = i.next();
      thisAttrAS = Utility_2.getAlias( thisAttr, this );
      if( !Utility_2.getAlias( thisAttr, this ).equals( "" ) )
        Result.addElement( Utility_2.suffix( thisAttr ));
      else
        Result.addElement( thisAttr );
    }
    return Result;
  }

  /**
   * A null child resets the node: a new empty menu, the base label, no parameters or attributes.
   * The reset then spreads up through every ancestor. In this class a non-null child changes
   * nothing.
   */
  public void updateMenu( LogicTreeNode child )
  {
    if( child == null ) {
      popupMenu_1 = new JPopupMenu();
      LogicTreeNode.addPopup( this, popupMenu_1 );
      setText( typeToString() );
      setToolTipText( typeToString() );
      parameters = new LinkedList<String>();
      attributes = new LinkedList<String>();
      if( parent != null ) parent.updateMenu( null );
      return;
    }
  }

  /**
   * Selecting the node makes it the dialog's current selection; deselect events are ignored.
   */
  protected void nodeButton_itemStateChanged(ItemEvent e)
  {
    if( e.getStateChange() == ItemEvent.SELECTED)
      dialog.setCurrentSelection( this );
  }

  /**
   * A plain press stores the pointer for moving and, once the node is placed, the border's cursor
   * and the press point for drawing lines. A right-button press on a node that still lacks
   * operands only reports how many lines it needs.
   */
  protected void logicTreeNode_mousePressed(MouseEvent e) {
    try {
      if( !e.isMetaDown() )
      {
        mx = e.getX();
        my = e.getY();
        if( !isNew )
        {
          ResizableBorder border = ( ResizableBorder ) getBorder();
          cursor = border.getResizeCursor( e );
          startPos = e.getPoint();
        }
      } else if( e.getButton() == MouseEvent.BUTTON3 && ( ( arity == 1 && left == null && right == null ) || ( arity == 2 && ( left == null || right == null ) ) ) )
      {
        if( arity == 2 ) {
          JOptionPane.showMessageDialog( this, "<html>The node "+
          this.typeToString()+"</sub> needs "+this.arity+" arcs.",
          "Error", JOptionPane.ERROR_MESSAGE );
        } else {
          JOptionPane.showMessageDialog( this, "<html>The node "+
          this.typeToString()+"</sub> needs "+this.arity+" arc.",
          "Error", JOptionPane.ERROR_MESSAGE );
        }
        
        e.consume();
      }
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
  }

  /**
   * Accepts handle for a slot (0 left, 1 right, otherwise parent) only if it is not 0 and no other
   * slot of this node uses it, so two lines never share one handle.
   */
  private boolean verifyHandle( int handle, int which )
  {
    if( handle == 0 )
      return false;
    if( which == 0 )
    {
      if( handle != righthandle && handle != parenthandle )
        return true;
      return false;
    }
    else if( which == 1 )
    {
      if( handle != lefthandle && handle != parenthandle )
        return true;
      return false;
    }
    else  // parent handle
    {
      if( handle != lefthandle && handle != righthandle )
        return true;
      return false;
    }
  }

  public boolean isRequestFocusEnabled()
  {
    return false;
  }

  public boolean isFocusTraversable()
  {
    return false;
  }

  /**
   * Searches outward from nearTo, trying nearTo+i then nearTo-i for i from 0 to 4, and returns the
   * first handle free for the slot, or -1. For example, for the left slot with nearTo 3 already
   * used by the right line, i=0 fails twice, then 4 is returned. Index 9 wraps to 0, which
   * verifyHandle rejects.
   */
  public int findNearestHandle( int nearTo, int which )
  {
    int newhandle = nearTo;
    for( int i = 0;i < 5;i++ )
    {
      newhandle = ( nearTo+i )%9;
      if( verifyHandle( newhandle, which ) )
        return newhandle;
      newhandle = ( nearTo-i )%9;
      if( verifyHandle( newhandle, which ) )
        return newhandle;
    }
    return -1;
  }

  /**
   * Shifts every descendant by the same offset, so a subtree keeps its shape when it is dragged
   * with Shift; each moved node reroutes its own lines.
   */
  public void movechilds( int dx, int dy ) {
    Point oldPos = null;
    if( left != null )
    {
      oldPos = left.getLocation();
      left.setLocation( dx+oldPos.x, dy+oldPos.y );
      left.updatePosition();
      left.movechilds( dx, dy );
    }
    if( right != null )
    {
      oldPos = right.getLocation();
      right.setLocation( dx+oldPos.x, dy+oldPos.y );
      right.updatePosition();
      right.movechilds( dx, dy );
    }
  }

  /**
   * With the crosshair cursor and an active press, stretches a rubber-band line; otherwise moves
   * the node, never past the canvas's left or top edge.
   */
  protected void logicTreeNode_mouseDragged(MouseEvent e) {
    try {
      if( e.isMetaDown() ) {
      } else {
        if( startPos != null && cursor == Cursor.CROSSHAIR_CURSOR )
        {
          HandleBorder border = ( HandleBorder ) getBorder();
          int startloc = border.getLocation( this, startPos );
          // startAbsPos is fixed only on the first drag event of a new line; in modes 1 and 2 it
          // stays at the far end of the detached line.
          if( invertDirection == 0 )
          {
            startAbsPos.x = startPos.x + getX();
            startAbsPos.y = startPos.y + getY();
          }
          // Grabbing a handle that already carries a line pulls that line off. Both nodes are
          // unlinked, and the line's far end becomes the fixed point, so the release can attach it
          // elsewhere.
          if( startloc == lefthandle || startloc == righthandle || startloc == parenthandle ) {
            if( startloc == lefthandle )
            {
              invertDirection = 1;
              Point destnorm = border.normalizeHandle( this, lefthandle );
              destnorm.x += getX();
              destnorm.y += getY();
              Point startnorm = border.normalizeHandle( this, left.getParentHandle() );
              startnorm.x += left.getX();
              startnorm.y += left.getY();
              startAbsPos = startnorm;
              tree.removeLineAtDest( destnorm );
              left.setTreeParent( null );
              left.setParentHandle( -1 );
              left = null;
              lefthandle = -1;
            }
            if( startloc == righthandle )
            {
              invertDirection = 1;
              Point destnorm = border.normalizeHandle( this, righthandle );
              destnorm.x += getX();
              destnorm.y += getY();
              Point startnorm = border.normalizeHandle( this, right.getParentHandle() );
              startnorm.x += right.getX();
              startnorm.y += right.getY();
              startAbsPos = startnorm;
              tree.removeLineAtDest( destnorm );
              right.setTreeParent( null );
              right.setParentHandle( -1 );
              right = null;
              righthandle = -1;
            }
            if( startloc == parenthandle )
            {
              invertDirection = 2;
              Point destnorm = border.normalizeHandle( this, parenthandle );
              destnorm.x += getX();
              destnorm.y += getY();
              int handleToMe;
              if( parent.getLeft() == this ) {
                handleToMe = parent.getLeftHandle();
                parent.setLeft( null );
                parent.setLeftHandle( -1 );
              }
              else if( parent.getRight() == this ) {
                handleToMe = parent.getRightHandle();
                parent.setRight( null );
                parent.setRightHandle( -1 );
              } else
                return;
              Point startnorm = border.normalizeHandle( this, handleToMe );
              startnorm.x += parent.getX();
              startnorm.y += parent.getY();
              startAbsPos = startnorm;
              tree.removeLineAtDest( destnorm );
              parent = null;
              parenthandle = -1;
            }
          }
          else
          {
            // verify child number
            if( invertDirection != 2 )
            {
              switch( arity )
              {
                case 0:
                JOptionPane.showMessageDialog( this, "<html>The node "+
                typeToString()+"</sub></font></font> is without operands.",
                "Cannot add arc", JOptionPane.ERROR_MESSAGE );
                startPos = null;
                return;
                case 1:
                if( left != null || right != null ) {
                  startPos = null;
                  JOptionPane.showMessageDialog( this, "<html>The node "+
                  typeToString()+"</sub></font></font> has one operand.",
                  "Cannot add arc", JOptionPane.ERROR_MESSAGE );
                  return;
                }
                break;
                case 2:
                if( left != null && right != null ) {
                  JOptionPane.showMessageDialog( this, "<html>The node "+
                  typeToString()+"</sub></font></font> already has 2 operands.",
                  "Cannot add arc", JOptionPane.ERROR_MESSAGE );
                  startPos = null;
                  return;
                }
                break;
              }
            }
          }
          // In mode 1 the line is drawn from the pointer towards the former child, so it runs from
          // the future parent to the child.
          if( invertDirection == 1 )
            tree.setCurrentLine( e.getX()+getX(), e.getY()+getY(), startAbsPos.x, startAbsPos.y );
          else
            tree.setCurrentLine( startAbsPos.x, startAbsPos.y, e.getX()+getX(), e.getY()+getY() );
          tree.repaint();
          dialog.setCursor( Cursor.getPredefinedCursor( cursor ) );
        } else {
          // The new corner keeps the grab offset recorded at press: the node follows the pointer
          // by the pointer's own displacement.
          int x = Math.max( getX()+e.getX()-mx, 0 );
          int y = Math.max( getY()+e.getY()-my, 0 );
          Point oldloc = getLocation();
          int dx = x-oldloc.x;
          int dy = y-oldloc.y;
          setLocation( x, y );
          updatePosition();
 
          if( e.isShiftDown() )
            movechilds( dx, dy );
        }
      }
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
  }

  /**
   * Sets the cursor from the border zone under the pointer, which tells the user whether a press
   * will start a line or a move; the border is given the node's y as its offset first.
   */
  protected void logicTreeNode_mouseMoved(MouseEvent e) {
    try {
      if( !isNew )
      {
        ResizableBorder border = ( ResizableBorder ) getBorder();
        border.setOffset( getY() );
        dialog.setCursor( Cursor.getPredefinedCursor( border.getResizeCursor( e ) ) );
      }
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
  }

  protected void logicTreeNode_mouseExited(MouseEvent e)
  {
    mousein = false;
    tree.repaint();
  }

  protected void logicTreeNode_mouseEntered(MouseEvent e)
  {
    mousein = true;
    tree.repaint();
  }

  public String typeToStringSimple()
  {
    return "";
  }

  /**
   * Waits 100 ms after the info window opens, then scrolls its text area fully left and repaints;
   * any exception, including an interrupt, is ignored.
   */
  private class moveScrollThread extends Thread {
    private ExternalNodeInfo nInfo;
    public void setNode( ExternalNodeInfo nInfo2 ) {
      nInfo = nInfo2;
    }
    public void run() {
      try {
        sleep( 100 );
        nInfo.scrollArea.getHorizontalScrollBar().setValue( 0 );
        nInfo.repaint();
      } catch( Exception e ) {}
    }
  }

  /**
   * Display names for the info window. Distinct is tested before Projection, so a node that is an
   * instance of both is named "Projection".
   */
  private String typeToName() {
    if( this instanceof LogicNodeDistinct )
      return "Projection";
    if( this instanceof LogicNodeProjection )
      return "Multiset Projection";
    else if( this instanceof LogicNodeRestriction )
      return "Selection";
    else if( this instanceof LogicNodeProduct )
      return "Product";
    else if( this instanceof LogicNodeJoin )
      return "Join";
    else if( this instanceof LogicNodeIntersection )
      return "Intersection";
    else if( this instanceof LogicNodeMinus )
      return "Difference";
    else if( this instanceof LogicNodeUnion )
      return "Union";
    else if( this instanceof LogicNodeGroupBy )
      return "Grouping";
    else if( this instanceof LogicNodeOrderBy )
      return "Sort";
    else if( this instanceof LogicNodeRelation )
      return "Relation";
    else if( this instanceof LogicNodeDivision )
      return "Division";
    else
      return "";
  }
 
  /**
   * On a double click, builds a plain-text report with the operator name, its condition or table,
   * the result type and the sort order. Aliased names are shortened, and the report is shown in an
   * ExternalNodeInfo window. A Selection with no operand or condition, or a Join lacking an
   * operand, only gets an error message.
   */
  protected void logicTreeNode_mouseClicked( MouseEvent e )
  {
    try {
      if( e.getClickCount() != 2 ) return;
      String text = "";
      Iterator i;
      String TupleVariable = "";
      String TableTupleVariable = "";
      String TupleVariableDot = "";
      String thisAttr;
      String type = typeToName();
      text += "Operator     : "+type+"\n";
      if( this instanceof LogicNodeRestriction )
      {
        if( getLeft() == null && getRight() == null )
        {
          JOptionPane.showMessageDialog( this, "<html>The node "+
          this.typeToString()+"</sub></font></font> must have one operand.",
          "Cannot add arc", JOptionPane.ERROR_MESSAGE );
          return;
        }
        if( ( ( LogicNodeRestriction ) this ).condition.equals( "" ) ) {
          JOptionPane.showMessageDialog( this, "<html>The node "+
          this.typeToString()+"</sub></font></font> must have a condition.",
          "Cannot add arc", JOptionPane.ERROR_MESSAGE );
          return;
        }
        text += "Condition    : ";
        text += (( LogicNodeRestriction ) this).condition + "\n";
      }
      if( this instanceof LogicNodeJoin )
      {
        if( getLeft() == null || getRight() == null )
        {
          JOptionPane.showMessageDialog( this, "<html>The node "+
          this.typeToString()+"</sub></font></font> must have two operand.",
          "Cannot add arc", JOptionPane.ERROR_MESSAGE );
          return;
        }
        text += "Condition    : ";
        text += (( LogicNodeJoin ) this).condition + "\n";
      }
      if( this instanceof LogicNodeRelation )
      {
        text += "Table        : ";
        text += ( ( LogicNodeRelation ) this ).getTableName();
        TupleVariable = ( ( LogicNodeRelation ) this ).getCorrelation();
        if( TupleVariable == null )
          TableTupleVariable = "";
        else
          TableTupleVariable = " "+TupleVariable;
        text += TableTupleVariable+"\n";
      }
      // Single braces for Distinct and for anything that is neither Projection nor OrderBy; double
      // braces for the remaining Projection and OrderBy nodes.
      if( !( this instanceof LogicNodeProjection ) && !( this instanceof LogicNodeOrderBy ) || 
       ( this instanceof LogicNodeDistinct ) )
        text += "Result Type  : {(";
      else 
        text += "Result Type  : {{(";
      Iterator ga = getAttributes().iterator();
      i = getAttributesResult().iterator();
      Iterator j = Utility_2.getAttributeTypes( getAttributes(), this ).iterator();
      boolean asDeclared = false;
      LinkedList ja = new LinkedList();
      // Three iterators advance together: result names, source attributes and types. If an
      // override returns more result names than there are attributes, next throws and the
      // exception box is shown.
      while( i.hasNext() ) {
        thisAttr = ( String ) i.next();
        String getAttrs = ( String ) ga.next();
        if( !Utility_2.getAlias( getAttrs, this ).equals( "" ) )
          asDeclared = true;
        else
          asDeclared = false;
        String thisType = ( String ) j.next();
        text += thisAttr+" " + thisType + ", ";
      }
      // Drops the trailing ", ", so two attributes give "{(a int, b int)}".
      if( getAttributes().size() > 0 ) {
        text = text.substring( 0, text.length()-2 ) + ")}";
      } else {
        text = text + ")}";
      }
      if( !( this instanceof LogicNodeProjection ) && !( this instanceof LogicNodeOrderBy ) || 
       ( this instanceof LogicNodeDistinct ) )
        text += "\n";
      else
        text += "}\n";
      if( this instanceof LogicNodeOrderBy )
      {
        // Parameters are read in pairs, attribute then direction: an empty direction prints ASC,
        // anything else DESC. For example, ["x", "", "y", "d"] gives "x ASC, y DESC".
        Iterator o = parameters.iterator();
        text += "Order        : ";
        while( o.hasNext() ) {
          text += Utility_2.suffix( (String)o.next() )+" ";
          String dir = (String)o.next();
          if( dir.equals( "" ) )
            text += "ASC, ";
          else
            text += "DESC, ";
        }
        text = text.substring( 0, text.length()-2 )+"\n";
      } else {
        text += "Order        : none\n";
      }
      StringTokenizer st = new StringTokenizer( text, "+-*/^()><=, \n", true );
      String refactored = "";
      while( st.hasMoreTokens() ) {
        thisAttr = st.nextToken();
        if( !Utility_2.getAlias( thisAttr, this ).equals( "" ) )
          refactored += Utility_2.suffix(thisAttr);
        else
          refactored += thisAttr;
      }
      if( this instanceof LogicNodeJoin ) {
        String ref = "";
        st = new StringTokenizer( text, "+-*/^()><=, \n", true );
        while( st.hasMoreTokens() ) {
          thisAttr = st.nextToken();
          // For joins, a token is shortened only when its alias has the same prefix as the token.
          if( !Utility_2.getAlias( thisAttr, this ).equals( "" ) && Utility_2.prefix( Utility_2.getAlias( thisAttr, this ) ).equals( Utility_2.prefix( thisAttr ) ) ) {
            ref += Utility_2.suffix(thisAttr);
          } else
            ref += thisAttr;
        }
        text = ref;
      }
      else
        text = refactored;
      text = refactorText( text );
      // The width is taken from the widest line in the 14-point font, and the window gets 30 px
      // more.
      st = new StringTokenizer( text, "\n" );
      int maxWidth = 0;
      Font nFont = new Font( "Lucida Console", Font.PLAIN, 14 );
      int height = 0;
      while( st.hasMoreTokens() )
      {
        maxWidth = Math.max( maxWidth, getFontMetrics( nFont ).stringWidth( st.nextToken() ) );
        height += 24;
      }
      // Collapses doubled newlines, which appear where a section already ended with one.
      text = Utility_2.myReplaceAll( "\n\n", "\n", text );
      ExternalNodeInfo nInfo = new ExternalNodeInfo( "", text );
      nInfo.setSize( maxWidth+30, nInfo.getHeight() );
      nInfo.setTitle( "Logical Plan Node Info" );
      nInfo.setVisible( true );
      nInfo.setAreaFont( nFont );
      moveScrollThread mV = new moveScrollThread();
      mV.setNode( nInfo );
      mV.start();
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
 
  }

  private class LogicTreeNode_MouseListener extends MouseAdapter
  {
    public void mousePressed( MouseEvent e )
    {
      logicTreeNode_mousePressed( e );
    }
 
    public void mouseReleased( MouseEvent e )
    {
      logicTreeNode_mouseReleased( e );
    }
 
    public void mouseExited( MouseEvent mouseEvent )
    {
      logicTreeNode_mouseExited( mouseEvent );
    }
 
    public void mouseEntered( MouseEvent mouseEvent )
    {
      logicTreeNode_mouseEntered( mouseEvent );
    }
 
    public void mouseClicked( MouseEvent e )
    {
      logicTreeNode_mouseClicked( e );
    }
  }
 
  private class LogicTreeNode_MouseMotionListener extends MouseMotionAdapter
  {
    public void mouseDragged( MouseEvent e )
    {
      logicTreeNode_mouseDragged( e );
    }
 
    public void mouseMoved( MouseEvent e )
    {
      logicTreeNode_mouseMoved( e );
    }
  }
 
  /**
   * Reroutes every line touching this node after a move or resize. It removes the node's own
   * lines, then, for each attached neighbour, removes the line at the neighbour's end, picks the
   * handles that now face each other, and adds the line again. A new handle is taken from
   * findNearestHandle so it never collides with the node's other lines.
   */
  public void updatePosition()
  {
    try {
      HandleBorder border = null;
      // If the border is not a HandleBorder the method stops after this step, leaving the lines
      // removed.
      tree.removeLinesOwnedBy( this );
      try {
        border = ( HandleBorder ) getBorder();
      } catch( ClassCastException ex ) {
        return;
      }
      if( lefthandle != -1 )
      {
        Point destnorm = border.normalizeHandle( left, left.getParentHandle() );
        destnorm.x += left.getX();
        destnorm.y += left.getY();
        tree.removeLineAtDest( destnorm );
        int newhandlesource = findHandle( left );
        int newhandledest = left.findHandle( this );
        if( newhandlesource != lefthandle ) {
          lefthandle = findNearestHandle( newhandlesource, 0 );
        }
        if( newhandledest != left.getParentHandle() )
          left.setParentHandleOnly( left.findNearestHandle( newhandledest, 2 ) );
        Point startnorm = border.normalizeHandle( this, lefthandle );
        destnorm = border.normalizeHandle( left, left.getParentHandle() );
        tree.addLine( startnorm.x+getX(), startnorm.y+getY(), destnorm.x+left.getX(), destnorm.y+left.getY(), this );
      }
      if( righthandle != -1 )
      {
        Point destnorm = border.normalizeHandle( right, right.getParentHandle() );
        destnorm.x += right.getX();
        destnorm.y += right.getY();
        tree.removeLineAtDest( destnorm );
        int newhandlesource = findHandle( right );
        int newhandledest = right.findHandle( this );
        if( newhandlesource != righthandle )
          righthandle = findNearestHandle( newhandlesource, 1 );
        if( newhandledest != right.getParentHandle() )
          right.setParentHandleOnly( right.findNearestHandle( newhandledest, 2 ) );
        Point startnorm = border.normalizeHandle( this, righthandle );
        destnorm = border.normalizeHandle( right, right.getParentHandle() );
        tree.addLine( startnorm.x+getX(), startnorm.y+getY(),
        destnorm.x+right.getX(), destnorm.y+right.getY(), this );
      }
      // While parenthandle is set, the parent must hold this node in one of its slots. Otherwise
      // destnorm stays null and the exception box reports it.
      if( parenthandle != -1 )
      {
        Point destnorm = null;
        if( parent.getLeft() == this )
          destnorm = border.normalizeHandle( parent, parent.getLeftHandle() );
        else if( parent.getRight() == this )
          destnorm = border.normalizeHandle( parent, parent.getRightHandle() );
        destnorm.x += parent.getX();
        destnorm.y += parent.getY();
        tree.removeLineAtSource( destnorm );
        if( parent.getLeft() == this )
        {
          int newhandlesource = findHandle( parent );
          int newhandledest = parent.findHandle( this );
          if( newhandlesource != parenthandle )
            parenthandle = findNearestHandle( newhandlesource, 2 );
          if( newhandledest != parent.getLeftHandle() )
            parent.setLeftHandle( parent.findNearestHandle( newhandledest, 0 ) );
        }
        else if( parent.getRight() == this )
        {
          int newhandlesource = findHandle( parent );
          int newhandledest = parent.findHandle( this );
          if( newhandlesource != parenthandle )
            parenthandle = findNearestHandle( newhandlesource, 2 );
          if( newhandledest != parent.getRightHandle() ) 
            parent.setRightHandle( parent.findNearestHandle( newhandledest, 1 ) );
        }
        Point startnorm = border.normalizeHandle( this, parenthandle );
        if( parent.getLeft() == this )
          destnorm = border.normalizeHandle( parent, parent.getLeftHandle() );
        else if( parent.getRight() == this )
          destnorm = border.normalizeHandle( parent, parent.getRightHandle() );
        else throw new Exception( "Unreachable code" );
        // The parent line is added from the parent's end so its direction matches lines drawn on
        // release, but it is owned by this node.
        tree.addLine( destnorm.x+parent.getX(), destnorm.y+parent.getY(),
        startnorm.x+getX(), startnorm.y+getY(), this );
      }
      tree.repaint();
    } catch( Exception ex ) {
      Frame f = new Frame();
      f.setSize( 200, 200 );
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter( sw );
      ex.printStackTrace( pw );
      ex.printStackTrace();
      new ExceptionMessageBox( f, sw.toString() );
    }
  }

  public LogicTreeNode getLeft()
  {
    return left;
  }
 
  /**
   * Setting a slot also records the child it replaces, including when the new value is null.
   */
  public void setLeft( LogicTreeNode left )
  {
    if( this.left !=null )
      oldleft = this.left;
    this.left = left;
  }

  public LogicTreeNode oldRight() {
    return oldright;
  }

  public LogicTreeNode oldLeft() {
    return oldleft;
  }
 
  public LogicTreeNode getRight()
  {
    return right;
  }

  public void setRight( LogicTreeNode right )
  {
    if( this.right !=null )
      oldright = this.right;
    this.right = right;
  }
 
  public LogicTreeNode getTreeParent()
  {
    return parent;
  }
 
  public void setTreeParent( LogicTreeNode parent )
  {
    this.parent = parent;
  }
 
  public void setParentHandleOnly( int parenthandle )
  {
    this.parenthandle = parenthandle;
  }
 
  /**
   * If a parent handle is already set, this also clears the old parent link: its line and the
   * parent's slot are removed, and the parent's menu is rebuilt from the remaining child. The
   * parent field itself is left for setTreeParent to overwrite.
   */
  public void setParentHandle( int parenthandle )
  {
    if( this.parenthandle != -1 )
    {
      HandleBorder border = ( HandleBorder ) getBorder();
      Point dest = border.normalizeHandle( this, this.parenthandle );
      dest.x += getX();
      dest.y += getY();
      tree.removeLineAtDest( dest );
      if( parent != null )
      {
        if( parent.getLeft() == this )
        {
          parent.setLeft( null );
          parent.setLeftHandle( -1 );
          parent.updateMenu( parent.getRight() );
        }
        else if( parent.getRight() == this )
        {
          parent.setRight( null );
          parent.setRightHandle( -1 );
          parent.updateMenu( parent.getLeft() );
        }
      }
    }
    this.parenthandle = parenthandle;
  }
 
  public int getParentHandle()
  {
    return parenthandle;
  }
 
  public void setLeftHandle( int lefthandle )
  {
    this.lefthandle = lefthandle;
  }
 
  public int getLeftHandle()
  {
    return lefthandle;
  }
 
  public int getRightHandle()
  {
    return righthandle;
  }
 
  public void setRightHandle( int righthandle )
  {
    this.righthandle = righthandle;
  }
 
  /**
   * A cycle exists when this node can be reached again from one of its own children.
   */
  public boolean checkGraphForCycle() {
    if( left != null )
      if( left.pathContains( this ) )
        return true;
    if( right != null )
      if( right.pathContains( this ) )
        return true;
    return false;
  }
 
  /**
   * Depth-first search over the left and then the right subtree; it reports true as soon as node
   * appears.
   */
  public boolean pathContains( LogicTreeNode node ) {
    if( left != null ) {
      if( left == node )
        return true;
      if( left.pathContains( node ) )
        return true;
    }
    if( right != null ) {
      if( right == node )
        return true;
      return right.pathContains( node );
    } else
      return false;
  }
 
  /**
   * Walks the ancestors up to the root and reports whether any of them is a GroupBy node.
   */
  public boolean parentsContainsGBY() {
    if( parent != null ) {
      if( parent instanceof LogicNodeGroupBy )
        return true;
      else
        if( parent.parentsContainsGBY() )
          return true;
    }
    return false;
  }

  public int getLevel() {
    return level;
  }

  public void setLevel( int level ) {
    this.level = level;
  }
}
