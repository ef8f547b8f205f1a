/*
 * Describes to Castor how a WsdlExtensions object maps to a wsdlExtensions XML element whose
 * children are a sequence of repeated importMap and then portMap elements. Each child gets a
 * handler: marshalling reads the whole list as an array copy, and unmarshalling appends one object
 * per element read. The Class objects are loaded by name on first use and cached in static fields.
 */
package com.ibm.lsid.client.conf.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class WsdlExtensionsDescriptor.
 */
public class WsdlExtensionsDescriptor extends XMLClassDescriptorImpl {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private java.lang.String nsPrefix;

	/**
	 * Returned by getNameSpaceURI; the same namespace is set on both child descriptors, so parent
	 * and children are matched in one namespace.
	 */
	private java.lang.String nsURI = "http://www.ibm.com/LSID/Standard/ClientConfiguration";

	private java.lang.String xmlName = "wsdlExtensions";

	/**
	 * Never assigned in this class, so getIdentity returns null and the type has no identity
	 * field.
	 */
	private XMLFieldDescriptor identity;

	/**
	 * Static caches filled on first use by the constructor or getJavaClass, then shared by every
	 * descriptor instance.
	 */
	static java.lang.Class importMapClass;
	static java.lang.Class portMapClass;
	static java.lang.Class wsdlExtensionsClass;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public WsdlExtensionsDescriptor() {
		super();
		// A sequence compositor makes the field descriptors' order count: importMap elements are
		// expected before portMap elements, matching the order of the addFieldDescriptor calls
		// below.
		setCompositorAsSequence();
		XMLFieldDescriptorImpl desc = null;
		XMLFieldHandler handler = null;
		FieldValidator fieldValidator = null;
		// -- initialize element descriptors

		// -- _importMapList
		desc = new XMLFieldDescriptorImpl(importMapClass == null ? (importMapClass = loadClass("com.ibm.lsid.client.conf.castor.ImportMap")) : importMapClass, "_importMapList", "importMap",
				NodeType.Element);
		// When marshalling, getValue returns the array built by getImportMap(). When
		// unmarshalling, setValue runs once per importMap element, so addImportMap appends the
		// items in document order.
		handler = (new XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
				WsdlExtensions target = (WsdlExtensions) object;
				return target.getImportMap();
			}

			public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					WsdlExtensions target = (WsdlExtensions) object;
					target.addImportMap((ImportMap) value);
				} catch (java.lang.Exception ex) {
					// Any failure, such as a ClassCastException when the value is not an
					// ImportMap, is rethrown as IllegalStateException carrying only the original
					// exception's text.
					throw new IllegalStateException(ex.toString());
				}
			}

			// Supplies the empty ImportMap that Castor fills from the element before handing it to
			// setValue.
			public java.lang.Object newInstance(java.lang.Object parent) {
				return new ImportMap();
			}
		});
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ibm.com/LSID/Standard/ClientConfiguration");
		// Multivalued makes each repeated element a separate setValue call instead of one value
		// replacing another.
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _importMapList
		fieldValidator = new FieldValidator();
		// A minimum of zero lets a wsdlExtensions element have no importMap children at all.
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
		// -- _portMapList
		desc = new XMLFieldDescriptorImpl(portMapClass == null ? (portMapClass = loadClass("com.ibm.lsid.client.conf.castor.PortMap")) : portMapClass, "_portMapList", "portMap", NodeType.Element);
		// Same pattern as the importMap handler, using getPortMap for output and addPortMap to
		// append each parsed portMap.
		handler = (new XMLFieldHandler() {
			public java.lang.Object getValue(java.lang.Object object) throws IllegalStateException {
				WsdlExtensions target = (WsdlExtensions) object;
				return target.getPortMap();
			}

			public void setValue(java.lang.Object object, java.lang.Object value) throws IllegalStateException, IllegalArgumentException {
				try {
					WsdlExtensions target = (WsdlExtensions) object;
					target.addPortMap((PortMap) value);
				} catch (java.lang.Exception ex) {
					throw new IllegalStateException(ex.toString());
				}
			}

			public java.lang.Object newInstance(java.lang.Object parent) {
				return new PortMap();
			}
		});
		desc.setHandler(handler);
		desc.setNameSpaceURI("http://www.ibm.com/LSID/Standard/ClientConfiguration");
		desc.setMultivalued(true);
		addFieldDescriptor(desc);

		// -- validation code for: _portMapList
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(0);
		desc.setValidator(fieldValidator);
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method getAccessMode
	 * 
	 * @return AccessMode
	 */
	public AccessMode getAccessMode() {
		return null;
	}

	/**
	 * Method getExtends
	 * 
	 * @return ClassDescriptor
	 */
	public ClassDescriptor getExtends() {
		return null;
	}

	/**
	 * Method getIdentity
	 * 
	 * @return FieldDescriptor
	 */
	public FieldDescriptor getIdentity() {
		return identity;
	}

	/**
	 * Method getJavaClass
	 * 
	 * @return Class
	 */
	public java.lang.Class getJavaClass() {
		return wsdlExtensionsClass == null ? (wsdlExtensionsClass = loadClass("com.ibm.lsid.client.conf.castor.WsdlExtensions")) : wsdlExtensionsClass;
	}

	/**
	 * Method getNameSpacePrefix
	 * 
	 * @return String
	 */
	public java.lang.String getNameSpacePrefix() {
		return nsPrefix;
	}

	/**
	 * Method getNameSpaceURI
	 * 
	 * @return String
	 */
	public java.lang.String getNameSpaceURI() {
		return nsURI;
	}

	/**
	 * Method getValidator
	 * 
	 * @return TypeValidator
	 */
	public TypeValidator getValidator() {
		// The descriptor serves as its own TypeValidator, so validation runs through the inherited
		// implementation and the field validators attached above.
		return this;
	}

	/**
	 * Method getXMLName
	 * 
	 * @return String
	 */
	public java.lang.String getXMLName() {
		return xmlName;
	}

	/**
	 * A missing class becomes NoClassDefFoundError, an unchecked Error, so the constructor and
	 * getJavaClass need no checked-exception handling.
	 */
	static java.lang.Class loadClass(java.lang.String className) {
		try {
			return Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
