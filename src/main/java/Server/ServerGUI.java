/*
 * AWT window with a read-only console text area and Quit and clear buttons. Quit starts a separate
 * thread that shows a modal confirmation dialog; confirming calls ServerMain.closeAll, disposes
 * this frame and exits the JVM.
 */
package Server;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ServerGUI extends Frame
{
     private TextArea     console;
     private Button       quitButton, clearOutput;
     private Font consoleFont=new Font("Courier", Font.PLAIN, 12);

     public ServerGUI()
     {
       console = new TextArea("", 12, 82, 0);
      console.setFont(consoleFont);
       console.setEditable(false);
       quitButton    = new Button("Quit");
       clearOutput   = new Button("clear window");

       Panel bottomHalf = new Panel();
       bottomHalf.add(quitButton);
       bottomHalf.add(clearOutput);

       setLayout(new BorderLayout());
       add(console, BorderLayout.CENTER);
       add(bottomHalf, BorderLayout.SOUTH);
       quitButton.addActionListener(new Quit());
       clearOutput.addActionListener(new ClearOutput());
       pack();
     }
     public TextArea getConsole()
     {
       return console;
     }

    class Quit implements ActionListener
     {
	public void actionPerformed(ActionEvent evt)
	 {
	   // The constructor starts the thread itself, so creating the object is enough to show the
	   // dialog.
	   new QuitSubTask();
	 }
     };

    class QuitSubTask extends Thread
     {
       QuitSubTask()
	{
	   start();
	}
        public void run()
	{
	   QuitDialog qd = new QuitDialog();
           // A modal dialog blocks its calling thread until dismissed, which here is the helper
           // thread rather than the button listener.
           qd.show();
	}
     };

    class ClearOutput implements ActionListener
     {
	public void actionPerformed(ActionEvent evt)
	 {
            // Clearing runs while holding the text area's monitor, so other code synchronized on
            // the same object cannot write into it mid-clear.
            synchronized(console)
	    {
	       console.setText("");
	    }
	 }
     };

    class QuitDialog extends Dialog implements ActionListener
     {
        private Button yesButton    = new Button(" Yes ");
        private Button cancelButton = new Button(" Cancel ");

       public QuitDialog()
	{
	  // Using the enclosing frame as owner with modal set to true blocks input to the server
	  // window while the question is open.
	  super(ServerGUI.this, "Quit Dialog", true);
	  yesButton.addActionListener(this);
	  cancelButton.addActionListener(this);
           Panel p1 = new Panel();
	  p1.add(new Label(" Do you want to quit? "));
	  add(p1, BorderLayout.CENTER);

	  Panel p2 = new Panel();
	  p2.add(yesButton);
	  p2.add(cancelButton);
	  add(p2, BorderLayout.SOUTH);
	  setSize(200, 90);
	}

	public void actionPerformed(ActionEvent evt)
	{
          Object source = evt.getSource();
          if( source == yesButton)
	    {
	      try
	      {
		ServerMain.closeAll();
		ServerGUI.this.dispose();
		System.exit(0);
	      }
	      catch(SecurityException exp)
	      {
		// Reached when System.exit is refused by a security manager; by then closeAll has run and
		// the frame is disposed.
		System.out.println("The current thread cannot exit with normal termination");
	      }
	    }
            else
	    {
	       // Any source other than Yes, here only Cancel, just closes the dialog.
	       dispose();
	    }
	 }
      };
}
