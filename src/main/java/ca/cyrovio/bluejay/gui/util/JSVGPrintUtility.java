/*
 * Prints an SVG document on a new thread through Batik's PrintTranscoder, showing the page and
 * printer dialogs first. The one-argument overload passes nulls, which prints the whole drawing
 * scaled to the page. Given a transform and a canvas size, the root viewBox is first rewritten so
 * the printed area starts at the negated translation and spans the canvas size.
 */
package ca.cyrovio.bluejay.gui.util;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.print.PrinterException;

import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.print.PrintTranscoder;
import org.w3c.dom.svg.SVGDocument;

public class JSVGPrintUtility {

	/**
	 * Prints the contents of the XML Document passed in
	 */	
	public static void printDocument(SVGDocument document) {
		printDocument(document, null, null);
	}

	public static void printDocument(final SVGDocument svgDocument, final AffineTransform at, final Dimension canvasDims) {
		// A null document returns at once, without starting a thread.
		if (svgDocument == null) return;
		
		new Thread() {
			public void run() {
				PrintTranscoder transcoder = new PrintTranscoder();

				transcoder.addTranscodingHint(PrintTranscoder.KEY_SHOW_PAGE_DIALOG, Boolean.TRUE);
				transcoder.addTranscodingHint(PrintTranscoder.KEY_SHOW_PRINTER_DIALOG, Boolean.TRUE);
				
				if (at == null || canvasDims == null) {
					transcoder.addTranscodingHint(PrintTranscoder.KEY_SCALE_TO_PAGE, Boolean.TRUE);
				} else {
					// Example: translation (-50, -20) with an 800x600 canvas gives the viewBox
					// "50.0 20.0 800 600"; the attribute stays on the document after printing.
					svgDocument.getRootElement().setAttribute(
						"viewBox",
						"" + (-1.0*at.getTranslateX()) + " "
							+ (-1.0*(at.getTranslateY())) + " "
							+ canvasDims.width + " "
							+ canvasDims.height);
					
					transcoder.addTranscodingHint(PrintTranscoder.KEY_SCALE_TO_PAGE, Boolean.TRUE);
				}
				
				transcoder.transcode(new TranscoderInput(svgDocument), null);

				try {
					transcoder.print();
				} catch (PrinterException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
