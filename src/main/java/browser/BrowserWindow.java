/*
 * Builds a window of cascading browse panes: a row of list selectors along the top and a titled
 * text area below, in a vertical split. Each selector passes the doSelection result of its chosen
 * Selectable to the next pane in its chain, and the last selector fills the text area. The caller
 * supplies the first pane's data, and closing the window calls forceBrowserUpdate on the given
 * interface.
 */
package browser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import windows.GUIJRS;

public class BrowserWindow extends JFrame
{
	public BrowserWindow( String title, int panes, 
											Vector topSelectables,
											final GUIJRS interf
										) 
	{
		Font stdFont = Const.SelectableFont;
		topComponent = new TitledTextArea( " ", 8, 50 );
		topComponent.setFont( stdFont );
																					// Aggiunto per informare
																					// l'interfaccia quando
																					// la finestra viene chiusa
		setDefaultCloseOperation( javax.swing.JFrame.DISPOSE_ON_CLOSE );
		addWindowListener( new WindowAdapter () 
											{
				                                public void windowClosing( WindowEvent e )
				                                {
					                                interf.forceBrowserUpdate ();
				                                }
				                            }
											);
		// Each Selector wraps the previous top component, so panes = 3 yields S3 -> S2 -> S1 ->
		// text area with S3 as topComponent; panes must be at least 1 because setTopSelectables
		// casts topComponent to Selector.
		for ( int i = panes; i > 0; i-- ) {
			topComponent = new Selector( topComponent );
			topComponent.setFont( stdFont );
			topComponent.setPreferredSize( new Dimension( 160, 120 ) );
		}
		setTitle( title );
		horBox = Box.createHorizontalBox();
		JComponent comp = null;
		// Walks the chain from the top, adding each selector to the row left to right; when it
		// stops, comp is the text area at the chain's end, which goes into the lower pane.
		for ( comp = topComponent;
		      comp instanceof Selector;
			  comp = ( ( Selector ) comp ).nextComponent  ) 
		{
			pane = new JScrollPane( comp );
			horBox.add( pane );
		}
		final Box topPane = Box.createHorizontalBox();
		topPane.add( Box.createHorizontalStrut( 4 ) );
		topPane.add( horBox );
		topPane.add( Box.createHorizontalStrut( 4 ) );
		final Box botPane = Box.createHorizontalBox();
		botPane.add( Box.createHorizontalStrut( 4 ) );
		botPane.add( comp );
		botPane.add( Box.createHorizontalStrut( 4 ) );
		final JSplitPane pannelloTotale = new JSplitPane( JSplitPane.VERTICAL_SPLIT, 
													topPane, //Sopra menu a tendina
													   botPane //area testuale sotto
													  );
		pannelloTotale.setDividerLocation( 100 );
		getContentPane().add( pannelloTotale );
		setSize( new Dimension ( 510, 270 ) );
		show();
		// Fills the top selector after show(); element 0 of the Vector becomes its label and the
		// rest its items.
		setTopSelectables( topSelectables );
	}
	public void setTopSelectables ( Vector topSelectables ) 
	{
		( ( Selector ) topComponent ).setListData( topSelectables );
	}
	/**
	 * Builds a leaf item whose selection yields exactly two elements, a title and a body, the
	 * shape TitledTextArea.setData reads, so it fits the last selector.
	 */
	public static Selectable mkLastSelectable( final String t, 
													final String descTitle, 
													final String desc 
												   ) 
	{
		return new Selectable() 
		{
			public String toString () { return t; }
			public Vector doSelection() 
			{
				Vector myDesc = new Vector( 2 );
				myDesc.addElement( mkDescription( descTitle ) );
				myDesc.addElement( mkDescription( desc ) );
				return myDesc;
			}
		};
	}
	public static Selectable mkDescription( final String desc ) 
	{
		return new Selectable() 
		{
			public String toString() { return desc; }
			public Vector doSelection () { return null; }
		};
	}
	
				
	public static interface Selectable
	{
		Vector doSelection ();
	}
	
	private Box horBox;
	private Box verBox;
	private JComponent topComponent;
	private JComponent pane;
}
