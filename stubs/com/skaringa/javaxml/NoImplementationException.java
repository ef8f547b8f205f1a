// Stand-in for com.skaringa.javaxml.NoImplementationException of the Skaringa Java/XML object
// serializer (no registry serves it); written from its callers in this project.
package com.skaringa.javaxml;

public class NoImplementationException extends Exception {
    public NoImplementationException(String message) {
        super(message);
    }
}
