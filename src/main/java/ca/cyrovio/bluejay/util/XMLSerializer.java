package ca.cyrovio.bluejay.util;

import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Serialize XML documents to output streams or files.  This provides a DTD if available.<br>
 * Note DTDs are shared by all threads via a static variable.<br>
 * Note that DTD information (in particular, the DOCTYPE) of the document is not maintained.
 * @see ca.cyrovio.bluejay.client.DTDMarkupSpecifier
 * @see org.w3c.dom.Document
 */
public class XMLSerializer
{
    /**
     * Default location of the XSLT serializer stylesheet.
     */
    public static final String DEFAULT_XSLT_SERIALIZER_URL = "docs/serializer.xsl";
   
    /**
     * Static field of DTD specifications available to interpret documents with.
     */
    private static DTDMarkupSpecifier[] dtdSpecs = null;

    /**
     * Sets the markup language specifications for the static field.
     * @param specs the <a href="../client/DTDMarkupSpecifier.html">DTD specifications</a>
     * to give priority to when attempting to interpret the underlying document.
     * @see DTDMarkupSpecifier
     */
    public static void setDTDMarkupSpecifiers(DTDMarkupSpecifier[] specs)
    {
        // The array is stored as given and shared by all save calls in all threads. A null value
        // turns off DOCTYPE insertion.
        dtdSpecs = specs;
    }

    /**
     * Save document methods. The method is overloaded to support both java.io.File objects
     * and java.io.OutputStream objects.
     * @param theDocument the data document to save.
     * @param theFile the file reference to write the date to.
     * @param theProperties key/value pairs for possible specific output settings to set
     * @throws Exception thrown if the document was unable to be saved properly.
     */
    public static void save(Document theDocument, File theFile, Map theProperties)
        throws Exception
    {
        // try-with-resources closes the file stream even when serialization throws. The file may
        // then hold partial output.
        try (FileOutputStream fileStream = new FileOutputStream(theFile.toString()))
        {
            save(theDocument, fileStream, theProperties);
        }
    }

    /**
     * Writes the document through an identity Transformer into the stream. The stream is left
     * open, so the caller still owns it.
     */
    public static void save(Document theDocument, OutputStream theStream, Map theProperties)
        throws Exception
    {
        final StreamResult resultStream = new StreamResult(theStream);

        // The defaults set below come before the caller's properties, so a caller key such as
        // encoding or indent replaces them.
        final TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = null;
        transformer = factory.newTransformer();

        // Set output format before serialization.
        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");

        // Remember if we already have a DOCTYPE set by a given transformer property.
        boolean overrideDOCTYPE = false;

        // If a Transformer property was passed in to be added, add it.
        if (theProperties != null)
        {
            final Set keys = theProperties.keySet();
            if (keys == null)
            {
                throw new Exception("Could not retrieve set of XML output formatting settings"
                    + " from passed in Map, cannot save the document (developer issue)");
            }

            final Iterator iterKeys = keys.iterator();
            if (iterKeys == null)
            {
                throw new Exception("Could not iterate over XML output formatting settings"
                    + " from passed in Map, cannot save the document (developer issue)");
            }

            while (iterKeys.hasNext() == true)
            {
                final Object current = iterKeys.next();

                // Keys must be Strings. Any value type is accepted, because its toString is what
                // gets set.
                if (current instanceof String == false)
                {
                    throw new Exception("Could not use XML output formatting setting"
                        + " (object should be a String, but is actually a "
                        + current.getClass().getName() + ") from passed in Map"
                        + ", cannot save the document (developer issue)");
                }

                // Check if we have overridden a DOCTYPE
                if (current.toString().equals(OutputKeys.DOCTYPE_SYSTEM) == true)
                {
                    // A caller-supplied system ID takes precedence. The lookup below, including
                    // the "All" root promotion, is then skipped.
                    overrideDOCTYPE = true;
                }
                
                transformer.setOutputProperty((String)current, theProperties.get(current).toString());
            }
        }

        // Add in the DTD url to the DOCTYPE - if we have been given specifications.
        // Only do this if we've not overridden the DOCTYPE by passing it in as a Transformer
        // property already.
        // If the root is the Bluejay "All" element, its first child element is promoted to be
        // the document root; otherwise the root is used as given.
        if ((overrideDOCTYPE == false)
            && (dtdSpecs != null))
        {
            final Element bjRoot = theDocument.getDocumentElement();
            if (bjRoot == null)
            {
                throw new Exception("DOM Document does not have a root node");
            }

            Element toBeRoot = null;

            // Promotion changes the caller's Document in place. Afterwards its root is the first
            // child element, and the "All" wrapper and its other children are gone from the tree.
            if (bjRoot.getNodeName().equals("All") == true)
            {
                // Non-element children such as whitespace text or comments before the first
                // element are passed over.
                final NodeList bjChildren = bjRoot.getChildNodes();

                // Find the first element node.
                for (int i = 0; i < bjChildren.getLength(); i++)
                {
                    final Node candidate = bjChildren.item(i);
                    if (candidate instanceof Element == true)
                    {
                        toBeRoot = (Element) candidate;
                        break;
                    }
                }

                if (toBeRoot == null)
                {
                    throw new Exception("The document has no root element besides the"
                        + " Bluejay \"All\" element (not valid XML)");
                }

                // This should promote the new root out of the Bluejay element node.
                theDocument.replaceChild(toBeRoot, bjRoot);
            }
            else
            {
                toBeRoot = bjRoot;
                // Reached only when specifications are set and no DOCTYPE was passed in.
            }
                
            // Now get it's name, and compare it to the ones we have specifications for.
            final String rootName = toBeRoot.getNodeName();

            // The first specification whose markup name equals the root name wins, and its
            // getNamespaceURI value becomes the system ID. With no match, no DOCTYPE is written.
            for (int i = 0; i < dtdSpecs.length; i++)
            {
                if (dtdSpecs[i].getMarkupName().equals(rootName))
                {
                    // Store its complete system ID.
                    transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM,
                        dtdSpecs[i].getNamespaceURI());

                    // Done.
                    break;
                }
            }
        }

        // Always serialize as XML.
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");

        // METHOD is set after the caller's properties, so output is always XML whatever was passed
        // in.
        transformer.transform(new DOMSource(theDocument), resultStream);
    }
}
