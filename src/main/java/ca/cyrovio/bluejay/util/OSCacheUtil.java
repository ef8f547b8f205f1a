package ca.cyrovio.bluejay.util;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

/**
 * Fetches a page in the background and stores its text in the disk cache
 * under its URL, for the next time the page is read. When the fetch fails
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
            URL url = new URL(key);
            InputStream in = url.openStream();
            if (key.endsWith(".gz")) {
                in = new GZIPInputStream(in);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer content = new StringBuffer();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                content.append(buffer, 0, n);
            }
            reader.close();
            admin.putInCache(key, content.toString());
            logger.debug("Cached " + key + " (" + content.length() + " characters)");
        } catch (IOException e) {
            logger.warn("Could not cache " + key + ": " + e);
            admin.cancelUpdate(key);
        }
    }
}
