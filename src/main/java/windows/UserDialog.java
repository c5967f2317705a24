/*
 * Shows error, confirm and choice dialogs over GUIJRS.window, but when K.server is true it shows
 * nothing and returns fixed answers, so callers get the first or yes choice without a user.
 */
package windows;

import Utility.K;

import javax.swing.JOptionPane;

public class UserDialog {

 
    public static void warning( String title, String msgFirstLine, String msgSecondLine)
    {
    	if (!K.server) {
    		JOptionPane.showMessageDialog(GUIJRS.window, 
    				msgFirstLine + "\n" + msgSecondLine, 
    				title, JOptionPane.ERROR_MESSAGE);

    	}
    }

    /**
     * Shows the same error-styled dialog as the two-line warning.
     */
    public static void fatal( String title, String msgFirstLine, String msgSecondLine)
    {
    	if (!K.server) {
    		JOptionPane.showMessageDialog(GUIJRS.window, 
    				msgFirstLine + "\n" + msgSecondLine, 
    				title, JOptionPane.ERROR_MESSAGE);

    	}
    }
    
    public static void warning( String title, String msgFirstLine, String msgSecondLine, String msgThirdLine)
    {
    	if (!K.server) {
    		JOptionPane.showMessageDialog(GUIJRS.window, 
    				msgFirstLine + "\n" + msgSecondLine + "\n"+ msgThirdLine, 
    				title, JOptionPane.ERROR_MESSAGE);

    	}
    }
    

    /**
     * Returns true only for Yes, while No or closing the dialog gives false; with K.server set it
     * returns true without asking.
     */
    public static boolean confirm( String message ) 
    {
    	if (!K.server) {
    		int reply = JOptionPane.showConfirmDialog(GUIJRS.window, 
    			message, "Confirm", JOptionPane.YES_NO_OPTION);

    		if (reply == JOptionPane.YES_OPTION) {
    			return true;
    		} else { return false; }
    	
    	} return true;
    }

    /**
     * Returns the JOptionPane code, and YES_OPTION is 0, so the server fallback of 0 reads as yes.
     */
    public static int ask( String title, String message)
    {
    	if (!K.server) {
	    	return JOptionPane.showConfirmDialog(GUIJRS.window, 
	    			message, title, JOptionPane.YES_NO_OPTION);    	
    	}
    	else { return 0; }
    }

    
    /**
     * Returns the index of the chosen button, 0 or 1, or -1 if the dialog is closed; the first
     * button is preselected.
     */
    public static int ask( String title, String message, String ButtonName1, String ButtonName2)
    {
    	String[] options = new String[2];
    	options[0] = ButtonName1;
    	options[1] = ButtonName2;
    	if (!K.server) {
	    	return JOptionPane.showOptionDialog(GUIJRS.window, 
	    			message, title,  
	    			JOptionPane.YES_NO_OPTION,
	    			JOptionPane.QUESTION_MESSAGE,
	    			null, options, options[0]);    	
    	}
    	else { return 0; }
    }

    /**
     * Works like the two-button form but with three buttons, so a chosen button gives 0 to 2.
     */
    public static int ask( String title, String message, String ButtonName1, String ButtonName2, String ButtonName3)
    {
    	String[] options = new String[3];
    	options[0] = ButtonName1;
    	options[1] = ButtonName2;
    	options[2] = ButtonName3;
    	if (!K.server) {
	    	return JOptionPane.showOptionDialog(GUIJRS.window, 
	    			message, title,  
	    			JOptionPane.YES_NO_CANCEL_OPTION,
	    			JOptionPane.QUESTION_MESSAGE,
	    			null, options, options[0]);    	
    	}
    	else { return 0; }
    }
}
