/*
 * Tests BluejayIOController by reading documents through getCharContents and comparing the result
 * with the files on disk, with a gzip copy of one, or with Bioseq-set markers for plain-text and
 * HTML samples. Failure tests expect a FileNotFoundException and a getLastError text that names
 * the resource, including a transfer that a local HttpServer breaks off while caching is on. Other
 * tests switch the disk cache on and round-trip a page through the cache admin, and check that
 * setHTTPProxy writes and clears the JVM-wide proxy system properties. Each test builds its own
 * controller.
 */
package ca.cyrovio.bluejay.client.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * Reading documents (plain and gzip), turning
 * plain text and HTML &lt;pre&gt; sequences into Bioseq-set XML, the raw
 * source text, the disk cache and the proxy settings.
 */
public class BluejayIOControllerTest {

    /**
     * Accepted MIME types passed unchanged to every getCharContents call in this class.
     */
    private static final String[] MIMETYPES = { "text/x-bioml", "text/plain", "text/xml" };

    /**
     * Drains the reader in 4096-char chunks until read returns -1, then closes it, so the caller's
     * reader is used up.
     */
    private static String read(Reader r) throws Exception {
        StringBuffer b = new StringBuffer();
        char[] buf = new char[4096];
        int n;
        while ((n = r.read(buf)) != -1) {
            b.append(buf, 0, n);
        }
        r.close();
        return b.toString();
    }

    @Test
    public void rawDataIsTheSourceText() throws Exception {
        File f = new File("examples/agave.xml");
        String text = read(new BluejayIOController().getCharContents(f.toURI().toURL(), MIMETYPES));
        // The expected text is the file decoded as UTF-8, so the controller must hand back the
        // source unchanged, with no reformatting.
        assertEquals(new String(Files.readAllBytes(f.toPath()), "UTF-8"), text);
    }

    @Test
    public void gzipDocumentsAreUnpacked() throws Exception {
        File f = new File("examples/gbseq.xml");
        // Temporary gzip copy of gbseq.xml, removed when the JVM exits.
        File gz = File.createTempFile("gbseq", ".xml.gz");
        gz.deleteOnExit();
        GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz));
        out.write(Files.readAllBytes(f.toPath()));
        // Closing writes the gzip trailer; without it the compressed file would be cut short.
        out.close();
        String text = read(new BluejayIOController().getCharContents(gz.toURI().toURL(), MIMETYPES));
        assertEquals(new String(Files.readAllBytes(f.toPath()), "UTF-8"), text);
    }

    @Test
    public void plainTextAndHtmlSequencesBecomeBioseqSet() throws Exception {
        String[] samples = { "/sample-sequence.fasta", "/sample-sequence.html" };
        for (int i = 0; i < samples.length; i++) {
            // The leading slash makes each name absolute from the classpath root.
            URL url = getClass().getResource(samples[i]);
            String xml = read(new BluejayIOController().getCharContents(url, MIMETYPES));
            assertTrue(samples[i] + ": " + xml, xml.indexOf("<Bioseq-set>") >= 0);
            assertTrue(samples[i] + ": " + xml, xml.indexOf("<seq-data>ATGGCTAGCTAGG") >= 0);
        }
    }

    @Test
    public void missingFileIsReported() throws Exception {
        BluejayIOController io = new BluejayIOController();
        try {
            io.getCharContents(new File("examples/no-such-file.xml").toURI().toURL(), MIMETYPES);
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(io.getLastError().indexOf("no-such-file.xml") >= 0);
        }
    }

    @Test
    public void diskCacheKeepsPages() throws Exception {
        BluejayIOController io = new BluejayIOController();
        // A new controller starts with caching off.
        assertTrue(!io.isDiskCaching());
        io.setCaching(true);
        assertTrue(io.isDiskCaching());
        io.getCacheAdmin().putInCache("http://cache.example/a.xml", "<a/>");
        assertEquals("<a/>", io.getCacheAdmin().getFromCache("http://cache.example/a.xml"));
    }

    @Test
    public void brokenTransferIsReportedWhileCaching() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the request URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // A length of 0 means no fixed length, so the client cannot tell the body is
                // complete until the exchange ends.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write("<a>".getBytes());
                ex.getResponseBody().flush();
                // The handler sends a partial body and then throws, which breaks off the transfer.
                throw new IOException("transfer broken off");
            }
        });
        server.start();
        BluejayIOController io = new BluejayIOController();
        io.setCaching(true);
        try {
            io.getCharContents(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/broken.xml"), MIMETYPES);
            fail();
        } catch (FileNotFoundException e) {
            assertTrue(io.getLastError().indexOf("broken.xml") >= 0);
        } finally {
            // Stopped in finally with no delay, so the server is shut down even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void proxySettingsReachHttpConnections() throws Exception {
        BluejayIOController io = new BluejayIOController();
        io.setHTTPProxy(InetAddress.getByName("127.0.0.1"), 3128);
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        // A null address with port 0 clears the host property, and the controller then reports no
        // proxy address.
        io.setHTTPProxy(null, 0);
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(io.getHTTPProxyAddress());
    }
}
