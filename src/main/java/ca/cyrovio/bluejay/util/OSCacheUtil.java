package ca.cyrovio.bluejay.util;

import ca.cyrovio.bluejay.client.impl.BluejayIOController;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Fetches a page in the background and stores its text in the disk cache
 * under its URL, for the next time the page is read. The text is kept as the
 * parser reads it: unzipped, and plain text or HTML sequences converted to XML. When the fetch fails
 * the cache entry's update is cancelled, so that others are not kept
 * waiting for it.
 */
public class OSCacheUtil extends Thread {

    private static Logger logger = Logger.getLogger(OSCacheUtil.class);

    private String key;

    private GeneralCacheAdministrator admin;

    /**
     * @param key the URL of the page, also the cache key
     * @param admin the cache to store the page in
     */
    public OSCacheUtil(String key, GeneralCacheAdministrator admin) {
        this.key = key;
        this.admin = admin;
    }

    public void run() {
        try {
            Reader reader = new BluejayIOController().getCharContents(new URL(key), null);
            StringBuffer content = new StringBuffer();
            char[] buffer = new char[8192];
            int n;
            try {
                while ((n = reader.read(buffer)) != -1) {
                    content.append(buffer, 0, n);
                }
            } finally {
                reader.close();
            }
            admin.putInCache(key, content.toString());
            logger.debug("Cached " + key + " (" + content.length() + " characters)");
        } catch (IOException e) {
            logger.warn("Could not cache " + key + ": " + e);
            admin.cancelUpdate(key);
        }
    }
}
