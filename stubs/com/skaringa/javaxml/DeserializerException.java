// Stand-in for com.skaringa.javaxml.DeserializerException of the Skaringa Java/XML object
// serializer (no registry serves it); written from its callers in this project.
package com.skaringa.javaxml;

public class DeserializerException extends Exception {
    public DeserializerException(String message) {
        super(message);
    }
}
