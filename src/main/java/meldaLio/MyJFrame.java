/*
 * An internal frame with a File menu that saves a JPEG snapshot of either its content panel or a
 * container three levels above that panel, or hides the frame. The constructor builds the menu and
 * registers the frame itself as the listener of all three items, so every menu click arrives in
 * actionPerformed. That method picks which component to snapshot. promptForFileNameAndsaveImage
 * then asks for a path and checks its extension with hasExtension, and saveImage paints the
 * component off-screen and encodes it. Problems in the last two steps are reported through
 * showErrorDialog.
 */
package meldaLio;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

class MyJFrame extends JInternalFrame implements ActionListener, ItemListener {
  protected JMenuItem menuItemSavePlan;
  protected JMenuItem menuItemSaveDialog;
  protected JMenuItem menuItemClose;
  /**
   * The panel given to the constructor; this class does not place it in the frame itself, yet both
   * snapshots start from it.
   */
  protected JPanel panel;

  public MyJFrame(String title, JPanel contentPanel) {
    super(title);
    panel = contentPanel;
    JMenuBar menuBar = new JMenuBar();    
    setJMenuBar(menuBar);
    JMenu menu = new JMenu("File");
    menu.setMnemonic(KeyEvent.VK_A);                   
    menuBar.add(menu);                                 
    menuItemSaveDialog = new JMenuItem("Save dialog snapshot as...",
                                       KeyEvent.VK_S);
    // Each item also gets an Alt accelerator on the same letter as its mnemonic: Alt+S, Alt+P and
    // Alt+C.
    menuItemSaveDialog.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.ALT_MASK));
    menuItemSaveDialog.addActionListener(this);
    menu.add(menuItemSaveDialog);                    
    menuItemSavePlan = new JMenuItem("Save access plan as...",
                                    KeyEvent.VK_P);
    menuItemSavePlan.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.ALT_MASK));
    menuItemSavePlan.addActionListener(this);
    menu.add(menuItemSavePlan);                    
    menu.addSeparator();                               
    menuItemClose = new JMenuItem("Close", KeyEvent.VK_C);
    menuItemClose.setAccelerator(
      KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.ALT_MASK));
    menuItemClose.addActionListener(this);
    menu.add(menuItemClose);                           
  }

  // Write a JPEG image containing the content of a given widget
  // in a file whose name is given by the fileName parameter.
  private void saveImage(Container widgetToFreeze, String fileName) {
    // The image takes the widget's current size, and paint draws the widget and its children into
    // that image instead of onto the screen; a zero width or height makes the BufferedImage
    // constructor throw IllegalArgumentException.
    BufferedImage image = new BufferedImage(
      widgetToFreeze.getSize().width, widgetToFreeze.getSize().height,
      BufferedImage.TYPE_INT_BGR);
    Graphics graphics = image.getGraphics();
    widgetToFreeze.paint(graphics);
    try {
      OutputStream os = new FileOutputStream(fileName);
      // The encoder writes straight to the file stream; an IOException from opening, encoding or
      // closing becomes an error dialog naming the file, and nothing is rethrown to the caller.
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
      encoder.encode(image);
      os.close();
    } catch (IOException exc) {
      showErrorDialog("I/O error",
                      "I/O error while writing \"" + fileName + "\".");
    }
  }

  private void showErrorDialog(String title, String message) {
    JOptionPane.showMessageDialog(this, message, title,
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Requires the name to end with a dot plus the extension and to keep at least one character
   * before that dot: for "abc.jpg" and "jpg", ".jpg" matches and 7 > 4, while ".jpg" alone fails
   * because 4 is not greater than 4. The suffix test is case-sensitive.
   */
  private static boolean hasExtension(String fileName, String extension) {
    // filename = "abc" -> extension = ".jpg" => false
    //
    // filename = "abc.gif" -> extension = ".jpg" => false
    // filename = "abc.jpg" -> extension = ".jpg" => false
    // filename = "abc.jpg" -> extension = "jpg"  => false
    // filename = "abc.jpg" -> extension = "abc"  => false
    //
    // filename = ".jpg"    -> extension = "jpg"  => false
    // filename = "abc.jpg" -> extension = "jpg"  => true
    if (fileName.endsWith("." + extension) &&
        (fileName.length() > extension.length()+1)) {
      return true;
    }
    return false;
  }

  private void promptForFileNameAndsaveImage(Container widgetToFreeze) {
    JFileChooser fc = new JFileChooser();
    // Cancelling the chooser does nothing; an accepted path is used as typed, with no extension
    // added, so any name not ending in lowercase ".jpg" is refused with an error dialog and
    // nothing is written.
    if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      String fileName = fc.getSelectedFile().getAbsolutePath();
      if (hasExtension(fileName, "jpg")) {
        saveImage(widgetToFreeze, fileName);
      } else {
        showErrorDialog("Wrong extension",
          "You entered the filename \"" + fileName + "\", " +
          "which hasn't \".jpg\" extension.\nPlease retry " +
          "using a \".jpg\" extension.");
      }
    }
  }
  
  public void actionPerformed(ActionEvent e) {
    // The cast holds because this frame is registered as listener only on its three menu items.
    JMenuItem source = (JMenuItem)e.getSource();
    if (source == menuItemSaveDialog) {
      // The dialog snapshot paints the ancestor three parent levels above the panel, so the panel
      // must sit at least that deep in a container hierarchy when this runs.
      promptForFileNameAndsaveImage(panel.getParent().getParent().getParent());
    } else if (source == menuItemSavePlan) {
      promptForFileNameAndsaveImage(panel);
    } else if (source == menuItemClose) {
      // Close only hides the frame; it is not disposed and can be shown again.
      setVisible(false);
    }
  }

  public void itemStateChanged(ItemEvent e) {

  }


}
