/*
 * Gathers the character content of an element into a string that becomes its toString value.
 * appendChild copies the data of each Text child into a buffer before passing the node on to the
 * superclass. endContent then fixes that text and drops the buffer, so toString gives the empty
 * string until endContent runs, and Text children appended after it are no longer collected.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstance;
import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.gui.painter.AbstractLinearPainter;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;

/**
 * An element instance whose string value is its character content.
 */
public class CharacterElementInstance extends BluejayDTDElementInstance
implements DTDElementInstance, DTDElementInstanceFactory {

    private StringBuffer buffer = new StringBuffer(1028);
    private String char_content = "";
    
    public CharacterElementInstance(String elem_nsURI, String elem_localOrQname, Attributes attribs, Document doc,
    		AbstractLinearPainter painter, 
    		boolean drawable, 
			int level, double lengthToBpRatio) {
    	super(elem_nsURI, elem_localOrQname, attribs, doc, painter, drawable, level, lengthToBpRatio);
    }

    public CharacterElementInstance(String elem_nsURI, String elem_localOrQname, Document doc,    		 
    		AbstractLinearPainter painter, 
			boolean drawable,
			int level, double lengthToBpRatio) {
    	super(elem_nsURI, elem_localOrQname, doc, painter, drawable, level, lengthToBpRatio);
	}
    
	/**
	 * Collects the character data the content handler appends as Text nodes.
	 */
	public Node appendChild(Node newChild) throws DOMException {
		// The null check covers nodes appended after endContent: they still join the DOM, but
		// their text is not added to the content.
		if (buffer != null && newChild instanceof Text) {
			buffer.append(((Text) newChild).getData());
		}
		return super.appendChild(newChild);
	}

	/**
	 * Stores the buffered characters as the content and releases the buffer.
	 */
	public void endContent() {
		content_ended = true;
		char_content = buffer.toString();
		// Because buffer is null afterward, a second call would throw NullPointerException, so
		// endContent must run at most once per instance.
		buffer = null;
	}

	public String toString() {
		return char_content;
	}
	
	/**
	 * Creates a new character element instance with this element's name and painter.
	 */
	public DTDElementInstance createDTDElementInstance(
			Attributes atts, Document doc, int nesting_level, double lengthToBpRatio) {
		return new CharacterElementInstance(
				element_nsURI, 
				element_localOrQualifiedName, 
				atts, 
				doc, 
				painter,
				drawable,
				nesting_level, 
				lengthToBpRatio);
	}
	
	public DTDElementInstance createDTDElementInstance(String nsURI, String local, Attributes atts, Document doc, 
			int nesting_level, double lengthToBpRatio) {
		// Unlike the other overload, this one yields a plain, non-drawable instance with no
		// painter and the caller's name, not a character element.
		return new BluejayDTDElementInstance(nsURI, local, atts, doc, null, false, 
				nesting_level, lengthToBpRatio);
	}

}
