package ca.cyrovio.bluejay.gui.painter;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.gui.AbstractLinearGraphics;

import org.w3c.dom.Node;
import org.w3c.dom.Text;

/** Simple painter for elements that can contain Text or DTDElementInstances. **/
public class BluejayContainerElementPainter extends BasicPainter {

	/**
	 * The no-argument constructor sets this to false, so text is skipped by default.
	 */
	private boolean draw_text;

	public BluejayContainerElementPainter() {
		this(false);
	}

	/**
	 * @param draw_text if false then no text of contained {@link Text}
	 * children will be painted.
	 **/
	public BluejayContainerElementPainter(boolean draw_text) {
		this.draw_text = draw_text;
	}

	/**
	 * Paints all {@link Text} and {@link DTDElementInstance} children. Text
	 * is only painted when {@link #draw_text} is true.
	 **/
	public void paint(AbstractLinearGraphics g, DTDElementInstance owner)
		throws Exception
	{
	    try {

		// Children are visited in document order. Children that are neither Text nor
		// DTDElementInstance are ignored.
		for (Node child = owner.getFirstChild();
		     child != null; 
		     child = child.getNextSibling()) {

		     // paint all elements contain in owner
		     // --- paint text inside an element ---
		     if (draw_text && (child instanceof Text)) {
			Text text = (Text) child;
			String txt = text.getData();
			if (txt != null && txt.length() != 0) {
			    // Null or empty text is skipped. Other text is drawn unchanged, with an empty
			    // second argument and null.
			    g.drawString(txt, "",
					 null);
			}
		    } else if (child instanceof DTDElementInstance) {
			// --- paint child elements nested in owner ---
			DTDElementInstance element
			    = (DTDElementInstance) child;

			if (element != null) {
			    // An exception from one child stops the remaining siblings and propagates to the
			    // caller.
			    element.paint(g);
			}
		    }
		}

	    } catch (Exception e) {
		throw e;
	    }
	}

	/** Does nothing because a {@link DTDElementInstance} with this painter
	 * should not be in the legend.
	 **/
	public void updateLegendItem(AbstractLinearGraphics g,
				     DTDElementInstance owner)
		throws Exception
	{
	}

	/** Returns {@code null} because a {@link DTDElementInstance} with this
	 * painter should not be in the legend.
	 **/
	public String getLegendLabel(DTDElementInstance owner) { 
		return null; 
	}

	/** Returns {@code null} because a {@link DTDElementInstance} with this
	 * painter should not be in the legend.
	 **/
	
	public String getToolTip(DTDElementInstance owner) { 
		return null; 
	}
}
