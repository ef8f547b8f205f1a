// Stand-in for com.skaringa.javaxml.impl.sax.ObjectTransformerSAXImpl of the Skaringa
// Java/XML object serializer (no registry serves it); written from its callers in this
// project. Writes an object as XML by reflection on its fields (also private ones, not
// static or transient ones), with Vector, Hashtable, HashSet, strings, wrappers and URLs
// written by value, and reads such XML back into a new object of the same class.
package com.skaringa.javaxml.impl.sax;

import com.skaringa.javaxml.DeserializerException;
import com.skaringa.javaxml.NoImplementationException;
import com.skaringa.javaxml.SerializerException;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ObjectTransformerSAXImpl {

    public ObjectTransformerSAXImpl() {
    }

    /** Writes the object and everything its fields hold as an XML document. */
    public String serializeToString(Object o) throws SerializerException, NoImplementationException {
        StringBuffer out = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(out, o, null);
        return out.toString();
    }

    /** Reads a document written by serializeToString back into an object. */
    public Object deserializeFromString(String xml) throws DeserializerException, NoImplementationException {
        if (xml == null)
            throw new DeserializerException("no XML to read");
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new DeserializerException("cannot parse: " + e.getMessage());
        }
        return read(root);
    }

    private void write(StringBuffer out, Object o, String name) throws SerializerException, NoImplementationException {
        String nameAttr = (name == null) ? "" : " name=\"" + escape(name) + "\"";
        if (o == null) {
            out.append("<null" + nameAttr + "/>");
            return;
        }
        Class c = o.getClass();
        String simple = simpleType(c);
        if (simple != null) {
            out.append("<" + simple + nameAttr + ">" + escape(o.toString()) + "</" + simple + ">");
        } else if (o instanceof Vector || o instanceof HashSet) {
            String tag = (o instanceof Vector) ? "vector" : "hashset";
            out.append("<" + tag + nameAttr + ">");
            for (Iterator i = ((Collection)o).iterator(); i.hasNext();)
                write(out, i.next(), null);
            out.append("</" + tag + ">");
        } else if (o instanceof Hashtable) {
            out.append("<hashtable" + nameAttr + ">");
            for (Iterator i = ((Map)o).entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                out.append("<entry>");
                write(out, e.getKey(), null);
                write(out, e.getValue(), null);
                out.append("</entry>");
            }
            out.append("</hashtable>");
        } else if (c.isArray() || c.getName().startsWith("java.")) {
            // Arrays, and every java.* class other than the ones handled above, are refused with
            // NoImplementationException in this stub, whereas Skaringa itself also serializes
            // arrays.
            throw new NoImplementationException("cannot serialize " + c.getName());
        } else {
            out.append("<object class=\"" + c.getName() + "\"" + nameAttr + ">");
            for (Class k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                Field[] fields = k.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    int mod = fields[i].getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod))
                        continue;
                    try {
                        fields[i].setAccessible(true);
                        write(out, fields[i].get(o), fields[i].getName());
                    } catch (IllegalAccessException e) {
                        throw new SerializerException("cannot read field " + fields[i].getName() + ": " + e.getMessage());
                    }
                }
            }
            out.append("</object>");
        }
    }

    private Object read(Element e) throws DeserializerException, NoImplementationException {
        String tag = e.getTagName();
        String text = e.getTextContent();
        try {
            if (tag.equals("null")) return null;
            if (tag.equals("string")) return text;
            if (tag.equals("int")) return Integer.valueOf(text);
            if (tag.equals("long")) return Long.valueOf(text);
            if (tag.equals("double")) return Double.valueOf(text);
            if (tag.equals("float")) return Float.valueOf(text);
            if (tag.equals("short")) return Short.valueOf(text);
            if (tag.equals("byte")) return Byte.valueOf(text);
            if (tag.equals("boolean")) return Boolean.valueOf(text);
            if (tag.equals("char")) return Character.valueOf(text.charAt(0));
            if (tag.equals("url")) return new URL(text);
        } catch (Exception ex) {
            throw new DeserializerException("bad " + tag + " value: " + text);
        }
        Vector children = children(e);
        if (tag.equals("vector") || tag.equals("hashset")) {
            Collection c = tag.equals("vector") ? (Collection)new Vector() : (Collection)new HashSet();
            for (int i = 0; i < children.size(); i++)
                c.add(read((Element)children.elementAt(i)));
            return c;
        }
        if (tag.equals("hashtable")) {
            Hashtable h = new Hashtable();
            for (int i = 0; i < children.size(); i++) {
                Vector pair = children((Element)children.elementAt(i));
                h.put(read((Element)pair.elementAt(0)), read((Element)pair.elementAt(1)));
            }
            return h;
        }
        if (!tag.equals("object"))
            throw new NoImplementationException("unknown element " + tag);
        Object o;
        Class c;
        try {
            c = Class.forName(e.getAttribute("class"));
            Constructor ctor = c.getDeclaredConstructor(new Class[0]);
            ctor.setAccessible(true);
            o = ctor.newInstance(new Object[0]);
        } catch (Exception ex) {
            throw new DeserializerException("cannot create " + e.getAttribute("class") + ": " + ex);
        }
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element)children.elementAt(i);
            String name = child.getAttribute("name");
            Field f = null;
            for (Class k = c; f == null && k != null; k = k.getSuperclass()) {
                try {
                    f = k.getDeclaredField(name);
                } catch (NoSuchFieldException ex) {
                    // look in the superclass
                }
            }
            if (f == null)
                throw new DeserializerException("no field " + name + " in " + c.getName());
            Object value = read(child);
            if (value == null && f.getType().isPrimitive())
                continue;
            try {
                f.setAccessible(true);
                f.set(o, value);
            } catch (Exception ex) {
                throw new DeserializerException("cannot set field " + name + ": " + ex);
            }
        }
        return o;
    }

    /** The element name for a type written as text, or null */
    private String simpleType(Class c) {
        if (c == String.class) return "string";
        if (c == Integer.class) return "int";
        if (c == Long.class) return "long";
        if (c == Double.class) return "double";
        if (c == Float.class) return "float";
        if (c == Short.class) return "short";
        if (c == Byte.class) return "byte";
        if (c == Boolean.class) return "boolean";
        if (c == Character.class) return "char";
        if (c == URL.class) return "url";
        return null;
    }

    private Vector children(Element e) {
        Vector v = new Vector();
        NodeList list = e.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
                v.addElement(list.item(i));
        return v;
    }

    private String escape(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '&') b.append("&amp;");
            else if (ch == '<') b.append("&lt;");
            else if (ch == '>') b.append("&gt;");
            else if (ch == '"') b.append("&quot;");
            else if (ch == '\r') b.append("&#13;");
            else b.append(ch);
        }
        return b.toString();
    }
}
