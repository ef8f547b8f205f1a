package ca.cyrovio.bluejay.gui.microarray.player;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ComparisonModeGUITest {

    /** The comparison list is the one shown, so the selector can disable it. */
    @Test
    public void disableReachesShownList() {
        ComparisonModeGUI gui = new ComparisonModeGUI();
        gui.disableGUI();
        assertFalse(gui.getList().isEnabled());
    }
}
