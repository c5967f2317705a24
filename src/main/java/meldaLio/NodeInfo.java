package meldaLio;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class NodeInfo extends JInternalFrame {
  private JTextArea area;
  public JScrollPane scrollArea;

  /**
   * Shows the trimmed comment read-only, so comment must not be null; the frame registers with
   * the plan desktop that holds the button, alongside the button, before it becomes visible.
   */
  public NodeInfo(String text, String comment, JButton but) {
    super("Operator Properties");
    setBounds(100, 25, 300, 140);
    setFont(new Font("Courier", Font.PLAIN, 12));    
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

    area = new JTextArea();
    area.setBackground(new Color(255, 242, 183));
    area.setFont(new Font("Courier", Font.PLAIN, 12));

    area.setText(comment.trim());
    area.setEditable(false);
    scrollArea = new JScrollPane(area);
    setContentPane(scrollArea);
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    ((LTreeDesktop) SwingUtilities.getWindowAncestor(but)).addSmallFrame(this, but);

    setVisible(true);
  }


  public void setAreaFont(Font caratt) {
    area.setFont(caratt);
  }

  /**
   * Scrolls back to the left edge of the text.
   */
  public void resetScroll() {
    scrollArea.getHorizontalScrollBar().setValue(0);
    scrollArea.getHorizontalScrollBar().repaint();
  }

}
