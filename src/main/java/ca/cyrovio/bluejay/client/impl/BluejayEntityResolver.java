package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.DTDMarkupSpecifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An implementation of SAX's EntityResolver interface, specific to Bluejay (in
 * part because it knows about the XML resources bundled with Bluejay, allowing
 * them to be retrieved without needing to dereference URLs).
 */
public class BluejayEntityResolver implements EntityResolver {

    /** Standard log4j Logger */
    private static Logger logger = Logger.getLogger(BluejayEntityResolver.class);

    /** Bluejay XML languages */
    private DTDMarkupSpecifier[] languages;

    /**
     * Cache for entity URLs, maps String entity to URL (ideally really the same
     * URL, but may be a local copy of it)
     */
    private Hashtable resourceUrlCache = new Hashtable();

    /**
     * The URL of the XML entity most recently resolved. This is used to find
     * nested entities when entities dereference other entities with relative
     * URLs.
     */
    private URL lastResolvedEntityURL;

    /** Create a new BluejayEntityResolver with no supported markup languages. */
    public BluejayEntityResolver() {
        // Nothing more
    }

    /**
     * Create a new BluejayEntityResolver with the specified DTD markup
     * specifiers.
     *
     * @param languages
     *            The DTD markup languages supported by Bluejay.
     */
    public BluejayEntityResolver(DTDMarkupSpecifier[] languages) {
        this();
        setDTDMarkupSpecifiers(languages);
    }

    /**
     * Set the DTD markup specifiers, so that Bluejay can take them from its
     * local resources and not have to retrieve them from the web.
     *
     * @param languages
     *            The DTD markup languages supported by Bluejay.
     */
    public void setDTDMarkupSpecifiers(DTDMarkupSpecifier[] languages) {
        this.languages = languages;
    }

