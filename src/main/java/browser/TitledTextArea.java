/*
 * Bottom pane of a browser chain: a label over a scrolling text area, filled from a two-element
 * Vector or reset to blanks.
 */
package browser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.plaf.ColorUIResource;

public class TitledTextArea extends JComponent
{

	public TitledTextArea( String Title, int rows, int cols )
	{
		title = new JLabel( Title );
		area = new JTextArea( rows, cols );
		area.setBackground( new ColorUIResource( 255, 242, 183 ) );
		area.setToolTipText( "This panel shows the selected relation scheme." );
		JScrollPane scrollArea = new JScrollPane( area );
		scrollArea.setPreferredSize( new Dimension( 480, 120 ) );
		setLayout( new BorderLayout() );
		add( "North", title );
		add( "Center", scrollArea );
	}

	/**
	 * Reached at the end of each cascade of Selector clears.
	 */
	public void clear()
	{
		title.setText( " " );
		area.setText( " " );
	}

	/**
	 * Needs at least two elements: element 0 becomes the title and element 1 the text, each
	 * through toString.
	 */
	public void setData( Vector data )
	{
		title.setText( data.elementAt( 0 ).toString() );
		area.setText( data.elementAt( 1 ).toString() );
	}

	public JLabel title;
	public JTextArea area;

}
