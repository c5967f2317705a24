package meldaLio;

import InterpreteSQL.Main;

import catalog.BDConnect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

import opt.OptimizerOptions;

import windows.GUIJRS;

/**
 * Class implementing a desktop
 */

public class LTreeDesktop extends JFrame implements ActionListener {

    JDesktopPane desktop;
    int desklwx = 0;
    int desklwy = 0;
    //decalage for places of frames
    int smalloffx = 15;
    int smalloffy = 15;

    JScrollPane scrollp = null;

    public LTreeDesktop() {
        String title = Main.queryNo+". ";
        if (BDConnect.mostraAlberoFisico()) title += "Physical Plans With";
        else title += "Logical Plans With";
        if (OptimizerOptions.QueryTransformation)
            title += " Query Transformation";
        else
            title +="out Query Transformation";
        setTitle(title);
        int inset = 100;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(inset, inset,
                screenSize.width - inset * 2,
                screenSize.height - inset * 2);


        desktop = new JDesktopPane();
        desktop.setBackground(new Color(255,242,183));

        JScrollPane scrollArea = new JScrollPane();
        scrollArea.setPreferredSize(new Dimension(600,600));
        desktop.setPreferredSize(new Dimension(2000,1800));
        scrollArea.getViewport().add(desktop);
        getContentPane().add(scrollArea);
        desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                GUIJRS.window.removeWindow((JFrame) e.getWindow());
                e.getWindow().dispose();
            }
        });
        setVisible(true);
    }

    protected JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        //Set up the lone menu.
        JMenu menu = new JMenu("File");
        menu.setMnemonic(KeyEvent.VK_D);
        menuBar.add(menu);

        //Set up the first menu item.
        JMenuItem menuItem = new JMenuItem("Close");
        menuItem.setActionCommand("close");
        menuItem.addActionListener(this);
        menu.add(menuItem);

        return menuBar;
    }

    public void actionPerformed(ActionEvent e) {
        // Every command except "new" closes the window, including "close" from the File menu.
        if (! "new".equals(e.getActionCommand())){
            GUIJRS.window.removeWindow(this);
            setVisible(false);
            dispose();
        }
    }

    /**
     * Rearrange frames after add superior frame
     */
    protected void rearrangeFrame(JInternalFrame frame) {
        // The frames are snapshotted before removeAll so they can be re-added in order after the
        // new frame.
        JInternalFrame[] intFrames = desktop.getAllFrames();
        desktop.removeAll();
        // Resetting the cursor makes the new frame land at the top-left corner, with the old
        // frames following it.
        desklwx = 0;
        desklwy = 0;
        insertFrameAtEnd(frame);
        for( int i = 0; i< intFrames.length; i++)
            insertFrameAtEnd(intFrames[i]);
    }

    /**
     * Insert a frame at the end of the desktop
     */
    protected void insertFrameAtEnd(JInternalFrame frame) {
        // The size is read before placement; a frame with zero size leaves the cursor where it is.
        double frameHeight = frame.getHeight();
        double frameWidth = frame.getWidth();
        frame.setLocation(desklwx,desklwy);
        frame.setResizable(true);
        desktop.add(frame);
        desklwx = (int)(desklwx + frameWidth);
        // The cursor wraps to a new row past x 1920, moving down by this frame's height only, so
        // taller frames in a row can overlap the next row.
        if (desklwx > 1920){
            desklwx = 0;
            desklwy = (int)(desklwy + frameHeight);
        }
        // Past y 1720 placement restarts at 25,25 and overlaps earlier frames instead of growing
        // the desktop.
        if (desklwy > 1720) {
            desklwx = 25;
            desklwy = 25;
        }
    }


    /**
     * Add a frame to the desktop
     * A query frame added to a non-empty desktop is placed first and the other frames are re-arranged after it
     * Avoid adding multiple same views
     */
    protected void addFrame(JInternalFrame frame) {
        // Duplicates are refused only for titles containing "View"; other frames with equal titles
        // are always added.
        String title = frame.getTitle();
        JInternalFrame[] otherFrames = desktop.getAllFrames();
        for (JInternalFrame f : otherFrames){
            if (title.contains("View") && f.getTitle().equals(title))
                return; //Avoid duplicate views
        }
        frame.setVisible(true);

        // Add frame and rearrange if necessary
        if (title.contains("Query") && otherFrames.length > 0 ) rearrangeFrame(frame);
        else insertFrameAtEnd(frame);

        // For the first query frame the window shrinks to fit it, with a 20-pixel margin; for
        // example a 600x400 frame gives a 620x420 desktop.
        if (title.contains("Query") && otherFrames.length == 0){
            Rectangle r = getBounds();
            r.width = frame.getWidth() + 20;
            r.height = frame.getHeight() + 20;
            desktop.setPreferredSize(new Dimension(r.width, r.height));
            setBounds(r);
        }
        setVisible(true);
    }


    /**
     * Add a smaller frame to the desktop
     * It arrange directly after the parent window without rearrange the others
     */
    protected void addSmallFrame(JInternalFrame frame, JButton but) {
        frame.setVisible(true);
        frame.setClosable(true);
        frame.setResizable(true);

        // Search for parent frame (desktop window):
        // go up the component hierarchy from the button, get its dimensions and add frame there
        JInternalFrame enclosingFrame = (JInternalFrame)but.getParent().getParent().getParent().getParent().getParent().getParent().getParent().getParent();
        Rectangle r = enclosingFrame.getBounds();
        // Seven parents up from the internal frame must reach the LTreeDesktop, so this desktop
        // may differ from the current instance.
        LTreeDesktop curDesk = (LTreeDesktop)enclosingFrame.getParent().getParent().getParent().getParent().getParent().getParent().getParent();
        int newx = r.x + smalloffx;
        int newy = r.y + smalloffy;
        // The offset resets to 15 when the next position would fall within 20 pixels of the
        // parent's right or bottom edge.
        if (newx > r.x + r.width - 20 || newy > r.y + r.height - 20){
            smalloffx = 15;
            smalloffy = 15;
            newx = r.x + smalloffx;
            newy = r.y + smalloffy;
        }
        frame.setLocation(newx,newy);
        // Each small frame cascades 20 pixels further down and right than the previous one; the
        // offset is shared across all parents on this desktop.
        smalloffx+=20;
        smalloffy+=20;
        curDesk.desktop.add(frame);
        curDesk.setVisible(true);
        frame.moveToFront();
    }
}
