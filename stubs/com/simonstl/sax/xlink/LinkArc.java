/*
 * Stand-in for the traversal (arc) class of com.simonstl.sax.xlink (SAX XLink
 * filter library, no registry serves it): what Link.getArc() returns.
 */
package com.simonstl.sax.xlink;

/**
 * How a link is traversed: xlink:arcrole, xlink:show and xlink:actuate.
 */
public class LinkArc {

    private String arcrole;
    private String show;
    private String actuate;

    public LinkArc(String arcrole, String show, String actuate) {
        this.arcrole = arcrole;
        this.show = show;
        this.actuate = actuate;
    }

    /** @return the xlink:show value, "" when there is none */
    public String getShow() {
        return show == null ? "" : show;
    }

    String getArcRole() {
        return arcrole;
    }

    String getActuate() {
        return actuate;
    }

    public String toString() {
        return (arcrole == null ? "" : "arcrole=" + arcrole + " ")
            + "show=" + getShow() + " actuate=" + (actuate == null ? "" : actuate);
    }
}
