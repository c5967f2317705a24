/*
 * Swing border that chooses a resize cursor per mouse event and takes an offset.
 */
package mivalia;

import java.awt.event.MouseEvent;

import javax.swing.border.Border;

public interface ResizableBorder extends Border {
    public int getResizeCursor(MouseEvent me);

    public void setOffset(int offset);
}
