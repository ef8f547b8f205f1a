package ca.cyrovio.bluejay.client;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;

/**
 * This interface defines default data types for nodes populating all
 * Bluejay XML DOM model.DTDElementInstances are created from these.
 */
public interface DTDElementInstanceFactory{

    /**
     * Creates and returns a DTDElementInstance, populated with whatever
     * attributes have been supplied.
     *
     * @param atts the <code>Attributes</code> which should be uses as
     * the foundation of the new <code>Attr</code>s located on the
     * resulting <code>DTDElementInstance</code>
     * @param ownerDoc the owner <code>Document</code> of the
     * <code>DTDElementInstance</code>
     * @param slaveNum the slave sequence number
     * @param lenRatio the length ratio
     * @return the created <code>DTDElementInstance</code>
     */
  DTDElementInstance createDTDElementInstance(Attributes atts,
		Document ownerDoc,int slaveNum,double lenRatio);

    /**
     * Returns the factory-produced
     * <code>DTDElementInstance</code>'s namespace URI.
     *
     * @return the namespace URI as a String
     */
  String getNamespaceURI();

    /**
     * Returns the factory-produced
     * <code>DTDElementInstance</code>'s GUID label (excludes namespace prefix).
     *
     * @return the local name as a String
     */
  String getLocalName();

    /**
     * Creates and returns a DTDElementInstance, populated with
     * whatever attributes have been supplied.  Explicitly bypasses the
     * generic DTDElementInstance that is being used, instead
     * retrieving the element_name tag as defined by the factory.
     * This is done so clients can instantiate their own,
     * non-instantiated documents - AKA cutting out the middle man.
     *
     * @param namespace_uri the namespace_uri of the DTDElementInstance to be created.
     * @param element_name the GUID label/name (minus prefix) of the DTDElement to be created.
     * @param atts the <code>Attributes</code> which should be uses as
     * the foundation of the new <code>Attr</code>s located on the
     * resulting <code>DTDElementInstance</code>.
     * @param ownerDoc the owner <code>Document</code> of the
     * <code>DTDElementInstance</code>
     * @param slaveNum the slave sequence number
     * @param lenRatio the length ratio
     * @return the created <code>DTDElementInstance</code>.  Does not
     * populate the <code>DTDElementInstanceContents</code>.
     */
  DTDElementInstance createDTDElementInstance(String namespace_uri,
                                              String element_name,
                                              Attributes atts,
                                              Document ownerDoc,
                                              int slaveNum,double lenRatio);


}
