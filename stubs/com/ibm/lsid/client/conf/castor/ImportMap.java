/*
 * Stand-in for com.ibm.lsid.client.conf.castor.ImportMap of the IBM LSID
 * client (no registry serves it): the bean that WsdlExtensions and its Castor
 * descriptor hold for an <importMap> element.
 */
package com.ibm.lsid.client.conf.castor;

public class ImportMap implements java.io.Serializable {

    public ImportMap() {
    }
}
