/*
 * Stand-in for com.ibm.lsid.client.conf.castor.PortMap of the IBM LSID
 * client (no registry serves it): the bean that WsdlExtensions and its Castor
 * descriptor hold for a <portMap> element.
 */
package com.ibm.lsid.client.conf.castor;

public class PortMap implements java.io.Serializable {

    public PortMap() {
    }
}
