package ca.cyrovio.bluejay.gui.painter;

/**
 * Marks painters that draw a biological molecule on their own target.
 */
public interface AbstractBioPainter extends AbstractLinearPainter {
}
