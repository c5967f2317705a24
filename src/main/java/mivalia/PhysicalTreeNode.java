/*
 * Base Swing component for one node of a graphical physical query-plan editor: each node sits on
 * the tree panel, links to a parent and up to two operands, and has connector lines drawn between
 * numbered handles on its border. Pressing, dragging and releasing on a handle draws, detaches or
 * reattaches an arc; isLegal vets each new link, and updateMenu pushes order and attribute resets
 * up toward the root. Dragging elsewhere moves the node and, with Shift held, its whole subtree.
 * updatePosition re-picks handles and redraws lines after any move or resize, so the
 * parent/left/right fields, the handle fields and the lines stored in the tree panel must stay in
 * step. A double click builds a text summary of operator, attributes, order, cardinality and cost
 * and shows it in its own window, while the estimate, name and operator methods here return
 * placeholders or throw.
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
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import lexer.Tokenizer;

import parser.ParseType;

import meldaLio.ExternalNodeInfo;
import meldaLio.StringPair;

import type.Type;

import value.physicalOperators.PhysicalOperator;

import windows.MyPrintWriter;

public class PhysicalTreeNode extends TreeNode implements ActionListener,
		ItemListener {
	/**
	 * Shown on popup-trigger clicks; updateMenu(null) swaps in a fresh empty menu and registers it
	 * again through addPopup.
	 */
	protected JPopupMenu popupMenu_1 = new JPopupMenu();
	protected final String[] operators = { ">", "<", "=", ">=", "<=", "<>" };

	/**
	 * Attributes this node's output is known to be sorted on. updateMenu derives it from the
	 * operands, isLegal warns when an operand's list is empty, and the double-click summary
	 * narrows it to this node's own attributes.
	 */
	protected LinkedList<String> ordered = new LinkedList<String>();
	/**
	 * Filled by updateMenu for nodes other than the nested-loop kinds, by appending the left or
	 * right operand's order with addAll.
	 */
	protected LinkedList<String> orderedLeft = new LinkedList<String>();
	protected LinkedList<String> orderedRight = new LinkedList<String>();

	private Font jrsTreeFont;
	/**
	 * Press point inside the node, used as the grab offset so a drag moves the node by the
	 * cursor's travel instead of snapping its corner to the cursor.
	 */
	private int mx, my;
	/**
	 * parent is the node that uses this one as an operand; left and right are this node's own
	 * operands. Each link has a matching handle field, and -1 there means the link is absent.
	 */
	protected PhysicalTreeNode parent, left, right;
	/**
	 * Border handle numbers where each connector attaches, 1 to 8 clockwise from top centre as
	 * findHandle returns them, or -1 when there is no connection.
	 */
	private int parenthandle, lefthandle, righthandle;
	/**
	 * Last non-null operand that setLeft/setRight replaced; mouseReleased compares it with the
	 * current operand to decide whether updateMenu must rebuild the node's settings.
	 */
	private PhysicalTreeNode oldleft, oldright;
	/**
	 * Transient, so null after deserialization until loadDataAndRemake supplies the editor again.
	 */
	protected transient PhysicalTreeEditor dialog;
	private transient MivaLiaTree tree;
	private HandleBorder hborder;
	/**
	 * When true, the next non-meta release only finishes placing the node and installs its
	 * HandleBorder; the constructor already sets it false.
	 */
	private boolean isNew = true;
	/**
	 * Cursor type the border reported at press time; CROSSHAIR_CURSOR means the press hit a
	 * handle, so dragging draws an arc instead of moving the node.
	 */
	private int cursor;
	/**
	 * Press point relative to this node, kept only while a handle drag is in progress and reset to
	 * null on release.
	 */
	private Point startPos = null;
	/**
	 * Absolute panel coordinates of the arc's fixed end. After an existing arc is grabbed, this
	 * holds the handle point on the other node of that arc.
	 */
	private Point startAbsPos = new Point();
	/**
	 * 0 for a new arc drawn from this node, 1 after grabbing one of this node's operand arcs (the
	 * loose end now belongs to this node), 2 after grabbing this node's own parent arc.
	 */
	private int invertDirection = 0;
	private int level;
	private boolean mousein;
	public String dbName;
	public String condition = "";
	protected transient phrase.Expression MyCONDExp;
	protected StringPair Mytablename = null;
	/**
	 * parameters and attributes are reset to empty lists by updateMenu(null); getAttributes
	 * returns the live attributes list.
	 */
	protected LinkedList<String> parameters,extParameters, attributes,oldattributes;
	/**
	 * Parallel vectors: element k of ResultAttributesType is the type string of element k of
	 * ResultAttributes. setResultAttributes and the double-click handler rebuild both.
	 */
	protected Vector<String> ResultAttributes = new Vector<String>(0, 1);
	protected Vector<String> ResultAttributesType = new Vector<String>(0, 1);
	static final long serialVersionUID = -1672091401037060729L;

	/**
	 * The base estimates return a blank formula and zeros; the double-click summary prints these
	 * values in its Cardinality and Cost lines.
	 */
	public String ErecEstimateFormula() {
		return (" ");
	}

	public String AccessCostEstimateFormula() {
		return (" ");
	}

	public double AccessCost() {
		double n = 0;
		return n;
	}

	public double Erec() {
		double n = 0;
		return n;
	}

	public double ErecIINL() {
		double Nreg = 0;
		return Nreg;
	}
	
	public int NPag() {
		int n = 0;
		return n;
	}
	/**
	 * Adds up the sizes of the types given as text, parsing each string with
	 * ParseType.parseAttrType. An empty vector gives 0.
	 */
	public int SizeOfResultType(Vector<String> tipi) {
		int Size=0;
		Hashtable<String,Type> TypeCatalogue = new Hashtable<String,Type>();
		try {
			for(int i=0;i<tipi.size();i++) {
				// Each type string gets its own stream and tokenizer, so one entry's parse cannot
				// consume another entry's text.
				InputStream	TYPEStream = new ByteArrayInputStream(tipi.elementAt(i).getBytes());
			    Tokenizer tTYPEStream = new Tokenizer(TYPEStream);
				MyPrintWriter output= new MyPrintWriter();
			    Type CurrentType;
			    CurrentType=ParseType.parseAttrType(tTYPEStream,output);
			    Size = Size +CurrentType.size();
			}
		}catch (Exception e) {
			// A single failing entry makes the whole result 0, not a partial sum.
			Size = 0;
		}
		return Size;

	}

	/**
	 * Builds a node ready for linking: it registers the popup and mouse listeners, sets a 130x35
	 * size at (150,80) and a label from typeToString, and notifies the editor of the addition.
	 */
	public PhysicalTreeNode(Font _jrsTreeFont, PhysicalTreeEditor _dialog) {
		jrsTreeFont = _jrsTreeFont;
		dialog = _dialog;
		tree = dialog.getScrollPanel();
		righthandle = -1;
		lefthandle = -1;
		parenthandle = -1;
		right = null;
		left = null;
		parent = null;
		addPopup(this, popupMenu_1); // ...registers the popup menu
										// for mouse press/release events
		addItemListener(new NodeButtonItemListener());

		setPreferredSize(new Dimension(130, 35));
		setLocation(150, 80);
		setSize(130, 35);
		// The label font is the editor font at 11 points; setText measures widths with it, so it
		// must be set before setText runs.
		setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
		setHorizontalAlignment(SwingConstants.CENTER);
		setText(typeToString());
		setToolTipText(typeToString());
		setVisible(true);
		addMouseMotionListener(new PhysicalTreeNode_MouseMotionListener());
		addMouseListener(new PhysicalTreeNode_MouseListener());

		parent = null;
		right = null;
		left = null;
		parameters = new LinkedList<String>();
		extParameters = new LinkedList<String>();
		attributes = new LinkedList<String>();
		// Cleared at once, so the first release on a new node goes straight to the handle and arc
		// logic.
		isNew = false;
		dialog.addedNotification();
		// The drag, release and layout methods cast getBorder() to HandleBorder and
		// ResizableBorder, so this border must be installed before any handle interaction.
		hborder = new HandleBorder(6);
		setBorder(hborder);
	}

	/**
	 * Reconnects a restored node to a live editor: the transient dialog and tree references are
	 * null after deserialization and are reset here, together with the popup, listeners and font;
	 * size, text and links are left as they were.
	 */
	public void loadDataAndRemake(Font _jrsTreeFont, PhysicalTreeEditor _dialog) {
		dialog = _dialog;
		jrsTreeFont = _jrsTreeFont;
		tree = dialog.getScrollPanel();
		addPopup(this, popupMenu_1); // ...registers the popup menu
										// for mouse press/release events
		addItemListener(new NodeButtonItemListener());
		setFont(jrsTreeFont.deriveFont(Font.PLAIN, 11f));
		addMouseMotionListener(new PhysicalTreeNode_MouseMotionListener());
		addMouseListener(new PhysicalTreeNode_MouseListener());
	}

	/**
	 * True between mouseEntered and mouseExited on this node.
	 */
	public boolean hasMouse() {
		return mousein;
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Deletes this node from the plan. It unlinks both operands and the parent, removes the three
	 * lines by their absolute end points, takes the component off the panel and lets the surviving
	 * neighbours redraw.
	 */
	void remove() {
		HandleBorder border = (HandleBorder) getBorder();
		if (parent != null) {
			// Resets the parent and, through updateMenu(null), every ancestor before any link is
			// cut.
			parent.updateMenu(null); // ...forza l'oblio di me stesso
		}
		if (left != null) {
			// setParentHandleOnly is used because setParentHandle would also try to unlink the
			// child from this node and call updateMenu on it.
			left.setParentHandleOnly(-1);
			left.setTreeParent(null);
			// normalizeHandle gives a point relative to the node, and the panel finds lines by
			// absolute end point, so the node's position is added.
			Point startnorm = border.normalizeHandle(this, lefthandle);
			startnorm.x += getX();
			startnorm.y += getY();
			tree.removeLineAtSource(startnorm);
		}
		if (right != null) {
			right.setParentHandleOnly(-1);
			right.setTreeParent(null);
			Point startnorm = border.normalizeHandle(this, righthandle);
			startnorm.x += getX();
			startnorm.y += getY();
			tree.removeLineAtSource(startnorm);
		}
		// Clears whichever of the parent's slots points here, then removes the incoming line by
		// its end at this node's parent handle.
		if (parent != null) {
			if (parent.getLeft() == this) {
				parent.setLeft(null);
				parent.setLeftHandle(-1);
			} else {
				parent.setRight(null);
				parent.setRightHandle(-1);
			}
			Point destnorm = border.normalizeHandle(this, parenthandle);
			destnorm.x += getX();
			destnorm.y += getY();
			tree.removeLineAtDest(destnorm);
		}
		tree.remove(this);
		setVisible(false);
		// The operands' parent handles and the parent's slot are already -1, so each neighbour
		// redraws only the links it still has.
		if (right != null) {
			right.updatePosition();
		}
		if (left != null) {
			left.updatePosition();
		}
		if (parent != null) {
			parent.updatePosition();
		}
		tree.invalidate();
		tree.repaint();
	}

	/**
	 * Number of operands the node type needs; the press and drag handlers compare it with the
	 * filled left/right slots (0, 1 or 2).
	 */
	protected int arity = 0;
	/**
	 * Sequence numbers come from the shared tree panel, so numbering is counted across all nodes
	 * of that panel.
	 */
	protected int expressionSeqNumber() {
		return tree.getNextSeqNumber();
	}

	public String getCorrelation() {
		return null;
	}

	public void itemStateChanged(ItemEvent e) {
	}

	public String typeToString() {
		return "Superclass (error)";
	}

	public String typeToStringSimple() {
		return "";
	}

	/**
	 * Tooltips use a multi-line component because typeToString may span several lines.
	 */
	public JToolTip createToolTip() {
		return (new JMultiLineToolTip(this));

	} // ...createtooltip()

	// Add mouse listeners for popup menu
	protected static void addPopup(Component component, final JPopupMenu popup) {
		// Both press and release are checked because platforms differ on which of the two events
		// is the popup trigger.
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			} // ..mousePressed

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					showMenu(e);
				}
			} // ..mouseReleased

			private void showMenu(MouseEvent e) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			} // ..ShowMenu
		});
	} // ..addpopup

	// here we remove the "_Projection." and "_AGGREGATE" prefixes from the tokens
	protected String refactorText(String condition) {
		// Delimiters are returned as tokens, so operators, spaces and newlines pass through
		// unchanged and only whole names are rewritten.
		StringTokenizer st = new StringTokenizer(condition, "+-*/^()><=, \n",
				true);
		String newCond = new String("");
		while (st.hasMoreTokens()) { // tokens within a single line
			String thisToken = st.nextToken();
			// Only tokens that begin with one of the two prefixes are replaced by Utility_2.suffix
			// of themselves; all other tokens are copied as they are.
			if (thisToken.startsWith("_AGGREGATE")
					|| thisToken.startsWith("_Projection")) {
				thisToken = Utility_2.suffix(thisToken);
			}
			newCond = newCond + thisToken;
		}
		return newCond;
	}

	public void setText(String text) {
		// The prefix is stripped before both the label and the width measurement, so the node is
		// sized for the text actually shown.
		text = Utility_2.myReplaceAll("_Projection.", "", text);
		super.setText(text); // ..Lets the superclass method take priority
		// Plain text is measured with font metrics; HTML is measured through a BasicHTML view,
		// because metrics would count the markup tags.
		if (text.startsWith("<html>") == false) // ..Is it regular text?
		{
			int stringWidth = this.getFontMetrics(this.getFont())
					.stringWidth(text); // ..Calc.String length
			// Width is the text width plus 20 with a floor of 130: a 200-pixel label gives 220 and
			// a 90-pixel label stays at 130. updatePosition then re-routes the lines for the new
			// width.
			this.setSize(Math.max(130, stringWidth + 20), getHeight()); // ..Resize
																		// nodes
																		// accordingly
			this.updatePosition(); // ..Update node position respective to it's
									// location and connectors
		} else // ..Its an HTML...Special Case!!!
		{
			View hview = BasicHTML.createHTMLView(this, text);
			float span = hview.getPreferredSpan(View.X_AXIS);
			// HTML gets 40 pixels of padding instead of 20; for example, a preferred span of 150.6
			// truncates to 150 and gives a width of 190.
			this.setSize(Math.max(130, (int) span + 40), getHeight());
			this.updatePosition(); // ..Update node position respective to it's
									// location and connectors
		} // End Special Case
	} // ..setText

	/**
	 * Forwards toggle-state changes so that selecting this node makes it the editor's current
	 * selection.
	 */
	private class NodeButtonItemListener implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			nodeButton_itemStateChanged(e);
		} // ...itemStateChanged
	} // ...NodeButtonItemListener

	/**
	 * Horizontal centre; findHandle uses it for left/right decisions.
	 */
	public int getXC() {
		return getX() + getWidth() / 2;
	}

	/**
	 * Places the node by its centre: with width 130 and height 35, centre (200,100) gives a
	 * top-left of (135,83), because the integer halves are 65 and 17.
	 */
	public void setLocationC(int xc, int yc) {
		int xl = xc - getWidth() / 2;
		int yu = yc - getHeight() / 2;
		setLocation(xl, yu);
	}

	/**
	 * Chooses the handle of this node that faces source, from the slope between the two nodes:
	 * handle 1 is top centre and numbering runs clockwise to 8, top left. Vertical distance uses
	 * the top edges and horizontal distance the centres.
	 */
	public int findHandle(PhysicalTreeNode source) {
		if (this != source) {
			// A zero horizontal distance divides to an infinity; the clamp below turns that into a
			// steep finite slope.
			double m = (double) (source.getY() - getY())
					/ (double) (source.getXC() - getXC());
			if (Math.abs(m) > 10000.0)
				m = 10000.0;
			double angle = Math.atan(m);
			// Within pi/8 of vertical (more than 67.5 degrees) picks top or bottom centre.
			if (Math.abs(Math.abs(angle) - Math.PI / 2.0) < Math.PI / 8.0) {
				if (source.getY() < getY())
					return 1; // top center
				else
					return 5; // bottom center
			} else {
				// Within pi/16 of horizontal picks centre left or right. Example: source 100 px to
				// the left and 10 px lower gives m = -0.1 and atan = -0.0997, which is under
				// 0.196, so the result is 7.
				if (Math.abs(angle) < Math.PI / 16.0) {
					if (source.getXC() < getXC())
						return 7; // center left
					else
						return 3; // center right
				} else {
					// The remaining angles pick a corner by which side of this node the source
					// lies on.
					if (source.getY() < getY()) {
						if (source.getXC() < getXC())
							return 8; // top left
						else
							return 2; // top right
					} else {
						if (source.getXC() < getXC())
							return 6; // bottom left
						else
							return 4; // bottom right
					}
				}
			}
		} else {
			// With source == this, the handle under the press point is used instead.
			HandleBorder border = (HandleBorder) getBorder();
			int startloc = border.getLocation(this, startPos);
			return startloc;
		}
	}

	/**
	 * Ends a press: for a handle drag it validates and creates the arc, links the two nodes in the
	 * chosen slots and refreshes their settings; for any release it resets the drag state and
	 * cursor. Exceptions are shown with their stack trace in a message box.
	 */
	protected void PhysicalTreeNode_mouseReleased(MouseEvent e) {
		try {
			// Meta (right-button) releases are ignored here; popups are handled by the addPopup
			// listener.
			if (!e.isMetaDown()) {
				if (isNew) {
					isNew = false;
					e.consume();
					dialog.addedNotification();
					hborder = new HandleBorder(6);
					setBorder(hborder);
				} else {
					if (cursor == Cursor.CROSSHAIR_CURSOR) {
						PhysicalTreeNode dest = null;
						// Clears the rubber-band line drawn during the drag before any outcome is
						// decided.
						dialog.getScrollPanel().resetCurrentLine();
						tree.repaint();
						Point startnorm = null;
						Point destnorm = null;
						HandleBorder border = (HandleBorder) getBorder();
						try {
							// getComponentAt may return the panel or a non-node component; the
							// failed cast is treated as releasing on empty space.
							dest = (PhysicalTreeNode) tree.getComponentAt(e
									.getX()
									+ getX(), e.getY() + getY());
						} catch (ClassCastException ex) {
							dest = null;
						}
						// Released on empty space: for a new arc this node resets itself; after
						// grabbing an existing arc, the node at the arc's fixed end resets, since
						// the link was already cut during the drag.
						if (dest == null) {
							if (invertDirection == 0 && startPos != null)
								updateMenu(null);
							else {
								PhysicalTreeNode s = null;
								try {
									s = (PhysicalTreeNode) tree
											.getComponentAt(startAbsPos.x,
													startAbsPos.y);
								} catch (ClassCastException ex) {
									invertDirection = 0;
									return;
								}
								s.updateMenu(null);
							}
							invertDirection = 0;
							return;
						}
						Point destCoords = new Point();
						// Converts the release point into the destination node's own coordinates
						// so its border can tell which handle lies under the cursor.
						destCoords.x = -dest.getX() + e.getX() + getX();
						destCoords.y = -dest.getY() + e.getY() + getY();
						int destloc = border.getLocation(dest, destCoords);
						if (destloc != -1)
							destnorm = border.normalizeHandle(e.getComponent(),
									destloc);
						else {
							// Not released on a handle: the destination's handle facing this node
							// is used.
							destloc = dest.findHandle(this);
							destnorm = border.normalizeHandle(e.getComponent(),
									destloc);
						}

						PhysicalTreeNode source = null;
						// For a new arc, this node becomes the parent and dest the operand; a
						// rejected arc to another node still resets this node's settings.
						if (invertDirection == 0) {
							if (!isLegal(this, dest)) {
								if (this != dest)
									updateMenu(null);
								return;
							}
							source = this;
						} else {
							try {
								// For a grabbed arc, the node at the fixed end takes part in the
								// link; mode 1 checks dest as the new parent of that node, mode 2
								// checks that node as parent of dest.
								source = (PhysicalTreeNode) tree
										.getComponentAt(startAbsPos.x,
												startAbsPos.y);
							} catch (ClassCastException ex) {
								invertDirection = 0;
								return;
							}
							if (invertDirection == 1 ? !isLegal(dest, source)
									: !isLegal(source, dest)) {
								invertDirection = 0;
								return;
							}
						}
						// In mode 1 the roles are swapped, so source is the new parent and dest
						// the re-attached operand.
						if (invertDirection == 1) {
							PhysicalTreeNode temp = dest;
							dest = source;
							source = temp;
						}
						Point relativeToSource = new Point();
						relativeToSource.x = startAbsPos.x - source.getX();
						relativeToSource.y = startAbsPos.y - source.getY();
						int startloc = border
								.getLocation(this, relativeToSource);
						if (invertDirection == 1) {
							// In mode 1 the handle under the cursor becomes the parent-side end,
							// and the fixed end's handle on the operand becomes the other end.
							startloc = destloc;
							startnorm = destnorm;
							relativeToSource.x = startAbsPos.x - dest.getX();
							relativeToSource.y = startAbsPos.y - dest.getY();
							destloc = border.getLocation(this, relativeToSource);
							destnorm = border.normalizeHandle(this, destloc);
						} else {
							// A new arc must start on a handle; otherwise the drag is dropped.
							if (startloc == -1) {
								invertDirection = 0;
								return;
							}
							startnorm = border.normalizeHandle(this, startloc);
						}
						if (startnorm == null || destnorm == null)
							return;

						// The line is drawn in absolute coordinates and registered as owned by
						// this node, so updatePosition on this node can later remove it with
						// removeLinesOwnedBy.
						tree.addLine(startnorm.x + source.getX(),
								startnorm.y + source.getY(), destnorm.x
										+ dest.getX(), destnorm.y
										+ dest.getY(), this);
						invertDirection = 0;
						// The operand's position picks the slot: with the parent at x=300 and the
						// operand at x=100, the operand takes the left slot if it is free,
						// otherwise the right slot.
						if (source.getX() > dest.getX()) {
							if (source.getLeft() == null) { // ...source assume
															// left operand
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setLeft(dest);
								source.setLeftHandle(startloc);
								// updateMenu(dest) runs only when the slot now holds a different
								// node than before or no attributes exist yet, so reconnecting the
								// same operand keeps the settings already made.
								if (source.oldLeft() != source.getLeft()
										|| source.getAttributes().isEmpty())
									source.updateMenu(dest);
							} else if (source.getRight() == null) { // .. source
																	// assume
																	// right
																	// operand
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setRight(dest);
								source.setRightHandle(startloc);
								if (source.oldRight() != source.getRight()
										|| source.getAttributes().isEmpty())
									source.updateMenu(dest);
							}
						} else {
							// An operand at the same x or to the right goes to the right slot
							// first.
							if (source.getRight() == null) { // ...source assume
																// right operand
								dest.setParentHandle(destloc);
								dest.setTreeParent(source);
								source.setRight(dest);
								source.setRightHandle(startloc);
								// When the same node returns to the right slot and attributes
								// exist, the menu is not rebuilt; in that case an empty left slot
								// also receives dest.
								if (source.oldRight() == source.getRight()
										&& !source.getAttributes().isEmpty()) {
									if (source.getLeft() == null) { // .. source
																	// assume
																	// left
																	// operand
										dest.setParentHandle(destloc);
										dest.setTreeParent(source);
										source.setLeft(dest);
										source.setLeftHandle(startloc);
										if (source.oldLeft() != source
												.getLeft()
												|| source.getAttributes()
														.isEmpty())
											source.updateMenu(dest);
									}
								} else
									source.updateMenu(dest);
							}
						}
					}
					// Reached for any non-meta release of a placed node, including plain moves,
					// which leaves it selected and lets the editor grow its scroll area to the
					// node's position.
					tree.repaint();
					e.consume();
					setSelected(true);
					dialog.updateScrollSize(getX(), getY());
				}
				startPos = null;
				dialog.setCursor(Cursor.getDefaultCursor());
			}
		} catch (Exception ex) {
			// Error reporting shared by the mouse handlers: the stack trace goes to stderr and
			// also into a message box owned by a fresh 200x200 Frame.
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}

	}

	/**
	 * Decides whether destination may become an operand of source. Self-links, the current parent,
	 * a source with both slots full and an already linked operand are refused. Sorted-input
	 * warnings for several operator kinds are informational only. A MergeJoin whose left operand
	 * is a MergeJoin is refused, and so is any link that would close a cycle.
	 */
	private boolean isLegal(PhysicalTreeNode source,
			PhysicalTreeNode destination) {
		if (source != destination && destination != source.getTreeParent()) {
			{
				if (source.getLeft() != null && source.getRight() != null) {
					return false;
				}
				if (source.getLeft() == destination
						|| source.getRight() == destination) {
					return false;
				}
			}
			{
				// The warnings fire only when the operand is not a Sort node and carries no known
				// order; the link is still accepted.
				if (source instanceof PhysicalNodeDistinct
						&& !(destination instanceof PhysicalNodeSort)
						&& destination.ordered.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									this,
									"Are you sure that the records of the operand are sorted?",
									"Distinct", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			{
				if (source instanceof PhysicalNodeGroupBy
						&& !(destination instanceof PhysicalNodeSort)
						&& destination.ordered.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									this,
									"Are you sure that the records of the operand are sorted on the grouping attributes?",
									"GroupBy", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			{
				if (source instanceof PhysicalNodeMergeJoin) {
					// Diagnostic output of the MergeJoin's current operands.
					if (((PhysicalNodeMergeJoin) source).getLeft() != null)
						System.out
								.println("\nPhysicalTreeNode TEST MERGE JOIN IS LEGAL   source.getLeft  "
										+ ((PhysicalNodeMergeJoin) source)
												.getLeft());
					if (((PhysicalNodeMergeJoin) source).getRight() != null)
						System.out
								.println("\nPhysicalTreeNode TEST MERGE JOIN IS LEGAL   source.getRight   "
										+ ((PhysicalNodeMergeJoin) source)
												.getRight());
					// The MergeJoin refusal looks at the existing left operand of source, not at
					// the node being linked.
					if (source instanceof PhysicalNodeMergeJoin
							&& source.getLeft() instanceof PhysicalNodeMergeJoin) {
						JOptionPane.showMessageDialog(this,
								"The external operand cannot be a MergeJoin",
								"MergeJoin", JOptionPane.INFORMATION_MESSAGE);
						return false;
					} else {

						if (source instanceof PhysicalNodeMergeJoin
								&& !(destination instanceof PhysicalNodeSort)
								&& destination.ordered.isEmpty()) {
							JOptionPane
									.showMessageDialog(
											this,
											"Are you sure that the records of the operands are sorted on the join attributes and the external operand join attribute is a key?",
											"MergeJoin",
											JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			}
			{
				if (source instanceof PhysicalNodeExcept
						&& !(destination instanceof PhysicalNodeSort)
						&& destination.ordered.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									this,
									"Are you sure that the records of the operand are sorted and without duplicates?",
									"Except", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			{
				if (source instanceof PhysicalNodeIntersect
						&& !(destination instanceof PhysicalNodeSort)
						&& destination.ordered.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									this,
									"Are you sure that the records of the operand are sorted and without duplicates?",
									"Intersect", JOptionPane.INFORMATION_MESSAGE);
				}
			}
			{
				// Applies to PhysicalNodeUnion nodes that are not also of the UnionAll, Except or
				// Intersect kinds, so those kinds get only their own message.
				if (source instanceof PhysicalNodeUnion
						&& !(source instanceof PhysicalNodeUnionAll)
						&& !(source instanceof PhysicalNodeExcept)
						&& !(source instanceof PhysicalNodeIntersect)
						&& !(destination instanceof PhysicalNodeSort)
						&& destination.ordered.isEmpty()) {
					JOptionPane
							.showMessageDialog(
									this,
									"Are you sure that the records of the operand are sorted and without duplicates?",
									"Union", JOptionPane.INFORMATION_MESSAGE);
				}
			}

			// Cycle test by trial: the free slot briefly holds destination, checkGraphForCycle
			// runs, and the slot is set back.
			if (source.getLeft() == null && destination != source.getRight()) {
				PhysicalTreeNode tmpoldleft = source.getLeft();
				source.setLeft(destination);
				if (source.checkGraphForCycle()) {
					// Setting the slot back goes through setLeft while it still holds destination,
					// so oldleft ends up as destination; setRight below does the same with
					// oldright, and mouseReleased's old-operand comparisons see that value.
					source.setLeft(tmpoldleft);
					return false;
				}
				source.setLeft(tmpoldleft);
				return true;
			} else {
				if (source.getRight() == null && destination != source.getLeft()) {
					PhysicalTreeNode tmpoldright = source.getRight();
					source.setRight(destination);
					if (source.checkGraphForCycle()) {
						source.setRight(tmpoldright);
						return false;
					}
					source.setRight(tmpoldright);
					return true;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	public LinkedList<String> getAttributes() {
		return attributes;
	}

	/**
	 * The base node reports no result attributes; the double-click summary iterates this list.
	 */
	public LinkedList<String> getResultAttributes() {
		return new LinkedList<String>();
	}

	public String getTableName() {
		return null;
	}

	/**
	 * Recomputes the known order from the operands and, when child is null, resets this node's
	 * popup, label, parameters and attributes and then does the same for each ancestor in turn. A
	 * non-null child only refreshes the order here.
	 */
	public void updateMenu(PhysicalTreeNode child) {
		if ((this instanceof PhysicalNodeNestedLoop)
				|| (this instanceof PhysicalNodeIndexNestedLoop)) {
			if (left != null) {
				// Nested-loop nodes share the left operand's list object itself, so the outer
				// operand's order passes through unchanged and any later change to either list is
				// seen by both.
				ordered = left.ordered;
			} else {
				ordered = new LinkedList<String>();
			}
		} else {
			// Other nodes build a new list with the left operand's order followed by the right's;
			// duplicates are kept.
			ordered = new LinkedList<String>();
			if (left != null) {
				ordered.addAll(left.ordered);
				orderedLeft.addAll(left.ordered);
			}
			if (right != null) {
				ordered.addAll(right.ordered);
				orderedRight.addAll(right.ordered);
			}
		}
		if (child == null) {
			// A new menu replaces the old one and is registered again through addPopup.
			popupMenu_1 = new JPopupMenu();
			addPopup(this, popupMenu_1); // ...registers the popup menu
											// for mouse press/release events
			setText(typeToString());
			setToolTipText(typeToString());
			parameters = new LinkedList<String>();
			attributes = new LinkedList<String>();
			if (parent != null) {
				// Recursion stops at the root, whose parent is null.
				parent.updateMenu(null); // ...forza l'oblio di me stesso
			}
			return;
		}
	} // ...updateMenu()

	protected void nodeButton_itemStateChanged(ItemEvent e) {
		// Only the SELECTED transition is forwarded, so deselection leaves the editor's current
		// selection as it is.
		if (e.getStateChange() == ItemEvent.SELECTED)
			dialog.setCurrentSelection(this);
	}

	/**
	 * Starts a drag: records the grab offset and, on a placed node, whether the press hit a
	 * handle. A right-button press on a node missing required operands reports how many arcs it
	 * needs.
	 */
	protected void PhysicalTreeNode_mousePressed(MouseEvent e) {
		try {
			if (!e.isMetaDown()) {
				mx = e.getX();
				my = e.getY();
				if (!isNew) {
					ResizableBorder border = (ResizableBorder) getBorder();
					// The border maps the press point to a cursor type; CROSSHAIR_CURSOR later
					// selects arc drawing in mouseDragged and mouseReleased.
					cursor = border.getResizeCursor(e);
					startPos = e.getPoint();
				}
			} else
				if(e.getButton()==MouseEvent.BUTTON3)
			if (arity == 1 && left == null && right == null
					|| arity == 2 && (left == null || right == null)) {
				// Reached only for a BUTTON3 press: arity 1 needs at least one operand linked,
				// arity 2 needs both. The message is built as HTML because typeToString may
				// contain markup.
				if (arity == 2)
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString() + " requires " + arity
							+ " arcs.", "Error", JOptionPane.ERROR_MESSAGE);
				else
					JOptionPane.showMessageDialog(this, "<html>The node "
							+ typeToString() + " requires " + arity
							+ " arc.", "Error", JOptionPane.ERROR_MESSAGE);
				e.consume();
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * A handle may serve one connection only: 0 is never valid, and which selects the connection
	 * being placed (0 left operand, 1 right operand, otherwise parent), whose handle must differ
	 * from the other two.
	 */
	private boolean verifyHandle(int handle, int which) {
		if (handle == 0)
			return false;
		if (which == 0) // left operand handle
		{
			if (handle == righthandle || handle == parenthandle)
				return false;
			else
				return true;
		}
		if (which == 1) // right operand handle
		{
			if (handle == lefthandle || handle == parenthandle)
				return false;
			else
				return true;
		} else {
			if (handle == lefthandle || handle == righthandle)
				return false;
			else
				return true;
		}
	}

	/**
	 * Searches outward from the preferred handle, trying nearTo+i and then nearTo-i modulo 9 for i
	 * from 0 to 4, and returns the first handle verifyHandle accepts, or -1. Example: nearTo 3
	 * already used by the right operand, when placing the left operand, tries 3, 3, then 4.
	 */
	public int findNearestHandle(int nearTo, int which) {
		int newhandle = nearTo;
		for (int i = 0; i < 5; i++) {
			newhandle = (nearTo + i) % 9;
			if (verifyHandle(newhandle, which))
				return newhandle;
			newhandle = (nearTo - i) % 9;
			if (verifyHandle(newhandle, which))
				return newhandle;
		}
		return -1;
	}

	/**
	 * Shifts every node below this one by the same offset, depth first, redrawing each node's
	 * lines after it moves.
	 */
	public void movechilds(int dx, int dy) {
		Point oldPos = null;
		if (left != null) {
			oldPos = left.getLocation();
			left.setLocation(dx + oldPos.x, dy + oldPos.y);
			left.updatePosition();
			left.movechilds(dx, dy);
		}
		if (right != null) {
			oldPos = right.getLocation();
			right.setLocation(dx + oldPos.x, dy + oldPos.y);
			right.updatePosition();
			right.movechilds(dx, dy);
		}
	}

	/**
	 * Handles a drag in one of two modes. From a handle it detaches the grabbed arc, or checks
	 * arity for a new arc, and draws the rubber-band line. Anywhere else it moves the node,
	 * clamped to non-negative coordinates.
	 */
	protected void PhysicalTreeNode_mouseDragged(MouseEvent e) {
		try {
			if (!e.isMetaDown()) {
				if (startPos != null && cursor == Cursor.CROSSHAIR_CURSOR) {
					HandleBorder border = (HandleBorder) getBorder();
					int startloc = border.getLocation(this, startPos);
					if (invertDirection == 0) {
						// The fixed end follows the press point only for a new arc; after a detach
						// it holds the other node's handle point and must not be overwritten.
						startAbsPos.x = startPos.x + getX();
						startAbsPos.y = startPos.y + getY();
					}
					// Pressing on a handle already in use grabs that arc: the link is cut now and
					// re-made or dropped on release.
					if (startloc == lefthandle || startloc == righthandle
							|| startloc == parenthandle) {
						Point destnorm, startnorm;
						invertDirection = 1;
						if (startloc == lefthandle) {
							// Grabbing the left arc removes its line and unlinks the operand; the
							// operand's parent-handle point becomes the fixed end of the rubber
							// band.
							destnorm = border.normalizeHandle(this, lefthandle);
							destnorm.x += getX();
							destnorm.y += getY();
							startnorm = border.normalizeHandle(this, left
									.getParentHandle());
							startnorm.x += left.getX();
							startnorm.y += left.getY();
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							left.setTreeParent(null);
							left.setParentHandle(-1);
							left = null;
							lefthandle = -1;
						}
						if (startloc == righthandle) {
							destnorm = border.normalizeHandle(this,
									righthandle);
							destnorm.x += getX();
							destnorm.y += getY();
							startnorm = border.normalizeHandle(this,
									right.getParentHandle());
							startnorm.x += right.getX();
							startnorm.y += right.getY();
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							right.setTreeParent(null);
							right.setParentHandle(-1);
							right = null;
							righthandle = -1;
						}
						if (startloc == parenthandle) {
							// Grabbing the parent arc sets mode 2 and frees the parent's slot; the
							// parent's handle point becomes the fixed end.
							invertDirection = 2;
							destnorm = border.normalizeHandle(this,
									parenthandle);
							destnorm.x += getX();
							destnorm.y += getY();
							int handleToMe;
							if (parent.getLeft() == this) {
								handleToMe = parent.getLeftHandle();
								parent.setLeft(null);
								parent.setLeftHandle(-1);
							} else if (parent.getRight() == this) {
								handleToMe = parent.getRightHandle();
								parent.setRight(null);
								parent.setRightHandle(-1);
							} else {
								return;
							}
							startnorm = border
									.normalizeHandle(this, handleToMe);
							startnorm.x += parent.getX();
							startnorm.y += parent.getY();
							startAbsPos = startnorm;
							tree.removeLineAtDest(destnorm);
							parent = null;
							parenthandle = -1;
						}
					} else {
						// Arity limits apply to new arcs and to a regrabbed operand arc, but not
						// to a regrabbed parent arc, which gives no new operand to this node.
						if (invertDirection != 2) {
							switch (arity) {
							case 0:
								JOptionPane.showMessageDialog(this,
										"<html>The node " + typeToString()
												+ "</sub></font></font> "
												+ "cannot have an operand.",
										"Cannot add arc",
										JOptionPane.ERROR_MESSAGE);
								startPos = null;
								return;
							// There is no break, so arity 1 with both slots empty falls into the
							// case 2 test, which then passes.
							case 1:
								if (left != null || right != null) {
									startPos = null;
									JOptionPane
											.showMessageDialog(
													this,
													"<html>The node "
															+ typeToString()
															+ "</sub></font></font> "
															+ "cannot have two operands.",
													"Cannot add arc",
													JOptionPane.ERROR_MESSAGE);
									return;
								}
							case 2:
								if (left != null && right != null) {
									JOptionPane
											.showMessageDialog(
													this,
													"<html>The node "
															+ typeToString()
															+ "</sub></font></font> "
															+ "already has 2 operands.",
													"Cannot add arc",
													JOptionPane.ERROR_MESSAGE);
									startPos = null;
									return;
								}
							}
						}
					}
					// In mode 1 the line is drawn from the cursor to the fixed end, so its
					// direction still runs from parent to operand.
					if (invertDirection == 1)
						tree.setCurrentLine(e.getX() + getX(), e.getY()
								+ getY(), startAbsPos.x, startAbsPos.y);
					else
						tree.setCurrentLine(startAbsPos.x, startAbsPos.y, e
								.getX()
								+ getX(), e.getY() + getY());
					tree.repaint();
					dialog.setCursor(Cursor.getPredefinedCursor(cursor));
					return;
				}

				// The grab offset keeps the cursor at the same spot on the node; Math.max stops
				// the node from moving past the panel's top or left edge.
				int x = Math.max(getX() + e.getX() - mx, 0);
				int y = Math.max(getY() + e.getY() - my, 0);
				Point oldloc = getLocation();
				int dx = x - oldloc.x;
				int dy = y - oldloc.y;
				setLocation(x, y);
				updatePosition();
				// With Shift held, the subtree below follows by the same dx and dy.
				if (e.isShiftDown()) {
					movechilds(dx, dy);
				}
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Updates the editor cursor as the pointer passes over handles of a placed node; the border
	 * first gets the node's y position as its offset.
	 */
	protected void PhysicalTreeNode_mouseMoved(MouseEvent e) {
		try {
			if (!isNew) {
				ResizableBorder border = (ResizableBorder) getBorder();
				border.setOffset(getY());
				dialog.setCursor(Cursor.getPredefinedCursor(border
						.getResizeCursor(e)));
			}
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Each enter and exit triggers a repaint so the panel can redraw by hasMouse state.
	 */
	protected void PhysicalTreeNode_mouseExited(MouseEvent e) {
		mousein = false;
		tree.repaint();
	}

	protected void PhysicalTreeNode_mouseEntered(MouseEvent e) {
		mousein = true;
		tree.repaint();
	}

	/**
	 * Returns the text before the first newline, or all of it when there is none.
	 */
	private String getFirstLine(String in) {
		if (!in.contains("\n"))
			return in;
		else
			return in.substring(0, in.indexOf("\n"));
	}

	/**
	 * Returns Utility_2.suffix of each entry of toIntersect whose suffix equals the suffix of some
	 * entry of intersectFrom, without duplicates and in toIntersect order.
	 */
	protected LinkedList<String> intersect(LinkedList<String> toIntersect,
			LinkedList<String> intersectFrom) {
		LinkedList<String> res = new LinkedList<String>();
		Iterator i = toIntersect.iterator();
		while (i.hasNext()) {
			String thisAttr = Utility_2.suffix((String) i.next());
			Iterator j = intersectFrom.iterator();
			while (j.hasNext()) {
				if (Utility_2.suffix((String) j.next()).equals(thisAttr))
					if (!res.contains(thisAttr) == true)
						res.add(thisAttr);
			}
		}
		return res;
	}

	/**
	 * Resets the info window's horizontal scroll bar to its leftmost position after a 100 ms pause
	 * and repaints it; any exception, including interruption, is ignored.
	 */
	private class moveScrollThread extends Thread {
		private ExternalNodeInfo nInfo;

		public void setNode(ExternalNodeInfo nInfo2) {
			nInfo = nInfo2;
		}

		public void run() {
			try {
				Thread.sleep(100);
				nInfo.scrollArea.getHorizontalScrollBar().setValue(0);
				nInfo.repaint();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Rebuilds the parallel ResultAttributes/ResultAttributesType vectors from getAttributes and
	 * their types, read in lockstep; a type list shorter than the attribute list throws and lands
	 * in the message box.
	 */
	public void setResultAttributes () {
	String text = "";
	java.util.Iterator i = null;
	String TupleVariableDot="";
	String ResAttribute = "";
	ResultAttributes = new Vector<String>(0,1);
	ResultAttributesType = new Vector<String>(0,1);
	try {
		 String thisAttr = "";
		 String thisType = "";
		  i = getAttributes().iterator();
		  java.util.Iterator j = Utility_2.getAttributeTypes(getAttributes(),this).iterator();
		 // Nested-loop nodes keep a qualified name when getAlias returns an empty string and
		 // shorten it with Utility_2.suffix otherwise.
		 if ( (this instanceof PhysicalNodeIndexNestedLoop) || (this instanceof PhysicalNodeNestedLoop) ) {
			 while (i.hasNext()) {
				 thisAttr = (String) i.next();
				 thisType = (String) j.next();
				 if ((Utility_2.getAlias(thisAttr, this)).equals("")==true) {
				 	text = text + thisAttr + " " + thisType + ", ";
				 	ResultAttributes.addElement (thisAttr);
				 	ResultAttributesType.addElement(thisType);
				 }
				 else {
				 	text = text + Utility_2.suffix(thisAttr) + " " + thisType + ", ";
				 	ResultAttributes.addElement (Utility_2.suffix(thisAttr));
				 	ResultAttributesType.addElement(thisType);
				 }
			 } // ...while
		 } // ...IF PhysicalNodeIndexNestedLoop PhysicalNodeNestedLoop
		 else {
			 while (i.hasNext()) {
				 thisAttr = (String) i.next();
				 thisType = (String) j.next();
				 // TupleVariableDot stays empty here, so other node kinds store the shortened name
				 // alone.
				 ResAttribute = TupleVariableDot + Utility_2.suffix(thisAttr);
			 	text = text + ResAttribute + " " + thisType + ", ";
			 	ResultAttributes.addElement (ResAttribute);
			 	ResultAttributesType.addElement(thisType);
			 } // ...while
		}
	 System.out.println("\nPhysicalTreeNode FINE setResultAttribute "+
			 		 "\nResultAttributes"+ResultAttributes+"\nResultAttributesType = "+ResultAttributesType);
	 } catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	} // ...setResultAttributes

	/**
	 * On a double click, assembles a multi-line description of the node and opens it in an
	 * ExternalNodeInfo window sized to the text. As a side effect it rebuilds the result vectors
	 * and narrows ordered to the node's attributes.
	 */
	protected void PhysicalTreeNode_mouseClicked(MouseEvent e) {
		try {
		if (e.getClickCount() != 2) {
			return;
		}

		String text = "";
		String Attr="";
		String ATTRIBUTE="";
		java.util.Iterator i = null;
		String TupleVariable="";
		String TableTupleVariable="";
		String TupleVariableDot="";
		String ResAttribute = "";
		String conditionSenzaSpazi = "";
		ResultAttributes = new Vector<String>(0,1);
		ResultAttributesType = new Vector<String>(0,1);
		String type;
		Hashtable hh = new Hashtable();
		// The short name is preferred; only its first line is shown.
		if (typeToStringSimple().equals(""))
			type = typeToString();
		else
			type = typeToStringSimple();
		type = getFirstLine(type);
	
		text += "Operator   : " + type + "\n";
		text += "Result Type: {{(";

		// ------------- RESULT ATTRIBUTES ---------------------------

		i = getResultAttributes().iterator();
		// Types come from getAttributes while names come from getResultAttributes, and both are
		// read in step, so the two lists must line up.
		java.util.Iterator j = Utility_2.getAttributeTypes(getAttributes(),this).iterator();
		// An index filter or index scan with an empty index name gets no attribute list, and
		// below, no cost lines.
		if ( (this instanceof PhysicalNodeIndexFilter) &&
			 ((PhysicalNodeIndexFilter)this).index.length() == 0) { // tableScan
			}
		else {
			if ( (this instanceof PhysicalNodeIndexScan) &&
				 ((PhysicalNodeIndexScan)this).index.length() == 0) { // tableScan
			}
			else {
				while (i.hasNext()) {
					Attr = (String) i.next();
					ATTRIBUTE = (String) j.next();
				text = text + Attr + " " + ATTRIBUTE + ", " ;
				ResultAttributes.addElement (Attr);
				ResultAttributesType.addElement(ATTRIBUTE);
				}
			}
		}
		// Closes the result type: the trailing comma and space are dropped. With no attributes the
		// last four characters, a space and the three opening brackets, are cut, giving "Result
		// Type: null".
		if (getAttributes().size() > 0) {
			if ( (this instanceof PhysicalNodeIndexFilter) &&
				 ((PhysicalNodeIndexFilter)this).index.length() == 0)  // tableScan
				text = text.substring(0,text.length())+")}}\n";
			else
			if ( (this instanceof PhysicalNodeIndexScan) &&
					 ((PhysicalNodeIndexScan)this).index.length() == 0)  // tableScan
					text = text.substring(0,text.length())+")}}\n";
			else
				text = text.substring(0,text.length()-2)+")}}\n";
		}
		else {
			text = text.substring(0,text.length()-4)+" null \n";
		}
		if (this instanceof PhysicalNodeFilter) {
			text = text + "Condition  : ";
			text = text + ((PhysicalNodeFilter) this).condition + "\n";
			// The correlation is read only when it is non-null, so the inner null test here cannot
			// take its first branch.
			if (((PhysicalNodeFilter)this).getCorrelation() != null) {
				TupleVariable = ((PhysicalNodeFilter)  this).getCorrelation();
				if (TupleVariable == null) TableTupleVariable="";
				else {
					TableTupleVariable = " " + TupleVariable;
					TupleVariableDot = TupleVariable + ".";
				}
			}
		} // ...PhysicalNodeFilter
		else  {
			if (this instanceof PhysicalNodeNestedLoop) {
				text += "Condition  : ";
				System.out.println("\nPhysicalTreeNode_mouseClicked NODE PhysicalNodeNestedLoop "+
									" Condition : "+((PhysicalNodeNestedLoop) this).condition);
				text += ((PhysicalNodeNestedLoop) this).condition + "\n";
			} // ... PhysicalNodeNestedLoop
			else {
				if (this instanceof PhysicalNodeIndexFilter) {
					text = text + "Table      : ";
					text = text + ((PhysicalNodeIndexFilter)  this).getTableName();
					TupleVariable = ((PhysicalNodeIndexFilter)  this).getCorrelation();
					if (TupleVariable == null) TableTupleVariable="";
					else {
						TableTupleVariable = " " + TupleVariable;
						TupleVariableDot = TupleVariable + ".";
					}
					text = text + TableTupleVariable +"\n";
					System.out.println("\nPhysicalTreeNode IndexFilter NodeInf Correlation : "+TableTupleVariable+" Table "+text);
					// Index details are listed only when an index name is set; the final comma and
					// space of the attribute list are dropped.
					if (((PhysicalNodeIndexFilter)this).index.length() > 0 ) {
						text = text + "Index      : ";
						text = text + ((PhysicalNodeIndexFilter)  this).index + "\n";
						text = text + "Attributes : (";
						i = ((PhysicalNodeIndexFilter)  this).getIndexAttributes().iterator();
						j = Utility_2.getAttributeTypes(((PhysicalNodeIndexFilter)  this).
														getIndexAttributes(),this).iterator();
						while (i.hasNext()) {
							Attr = (String) i.next();
							ATTRIBUTE = (String) j.next();
							text = text + Utility_2.suffix(Attr) + " " + ATTRIBUTE + ", " ;
						}
						text = text.substring(0, text.length()-2)+")\n";
						text = text + "Condition  : ";
						// Spaces are removed and the tuple variable is prefixed before the test;
						// when the condition matches one of the result attributes, the line shows
						// true instead of the condition.
						conditionSenzaSpazi = ((PhysicalNodeIndexFilter)  this).condition.replaceAll(" ", "");
						if (TupleVariable != null) {
							conditionSenzaSpazi = TupleVariable + "." + conditionSenzaSpazi;
						}
						if (((PhysicalNodeIndexFilter)this).getResultAttributes().contains(conditionSenzaSpazi)) {
							text = text + "true\n" ;
						}
						else {
							text = text + ((PhysicalNodeIndexFilter)this).condition + "\n";
						}
					}
				} // ...IF PhysicalNodeIndexFilter
				else {
					if (this instanceof PhysicalNodeIndexScan) {
						text = text + "Table      : ";
						text = text + ((PhysicalNodeIndexScan)  this).getTableName();
						TupleVariable = ((PhysicalNodeIndexScan)  this).getCorrelation();
						if (TupleVariable == null) TableTupleVariable="";
						else {
							TableTupleVariable = " " + TupleVariable;
							TupleVariableDot = TupleVariable + ".";
						}
						text = text + TableTupleVariable +"\n";
						System.out.println("\nPhysicalTreeNode IndexScan NodeInf Correlation : "+TableTupleVariable+" Table "+text);
						if (((PhysicalNodeIndexScan)this).index.length() > 0 ) {
							text = text + "Index      : ";
							text = text + ((PhysicalNodeIndexScan)  this).index + "\n";
							text = text + "Attributes : (";
							i = ((PhysicalNodeIndexScan)  this).getIndexAttributes().iterator();
							j = Utility_2.getAttributeTypes(((PhysicalNodeIndexScan)  this).
															getIndexAttributes(),this).iterator();
							while (i.hasNext()) {
								Attr = (String) i.next();
								ATTRIBUTE = (String) j.next();
								text = text + Utility_2.suffix(Attr) + " " + ATTRIBUTE + ", " ;
							}
							text = text.substring(0, text.length()-2)+")\n";
						}
					} // ...IF PhysicalNodeIndexScan
					else {
						if (this instanceof PhysicalNodeTablescan) {
							text = text + "Table      : ";
							text = text + ((PhysicalNodeTablescan)  this).getTableName();
							TupleVariable = ((PhysicalNodeTablescan)  this).getCorrelation();
							if (TupleVariable == null) TableTupleVariable="";
							else {
								TableTupleVariable = " " + TupleVariable;
								TupleVariableDot = TupleVariable + ".";
							}
							text = text + TableTupleVariable +"\n";
						}
						else {
							if (this instanceof PhysicalNodeSortScan) {
								text = text + "Table      : ";
								text = text + ((PhysicalNodeSortScan)  this).getTableName();
								TupleVariable = ((PhysicalNodeSortScan)  this).getCorrelation();
								if (TupleVariable == null) TableTupleVariable="";
								else {
									TableTupleVariable = " " + TupleVariable;
									TupleVariableDot = TupleVariable + ".";
								}
								text = text + TableTupleVariable +"\n";
							} // ...IF PhysicalNodeSortScan
						}
					}
				}
			}
		}


		if( ordered == null) {
			ordered = new LinkedList<String>();
		}

		if (!ordered.isEmpty()) {
			// ordered is replaced by its intersection with the node's attributes, so the field
			// itself keeps the narrowed, suffix-only list after this.
			ordered = intersect(ordered, getAttributes());
			if (!ordered.isEmpty()) {
				text = text + "Order      : ";
				i = ordered.iterator();
				Attr = "";
				while (i.hasNext()) {
					Attr = (String) i.next();
					text = text + Attr + ", ";
				}
				text = text.substring(0, text.length() - 2) + "\n";
			}
			else
				text = text + "Order      : none \n";
		}
		else
			text = text + "Order      : none \n";
		if( (this instanceof PhysicalNodeIndexFilter) &&
				 ((PhysicalNodeIndexFilter) this).index.length() == 0) { // tableScan
			 }
		else {
			if( (this instanceof PhysicalNodeIndexScan) &&
							 ((PhysicalNodeIndexScan) this).index.length() == 0) { // tableScan
				}
			else {
				// Estimates are cast to int, so fractions are truncated in the displayed figures.
				text += "Cardinality: " + ErecEstimateFormula() + Integer.toString( (int) Erec()) +" Records\n";
				text += "Cost       : "
								+ AccessCostEstimateFormula()+Integer.toString( (int) AccessCost()) + " Logical Reads\n";
			}
		}
		// Each token that has an alias is reduced to its suffix; blank lines left by the sections
		// are then collapsed.
		StringTokenizer st = new StringTokenizer(text, "+-*/^()><=, \n", true);
		String refactored = "";
		while (st.hasMoreTokens()) {
			String thisToken = st.nextToken();
			if (!Utility_2.getAlias(thisToken, this).equals(""))
				refactored = refactored + Utility_2.suffix(thisToken);
			else
				refactored = refactored + thisToken;
		}
		refactored = Utility_2.myReplaceAll("\n\n","\n",refactored);
		// Nested-loop nodes use a stricter rule on the unreduced text: a token is shortened only
		// when its alias has the same prefix as the token. The reduced text above is not used for
		// them.
		if ((this instanceof PhysicalNodeIndexNestedLoop) ||
				(this instanceof PhysicalNodeNestedLoop)) {
			String ref = "";
				StringTokenizer rf = new StringTokenizer(text, "+-*/^()><=, \n", true);
				while (rf.hasMoreTokens()) {
					String thisToken = rf.nextToken();
					if (!Utility_2.getAlias(thisToken, this).equals("") && Utility_2.prefix(Utility_2.getAlias(thisToken, this)).equals(Utility_2.prefix(thisToken)))
						ref = ref + Utility_2.suffix(thisToken);
					else
						ref = ref + thisToken;
				}
		text = ref;
		}
		else
			text =refactored;
		// Strips the _AGGREGATE and _Projection prefixes that are still left.
		text= refactorText(text); // eliminating "_Projection.",
		st = new StringTokenizer(text, "\n");
		int maxWidth = 0;
		// The window is sized from the text: widest line in 14-point Lucida Console plus 50, and
		// 24 pixels per line plus 40, so seven lines give a height of 208.
		Font nFont = new Font("Lucida Console", Font.PLAIN, 14);
		int height = 0;
		while (st.hasMoreTokens()) {
			maxWidth = Math.max(maxWidth, this.getFontMetrics(nFont)
					.stringWidth(st.nextToken()));
			height += 24;
		}
		ExternalNodeInfo nInfo2 = new ExternalNodeInfo("", text);
		nInfo2.setSize(maxWidth + 50, height + 40);
		nInfo2.setTitle("Physical Plan Node Info");
		nInfo2.setVisible(true);
		nInfo2.setAreaFont(nFont);

		// The scroll reset runs on a separate thread after the window has been shown.
		moveScrollThread mV = new moveScrollThread();
		mV.setNode(nInfo2);
		mV.start();
		return;
	 } catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	}

	/**
	 * Nodes refuse focus, so clicks do not move keyboard focus away from the editor.
	 */
	public boolean isRequestFocusEnabled() {
		return false;
	}

	public boolean isFocusTraversable() {
		return false;
	}

	/**
	 * Forwards AWT mouse events to the overridable PhysicalTreeNode_ handlers.
	 */
	private class PhysicalTreeNode_MouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			PhysicalTreeNode_mousePressed(e);
		}

		public void mouseReleased(MouseEvent e) {
			PhysicalTreeNode_mouseReleased(e);
		}

		public void mouseExited(MouseEvent mouseEvent) {
			PhysicalTreeNode_mouseExited(mouseEvent);
		}

		public void mouseEntered(MouseEvent mouseEvent) {
			PhysicalTreeNode_mouseEntered(mouseEvent);
		}

		public void mouseClicked(MouseEvent e) {
			PhysicalTreeNode_mouseClicked(e);
		}
	}

	private class PhysicalTreeNode_MouseMotionListener extends
			MouseMotionAdapter {
		public void mouseDragged(MouseEvent e) {
			PhysicalTreeNode_mouseDragged(e);
		}

		public void mouseMoved(MouseEvent e) {
			PhysicalTreeNode_mouseMoved(e);
		}

	}

	/**
	 * Redraws every connector of this node after a move or resize. It removes the lines this node
	 * owns, re-picks handles that no longer face the other node, taking the nearest free one, and
	 * draws each line again from the parent side to the operand side.
	 */
	public void updatePosition() {
		HandleBorder border = null;
		try {
			// Lines owned by this node are removed first; operand and parent lines owned elsewhere
			// are removed one by one through their end points below.
			tree.removeLinesOwnedBy(this);
			try {
				border = (HandleBorder) getBorder();
			} catch (ClassCastException ex) {
				// No HandleBorder means there are no handles to route lines to, so nothing is
				// redrawn.
				return;
			}
			if (lefthandle != -1) {
				Point destnorm = border.normalizeHandle(left, left
						.getParentHandle());
				destnorm.x += left.getX();
				destnorm.y += left.getY();
				tree.removeLineAtDest(destnorm);
				// Handles are re-picked on both ends only when the facing direction changed;
				// findNearestHandle keeps each handle clear of the node's other connections.
				int newhandlesource = findHandle(left);
				int newhandledest = left.findHandle(this);
				if (newhandlesource != lefthandle)
					lefthandle = findNearestHandle(newhandlesource, 0);
				if (newhandledest != left.getParentHandle())
					left.setParentHandleOnly(left.findNearestHandle(
							newhandledest, 2));

				Point startnorm = border.normalizeHandle(this, lefthandle);
				destnorm = border.normalizeHandle(left, left.getParentHandle());
				tree.addLine(startnorm.x + getX(), startnorm.y + getY(),
						destnorm.x + left.getX(), destnorm.y + left.getY(),
						this);
			}
			if (righthandle != -1) {
				Point destnorm = border.normalizeHandle(right, right
						.getParentHandle());
				destnorm.x += right.getX();
				destnorm.y += right.getY();
				tree.removeLineAtDest(destnorm);
				int newhandlesource = findHandle(right);
				int newhandledest = right.findHandle(this);
				if (newhandlesource != righthandle)
					righthandle = findNearestHandle(newhandlesource, 1);
				if (newhandledest != right.getParentHandle())
					right.setParentHandleOnly(right.findNearestHandle(
							newhandledest, 2));

				Point startnorm = border.normalizeHandle(this, righthandle);
				destnorm = border.normalizeHandle(right, right
						.getParentHandle());
				tree.addLine(startnorm.x + getX(), startnorm.y + getY(),
						destnorm.x + right.getX(), destnorm.y + right.getY(),
						this);
			}
			if (parenthandle != -1) {
				Point destnorm = null;
				Point startnorm = null;
				if (parent.getLeft() == this)
					destnorm = border.normalizeHandle(parent, parent
							.getLeftHandle());
				else if (parent.getRight() == this)
					destnorm = border.normalizeHandle(parent, parent
							.getRightHandle());
				destnorm.x += parent.getX();
				destnorm.y += parent.getY();
				// The parent-side line is found by its start point on the parent's handle for this
				// slot.
				tree.removeLineAtSource(destnorm);
				int newhandlesource;
				int newhandledest;

				if (parent.getLeft() == this) {
					
					newhandlesource = findHandle(parent);
					newhandledest = parent.findHandle(this);
					if (newhandlesource != parenthandle)
						parenthandle = findNearestHandle(newhandlesource, 2);
					// The parent's handle is re-picked with the slot code (0 left, 1 right) that
					// matches the slot holding this node.
					if (newhandledest != parent.getLeftHandle())
						parent.setLeftHandle(parent.findNearestHandle(
								newhandledest, 0));
				} else if (parent.getRight() == this) {
					newhandlesource = findHandle(parent);
					newhandledest = parent.findHandle(this);
					if (newhandlesource != parenthandle)
						parenthandle = findNearestHandle(newhandlesource, 2);
					if (newhandledest != parent.getRightHandle())
						parent.setRightHandle(parent.findNearestHandle(
								newhandledest, 1));
				}

				startnorm = border.normalizeHandle(this, parenthandle);
				if (parent.getLeft() == this)
					destnorm = border.normalizeHandle(parent, parent
							.getLeftHandle());
				else if (parent.getRight() == this)
					destnorm = border.normalizeHandle(parent, parent
							.getRightHandle());
				else {
					startnorm = null;
					destnorm = null;
					throw (new Exception("Unreachable code"));
				}

				// Drawn from the parent's handle to this node's parent handle, matching the
				// parent-to-operand direction of the other lines.
				tree.addLine(destnorm.x + parent.getX(), destnorm.y
						+ parent.getY(), startnorm.x + getX(), startnorm.y
						+ getY(), this);
			}
			tree.repaint();
		} catch (Exception ex) {
			Frame f = new Frame();
			f.setSize(200, 200);
			java.io.StringWriter sw = new java.io.StringWriter();
			java.io.PrintWriter pw = new java.io.PrintWriter(sw);
			ex.printStackTrace(pw);
			ex.printStackTrace();
			new ExceptionMessageBox(f, sw.toString());
		}
	} // ...updatePosition()

	/**
	 * The base node creates no physical operator and returns null.
	 */
	public PhysicalOperator getPhysicalOp() {
		return null;
	}

	public PhysicalTreeNode getLeft() {
		return left;
	}

	/**
	 * Remembers the replaced operand only when it is non-null: setting A, then B, then null leaves
	 * oldleft as B.
	 */
	public void setLeft(PhysicalTreeNode left) {
		if (this.left != null) {
			oldleft = this.left;
		}
		this.left = left;
	}

	public PhysicalTreeNode oldRight() {
		return oldright;
	}

	public PhysicalTreeNode oldLeft() {
		return oldleft;
	}

	public PhysicalTreeNode getRight() {
		return right;
	}

	public void setRight(PhysicalTreeNode right) {
		if (this.right != null) {
			oldright = this.right;
		}
		this.right = right;
	}

	public PhysicalTreeNode getTreeParent() {
		return parent;
	}

	public void setTreeParent(PhysicalTreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Changes only the number, without touching lines or the parent's slots.
	 */
	public void setParentHandleOnly(int parenthandle) {
		this.parenthandle = parenthandle;
	}

	/**
	 * If a connection exists, it first removes the incoming line, clears the parent's slot for
	 * this node and lets the parent update its menu with its remaining operand, and then stores
	 * the new handle.
	 */
	public void setParentHandle(int parenthandle) {
		if (this.parenthandle != -1) {
			HandleBorder border = (HandleBorder) getBorder();
			Point dest = border.normalizeHandle(this, this.parenthandle);
			dest.x += getX();
			dest.y += getY();
			tree.removeLineAtDest(dest);
			if (parent != null) {
				if (parent.getLeft() == this) {
					parent.setLeft(null);
					parent.setLeftHandle(-1);
					parent.updateMenu(parent.getRight());
				} else if (parent.getRight() == this) {
					parent.setRight(null);
					parent.setRightHandle(-1);
					parent.updateMenu(parent.getLeft());
				}
			}
		}
		this.parenthandle = parenthandle;
	}

	public int getParentHandle() {
		return parenthandle;
	}

	public void setLeftHandle(int lefthandle) {
		this.lefthandle = lefthandle;
	}

	public int getLeftHandle() {
		return lefthandle;
	}

	public int getRightHandle() {
		return righthandle;
	}

	public void setRightHandle(int righthandle) {
		this.righthandle = righthandle;
	}

	/**
	 * The base node has no operator to create and always throws.
	 */
	public void createPhysicalOp() throws Exception{
		System.out.println("\nPhysicalTreeNode chiamato createPhysicalOp su superclasse! ");
		throw (new Exception("Cannot create PhysicalOP on empty node"));
	}

	/**
	 * A cycle exists when this node can be reached again below one of its operands: with A.left =
	 * B and B.left = A, B.pathContains(A) finds A directly.
	 */
	public boolean checkGraphForCycle() {
		if (left != null && left.pathContains(this)) {
			return true;
		}
		if (right != null && right.pathContains(this)) {
			return true;
		}
		return false;
	}

	/**
	 * Depth-first search through left, then right; the first match ends the search.
	 */
	public boolean pathContains(PhysicalTreeNode node) {
		if (left != null) {
			if (left == node) {
				return true;
			}
			if (left.pathContains(node)) {
				return true;
			}
		}
		if (right != null) {
			if (right == node) {
				return true;
			}
			return right.pathContains(node);
		}
		return false;
	}

	/**
	 * Stored and returned here only; no method of this class reads it.
	 */
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
