/*
 * Enables the shared back and forward buttons from a History's position. All three static fields
 * must be set through the instance setters before setNavigationButtons runs.
 */
package ca.cyrovio.bluejay.gui.util;

import javax.swing.JButton;

public class NavigationButtons {
	private static JButton back;
	private static JButton forward;

	private static History localHistory;
	
	public static void setNavigationButtons() {
		// Example: three entries at position 2 enable back and disable forward.
		back.setEnabled(localHistory.cur_pos > 0);				
		forward.setEnabled(localHistory.cur_pos < localHistory.historySize()-1);				
	}

	public void setBack(JButton back) {
		this.back = back;
	}

	public void setForward(JButton forward) {
		this.forward = forward;
	}

	public void setLocalHistory(History localHistory) {
		this.localHistory = localHistory;	
	}

}
