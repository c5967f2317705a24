/*
 * Opens a small window titled "Operator Properties" that shows the trimmed comment text in a
 * read-only, scrollable, light-yellow area. The window is shown as soon as it is built and is
 * disposed when closed.
 */
package meldaLio;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ExternalNodeInfo extends JFrame {

    private JTextArea area = null;

    public JScrollPane scrollArea;

    public ExternalNodeInfo(String text, String comment) {
        super("Operator Properties");
        setBounds(100, 25, 300, 140);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        area = new JTextArea();
        area.setBackground(new Color(255, 242, 183));
        area.setFont(new Font("Courier", Font.PLAIN, 12));
        area.setText(comment.trim());
        area.setEditable(false);
        scrollArea = new JScrollPane(area);
        setContentPane(scrollArea);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    public void setAreaFont(Font font) {
        area.setFont(font);
    }

    /**
     * Moves the horizontal scroll bar to 0, its leftmost position, and repaints it.
     */
    public void resetScroll() {
        scrollArea.getHorizontalScrollBar().setValue(0);
        scrollArea.getHorizontalScrollBar().repaint();
    }
}
