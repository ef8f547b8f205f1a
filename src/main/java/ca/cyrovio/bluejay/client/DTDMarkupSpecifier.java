package ca.cyrovio.bluejay.client;

import org.w3c.dom.Document;

/**
 * This interface defines what prerequisite data types need to be passed
 * to the client for the DTDElementInstanceFactories so that
 * setting up DTDElementInstances can occur transparently.  DMS also
 * gets turned into a DMSData for the server to query.
 */
public interface DTDMarkupSpecifier{

    /**
     * a Constant used to indicate no owner document is associated
     * with some Node.
     */
  public final static Document NO_OWNER_DOC=null;


    /**
     * Returns the IGHP_name of the MarkupSpecifier.
     *
     * @return a String representing the Markup Specifier Name.
     */
  public String getMarkupName();

    /**
     * Returns the namespace URI of the MarkupSpecifier.
     *
     * @return a String representing the namespace URI.
     */
  public String getNamespaceURI();

    /**
     * Returns the prefix used for elements of this markup.
     *
     * @return a <code>String</code> value
     */
  public String getElementPrefix();

    /**
     * Retrieves the remote resource id for the DTDElementInstance.
     * This is currently modelled as a URL.
     *
     * @return a <code>String</code> value
     */
  public String getMarkupResource();

    /**
     * Returns the central DTD identifier in the case that the client
     * resolves the DTDs itself.
     *
     * @return a <code>String</code> value
     */
  public String getPublicId();

    /**
     * Returns the array of
     * <code>DTDElementInstanceFactories</code> bundled by the
     * Markup Specifier.
     *
     * @return an array of
     * <code>DTDElementInstanceFactories</code>
     */
  public DTDElementInstanceFactory[] getDTDElementInstanceFactories();

    /**
     * Returns a generic
     * <code>DTDElementInstanceFactory</code>, provided in case no factory matching a particular element is supplied.
     *
     * @return a <code>DTDElementInstanceFactory</code> value
     */
  public DTDElementInstanceFactory getGenericDTDElementInstanceFactory();


}
