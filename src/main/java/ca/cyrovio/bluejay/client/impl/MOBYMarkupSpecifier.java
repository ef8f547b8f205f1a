/*
 * Declares the MOBY markup: eight named element factories, each pairing a MOBY element name with
 * the painter that draws it, plus a drawable generic factory for elements that are not named. The
 * constructor fills both, and the getters hand them to whatever hosts the parser. No public id or
 * DTD resource is supplied, so both of those getters return null.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.painter.MOBYCollectionPainter;
import ca.cyrovio.bluejay.gui.painter.MOBYGenericPainter;
import ca.cyrovio.bluejay.gui.painter.MOBYObjectPainter;
import ca.cyrovio.bluejay.gui.painter.MOBYSimplePainter;
import ca.cyrovio.bluejay.gui.painter.MOBYTextPainter;

// TODO Seems not yet fully implemented in the sense that many of the
// tags seen in actual MOBY XML are yet to be detected explicitly
public final class MOBYMarkupSpecifier implements DTDMarkupSpecifier {
	
	/**
	 * Both factory fields are static, so each constructor call replaces them for every instance.
	 * Any instance's getters return the factories built by the latest construction, and before the
	 * first construction they are null.
	 */
	private static DTDElementInstanceFactory[] deifs;
	private static DTDElementInstanceFactory genericDeif;
	
	private static final boolean DRAWABLE = true;
	private static final boolean CANNOT_DRAW = !DRAWABLE;
	private static final String NO_NAMESPACE = "";
	public static final String MOBY_MARKUP_NAME = "MOBY";
	public static final String MOBY_ELEMENT_PREFIX = "moby";
	public static final String MOBY_NAMESPACE_URI = 
		"http://www.biomoby.org/moby";

	public MOBYMarkupSpecifier() {
		// Unlike the GBSeq and ReadSeq generic factories, which are not drawable, this one is
		// drawable and has its own generic painter.
		genericDeif = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"generic_XML_element", 
				NO_OWNER_DOC, 
				new MOBYGenericPainter(),
				DRAWABLE,
				0,
				1.0);
		int i = 0;
		// The array length must match the eight assignments below, and i advances once per entry,
		// so adding an element means enlarging the array too.
		deifs = new DTDElementInstanceFactory[8];
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"Collection", 
				NO_OWNER_DOC, 
				new MOBYCollectionPainter(),
				DRAWABLE,
				0,
				1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"Simple", 
				NO_OWNER_DOC, 
				new MOBYSimplePainter(),
				DRAWABLE,
				0,
				1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"Object", 
				NO_OWNER_DOC, 
				new MOBYObjectPainter(),
				DRAWABLE,
				0,
				1.0);
		// Integer and Float are drawn by the same painter class as Object, each with its own new
		// painter instance.
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"Integer", 
				NO_OWNER_DOC, 
				new MOBYObjectPainter(),
				DRAWABLE,
				0,
				1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"Float", 
				NO_OWNER_DOC, 
				new MOBYObjectPainter(),
				DRAWABLE,
				0,
				1.0);
		// String, text-plain and text-formatted all use the text painter class.
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"String", 
				NO_OWNER_DOC, 
				new MOBYTextPainter(),
				DRAWABLE,
				0,
				1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"text-plain", 
				NO_OWNER_DOC, 
				new MOBYTextPainter(),
				DRAWABLE,
				0,
				1.0);
		deifs[i++] = new BluejayDTDElementInstance(
				MOBY_NAMESPACE_URI, 
				"text-formatted", 
				NO_OWNER_DOC, 
				new MOBYTextPainter(), 
				DRAWABLE,
				0,
				1.0);
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getPublicId()
	 */
	public String getPublicId() {
			// Null for both the public id and the markup resource, because this markup is given no
			// DTD.
			return null;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupResource()
	 */
	public String getMarkupResource() {
			return null;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getMarkupName()
	 */
	public String getMarkupName() {
		return MOBY_MARKUP_NAME;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getNamespaceURI()
	 */
	public String getNamespaceURI() {
		return MOBY_NAMESPACE_URI;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getElementPrefix()
	 */
	public String getElementPrefix() {
		return MOBY_ELEMENT_PREFIX;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getDTDElementInstanceFactories()
	 */
	public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
		return deifs;
	}

	/**
	 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier#getGenericDTDElementInstanceFactory()
	 */
	public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
		return genericDeif;
	}

}
