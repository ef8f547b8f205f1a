/*
 * Describes XBEL bookmark markup: its DTD resource, public id, name, prefix and namespace, with an
 * empty factory array and one generic container factory built in the constructor. Every getter
 * returns these fixed values.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;

/**
 * Markup specifier for XBEL bookmark files. It names the XBEL DTD so that it
 * is read from the program's resources; XBEL elements are not drawn.
 */
public final class XbelMarkupSpecifier implements DTDMarkupSpecifier {

    private static final boolean CANNOT_DRAW = false;
    /**
     * Namespace passed to the generic factory, separate from the XBEL_NAMESPACE_URI that
     * getNamespaceURI returns.
     */
    private static final String NO_NAMESPACE = "";

    public static final String XBEL_MARKUP_NAME = "xbel";
    public static final String XBEL_ELEMENT_PREFIX = "xbel";
    public static final String XBEL_NAMESPACE_URI = "http://www.python.org/topics/xml/dtds/xbel-1.0.dtd";
    public static final String XBEL_DTD_RESOURCE = "docs/xbel-1.0.dtd";
    public static final String XBEL_PUBLIC_ID = "+//IDN python.org//DTD XML Bookmark Exchange Language 1.0//EN//XML";

    /** No element has a painter of its own. */
    private DTDElementInstanceFactory[] deifs = new DTDElementInstanceFactory[0];

    /**
     * Built once per instance; getGenericDTDElementInstanceFactory returns this same object on
     * each call.
     */
    private DTDElementInstanceFactory genericDeif;

    public XbelMarkupSpecifier() {
        // Slave number 0 and length ratio 1.0 match the values the TIGR specifier passes.
        genericDeif = new BluejayDTDElementInstance(NO_NAMESPACE, "generic_XML_element", NO_OWNER_DOC,
                                                    new BluejayContainerElementPainter(), CANNOT_DRAW, 0, 1.0);
    }

    public String getPublicId() {
        return XBEL_PUBLIC_ID;
    }

    public String getMarkupResource() {
        return XBEL_DTD_RESOURCE;
    }

    public String getMarkupName() {
        return XBEL_MARKUP_NAME;
    }

    public String getNamespaceURI() {
        return XBEL_NAMESPACE_URI;
    }

    public String getElementPrefix() {
        return XBEL_ELEMENT_PREFIX;
    }

    /**
     * Returns the shared empty array itself, so callers get no element-specific factories.
     */
    public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
        return deifs;
    }

    public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
        return genericDeif;
    }
}
