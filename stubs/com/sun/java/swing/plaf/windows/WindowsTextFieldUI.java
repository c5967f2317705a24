/*
 * Stand-in for the JDK class com.sun.java.swing.plaf.windows.WindowsTextFieldUI, which exists only in
 * the JDK for Windows (and is not exported there since JDK 9). It lets smooth.windows.SmoothTextFieldUI
 * compile and run unchanged on other systems: the Basic delegate it stands over does the work.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class WindowsTextFieldUI extends BasicTextFieldUI {
	public static ComponentUI createUI(JComponent c) {
		return new WindowsTextFieldUI();
	}
}
