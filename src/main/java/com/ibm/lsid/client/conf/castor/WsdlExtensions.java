package com.ibm.lsid.client.conf.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class WsdlExtensions.
 */
@SuppressWarnings("serial")
public class WsdlExtensions implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _importMapList
	 */
	private ArrayList _importMapList;

	/**
	 * Field _portMapList
	 */
	private ArrayList _portMapList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public WsdlExtensions() {
		super();
		_importMapList = new ArrayList();
		_portMapList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vImportMap
	 * @throws IndexOutOfBoundsException
	 */
	public void addImportMap(ImportMap vImportMap) throws IndexOutOfBoundsException {
		_importMapList.add(vImportMap);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vImportMap
	 * @throws IndexOutOfBoundsException
	 */
	public void addImportMap(int index, ImportMap vImportMap) throws IndexOutOfBoundsException {
		_importMapList.add(index, vImportMap);
	}

	/**
	 * 
	 * 
	 * @param vPortMap
	 * @throws IndexOutOfBoundsException
	 */
	public void addPortMap(PortMap vPortMap) throws IndexOutOfBoundsException {
		_portMapList.add(vPortMap);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPortMap
	 * @throws IndexOutOfBoundsException
	 */
	public void addPortMap(int index, PortMap vPortMap) throws IndexOutOfBoundsException {
		_portMapList.add(index, vPortMap);
	}

	/**
	 * Method clearImportMap
	 */
	public void clearImportMap() {
		_importMapList.clear();
	}

	/**
	 * Method clearPortMap
	 */
	public void clearPortMap() {
		_portMapList.clear();
	}

	/**
	 * Method enumerateImportMap
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumerateImportMap() {
		return new IteratorEnumeration(_importMapList.iterator());
	}

	/**
	 * Method enumeratePortMap
	 * 
	 * @return Enumeration
	 */
	public Enumeration enumeratePortMap() {
		return new IteratorEnumeration(_portMapList.iterator());
	}

	/**
	 * Method equals
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(java.lang.Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof WsdlExtensions) {

			WsdlExtensions temp = (WsdlExtensions) obj;
			if (this._importMapList != null) {
				if (temp._importMapList == null) return false;
				else if (!(this._importMapList.equals(temp._importMapList)))
					return false;
			} else if (temp._importMapList != null)
				return false;
			if (this._portMapList != null) {
				if (temp._portMapList == null) return false;
				else if (!(this._portMapList.equals(temp._portMapList))) return false;
			} else if (temp._portMapList != null) return false;
			return true;
		}
		return false;
	}

	/**
	 * Method getImportMap
	 * 
	 * @param index
	 * @return ImportMap
	 * @throws IndexOutOfBoundsException
	 */
	public ImportMap getImportMap(int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _importMapList.size()) { throw new IndexOutOfBoundsException(); }

		return (ImportMap) _importMapList.get(index);
	}

	/**
	 * Method getImportMap
	 * 
	 * @return ImportMap[]
	 */
	public ImportMap[] getImportMap() {
		int size = _importMapList.size();
		ImportMap[] mArray = new ImportMap[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ImportMap) _importMapList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getImportMapAsReference
	 * 
	 * @return ArrayList
	 */
	public ArrayList getImportMapAsReference() {
		return _importMapList;
	}

	/**
	 * Method getImportMapCount
	 * 
	 * @return int
	 */
	public int getImportMapCount() {
		return _importMapList.size();
	}

	/**
	 * Method getPortMap
	 * 
	 * @param index
	 * @return PortMap
	 * @throws IndexOutOfBoundsException
	 */
	public PortMap getPortMap(int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _portMapList.size()) { throw new IndexOutOfBoundsException(); }

		return (PortMap) _portMapList.get(index);
	}

	/**
	 * Method getPortMap
	 * 
	 * @return PortMap[]
	 */
	public PortMap[] getPortMap() {
		int size = _portMapList.size();
		PortMap[] mArray = new PortMap[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PortMap) _portMapList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getPortMapAsReference
	 * 
	 * @return ArrayList
	 */
	public ArrayList getPortMapAsReference() {
		return _portMapList;
	}

	/**
	 * Method getPortMapCount
	 * 
	 * @return int
	 */
	public int getPortMapCount() {
		return _portMapList.size();
	}

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeImportMap
	 * 
	 * @param vImportMap
	 * @return boolean
	 */
	public boolean removeImportMap(ImportMap vImportMap) {
		boolean removed = _importMapList.remove(vImportMap);
		return removed;
	}

	/**
	 * Method removePortMap
	 * 
	 * @param vPortMap
	 * @return boolean
	 */
	public boolean removePortMap(PortMap vPortMap) {
		boolean removed = _portMapList.remove(vPortMap);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vImportMap
	 * @throws IndexOutOfBoundsException
	 */
	public void setImportMap(int index, ImportMap vImportMap) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _importMapList.size()) { throw new IndexOutOfBoundsException(); }

		_importMapList.set(index, vImportMap);
	}

	/**
	 * 
	 * 
	 * @param importMapArray
	 */
	public void setImportMap(ImportMap[] importMapArray) {
		// -- copy array
		_importMapList.clear();

		for (int i = 0; i < importMapArray.length; i++) {
			_importMapList.add(importMapArray[i]);
		}
	}

	/**
	 * Sets the value of '_importMapList' by copying the given
	 * ArrayList.
	 * 
	 * @param importMapCollection the ArrayList to copy.
	 */
	public void setImportMap(ArrayList importMapCollection) {
		// -- copy collection
		_importMapList.clear();
		for (int i = 0; i < importMapCollection.size(); i++) {
			_importMapList.add((ImportMap) importMapCollection.get(i));
		}
	}

	/**
	 * Sets the value of '_importMapList' by setting it to the given
	 * ArrayList.
	 * 
	 * @param importMapCollection the ArrayList to set.
	 */
	public void setImportMapAsReference(ArrayList importMapCollection) {
		_importMapList = importMapCollection;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vPortMap
	 * @throws IndexOutOfBoundsException
	 */
	public void setPortMap(int index, PortMap vPortMap) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _portMapList.size()) { throw new IndexOutOfBoundsException(); }

		_portMapList.set(index, vPortMap);
	}

	/**
	 * 
	 * 
	 * @param portMapArray
	 */
	public void setPortMap(PortMap[] portMapArray) {
		// -- copy array
		_portMapList.clear();

		for (int i = 0; i < portMapArray.length; i++) {
			_portMapList.add(portMapArray[i]);
		}
	}

	/**
	 * Sets the value of '_portMapList' by copying the given
	 * ArrayList.
	 * 
	 * @param portMapCollection the ArrayList to copy.
	 */
	public void setPortMap(ArrayList portMapCollection) {
		// -- copy collection
		_portMapList.clear();
		for (int i = 0; i < portMapCollection.size(); i++) {
			_portMapList.add((PortMap) portMapCollection.get(i));
		}
	}

	/**
	 * Sets the value of '_portMapList' by setting it to the given
	 * ArrayList.
	 * 
	 * @param portMapCollection the ArrayList to set.
	 */
	public void setPortMapAsReference(ArrayList portMapCollection) {
		_portMapList = portMapCollection;
	}

	/**
	 * 
	 * 
	 * @param reader
	 * @return WsdlExtensions
	 * @throws MarshalException
	 * @throws ValidationException
	 */
	public static com.ibm.lsid.client.conf.castor.WsdlExtensions unmarshalWsdlExtensions(Reader reader) throws MarshalException, ValidationException {
		return (com.ibm.lsid.client.conf.castor.WsdlExtensions) Unmarshaller.unmarshal(com.ibm.lsid.client.conf.castor.WsdlExtensions.class, reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws ValidationException
	 */
	public void validate() throws ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	}

}
