package ca.cyrovio.bluejay.client.impl;

import ca.cyrovio.bluejay.client.EventCoordinator;
import ca.cyrovio.bluejay.client.IOController;
import ca.cyrovio.bluejay.proxy.Converter;
import ca.cyrovio.bluejay.proxy.ProxyServer;

import com.opensymphony.oscache.general.GeneralCacheAdministrator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Reads documents for the browser: file, http(s) and jar URLs, gzip
 * compressed or not, through the HTTP proxy when one is set. Plain text
 * sequences and HTML pages with a &lt;pre&gt; sequence are converted to
 * Bioseq-set XML by the proxy package. Pages read over http are kept in a
 * memory cache, and an OSCache disk cache is offered to the parser, when
 * caching is on.
 */
public class BluejayIOController implements IOController {

    private static Logger logger = Logger.getLogger(BluejayIOController.class);

    /** Bytes read between two progress events. */
    private static final int UPDATE_STEP = 65536;

    /** How far into a document to look for its first character. */
    private static final int SNIFF_LENGTH = 4096;

    private EventCoordinator bec;

    private boolean caching = false;

    private boolean diskCaching = false;

    /** URL string to byte[] of the pages read over http while caching. */
    private Hashtable byteCache = new Hashtable();

    /** URL string to {content type, Boolean gzipped} of the pages in byteCache. */
    private Hashtable typeCache = new Hashtable();

    private GeneralCacheAdministrator cacheAdmin;

    private InetAddress proxyAddress;

    private int proxyPort;

    private String lastError;

    private String contentType;

    private long fileSize;

    private boolean gzipped;

    public BluejayIOController() {
    }

    /**
     * Turns the memory cache and the disk cache on or off.
     */
    public void setCaching(boolean caching) {
        this.caching = caching;
        this.diskCaching = caching;
        if (!caching) {
            byteCache.clear();
            typeCache.clear();
        }
    }

    /**
     * @return true when pages are also kept in the disk cache
     */
    public boolean isDiskCaching() {
        return caching && diskCaching;
    }

    /**
     * Returns the disk cache, creating it in the temporary directory on first
     * use. Its keys are URLs, its entries the pages' text.
     */
    public synchronized GeneralCacheAdministrator getCacheAdmin() {
        if (cacheAdmin == null) {
            Properties p = new Properties();
            p.setProperty("cache.memory", "true");
            p.setProperty("cache.capacity", "50");
            p.setProperty("cache.persistence.class",
                    "com.opensymphony.oscache.plugins.diskpersistence.DiskPersistenceListener");
            p.setProperty("cache.path", getCacheDirectory().getPath());
            cacheAdmin = new GeneralCacheAdministrator(p);
        }
        return cacheAdmin;
    }

