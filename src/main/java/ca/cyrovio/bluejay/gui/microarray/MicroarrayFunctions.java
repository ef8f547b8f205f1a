package ca.cyrovio.bluejay.gui.microarray;

/**
 * Handed to the experiment selector and the player; it carries no state or behaviour of its own.
 */
public class MicroarrayFunctions {
}
