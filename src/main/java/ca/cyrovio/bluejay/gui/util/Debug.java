package ca.cyrovio.bluejay.gui.util;

/**
 * Switches for diagnostic output and optional behaviour, shared by the
 * whole program.
 */
public class Debug {

    /** Trace output of the menus and widgets. */
    public static final boolean DEBUG = false;

    /** Extra output of the event coordinator. */
    public static final boolean MORGAN = false;

    /** Print the XLinks collected while parsing. */
    public static final boolean SHOW_XLINKS = false;

    /** Build the legend (View &gt; Full/Partial Legend). */
    public static final boolean legend = true;

    /** Read http documents through the disk cache when the I/O controller keeps one. */
    public static final boolean localCache = true;
}
