/*
 * Stand-in for the link description class of com.simonstl.sax.xlink (SAX XLink
 * filter library, no registry serves it): what Link.getInfo() returns.
 */
package com.simonstl.sax.xlink;

/**
 * The link's type ("simple" or "extended"), the role of the resource it leads
 * to and its title.
 */
public class LinkInfo {

    private String type;
    private String role;
    private String title;

    public LinkInfo(String type, String role, String title) {
        this.type = type;
        this.role = role;
        this.title = title;
    }

    /** @return the xlink:title, "" when there is none */
    public String getLinkTitle() {
        return title == null ? "" : title;
    }

    String getRole() {
        return role;
    }

    public String toString() {
        return type + (role == null ? "" : " role=" + role) + (title == null ? "" : " title=" + title);
    }
}
