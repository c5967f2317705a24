package mivalia;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog showing the stack trace of an exception caught by the editors.
 * The callers never call setVisible: the box shows itself, when
 * Constants.showExceptions asks for the message box.
 */
public class ExceptionMessageBox extends JDialog implements ActionListener {
	private static final long serialVersionUID = -2370417563541289316L;

	public ExceptionMessageBox(Frame owner, String text) {
		// The box is not modal, so the constructor returns even after setVisible.
		super(owner, "Exception", false);
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFont(new Font("Monospaced", Font.PLAIN, 12));
		// The caret is set to 0 so the scroll pane opens at the top of the trace.
		area.setCaretPosition(0);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(600, 300);
		setLocationRelativeTo(owner);
		// When showExceptions is false, the box is built but stays hidden.
		if (Constants.showExceptions)
			setVisible(true);
	}

	/**
	 * The box for what the physical plan editor and its nodes catch: the stack trace goes
	 * to the console and into a box of a frame of its own.
	 */
	static void showStackTrace(Throwable ex) {
		// A new Frame serves only as owner and is never shown.
		Frame f = new Frame();
		f.setSize(200, 200);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		// The trace goes both into the text for the box and to standard error.
		ex.printStackTrace();
		new ExceptionMessageBox(f, sw.toString());
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}
}
