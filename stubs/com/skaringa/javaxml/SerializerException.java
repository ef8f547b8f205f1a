// Stand-in for com.skaringa.javaxml.SerializerException of the Skaringa Java/XML object
// serializer (no registry serves it); written from its callers in this project.
package com.skaringa.javaxml;

public class SerializerException extends Exception {
    public SerializerException(String message) {
        super(message);
    }
}
