/*
 * One list pane in a browser chain: a label above a list, with a link to the next pane, which is
 * either another Selector or a TitledTextArea. Selecting an item clears everything downstream,
 * then passes that item's doSelection result to the next pane.
 */
package browser;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.ColorUIResource;

class Selector extends JPanel
{
	protected Selector( JComponent next )
	{
		nextComponent = next;
		list = new JList();
		list.setBackground( new ColorUIResource( 255, 242, 183 ) );
		list.setToolTipText( "List of elements: click " +
										  "on an element in this panel " +
										  "to explore it."
										);
		list.setFont( Const.SelectableFont );
		label = new JLabel( " " );
		label.setToolTipText( "Kind of elements in this panel." );
		label.setFont( Const.SelectableTitleFont );
		label.setEnabled( true );
		label.setBorder( new EtchedBorder() );
		setLayout( new BorderLayout() );
		add( "North", label );
		add( "Center", new JScrollPane( list ) );
		list.addListSelectionListener( Const.myListener );
	}

	/**
	 * Element 0 is the label and the rest become list items; working on a clone leaves the
	 * caller's Vector intact, and data must hold at least one element.
	 */
	protected void setListData( Vector data )
	{
		label.setText( data.elementAt( 0 ).toString() );
		Vector elements = ( Vector ) data.clone();
		elements.removeElementAt( 0 );
		list.setListData( elements );
	}

	private void clearNext()
	{
		if ( nextComponent instanceof Selector )
			( ( Selector ) nextComponent ).clear();
		else
			( ( TitledTextArea ) nextComponent ).clear();
	}

	private void clear()
	{
		list.setModel( Const.emptyListModel );
		label.setText( " " );
		clearNext();
	}

	public void triggerSelection()
	{
		// Clearing first empties every later pane, so a new selection or a deselection never
		// leaves stale data deeper in the chain.
		clearNext();
		if ( !list.isSelectionEmpty() ) {
			Vector result =
				( ( BrowserWindow.Selectable )
				   list.getSelectedValue() ).doSelection();
			if ( nextComponent instanceof Selector )
				( ( Selector ) nextComponent ).setListData( result );
			else
				( ( TitledTextArea ) nextComponent ).setData( result ); 
		}
	}

	private JList list;
	private JLabel label;
	protected JComponent nextComponent;
}