    private File getCacheDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "oscache-pages");
    }

    public void setEventCoordinator(EventCoordinator eventCoordinator) {
        this.bec = eventCoordinator;
    }

    /**
     * Sets the HTTP proxy for every http connection of the program (the
     * proxy package opens its own connections), or clears it when the host
     * is null.
     */
    public void setHTTPProxy(InetAddress proxy_host_name, int proxy_port) {
        this.proxyAddress = proxy_host_name;
        this.proxyPort = proxy_port;
        if (proxy_host_name == null) {
            System.getProperties().remove("http.proxyHost");
            System.getProperties().remove("http.proxyPort");
            System.getProperties().remove("https.proxyHost");
            System.getProperties().remove("https.proxyPort");
        } else {
            System.setProperty("http.proxyHost", proxy_host_name.getHostAddress());
            System.setProperty("http.proxyPort", String.valueOf(proxy_port));
            System.setProperty("https.proxyHost", proxy_host_name.getHostAddress());
            System.setProperty("https.proxyPort", String.valueOf(proxy_port));
        }
        logger.info("HTTP proxy: " + ((proxy_host_name == null) ? "none" : proxy_host_name + ":" + proxy_port));
    }

    public InetAddress getHTTPProxyAddress() {
        return proxyAddress;
    }

    public int getHTTPProxyPort() {
        return proxyPort;
    }

    public String getLastError() {
        return lastError;
    }

    /**
     * @return the length in bytes of the document last opened, -1 if unknown
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Keeps the rest of the given stream in the memory cache under the URL.
     *
     * @return false if caching is off or the stream could not be read
     */
    public boolean putContents(URL connrequested, InputStream connobject) {
        if (!caching) {
            return false;
        }
        try {
            byteCache.put(connrequested.toString(), readBytes(connobject));
            return true;
        } catch (IOException e) {
            lastError = e.toString();
            logger.warn("Could not cache " + connrequested + ": " + e);
            return false;
        }
    }

    /**
     * Opens a document, gunzipped when it is gzip-compressed, and records its
     * content type and length. Sends event 4 on opening, 5 while reading, 7
     * at its end and 6 when it cannot be opened.
     *
     * @param url the document
     * @param contentTypePtr the content types the caller reads
     * @return the document's bytes, or null if it cannot be opened (see getLastError)
     */
    public InputStream getByteContents(URL url, String[] contentTypePtr) {
        notify(EventCoordinator.START_URL_LOADING, "Opening " + url);
        lastError = null;
        try {
            byte[] cached = (byte[]) byteCache.get(url.toString());
            InputStream in;
            if (caching && cached != null) {
                logger.debug("Memory cache hit for " + url);
                Object[] type = (Object[]) typeCache.get(url.toString());
                contentType = (type == null) ? null : (String) type[0];
                gzipped = (type != null) && ((Boolean) type[1]).booleanValue();
                fileSize = cached.length;
                in = new ProgressInputStream(new ByteArrayInputStream(cached), url);
            } else {
                URLConnection conn = url.openConnection();
                contentType = conn.getContentType();
                fileSize = conn.getContentLengthLong();
                String encoding = conn.getContentEncoding();
                in = new BufferedInputStream(conn.getInputStream());
                if (acceptsNone(contentTypePtr, contentType)) {
                    logger.debug("Content type " + contentType + " of " + url + " is not among the types asked for");
                }
                gzipped = "gzip".equalsIgnoreCase(encoding) || "x-gzip".equalsIgnoreCase(encoding) || isGzip(in);
                if (gzipped) {
                    in = new GZIPInputStream(in);
                }
                in = new ProgressInputStream(in, url);
                if (caching && url.getProtocol().startsWith("http")) {
                    if (!putContents(url, in)) {
                        throw new IOException(lastError);
                    }
                    typeCache.put(url.toString(), new Object[] { contentType, Boolean.valueOf(gzipped) });
                    in = new ByteArrayInputStream((byte[]) byteCache.get(url.toString()));
                }
            }
            return in;
        } catch (IOException e) {
            lastError = "Cannot read " + url + ": " + e;
            logger.warn(lastError);
            notify(EventCoordinator.ERROR_URL_LOADING, lastError);
            return null;
        }
    }

    /**
     * Opens a document as XML text. A plain text sequence (FASTA, GenBank
     * flat file ...) or an HTML page with a &lt;pre&gt; sequence is
     * converted to Bioseq-set XML on the way.
     *
     * @throws FileNotFoundException if the document cannot be opened
     */
    public Reader getCharContents(URL url, String[] contentTypePtr) throws FileNotFoundException {
        InputStream bytes = getByteContents(url, contentTypePtr);
        if (bytes == null) {
            throw new FileNotFoundException(lastError);
        }
        try {
            BufferedInputStream in = new BufferedInputStream(bytes);
            String type = baseType(contentType);
            boolean markup = startsWithMarkup(in);
            if (markup && !"text/html".equals(type)) {
                return new InputStreamReader(in, "UTF-8");
            }
            if (("text/plain".equals(type) || "text/html".equals(type)) && !gzipped) {
                // the proxy package reads the page itself, keeping only <pre> text of HTML
                in.close();
                logger.info("Converting " + type + " document " + url + " to XML");
                InputStream xml = new ProxyServer().getHUC(url.toString()).getInputStream();
                if (xml == null) {
                    throw new IOException("cannot convert content type " + contentType);
                }
                return new InputStreamReader(xml);
            }
            logger.info("Converting plain text document " + url + " to XML");
            return new StringReader(new Converter().convert(new String(readBytes(in))));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.toString());
        } catch (IOException e) {
            try {
                bytes.close();
            } catch (IOException ignored) {
            }
            lastError = "Cannot read " + url + ": " + e;
            logger.warn(lastError);
            notify(EventCoordinator.ERROR_URL_LOADING, lastError);
            throw new FileNotFoundException(lastError);
        }
    }

    /**
     * Lists the pages in the memory cache, with buttons to turn caching on or
     * off and to empty the cache.
     */
    public void showCacheGUI(Frame parentFrame) {
        Vector rows = new Vector();
        long total = 0;
        for (Enumeration e = byteCache.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            int size = ((byte[]) byteCache.get(key)).length;
            total += size;
            rows.add(key + "  (" + size + " bytes)");
        }
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JCheckBox on = new JCheckBox("Keep pages in memory", caching);
        panel.add(on, BorderLayout.NORTH);
        panel.add(new JScrollPane(new JList(rows)), BorderLayout.CENTER);
        panel.add(new JLabel(rows.size() + " pages, " + total + " bytes"), BorderLayout.SOUTH);
        Object[] options = { "OK", "Empty cache", "Cancel" };
        int choice = JOptionPane.showOptionDialog(parentFrame, panel, "Memory Cache",
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        if (choice == 1) {
            byteCache.clear();
            typeCache.clear();
        }
        if (choice == 0 || choice == 1) {
            caching = on.isSelected();
            if (!caching) {
                byteCache.clear();
                typeCache.clear();
            }
        }
    }

    /**
     * Turns the disk cache on or off, or empties it.
     */
    public void showDiskCacheGui(Frame parentFrame) {
        JPanel panel = new JPanel(new GridLayout(2, 1));
        JCheckBox on = new JCheckBox("Keep pages on disk", isDiskCaching());
        panel.add(on);
        panel.add(new JLabel("Cache folder: " + getCacheDirectory().getPath()));
        Object[] options = { "OK", "Empty disk cache", "Cancel" };
        int choice = JOptionPane.showOptionDialog(parentFrame, panel, "Disk Cache",
                JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
        if (choice == 1) {
            getCacheAdmin().flushAll();
        }
        if (choice == 0 || choice == 1) {
            diskCaching = on.isSelected();
            if (diskCaching) {
                caching = true;
            }
        }
    }

    /**
     * Asks for the HTTP proxy's host and port; an empty host means no proxy.
     */
    public void showProxyGUI(Frame parentFrame) {
        JTextField host = new JTextField((proxyAddress == null) ? "" : proxyAddress.getHostName(), 20);
        JTextField port = new JTextField((proxyAddress == null) ? "8080" : String.valueOf(proxyPort), 6);
        JPanel panel = new JPanel(new GridLayout(2, 2, 5, 5));
        panel.add(new JLabel("HTTP proxy host:"));
        panel.add(host);
        panel.add(new JLabel("Port:"));
        panel.add(port);
        if (JOptionPane.showConfirmDialog(parentFrame, panel, "HTTP Proxy",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            if (host.getText().trim().length() == 0) {
                setHTTPProxy(null, 0);
            } else {
                setHTTPProxy(InetAddress.getByName(host.getText().trim()), Integer.parseInt(port.getText().trim()));
            }
        } catch (UnknownHostException e) {
            lastError = "Unknown proxy host " + host.getText();
            JOptionPane.showMessageDialog(parentFrame, lastError, "HTTP Proxy", JOptionPane.ERROR_MESSAGE);
        } catch (NumberFormatException e) {
            lastError = "Bad proxy port " + port.getText();
            JOptionPane.showMessageDialog(parentFrame, lastError, "HTTP Proxy", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Helpers

    private void notify(int event, String message) {
        if (bec != null) {
            bec.notify(event, message);
        }
    }

    /** The content type without its parameters, lower case, or "" */
    private static String baseType(String type) {
        if (type == null) {
            return "";
        }
        int semi = type.indexOf(';');
        return ((semi < 0) ? type : type.substring(0, semi)).trim().toLowerCase();
    }

    private static boolean acceptsNone(String[] accepted, String type) {
        if (accepted == null) {
            return false;
        }
        for (int i = 0; i < accepted.length; i++) {
            if (accepted[i] != null && accepted[i].equals(baseType(type))) {
                return false;
            }
        }
        return true;
    }

    /** True if the stream starts with the two gzip magic bytes; the stream is not moved. */
    private static boolean isGzip(InputStream in) throws IOException {
        in.mark(2);
        int b1 = in.read();
        int b2 = in.read();
        in.reset();
        return b1 == 0x1f && b2 == 0x8b;
    }

    /** True if the first character after white space and a byte order mark is '&lt;'; the stream is not moved. */
    private static boolean startsWithMarkup(InputStream in) throws IOException {
        in.mark(SNIFF_LENGTH);
        int c;
        int n = 0;
        do {
            c = in.read();
            n++;
        } while (n < SNIFF_LENGTH && (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0xef || c == 0xbb || c == 0xbf));
        in.reset();
        return c == '<';
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * Sends event 5 every UPDATE_STEP bytes and event 7 at the end of the
     * document.
     */
    private class ProgressInputStream extends FilterInputStream {

        private URL url;

        private long count = 0;

        private long nextUpdate = UPDATE_STEP;

        private boolean ended = false;

        ProgressInputStream(InputStream in, URL url) {
            super(in);
            this.url = url;
        }

        public int read() throws IOException {
            int b = super.read();
            counted((b < 0) ? -1 : 1);
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            counted(n);
            return n;
        }

        private void counted(int n) {
            if (n < 0) {
                if (!ended) {
                    ended = true;
                    BluejayIOController.this.notify(EventCoordinator.END_URL_LOADING, "Read " + count + " bytes of " + url);
                }
                return;
            }
            count += n;
            if (count >= nextUpdate) {
                nextUpdate += UPDATE_STEP;
                BluejayIOController.this.notify(EventCoordinator.UPDATE_URL_LOADING, "Read " + count + " bytes of " + url);
            }
        }
    }
}
