/*
 * Describes the BIOML markup set. It supplies fixed names, a namespace URI and a DTD classpath
 * resource, and has no public ID. It also holds ten factories for known element tags, plus a
 * fallback factory for other tags. The factories are built in an instance initializer but stored
 * in static fields. As a result, each new instance rebuilds them and replaces the set that every
 * existing instance returns. None of these painters is given a lane or visibility manager.
 */
package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDElementInstanceFactory;
import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;
import ca.cyrovio.bluejay.gui.painter.BluejayContainerElementPainter;
import ca.cyrovio.bluejay.gui.painter.DBEntryPainter;
import ca.cyrovio.bluejay.gui.painter.DNAPainter;
import ca.cyrovio.bluejay.gui.painter.ExonPainter;
import ca.cyrovio.bluejay.gui.painter.LinkNotePainter;
import ca.cyrovio.bluejay.gui.painter.NamePainter;
import ca.cyrovio.bluejay.gui.painter.PeptidePainter;
import ca.cyrovio.bluejay.gui.painter.SpecialPeptidePainter;

public final class BIOMLMarkupSpecifier implements DTDMarkupSpecifier{

    /**
     * Static, yet assigned by the instance initializer below. The most recent construction decides
     * what every instance returns.
     */
    private static DTDElementInstanceFactory[] deifs;
    private static DTDElementInstanceFactory genericDeif;

    private static final boolean DRAWABLE=true;
    private static final boolean CANNOT_DRAW=false; // not used
    private static final String NO_NAMESPACE="";

    public static final String BIOML_MARKUP_NAME="bioml";
    public static final String BIOML_ELEMENT_PREFIX="bioml";
    public static final String BIOML_NAMESPACE_URI="http://www.bioxml.info/dtd/bioml.dtd";
    public static final String BIOML_DTD_RESOURCE="docs/bioml.dtd";

    {
	// The generic factory is bound to NO_NAMESPACE rather than BIOML_NAMESPACE_URI, unlike every
	// entry placed in deifs.
	BluejayContainerElementPainter bluejayContainerElementPainter=new BluejayContainerElementPainter(true);
	genericDeif= new BluejayDTDElementInstance(NO_NAMESPACE, "generic_XML_element",
						   NO_OWNER_DOC, 
						   bluejayContainerElementPainter, 
						   !DRAWABLE, 
						   0, 
						   1.0);
	// Sized exactly for the ten entries added below. An eleventh entry would throw
	// ArrayIndexOutOfBoundsException when an instance is created.
	deifs = new DTDElementInstanceFactory[10];
	int i=0;
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "peptide", NO_OWNER_DOC, new PeptidePainter(), DRAWABLE, 0, 1.0);
	// amod, avariant and aconflict each get their own SpecialPeptidePainter instance.
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "amod", NO_OWNER_DOC, new SpecialPeptidePainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "avariant", NO_OWNER_DOC, new SpecialPeptidePainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "aconflict", NO_OWNER_DOC, new SpecialPeptidePainter(), DRAWABLE, 0, 1.0);
	// The only entry built as a CharacterElementInstance rather than a BluejayDTDElementInstance.
	deifs[i++] = new CharacterElementInstance(BIOML_NAMESPACE_URI, "dna", NO_OWNER_DOC, new DNAPainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "name", NO_OWNER_DOC, new NamePainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "db_entry", NO_OWNER_DOC, new DBEntryPainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "link_note", NO_OWNER_DOC, new LinkNotePainter(), DRAWABLE, 0, 1.0);
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "exon", NO_OWNER_DOC, new ExonPainter(), DRAWABLE, 0, 1.0);
	// gene uses the same painter class as exon, but with a separate instance.
	deifs[i++] = new BluejayDTDElementInstance(BIOML_NAMESPACE_URI, "gene", NO_OWNER_DOC, new ExonPainter(), DRAWABLE, 0, 1.0);
    }

    /**
     * Returns the DTD's public ID, or null if a public ID does not exist.
     */
    public String getPublicId() {
	// No public ID is declared for this markup, so callers get null, as the method comment allows.
	return null;
    }

    /**
     *
     *  Returns the location within the JVM classpath of the DTD file to be
     *  used for validation.
     */
    public String getMarkupResource() {
	return BIOML_DTD_RESOURCE;
    }


    /**
     *
     * Returns a label for this set of markup
     */
    public  String getMarkupName() {
	return BIOML_MARKUP_NAME;
    }

    public String getNamespaceURI() {
	return BIOML_NAMESPACE_URI;
    }

    /**
     *
     * Returns the prefix (namespace name) for this markup
     */
    public String getElementPrefix(){
	return BIOML_ELEMENT_PREFIX;
    }

    /**
     *
     * Returns an array of DTDElementInstanceFactories
     */
    public DTDElementInstanceFactory[] getDTDElementInstanceFactories() {
	// Returns the static array directly, so every instance and every caller sees the same array.
	return deifs;
    }

    public DTDElementInstanceFactory getGenericDTDElementInstanceFactory() {
	return genericDeif;
    }

}