    /**
     * Save a resource to the cache, so that it is available even if remote
     * dereferencing fails.
     *
     * @param the_entity
     *            The entity to save to the cache.
     * @param entity_url
     *            The URL of the entity content.
     * @param the_source
     *            A SAX InputSource for the entity.
     */
    private InputSource storeResourceToCache(final String the_entity, final URL entity_url,
            final InputSource the_source) {
        logger.debug("Trying to save cache record for XML entity " + the_entity);

        /*
         * Don't copy the resource if it is a local file URL or a jar URL, or
         * the URL has already been cached; just record the URL.
         */
        if ("file".equals(entity_url.getProtocol()) || "jar".equals(entity_url.getProtocol())
                || resourceUrlCache.containsValue(entity_url)) {
            resourceUrlCache.put(the_entity, entity_url);
            return the_source;
        }

        File localXMLCache = null;
        URL localUrl = null;
        try {
            localXMLCache = File.createTempFile("bluejay", ".resource"); // throws
            // IOException
            localXMLCache.deleteOnExit();

            logger.debug("Trying to save XML entity " + the_entity + " to " + localXMLCache.toURL()); // throws
            // IOException

            // Create an XML file
            FileOutputStream fileOut = null;
            InputStream inBytes = the_source.getByteStream();
            if (inBytes == null) {
                logger.warn("Error getting InputStream from " + the_source.getSystemId() + ", cannot cache the resource");
                return null;
            }
            try {
                fileOut = new FileOutputStream(localXMLCache); // throws IOException
                byte[] realbuffer = new byte[50000]; // HACKISH buffered file reading
                // uses arbitrary size
                int avail = inBytes.read(realbuffer); // actual # bytes in buffer;
                // throws IOException
                while (avail != -1) {
                    fileOut.write(realbuffer, 0, avail); // throws IOException
                    avail = inBytes.read(realbuffer); // throws IOException
                }
                fileOut.close(); // throws IOException
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        // Nothing more can be done here
                    }
                }
                try {
                    inBytes.close();
                } catch (IOException e) {
                    // Nothing more can be done here
                }
            }
            localUrl = localXMLCache.toURL();
        } catch (IOException ex) {
            // This is only a warning, not a fatal condition
            logger.warn("Warning: Strange internal error: could not save XML entity " + the_entity + " to local cache ("
                    + localUrl + "): " + ex);
            localUrl = entity_url;
        }

        // Save the local copy's URL to the cache table
        resourceUrlCache.put(the_entity, localUrl);

        // Get the entity from the cache we just set up
        InputSource cacheSource = getResourceFromCache(the_entity);
        if (cacheSource == null) {
            // Delete the record for our local cache resource, this is a weird
            // thing to happen
            resourceUrlCache.remove(the_entity);
            logger.warn("Warning: Strange internal error: cannot load cache file (" + localUrl
                    + ") we just saved for XML entity " + the_entity);
            return null;
        }
        return cacheSource;

    }

    /** Simple struct used as return type for getSourceFromResource(). */
    class SourceURL {
        public URL url = null;

        public InputSource source = null;
    }

    /**
     * Retrieve a resource from Bluejay's local resources.
     *
     * @param the_entity
     *            The resource name of the entity.
     * @return The URL and SAX InputSource for the entity (if found).
     */
    private SourceURL getSourceFromResource(final String the_entity) {
        final URL mine = this.getClass().getClassLoader().getResource(the_entity);
        if (mine == null) {
            logger.warn("Warning: Could not find the specified XML entity " + the_entity);
            return null;
        }
        SourceURL result = new SourceURL();
        result.url = mine;

        InputSource the_source = null;
        the_source = urlToInputSource(mine);
        if (the_source == null) {
            logger.warn("Warning: Found URL (" + mine + ") for the specified XML entity " + the_entity
                    + " but could not retrieve it");
            return null;
        }
        result.source = the_source;
        return result;
    }

    /**
     * Open a URL as a SAX InputSource.
     *
     * @param entity_url
     *            The URL to open.
     * @return A SAX InputSource for the URL, or null if it could not be opened.
     */
    private InputSource urlToInputSource(URL entity_url) {
        logger.debug("Trying to retrieve URL " + entity_url);
        InputStream eis = null;
        try {
            eis = entity_url.openStream(); // throws IOException
        } catch (IOException ex) {
            logger.warn("Warning: Could not open input stream for the specified XML entity URL " + entity_url
                    + ", exception was " + ex);
            return null;
        }
        if (eis == null) {
            logger.warn("Warning: Could not open input stream for the specified XML entity URL " + entity_url);
            return null;
        }
        logger.debug("Opened URL input stream");
        logger.debug("About to create SAX InputSource for " + entity_url);
        InputSource the_source = new InputSource(eis);
        logger.debug("Sucessfully created SAX InputSource for " + entity_url);
        return the_source;
    }

    /**
     * Retrieve a resource from the cache.
     *
     * @param the_entity
     *            The entity to retrieve from the cache.
     * @return the_source A SAX InputSource for the entity (if found).
     */
    private InputSource getResourceFromCache(final String the_entity) {
        if (the_entity == null)
            return null;
        if (!resourceUrlCache.containsKey(the_entity))
            return null;
        URL entity_url = (URL) resourceUrlCache.get(the_entity);
        if (entity_url == null) {
            logger.warn("Warning: Strange internal error: cached value for XML entity " + the_entity + " was null");
            return null;
        }
        InputSource the_source = urlToInputSource(entity_url);
        if (the_source == null) {
            logger.warn("Warning: Strange internal error: the cache URL (" + entity_url + ") for XML entity "
                    + the_entity + " no longer seems to be valid, deleting the cache record");
            resourceUrlCache.remove(the_entity);
        }
        return the_source;
    }

    /**
     * Resolve an entity.
     *
     * @param public_id
     *            The PUBLIC ID of the entity to resolve, if any.
     * @param system_id
     *            The SYSTEM ID of the entity to resolve.
     * @return The InputSource of the resolved entity, or null if it could not
     *         be resolved.
     */
    public InputSource resolveEntity(String public_id, String system_id) throws SAXException, IOException {

        // First look for the entity in the local cache. If it is found, return
        // immediately
        InputSource the_source = null;
        the_source = getResourceFromCache(public_id);
        if (the_source != null) {
            logger.debug("Retrieved XML entity " + public_id + " from cache");
            return the_source;
        }

        String short_sid = getSystemIdShortName(system_id);
        the_source = getResourceFromCache(short_sid);
        if (the_source != null) {
            logger.debug("Retrieved XML entity " + system_id + " from cache");
            return the_source;
        }

        URL the_url = null;

        // If it isn't in the cache, check whether it's an XML entity that
        // Bluejay's own resources provide, and return that one
        if (public_id != null && languages != null) {
            for (int i = 0; i < languages.length; i++) {
                if (public_id.equals(languages[i].getPublicId())) {
                    SourceURL ret = getSourceFromResource(languages[i].getMarkupResource());
                    if (ret != null) {
                        the_source = ret.source;
                        the_url = ret.url;
                        break;
                    } else {
                        logger.warn("Warning: weird internal error, can't retrieve Bluejay resource "
                                + languages[i].getMarkupResource());
                    }
                }
            }
        }
        if (the_source == null && short_sid != null && languages != null) {
            for (int i = 0; i < languages.length; i++) {
                if (short_sid.equals(getSystemIdShortName(languages[i].getMarkupResource()))) {
                    SourceURL ret = getSourceFromResource(languages[i].getMarkupResource());
                    if (ret != null) {
                        the_source = ret.source;
                        the_url = ret.url;
                        break;
                    } else {
                        logger.warn("Warning: weird internal error, can't retrieve Bluejay resource "
                                + languages[i].getMarkupResource());
                    }
                }
            }
        }

        if (the_source != null) {
            logger.debug("Resolved XML entity internally in Bluejay: PUBLIC: " + public_id + " / SYSTEM ID:"
                    + system_id + " to " + the_url);
        }

        /*
         * If Bluejay didn't already know about the resource, then try to get it
         * from its system ID, and if no go, try relative to the last resolved
         * entity.
         */
        if (the_source == null) {
            logger.debug("Trying to resolve XML entity " + system_id + " externally " + "(it's not in Bluejay's "
                    + "XML repetoire)");
            URL sid_url = null;
            try {
                sid_url = new URL(system_id);
                if (sid_url != null) {
                    the_url = sid_url;
                    the_source = urlToInputSource(sid_url);
                }

                if (the_source == null
                        && (sid_url.getProtocol().equals("file") || sid_url.getHost() == null || sid_url.getHost()
                                .equals(""))) {
                    // If it's a file url or it has no host, then try to search
                    // locally as a last ditch effort. Try to find relative to
                    // the last entity processed:
                    the_url = new URL(lastResolvedEntityURL, short_sid);
                    logger.debug("Try last ditch attempt to find entity at " + the_url);
                    the_source = urlToInputSource(the_url);
                }
            } catch (MalformedURLException ex) {
                logger.warn("Warning: Bluejay cannot resolve the XML entity, and system ID " + system_id
                        + " could not be " + "parsed into a URL: " + ex);
            }
            if (the_source == null) {
                logger.warn("Warning: Bluejay cannot resolve the XML entity, and system ID " + system_id
                        + " could not be " + "retrieved successfully.  Try disabling XML entity " + "caching for this"
                        + " document.");
            }
        }

        if (the_source != null) {
            // Remember the last resolved URL for relative lookups:
            lastResolvedEntityURL = the_url;

            // Save to the local cache under both the PUBLIC ID and the short
            // system ID
            if (public_id != null) {
                the_source = storeResourceToCache(public_id, the_url, the_source);
            }
            if (short_sid != null) {
                the_source = storeResourceToCache(short_sid, the_url, the_source);
            }
        }

        return the_source;
    }

    /**
     * Return the short name of a system ID (i.e., everything in the string from
     * the last "/")
     *
     * @param system_id
     *            The system id we want to get the short name of.
     */
    private String getSystemIdShortName(String system_id) {
        if (system_id == null) {
            return "";
        }
        int last_slash = system_id.lastIndexOf('/');
        if (last_slash < 0) {
            return system_id;
        }
        if (last_slash == (system_id.length() - 1)) {
            return "";
        }
        return system_id.substring(last_slash + 1);
    }

}
