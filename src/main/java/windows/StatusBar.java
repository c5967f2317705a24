/*
 * Keeps two optional prefixes and a status message in a read-only field, and each setter or
 * remover rebuilds the shown text from all three through display.
 */
package windows;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JTextField;

public class StatusBar extends JTextField {

	private String lastPrefix1 = "";
	private String lastPrefix2 = "";
	private String lastStatus = "";

	public StatusBar() 
	{
		super( "", 40 );

		setBackground( Color.lightGray );
		setFont( new Font( "Courier", Font.BOLD, 12 ) );
		setForeground( new Color( 60, 60, 100 ) );
		setEditable( false );


	}

	public void paint( Graphics g )	{
		super.paint( g );

	}

	/**
	 * Joins prefix1, prefix2 and status in that order, so setPrefix1("A") then setStatus("ok")
	 * shows "A ok".
	 */
	private void display()
	{
		String CurrentStatus = "";
		if (!lastPrefix1.isEmpty()) {
			CurrentStatus = CurrentStatus+lastPrefix1;
		}
		if (!lastPrefix2.isEmpty()) {
			CurrentStatus = CurrentStatus+lastPrefix2;
		}
		CurrentStatus = CurrentStatus + lastStatus;
		// Skips setText when the text is unchanged.
		if (!CurrentStatus.equals( this.getText() ) ) 	
		{ setText(CurrentStatus); }		
	}

	public void setStatus( String s )
	{
		this.lastStatus = s;
		this.display();
	}
	public void setPrefix1( String s ) { 
		// The trailing space separates the prefix from what follows, so even setPrefix1("") adds
		// one space.
		this.lastPrefix1 = s + " "; 
		this.display();
	}
	public void setPrefix2( String s ) { 
		this.lastPrefix2 = s + " "; 
		this.display();
	}
	public void removePrefix1() {
		this.lastPrefix1 = "";
		this.display();
	}
	public void removePrefix2() {
		this.lastPrefix2 = "";
		this.display();
	}
	public void removeStatus()
	{
		this.lastStatus = "";
		this.display();
	}
}
