/*
 * Stand-in for ca.cyrovio.seahawk.gui.MobyServicesGUI, a window of another
 * program (the Seahawk MOBY client, not served by any registry). The browser
 * only declares a field of this type, so the stand-in is empty.
 */
package ca.cyrovio.seahawk.gui;

public class MobyServicesGUI {
}
