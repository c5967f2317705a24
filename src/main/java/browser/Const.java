/*
 * Shared settings for the browser panes: fonts, an empty list model used to clear a selector, and
 * one selection listener attached to every selector's list.
 */
package browser;

import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class Const 
{
	static Font SelectableFont = new Font( "Courier", 
													  Font.PLAIN, 
													  12 );
	static Font SelectableTitleFont = new Font( "Courier", 
													  Font.BOLD, 
													  12 );

	static ListModel emptyListModel = new JList().getModel();

	static ListSelectionListener myListener = new ListSelectionListener()
	{
		public void valueChanged( ListSelectionEvent event )
		{
			// Ignores interim events while a selection is still changing; three getParent steps go
			// JList -> viewport -> JScrollPane -> the Selector that built it.
			if( !event.getValueIsAdjusting() ) 
				( ( Selector )
				  ( ( ( JList ) event.getSource() ).
					getParent() ).getParent() .getParent() ).triggerSelection();
		}
	};
}
