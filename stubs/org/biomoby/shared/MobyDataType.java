/*
 * Stand-in for org.biomoby.shared.MobyDataType of the BioMOBY client library
 * (no registry serves it). The real getDataType asks a BioMOBY registry
 * server; this one makes a data type of the given name without asking.
 */
package org.biomoby.shared;

/**
 * A BioMOBY data type, known by its name.
 */
public class MobyDataType {

    private String name;

    private MobyDataType(String name) {
        this.name = name;
    }

    /** @return a data type of that name */
    public static MobyDataType getDataType(String name) {
        return new MobyDataType(name);
    }

    public String toString() {
        return name;
    }
}
