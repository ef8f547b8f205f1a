package ca.cyrovio.bluejay.gui.util;

/**
 * File chooser filter for SVG images.
 */
public class SVGFilter extends DescriptiveFileFilter {

	public SVGFilter() {
		super(".svg", "SVG images (*.svg)");
	}
}
